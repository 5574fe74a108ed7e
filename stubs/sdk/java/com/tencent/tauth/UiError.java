/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError (the QQ open SDK is not served on
 * Maven Central). The app only names the type in IUiListener.onError; this stand-in never fails,
 * so it is never created here.
 */
package com.tencent.tauth;

public class UiError {
}
