/*
 * Reports lack of network as a ResponseThrowable carrying ERROR.NO_NETWORK_ERROR and a fixed
 * message.
 */
package calvovia.common.retrofit.error;

import calvovia.common.retrofit.ERROR;

/**
 * 无网络异常
 */
public class NoNetworkException extends ResponseThrowable {
	public NoNetworkException() {
		super(new Throwable(), ERROR.NO_NETWORK_ERROR, "no network!");
	}
}
