/*
 * No-op implementation of every PlayListener callback, so a subclass can override only the events
 * it needs.
 */
package calvovia.exo.player;

public class DefaultPlayListener implements PlayListener {
    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoPlay() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoBuffering() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }
}
