/*
 * Callback that receives a parsed MemberProfile on success, or an error message.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import dalmevel.lenddo.com.verifimelib.sdk.models.MemberProfile;

public interface MemberProfileListener {
    void onSuccess(MemberProfile profile);
    void onFailure(String errorMsg);
}
