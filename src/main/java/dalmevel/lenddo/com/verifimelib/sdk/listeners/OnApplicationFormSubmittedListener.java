/*
 * Empty marker interface that declares no callback methods for implementers.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

public interface OnApplicationFormSubmittedListener {
}
