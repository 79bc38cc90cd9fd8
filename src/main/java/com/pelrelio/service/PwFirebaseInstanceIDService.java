package com.pelrelio.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelrelio.myutil.log.AppLog;
import com.pelrelio.myutil.prefs.push.PushPrefs;

public class PwFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.log("GCM Refreshed token: " + refreshedToken);
        saveToken(refreshedToken);
    }

    private void saveToken(String token) {
        PushPrefs.setPushToken(getApplicationContext(), token);
    }
}
