/*
 * Declares start and end hooks for reading and for parsing a WrapData, plus a retry hook for each
 * stage.
 */
package calvovia.common2.loader;

public interface Callback {

    void onReadStart(WrapData wrapData);
    void onReadEnd(WrapData wrapData);
    void onParseStart(WrapData wrapData);
    void onParseEnd(WrapData wrapData);

    void onRetryRead(WrapData wrapData);
    void onRetryParse(WrapData wrapData);
}
