/*
 * Robolectric test of SignatureCaptureActivity, started in mode 2 for the document named signature
 * of app-1. Done must be enabled only after a stroke and disabled again by Clear. After a second
 * stroke, Done must write the JSON and PNG files and finish with RESULT_OK carrying the type and
 * the PNG's canonical path. Reopening with that path must bring back a view whose hasSigned turns
 * true.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dalmevel.lenddo.com.verifimelib.kyc.activities.SignatureCaptureActivity;
import dalmevel.lenddo.com.verifimelib.kyc.signature.SignatureView;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /**
     * One stroke: down at (10,10), a move to (40,30) and up at (60,20), at event times 0, 10 and
     * 20 ms, with meta state 0.
     */
    private static void draw(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 20, 0));
    }

    /** Job 6: Done follows drawing and clearing, saves JSON and PNG, and a reopen loads the strokes. */
    @Test
    public void signatureIsDrawnSavedAndReloaded() throws Exception {
        Intent intent = new Intent(TestSupport.context(), SignatureCaptureActivity.class)
                .putExtra("application_id", "app-1")
                .putExtra("documentConfig", new DocumentConfig().getBundle())
                .putExtra("mode", 2)
                .putExtra("label", "Signature")
                .putExtra("name", "signature");
        Activity activity = Robolectric.buildActivity(SignatureCaptureActivity.class, intent).setup().get();
        View done = activity.findViewById(R.id.button_done);
        View signature = activity.findViewById(R.id.signature);
        assertFalse(done.isEnabled());
        draw(signature);
        assertTrue(done.isEnabled());
        activity.findViewById(R.id.button_clear).performClick();
        assertFalse(done.isEnabled());
        draw(signature);
        done.performClick();
        // waitFor idles the main looper until the activity finishes, so any posted saving and
        // finishing runs before the files are checked.
        TestSupport.waitFor(activity::isFinishing);

        File png = Utils.getImageTypeFilenamePng(activity, "app-1", "signature");
        assertTrue(Utils.getJsonTypeFilename(activity, "app-1", "signature").exists());
        assertTrue(png.exists());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("signature", result.getStringExtra("type"));
        assertEquals(png.getCanonicalPath(), result.getStringExtra("path"));

        // The same intent with the saved path added starts the activity in its reload case.
        intent.putExtra("path", png.getCanonicalPath());
        SignatureView reopened = Robolectric.buildActivity(SignatureCaptureActivity.class, intent)
                .setup().get().findViewById(R.id.signature);
        // Loading may finish only after setup, so the test waits for hasSigned instead of
        // asserting it at once.
        TestSupport.waitFor(reopened::hasSigned);
    }
}
