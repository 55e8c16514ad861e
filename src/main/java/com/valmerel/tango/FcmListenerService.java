/*
 * Handles incoming Firebase data messages for notices and votes. When the static foreground flag
 * is set, it picks the activity for the message type and starts it directly. Otherwise
 * sendNotification posts a system notification that opens the same activity. Both paths act only
 * when the message's event field equals the USER_ID stored through BudUtil, and both skip notices
 * while Act_Voting is the top activity of a recent task.
 */
package com.valmerel.tango;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmerel.tango.util.BudUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Static, so every instance of the service reads the same flag; when true, messages open an
     * activity instead of posting a notification.
     */
    public static Boolean isAppInFront = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Map<String, String> message = remoteMessage.getData();
        String pType = message.get("ptype");
        String vid = message.get("vid");
        String sId = message.get("sid");
        String eventName =  message.get("event");
        String title = message.get("title");

        Log.e("fcm","ptype = " + pType + "vid = " + vid);


        if (isAppInFront) {
            Intent mIntent = null;
            // A message without ptype is dropped here; on the background path, the same case
            // throws inside sendNotification and is caught below.
            if (pType == null) return;
            if (pType.equals("notice")) {
                Boolean isVoting = false;
                ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                // Looks at up to five tasks; if any has Act_Voting on top, isVoting stays true and
                // mIntent stays null for a notice.
                List< ActivityManager.RunningTaskInfo > task_info = am.getRunningTasks(5);
                for ( ActivityManager.RunningTaskInfo runningTaskInfo : task_info ) {
                    if( runningTaskInfo.topActivity.getClassName().equals("com.valmerel.tango.Act_Voting"))
                        isVoting = true;
                }

                if (!isVoting){
                    mIntent = new Intent(getApplicationContext(), Act_CallNotifications.class);
                    // The work is subscribed on a new thread but observed on the main thread, so
                    // the WebView is read and reloaded on the UI thread. It reloads only when the
                    // home page is showing this user's notice URL.
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(integer -> {
                                if(Act_Home.wb_home != null) {
                                    String autoActionPage = "http://cf2-front.app.example/#/event/"+ BudUtil.getShareValue(getApplicationContext(), BudUtil.USER_ID) + "/notice";
                                    if (Act_Home.wb_home.getUrl().equals(autoActionPage)) {
                                        Act_Home.wb_home.reload();
                                    }
                                }
                            });
                }

            } else {
                mIntent = new Intent(getApplicationContext(), Act_Voting.class);
            }
            // With assertions off, as by default, a null eventName or mIntent throws a
            // NullPointerException caught below, so nothing starts.
            try {
                assert eventName != null;
                if(eventName.equals(BudUtil.getShareValue(getApplicationContext(),BudUtil.USER_ID))) {
                    assert mIntent != null;
                    // NEW_TASK is needed because a Service context starts the activity; CLEAR_TOP
                    // reuses an existing instance and drops the activities above it.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("ptype", pType);
                    mIntent.putExtra("vid", vid);
                    mIntent.putExtra("sid",sId);
                    startActivity(mIntent);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        } else {
            try {
                sendNotification(pType, vid, title, eventName,sId);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

    }

    private void sendNotification(String pType, String vId, String mTitle, String event, String sId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = null;
        String title = null;
        // pType is not null-checked here; a null value throws, and onMessageReceived catches it.
        if (pType.equals("notice")) {
            Boolean isVoting = false;
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List <ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(5);
            for ( ActivityManager.RunningTaskInfo runningTaskInfo : task_info ) {
                if( runningTaskInfo.topActivity.getClassName().equals("com.valmerel.tango.Act_Voting"))
                    isVoting = true;
            }
            // When a vote is on screen, intent and title stay null, and the notification is never
            // built.
            if (!isVoting){
            intent = new Intent(this, Act_CallNotifications.class);
            title = "Notice";
            }
        } else {
            title = "Voting";
            intent = new Intent(getApplicationContext(), Act_Voting.class);
        }
        try {
            if(event.equals(BudUtil.getShareValue(getApplicationContext(),BudUtil.USER_ID))) {
                assert intent != null;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("ptype", pType);
                intent.putExtra("vid", vId);
                intent.putExtra("sid", sId);
                // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent only once.
                PendingIntent contentIntent =
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

                String s;
                // The constant comes first, so a null title takes the Voting branch instead of
                // throwing.
                if ("Notice".equals(title)) {
                    s = "notice";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_notice_2);
                } else {
                    s = "Voting";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_check_3);
                }
                // The message's title text goes in the expanded style. The vibration pattern {0,
                // 2000} means no delay, then 2000 ms of vibration.
                mBuilder.setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle))
                        .setContentText(s)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{0, 2000});
                mBuilder.setContentIntent(contentIntent);

                // The fixed id 1 makes each new notification replace the previous one.
                mNotificationManager.notify(1, mBuilder.build());
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
