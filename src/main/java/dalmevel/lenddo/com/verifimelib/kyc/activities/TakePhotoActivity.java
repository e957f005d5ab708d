/*
 * Hosts a single TakePictureFragment full screen and hands the captured file's path back to the
 * activity that started it. onCreate goes full screen, applies the theme and status bar colour,
 * and reads the mode, name, path, dialog description, application id and document config from the
 * Intent extras. It then adds the fragment, or finds the one restored after recreation, and
 * configures it. Of the KycFragmentListener methods, close(path) returns RESULT_OK with the file
 * and cancel() returns RESULT_CANCELED, and both finish the activity. getApplicationId and
 * getDocumentConfig expose the values read from the intent.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lenddo.mobile.core.LenddoCoreInfo;

import java.io.File;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.UploadProgressCallback;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.TakePictureFragment;
import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;

public class TakePhotoActivity extends Activity implements KycFragmentListener {

    private static final String TAG = TakePhotoActivity.class.getName();

    private TakePictureFragment pictureFragment;

    private int mode;
    private String label;
    private String name;
    private String path;
    private DialogDescription dialogDescription;
    private String applicationId;
    private DocumentConfig documentConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before Jelly Bean, full screen is requested through window flags. From Jelly Bean on, it
        // uses the decor view's system UI visibility and also hides the action bar.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            final Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();

            // action bar may be null
            if(actionBar != null)
                actionBar.hide();
        }

        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.DalmeVelTheme);

        // Window.setStatusBarColor exists only from Lollipop. The colour comes from the
        // primary-dark colour resource of the shared LenddoCoreInfo theme.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor( ContextCompat.getColor(getApplicationContext(),
                    LenddoCoreInfo.getTheme().getColorPrimaryDark()));
        }

        setContentView(R.layout.activity_take_photo);

        Intent intent = getIntent();
        // Mode defaults to SELFIE when the extra is absent, and SELFIE is also the mode that locks
        // portrait below.
        mode = intent.getIntExtra("mode", TakePictureFragment.CaptureMode.SELFIE);
        label=intent.getStringExtra("label");
        name=intent.getStringExtra("name");
        path=intent.getStringExtra("path");
        dialogDescription = intent.getParcelableExtra("dialogDescription");
        applicationId = intent.getStringExtra("application_id");
        // This is the config that getDocumentConfig hands to fragments. CaptureSelfieFragment puts
        // it in the intent as a bundle, and fromBundle rebuilds it here.
        documentConfig = DocumentConfig.fromBundle(intent);


        // On first creation the fragment is added under the tag "pictureFrag". After recreation
        // the framework has already restored it, so it is looked up by the same tag rather than
        // added a second time.
        if (savedInstanceState==null) {
            pictureFragment = TakePictureFragment.newInstance(applicationId, path);
            pictureFragment.setMode(mode);
            pictureFragment.setDialogDescription(dialogDescription);

            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, pictureFragment, "pictureFrag")
                    .commit();
        } else {
            pictureFragment=(TakePictureFragment) getFragmentManager().findFragmentByTag("pictureFrag");
        }

        // These setters run on both paths, so a fragment found by tag gets the same path, mode and
        // dialog description as a new one. A new fragment therefore receives mode and description
        // twice.
        pictureFragment.setPath(path);
        pictureFragment.setMode(mode);
        pictureFragment.setDialogDescription(dialogDescription);

        // Without a name the fragment names the file after the mode.
        if (name!=null) {
            pictureFragment.setName(name);
        }

        if (mode== TakePictureFragment.CaptureMode.SELFIE) {
            // lock screen at vertical orientation if we have to capture a face photo
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mode is stored under the same key the intent uses.
        outState.putInt("mode", mode);
    }

    @Override
    public void nextPage() {

    }

    @Override
    public void close(String path) {
        // The result carries a fixed action and URI. "type" holds the name extra, which is null if
        // the caller sent none, and "path" is the path passed in by the caller of close, not the
        // path extra.
        Intent intent = new Intent( "com.dalmevel.RESULT_ACTION", Uri.parse( "lenddo://result_uri" ) );
        intent.putExtra("type", name);
        intent.putExtra("path", path);

        // An activity embedded in a parent has its result delivered through the parent, so the
        // result is set there in that case.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        this.finish();
    }

    @Override
    public void cancel() {
        // A cancellation uses the same action and URI but carries no extras.
        Intent intent = new Intent( "com.dalmevel.RESULT_ACTION", Uri.parse( "lenddo://result_uri" ) );

        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }

        this.finish();
    }

    @Override
    public void addFileToCollection(int type, File file) {

    }

    @Override
    public void sendDocuments(UploadProgressCallback callback) {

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
    public void processComplete(String token) {

    }
}
