/*
 * Contract for querying night-mode state and whether a URL's scheme is acceptable.
 */
package miui.globalbrowser.common_business.transaction.Interface;

public interface IBrowserProvider {
    boolean isNightModeEnabled();

    boolean urlHasAcceptableScheme(String url);
}
