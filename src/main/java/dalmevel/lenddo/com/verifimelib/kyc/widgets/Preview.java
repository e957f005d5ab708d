package dalmevel.lenddo.com.verifimelib.kyc.widgets;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lenddo.mobile.core.Log;

import java.io.IOException;

import dalmevel.lenddo.com.verifimelib.kyc.camera.CameraManager;

/**
 * Surface showing the camera preview. It opens the camera of the given index through the
 * CameraManager as soon as it is created, turns the preview to match the display and starts it;
 * the surface callbacks attach the preview to the surface and stop it when the surface goes.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = Preview.class.getName();
    private final CameraManager cameraManager;

    public Preview(Activity activity, CameraManager cameraManager, int cameraIndex) {
        super(activity);
        this.cameraManager = cameraManager;
        getHolder().addCallback(this);
        cameraManager.openDriver(cameraIndex);
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            camera.setDisplayOrientation(displayOrientation(activity, cameraIndex));
        }
        cameraManager.startPreview();
    }

    /**
     * Degrees to turn the preview so it shows upright for the activity's current rotation. A front
     * camera is mirrored, so its angle is taken the other way round.
     */
    private static int displayOrientation(Activity activity, int cameraIndex) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        // Surface.ROTATION_0..ROTATION_270 are 0..3.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void showPreview(SurfaceHolder holder) {
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return;
        }
        cameraManager.stopPreview();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "unable to set preview display: " + e.getMessage());
        }
        cameraManager.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        showPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.stopPreview();
    }
}
