/*
 * Maps each known step id in the incoming DocumentConfig to a fragment, appends a thank-you
 * fragment, and shows kycSteps[currentStep] in the content area. nextPage and onBackPressed move
 * that index and render again. Step fragments reach the activity through KycFragmentListener: they
 * add files to documentCollection, and they call sendDocuments to post every stored document plus
 * those files. They call processComplete to return RESULT_OK with the application id.
 */
package dalmevel.lenddo.com.verifimelib.kyc.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.lenddo.mobile.core.LenddoCoreInfo;
import com.lenddo.mobile.core.Log;
import com.lenddo.mobile.core.http.AuthV3ApiClient;
import com.lenddo.mobile.core.http.OnLenddoQueryCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import dalmevel.lenddo.com.verifimelib.R;
import dalmevel.lenddo.com.verifimelib.kyc.callbacks.UploadProgressCallback;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.CaptureSelfieFragment;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.OfficialIDFragment;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.ReviewDocumentsFragment;
import dalmevel.lenddo.com.verifimelib.kyc.fragments.ThankYouPageFragment;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.models.Step;
import dalmevel.lenddo.com.verifimelib.sdk.utils.Utils;

/**
 * Runs the configured KYC steps one fragment at a time and uploads the collected documents.
 */
public class DocumentUploaderActivity extends Activity implements KycFragmentListener {

    private static final String TAG = DocumentUploaderActivity.class.getName();
    /**
     * Ordered fragments for the flow; once onCreate has built the list, the thank-you page is
     * last.
     */
    ArrayList<Fragment> kycSteps = new ArrayList<>();
    /**
     * Index into kycSteps of the fragment on screen. It is not saved in the instance state, so a
     * recreated activity rebuilds the list and starts at the first step.
     */
    int currentStep = 0;
    private String serviceToken;
    private DocumentConfig configurationBundle;
    /**
     * Files that steps hand in, keyed by an integer type; a second file of the same type replaces
     * the first, and these are uploaded after the stored documents.
     */
    HashMap<Integer, File> documentCollection = new HashMap<>();
    private String applicationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.setTheme(R.style.DalmeVelTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow()
                    .setStatusBarColor(ContextCompat.getColor(getApplicationContext(), LenddoCoreInfo.getTheme().getColorPrimaryDark()));
        }

        applicationId = intent.getStringExtra("application_id");
        configurationBundle = DocumentConfig.fromBundle(intent);


        // Nothing assigns serviceToken before this line, so every step fragment is created with
        // "sample".
        if (serviceToken == null) serviceToken = "sample";
        Log.d(TAG, "starting KYC for serviceToken " + serviceToken);


        ArrayList<Step> stepsArray = configurationBundle.getSteps();

