/*
 * Loads the stored download-item rows on a background thread through
 * DownloadItemDataUtil.getDownloadItems and attaches a force-load observer to the returned cursor,
 * so a change reported for its data makes the loader reload. A CancellationSignal exists only
 * while a load runs, guarded by the loader's own lock, and cancelLoadInBackground cancels it if
 * one is present.
 */
package miui.globalbrowser.download;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.CancellationSignal;

public class DownloadCursorLoader extends CursorLoader {

    final Loader<Cursor>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    CancellationSignal mCancellationSignal;

    public DownloadCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                try {
                    throw new OperationCanceledException();
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                }
            }
            mCancellationSignal = new CancellationSignal();
        }
        try {
            Cursor cursor = DownloadItemDataUtil.getDownloadItems(getContext());
            if (cursor != null) {
                try {
                    // If registering the observer fails, the cursor is closed before rethrowing so
                    // it is not left open with no caller holding it.
                    cursor.registerContentObserver(mObserver);
                } catch (RuntimeException ex) {
                    cursor.close();
                    throw ex;
                }
            }
            return cursor;
        } finally {
            synchronized (this) {
                mCancellationSignal = null;
            }
        }
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }
    }
}
