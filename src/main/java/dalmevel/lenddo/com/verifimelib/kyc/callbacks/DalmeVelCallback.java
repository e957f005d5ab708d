/*
 * Reports how the flow ends: a token on success, or a cancellation.
 */
package dalmevel.lenddo.com.verifimelib.kyc.callbacks;

public interface DalmeVelCallback {

    void onSuccess(String token);

    void onCanceled();

}
