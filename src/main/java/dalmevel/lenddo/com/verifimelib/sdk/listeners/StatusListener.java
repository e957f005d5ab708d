package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Listener for status listener for event consent
 */
public interface StatusListener {
    /**
     * Success reports only a timestamp, in whatever unit the caller supplies.
     */
    void onSuccess(long timestamp);
    void onError(int statusCode, String errorMsg);
}
