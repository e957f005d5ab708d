/*
 * Holds a member's id and Facebook access token taken from a JSON response, and can turn itself
 * into a User that carries only the id. fromJSON is the parsing path and the setters fill the same
 * two fields directly.
 */
package dalmevel.lenddo.com.verifimelib.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfile {
    String id;
    String fbAccessToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    //    "data": {
//        "id": "id",
//                "basic": {
//                    "home_address": "xxxxxxx",
//                            "office_address": "xxxxxxx",
//                            "first_name": "xxxxxxx",
//                            "last_name": "xxxxxxx",
//                            "middle_name": null,
//                            "is_active": null,
//                            "social_network_connections": [
//                    {
//                        "networkName": "Facebook",
//                            "userName": "xxxxxxx"
//                    },
//                    {
//                        "networkName": "Twitter",
//                            "userName": null
//                    },
//                    {
//                        "networkName": "Yahoo",
//                            "userName": null
//                    },
//                    {
//                        "networkName": "LinkedIn",
//                            "userName": null
//                    }
//                ],
//                    "initial_score": null
//                },
//        "access": {
//            "Facebook": {
//                "permissions": {
//                    "data": [
//                        {
//                            "permission": "email",
//                                "status": "granted"
//                        },
//                        {
//                            "permission": "user_birthday",
//                                "status": "granted"
//                        }, ...
//        ]
//                    },
//                    "token": {
//                        "access_token": "xxxxxxxxxx",
//                                "expires": 5183809
//                    }
//                }, ...
//    }

    public static MemberProfile fromJSON(JSONObject response) {
        // Created before parsing so that a partly filled profile can still be returned if a lookup
        // throws.
        MemberProfile memberProfile = new MemberProfile();

        // Any JSONException ends parsing early, and fields set before the failure keep their
        // values while the rest stay null; for example, a response without "data" yields a profile
        // whose id and token are both null.
        try {
            JSONObject data = response.getJSONObject("data");
            // getString throws if "id" is missing, so in that case the token is never read either.
            memberProfile.setId(data.getString("id"));

            if (data.has("basic") && !data.isNull("basic")) {
                JSONObject basic = data.getJSONObject("basic");
            }

            // optJSONObject returns null instead of throwing, so a missing or non-object "access"
            // entry simply leaves the token null.
            JSONObject accessObj = data.optJSONObject("access");
            if (accessObj != null) {
                JSONObject facebook = accessObj.optJSONObject("Facebook");

                if (facebook != null) {
                    // Unlike the optional lookups above, a Facebook entry without a "token" object
                    // throws here, leaving the id set and the token null.
                    JSONObject token = facebook.getJSONObject("token");

                    memberProfile.setFbAccessToken(token.getString("access_token"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberProfile;
    }

    public User getUser() {
        // Only the id is copied across; the Facebook token is not carried into the User.
        User user = new User();
        user.setId(getId());

        return user;
    }
}
