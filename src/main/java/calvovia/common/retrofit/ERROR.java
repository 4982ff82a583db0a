/*
 * Lists the error kinds reported to network request callbacks, each carrying a numeric code
 * starting at 1000.
 */
package calvovia.common.retrofit;

/**
 * 网络请求回调的错误信息
 */
public enum ERROR {

    /**
     * 未知错误
     */
    UNKNOWN(1000),
    /**
     * 解析错误
     */
    PARSE_ERROR(1001),
    /**
     * 网络错误
     */
    NETWORK_ERROR(1002),
    /**
     * 协议错误
     */
    HTTP_ERROR(1003),
    /**
     * 证书错误
     */
    SSL_ERROR(1005),
    /**
     * 没有内容
     */
    EMPTY_ERROR(1006),
    /**
     * 没有网络
     */
    NO_NETWORK_ERROR(1007),
    /**
     * 服务器错误
     */
    SERVER_ERROR(1008),
    /**
     * Socket连接超时
     */
    SOCKET_TIMEOUT(1009)
    ;

    public int code;

    ERROR(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Appends the code to the constant name, so NETWORK_ERROR prints as NETWORK_ERROR[1002].
        return super.toString() + "["+code+"]";
    }
}
