// Stand-in for Google's Firebase instance-id client: its server can't be had here.
// Google Play services would call onTokenRefresh when the token changes; a test calls it instead.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
