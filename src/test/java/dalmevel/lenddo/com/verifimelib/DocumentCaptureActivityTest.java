/*
 * Tests the standalone document capture screen, which is started with a minimum_id count; its
 * tiles open the camera screen and its submit checks the stored document count. Documents enter
 * the store either directly through Utils.recordDocumentImage or by feeding results to the
 * activity's shadow. The outcome is read from the result code, the finishing flag, toasts and
 * shared preferences.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentCaptureActivity;
import dalmevel.lenddo.com.verifimelib.kyc.activities.TakePhotoActivity;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentCaptureActivityTest {

    /** Job 11: submit is refused below minimum_id, then succeeds and saves the form; cancel cancels. */
    @Test
    public void submitNeedsMinimumDocumentsAndCancelCancels() {
        Activity activity = start();
        // With the default minimum of 2 and one stored document, submit shows the incomplete toast
        // naming 2 and leaves the activity open.
        Utils.recordDocumentImage(activity, definition("passport"), "/p.jpg");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.document_upload_incomplete, 2), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Utils.recordDocumentImage(activity, definition("selfie"), "/s.jpg");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // After a successful submit, the "captured_documents" entry in the "dalmevel_info"
        // preferences holds the empty JSON object "{}".
        assertEquals("{}", activity.getSharedPreferences("dalmevel_info", Context.MODE_PRIVATE)
                .getString("captured_documents", null));

        Activity other = start();
        other.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    /** Job 11: the tiles open the camera screen; a used picture is stored and counted, a cancel is not. */
    @Test
    public void tilesCaptureAndStoreDocuments() {
        // A minimum of 1 makes the single official ID document below enough for submit.
        Activity activity = start(1);
        activity.findViewById(R.id.capture_selfie).performClick();
        Intent selfie = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(4, selfie.getIntExtra("mode", 0));
        assertEquals("selfie", selfie.getStringExtra("name"));

        activity.findViewById(R.id.capture_official_id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("mode", 0));
        // The result sends the started intent's name back as the type, which is how the stored
        // document ends up under "official_id".
        Intent result = new Intent().putExtra("type", started.getStringExtra("name")).putExtra("path", "/id.jpg");
        // A canceled result stores nothing, even though it carries a type and a path.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, result);
        assertEquals(0, Utils.countDocuments(activity));

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("/id.jpg", Utils.getDocument(activity, "official_id").first);
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private Activity start() {
        return start(2);
    }

    private Activity start(int minimumIds) {
        Intent intent = new Intent(TestSupport.context(), DocumentCaptureActivity.class).putExtra("minimum_id", minimumIds);
        return Robolectric.buildActivity(DocumentCaptureActivity.class, intent).setup().get();
    }

    /**
     * Builds a definition that carries only a name, which is enough for the test to record an
     * image under it.
     */
    private DocumentTypeDefinition definition(String name) {
        DocumentTypeDefinition definition = new DocumentTypeDefinition();
        definition.setName(name);
        return definition;
    }
}
