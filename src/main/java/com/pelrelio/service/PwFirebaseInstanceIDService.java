/*
 * Receives Firebase instance ID token refreshes. Each time, it fetches the current token, logs it,
 * and stores it through PushPrefs.setPushToken using the application context.
 */
package com.pelrelio.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import logging.Logger2;
import ads.PushPrefs;

public class PwFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger2.log("GCM Refreshed token: " + refreshedToken);
        saveToken(refreshedToken);
    }

    private void saveToken(String token) {
        PushPrefs.setPushToken(getApplicationContext(), token);
    }
}
