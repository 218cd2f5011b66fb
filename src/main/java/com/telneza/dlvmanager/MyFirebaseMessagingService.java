/*
 * Receives Firebase Cloud Messaging pushes and turns each one that has a notification payload into
 * an app broadcast plus a system notification that opens MainActivity. onMessageReceived sends the
 * broadcast first, then newsProcess builds and posts the notification, using a notification
 * channel on API 26 and later and NotificationCompat below that. New tokens are only logged.
 */
package com.telneza.dlvmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "FCM";

    public MyFirebaseMessagingService() {

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.v("dlvlog", "onMessageReceived...");
        // Data-only messages have no notification part and are ignored here.
        if (remoteMessage.getNotification() != null) {

            // The broadcast carries only a custom action and no extras, so receivers learn that a
            // message arrived but not its content.
            Intent _broadcastIntent = new Intent();
            _broadcastIntent.setAction("com.telneza.dlvmanager.message");
            sendBroadcast(_broadcastIntent);

            String strTitle = remoteMessage.getNotification().getTitle();
            String strMessage = remoteMessage.getNotification().getBody();
            newsProcess(strTitle, strMessage);
        }
    }

    private void newsProcess(String msgTitle, String msgDevice){
        String strTitle = msgTitle;
        String strDevice = msgDevice;

        Gson gson = new Gson();
        try {
            Intent notifyIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP combined with SINGLE_TOP brings an existing MainActivity to the front
            // instead of stacking another instance.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Notification notification;
            String channelId;
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                                                                NOTIFICATION_SERVICE);
            // Request code 0 makes every notification share one PendingIntent; FLAG_IMMUTABLE is
            // required for PendingIntents when targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                                            notifyIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT |
                                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+
                channelId = "channel_1";
                String description = "143";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(channelId, description,
                                                                            importance);
                // Register the channel with the system
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setCategory("msg")
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(strTitle)
                    .setContentText(strDevice)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

                    ;
                notification = builder.build();

                // DEFAULT_ALL asks for the default sound, vibration and lights, and assigning
                // flags replaces whatever flags the builder set, so tapping the notification
                // removes it.
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }else{
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(strTitle)
                    .setContentText(strDevice)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_notification)
                    ;

                notification = builder.build();

                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            // The fixed id 0 makes each new message replace the previous notification instead of
            // adding another. An exception anywhere in building or posting ends the method without
            // showing anything.
            notificationManager.notify(0, notification);
        }catch (Exception ex){

        }
    }
}
