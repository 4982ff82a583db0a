package calvovia.common.network;

import android.text.TextUtils;

import calvovia.common.util.LanguageUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user's region falls under the GDPR (the EU, the rest of the EEA and the UK).
 * While it does, no request and no analytics event is sent.
 */
public class EurUnionUtil {
    private static final Set<String> GDPR_REGIONS = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    /**
     * The region is LanguageUtil's (set at start), or the default locale's country before that.
     */
    public static boolean isInEURegion() {
        String region = LanguageUtil.region;
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region != null && GDPR_REGIONS.contains(region.toUpperCase(Locale.ROOT));
    }
}
