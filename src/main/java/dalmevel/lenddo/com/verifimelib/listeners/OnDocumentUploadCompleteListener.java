/*
 * Callback for upload failures: a thrown exception, or an HTTP status with its body.
 */
package dalmevel.lenddo.com.verifimelib.listeners;

public interface OnDocumentUploadCompleteListener {
    void onFailure(Throwable ex);

    void onError(int statusCode, String rawResponse);
}
