/*
 * Contract for supplying the app configuration as a JSON object.
 */
package dalmevel.lenddo.com.verifimelib.sdk.utils;

import org.json.JSONObject;

public interface VerifyMeAppInterface {
    JSONObject getAppConfiguration();
}
