/*
 * Notified when a camera preview starts and when it stops.
 */
package dalmevel.lenddo.com.verifimelib.kyc.camera;

public interface OnPreviewListener {

    void onPreviewStarted();

    void onPreviewStoped();

}
