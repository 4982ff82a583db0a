package calvovia.common2.provider;

import calvovia.common2.constants.Constants;

/**
 * The browser provider's contract under its provider-package name: every URI, column and nested
 * table type is the one of {@link Constants.BrowserContract}.
 */
public interface BrowserContract extends Constants.BrowserContract {
}
