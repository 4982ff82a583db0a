package org.android.chrome.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import calvovia.download2.DownloadService;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.filepicker.FilePicker;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * A download started from a page: the web view's download start goes through DownloadHandler to
 * the save dialog, whose folder comes from the folder picker, and the file lands there.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final byte[] mBody = new byte[50000];
    private MockWebServer mServer;
    private ServiceController<DownloadService> mService;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(mBody);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        mServer = new MockWebServer();
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(mBody)));
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(mBody)));
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(mBody)));
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (mService != null) {
            mService.destroy();
        }
        BrowserDownloadManager.getInstance().onActivityDestroy();
        mServer.shutdown();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDownloadGoesThroughSaveDialogIntoPickedFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = mServer.url("/get?id=7").toString();
        DownloadHandler.onDownloadStart(activity, "http://page.test/", url, "test-agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", false, mBody.length);
        idle();

        DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dldialog");
        assertNotNull("save dialog not shown", dialogFragment);
        Dialog dialog = dialogFragment.getDialog();
        EditText name = dialog.findViewById(calvovia.download.R.id.fileNameEt);
        assertEquals("report.pdf", name.getText().toString());

        // The folder button opens the picker; the picker answers with the folder chosen.
        File picked = new File(Environment.getExternalStorageDirectory(), "Picked");
        picked.mkdirs();
        dialog.findViewById(calvovia.download.R.id.selectDir).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePicker.class.getName(), pickerIntent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putExtra("INTENT_EXTRA_PATH", picked.getPath()));
        idle();

        // "Use as default" keeps the picked folder for the next download.
        ((CheckBox) dialog.findViewById(calvovia.download.R.id.defaultPathCheckBox)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        assertNotNull("download not handed to the service", serviceIntent);
        mService = Robolectric.buildService(DownloadService.class, serviceIntent).create();
        mService.withIntent(serviceIntent).startCommand(0, 1);

        File file = new File(picked, "report.pdf");
        long end = System.currentTimeMillis() + 30000;
        while (!(file.length() == mBody.length
                && BrowserDownloadManager.getDownloadTaskStatus(1) == 3)) {
            assertTrue("download did not finish", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        assertArrayEquals(mBody, Files.readAllBytes(file.toPath()));
        assertEquals("http://page.test/", mServer.takeRequest().getHeader("Referer"));
        assertEquals(picked.getPath(), BrowserSettings.getInstance().getDownLoadPath());
    }
}
