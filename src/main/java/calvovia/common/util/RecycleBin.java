/*
 * Keeps up to a fixed number of objects for reuse and returns them oldest first, or null when the
 * bin is empty. The array form stops at the first element that is rejected, while the collection
 * form adds every element without checking the limit.
 */
package calvovia.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecycleBin<T> {
	private List<T> mRecycleBin = new ArrayList<T>();

	private int mMaxRecycleNumber = 0;

	public RecycleBin(int recyleNumber) {
		mMaxRecycleNumber = recyleNumber;
	}

	public boolean recycle(T obj) {
		if (mRecycleBin.size() < mMaxRecycleNumber) {
			mRecycleBin.add(obj);
			return true;
		}
		return false;
	}

	public void recycle(T[] dataGroup) {
		if (dataGroup == null) {
			return;
		}

		int len = dataGroup.length;
		for (int index = 0; index < len; index++) {
			if (!recycle(dataGroup[index])) {
				break;
			}
		}
	}

	public void recycle(Collection<T> coll) {
		mRecycleBin.addAll(coll);
	}

	public T obtain() {
		if (mRecycleBin.size() > 0) {
			return mRecycleBin.remove(0);
		}

		return null;
	}
}
