/*
 * Declares install, given a Callback and a Handler, and an int key from getkey.
 */
package calvovia.common2.loader;

import android.os.Handler;

public interface Installer {
    void install(Callback callback, Handler handler);

    int getkey();
}
