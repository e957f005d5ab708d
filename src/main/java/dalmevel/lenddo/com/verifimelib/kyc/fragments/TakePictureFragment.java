/*
 * Runs the camera capture screen for identity documents and selfies. It opens a camera through
 * CameraManager, shows a live preview under an overlay mask, takes a JPEG, and decodes it in the
 * background for review. When the user accepts, it writes a resized JPEG and passes its path to
 * the host's KycFragmentListener. The capture mode picks the front or back camera and the mask.
 * Preview start and stop callbacks switch accelerometer-driven autofocus on and off, and touching
 * the preview also requests focus. A bitmap supplied up front puts the screen straight into
 * review, and onResume then skips opening the camera.
 */
package dalmevel.lenddo.com.verifimelib.kyc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenddo.mobile.core.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.activities.KycFragmentListener;
import dalmevel.lenddo.com.verifimelib.kyc.camera.CameraManager;
import dalmevel.lenddo.com.verifimelib.kyc.camera.CameraManagerAutoFocusCallback;
import dalmevel.lenddo.com.verifimelib.kyc.camera.OnCameraOpenedListener;
import dalmevel.lenddo.com.verifimelib.kyc.camera.OnPreviewListener;
import dalmevel.lenddo.com.verifimelib.kyc.widgets.Preview;
import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

/**
 * The fragment is its own listener for button clicks, camera-opened events, accelerometer events
 * and preview start/stop. Its host activity must implement KycFragmentListener, or attaching
 * throws.
 */
public class TakePictureFragment extends Fragment implements View.OnClickListener, OnCameraOpenedListener, SensorEventListener, OnPreviewListener {
    private static final String TAG = TakePictureFragment.class.getName();
    private KycFragmentListener mListener;
    private Preview mPreview;
    private FrameLayout preview;
    private ImageView imagePreview;
    private View takePictureButton;
    private String name;
    /**
     * Holds the picture under review; non-null means the review state. onResume reads it to decide
     * whether to open the camera, and retake and save both recycle it.
     */
    public Bitmap currentBitmap = null;
    private String memberId;
    private View cancelCaptureButton;
    private View retakeButton;
    /**
     * Captured in onViewCreated from the inflated layout before any landscape change, so
     * switchToPortrait can put back the original placement; the other PortraitParams fields follow
     * the same rule.
     */
    private RelativeLayout.LayoutParams retakeButtonPortraitParams;
    private View previewContainer;
    private View captureContainer;
    private View useButton;
    private View progressBar;
    private CameraManager mCamera;

    private ImageView flashlightButton;
    private boolean flashlight = false;

    private TextView selfieGuideTextView;
    private TextView documentGuideTextView;

    private ImageView cameraPreviewOverlayImageView;

    private RelativeLayout imagePreviewControlRelativeLayout;
    private RelativeLayout.LayoutParams imagePreviewControlRelativeLayoutPortraitParams;

    private RelativeLayout cameraPreviewOverlayControlRelativeLayout;
    private RelativeLayout.LayoutParams cameraPreviewOverlayControlRelativeLayoutPortraitParams;

    private LinearLayout cameraControlLinearLayout;

    private RelativeLayout cameraControlRelativeLayout;
    private RelativeLayout.LayoutParams cameraControlRelativeLayoutPortraitParams;

    /**
     * Only SELFIE is handled specially in this class: it selects the front camera and the selfie
     * mask, and every other value selects the back camera and the document mask. When no name is
     * set, the value also picks the output file.
     */
    public static final class CaptureMode {
        public static final int PASSPORT = 1;
        public static final int SIGNATURE = 2;
        public static final int DRIVERS_LICENSE = 3;
        public static final int SELFIE = 4;
        public static final int COMPANY_ID = 5;
        public static final int OTHERS = 6;
    }

    /**
     * Pairs a camera index, as enumerated by Camera.getCameraInfo, with that camera's info; the
     * index is what Preview receives and the facing decides the rotation of captured front-camera
     * images.
     */
    static class CameraCharacteristics
    {
        private int index;

        Camera.CameraInfo cameraInfo;

        public Camera.CameraInfo getCameraInfo() {
            return cameraInfo;
        }

