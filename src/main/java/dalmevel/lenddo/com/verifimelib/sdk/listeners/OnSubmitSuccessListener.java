package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 *  A listener for submit event
 */

public interface OnSubmitSuccessListener {
    /**
     * Success passes a status message; error passes a code and its message.
     */
    void onSuccess(String statusMsg);
    void onError(int code, String errorMsg);
}
