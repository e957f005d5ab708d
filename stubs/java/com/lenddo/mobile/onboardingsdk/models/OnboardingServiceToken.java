// Stand-in for the maker's onboarding SDK class of this name (not available here).
package com.lenddo.mobile.onboardingsdk.models;

/**
 * A service token and the time (millis) it expires.
 */
public class OnboardingServiceToken {

    private final String token;
    private final long expiry;

    public OnboardingServiceToken(String token, long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    public String getToken() {
        return token;
    }

    public long getExpiry() {
        return expiry;
    }
}
