// Stand-in for the maker's core SDK class of this name (not available here): issues a local service token.
package com.lenddo.mobile.core;

import android.content.Context;

import com.lenddo.mobile.onboardingsdk.listeners.OnboardingTokenListener;
import com.lenddo.mobile.onboardingsdk.models.OnboardingServiceToken;

import java.util.UUID;

/**
 * Keeps the service token used for uploads: issues a random one valid for an hour and stores it
 * (with its expiry) through LenddoCoreInfo.
 */
public class AuthV3ApiManager {

    static final String TOKEN_KEY = "authv3_service_token";
    static final String EXPIRY_KEY = "authv3_service_token_expiry";
    private static final long LIFETIME_MILLIS = 60 * 60 * 1000L;
    private static AuthV3ApiManager instance;

    public static synchronized AuthV3ApiManager getInstance() {
        if (instance == null) {
            instance = new AuthV3ApiManager();
        }
        return instance;
    }

    /**
     * True while no token is stored or once the stored one has lapsed.
     */
    public boolean isTokenExpired(Context context) {
        String token = LenddoCoreInfo.getCoreInfo(context, TOKEN_KEY);
        String expiry = LenddoCoreInfo.getCoreInfo(context, EXPIRY_KEY);
        if (token == null || expiry == null) {
            return true;
        }
        try {
            return System.currentTimeMillis() >= Long.parseLong(expiry);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Issues a new token, stores it and hands it to the listener at once.
     */
    public void requestAuthorizeV3ServiceToken(Context context, OnboardingTokenListener listener) {
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + LIFETIME_MILLIS;
        LenddoCoreInfo.putCoreInfo(context, TOKEN_KEY, token);
        LenddoCoreInfo.putCoreInfo(context, EXPIRY_KEY, String.valueOf(expiry));
        listener.onSuccess(new OnboardingServiceToken(token, expiry));
    }
}
