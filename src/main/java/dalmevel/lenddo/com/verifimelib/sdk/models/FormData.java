package dalmevel.lenddo.com.verifimelib.sdk.models;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values a host app hands to DocumentConfig.addForm: partner data and verification data, each
 * sent to the uploader as a JSON string.
 */
public class FormData {
    private final Map<String, String> partnerData = new LinkedHashMap<>();
    private final Map<String, String> verificationData = new LinkedHashMap<>();

    public FormData put(String key, String value) {
        partnerData.put(key, value);
        return this;
    }

    public FormData putVerificationData(String key, String value) {
        verificationData.put(key, value);
        return this;
    }

    public JSONObject toJson() {
        return new JSONObject(partnerData);
    }

    public JSONObject toVerificationData() {
        return new JSONObject(verificationData);
    }
}
