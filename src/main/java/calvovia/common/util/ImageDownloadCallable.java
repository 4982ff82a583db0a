/*
 * Downloads one image from a URL into a named file inside a given directory, and is meant to run
 * as a Callable on an executor. The call method first checks that every input is present. For each
 * attempt it opens a fresh output stream on the target file and hands it to
 * RetrofitHelper.downloadFileSync. The optional callback hears onSuccessed on the first successful
 * attempt, or onFailed once the attempts end without success.
 */
package calvovia.common.util;

import android.content.Context;
import android.text.TextUtils;

import calvovia.common.network.RetrofitHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class ImageDownloadCallable implements Callable<Boolean> {
    private Context mContext;
    private String mImageName;
    private String mDirName;
    private String mDownloadUrl;
    private DownloadCallback mCallBack;

    public ImageDownloadCallable(Context context, String imageName, String dirName,
                                 String downloadUrl, DownloadCallback callBack) {
        mContext = context;
        mImageName = imageName;
        mDirName = dirName;
        mDownloadUrl = downloadUrl;
        mCallBack = callBack;
    }

    @Override
    public Boolean call() {
        // A null context or an empty name, directory or URL returns false at once without touching
        // the callback.
        if (mContext != null && !TextUtils.isEmpty(mImageName)
                && !TextUtils.isEmpty(mDirName) && !TextUtils.isEmpty(mDownloadUrl)) {
            File imageFile = new File(mDirName, mImageName);
            FileOutputStream outputStream = null;
            // The post-decrement test lets count run 3, 2, 1, 0, so the body runs at most four
            // times. A retry happens only when the download call returns false, since any
            // IOException breaks out of the loop.
            int count = 3;
            while (count-- >= 0) {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    outputStream = new FileOutputStream(imageFile);
                    if (RetrofitHelper.downloadFileSync(mDownloadUrl, outputStream)) {
                        if (mCallBack != null) {
                            mCallBack.onSuccessed();
                        }
                        return true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            //This is ok
                        }
                    }
                }
            }

            if (mCallBack != null) {
                mCallBack.onFailed();
            }
        }
        return false;
    }

}
