package org.android.chrome.browser.bookmark;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.happy.browser.R;

import miui.support.app.ActionBarActivity;

import org.android.chrome.browser.bookmark.view.SortableListView;

/**
 * The bookmarks of one folder (extras "folder_name" and "folder_uri"). A tapped bookmark is
 * returned to the caller as "url_list" with "set_active".
 */
public class BookmarkContentActivity extends ActionBarActivity {

    private static final String TAG_FOLDER = "folder_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_content);
        if (getFragmentManager().findFragmentByTag(TAG_FOLDER) == null) {
            FolderContentFragment fragment = new FolderContentFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.bookmark_content, fragment, TAG_FOLDER).commitNow();
        }
    }

    /**
     * The bar shows the folder's name, set after the activity title the bar gets here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BaseBookmarkFragment fragment =
                (BaseBookmarkFragment) getFragmentManager().findFragmentByTag(TAG_FOLDER);
        fragment.updateActionBarTitle(getIntent().getStringExtra("folder_name"));
    }

    @Override
    public void onBackPressed() {
        BaseBookmarkFragment fragment =
                (BaseBookmarkFragment) getFragmentManager().findFragmentByTag(TAG_FOLDER);
        if (fragment != null && fragment.isEditMode()) {
            fragment.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The folder's list, on the folder content loader of BaseBookmarkFragment.
     */
    public static class FolderContentFragment extends BaseBookmarkFragment
            implements AdapterView.OnItemClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            setIsForceTouch(getArguments().getBoolean("force_touch"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.v6_bookmarks_management, container, false);
            root.findViewById(R.id.tip_sign_in_container).setVisibility(View.GONE);
            SortableListView listView = (SortableListView) root.findViewById(R.id.bookmark_list_view);
            listView.setDivider(null);
            listView.setOnItemClickListener(this);
            listView.setOnOrderChangedListener(this);
            registerForContextMenu(listView);
            init(listView, root, Uri.parse(getArguments().getString("folder_uri")));
            getLoaderManager().restartLoader(2000, null, this);
            return root;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCurrentAdapter.getEditMode()) {
                mCurrentAdapter.selectCheckbox((CheckBox) view.findViewById(calvovia.ui.R.id.checkbox));
                return;
            }
            Cursor cursor = mCurrentAdapter.getItem(position);
            Intent result = new Intent();
            result.putExtra(BrowserBookmarkFragment.EXTRA_URL_LIST, new String[]{cursor.getString(1)});
            result.putExtra(BrowserBookmarkFragment.EXTRA_SET_ACTIVE, true);
            getActivity().setResult(RESULT_OK, result);
            getActivity().finish();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.bookmark_page_option_menu, menu);
            menu.findItem(R.id.add_bookmark_menu_id).setVisible(false);
            menu.findItem(R.id.add_group_menu_id).setVisible(false);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            mItem = menu.findItem(R.id.edit_bookmark_menu_id);
            mItem.setEnabled(isDataReady());
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.edit_bookmark_menu_id) {
                enterEditMode();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
