// Stand-in for the QQ sign-in SDK (com.tencent.tauth, not on Maven Central): the listener of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
