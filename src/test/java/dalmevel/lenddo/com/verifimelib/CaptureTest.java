/*
 * Drives the photo-capture screen and the selfie step of the uploader under Robolectric, using a
 * shadow camera that hands back a real JPEG so the full path from shutter to saved file runs.
 * Before each test, setUp registers a back camera at index 0 and a front camera at index 1, and
 * encodes a 64×48 blue JPEG into the shadow's static field. The helpers run in a fixed order: an
 * activity is built and its opened camera checked, capture clicks the shutter and waits for the
 * review preview, and use accepts the shot and checks the result intent and the file it names. The
 * selfie test then feeds that result back to the uploader and submits to a local server.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import dalmevel.lenddo.com.verifimelib.kyc.activities.TakePhotoActivity;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.ReviewDocumentsFragment;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.TakePictureFragment;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;
import onboardingserver.OnboardingServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.JpegCamera.class)
public class CaptureTest {

    /**
     * Gives each test a fresh folder, removed afterwards, where the server in captureSelfieStep
     * writes the uploads it receives.
     */
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /** Camera whose picture is a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates shadow instances itself; setUp fills it before each
         * test, and every takePicture call returns these same bytes.
         */
        static byte[] jpeg;

        /**
         * Calls the shutter callback and then the JPEG callback synchronously on the calling
         * thread, passing null in place of the Camera; the raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void setUp() {
        // Gives every media source a 100 ms duration and no preparation delay, so any MediaPlayer
        // the capture screens set up finds media info in Robolectric's player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Index 0 is the back camera and index 1 the front one; photoActivity and the mode-switch
        // checks expect document shots to open 0 and selfies to open 1.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The 64-pixel width is what use checks on the saved file, which ties that file to this
        // picture; quality 90 is only the encoder setting.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JpegCamera.jpeg = out.toByteArray();
    }

    private static void addCamera(int index, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(index, info);
    }

    /**
     * setup() takes the activity through create, start and resume, and by then it must have opened
     * the camera given as expectedCamera.
     */
    private static Activity photoActivity(Intent intent, int expectedCamera) {
        Activity activity = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        assertEquals(expectedCamera, ShadowCamera.getLastOpenedCameraId());
        return activity;
    }

    /**
     * Mode 6 is the value the ID page sends for a photo document (mode 4 goes with selfies), so
     * this screen must open back camera 0.
     */
    private static Activity documentPhoto() {
        Intent intent = new Intent(TestSupport.context(), TakePhotoActivity.class)
                .putExtra("application_id", "app-1")
                .putExtra("documentConfig", new DocumentConfig().getBundle())
                .putExtra("mode", 6)
                .putExtra("label", "Passport")
                .putExtra("name", "passport");
        return photoActivity(intent, 0);
    }

    /** Shoots and waits for the review screen to show the picture. */
    private static void capture(Activity activity) throws Exception {
        activity.findViewById(R.id.takePictureButton).performClick();
        ImageView image = activity.findViewById(R.id.image_preview);
        // Polls instead of asserting at once, because the preview image may not be set yet when
        // the click returns.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewContainer).getVisibility());
    }

    /** Uses the picture and returns the saved file, checked to be a JPEG. */
    private static Intent use(Activity activity, File expected) throws Exception {
        activity.findViewById(R.id.useTakePictureButton).performClick();
        // Result code, finishing state and path are read from the shadow right after the click, so
        // the activity must set its result and finish within that click.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // Compares canonical paths so that an equal path written in another form still matches.
        assertEquals(expected.getCanonicalPath(), result.getStringExtra("path"));
        assertEquals(64, BitmapFactory.decodeFile(expected.getPath()).getWidth());
        return result;
    }

    /** Job 5: a document photo is taken with the back camera, reviewed and saved. */
    @Test
    public void takePhotoCapturesAndSaves() throws Exception {
        Activity activity = documentPhoto();
        capture(activity);
        // The expected file is derived from the application id and the document name, the same
        // extras documentPhoto put into the intent.
        Intent result = use(activity, Utils.getImageTypeFilename(activity, "app-1", "passport"));
        assertEquals("passport", result.getStringExtra("type"));
    }

    /** Job 5: retake goes back to the camera; a mode switch opens the matching camera; cancel returns RESULT_CANCELED. */
    @Test
    public void takePhotoRetakeAndCancel() throws Exception {
        Activity activity = documentPhoto();
        capture(activity);
        // Retake must bring back the capture container and hide the preview; the wait covers the
        // switch not being done when the click returns.
        activity.findViewById(R.id.retake_button).performClick();
        View captureContainer = activity.findViewById(R.id.captureContainer);
        TestSupport.waitFor(() -> captureContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.previewContainer).getVisibility());
        TakePictureFragment fragment = (TakePictureFragment) activity.getFragmentManager().findFragmentByTag("pictureFrag");
        // Switching to SELFIE must open front camera 1, and switching back to OTHERS must reopen
        // back camera 0.
        fragment.setMode(TakePictureFragment.CaptureMode.SELFIE);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        fragment.setMode(TakePictureFragment.CaptureMode.OTHERS);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Job 7: the selfie step takes a front-camera photo, marks its row and moves to review; submit
     * sends the photo and returns the application id.
     */
    @Test
    public void captureSelfieStep() throws Exception {
        DocumentConfig config = new DocumentConfig();
        // Only the selfie step and the summary page are configured, so a used selfie leads
        // straight to the review fragment.
        config.addStep(DocumentConfig.CAPTURE_SELFIE);
        config.addSummaryPage();
        // The uploader here carries application id "sample", as the started intent's extra
        // confirms below.
        Activity uploader = TestSupport.openUploader(config);
        View row = uploader.findViewById(R.id.take_profile_photo_container);
        row.performClick();

        // Clicking the row must start TakePhotoActivity for a result in selfie mode 4, and
        // photoActivity then checks that it opens front camera 1.
        Intent started = shadowOf(uploader).getNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("mode", 0));
        assertEquals("sample", started.getStringExtra("application_id"));
        Activity photo = photoActivity(started, 1);
        capture(photo);
        // The selfie file comes from the int overload of getImageTypeFilename, keyed by mode 4
        // instead of a document name.
        Intent result = use(photo, Utils.getImageTypeFilename(uploader, "sample", 4));

        shadowOf(uploader).receiveResult(started, Activity.RESULT_OK, result);
        // Idling the main looper lets the result handling repaint the row and commit the move to
        // the review fragment before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uploader.getColor(R.color.completed_background), ((ColorDrawable) row.getBackground()).getColor());
        assertTrue(uploader.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof ReviewDocumentsFragment);

        File received = tempFolder.newFolder("received");
        OnboardingServer server = TestSupport.startServer(received);
        // The finally block stops the server even when waitFor fails.
        try {
            uploader.findViewById(R.id.submit).performClick();
            TestSupport.waitFor(uploader::isFinishing);
        } finally {
            server.stop();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(uploader).getResultCode());
        // The id returned to the caller is "app-1", not the "sample" id in the intent that started
        // the uploader.
        assertEquals("app-1", shadowOf(uploader).getResultIntent().getStringExtra("application_id"));
        // The server must have stored the exact bytes of the local selfie file at app-1/4.jpg
        // under the received folder.
        assertArrayEquals(Files.readAllBytes(Utils.getImageTypeFilename(uploader, "sample", 4).toPath()),
                Files.readAllBytes(new File(received, "app-1/4.jpg").toPath()));
    }
}
