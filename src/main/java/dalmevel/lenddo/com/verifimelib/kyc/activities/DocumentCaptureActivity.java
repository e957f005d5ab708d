/*
 * Runs the identity-document capture screen, which has two capture tiles (official ID and selfie),
 * a cancel button and a submit button. Each tile starts TakePhotoActivity for a result. A
 * successful result is stored through Utils.recordDocumentImage under the returned "type" and
 * "path", and the stored document count is then checked against the "minimum_id" extra. Once the
 * count reaches that minimum, the ID tile switches to check marks. Submit is refused with a toast
 * while the count is short; otherwise it saves documentInfo and finishes with RESULT_OK, while
 * cancel finishes with RESULT_CANCELED.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.TakePictureFragment;
import dalmevel.lenddo.com.verifimelib.DalmeVelManager;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

public class DocumentCaptureActivity extends ActionBarActivity implements View.OnClickListener {

    private View closeButton;
    private ImageView selfieImageView;
    private ImageView selfieAddButton;
    private ImageView idImageView;
    private ImageView idAddButton;
    private View submitForm;
    private View captureOfficialId, captureSelfie;
    /**
     * Number of stored documents required before submit is accepted; read from the "minimum_id"
     * extra and 0 when the extra is absent.
     */
    private int minimumIDs;

    /**
     * Request codes for the two capture launches; onActivityResult handles both the same way and
     * does not branch on them.
     */
    private static final int TAKE_PROFILE_PHOTO = 2;
    private static final int TAKE_DOCUMENT_PHOTO = 3;

    /**
     * Its JSON text is saved under "captured_documents" when submit passes the count check.
     */
    private JSONObject documentInfo = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout picks up the library theme.
        setTheme(R.style.DalmeVelTheme);
        // Window.setStatusBarColor exists only from Lollipop on; getColor turns the theme's color
        // resource id into an actual color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), DalmeVelManager.getInstance().getTheme().getColorPrimaryDark()));
        }
        setContentView(R.layout.activity_document_capture);

        closeButton = findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(this);
        submitForm = findViewById(R.id.submit_button);
        submitForm.setOnClickListener(this);
        captureOfficialId = findViewById(R.id.capture_official_id);
        captureSelfie = findViewById(R.id.capture_selfie);

        selfieImageView = (ImageView) findViewById(R.id.selfie_image_view);
        selfieAddButton = (ImageView) findViewById(R.id.selfie_add_button);
        idImageView = (ImageView) findViewById(R.id.id_image_view);
        idAddButton = (ImageView) findViewById(R.id.id_add_button);

        captureOfficialId.setOnClickListener(this);
        captureSelfie.setOnClickListener(this);

        Intent intent = getIntent();
        minimumIDs = intent.getIntExtra("minimum_id", 0);
        // Checked at start so documents already counted by Utils mark the ID tile complete at
        // once, e.g. a minimum of 0 passes on any non-negative count.
        checkCompletion();
    }

    /**
     * Only ever marks complete and never reverts the tile; with minimumIDs 2, a count of 1 leaves
     * it unchanged and a count of 2 or more marks it.
     */
    private void checkCompletion() {
        if (Utils.countDocuments(this) >= minimumIDs)
            markOfficialIDsAsCompleted();
    }

    /**
     * Changes only the ID tile, giving the image and its add button the check icon plus the
     * complete and green backgrounds; the selfie tile is untouched.
     */
    private void markOfficialIDsAsCompleted() {
        idImageView.setImageResource(R.drawable.ic_check_white_24dp);
        idImageView.setBackgroundResource(R.drawable.capture_icon_background_complete);
        idAddButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
        idAddButton.setBackgroundResource(R.drawable.green_circle_background);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The two capture tiles open the camera screen.
        if (v == captureOfficialId) {
            takePhoto(TakePictureFragment.CaptureMode.OTHERS, "official_id", R.string.official_id, TAKE_DOCUMENT_PHOTO);
        } else if (v == captureSelfie) {
            takePhoto(TakePictureFragment.CaptureMode.SELFIE, "selfie", R.string.selfie, TAKE_PROFILE_PHOTO);
        } else if (v == closeButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == submitForm) {
            // Recounts at submit time instead of relying on the tile state; with minimum 2 and 1
            // stored, the toast shows the message formatted with 2 and the screen stays open.
            if (Utils.countDocuments(this) < minimumIDs) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.document_upload_incomplete), minimumIDs), Toast.LENGTH_LONG).show();
                return;
            }
            Utils.saveInfoForm(this, "captured_documents", documentInfo.toString());
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Mode OTHERS captures a document, SELFIE a selfie; the result's "type" extra carries the name
     * back.
     */
    private void takePhoto(int mode, String name, int labelId, int requestCode) {
        // The two capture requests differ only in mode, label text, name and request code; each
        // sends a default DocumentConfig bundle.
        Intent intent = new Intent(this, TakePhotoActivity.class);
        intent.putExtra("documentConfig", new DocumentConfig().getBundle());
        intent.putExtra("mode", mode);
        intent.putExtra("label", getString(labelId));
        intent.putExtra("name", name);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A used picture is stored under its returned type; a cancelled capture stores nothing.
        // Either way the stored documents are recounted.
        if (resultCode == RESULT_OK) {
            DocumentTypeDefinition definition = new DocumentTypeDefinition();
            // A RESULT_OK reply must carry data with "type", used as the definition name, and
            // "path", the image location passed to Utils.
            definition.setName(data.getStringExtra("type"));
            Utils.recordDocumentImage(this, definition, data.getStringExtra("path"));
        }
        checkCompletion();
    }
}
