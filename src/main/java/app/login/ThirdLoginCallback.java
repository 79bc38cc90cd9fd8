/*
 * Receives the outcome of a third-party login check: profile data on success, or an error message.
 */
package app.login;

public interface ThirdLoginCallback {

    void onSuccess(String openId, String token,  String headerPicUrl, String name);
    void onError(String errMsg);
}
