/*
 * Inflates a cover layout into a given parent and loads a video's cover URL into its ImageView
 * through the image loader from ExoPlayerConfig.
 */
package calvovia.exo.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import calvovia.exo.base.config.ExoPlayerConfig;
import calvovia.player.R;

public class PlayerCoverView extends ViewWrapper {
    private ImageView mCoverView;

    public PlayerCoverView(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected View initView(ViewGroup parent) {
        Context context = parent.getContext();
        // With a non-null root and no attach flag, inflate attaches the layout to parent and
        // returns parent, so both the lookup and the returned view are the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cover, parent);
        mCoverView = (ImageView) view.findViewById(R.id.cover_view);
        return view;
    }

    public void setCoverImage(VideoData videoData) {
        // Null data leaves the current image; an empty URL is passed to the loader unchanged.
        if (videoData == null) {
            return;
        }
        ExoPlayerConfig.getInstance().getImageLoader().load(mCoverView, videoData.getCoverUrl(), R.color.color_eeeff2);
    }
}
