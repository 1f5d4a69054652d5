/*
 * Receives Firebase push messages and turns each one into either a local notification or a queued
 * database update. A message whose data has a "newentity" key goes straight to
 * showEntityNotification with that id. Otherwise the "gcmdata" value is parsed as JSON and its
 * fields are copied into the instance fields. A non-empty "dataquery" hands the message, query,
 * next topic and image to FcmUpdateDbIntentService as job 1004. Without a query, a non-empty
 * message is shown by showDataNotification, which reads those same fields, so they must be set
 * before it runs.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.haitian.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService {

    private NotificationManager notificationManager;
    private NotificationCompat.BigPictureStyle bigPictureStyle;
    private Bitmap image;
    private String packageName = "";
    private String tableName = "";
    private String dataQuery = "";
    private String nextReadyTopic = "";
    /**
     * imageUrl starts null and becomes "" only once a gcmdata payload is parsed; both display
     * paths treat null, "" and the literal text "null" as no image.
     */
    private String imageUrl;
    private String message = "";
    /**
     * Stays 0 until a gcmdata payload is parsed, which sets it to 167; showEntityNotification
     * posts under whatever value it holds at that moment, so a newentity message handled before
     * any gcmdata one on this instance is posted under id 0.
     */
    private int notificationId = 0;
    private int entityId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String messageType = "";
        //newEntity
        if (remoteMessage.getData().containsKey("newentity")) {
            // The body is null when the message carries only a data payload; the notification is
            // then built with null text.
            String notificationBody = remoteMessage.getNotification() != null
                    ? remoteMessage.getNotification().getBody() : null;

            // This local String shadows the int field entityId, which this path leaves untouched.
            String entityId = remoteMessage.getData().get("newentity");
            showEntityNotification(notificationBody, entityId);

        } else {
            // get returns null when "gcmdata" is absent; the null check below then leaves js null
            // and the message is ignored.
            messageType = remoteMessage.getData().get("gcmdata");

            JSONObject js = null;
            JSONObject json = null;
            try {
                if (messageType != null)
                    js = new JSONObject(messageType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every field is reset first so values from an earlier message cannot leak into this
            // one, and each key is then read in its own try, so a missing or mistyped key leaves
            // only that field at its default.
            if (js != null) {
                json = js;
                message = "";
                imageUrl = "";
                packageName = "";
                tableName = "";
                dataQuery = "";
                nextReadyTopic = "";
                entityId = 0;
                notificationId = 167;

                try {
                    message = json.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imageUrl = json.getString("image");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    packageName = json.getString("package");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The entity is read as a string first so an empty value skips getInt; getInt
                    // still throws on non-numeric text such as "abc", which leaves entityId at 0.
                    if (json.getString("entity") != null && !json.getString("entity").equalsIgnoreCase(""))
                        entityId = json.getInt("entity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //notification deep linking entity id to table
                    if (json.getString("table") != null && !json.getString("table").trim().equalsIgnoreCase("")) {
                        tableName = json.getString("table");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //notification entity update query
                    dataQuery = json.getString("dataquery");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    nextReadyTopic = json.getString("topic_ready");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Update database
                if (dataQuery == null || dataQuery.trim().equalsIgnoreCase("")) {
                    //trigger notification
                    if (message != null && !message.trim().equalsIgnoreCase("")) {
                        try {
                            showDataNotification();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A non-empty query routes to the database job instead of a notification here;
                    // FcmUpdateDbIntentService reads these same extra keys and shows the message
                    // itself only after its update succeeds.
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("intent_fcm_message_str", message);
                        intent.putExtra("intent_fcm_update_data_body_str", dataQuery);
                        intent.putExtra("intent_fcm_next_ready_topic", nextReadyTopic);
                        intent.putExtra("imageName", imageUrl);
                        // All work for FcmUpdateDbIntentService is enqueued under job id 1004,
                        // distinct from the 1001 used for registration.
                        JobIntentService.enqueueWork(this, FcmUpdateDbIntentService.class, 1004,
                                intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts a notification that opens SplashActivity with the new entity id; the id string must be
     * a decimal integer, because Integer.parseInt throws NumberFormatException otherwise and
     * nothing here catches it.
     */
    private void showEntityNotification(String message, String newEntityId) {
        Intent intent1 = new Intent(this, SplashActivity.class);
        intent1.putExtra("fromGcm", true);
        intent1.putExtra("gcm_entity_id", Integer.parseInt(newEntityId));
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent p = PendingIntent.getActivity(this, 0, intent1,
                PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; creating a channel whose id already exists
        // does not add a second one, so repeating this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "Language app notification", "Learn Haitian Creole App Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("General app Notification");

            notificationChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            notificationChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));

            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);

        }
        // The builder's channel id must match the channel created above, otherwise the
        // notification is not shown on Android O and later.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "Language app notification")
                .setSmallIcon(getNotificationIcon()).setContentTitle("Learn Haitian Creole")
                .setWhen(0L)
                .setAutoCancel(true)
                .setTicker((CharSequence) "Learn Haitian Creole")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).
                        setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                .setContentIntent(p)
                .setSound(alarmSound)
                .setContentText(message).build();
        // Assigning flags overwrites the whole field with FLAG_AUTO_CANCEL alone, so the
        // notification is dismissed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds the notification for a gcmdata message from the fields onMessageReceived just filled,
     * downloading the image synchronously when one is given and choosing the tap target from
     * packageName.
     */
    private void showDataNotification() {

        //prepare bigpicture
        bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(message);
        try {
            // The image is fetched on the calling thread; a malformed URL is a subclass of
            // IOException and is caught below, leaving the style without a picture.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                URL url = new URL(imageUrl);
                image = BitmapFactory.decodeStream((InputStream) url.getContent());
                bigPictureStyle.bigPicture(image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //open the target app, or its store page if it is not installed
        Intent intentPlay = new Intent();
        // With a package name, the tap opens that package's launch intent carrying the entity id
        // if it is installed, otherwise a store page view for it; without a package name, it opens
        // SplashActivity in this app.
        if (packageName != null && !packageName.equalsIgnoreCase("")) {
            PackageManager pack = getApplicationContext().getPackageManager();
            try {
                if (pack.getLaunchIntentForPackage(packageName) != null) {
                    intentPlay = pack.getLaunchIntentForPackage(packageName);
                    intentPlay.putExtra("gcm_entity_id", entityId);
                } else {
                    intentPlay = new Intent(Intent.ACTION_VIEW);
                    intentPlay
                            .setData(Uri.parse("http://play.google.com/store/apps/details?id="
                                    + packageName));
                }
            } catch (Exception e1) {
                // Any failure while resolving the package falls back to opening SplashActivity.
                intentPlay.setClass(getApplicationContext(), SplashActivity.class);
                intentPlay.putExtra("gcm_entity_id", entityId);
            }
        } else {
            intentPlay.setClass(getApplicationContext(), SplashActivity.class);
            intentPlay.putExtra("gcm_entity_id", entityId);
        }
        // These extras are added on every path, so the entity id is present whichever target was
        // chosen.
        intentPlay.putExtra("fromGcm", true);
        intentPlay.putExtra("gcm_entity_id", entityId);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later pending intent matching the same
        // target replaces the extras of an earlier one, so an older notification still showing
        // opens with the newest entity id.
        PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0,
                intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    "Language app notification", "Learn Haitian Creole App Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("General app Notification");

            notificationChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            notificationChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));

            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext(), "Language app notification");
        Notification notification;
        // With an image, the second setStyle call replaces the BigTextStyle, so the expanded view
        // shows the picture with the message as its summary text.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
            notification = b.setSmallIcon(getNotificationIcon()).setContentTitle("Learn Haitian Creole")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setTicker((CharSequence) "Learn Haitian Creole")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                    .setContentIntent(p)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message).setStyle(bigPictureStyle)
                    .build();
        } else {
            notification = b.setSmallIcon(getNotificationIcon()).setContentTitle("Learn Haitian Creole")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setTicker((CharSequence) "Learn Haitian Creole")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                    .setContentIntent(p)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message)
                    .build();
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Because onMessageReceived fixes the id at 167, each new data notification replaces the
        // previous one instead of stacking.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns the drawable icon on Lollipop and later and the launcher mipmap on earlier versions.
     */
    private int getNotificationIcon() {
        int iconId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconId = R.drawable.android_l_logo;
        } else {
            iconId = R.mipmap.ic_launcher;
        }

        return iconId;
    }
}
