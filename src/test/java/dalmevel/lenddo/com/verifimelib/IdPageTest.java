/*
 * Drives the ID upload page of DocumentUploaderActivity, started directly with application id
 * "app-1", by clicking rows, answering their capture requests through the activity's shadow, and
 * deleting through the confirmation dialog. After every change, each row's delete button, red
 * background and visibility, and the Done button, are checked against the page's weight limits and
 * required flags. The helpers keep a fixed order: open waits for the expected rows, deliver clicks
 * a row and returns a RESULT_OK document for it, and delete confirms the dialog; each one idles
 * the main looper so the page has redrawn before the checks.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;
import dalmevel.lenddo.com.verifimelib.kyc.activities.SignatureCaptureActivity;
import dalmevel.lenddo.com.verifimelib.kyc.activities.TakePhotoActivity;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdPageTest {

    /**
     * Set by open; row, deliver, delete and isRed all read from it.
     */
    private Activity activity;

    /** Job 4: each row type opens its capture screen; a returned document is stored and shown; delete removes it. */
    @Test
    public void rowsCaptureAndDeleteDocuments() throws Exception {
        DocumentConfig config = new DocumentConfig();
        config.addDocumentUploadPage("id").addPhotoDocument("passport", "Passport", 1.0)
                .addProfilePhoto("Selfie", 1.0).addSignature("Sign", 1.0);
        open(config, 3);
        // Parallel arrays indexed by row: the photo document and the profile photo go to
        // TakePhotoActivity in modes 6 and 4, and the signature goes to SignatureCaptureActivity
        // in mode 2.
        Class<?>[] screens = {TakePhotoActivity.class, TakePhotoActivity.class, SignatureCaptureActivity.class};
        int[] modes = {6, 4, 2};
        String[] names = {"passport", "selfie", "signature"};
        String[] labels = {"Passport", "Selfie", "Sign"};
        for (int i = 0; i < 3; i++) {
            row(i).performClick();
            // Peeks at the request this click started to check its extras, including a
            // documentConfig bundle that holds the steps.
            Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(modes[i], intent.getIntExtra("mode", 0));
            assertEquals(labels[i], intent.getStringExtra("label"));
            assertEquals(names[i], intent.getStringExtra("name"));
            assertEquals("app-1", intent.getStringExtra("application_id"));
            assertTrue(intent.getBundleExtra("documentConfig").containsKey("steps"));
            String path = deliver(row(i), names[i]);
            // A stored document shows the row's delete button and is kept under the row's name
            // with the delivered path.
            assertEquals(View.VISIBLE, row(i).findViewById(R.id.btn_delete).getVisibility());
            assertEquals(path, Utils.getDocument(activity, names[i]).first);
        }
        // Deleting the selfie removes it from the store and hides its delete button, leaving 2 of
        // 3 documents.
        delete(row(1));
        assertNull(Utils.getDocument(activity, "selfie"));
        assertEquals(View.GONE, row(1).findViewById(R.id.btn_delete).getVisibility());
        assertEquals(2, Utils.countDocuments(activity));
    }

    /** Rules of checkCompletion: maximum hides empty rows, minimum and required rows drive Done, per category weights. */
    @Test
    public void completionLimitsDriveRowsAndDone() throws Exception {
        DocumentConfig config = new DocumentConfig();
        // The id page needs a weight of 2 to 3 with passport required; every document weighs 1, so
        // two or three documents are allowed.
        config.addDocumentUploadPage("id").setMinimumWeight(2).setMaximumWeight(3)
                .addPhotoDocument("passport", "Passport", true, 1.0).addPhotoDocument("license", "License", 1.0)
                .addPhotoDocument("bill", "Bill", 1.0).addPhotoDocument("card", "Card", 1.0);
        config.addDocumentUploadPage("address").setMaximumWeight(1)
                .addPhotoDocument("utility", "Utility", true, 1.0).addPhotoDocument("lease", "Lease", 1.0);
        open(config, 4);
        View done = activity.findViewById(R.id.button_done);
        assertFalse(done.isEnabled());
        // While empty, only the required row is red.
        assertTrue(isRed(row(0)));
        assertFalse(isRed(row(1)));
        deliver(row(0), "passport");
        assertFalse(isRed(row(0)));
        // Passport alone gives weight 1, below the minimum of 2, so Done stays off.
        assertFalse(done.isEnabled());
        deliver(row(1), "license");
        assertTrue(done.isEnabled());
        deliver(row(2), "bill");
        assertEquals(3.0, Utils.getWeightOfDocumentsWithCategory(activity, "id"), 0);
        // Weight 3 reaches the maximum, so the one empty row, card, is hidden.
        assertEquals(View.GONE, row(3).getVisibility());
        delete(row(0));
        assertEquals(View.VISIBLE, row(3).getVisibility());
        // Deleting passport drops the weight to 2 and brings card back, but Done turns off because
        // the required row is empty again.
        assertFalse(done.isEnabled());
        deliver(row(0), "passport");
        done.performClick();

        // Done moves on to the address page, whose two rows replace the four.
        waitForRows(2);
        assertEquals("Utility", ((TextView) row(0).findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, row(0).getVisibility());
        assertTrue(isRed(row(0)));
        assertFalse(activity.findViewById(R.id.button_done).isEnabled());
        deliver(row(1), "lease");
        // With a maximum of 1, the lease document alone fills the page and hides the still-empty
        // required utility row.
        assertEquals(View.GONE, row(0).getVisibility());
        Utils.clearDocuments(activity);
        row(1).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // After the store is cleared, a canceled capture result still makes the page recount, so
        // utility shows again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, row(0).getVisibility());
    }

    private void open(DocumentConfig config, int rows) throws Exception {
        Intent intent = new Intent(TestSupport.context(), DocumentUploaderActivity.class)
                .putExtra("application_id", "app-1").putExtra("documentConfig", config.getBundle());
        activity = Robolectric.buildActivity(DocumentUploaderActivity.class, intent).setup().get();
        waitForRows(rows);
    }

    private void waitForRows(int rows) throws Exception {
        TestSupport.waitFor(() -> {
            ViewGroup container = activity.findViewById(R.id.id_types_container);
            // The container can be null until the page fragment has inflated, so the null check
            // keeps the poll from throwing.
            return container != null && container.getChildCount() == rows;
        });
    }

    private View row(int index) {
        return ((ViewGroup) activity.findViewById(R.id.id_types_container)).getChildAt(index);
    }

    /** Clicks the row and returns a document for it as the capture screen would; gives the path. */
    private String deliver(View row, String name) {
        row.performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The path only has to be unique per name; no file is written there.
        String path = new File(activity.getFilesDir(), name + ".jpg").getPath();
        Intent data = new Intent().putExtra("type", name).putExtra("path", path);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    private void delete(View row) {
        row.findViewById(R.id.btn_delete).performClick();
        // The first idle shows the confirmation dialog; the second lets the deletion finish before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isRed(View row) {
        // A row counts as red only when its background is a plain colour equal to R.color.red.
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == ContextCompat.getColor(activity, R.color.red);
    }
}
