/*
 * Example host screen that builds a document configuration, opens the uploader with it and writes
 * every outcome into one TextView that fills the window. onCreate sets up the view first. It then
 * hands the configuration and a listener for failures and server errors to DalmeVelManager. The
 * success or cancel result returns later through onActivityResult, which forwards it to
 * DalmeVelManager.onActivityResult with a second callback. Both callbacks write to the shared
 * outcome field, so it must be set before the uploader is opened.
 */
package com.example.dalmevelhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import dalmevel.lenddo.com.verifimelib.DalmeVelManager;
import dalmevel.lenddo.com.verifimelib.Identification;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.DalmeVelCallback;
import dalmevel.lenddo.com.verifimelib.listeners.OnDocumentUploadCompleteListener;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;

/**
 * Example host app screen: configures an official-ID page and a summary page, opens the
 * uploader and shows the outcome it hands back.
 */
public class ExampleHostActivity extends Activity {

    public static final String APPLICATION_ID = "example-application-1";
    private TextView outcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outcome = new TextView(this);
        setContentView(outcome);

        DocumentConfig config = new DocumentConfig();
        // With these weights either photo ID alone sums to 1.0, and the signature and profile
        // photo together also sum to 1.0 (0.5 + 0.5), against a page minimum of 1.
        config.addDocumentUploadPage("official_id")
                .setHeaderText("Official ID")
                .setSubtitle("Add one ID, your signature and a profile photo")
                .setMinimumWeight(1)
                .addPhotoDocument(Identification.PASSPORT, "Passport", 1.0)
                .addPhotoDocument(Identification.DRIVERS_LICENSE, "Driver's license", 1.0)
                .addSignature("Signature", true, 0.5)
                .addProfilePhoto("Profile photo", 0.5);
        config.addSummaryPage("Example Partner");

        DalmeVelManager.getInstance().showDocumentUploader(this, APPLICATION_ID, config,
                new OnDocumentUploadCompleteListener() {
                    @Override
                    public void onFailure(Throwable ex) {
                        outcome.setText("Uploader failed: " + ex);
                    }

                    @Override
                    public void onError(int statusCode, String rawResponse) {
                        outcome.setText("Uploader error " + statusCode + ": " + rawResponse);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the raw result unchanged; the callback reports only success with the
        // application id, or a cancel.
        DalmeVelManager.onActivityResult(requestCode, resultCode, data, new DalmeVelCallback() {
            @Override
            public void onSuccess(String applicationId) {
                outcome.setText("Documents uploaded for " + applicationId);
            }

            @Override
            public void onCanceled() {
                outcome.setText("Upload canceled");
            }
        });
    }
}
