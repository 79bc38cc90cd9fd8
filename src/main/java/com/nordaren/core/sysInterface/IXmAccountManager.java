package com.nordaren.core.sysInterface;

import androidx.annotation.NonNull;

/**
 * Account operations: register, verification codes, password reset.
 */
public interface IXmAccountManager {
    void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener);

    boolean xmResetPswByOldPsw(@NonNull String username, @NonNull String oldPsw, @NonNull String newPsw, @NonNull OnXmSimpleListener cb);

    boolean xmResetPswByVerifycode(@NonNull String username, @NonNull String vrCode, @NonNull String newPsw, @NonNull OnXmSimpleListener cb);

    boolean xmGetVerifycode(@NonNull String username, @NonNull OnXmSimpleListener cb);

    /**
     * Failures come through onCodeNotExist, onCodeNotCorrect, or the inherited onErr.
     */
    boolean xmCheckVerifyCode(@NonNull String username, @NonNull String verifyCode, @NonNull OnCheckVerifyCodeListener cb);

    /**
     * This overload takes no callback and returns its outcome as an int.
     */
    int xmCheckVerifyCode(@NonNull String username, @NonNull String code);

    boolean xmCheckAccountExist(@NonNull String username, @NonNull OnXmListener<Boolean> cb);

    boolean xmRegisterAccount(@NonNull String username, @NonNull String password, @NonNull String vrCode, @NonNull OnXmSimpleListener cb);
}
