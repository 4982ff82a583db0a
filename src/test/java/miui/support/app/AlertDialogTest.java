package miui.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miui.support.R;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    @Test
    public void builderShowsTitleMessageAndButtonsAndClickCallsBackThenDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {0};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Delete download?")
                .setMessage("The file is removed too.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        assertEquals("Delete download?",
                ((TextView) dialog.findViewById(R.id.miui_support__alertTitle)).getText().toString());
        assertEquals("The file is removed too.",
                ((TextView) dialog.findViewById(R.id.miui_support__message)).getText().toString());
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getText(android.R.string.ok), positive.getText());
        assertEquals(activity.getText(android.R.string.cancel), negative.getText());
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals(View.VISIBLE, negative.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button3).getVisibility());

        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customViewWithoutTitleHidesTheTitleAndShowListenerRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] shown = {false};
        TextView content = new TextView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(null)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        shown[0] = true;
                    }
                })
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown[0]);
        assertEquals(View.GONE, dialog.findViewById(R.id.miui_support__topPanel).getVisibility());
        assertEquals(content.getParent(), dialog.findViewById(android.R.id.custom));
    }
}
