package calvovia.common.retrofit;

import com.google.gson.JsonParseException;

import calvovia.common.retrofit.error.ResponseThrowable;
import calvovia.common.retrofit.error.ServerException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * Sorts a failure of a request or of its parsing into one of the {@link ERROR} kinds.
 */
public class ExceptionHandle {

    public static ResponseThrowable handleException(Throwable e) {
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        } else if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            return new ResponseThrowable(e, serverException.error, serverException.message);
        } else if (e instanceof HttpException) {
            return new ResponseThrowable(e, ERROR.HTTP_ERROR, e.getMessage());
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof ParseException) {
            return new ResponseThrowable(e, ERROR.PARSE_ERROR, e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            return new ResponseThrowable(e, ERROR.SOCKET_TIMEOUT, e.getMessage());
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ResponseThrowable(e, ERROR.NETWORK_ERROR, e.getMessage());
        } else if (e instanceof SSLException) {
            return new ResponseThrowable(e, ERROR.SSL_ERROR, e.getMessage());
        }
        return new ResponseThrowable(e, ERROR.UNKNOWN, e == null ? "" : e.getMessage());
    }
}
