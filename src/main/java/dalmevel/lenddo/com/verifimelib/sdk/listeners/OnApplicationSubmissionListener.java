/*
 * Callback reporting a submitted application's id and decision, or a status code with an error.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

public interface OnApplicationSubmissionListener {
    void onSuccess(String applicationId, String decision);
    void onError(int statusCode, String errorMsg);
}
