/*
 * Callback invoked with the JSON response once a file upload succeeds.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import org.json.JSONObject;

public interface OnFileUploadCompleteListener {
    void onSuccess(JSONObject response);
}
