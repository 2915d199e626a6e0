/*
 * Reads a Facebook user's names, gender and email with a Graph request of the API version that
 * FacebookUtils found. The callback hears only a successful answer; a failed request (e.g. no
 * network) is logged.
 */
package com.brasavo.smarty.sdk;

import android.os.Bundle;

import com.brasavo.smarty.sdk.internal.utils.Callback;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FacebookHelper {
    private static final Logger logger = LoggerFactory.getLogger(FacebookHelper.class);

    /**
     * userId is the Graph path, so the request reads that user's node; the callback is called only
     * on a usable answer.
     */
    void getFacebookInfo(AccessToken accessToken, String userId, final Callback<FacebookUserInfo> callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, userId, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                // On an error or a missing body the method logs and returns, and the callback is
                // never called.
                if (response.getError() != null || object == null) {
                    logger.error("Facebook user info request failed. error: {}", response.getError());
                    return;
                }
                FacebookUserInfo info = new FacebookUserInfo();
                // optString with a null fallback leaves each absent field null.
                info.firstName = object.optString("first_name", null);
                info.lastName = object.optString("last_name", null);
                info.name = object.optString("name", null);
                info.email = object.optString("email", null);
                String gender = object.optString("gender", null);
                // "male" and "female" map to their constants, any other given value to
                // VARIABLE_GENDER_OTHER, and an absent gender keeps -1.
                if ("male".equals(gender)) {
                    info.gender = UserProfile.VARIABLE_GENDER_MALE;
                } else if ("female".equals(gender)) {
                    info.gender = UserProfile.VARIABLE_GENDER_FEMALE;
                } else if (gender != null) {
                    info.gender = UserProfile.VARIABLE_GENDER_OTHER;
                }
                callback.onFinish(info);
            }
        });
        Bundle parameters = new Bundle();
        // Only these five fields are asked for, so the answer holds no others.
        parameters.putString("fields", "first_name,last_name,name,gender,email");
        request.setParameters(parameters);
        // The request uses FacebookUtils.API_VERSION, the Graph API version FacebookUtils found.
        request.setVersion(FacebookUtils.API_VERSION);
        request.executeAsync();
    }
}
