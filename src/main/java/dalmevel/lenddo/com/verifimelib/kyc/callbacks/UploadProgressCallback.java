/*
 * Receives upload events: total size, progress, completion with token and status, error code and
 * message, or a thrown failure.
 */
package dalmevel.lenddo.com.verifimelib.kyc.callbacks;

public interface UploadProgressCallback {

    void beforeSend(int totalSize);

    void setProgress(int progress);


    void sendComplete(String token, String status);

    void onError(int statusCode, String message);

    void onFailure(Throwable throwable);
}
