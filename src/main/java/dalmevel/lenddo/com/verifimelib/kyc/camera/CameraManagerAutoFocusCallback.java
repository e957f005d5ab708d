/*
 * Receives whether an autofocus attempt succeeded, together with the camera that ran it.
 */
package dalmevel.lenddo.com.verifimelib.kyc.camera;

import android.hardware.Camera;

public interface CameraManagerAutoFocusCallback {
    void onAutoFocus(boolean success, Camera camera);
}
