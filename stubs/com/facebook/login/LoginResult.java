// Stand-in for the Facebook SDK's LoginResult (the Facebook SDK is not served).
package com.facebook.login;

public class LoginResult {
}
