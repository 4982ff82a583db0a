/*
 * Turns a context-menu request on a WebView into a menu: it hit-tests the view, stores the result
 * with a referrer as params, lets the populator veto and fill the menu, then sends each item click
 * back to the populator with those stored params.
 */
package org.android.chrome.browser.contextmenu;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import org.android.content_public.common.Referrer;

/**
 * A convenience class for responding to context menu events.
 */
public class ContextMenuHelper implements View.OnCreateContextMenuListener,
        MenuItem.OnMenuItemClickListener {

    /**
     * Replaced on every menu request, even a vetoed one; clicks read whatever was stored last.
     */
    private ContextMenuParams mCurrentContextMenuParams;
    private ContextMenuPopulator mPopulator;

    /**
     * @param populator {@link ContextMenuPopulator} for creating the content of the context menu.
     */
    public ContextMenuHelper(final ContextMenuPopulator populator) {
        mPopulator = populator;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Only a WebView supplies a hit test result, so other views get no items.
        if (!(view instanceof WebView)) return;

        WebView v = (WebView) view;
        WebView.HitTestResult r = v.getHitTestResult();
        if (r == null) return;

        mCurrentContextMenuParams = new ContextMenuParams(r,
                new Referrer(v.getOriginalUrl(), 1));
        if (!shouldShowMenu(mCurrentContextMenuParams)) return;

        mPopulator.buildContextMenu(menu, view.getContext(), mCurrentContextMenuParams);

        // Every item routes clicks here so onMenuItemClick can forward them with the stored
        // params.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mPopulator.onItemSelected(this, mCurrentContextMenuParams, item.getItemId());
    }

    private boolean shouldShowMenu(final ContextMenuParams contextMenuParams) {
        // A null populator hides the menu, which also keeps the build call from running on null.
        return mPopulator != null && mPopulator.shouldShowContextMenu(contextMenuParams);
    }
}
