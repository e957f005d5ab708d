package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Listener for successful network token registration
 */
public interface OnNetworkTokenRegisteredListener {
    /**
     * Success carries no data; errors carry a status code and a message.
     */
    void onSuccess();
    void onError(int statusCode, String errorMsg);
}
