/*
 * Callback receiving the result of posting authorize form data, or a bare error signal with no
 * details.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import dalmevel.lenddo.com.verifimelib.sdk.models.AuthorizeFormPostResult;

public interface PostAuthorizeFormDataCallback {
    void onSuccess(AuthorizeFormPostResult authorizeFormPostResult);

    void onError();
}
