package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Received upon registration request to the lenddo api service
 * both for failure and success
 */
public interface OnRegistrationCompleteListener {
    /**
     * On success the registration result is delivered as an access token string.
     */
    void onSuccess(String accessToken);
    void onError(int statusCode, String errorMsg);
}
