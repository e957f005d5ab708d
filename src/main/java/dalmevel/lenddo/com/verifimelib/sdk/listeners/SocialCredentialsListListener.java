/*
 * Callback handed a list of credential tokens, or a status code and error message when fetching
 * them fails.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import java.util.List;

import dalmevel.lenddo.com.verifimelib.sdk.models.CredentialsToken;

public interface SocialCredentialsListListener {
    void setCredentialsList(List<CredentialsToken> credentialsList);

    void onError(int statusCode, String errorMsg);
}
