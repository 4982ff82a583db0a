/*
 * Plain holder of an int key, an int from, a result flag, a data object and a retry count.
 */
package calvovia.common2.loader;

public class WrapData {
    public int key;
    public int from;
    public boolean result;
    public Object data;
    public int retry;

    /**
     * The shorter constructors chain to the full one, using result false, data null and retry 0
     * unless those are given.
     */
    public WrapData(int key, int from) {
        this(key, from, false, null, 0);
    }

    public WrapData(int key, int from, int retry) {
        this(key, from, false, null, retry);
    }

    public WrapData(int key, int from, boolean result, Object data) {
        this(key, from, result, data, 0);
    }

    public WrapData(int key, int from, boolean result, Object data, int retry) {
        this.key = key;
        this.from = from;
        this.result = result;
        this.data = data;
        this.retry = retry;
    }
}
