/*
 * Builds an ordered verification flow as a list of Step objects. addStep, addDocumentUploadPage
 * and addSummaryPage each create a step, append it and return it so the caller can configure it
 * further. getBundle packs the step list and partner script id into a Bundle; fromBundle rebuilds
 * a config from an Intent extra holding such a Bundle. The partner name, weights and form data
 * stay only on this object and do not travel in the Bundle.
 */
package dalmevel.lenddo.com.verifimelib.models;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import dalmevel.lenddo.com.verifimelib.sdk.models.FormData;

public class DocumentConfig {
    /**
     * Step ids that consumers dispatch on; DocumentStep uses OFFICIAL_ID_UPLOADER as its own id
     * and addSummaryPage uses SUMMARY.
     */
    public static final String OFFICIAL_ID_UPLOADER = "official_id_uploader";
    public static final String SCAN_OFFICIAL_ID_INTRO = "official_id_intro";
    public static final String CAPTURE_SELFIE = "capture_selfie";
    public static final String SUMMARY = "summary";

    double minimumWeight, maximumWeight;
    private ArrayList<DocumentTypeDefinition> availableIdList = new ArrayList<>();
    private String partnerName;
    private String partnerScriptId;
    FormData verificationData;

    public FormData getVerificationData() {
        return verificationData;
    }

    public double getMaximumWeight() {
        return maximumWeight;
    }

    /**
     * The int argument is widened to double on storage.
     */
    public void setMaximumWeight(int maximumWeight) {
        this.maximumWeight = maximumWeight;
    }

    public double getMinimumWeight() {
        return minimumWeight;
    }

    public void setMinimumWeight(int minimumWeight) {
        this.minimumWeight = minimumWeight;
    }

    public DocumentConfig(){
    }

    public Step addStep(String stepId) {
        Step step = new Step(stepId);
        documentStepArray.add(step);
        return step;
    }

    /**
     * The category is set before any document is added, because DocumentStep copies its category
     * into each document definition added later.
     */
    public DocumentStep addDocumentUploadPage(String category) {
        DocumentStep documentStep = new DocumentStep();
        documentStep.setCategory(category);
        documentStepArray.add(documentStep);
        return documentStep;
    }

    public Step addStep(String stepId, Bundle options) {
        Step step = new Step(stepId);
        step.setOptions(options);
        documentStepArray.add(step);
        return step;
    }

    /**
     * Only the steps and partnerScriptId are written; a config rebuilt by fromBundle has a null
     * partner name and form data and zero weights.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("steps", documentStepArray);
        bundle.putString("partnerScriptId",partnerScriptId);
        return bundle;
    }

    ArrayList<Step> documentStepArray = new ArrayList<>();

    /**
     * Expects the Intent extra "documentConfig" to hold a Bundle produced by getBundle; if the
     * extra is missing, configBundle is null and the next line throws NullPointerException.
     */
    public static DocumentConfig fromBundle(Intent intent) {
        DocumentConfig config = new DocumentConfig();
        Bundle configBundle = intent.getBundleExtra("documentConfig");
        config.setPartnerScriptId(configBundle.getString("partnerScriptId"));
        // Replaces the empty list created with the object; steps are rebuilt through Step.CREATOR.
        config.documentStepArray = configBundle.getParcelableArrayList("steps");
        return config;
    }

    public ArrayList<Step> getSteps() {
        return documentStepArray;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getPartnerScriptId() {
        return partnerScriptId;
    }

    public void setPartnerScriptId(String partnerScriptId) {
        this.partnerScriptId = partnerScriptId;
    }

    /**
     * Replaces any form set earlier; only one form is held.
     */
    public void addForm(FormData formDataCollector) {
        verificationData = formDataCollector;
    }

    public Step addSummaryPage() {
        return addSummaryPage(new Bundle());
    }

    /**
     * Writes "partner_name" into the fresh Bundle that the no-argument overload creates.
     */
    public Step addSummaryPage(String partnerName) {
        Step step = addSummaryPage();
        step.getOptions().putString("partner_name",partnerName);
        return step;
    }

    /**
     * The given Bundle becomes the step's options by reference, so later changes to args show up
     * in the step.
     */
    public Step addSummaryPage(Bundle args) {
        Step step = new Step(SUMMARY);
        step.setOptions(args);
        documentStepArray.add(step);
        return step;
    }
}
