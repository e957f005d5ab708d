/*
 * Callback signalling success with no payload, or a status code and error message.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

public interface SocialCredentialsListener {
    void onSuccess();
    void onError(int statusCode, String errorMsg);
}
