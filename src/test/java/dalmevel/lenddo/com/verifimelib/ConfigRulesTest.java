/*
 * Builds a DocumentConfig with every option set, writes it into an Intent, sends that through a
 * real Parcel and reads it back, so only values that survive marshalling pass. The test then reads
 * the step options Bundle directly, which shows the keys under which the ID page stores its
 * documents, dialogs, weights and texts.
 */
package dalmevel.lenddo.com.verifimelib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import dalmevel.lenddo.com.verifimelib.models.DialogDescription;
import dalmevel.lenddo.com.verifimelib.models.DocumentConfig;
import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.models.Step;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /** Step options, documents, dialog descriptions and the script id survive a real Parcel. */
    @Test
    public void configSurvivesParcel() {
        DocumentConfig config = new DocumentConfig();
        config.setPartnerScriptId("script-7");
        // A dialog description added before any document is dropped; the one added after the
        // passport is keyed by that document's label.
        config.addDocumentUploadPage("id")
                .addDialogDescription(new DialogDescription("early", "ignored", "x"))
                .setMinimumWeight(1.5).setMaximumWeight(3)
                .addPhotoDocument("passport", "Passport", true, 2.0)
                .addDialogDescription(new DialogDescription("Passport tips", "Open it", "Got it"))
                .addProfilePhoto("Selfie", false, 0.5)
                .addSignature("Sign", true, 1.0)
                .setSubtitle("Pick one").setButtonText("Next").setHeaderText("Your ID");
        config.addStep(DocumentConfig.CAPTURE_SELFIE);
        config.addSummaryPage("Partner");

        // Writing, rewinding to position 0 and reading through Intent.CREATOR copies how the
        // config reaches another activity; without the rewind the read would start past the
        // written data.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("documentConfig", config.getBundle()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent restored = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        DocumentConfig back = DocumentConfig.fromBundle(restored);

        assertEquals("script-7", back.getPartnerScriptId());
        StringBuilder ids = new StringBuilder();
        for (Step step : back.getSteps()) {
            ids.append(step.getStepId()).append(',');
        }
        // Steps keep the order they were added in, and the upload page has the id
        // official_id_uploader.
        assertEquals("official_id_uploader,capture_selfie,summary,", ids.toString());

        Bundle options = back.getSteps().get(0).getOptions();
        // The Bundle needs the library's class loader before it can unmarshal the
        // DocumentTypeDefinition parcelables it holds.
        options.setClassLoader(DocumentTypeDefinition.class.getClassLoader());
        ArrayList<DocumentTypeDefinition> documents = options.getParcelableArrayList("documentTypeDefinition");
        StringBuilder rows = new StringBuilder();
        for (DocumentTypeDefinition d : documents) {
            rows.append(d.getName()).append('/').append(d.getType()).append('/').append(d.getLabel())
                    .append('/').append(d.getCategory()).append('/').append(d.getWeight())
                    .append('/').append(d.isRequired()).append(';');
        }
        // Each row gets the page category "id"; photo documents take type "others", while the
        // profile photo and signature use "selfie" and "signature" as both name and type.
        assertEquals("passport/others/Passport/id/2.0/true;selfie/selfie/Selfie/id/0.5/false;"
                + "signature/signature/Sign/id/1.0/true;", rows.toString());

        HashMap<?, ?> dialogs = (HashMap<?, ?>) options.getSerializable("dialogDescriptionMap");
        assertEquals(1, dialogs.size());
        DialogDescription tips = (DialogDescription) dialogs.get("Passport");
        assertEquals("Passport tips|Open it|Got it",
                tips.getTitle() + "|" + tips.getMessage() + "|" + tips.getOkButton());

        assertEquals(1.5, options.getDouble("minimum_weight"), 0);
        // setMaximumWeight(3) is stored as the double 3.0.
        assertEquals(3.0, options.getDouble("maximum_weight"), 0);
        assertEquals("id", options.getString("category"));
        assertEquals("Pick one", options.getString("subtitle"));
        assertEquals("Next", options.getString("button_text"));
        // setHeaderText is stored under the key header_body.
        assertEquals("Your ID", options.getString("header_body"));
        assertEquals("Partner", back.getSteps().get(2).getOptions().getString("partner_name"));
    }
}
