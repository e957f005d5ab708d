// Stand-in for the maker's core SDK interface of this name (not available here).
package com.lenddo.mobile.core.http;

/**
 * Outcome of a server call: the answer body, an error status with its body, or a failure.
 */
public interface OnLenddoQueryCompleteListener {

    void onComplete(String rawResponse);

    void onError(int statusCode, String rawResponse);

    void onFailure(Throwable t);
}
