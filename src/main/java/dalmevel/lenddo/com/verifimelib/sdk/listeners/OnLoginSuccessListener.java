package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 *  A listener for login success
 */

public interface OnLoginSuccessListener {
    /**
     * Gives the access token after login, or an error code with its message.
     */
    void onLoginSuccess(String accessToken);
    void onError(int code, String errorMsg);
}
