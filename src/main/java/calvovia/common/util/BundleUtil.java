package calvovia.common.util;

import android.os.Bundle;
import android.os.Parcel;

/**
 * A Bundle as bytes and back, through a Parcel; for saving web view state to a file.
 */
public class BundleUtil {

    public static byte[] convertBundleToBytes(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Bundle convertBytesToBundle(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(BundleUtil.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
