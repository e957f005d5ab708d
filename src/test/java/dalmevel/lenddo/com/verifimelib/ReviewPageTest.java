/*
 * Robolectric test of the review page. It stores a small JPEG for each document of a
 * passport-plus-signature page through Utils.recordDocumentImage, then opens
 * DocumentUploaderActivity with only a summary page. It checks the grid of cards, the intent a
 * card click starts, and that ViewDocumentActivity shows the stored image at its stored size.
 * Last, it clears the stored documents while the page is open and checks a freshly bound card.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;
import dalmevel.lenddo.com.verifimelib.kyc.activities.ViewDocumentActivity;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentStep;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewPageTest {

    /** Job 8: the review page lists the stored documents and a card opens the document view. */
    @Test
    public void reviewListsStoredDocumentsAndOpensOne() throws Exception {
        Context context = TestSupport.context();
        // This page is built only to get two document definitions. Their names give the file names
        // and the keys the images are recorded under, and the test expects them to be passport and
        // signature.
        DocumentStep page = new DocumentConfig().addDocumentUploadPage("id")
                .addPhotoDocument("passport", "Passport", 1.0).addSignature("Sign", 1.0);
        for (DocumentTypeDefinition definition : page.getAvailableIDs()) {
            File file = new File(context.getFilesDir(), definition.getName() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 6 by 4 bitmap, so the size checks on the document view show that the view
                // decoded this very file.
                Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Utils.recordDocumentImage(context, definition, file.getPath());
        }
        // A fresh config with nothing but the summary page, so the cards can only come from the
        // documents recorded above.
        DocumentConfig config = new DocumentConfig();
        config.addSummaryPage();
        Intent start = new Intent(context, DocumentUploaderActivity.class)
                .putExtra("application_id", "app-1").putExtra("documentConfig", config.getBundle());
        Activity activity = Robolectric.buildActivity(DocumentUploaderActivity.class, start).setup().get();

        GridView grid = activity.findViewById(R.id.review_documents_container);
        // Two cards, one for each recorded document.
        assertEquals(2, grid.getAdapter().getCount());
        View card = grid.getAdapter().getView(0, null, grid);
        TextView cardLabel = card.findViewById(R.id.document_label);
        // Grid order is not assumed: the card's label decides which document name the click must
        // send.
        String name = "Sign".contentEquals(cardLabel.getText()) ? "signature" : "passport";
        card.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the check at the end
        // sees only the click on the rebound card.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDocumentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(cardLabel.getText().toString(), opened.getStringExtra("label"));
        assertEquals(name, opened.getStringExtra("name"));
        // getDocument gives a pair: first is the stored path and second is the definition whose
        // type the intent must carry.
        assertEquals(Utils.getDocument(context, name).second.getType(), opened.getStringExtra("type"));
        assertEquals(Utils.getDocument(context, name).first, opened.getStringExtra("path"));

        // Built from the very intent the click started, so the view reads label and path as it
        // would on a real start.
        Activity view = Robolectric.buildActivity(ViewDocumentActivity.class, opened).setup().get();
        TextView label = view.findViewById(R.id.view_document_label);
        assertEquals(opened.getStringExtra("label"), label.getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.view_document_image)).getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());

        // The host clears the documents while the page shows: a card binds without a stored file.
        DalmeVelManager.getInstance().clearDocuments(context);
        // A new card with no convertView, bound after the clear: it must keep its label, and its
        // click must carry no path.
        View empty = grid.getAdapter().getView(0, null, grid);
        assertEquals(cardLabel.getText().toString(),
                ((TextView) empty.findViewById(R.id.document_label)).getText().toString());
        empty.performClick();
        // getStringExtra gives null both when the extra is absent and when it was put as null, so
        // either passes here.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }
}
