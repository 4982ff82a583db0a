/*
 * Null-tolerant helpers for equality, list emptiness and file paths.
 */
package calvovia.download2;

import java.io.File;
import java.util.List;

public class SafeUtils {
	/**
	 * Unlike Objects.equals, two nulls compare unequal.
	 */
	public static boolean safeEquals(Object o1, Object o2) {
		if (o1 != null && o2 != null) {
			return o1.equals(o2);
		} else
			return false;
	}

	public static boolean safeListEmpty(List<?> list) {
		if (list == null || list.size() < 1)
			return true;
		else
			return false;
	}

	public static String safeGetPath(File file) {
		if (file != null) {
			return file.getPath();
		} else {
			return null;
		}
	}
}
