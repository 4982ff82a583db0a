/*
 * downloadXml ignores both arguments and always returns an empty string.
 */
package miui.globalbrowser.common.network;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

public class Network {

	public static String downloadXml(Context ctx, URL url) throws IOException {
		return "";
	}

}
