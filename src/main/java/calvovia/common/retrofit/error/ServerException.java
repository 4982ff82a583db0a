package calvovia.common.retrofit.error;

import calvovia.common.retrofit.ERROR;

/**
 * 请求服务器数据异常
 */
public class ServerException extends RuntimeException {
    /**
     * Unchecked, unlike ResponseThrowable, so throwing it needs no throws clause.
     */
    public ERROR error;
    /**
     * The server's code for this error; ERROR.SERVER_ERROR is shared, so it keeps its own.
     */
    public int code;
    public String message;

    public ServerException(int code, String message) {
        this.code = code;
        this.error = ERROR.SERVER_ERROR;
        this.message = message;
    }
}
