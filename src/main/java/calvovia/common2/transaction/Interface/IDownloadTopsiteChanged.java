/*
 * Single no-argument callback that a listener implements to hear that a configuration changed.
 */
package calvovia.common2.transaction.Interface;

public interface IDownloadTopsiteChanged {
    void onConfigChanged();
}
