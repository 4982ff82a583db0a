package miui.support.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A framework list preference: a value picked from a list of entries in a dialog.
 */
public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
