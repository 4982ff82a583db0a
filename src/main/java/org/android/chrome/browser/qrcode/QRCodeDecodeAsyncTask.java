package org.android.chrome.browser.qrcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes the QR code in a bitmap off the main thread and reports the result on it.
 */
public class QRCodeDecodeAsyncTask extends AsyncTask<Void, Void, Result> {

    public interface QRDecodeResultCallback {
        void onSuccess(Result result);

        void onFailed();
    }

    private final Bitmap mBitmap;
    private final QRDecodeResultCallback mCallback;

    public QRCodeDecodeAsyncTask(Bitmap bitmap, QRDecodeResultCallback callback) {
        mBitmap = bitmap;
        mCallback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null) {
            mCallback.onSuccess(result);
        } else {
            mCallback.onFailed();
        }
    }
}
