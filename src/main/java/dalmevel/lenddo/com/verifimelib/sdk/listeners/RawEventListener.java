package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Implemented on client side to trigger event when a form
 * has been authorized.
 */
public interface RawEventListener {
    /**
     * Exactly one of the two callbacks is expected for each authorization attempt.
     */
    void onAuthorizeComplete(String accessToken);

    void onAuthorizeCanceled();
}
