/*
 * Playback states as plain int constants rather than an enum, so nothing limits a state variable
 * to these six values.
 */
package calvovia.exo.player;

public class VideoState {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_START = 1;
    public static final int STATE_END = 2;
    public static final int STATE_LOADDING = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_SHOW_COVER = 5;
}