        public void setCameraInfo(Camera.CameraInfo cameraInfo) {
            this.cameraInfo = cameraInfo;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Defaults to a back-camera mode unless setMode changes it before the view is created.
     */
    int captureMode = CaptureMode.PASSPORT;
    /**
     * Width and height of a focus box in the camera's -1000..1000 coordinate space.
     */
    private static final int FOCUS_AREA_SIZE = 300;
    /**
     * When a device has only one facing, both fields point to the same object, so the switch
     * methods see no change and only restart the preview.
     */
    CameraCharacteristics frontFacing;
    CameraCharacteristics backFacing;
    CameraCharacteristics activeCamera;

    /**
     * While attached, a changed mode moves to the matching camera at once and an unchanged mode
     * does nothing. Before attachment it only stores the mode, and setupCameraCharacteristics
     * later reads it to choose the first camera.
     */
    public void setMode(int mode) {
        if(isAdded()){
            if(captureMode != mode){
                captureMode = mode;
                //toggle cameras if required...
                if(mode == CaptureMode.SELFIE){
                    switchToFrontFacing();
                }else{
                    switchToBackFacing();
                }
            }
        }else{
            captureMode = mode;
        }
    }

    /**
     * Writes the raw camera bytes unchanged to the file chosen by getOutputMediaFile and returns
     * early when no file is available. The stream is closed in finally whether or not the write
     * succeeded.
     */
    private void saveImage(byte[] data){
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null){
            Log.e(TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(data);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A name set through setName takes precedence over the capture mode when choosing the file;
     * both forms are keyed by memberId.
     */
    private File getOutputMediaFile(){
        if(name != null){
            return Utils.getImageTypeFilename(getActivity(),memberId,name);
        }else {
            return Utils.getImageTypeFilename(getActivity(),memberId,captureMode);
        }
    }

    /**
     * The path argument, if present, is decoded in onCreate so that the fragment opens in review
     * state instead of live camera.
     */
    public static TakePictureFragment newInstance(String memberId,String path) {
        TakePictureFragment fragment = new TakePictureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEMBER_ID, memberId);
        args.putString(ARG_PATH,path);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_MEMBER_ID = "memberId";
    private static final String ARG_PATH = "path";
    private AlertDialog alertDialog;
    private DialogDescription dialogDescription;

    public TakePictureFragment() {

        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is built only when arguments exist and setDialogDescription has been called
        // before onCreate; it is shown later when no bitmap is under review and again on each
        // retake.
        if (getArguments() != null) {
            memberId = getArguments().getString(ARG_MEMBER_ID);
            String path = getArguments().getString(ARG_PATH);
            if(path != null){
                Log.d(TAG,"loading bitmap at path = " + path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile yields null for an unreadable file, which leaves currentBitmap null
                // and the fragment in live-camera state.
                currentBitmap = BitmapFactory.decodeFile(path,options);

            }
            if(dialogDescription != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(dialogDescription.getTitle())
                        .setMessage(dialogDescription.getMessage())
                        .setPositiveButton(dialogDescription.getOkButton(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog = builder.create();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_picture, container, false);
    }

    public void switchToFrontFacing(){
        // Passing true reopens the camera because the facing changes. Passing false keeps the open
        // camera and only restarts its preview. activeCamera is set before the call, because on
        // the UI thread toggleCamera runs at once and setupPreview reads it.
        CameraCharacteristics previous = activeCamera;
        activeCamera = frontFacing;
        if(previous != frontFacing) {
            toggleCamera(true);
        }else{
            toggleCamera(false);
        }
    }

    public void switchToBackFacing(){
        CameraCharacteristics previous = activeCamera;
        activeCamera = backFacing;
        if(previous != backFacing) {
            toggleCamera(true);
        }else{
            toggleCamera(false);
        }
    }

    /**
     * With reset true, any open camera is stopped and released and a new CameraManager is opened
     * and wired to a fresh Preview. With reset false, the open camera is kept, one is opened only
     * if none exists, and its preview is restarted. The work is posted to the UI thread, so
     * calling from a background task is allowed; without an activity nothing happens. Registering
     * the preview-started listener at the end is what later starts sensor autofocus.
     */
    private void toggleCamera(final boolean reset){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(reset){
                        if(mCamera != null){
                            mCamera.stopPreview();
                            mCamera.release();
                            mCamera = null;
                        }
                        mCamera = getCameraInstance();
                        if (mCamera == null) {
                            // A failed open shows a message and skips preview setup, leaving
                            // mCamera null.
                            Toast.makeText(getActivity(),getString(R.string.unable_to_open_camera),Toast.LENGTH_LONG).show();
                        } else {
                            setupPreview();
                        }
                    }else{
                        if(mCamera == null){
                            mCamera = getCameraInstance();
                            setupPreview();
                        }
                        mCamera.startPreview();
                    }

                    if(captureContainer != null)captureContainer.setVisibility(View.VISIBLE);
                    if(mCamera != null) {
                        mCamera.setOnPreviewStartedListener(TakePictureFragment.this);
                    }
                }
            });
        }
    }

    /**
     * Builds a new Preview for the current camera and activeCamera index each time and replaces
     * whatever the frame held, so only one preview surface is attached. With no activity or no
     * camera found at all, it only logs.
     */
    private void setupPreview(){
        if(getActivity() != null && activeCamera != null) {
            mPreview = new Preview(getActivity(), mCamera, activeCamera.getIndex());
            preview.removeAllViews();
            preview.addView(mPreview);
        }else{
            Log.e(TAG,"setupPreview() getActivity() is null!");
        }
    }

    // Maps a touch point on the preview into the camera's -1000..1000 focus coordinate space
    private Rect calculateFocusArea(float x, float y) {
        // Example: with a preview 1000 wide and a touch at x 750, the value is 0.75 × 2000 − 1000
        // = 500; clamp gives 500 − 150 = 350, so the box spans 350..650.
        int left = clamp(Float.valueOf((x / preview.getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / preview.getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * Returns the left or top edge of a box of focusAreaSize centred on the coordinate. When half
     * the box would pass ±1000, a fixed edge is used instead; for example −990 gives −1000 + 150 =
     * −850.
     */
    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize / 2 > 1000) {
            if (touchCoordinateInCameraReper > 0) {
                result = 1000 - focusAreaSize / 2;
            } else {
                result = -1000 + focusAreaSize / 2;
            }
        } else {
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the views are looked up, and picks activeCamera from captureMode, so a mode
        // set before attachment must already be in place here.
        setupCameraCharacteristics();
        previewContainer = view.findViewById(R.id.previewContainer);
        captureContainer = view.findViewById(R.id.captureContainer);
        preview = (FrameLayout) view.findViewById(R.id.camera_preview);
        // Any touch on the preview requests autofocus when a camera exists; returning true
        // consumes the whole gesture.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mCamera != null)autoFocus();
                return true;
            }
        });
        imagePreview = (ImageView) view.findViewById(R.id.image_preview);
        takePictureButton = view.findViewById(R.id.takePictureButton);

        takePictureButton.setOnClickListener(this);
        flashlightButton = (ImageView) view.findViewById(R.id.flashlight_button);
        flashlightButton.setOnClickListener(this);
        cancelCaptureButton = view.findViewById(R.id.cancel_button);
        cancelCaptureButton.setOnClickListener(this);

        useButton = view.findViewById(R.id.useTakePictureButton);
        retakeButton = view.findViewById(R.id.retake_button);
        // Read before any landscape switch, so it holds the layout's own params for the retake
        // button.
        retakeButtonPortraitParams = ((RelativeLayout.LayoutParams)retakeButton.getLayoutParams());

        retakeButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressBar);

        imagePreviewControlRelativeLayout = (RelativeLayout) view.findViewById(R.id.image_preview_control);
        cameraControlRelativeLayout = (RelativeLayout) view.findViewById(R.id.cam_control_relative_layout);
        cameraControlLinearLayout = (LinearLayout) view.findViewById(R.id.cam_control_linear_layout);

        cameraPreviewOverlayImageView = (ImageView) view.findViewById(R.id.camera_preview_overlay);
        cameraPreviewOverlayControlRelativeLayout = (RelativeLayout) view.findViewById(R.id.camera_preview_overlay_control_relative_layout);
        documentGuideTextView = (TextView) view.findViewById(R.id.document_type_label);
        selfieGuideTextView = (TextView) view.findViewById(R.id.selfie_type_label);

        cameraControlRelativeLayoutPortraitParams = ((RelativeLayout.LayoutParams)cameraControlRelativeLayout.getLayoutParams());
        cameraPreviewOverlayControlRelativeLayoutPortraitParams = ((RelativeLayout.LayoutParams)cameraPreviewOverlayControlRelativeLayout.getLayoutParams());
        imagePreviewControlRelativeLayoutPortraitParams = ((RelativeLayout.LayoutParams) imagePreviewControlRelativeLayout.getLayoutParams());

        // A bitmap loaded from arguments shows review mode with the camera controls hidden;
        // otherwise the instruction dialog, if built, appears over the camera screen.
        if(currentBitmap != null){
            Log.d(TAG,"current bitmap not null....");
            imagePreview.setImageBitmap(currentBitmap);
            previewContainer.setVisibility(View.VISIBLE);
            captureContainer.setVisibility(View.GONE);
        }else if(alertDialog != null){
            alertDialog.show();
        }

        // Starting in landscape applies the landscape layout once here; later rotations are
        // handled in onConfigurationChanged.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            switchToLandscape();
        }
    }

    /**
     * Keeps mAutoFocus true from a successful request until the focus callback clears it, and
     * onSensorChanged skips new requests while it is set. An exception during the request is
     * printed and leaves the flag unchanged.
     */
    private synchronized void autoFocus(){
        try{
            Log.d(TAG,"autofocus start ...");
            mAutoFocus = mCamera.requestAutoFocus(new CameraManagerAutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success,Camera camera) {
                    Log.d(TAG,"autofocus end " + success);
                    mAutoFocus = false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In selfie mode rotations are ignored and the layout is not swapped.
        if (captureMode != CaptureMode.SELFIE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchToLandscape();

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                switchToPortrait();
            }
        }
    }

    /**
     * Puts back the params saved at view creation, lays the camera controls out in a row and uses
     * the portrait document mask.
     */
    private void switchToPortrait(){
        Toast.makeText(getActivity(),"Portrait",Toast.LENGTH_SHORT).show();
        cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.document_mask));
        imagePreviewControlRelativeLayout.setLayoutParams(imagePreviewControlRelativeLayoutPortraitParams);
        cameraPreviewOverlayControlRelativeLayout.setLayoutParams(cameraPreviewOverlayControlRelativeLayoutPortraitParams);
        cameraControlRelativeLayout.setLayoutParams(cameraControlRelativeLayoutPortraitParams);
        cameraControlLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        retakeButton.setLayoutParams(retakeButtonPortraitParams);

        // Takes the children at positions 1 and 0, removes index 1 first so index 0 stays valid,
        // then re-adds them in swapped order. Landscape does the same swap, so each switch
        // reverses the current order: flash-capture becomes capture-flash and back.
        View captureButton = cameraControlLinearLayout.getChildAt(1);
        View flashButton   = cameraControlLinearLayout.getChildAt(0);
        cameraControlLinearLayout.removeViewAt(1);
        cameraControlLinearLayout.removeViewAt(0);
        cameraControlLinearLayout.addView(captureButton);
        cameraControlLinearLayout.addView(flashButton);
    }

