/*
 * Abstract AppCompatActivity base that inflates the subclass layout from getLayoutId, turns on
 * dark status bar mode and owns a per-activity permission delegate exposed through
 * PermissionDelegate. Permission results go to that delegate first and reach the framework only
 * when it does not handle them. Back presses pass through onBackPressedDelegate, which may finish
 * the activity and open the main activity in place of the default behaviour.
 */
package calvovia.common2.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import calvovia.common.util.Tools;
import calvovia.common2.transaction.Interface.IBrowserProvider;
import calvovia.common2.transaction.runtime.ServiceManager;
import calvovia.common2.utils.IntentUtils;
import calvovia.permission.ActivityAndroidPermissionDelegate;
import calvovia.permission.AndroidPermissionDelegate;
import calvovia.permission.PermissionDelegate;

public abstract class BaseCompatActivity extends AppCompatActivity implements PermissionDelegate {

    private ActivityAndroidPermissionDelegate mPermissionDelegate;

    /**
     * 所有的子类应改为覆写{@link #getLayoutId()}
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; until then the field is null, so getPermissionDelegate
        // returns null and permission results fall through to super.
        mPermissionDelegate = new ActivityAndroidPermissionDelegate(this);
        setContentView(getLayoutId());
        Tools.setStatusBarDarkMode(this, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (mPermissionDelegate != null) {
            // A true result means the delegate handled this request code, so the framework
            // callback is skipped.
            if (mPermissionDelegate.handlePermissionResult(requestCode, permissions, grantResults)) {
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public AndroidPermissionDelegate getPermissionDelegate() {
        return mPermissionDelegate;
    }

    protected abstract int getLayoutId();

    @Override
    public void onBackPressed() {
        // A true return means the delegate already dealt with the back press, so the default
        // handling is skipped.
        if (onBackPressedDelegate()) {
            return;
        }

        super.onBackPressed();
    }

    protected boolean onBackPressedDelegate() {
        if (allowBackToMainActivity()) {
            IBrowserProvider provider = ServiceManager.getService(IBrowserProvider.class);
            if (provider != null && provider.isLastActivityInTask()) {
                finish();
                return IntentUtils.openMainActivity(this);
            }
        }

        return false;
    }

    /**
     * 返回true时，若当前是任务中最后一个Activity，返回键会先finish，再打开主界面
     */
    protected boolean allowBackToMainActivity() {
        return false;
    }
}
