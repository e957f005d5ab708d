package dalmevel.lenddo.com.verifimelib.kyc.camera;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;

import com.lenddo.mobile.core.Log;

/**
 * Wraps one android.hardware.Camera: opens it by index, starts and stops its preview, runs
 * autofocus and reports preview start and stop. Every method does nothing while no camera is open.
 */
public class CameraManager {
    private static final String TAG = CameraManager.class.getName();
    // Share of the canvas width and height covered by the framing rect.
    private static final float FRAME_SHARE = 0.9f;

    private final OnCameraOpenedListener cameraOpenedListener;
    private OnPreviewListener previewListener;
    private Camera camera;
    private boolean previewing = false;

    public CameraManager(Activity activity, boolean torch, OnCameraOpenedListener listener) {
        this.cameraOpenedListener = listener;
    }

    /**
     * Opens the camera of the given index, releasing any camera opened before. If opening fails
     * the error is logged and getCamera() stays null.
     */
    public void openDriver(int cameraIndex) {
        release();
        try {
            camera = Camera.open(cameraIndex);
        } catch (RuntimeException e) {
            Log.e(TAG, "unable to open camera " + cameraIndex + ": " + e.getMessage());
            return;
        }
        if (cameraOpenedListener != null) {
            cameraOpenedListener.onCameraOpened(camera);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * A listener set while the preview runs is told onPreviewStarted at once.
     */
    public void setOnPreviewStartedListener(OnPreviewListener listener) {
        previewListener = listener;
        if (previewing && listener != null) {
            listener.onPreviewStarted();
        }
    }

    public void startPreview() {
        if (camera == null) {
            return;
        }
        camera.startPreview();
        previewing = true;
        if (previewListener != null) {
            previewListener.onPreviewStarted();
        }
    }

    /**
     * The listener is told onPreviewStoped only when a running preview stops.
     */
    public void stopPreview() {
        if (camera == null || !previewing) {
            return;
        }
        camera.stopPreview();
        previewing = false;
        if (previewListener != null) {
            previewListener.onPreviewStoped();
        }
    }

    public void release() {
        if (camera == null) {
            return;
        }
        camera.release();
        camera = null;
        previewing = false;
    }

    /**
     * Releases the camera if still open and drops the preview listener.
     */
    public void closeDriver() {
        release();
        previewListener = null;
    }

    /**
     * Returns true when a focus was started; the callback then receives its result. Returns false
     * when no preview is running.
     */
    public boolean requestAutoFocus(final CameraManagerAutoFocusCallback callback) {
        if (camera == null || !previewing) {
            return false;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusedCamera) {
                callback.onAutoFocus(success, focusedCamera);
            }
        });
        return true;
    }

    /**
     * A rect centred on the canvas covering FRAME_SHARE of each side, or null while no camera is
     * open.
     */
    public Rect getFramingRect(Canvas canvas) {
        if (camera == null) {
            return null;
        }
        int width = (int) (canvas.getWidth() * FRAME_SHARE);
        int height = (int) (canvas.getHeight() * FRAME_SHARE);
        int left = (canvas.getWidth() - width) / 2;
        int top = (canvas.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
