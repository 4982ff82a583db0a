/*
 * Checked exception for a failed method request, optionally carrying an integer status code
 * alongside its message or cause.
 */
package calvovia.common.retrofit.error;

public class MethodRequestException extends Exception{
    private static final long serialVersionUID = -2623309261327598087L;
    /**
     * Stays -1 unless a constructor taking a statusCode argument is used, so callers can tell that
     * no code was supplied.
     */
    private int statusCode = -1;

    public MethodRequestException(int statusCode) {
        this.statusCode = statusCode;
    }

    public MethodRequestException(Exception cause) {
        super(cause);
    }

    public MethodRequestException(String msg) {
        super(msg);
    }

    public MethodRequestException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public MethodRequestException(String msg, Exception cause) {
        super(msg, cause);
    }

    public MethodRequestException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }
	
	 /** 
     * get status code 
     */  
    public int getStatusCode() {  
        return this.statusCode;
    }  
}
