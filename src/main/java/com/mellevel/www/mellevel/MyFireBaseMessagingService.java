/*
 * For each incoming Firebase message, builds a notification from the title and body of the
 * message's notification part and posts it on channel "101". Tapping the notification opens
 * MainActivity in a new task that replaces any existing one, through an immutable PendingIntent.
 * The notification is removed once tapped.
 */
package com.mellevel.www.mellevel;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseMessagingService extends FirebaseMessagingService {



    @Override
    public void onMessageReceived(RemoteMessage message) {



        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION );

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "101")
                .setSmallIcon(R.drawable.ic_baseline_mail_outline_24)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id 1 makes each new message replace the notification still on screen.
        notificationManager.notify(1, notificationBuilder.build());

    }

    /**
     * Token refreshes are received, but nothing is done with them.
     */
    @Override
    public void onNewToken(String token) {

    }
}
