package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import java.util.HashSet;

/**
 * Listener for string list result queries
 */
public interface OnCognateSetQueryListener {

    /**
     * The set is a raw HashSet, so callers must cast each element themselves.
     */
    void onSuccess(HashSet stringSet);

    void onError(int statusCode, String errorMsg);
}
