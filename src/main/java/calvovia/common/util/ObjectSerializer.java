/*
 * Turns a Serializable object into a string made only of the letters 'a' to 'p', and turns such a
 * string back into an object. serialize uses standard Java serialization and passes the bytes to
 * encodeBytes. deserialize reverses this with decodeBytes and an ObjectInputStream. A null object
 * becomes the empty string, and null or empty input gives back null.
 */
package calvovia.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		if (obj == null) {
			return "";
		}
		ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
		objStream.writeObject(obj);
		// Closing flushes the object stream's buffered data into serialObj; calling toByteArray
		// before this could lose the last bytes.
		objStream.close();
		return encodeBytes(serialObj.toByteArray());
	}

	public static Object deserialize(String str) throws IOException,
			ClassNotFoundException {
		if (str == null || str.length() == 0)
			return null;
		ByteArrayInputStream serialObj = new ByteArrayInputStream(
				decodeBytes(str));
		ObjectInputStream objStream = new ObjectInputStream(serialObj);
		return objStream.readObject();
	}

	/**
	 * Encodes each byte as two letters 'a'..'p', one per nibble.
	 */
	private static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift removes sign extension: byte -1 gives 15 for both nibbles,
			// so it is encoded as "pp".
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}

		return strBuf.toString();
	}

	/**
	 * Decodes a string produced by encodeBytes back into bytes.
	 */
	private static byte[] decodeBytes(String str) {
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			// The byte cast keeps the low 8 bits, so 'p' gives 240, which becomes -16; adding 15
			// for a second 'p' gives back -1. A string of odd length throws an index exception on
			// its last pair.
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}
}