        // With no step list nothing is rendered and the activity shows no fragment.
        if (stepsArray != null) {
            //process steps starting on 1,2,3....
            for (Step step : stepsArray) {
                Log.d(TAG, "loading steps = " + step.getClass().getName() + " name " + step.getStepId());

                Fragment fragment = null;

                // Step ids not listed here leave fragment null and are skipped, so the flow keeps
                // only the known ids, in their configured order.
                switch (step.getStepId()) {
                    case "official_id_uploader":
                        fragment = OfficialIDFragment.newInstance(serviceToken, step.getOptions());
                        break;

                    case "capture_selfie":
                        fragment = CaptureSelfieFragment.newInstance(serviceToken);
                        break;

                    case "summary":
                        fragment = ReviewDocumentsFragment.newInstance(serviceToken, step.getOptions());
                        break;
                }

                if (fragment != null) {
                    kycSteps.add(fragment);
                }
            }

            // Added after the configured steps, so nextPage from the last configured step reaches
            // it.
            kycSteps.add(ThankYouPageFragment.newInstance(serviceToken));
            renderStep();
        }
    }

    //main function to render a step
    private void renderStep() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces whatever is in the content area; nothing goes on the fragment back stack, so
        // back navigation is handled by onBackPressed changing currentStep.
        ft.replace(android.R.id.content, kycSteps.get(currentStep));
        ft.commit();
    }

    /*
    go back one step, or cancel on the first step
     */
    @Override
    public void onBackPressed() {
        if (currentStep > 0) {
            currentStep--;
            renderStep();
        } else{
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * increment the kyc form  one step
     */
    @Override
    public void nextPage() {
        // At the last step, the thank-you page, further calls do nothing.
        if (currentStep < kycSteps.size() - 1) {
            currentStep++;
            renderStep();
        }
    }

    @Override
    public void close(String path) {

    }

    @Override
    public void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void addFileToCollection(int type, File file) {
        documentCollection.put(type, file);
    }

    @Override
    public DocumentConfig getDocumentConfig() {
        return configurationBundle;
    }


    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public void processComplete(String applicationId) {
        // The action and data URI label the result; the caller reads the id from the
        // "application_id" extra.
        Intent intent = new Intent("com.dalmevel.RESULT_ACTION", Uri.parse("dalmevel://result_uri"));
        intent.putExtra("application_id", applicationId);
        // When the activity is embedded in a parent, the result is set on the parent so that the
        // parent's caller receives it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }


        finish();
    }

    @Override
    public void sendDocuments(final UploadProgressCallback callbacks) {
        // One more than the stored documents, because submitDocuments counts one unit before the
        // first document; with three stored documents beforeSend gets 4 and progress runs 1, 2, 3,
        // 4.
        int numResources = Utils.getDocuments(this).size() + 1;
        // Each stored document and each file handed in by a step is one upload; completion is
        // reported once, when the last of them has succeeded.
        final int uploads = numResources - 1 + documentCollection.size();
        // An array so the anonymous listener can increment it; one listener instance is shared by
        // every upload, so all responses feed this one counter.
        final int[] uploaded = {0};
        callbacks.beforeSend(numResources);
        Log.d(TAG, "send form started.");

        AsyncTask<Void, Void, Void> formTransmitter = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // submitDocuments touches the progress view and starts its own task, so it runs
                // here on the UI thread.
                DocumentUploaderActivity.this.submitDocuments(applicationId, callbacks,
                        new OnLenddoQueryCompleteListener() {
                            @Override
                            public void onComplete(String rawResponse) {
                                if (++uploaded[0] == uploads) {
                                    callbacks.sendComplete(applicationId, "");
                                }
                            }

                            @Override
                            public void onError(int statusCode, String rawResponse) {
                                // Errors and failures are passed on per upload and are not
                                // counted, so after any of them the total is not reached and
                                // sendComplete is not called for this send.
                                callbacks.onError(statusCode, rawResponse);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                callbacks.onFailure(e);
                            }
                        });
                // With nothing to upload no answer comes, so completion is reported here.
                if (uploads == 0) {
                    callbacks.sendComplete(applicationId, "");
                }
            }
        };

        // execute uses the serial executor, so onPostExecute follows any AsyncTasks already queued
        // there.
        formTransmitter.execute();
    }

    private void submitDocuments(final String applicationId, final UploadProgressCallback callbacks,
                                 final OnLenddoQueryCompleteListener listener) {
        // An array so the background loop and the UI-thread runnables share one counter; the first
        // unit is taken here on the UI thread, before any upload.
        final int[] progress = {0};
        progress[0]++;
        callbacks.setProgress(progress[0]);
        AsyncTask submitDocumentsTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Documents are posted one after another from this worker thread, each through
                // postDocument with the shared listener.
                Set<String> documents = Utils.getDocuments(DocumentUploaderActivity.this);
                for (String documentKey: documents) {
                    Log.d(TAG , " document " + documentKey);
                    Pair<String, DocumentTypeDefinition> document = Utils.getDocument(DocumentUploaderActivity.this, documentKey);
                    // A key whose document lookup returns null posts nothing but still advances
                    // progress.
                    if(document!=null) {
                        File documentFile = new File(document.first);
                        Log.d(TAG, "uploading " + documentKey + " "+ document.first +" "+ documentFile.length());
                        postDocument(documentFile, documentKey, applicationId, listener);
                    }
                    progress[0]++;
                    // Progress views must be touched on the UI thread; the runnable reads
                    // progress[0] when it runs, so it may show a later count than the one just
                    // reached.
                    DocumentUploaderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.setProgress(progress[0]);
                        }
                    });
                }
                // Files handed in by steps (the captured selfie) go too, named by their type key.
                for (Map.Entry<Integer, File> entry : documentCollection.entrySet()) {
                    Log.d(TAG, "uploading " + entry.getKey() + " " + entry.getValue());
                    // The integer key is sent as the document name, so key 3 is posted as "3";
                    // these uploads do not advance progress.
                    postDocument(entry.getValue(), String.valueOf(entry.getKey()), applicationId, listener);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

            }
        };

        submitDocumentsTask.execute();

    }

    /**
     * Each call builds its body through Utils and authenticates with the core info value stored
     * under "authv3_service_token"; responses go to the listener passed in.
     */
    private void postDocument(File file, String name, String applicationId, OnLenddoQueryCompleteListener listener) {
        AuthV3ApiClient.postOnboardingAttachments(Utils.generateOnboardingAttachmentsBody(getApplicationContext(),
                file,
                name,
                applicationId),
                LenddoCoreInfo.getCoreInfo(getApplicationContext(), "authv3_service_token"),
                listener);
    }

}
