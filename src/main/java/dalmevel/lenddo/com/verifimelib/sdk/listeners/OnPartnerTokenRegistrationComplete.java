package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Partner token listener event for successful token
 * registration
 */
public interface OnPartnerTokenRegistrationComplete {
    /**
     * Error is a coded reply; failure carries the thrown cause, such as a transport exception.
     */
    void onSuccess(String message);
    void onError(int statusCode, String errorMsg);
    void onFailure(Throwable throwable);
}
