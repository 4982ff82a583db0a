/*
 * Fans each PlayListener event out to every registered listener while itself acting as a
 * PlayListener. Listeners sit in a weakly keyed set, so duplicates are ignored and a listener no
 * longer referenced elsewhere can drop out without unregister.
 */
package calvovia.exo.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class PlayListenerManager implements PlayListener {

    private Set<PlayListener> mPlayListeners
            = Collections.newSetFromMap(new WeakHashMap<PlayListener, Boolean>());

    public void register(PlayListener listener) {
        if (listener != null) {
            mPlayListeners.add(listener);
        }
    }

    public void unregister(PlayListener listener) {
        if (listener != null) {
            mPlayListeners.remove(listener);
        }
    }

    @Override
    public void onVideoInit() {
        for (PlayListener listener : mPlayListeners) {
            listener.onVideoInit();
        }
    }


    @Override
    public void onVideoPlay() {
        for (PlayListener listener : mPlayListeners) {
            listener.onVideoPlay();
        }
    }

    @Override
    public void onVideoPause() {
        for (PlayListener listener : mPlayListeners) {
            listener.onVideoPause();
        }
    }

    @Override
    public void onVideoBuffering() {
        for (PlayListener listener : mPlayListeners) {
            listener.onVideoBuffering();
        }
    }

    @Override
    public void onVideoComplete() {
        // Only completion iterates over a copy, so a listener may register or unregister during
        // onVideoComplete without a ConcurrentModificationException; the other events iterate the
        // live set.
        for (PlayListener listener : new ArrayList<PlayListener>(mPlayListeners)) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        for (PlayListener listener : mPlayListeners) {
            listener.onVideoError();
        }
    }

}
