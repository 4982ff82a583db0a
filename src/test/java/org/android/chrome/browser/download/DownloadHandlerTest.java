package org.android.chrome.browser.download;

import static calvovia.download2.DownloadTestSupport.deviceOnline;
import static calvovia.download2.DownloadTestSupport.downloadsFolderMounted;
import static calvovia.download2.DownloadTestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import calvovia.common2.provider.KVPrefs;
import calvovia.download.DownloadStorageItem;

import calvovia.download2.DownloadService;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.filepicker.FilePicker;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.webview.MiWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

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
        deviceOnline();
        downloadsFolderMounted();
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

        // The folder button opens the picker at the dialog's folder; there the user goes into
        // "Picked" and confirms, and the picker's answer goes back to the dialog.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File picked = new File(downloads, "Picked");
        picked.mkdirs();
        StorageManager sm = (StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("internal", downloads.getParentFile(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        dialog.findViewById(calvovia.download.R.id.selectDir).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, pickerIntent).setup().get();
        ListView folders = picker.findViewById(calvovia.filepicker.R.id.file_list);
        waitFor("the folders", () -> folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        waitFor("inside Picked", () -> folders.getAdapter().getCount() == 0);
        picker.onOptionsItemSelected(new RoboMenuItem(calvovia.filepicker.R.id.menu_ok));
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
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
        waitFor("the download", () -> file.length() == mBody.length
                && BrowserDownloadManager.getDownloadTaskStatus(1) == 3);
        assertArrayEquals(mBody, Files.readAllBytes(file.toPath()));
        assertEquals("http://page.test/", mServer.takeRequest().getHeader("Referer"));
        assertEquals(picked.getPath(), BrowserSettings.getInstance().getDownLoadPath());
    }

    /** A file the page's web view hands on, saved with the dialog's name into the default folder. */
    @Test
    public void tabWebViewDownloadArrivesWithItsRowAndCompletionToast() throws Exception {
        KVPrefs.setNeedShowPrivacyAlert(false);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/"))
                .setClass(mApp, ChromeTabbedActivity.class);
        ChromeTabbedActivity activity = Robolectric.buildActivity(ChromeTabbedActivity.class, page).setup().get();
        idle();
        MiWebView webView = (MiWebView) activity.getActivityTab().getCurrentMiView();
        shadowOf(webView).getDownloadListener().onDownloadStart(mServer.url("/get?id=8").toString(),
                "test-agent", "attachment; filename=\"tab.pdf\"", "application/pdf", mBody.length);
        idle();

        DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dldialog");
        assertNotNull("save dialog not shown", dialogFragment);
        ((AlertDialog) dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        assertNotNull("download not handed to the service", serviceIntent);
        mService = Robolectric.buildService(DownloadService.class, serviceIntent).create();
        mService.withIntent(serviceIntent).startCommand(0, 1);

        String[] row = new String[2];
        waitFor("the completed row", () -> {
            try (Cursor c = mApp.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                    new String[]{"status", "localuri"}, "filename = ?", new String[]{"tab.pdf"}, null)) {
                if (c == null || !c.moveToFirst() || c.getInt(0) != 3) {
                    return false;
                }
                row[1] = c.getString(1);
                return true;
            }
        });
        File file = new File(row[1]);
        assertEquals(new File(BrowserSettings.getInstance().getDownLoadPath(), "tab.pdf"), file);
        assertArrayEquals(mBody, Files.readAllBytes(file.toPath()));

        // The completion toast leads to the download list.
        String tips = Html.fromHtml(mApp.getString(calvovia.download.R.string.download_completed_tips)).toString();
        waitFor("the completion toast", () -> ShadowToast.getLatestToast() != null
                && tips.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        ShadowToast.getLatestToast().getView().performClick();
        Intent list = shadowOf(mApp).getNextStartedActivity();
        assertEquals("calvovia://newtab/?tabIdx=2", list.getDataString());
    }
}
