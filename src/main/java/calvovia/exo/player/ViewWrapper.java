/*
 * Holds the single view that initView builds during construction; the base initView returns null,
 * so subclasses supply the view.
 */
package calvovia.exo.player;

import android.view.View;
import android.view.ViewGroup;

public class ViewWrapper {
    private View mView;

    public ViewWrapper(ViewGroup parent){
        mView = initView(parent);
    }

    public View getView() {
        return mView;
    }

    /**
     * Runs inside the constructor, before a subclass's own field initializers, so an override
     * can't rely on those fields.
     */
    protected View initView(ViewGroup parent) {
        return null;
    }
}
