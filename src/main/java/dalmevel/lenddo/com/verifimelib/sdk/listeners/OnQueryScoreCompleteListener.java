package dalmevel.lenddo.com.verifimelib.sdk.listeners;

/**
 * Listener for successful call to query the user's
 * score
 */
public interface OnQueryScoreCompleteListener {
    /**
     * The score is passed as a plain int, with no separate flag meaning absent.
     */
    void onScore(int score);
    void onError(int statusCode, String errorMsg);
}
