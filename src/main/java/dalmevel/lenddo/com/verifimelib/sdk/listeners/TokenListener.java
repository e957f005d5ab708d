/*
 * Callback delivering a token together with its timestamp, or a status code and error message.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Reusable token listener event
 */
public interface TokenListener {
    void onSuccess(String token, long timestamp);
    void onError(int statusCode, String errorMsg);
}
