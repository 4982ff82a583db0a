package calvovia.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityAndroidPermissionDelegateTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity mActivity;
    private ActivityAndroidPermissionDelegate mDelegate;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mDelegate = new ActivityAndroidPermissionDelegate(mActivity);
    }

    private static PermissionCallback recordInto(final List<String> calls, final String name) {
        return new PermissionCallback() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                calls.add(name + ":" + permissions[0] + "=" + grantResults[0]);
            }
        };
    }

    @Test
    public void eachResultReachesTheCallbackOfItsRequestOnce() {
        List<String> calls = new ArrayList<>();
        mDelegate.requestPermissions(new String[]{CAMERA}, recordInto(calls, "first"));
        ShadowActivity.PermissionsRequest first = shadowOf(mActivity).getLastRequestedPermission();
        mDelegate.requestPermissions(new String[]{STORAGE}, recordInto(calls, "second"));
        ShadowActivity.PermissionsRequest second = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, second.requestedPermissions);
        assertTrue(first.requestCode != second.requestCode);

        assertTrue(mDelegate.handlePermissionResult(second.requestCode, second.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED}));
        assertTrue(mDelegate.handlePermissionResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED}));
        // A code already answered, or never sent, is left to the activity.
        assertFalse(mDelegate.handlePermissionResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(2, calls.size());
        assertEquals("second:" + STORAGE + "=" + PackageManager.PERMISSION_GRANTED, calls.get(0));
        assertEquals("first:" + CAMERA + "=" + PackageManager.PERMISSION_DENIED, calls.get(1));
    }

    @Test
    public void aPermissionDeniedWithoutRationaleCanNoLongerBeRequested() {
        assertFalse(mDelegate.hasPermission(CAMERA));
        assertTrue(mDelegate.canRequestPermission(CAMERA));

        mDelegate.handlePermissionResult(1, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(mDelegate.canRequestPermission(CAMERA));
        assertTrue(mDelegate.canRequestPermission(STORAGE));

        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(mDelegate.canRequestPermission(CAMERA));
    }

    @Test
    public void helperRunsTheActionOnceGrantedAndToastsWhenItCannotAsk() {
        final int[] runs = {0};
        Runnable action = () -> runs[0]++;
        assertTrue(PermissionHelper.handlePermissionAndRun(mActivity, mDelegate, action, CAMERA));
        assertEquals(0, runs[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        mDelegate.handlePermissionResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runs[0]);

        // Asked once and denied without rationale: nothing is requested, the user is told why.
        assertFalse(PermissionHelper.handlePermissionAndRun(mActivity, mDelegate, action, CAMERA));
        assertEquals(mActivity.getString(miui.browser.permission.R.string.permission_open_camera),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(1, runs[0]);
    }
}
