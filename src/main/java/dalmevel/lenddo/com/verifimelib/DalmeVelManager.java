/*
 * Runs the document-upload flow. showDocumentUploader reads the partner script id from core info
 * and, if it is missing or empty, reports a 400 JSON error to the listener and stops. Otherwise it
 * stores the id in the config, shows a wait dialog, makes sure the auth token is valid (requesting
 * a new one if it has expired), and then launches DocumentUploaderActivity for a result. The host
 * activity must pass its own onActivityResult to the static onActivityResult here, which turns the
 * outcome into a DalmeVelCallback call.
 */
package dalmevel.lenddo.com.verifimelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lenddo.mobile.core.AuthV3ApiManager;
import com.lenddo.mobile.core.LenddoCoreInfo;
import dalmevel.lenddo.com.verifimelib.models.Theme;
import com.lenddo.mobile.onboardingsdk.listeners.OnboardingTokenListener;
import com.lenddo.mobile.onboardingsdk.models.OnboardingServiceToken;

import dalmevel.lenddo.com.verifimelib.kyc.activities.DocumentUploaderActivity;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.DalmeVelCallback;
import dalmevel.lenddo.com.verifimelib.listeners.OnDocumentUploadCompleteListener;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.sdk.models.FormData;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

/**
 * Main class to interact with the DalmeVel processes
 */
public class DalmeVelManager {

    private final static String TAG = DalmeVelManager.class.getSimpleName();
    /**
     * Request code for the uploader activity; onActivityResult ignores any other request code.
     */
    private static final int START_VERIFICATION = 31778;
    private Theme dalmevelTheme = new Theme();
    /**
     * Created lazily by getInstance and kept for the life of the process, so the wait dialog field
     * below is shared by every caller.
     */
    private static DalmeVelManager instance = null;
    /**
     * Kept in a field so that the asynchronous token callbacks and loadDocumentUploaderActivity
     * can dismiss it. A second call to showDocumentUploader replaces the reference.
     */
    private AlertDialog alertDialog;

    public static DalmeVelManager getInstance() {
        if (instance == null) {
            instance = new DalmeVelManager();
        }
        return instance;
    }


    /**
     * This will display the Document Uploader.
     * @param context
     */
    public void showDocumentUploader(final Activity context, final String applicationId, final DocumentConfig config, final OnDocumentUploadCompleteListener listener){
        // This check runs before any dialog is shown, so on a missing id the listener gets only
        // onError(400, json), and no activity is started.
        String dalmeVelPartnerScriptId = LenddoCoreInfo.getCoreInfo(context, "partner_script_id_dalmevel");
        if(dalmeVelPartnerScriptId == null || dalmeVelPartnerScriptId.isEmpty()){
            JsonObject rawResponse = new JsonObject();
            rawResponse.addProperty("statusCode", 400);
            rawResponse.addProperty("error", "Bad Request");
            rawResponse.addProperty("message", "DalmeVel partner script id must not be null or empty, please refer to the documentation to setup partner script id.");
            if(null != listener)listener.onError(400, rawResponse.toString());
            return;
        }

        // Mutates the caller's config so that the id travels with its bundle. A null config throws
        // here, because only the listener is null-checked.
        config.setPartnerScriptId(dalmeVelPartnerScriptId);

        // The dialog is not cancelable, so it stays up until loadDocumentUploaderActivity or a
        // token error or failure callback dismisses it.
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.please_wait))
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        // With a valid token the uploader opens at once. Otherwise it opens only from the
        // onSuccess of the asynchronous token request.
        if(!AuthV3ApiManager.getInstance().isTokenExpired(context)){
            loadDocumentUploaderActivity(context, config, applicationId);
        }else {
            AuthV3ApiManager.getInstance().requestAuthorizeV3ServiceToken(context, new OnboardingTokenListener() {
                @Override
                public void onSuccess(OnboardingServiceToken token) {
                    loadDocumentUploaderActivity(context, config, applicationId);
                }

                @Override
                public void onError(int statusCode, String rawResponse) {
                    // The dialog is dismissed before the listener is told, so error handling runs
                    // with no wait dialog on screen.
                    if(alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

                    if(null != listener)listener.onError(statusCode, rawResponse);
                }

                @Override
                public void onFailure(Throwable t) {
                    if(alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

                    if(null != listener)listener.onFailure(t);
                }
            });
        }
    }

    private void loadDocumentUploaderActivity(Activity activity, DocumentConfig config, String applicationId){
        // Dismisses the wait dialog whether it came from the direct path or from the token
        // callback.
        if(alertDialog != null && alertDialog.isShowing())alertDialog.dismiss();
        Intent intent = new Intent(activity, DocumentUploaderActivity.class);
        FormData formDataCollector = config.getVerificationData();
        intent.putExtra("application_id", applicationId);
        intent.putExtra("documentConfig", config.getBundle());

        // The verification and partner data extras are added only when form data is set; otherwise
        // the activity gets just the id and the config bundle.
        if (formDataCollector != null) {
            intent.putExtra("verificationData", formDataCollector.toVerificationData().toString());
            intent.putExtra("partnerData", formDataCollector.toJson().toString());
        }
        // Started on the caller's activity, so the result arrives in that activity's
        // onActivityResult.
        activity.startActivityForResult(intent, START_VERIFICATION);
    }

    /**
     * Clear documents queue
     * @param context
     */
    public void clearDocuments(Context context) {
        Utils.clearDocuments(context);
    }

    /**
     * RESULT_OK passes the application id extra to onSuccess, and RESULT_CANCELED calls
     * onCanceled. Any other result code does nothing. The callback must be non-null whenever the
     * request code matches with either of these two results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, DalmeVelCallback dalmeVelCallback) {
        if (requestCode == START_VERIFICATION) {
            if(resultCode == Activity.RESULT_OK){
                String applicationId = data.getStringExtra("application_id");
                dalmeVelCallback.onSuccess(applicationId);
            }else if(resultCode == Activity.RESULT_CANCELED){
                dalmeVelCallback.onCanceled();
            }
        }
    }

    /**
     * DalmeVel theme is the same as the Verify theme now.
     * @param theme
     */
    @Deprecated
    public void setTheme(Theme theme) {
        // The theme is written both to this instance and to core info. getTheme reads only from
        // core info.
        dalmevelTheme = theme;
        LenddoCoreInfo.setTheme(theme);
    }

    @Deprecated
    public Theme getTheme() {
        return LenddoCoreInfo.getTheme();
    }
}
