/*
 * Hook for showing a two-button prompt on an Activity, with one Runnable for each button.
 */
package calvovia.exo.base.config;

import android.app.Activity;

/**
 * 提示接口
 */
public interface Alerter {

    void alert(Activity context, String title, String message, String positive, String negative, Runnable positiveRun, Runnable negativeRun);

}
