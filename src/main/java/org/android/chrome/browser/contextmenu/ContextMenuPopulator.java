package org.android.chrome.browser.contextmenu;

import android.content.Context;
import android.view.ContextMenu;

/**
 * A class used to build a context menu and respond to actions on specific selected context menu
 * items.
 */
public interface ContextMenuPopulator {
    /**
     * Build the content for the provided {@link ContextMenu}. This include menu items that
     * are appropriate for the information included in {@code params}.
     *
     * @param menu The {@link ContextMenu} to add items to.
     * @param context The calling {@link Context}.
     * @param params {@link ContextMenuParams} with information about the item that was clicked.
     */
    void buildContextMenu(ContextMenu menu, Context context, ContextMenuParams params);

    /**
     * A {@link ContextMenuPopulator} should listen for selections with items it added to the
     * {@link ContextMenu}.
     *
     * @param helper The {@link ContextMenuHelper} that is handling the context menu.
     * @param params {@link ContextMenuParams} with information about the item that was clicked.
     * @param itemId The id of the {@link MenuItem} being selected.
     *
     * @return Whether the event was handled.
     */
    boolean onItemSelected(ContextMenuHelper helper, ContextMenuParams params, int itemId);

    /**
     * Determines if the context menu should be shown for the given {@link ContextMenuParams}.
     *
     * @param params The {@link ContextMenuParams} with information about the element to finish
     *         building and show the context menu for.
     * @return Whether to show the context menu.
     */
    boolean shouldShowContextMenu(ContextMenuParams params);
}
