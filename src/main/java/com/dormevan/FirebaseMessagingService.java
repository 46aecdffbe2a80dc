package com.dormevan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        String message = remoteMessage.getData().get("message");
        //This method is called when server sends the notification
        showNotification(message);
    }

    //Method to show a notification
    private void showNotification(String message)
    {
        Intent intent = new Intent(this, DriverList.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        //Building the notification
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true) //auto cancles the notification on  clicking
                        .setContentTitle("Bulllet Social Rider!") //Sets the title to the notification.
                        .setContentText(message)//Sets the message body of notification.
                        .setSmallIcon(R.drawable.logo)//Sets the icon for notification.
                        .setContentIntent(pendingIntent)
                        .setSound(notificationSound)
                        .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());

    }
}
