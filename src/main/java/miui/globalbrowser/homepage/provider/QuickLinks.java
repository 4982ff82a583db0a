/*
 * Exposes the quick-links content authority URI by reading it from the shared constants.
 */
package miui.globalbrowser.homepage.provider;

import android.net.Uri;

import miui.globalbrowser.common_business.constants.Constants;

public final class QuickLinks {
    public static final Uri AUTHORITY_URI = Constants.QuickLinks.AUTHORITY_URI;
}
