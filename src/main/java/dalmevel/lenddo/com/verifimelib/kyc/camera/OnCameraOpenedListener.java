/*
 * Notified with the Camera instance once a camera has been opened.
 */
package dalmevel.lenddo.com.verifimelib.kyc.camera;

import android.hardware.Camera;

public interface OnCameraOpenedListener {

    void onCameraOpened(Camera mCamera);
}
