/*
 * Accumulates wall-clock play time across play/pause cycles; mStart holds the running segment's
 * start and zero means stopped.
 */
package calvovia.exo.player;

public class PlayDurationCalculator {

    private long mStart;
    private long mDuration;


    public void play() {
        if (isStarted()) {
            return;
        }
        mStart = now();
    }

    public void pause() {
        if (!isStarted()) {
            return;
        }
        // E.g. play at 1000 ms and pause at 4000 ms add 3000 to the total.
        mDuration += now() - mStart;
        mStart = 0;
    }

    public long getDuration() {
        if (isStarted()) {
            return mDuration + (now() - mStart);
        }
        return mDuration;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    private boolean isStarted() {
        return mStart > 0;
    }

    public void resetDuration() {
        mStart = mDuration = 0;
    }
}
