package miui.globalbrowser.common_business.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Default data loader
 */
public abstract class DefaultDataLoader<T> extends DataLoader<T> {
    final private List<T> mData = new ArrayList<>();

    /**
     * Refresh the data from the remote source.
     * @param variablesMap variables for the request
     * @param onDataReady callback for the load
     */
    public void doRefresh(Map<String, String> variablesMap,
                          OnLoadCallback<T> onDataReady) {
        this.loadDataFromRemote(variablesMap, onDataReady);
    }

    public void doRefresh(OnLoadCallback<T> onDataReady) {
        // A null map means the remote load receives no request variables.
        doRefresh(null, onDataReady);
    }

    /**
     * Configure your data sources
     * @return data sources bit mask
     */
    @Override
    public int configDataSources() {
        // 62 is binary 111110: bits 1 to 5 set, bit 0 clear.
        return 62;
    }
}