    /**
     * Builds new params so the overlay fills the space left of the control strip. The camera and
     * review strips become full-height columns pinned to the right, each as wide as its portrait
     * height, and the retake button is centred below the use-button frame with 10-pixel margins.
     */
    private void switchToLandscape(){
        Toast.makeText(getActivity(),"Landscape",Toast.LENGTH_SHORT).show();
        cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.document_mask_land));

        RelativeLayout.LayoutParams cameraPreviewOverlayImageViewLandscapeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        cameraPreviewOverlayImageViewLandscapeParams.addRule(RelativeLayout.LEFT_OF,R.id.cam_control_relative_layout);
        cameraPreviewOverlayControlRelativeLayout.setLayoutParams(cameraPreviewOverlayImageViewLandscapeParams);

        RelativeLayout.LayoutParams cameraControlRelativeLayoutLandscapeParams = new RelativeLayout.LayoutParams(
                cameraControlRelativeLayoutPortraitParams.height,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        cameraControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cameraControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        cameraControlRelativeLayout.setLayoutParams(cameraControlRelativeLayoutLandscapeParams);

        RelativeLayout.LayoutParams imageControlRelativeLayoutLandscapeParams = new RelativeLayout.LayoutParams(
                imagePreviewControlRelativeLayoutPortraitParams.height,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        imageControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        imagePreviewControlRelativeLayout.setLayoutParams(imageControlRelativeLayoutLandscapeParams);

        RelativeLayout.LayoutParams retakeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        retakeParams.addRule(RelativeLayout.BELOW, R.id.useTakePictureFrameLayout);
        retakeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        retakeParams.setMargins(10, 10, 10, 10);
        retakeButton.setLayoutParams(retakeParams);

        cameraControlLinearLayout.setOrientation(LinearLayout.VERTICAL);

        View captureButton = cameraControlLinearLayout.getChildAt(1);
        View flashButton = cameraControlLinearLayout.getChildAt(0);

        cameraControlLinearLayout.removeViewAt(1);
        cameraControlLinearLayout.removeViewAt(0);
        cameraControlLinearLayout.addView(captureButton);
        cameraControlLinearLayout.addView(flashButton);
    }

    /**
     * Walks every camera and keeps the last one found of each facing; when one facing is missing,
     * the other stands in for it. With no cameras both stay null, activeCamera is null, and
     * setupPreview only logs.
     */
    public void setupCameraCharacteristics(){
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            CameraCharacteristics characteristics = new CameraCharacteristics();
            characteristics.setIndex(i);
            characteristics.setCameraInfo(cameraInfo);
            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                frontFacing = characteristics;
            }else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                backFacing = characteristics;
            }
        }
        if(frontFacing == null){
            frontFacing = backFacing;
        }
        if(backFacing == null){
            backFacing = frontFacing;
        }
        if(captureMode == CaptureMode.SELFIE){
            activeCamera = frontFacing;
        }else{
            activeCamera = backFacing;
        }
    }

    /**
     * The platform Fragment also calls onAttach(Activity) from here when the host is an Activity,
     * so both overloads check the same interface; the Activity overload alone serves platforms
     * without onAttach(Context).
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if (context instanceof KycFragmentListener) {
            mListener = (KycFragmentListener) context;
        } else {
            throw new ClassCastException(getActivity().toString()
                    + " must implement KycFragmentListener");
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (KycFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement KycFragmentListener");
        }
    }

    /**
     * Opens a fresh camera on every resume unless a picture is under review; onStop released the
     * previous one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(currentBitmap == null) {
            toggleCamera(true);
        }
    }

    /**
     * Stops the preview and removes the Preview's surface callback before releasing, so surface
     * events no longer reach it; clearing mCamera makes onResume reopen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mCamera != null) {
            mCamera.stopPreview();
            if(mPreview != null && mPreview.getHolder()!= null){
                mPreview.getHolder().removeCallback(mPreview);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Besides releasing the camera, closes the CameraManager's driver and drops the listener, so
     * no callbacks reach the host after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            if(mPreview != null && mPreview.getHolder()!= null){
                mPreview.getHolder().removeCallback(mPreview);
            }
            mCamera.closeDriver();
            mCamera = null;
        }
        mListener = null;
    }

    /**
     * Any exception from the CameraManager constructor is printed and turned into a null return,
     * which callers treat as a failed open; the fragment is passed as its camera-opened listener.
     */
    private CameraManager getCameraInstance(){
        CameraManager c = null;
        try{
            c = new CameraManager(getActivity(),false,this);
        }catch (Exception e){
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Receives the JPEG bytes of a capture and hands them to startPreview, which shows them for
     * review.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            startPreview(data);
        }
    };

    /**
     * Stops the live preview and sensor autofocus, then shows the review area with a spinner while
     * the JPEG is decoded off the UI thread. On completion the full decoded bitmap becomes
     * currentBitmap, and the image view shows the result of Utils.resize(bitmap, 1024, 768).
     */
    private void startPreview(final byte[] picture){
        mCamera.stopPreview();
        stopSensorAutoFocus();
        imagePreviewControlRelativeLayout.setVisibility(View.INVISIBLE);
        previewContainer.setVisibility(View.VISIBLE);
        imagePreview.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The review controls stay invisible until decoding finishes, so use or retake cannot be
        // pressed before currentBitmap is set.
        AsyncTask<Object,Object,Bitmap> imageDisplayTask = new AsyncTask<Object, Object, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Object[] objects) {
                Bitmap bMap = BitmapFactory.decodeByteArray(picture,0,picture.length);
                //Overide Orientation for front facing camera
                if(activeCamera.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    return Utils.rotateBitmap(bMap, 180, true);
                }
                return bMap;
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                currentBitmap = bitmap;
                imagePreviewControlRelativeLayout.setVisibility(View.VISIBLE);
                imagePreview.setImageBitmap(Utils.resize(bitmap, 1024, 768));
                imagePreview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };
        imageDisplayTask.execute();
    }

    @Override
    public void onClick(View view) {
        // Only the capture button requires a usable camera; cancel, retake, use and flash are
        // handled without this check.
        boolean cameraReady = mCamera != null && mCamera.getCamera() != null;
        if(cameraReady && view == takePictureButton){
            captureContainer.setVisibility(View.GONE);
            // Hiding the capture controls first stops a second press during capture; the shutter
            // callback plays the sound and mPicture receives the JPEG.
            mCamera.getCamera().takePicture(shutterCallback,null,mPicture);

        }else if(view == cancelCaptureButton){
            mListener.cancel();

        }else if(view == retakeButton){
            //recycle current bitmap
            if(currentBitmap != null){
                // Recycling frees the pixel memory at once, and nulling the field marks the
                // fragment as back in camera state for onResume.
                currentBitmap.recycle();
                currentBitmap = null;
            }
            //hide preview container
            previewContainer.setVisibility(View.GONE);
            if(alertDialog != null){
                alertDialog.show();
            }
            //toggle camera
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    toggleCamera(false);
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        }else if(view == useButton){
            // saveBitmapToFile records the written path in savePath and recycles the bitmap before
            // the listener receives that path.
            saveBitmapToFile(currentBitmap);
            //inform listener which file to use
            mListener.close(savePath);

        }else if (view == flashlightButton){
            // Without an open camera or a camera reporting FLASH_MODE_ON, the press is ignored and
            // the icon is left alone.
            if(mCamera == null){
                return;
            }
            if(!hasFlash()){
                return;
            }
            // Toggles between FLASH_MODE_ON, which fires the flash during capture, and
            // FLASH_MODE_OFF, updating the icon to match. Below KITKAT, turning it off also
            // reopens the camera with toggleCamera(true).
            if(!flashlight) {
                flashlight = true;
                Camera.Parameters p = mCamera.getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCamera.getCamera().setParameters(p);
                flashlightButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flashlight_white_24dp));
            }else{
                flashlight = false;
                Camera.Parameters p = mCamera.getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.getCamera().setParameters(p);
                flashlightButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flashlight_off_white_24dp));

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    toggleCamera(true);
            }
        }
    }

    /**
     * True only when the camera's supported flash modes include FLASH_MODE_ON; a missing camera or
     * a null mode list gives false.
     */
    private boolean hasFlash() {
        Camera cam = mCamera.getCamera();
        if (cam == null)
            return false;

        Camera.Parameters params = cam.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();

        if(flashModes == null){
            return false;
        }
        for(String flashMode : flashModes)
            if(Camera.Parameters.FLASH_MODE_ON.equals(flashMode))
                return true;
        return false;
    }

    /**
     * Set to the canonical path written by saveBitmapToFile or to the path given to setPath, and
     * passed to the listener when the picture is used.
     */
    private String savePath;

    /**
     * Writes the output of Utils.resize(bitmap, 1024, 768) as JPEG at quality 90. The stream is
     * closed and both the source and the resized bitmap are recycled in finally, whether or not
     * writing worked. The parameter shadows the field, so the field's bitmap is recycled while the
     * field itself keeps its reference.
     */
    private void saveBitmapToFile(Bitmap currentBitmap){
        FileOutputStream out = null;
        File saveFile = getOutputMediaFile();
        Bitmap resized = null;
        try {
            // Any exception here, including a null file or a failed getCanonicalPath, is caught
            // and printed, and nothing is written.
            savePath = saveFile.getCanonicalPath();
            Log.d(TAG,"saving to file " +savePath);
            resized = Utils.resize(currentBitmap, 1024,768);
            out = new FileOutputStream(savePath);
            resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(currentBitmap != null){
                currentBitmap.recycle();
            }
            if(resized != null) {
                try {
                    resized.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the shutter sound when the camera fires and releases each player when its playback
     * completes.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){

        @Override
        public void onShutter() {
            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.shutter);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    };

    /**
     * Makes onCameraOpened choose the mask and guide label only once per fragment instance; later
     * camera switches keep the first choice.
     */
    private boolean cameraSizeSet = false;

    /**
     * On the first camera open, selfie mode shows the selfie mask and selfie label; every other
     * mode shows the document mask and document label.
     */
    @Override
    public void onCameraOpened(Camera camera) {
        if(!cameraSizeSet) {
            cameraSizeSet = true;
            if (captureMode == CaptureMode.SELFIE) {
                cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.selfie_mask));
                selfieGuideTextView.setVisibility(View.VISIBLE);
                documentGuideTextView.setVisibility(View.GONE);
            } else {
                cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.document_mask));
                selfieGuideTextView.setVisibility(View.GONE);
                documentGuideTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * mInitialized marks that a baseline reading exists, mAutoFocus is true while a focus request
     * is pending, and mSensorStarted stops the accelerometer listener from being registered twice.
     */
    private boolean mInitialized = false;
    private float  mLastX, mLastY, mLastZ;
    private boolean mAutoFocus = false;
    private SensorManager mSensorManager;
    private Sensor mAccel;

    private boolean mSensorStarted = false;

    /**
     * Runs when the preview starts and clears any pending-focus flag so movement can request focus
     * again. If the device has no accelerometer, it returns with mSensorStarted still true, so
     * nothing is retried until stopSensorAutoFocus clears it.
     */
    private void startSensorAutoFocus() {
        Log.d(TAG,">>>> sensor autofocus started...");
        mAutoFocus = false;
        //initialize sensors
        if(!mSensorStarted) {
            mSensorStarted = true;
            mSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
            mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if(mAccel == null)
                return;

            mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * A name set here replaces the capture mode when choosing the output file.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares each axis with the previous reading, and a change above 0.6 on any axis requests
     * focus when none is pending. For example, x moving from 0.1 to 0.9 gives 0.8, which passes.
     * One event can make up to three requests when requestAutoFocus returns false each time.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            // The first event only sets the baseline, so its deltas are zero and no focus is
            // requested.
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        double threshold = 0.6;
        if (deltaX > threshold && !mAutoFocus){
            autoFocus();
        }
        if (deltaY > threshold && !mAutoFocus){
            autoFocus();
        }
        if (deltaZ > threshold && !mAutoFocus){
            autoFocus();
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Loads a picture for review and also records its path as savePath; a null path changes
     * nothing.
     */
    public void setPath(String path) {
        if(path != null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            currentBitmap = BitmapFactory.decodeFile(path,options);
            savePath = path;
        }

    }

    /**
     * A null description is ignored; a value has effect only when set before onCreate, where the
     * dialog is built.
     */
    public void setDialogDescription(DialogDescription dialogDescription) {
        if(dialogDescription != null){
            this.dialogDescription = dialogDescription;
        }
    }

    /**
     * The camera reports this after the listener set in toggleCamera; it turns movement-triggered
     * autofocus on.
     */
    @Override
    public void onPreviewStarted() {
        startSensorAutoFocus();
    }

    @Override
    public void onPreviewStoped() {
        stopSensorAutoFocus();
    }

    /**
     * Clears the started flag so the next preview start registers again, and unregisters this
     * listener from every sensor on the manager.
     */
    private void stopSensorAutoFocus() {
        mSensorStarted = false;
        mSensorManager.unregisterListener(this);
    }
}
