/*
 * Declares a single conversion from response text into a T.
 */
package calvovia.common.retrofit;

/**
 * 解析器
 */
public interface Parser<T> {

    T parseData(String text);
}
