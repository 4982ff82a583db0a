/*
 * Supplies a loader's URL, local file path, assets paths and data-source bitmask.
 */
package calvovia.common2.loader;

public interface Configurator {

    String getUrl();

    String getLocalDataPath();

    String getAssetsRootPath();

    String getAssetsDescriptionFilePath();

    int configDataSources();

}
