/*
 * Checked exception pairing a wrapped cause with an ERROR category and its own message field; the
 * two-argument constructor leaves that message empty.
 */
package calvovia.common.retrofit.error;

import calvovia.common.retrofit.ERROR;

public class ResponseThrowable extends Exception {
    public ERROR error;
    public String message;

    public ResponseThrowable(Throwable throwable, ERROR error) {
        this(throwable, error, "");
    }

    public ResponseThrowable(Throwable throwable, ERROR error, String message) {
        super(throwable);
        this.error = error;
        this.message = message;
    }
}
