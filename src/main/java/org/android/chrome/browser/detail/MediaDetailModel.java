/*
 * Holds a media title and URL and can be carried in a Parcel. parse is the usual way to build one
 * from a URI and an optional display name. writeToParcel and the Parcel constructor must use the
 * same field order, title then url, or the two values swap on read.
 */
package org.android.chrome.browser.detail;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaDetailModel implements Parcelable {
    private String title;
    private String url;

    public MediaDetailModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    protected MediaDetailModel(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    public static final Parcelable.Creator<MediaDetailModel> CREATOR = new Parcelable.Creator<MediaDetailModel>() {
        @Override
        public MediaDetailModel createFromParcel(Parcel source) {
            return new MediaDetailModel(source);
        }

        @Override
        public MediaDetailModel[] newArray(int size) {
            return new MediaDetailModel[size];
        }
    };

    /**
     * Never returns null; a null URI yields a model with both fields null. A non-empty name is
     * used as the title; otherwise the URI's last path segment is. For example, a URI whose path
     * ends in /files/a.jpg, with a null name, gets the title a.jpg.
     */
    public static MediaDetailModel parse(Uri uri, String name) {
        MediaDetailModel model = new MediaDetailModel();
        if (uri != null) {
            model.setUrl(uri.toString());
            model.setTitle(TextUtils.isEmpty(name) ? uri.getLastPathSegment() : name);
        }
        return model;
    }
}
