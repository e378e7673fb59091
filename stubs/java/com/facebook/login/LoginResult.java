/** Stand-in for the Facebook SDK's LoginResult: the outcome of a login (the app reads the token from AccessToken). */
package com.facebook.login;

public class LoginResult {
}
