/*
 * Callback with no arguments that signals a successful operation.
 */
package dalmevel.lenddo.com.verifimelib.listeners;

public interface OnSuccessListener {
    void onSuccess();
}
