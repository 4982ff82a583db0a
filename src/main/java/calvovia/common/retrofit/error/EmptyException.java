/*
 * Reports empty request data as a ResponseThrowable carrying ERROR.EMPTY_ERROR and a fixed
 * message.
 */
package calvovia.common.retrofit.error;

import calvovia.common.retrofit.ERROR;

/**
 * 请求数据为空
 */
public class EmptyException extends ResponseThrowable {
    public EmptyException() {
        super(new Throwable(), ERROR.EMPTY_ERROR, "data is empty!");
    }
}
