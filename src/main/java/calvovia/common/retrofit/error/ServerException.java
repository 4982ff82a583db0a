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
    public String message;

    public ServerException(int code, String message) {
        ERROR.SERVER_ERROR.code = code;
        this.error = ERROR.SERVER_ERROR;
        this.message = message;
    }
}
