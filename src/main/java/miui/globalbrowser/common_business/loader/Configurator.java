package miui.globalbrowser.common_business.loader;

/**
 * Configurations for the loaders
 */
public interface Configurator {

    /**
     * Returns the data source bit mask. It is called from the DataLoader constructor.
     */
    int configDataSources();
}
