/*
 * Callback interface that receives a night-mode on/off value.
 */
package miui.globalbrowser.common_business.transaction.Interface;

public interface INightModeChanged {
    void updateNightMode(boolean nightMode);
}
