/*
 * Checked exception for signature failures that can carry an integer status code with its message
 * or cause.
 */
package calvovia.common.retrofit.error;

/**
 * 签名异常，可携带状态码
 */
public class SignatureException extends Exception {
    private static final long serialVersionUID = -2623309261569821357L;
    /**
     * -1 means no code was given; only the (msg, statusCode) constructor sets a different value.
     */
    private int statusCode = -1;

    public SignatureException() {
        super();
    }

    public SignatureException(String msg) {
        super(msg);
    }

    public SignatureException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public SignatureException(String msg, Exception cause) {
        super(msg, cause);
    }

    /**
     * get status code
     */
    public int getStatusCode() {
        return this.statusCode;
    }
}
