// Stand-in for the Facebook SDK's FacebookException (the Facebook SDK is not served).
package com.facebook;

public class FacebookException extends RuntimeException {
}
