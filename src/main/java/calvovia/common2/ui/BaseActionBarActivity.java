/*
 * Base ActionBarActivity whose back handling can finish the activity and open the main activity
 * instead. This happens only when a subclass opts in and the IBrowserProvider service reports that
 * this is the last activity in its task.
 */
package calvovia.common2.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;

import calvovia.common2.transaction.Interface.IBrowserProvider;
import calvovia.common2.transaction.runtime.ServiceManager;
import calvovia.common2.utils.IntentUtils;

import miui.support.app.ActionBarActivity;

public class BaseActionBarActivity extends ActionBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        updateForNightMode();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateForNightMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateForNightMode();
    }

    private void updateForNightMode() {
        IBrowserProvider provider = ServiceManager.getService(IBrowserProvider.class);
    }

    @Override
    protected boolean onBackPressedDelegate() {
        if (allowBackToMainActivity()) {
            IBrowserProvider provider = ServiceManager.getService(IBrowserProvider.class);
            // A null provider from ServiceManager, or other activities still in the task, leaves
            // the result false.
            if (provider != null && provider.isLastActivityInTask()) {
                finish();
                return IntentUtils.openMainActivity(this);
            }
        }

        return false;
    }

    /**
     * The default false makes onBackPressedDelegate return false without querying the provider;
     * subclasses return true to opt in.
     */
    protected boolean allowBackToMainActivity() {
        return false;
    }
}
