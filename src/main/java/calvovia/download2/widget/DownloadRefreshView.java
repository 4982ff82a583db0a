/*
 * A FrameLayout that inflates the download_refresh_view_head layout into itself, so the header's
 * views become its children. The one- and two-argument constructors chain down to the
 * three-argument one, so this inflation happens whichever constructor runs, including during XML
 * inflation.
 */
package calvovia.download2.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import calvovia.download.R;

public class DownloadRefreshView extends FrameLayout {

    public DownloadRefreshView(@NonNull Context context) {
        this(context, null);
    }

    public DownloadRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadRefreshView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.download_refresh_view_head, this);
    }

}
