package calvovia.common.util;

import android.content.Context;

import calvovia.common.Env;

/**
 * The application context, as {@link Env} holds it.
 */
public class ContextUtils {
    public static Context getApplicationContext() {
        return Env.getContext();
    }
}
