/*
 * Callback delivering a User on success, or a status code and error message when the request
 * fails.
 */
package dalmevel.lenddo.com.verifimelib.sdk.listeners;

import dalmevel.lenddo.com.verifimelib.sdk.models.User;

/**
 * Listener for user information
 */
public interface UserListener {
    void onSuccess(User user);
    void onError(int statusCode, String errorMsg);
}
