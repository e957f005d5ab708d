// Stand-in for the maker's onboarding SDK interface of this name (not available here).
package com.lenddo.mobile.onboardingsdk.listeners;

import com.lenddo.mobile.onboardingsdk.models.OnboardingServiceToken;

/**
 * Outcome of a service token request.
 */
public interface OnboardingTokenListener {

    void onSuccess(OnboardingServiceToken token);

    void onError(int statusCode, String rawResponse);

    void onFailure(Throwable t);
}
