package miui.support.preference;

/**
 * A settings screen of framework preferences, as a framework fragment.
 */
public abstract class PreferenceFragment extends android.preference.PreferenceFragment {
}
