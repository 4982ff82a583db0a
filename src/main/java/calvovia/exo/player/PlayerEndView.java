/*
 * A RelativeLayout shown when playback ends, whose retry button reports to a listener; subclasses
 * can swap the layout through getLayoutId.
 */
package calvovia.exo.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import calvovia.player.R;

public class PlayerEndView extends RelativeLayout {

    public PlayerEndView(Context context) {
        super(context);
        initView();
    }

    public PlayerEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayerEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected EndViewCallbackListener mListener;

    /**
     * Called from every constructor, so an overriding getLayoutId runs before a subclass's own
     * fields are initialized, and any layout it returns must contain retry_btn. inflate with this
     * as root returns this, so the background color goes on the end view itself.
     */
    protected void initView() {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_cover_bg));
        view.findViewById(R.id.retry_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setting it after construction, as
                // PlayView does, still works.
                if (mListener != null) {
                    mListener.onEndViewCallbackRetryListener();
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.layout_end;
    }

    public void setEndViewCallbackListener(EndViewCallbackListener listener) {
        mListener = listener;
    }

    public interface EndViewCallbackListener {
        void onEndViewCallbackRetryListener();
    }

    /**
     * Adds scrollToNext to the retry callback; PlayView implements only the base interface.
     */
    public interface EndViewCallbackListener2 extends EndViewCallbackListener {
        void scrollToNext(int position);
    }
}
