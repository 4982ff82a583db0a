/*
 * Inflates the loading layout into the parent it is given and returns that parent, which is what
 * inflate gives back when it attaches.
 */
package calvovia.exo.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import calvovia.player.R;

public class PlayerLoaddingView extends ViewWrapper {

    public PlayerLoaddingView(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected View initView(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loadding, parent);
        return view;
    }
}
