/*
 * Callback delivering a list of strings, or a single error string on failure.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import java.util.ArrayList;

public interface OnStringListQueryListener {
    void onSuccess(ArrayList<String> list);
    void onFailure(String error);
}
