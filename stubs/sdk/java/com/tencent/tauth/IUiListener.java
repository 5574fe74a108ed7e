/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the QQ open SDK is not served on
 * Maven Central). The callback every Tencent/UserInfo call of this stand-in answers through.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
