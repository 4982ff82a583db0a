package org.android.chrome.browser.tab;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.webkit.WebView;

import com.google.zxing.Result;
import com.happy.browser.R;

import org.android.chrome.browser.contextmenu.ContextMenuHelper;
import org.android.chrome.browser.contextmenu.ContextMenuItemDelegate;
import org.android.chrome.browser.contextmenu.ContextMenuParams;
import org.android.chrome.browser.contextmenu.ContextMenuPopulator;
import org.android.chrome.browser.tabmodel.TabModel;

/**
 * Builds the long-press menu of a tab's page from the kind of element that was pressed (link,
 * image, phone number, e-mail address, map address) and hands each chosen item to the delegate.
 */
public class TabContextMenuPopulator implements ContextMenuPopulator {
    private final Tab mTab;
    private final ContextMenuItemDelegate mDelegate;

    public TabContextMenuPopulator(Tab tab, ContextMenuItemDelegate delegate) {
        mTab = tab;
        mDelegate = delegate;
    }

    @Override
    public boolean shouldShowContextMenu(ContextMenuParams params) {
        WebView.HitTestResult result = params.getHitTestResult();
        return result.getType() != WebView.HitTestResult.UNKNOWN_TYPE
                && result.getType() != WebView.HitTestResult.EDIT_TEXT_TYPE
                && !TextUtils.isEmpty(result.getExtra());
    }

    @Override
    public void buildContextMenu(ContextMenu menu, Context context, ContextMenuParams params) {
        String extra = params.getHitTestResult().getExtra();
        switch (params.getHitTestResult().getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                menu.setHeaderTitle(extra);
                menu.add(0, R.id.contextmenu_open_in_new_tab, 0, R.string.contextmenu_open_in_new_tab);
                if (mDelegate.isIncognitoSupported()) {
                    menu.add(0, R.id.contextmenu_open_in_incognito_tab, 0,
                            R.string.contextmenu_open_in_incognito_tab);
                }
                menu.add(0, R.id.contextmenu_copy_link_address, 0,
                        R.string.contextmenu_copy_link_address);
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                menu.add(0, R.id.contextmenu_open_image, 0, R.string.contextmenu_open_image);
                menu.add(0, R.id.contextmenu_save_image, 0, R.string.contextmenu_save_image);
                menu.add(0, R.id.contextmenu_share_image, 0, R.string.contextmenu_share_image);
                menu.add(0, R.id.contextmenu_set_wallpaper, 0, R.string.contextmenu_set_wallpaper);
                addQrCodeItem(menu, extra);
                break;
            case WebView.HitTestResult.PHONE_TYPE:
                menu.setHeaderTitle(extra);
                if (mDelegate.supportsCall()) {
                    menu.add(0, R.id.contextmenu_call, 0, R.string.contextmenu_call);
                }
                if (mDelegate.supportsAddToContacts()) {
                    menu.add(0, R.id.contextmenu_add_to_contacts, 0,
                            R.string.contextmenu_add_to_contacts);
                }
                menu.add(0, R.id.contextmenu_copy, 0, R.string.contextmenu_copy);
                break;
            case WebView.HitTestResult.EMAIL_TYPE:
                menu.setHeaderTitle(extra);
                if (mDelegate.supportsSendEmailMessage()) {
                    menu.add(0, R.id.contextmenu_send_message, 0, R.string.contextmenu_send_message);
                }
                if (mDelegate.supportsAddToContacts()) {
                    menu.add(0, R.id.contextmenu_add_to_contacts, 0,
                            R.string.contextmenu_add_to_contacts);
                }
                menu.add(0, R.id.contextmenu_copy, 0, R.string.contextmenu_copy);
                break;
            case WebView.HitTestResult.GEO_TYPE:
                menu.setHeaderTitle(extra);
                if (mDelegate.supportsDisplayMap()) {
                    menu.add(0, R.id.contextmenu_map, 0, R.string.contextmenu_map);
                }
                menu.add(0, R.id.contextmenu_copy, 0, R.string.contextmenu_copy);
                break;
            default:
                break;
        }
    }

    /** The QR item is added once the image is found to hold a code; it opens what the code holds. */
    private void addQrCodeItem(final ContextMenu menu, String imageUrl) {
        mDelegate.checkIsQrCode(imageUrl, new ContextMenuItemDelegate.CheckQRCodeCallback() {
            @Override
            public void onChecked(final boolean isQrCode, final Result result) {
                if (!isQrCode) {
                    return;
                }
                mTab.getWebViewGroup().post(new Runnable() {
                    @Override
                    public void run() {
                        menu.add(0, R.id.contextmenu_open_qr_code, 0, R.string.contextmenu_open_qr_code)
                                .setOnMenuItemClickListener(item -> {
                                    mDelegate.onOpenQrCode(result.getText(), null);
                                    return true;
                                });
                    }
                });
            }
        });
    }

    @Override
    public boolean onItemSelected(ContextMenuHelper helper, ContextMenuParams params, int itemId) {
        String extra = params.getHitTestResult().getExtra();
        if (itemId == R.id.contextmenu_open_in_new_tab) {
            mDelegate.onOpenInNewTab(extra, params.getReferrer(),
                    TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND);
        } else if (itemId == R.id.contextmenu_open_in_incognito_tab) {
            mDelegate.onOpenInNewIncognitoTab(extra);
        } else if (itemId == R.id.contextmenu_copy_link_address) {
            mDelegate.onSaveToClipboard(extra, ContextMenuItemDelegate.CLIPBOARD_TYPE_LINK_URL);
        } else if (itemId == R.id.contextmenu_open_image) {
            mDelegate.onOpenImageUrl(extra, params.getReferrer());
        } else if (itemId == R.id.contextmenu_save_image) {
            mDelegate.startDownload(extra, params.getReferrer());
        } else if (itemId == R.id.contextmenu_share_image) {
            mDelegate.onShareImage(extra);
        } else if (itemId == R.id.contextmenu_set_wallpaper) {
            mDelegate.onSetWallpaper(extra);
        } else if (itemId == R.id.contextmenu_call) {
            mDelegate.onCall(WebView.SCHEME_TEL + extra);
        } else if (itemId == R.id.contextmenu_send_message) {
            mDelegate.onSendEmailMessage(WebView.SCHEME_MAILTO + extra);
        } else if (itemId == R.id.contextmenu_add_to_contacts) {
            mDelegate.onAddToContacts(params.getHitTestResult().getType()
                    == WebView.HitTestResult.EMAIL_TYPE ? WebView.SCHEME_MAILTO + extra : WebView.SCHEME_TEL + extra);
        } else if (itemId == R.id.contextmenu_map) {
            mDelegate.onDisplayMap(WebView.SCHEME_GEO + Uri.encode(extra));
        } else if (itemId == R.id.contextmenu_copy) {
            mDelegate.onSaveToClipboard(extra, ContextMenuItemDelegate.CLIPBOARD_TYPE_LINK_TEXT);
        } else {
            return false;
        }
        return true;
    }
}
