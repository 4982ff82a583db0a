/*
 * Inflates the error layout into a given parent and forwards clicks on its retry button to a
 * listener that is set afterwards.
 */
package calvovia.exo.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calvovia.player.R;

public class PlayerErrorView extends ViewWrapper {

    public PlayerErrorView(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected View initView(ViewGroup parent) {
        Context context = parent.getContext();
        // inflate attaches to parent and returns it, so retry_btn is searched for anywhere under
        // parent, and the view returned is the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_error, parent);
        final TextView retryBtn = (TextView) view.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at click time, so clicks before
                // setErrorViewCallbackRetryListener do nothing.
                if (mListener != null) {
                    mListener.onErrorViewCallbackRetryListener();
                }
            }
        });
        return view;
    }

    private ErrorViewCallbackListener mListener;

    public void setErrorViewCallbackRetryListener(ErrorViewCallbackListener listener) {
        mListener = listener;
    }

    public interface ErrorViewCallbackListener {
        void onErrorViewCallbackRetryListener();
    }
}
