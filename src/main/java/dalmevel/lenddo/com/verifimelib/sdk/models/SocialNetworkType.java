/*
 * Lists the supported social networks and maps each constant to and from its display name, such as
 * "LinkedIn" for LINKEDIN.
 */
package dalmevel.lenddo.com.verifimelib.sdk.models;

public enum SocialNetworkType {
    FACEBOOK, TWITTER, YAHOO, LINKEDIN, GOOGLE;

    public String getName() {
        switch (this) {
            case FACEBOOK:
                return "Facebook";
            case TWITTER:
                return "Twitter";
            case YAHOO:
                return "Yahoo";
            case LINKEDIN:
                return "LinkedIn";
            case GOOGLE:
                return "Google";
        }

        // Reached only by a constant that has no case in the switch above.
        return "";
    }

    /**
     * Matching is exact and case-sensitive, so "facebook" or any unknown name returns null, and a
     * null name throws NullPointerException.
     */
    public static SocialNetworkType fromString(String name) {
        if (name.equals("Facebook")) {
            return SocialNetworkType.FACEBOOK;
        } else if (name.equals("Twitter")) {
            return SocialNetworkType.TWITTER;
        } else if (name.equals("Yahoo")) {
            return SocialNetworkType.YAHOO;
        } else if (name.equals("LinkedIn")) {
            return SocialNetworkType.LINKEDIN;
        } else if (name.equals("Google")) {
            return SocialNetworkType.GOOGLE;
        } else
            return null;
    }
}
