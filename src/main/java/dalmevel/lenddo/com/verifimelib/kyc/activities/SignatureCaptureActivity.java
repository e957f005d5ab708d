/*
 * Hosts a SignatureCaptureFragment for one document and hands the outcome back to the screen that
 * started it. It reads the name, application id, config, optional dialog description and earlier
 * image path from the intent built by DocumentFragment.takeSignature. It shows the description as
 * a dialog if one came, and it ends through close or cancel. close returns the document name as
 * "type" and the saved path as "path", the keys DocumentFragment.onActivityResult reads.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import com.lenddo.mobile.core.LenddoCoreInfo;

import java.io.File;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.UploadProgressCallback;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.SignatureCaptureFragment;
import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;

public class SignatureCaptureActivity extends Activity implements KycFragmentListener, SignatureCaptureFragment.OnFragmentInteractionListener {

    /**
     * Document name, sent back unchanged as the "type" extra so the caller can find its row.
     */
    private String name;
    private String applicationId;
    private DocumentConfig documentConfig;
    private DialogDescription dialogDescription;
    private SignatureCaptureFragment signatureCaptureFragment;
    /**
     * Path of an image already stored for this document, or null when none was passed.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.setTheme(R.style.DalmeVelTheme);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow()
                    .setStatusBarColor(ContextCompat.getColor(getApplicationContext(),
                            LenddoCoreInfo.getTheme().getColorPrimaryDark()));
        }
        setContentView(R.layout.activity_signature_capture);

        name = intent.getStringExtra("name");
        applicationId = intent.getStringExtra("application_id");
        documentConfig = DocumentConfig.fromBundle(intent);

        dialogDescription = intent.getParcelableExtra("dialogDescription");
        path = intent.getStringExtra("path");
        // On first creation a new fragment is added under the tag "sigFrag"; after recreation the
        // fragment manager has restored it, and the tag finds it again instead of adding a second
        // one.
        if (savedInstanceState == null) {
            signatureCaptureFragment = SignatureCaptureFragment.newInstance(applicationId, name, path);
            getFragmentManager().beginTransaction().replace(android.R.id.content, signatureCaptureFragment, "sigFrag").commit();

        } else {
            signatureCaptureFragment = (SignatureCaptureFragment) getFragmentManager().findFragmentByTag("sigFrag");
        }
        // The name is set on the found instance on every creation, restored ones included.
        signatureCaptureFragment.setName(name);

        // The dialog appears only when takeSignature found a description for the label, and it
        // appears again each time the activity is created.
        if(dialogDescription != null) {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(dialogDescription.getTitle())
                    .setMessage(dialogDescription.getMessage())
                    .setPositiveButton(dialogDescription.getOkButton(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // User clicked OK button
                            dialog.dismiss();
                        }
                    });

            // 3. Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onSave(File mediaFile) {

    }

    /**
     * This and the other empty listener methods have no effect here; only close and cancel change
     * state.
     */
    @Override
    public void nextPage() {

    }

    @Override
    public void close(String path) {
        Intent intent = new Intent("com.dalmevel.RESULT_ACTION", Uri.parse("lenddo://result_uri"));
        intent.putExtra("type", name);
        intent.putExtra("path", path);

        // When the activity is embedded in a parent, the result goes to the parent so that the
        // parent's caller receives it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void cancel() {
        // The cancel intent carries no extras; DocumentFragment reads extras only on RESULT_OK but
        // still repaints its rows.
        Intent intent = new Intent("com.dalmevel.RESULT_ACTION", Uri.parse("lenddo://result_uri"));
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void addFileToCollection(int type, File file) {

    }

    @Override
    public DocumentConfig getDocumentConfig() {
        return documentConfig;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public void processComplete(String applicationId) {

    }

    @Override
    public void sendDocuments(UploadProgressCallback callbacks) {

    }

}
