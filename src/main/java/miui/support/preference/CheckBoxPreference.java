package miui.support.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A framework check box preference.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
