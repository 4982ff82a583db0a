package org.android.chrome.browser.download;

import static calvovia.download2.DownloadTestSupport.downloadsFolderMounted;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import miui.support.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The save dialog's confirm: a name left empty keeps the dialog open; a typed name hands the file on.
 * Its own class, so that the toast the empty name shows stays out of DownloadHandlerTest's toast checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogFragmentTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void emptyNameKeepsTheSaveDialogOpen() throws Exception {
        downloadsFolderMounted();
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadHandler.onDownloadStart(activity, "http://page.test/", "http://page.test/get?id=9",
                "test-agent", "attachment; filename=\"notes.pdf\"", "application/pdf", false, 50000);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dldialog")).getDialog();
        EditText name = dialog.findViewById(calvovia.download.R.id.fileNameEt);

        name.setText("");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(mApp).getNextStartedService());

        name.setText("notes.pdf");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("download not handed to the service", shadowOf(mApp).getNextStartedService());
    }
}
