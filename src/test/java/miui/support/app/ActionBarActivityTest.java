package miui.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import miui.support.R;
import miui.support.view.ActionMode;
import miui.support.view.EditActionMode;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {

    public static class TestActivity extends ActionBarActivity {
        boolean mTakeBack;
        int mDelegateCalls;
        final List<Integer> mOptionsPicked = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(Menu.NONE, 7, Menu.NONE, "OK");
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            mOptionsPicked.add(item.getItemId());
            return true;
        }

        @Override
        protected boolean onBackPressedDelegate() {
            mDelegateCalls++;
            return mTakeBack;
        }
    }

    /** Records every callback of the mode; the menu holds one item, id 42. */
    static class RecordingCallback implements ActionMode.Callback {
        final List<Integer> mClicked = new ArrayList<>();
        Menu mMenu;
        boolean mDestroyed;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mMenu = menu;
            mode.setTitle("2 selected");
            menu.add(Menu.NONE, 42, Menu.NONE, "Delete");
            ((EditActionMode) mode).setButton(android.R.id.button1, android.R.string.cancel);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            mClicked.add(item.getItemId());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mDestroyed = true;
        }
    }

    private static TestActivity start() {
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void backGoesThroughOnBackPressedDelegate() {
        TestActivity activity = start();
        activity.mTakeBack = true;
        activity.onBackPressed();
        assertEquals(1, activity.mDelegateCalls);
        assertFalse(activity.isFinishing());

        activity.mTakeBack = false;
        activity.onBackPressed();
        assertEquals(2, activity.mDelegateCalls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editActionModeButtonsAndMenuReachTheCallbackAndBackEndsTheMode() {
        TestActivity activity = start();
        RecordingCallback callback = new RecordingCallback();
        activity.startSupportActionMode(callback);

        View contextBar = activity.findViewById(R.id.miui_support__action_context_bar);
        assertEquals(View.VISIBLE, contextBar.getVisibility());
        assertEquals("2 selected",
                ((TextView) contextBar.findViewById(android.R.id.title)).getText().toString());
        contextBar.findViewById(android.R.id.button1).performClick();
        contextBar.findViewById(android.R.id.button2).performClick();
        View splitBar = activity.findViewById(R.id.miui_support__split_action_bar);
        assertEquals(View.VISIBLE, splitBar.getVisibility());
        splitBar.findViewById(42).performClick();
        assertEquals(List.of(android.R.id.button1, android.R.id.button2, 42), callback.mClicked);

        // Disabling the item later (as the download list does) disables its button.
        callback.mMenu.findItem(42).setEnabled(false);
        assertFalse(splitBar.findViewById(42).isEnabled());

        activity.onBackPressed();
        assertTrue(callback.mDestroyed);
        assertEquals(0, activity.mDelegateCalls);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, contextBar.getVisibility());
        assertEquals(View.GONE, splitBar.getVisibility());
    }

    @Test
    public void actionBarShowsTitleCustomViewBackgroundAndOptionsMenu() {
        TestActivity activity = start();
        ActionBar actionBar = activity.getSupportActionBar();
        activity.setTitle("Bookmarks");
        TextView title = (TextView) activity.findViewById(R.id.miui_support__action_bar_title);
        assertEquals("Bookmarks", title.getText().toString());
        assertEquals("Bookmarks", actionBar.getTitle().toString());

        TextView custom = new TextView(activity);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(custom);
        assertEquals(View.GONE, title.getVisibility());
        assertTrue(custom.isShown());

        ColorDrawable background = new ColorDrawable(0xff00ff00);
        actionBar.setBackgroundDrawable(background);
        assertEquals(background,
                activity.findViewById(R.id.miui_support__action_bar_container).getBackground());

        activity.findViewById(R.id.miui_support__action_bar_container).findViewById(7).performClick();
        assertEquals(List.of(7), activity.mOptionsPicked);
        assertNull(activity.findViewById(R.id.miui_support__split_action_bar).findViewById(7));
    }
}
