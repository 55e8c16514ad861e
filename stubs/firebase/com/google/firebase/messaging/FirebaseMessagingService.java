// Stand-in for Google's Firebase Cloud Messaging client: its server can't be had here.
// Google Play services would deliver a push by calling onMessageReceived; a test calls it instead.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
