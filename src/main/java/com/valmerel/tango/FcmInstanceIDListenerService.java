/*
 * Keeps a refreshed Firebase instance ID token. It stores the token in shared preferences under
 * USER_GCM, logs it, and sends a local broadcast so receivers inside the app can use the new
 * value.
 */
package com.valmerel.tango;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.tango.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        BudUtil.setShareValue(getApplicationContext(), BudUtil.USER_GCM, refreshedToken);

        Log.d("FcmInstanceIDListenerSe", refreshedToken);

        // The "tokenReceiver" action and the "token" extra key must match what the receiving side
        // filters on and reads.
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("token", refreshedToken);
        broadcastManager.sendBroadcast(intent);

    }

}
