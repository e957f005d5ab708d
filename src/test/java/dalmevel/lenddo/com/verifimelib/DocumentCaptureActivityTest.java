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
        Utils.recordDocumentImage(activity, definition("passport"), "/p.jpg");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.document_upload_incomplete, 2), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Utils.recordDocumentImage(activity, definition("selfie"), "/s.jpg");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("{}", activity.getSharedPreferences("dalmevel_info", Context.MODE_PRIVATE)
                .getString("captured_documents", null));

        Activity other = start();
        other.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    private Activity start() {
        Intent intent = new Intent(TestSupport.context(), DocumentCaptureActivity.class).putExtra("minimum_id", 2);
        return Robolectric.buildActivity(DocumentCaptureActivity.class, intent).setup().get();
    }

    private DocumentTypeDefinition definition(String name) {
        DocumentTypeDefinition definition = new DocumentTypeDefinition();
        definition.setName(name);
        return definition;
    }
}
