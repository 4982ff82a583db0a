package miui.support.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A framework preference; subclasses give it their own row view.
 */
public class Preference extends android.preference.Preference {

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
