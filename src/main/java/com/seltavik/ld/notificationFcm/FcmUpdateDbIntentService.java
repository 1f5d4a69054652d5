/*
 * Applies content changes carried in a push message to the local databases, then optionally shows
 * the message and moves the topic subscription. onHandleWork reads four extras set by
 * FcmIntentService and calls applyUpdates. Only when updateSucceeded is true does it post a
 * notification and, if a next topic was given, swap both topic subscriptions and store the new
 * suffix. applyUpdates parses the encoded rows into update, delete and image-change lists and
 * works through those lists in that order against LanguageDatabase, UserDatabase and image files
 * on disk.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.ContentUpdate;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FcmUpdateDbIntentService extends
        JobIntentService {

    private String updateData, messageText, imageUrl, nextTopic;
    private ArrayList<ContentUpdate> contentUpdates, deleteUpdates, imageUpdates;
    private int notificationId;
    /**
     * Turns true as soon as any of the three lists is non-empty, even if individual row operations
     * fail, and turns false only when a list's outer loop throws.
     */
    private boolean updateSucceeded = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    @Override
    protected void onHandleWork(Intent arg0) {
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        try {
            // Fixed at 167, the same id FcmIntentService uses, so an update notification replaces
            // any data notification shown earlier.
            notificationId = 167;

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        messageText = arg0.getStringExtra("intent_fcm_message_str");
        updateData = arg0.getStringExtra("intent_fcm_update_data_body_str");
        imageUrl = arg0.getStringExtra("imageName");
        nextTopic = arg0.getStringExtra("intent_fcm_next_ready_topic");
        // Must run before the checks below, because it is what sets updateSucceeded.
        applyUpdates(this);
        if (updateSucceeded) {
            if (messageText != null && !messageText.trim().equalsIgnoreCase("")) {
                showUpdateNotification();
            }
            try {
                if (nextTopic != null && !nextTopic.equalsIgnoreCase("")) {
                    // The old pair is built from the stored suffix, which defaults to "1.0". For
                    // example, stored "1.0" with nextTopic "2.0" unsubscribes "167.1.0" and
                    // "and.167.1.0" and subscribes "167.2.0" and "and.167.2.0".
                    String tOldTopic = "167." + prefs.getString("subscribed_topic", 1.0 + "");

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(tOldTopic);

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(FcmRegistrationIntentService.appPlatform + "." + tOldTopic);

                    FirebaseMessaging.getInstance().subscribeToTopic("167." + nextTopic);

                    FirebaseMessaging.getInstance().subscribeToTopic(FcmRegistrationIntentService.appPlatform + ".167." + nextTopic);

                    // The new suffix is stored after the calls are issued, so the next swap
                    // unsubscribes from this topic.
                    prefsEditor.putString("subscribed_topic", nextTopic).apply();
                }
            } catch (Exception fcmTopicException) {
                fcmTopicException.printStackTrace();
            }
        }
    }

    /**
     * Uses the same layout as the data notification in FcmIntentService, but a tap always opens
     * SplashActivity with fromGcm and no entity id, and the icon comes from AppHelper.
     */
    private void showUpdateNotification() {
        Bitmap image;
        //prepare bigpicture
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(messageText);
        // The picture is downloaded synchronously on the job's worker thread; a failed download
        // leaves only the summary text.
        try {
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                URL url = new URL(imageUrl);
                image = BitmapFactory.decodeStream((InputStream) url.getContent());
                bigPictureStyle.bigPicture(image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentPlay = new Intent();

        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashActivity in the task
        // instead of stacking another one on top.
        intentPlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentPlay.setClass(getApplicationContext(), SplashActivity.class);
        intentPlay.putExtra("fromGcm", true);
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
        // With an image, the later setStyle call replaces the BigTextStyle with the picture style.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
            notification = b.setSmallIcon(AppHelper.getNotificationIcon())
                    .setContentTitle("Learn Haitian Creole")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setTicker((CharSequence) "Learn Haitian Creole")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                    .setContentIntent(p)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(messageText)
                    .setStyle(bigPictureStyle)
                    .build();
        } else {
            notification = b.setSmallIcon(AppHelper.getNotificationIcon())
                    .setContentTitle("Learn Haitian Creole")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setTicker((CharSequence) "Learn Haitian Creole")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                    .setContentIntent(p)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(messageText)
                    .build();
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }


    /**
     * The three lists stay null when updateData is null or empty, so none of the blocks below runs
     * and updateSucceeded is left unchanged.
     */
    private void applyUpdates(Context context) {
        if (updateData != null && !updateData.equalsIgnoreCase("")) {
            contentUpdates = new ArrayList<>();
            deleteUpdates = new ArrayList<>();
            imageUpdates = new ArrayList<>();
            // Rows are separated by "^^", fields by "#@#", and key and value by "#$#"
            String[] updateDatas = updateData.split("\\^\\^");
            for (int count = 0; count < updateDatas.length; count++) {
                String[] updateRowData = updateDatas[count].split("#@#");
                ContentUpdate cup = new ContentUpdate();
                boolean isUpdate = false, isDelete = false, isImageChange = false;
                for (int rowCount = 0; rowCount < updateRowData.length; rowCount++) {
                    // The key is the text before the first "#$#"; the -1 limit keeps an empty
                    // trailing value, so "value#$#" gives "" rather than losing the second
                    // element.
                    String key = updateRowData[rowCount].split("#\\$#")[0];
                    String value = updateRowData[rowCount].split("#\\$#", -1)[1];
                    if ("entity_id".equalsIgnoreCase(key)) {
                        cup.setEntityId(value);
                    } else if ("entity_table_name".equalsIgnoreCase(key)) {
                        cup.setEntityTableName(value);
                    } else if ("column_name".equalsIgnoreCase(key)) {
                        cup.setColumnName(value);
                    } else if ("value".equalsIgnoreCase(key)) {
                        cup.setValue(value);
                    } else if ("action".equalsIgnoreCase(key)) {
                        if ("update".equalsIgnoreCase(value)) {
                            isUpdate = true;
                        } else if ("delete".equalsIgnoreCase(value)) {
                            isDelete = true;
                        } else if ("imagechange".equalsIgnoreCase(value)) {
                            isImageChange = true;
                        }
                    }
                }
                if (isUpdate) {
                    contentUpdates.add(cup);
                } else if (isDelete) {
                    deleteUpdates.add(cup);
                } else if (isImageChange) {
                    imageUpdates.add(cup);
                }
            }
        }
        // Each row is applied separately, so a failing row is logged and the rest still run; rows
        // missing any of the four fields are skipped.
        if (contentUpdates != null && contentUpdates.size() > 0) {
            updateSucceeded = true;
            try {

                for (int i = 0; i < contentUpdates.size(); i++) {
                    String entityTableName = contentUpdates.get(i).getEntityTableName();
                    String entityId = contentUpdates.get(i).getEntityId();
                    String columnName = contentUpdates.get(i).getColumnName();
                    String value = contentUpdates.get(i).getValue();

                    if (entityTableName != null && entityId != null && columnName != null && value != null) {


                        try {
                            LanguageDatabase datab = LanguageDatabase
                                    .getInstance(this);
                            // Every field is trimmed first, so padding in the payload does not
                            // reach the database.
                            datab.updateColumn(
                                    entityTableName.trim(), entityId.trim(),
                                    columnName.trim(), value.trim());

                        } catch (Exception sqlex) {
                            sqlex.printStackTrace();
                        }
                    }
                }

            } catch (Exception updateException) {
                updateException.printStackTrace();
                updateSucceeded = false;
            }
        }
        // Each delete removes the id's rows from LanguageDatabase and, when the id parses as an
        // integer, the matching contribution from UserDatabase. The two steps have separate try
        // blocks, so one failing does not stop the other; for example, id " 42 " deletes key "42"
        // and contribution 42.
        if (deleteUpdates != null && deleteUpdates.size() > 0) {
            updateSucceeded = true;
            try {
                for (int i = 0; i < deleteUpdates.size(); i++) {
                    String entityTableName = deleteUpdates.get(i).getEntityTableName();
                    String entityId = deleteUpdates.get(i).getEntityId();

                    if (entityTableName != null && entityId != null) {
                        try {
                            LanguageDatabase datab = LanguageDatabase
                                    .getInstance(this);
                            datab.deleteKeys(entityTableName.trim(), entityId.trim());

                        } catch (Exception sqlex) {
                            sqlex.printStackTrace();
                        }
                    }
                    try {
                        if (entityTableName != null && entityId != null) {
                            int contriId = Integer.parseInt(entityId.trim());
                            UserDatabase db = UserDatabase.getInstance(this);
                            db.deleteContribution(contriId);
                        }
                    } catch (Exception sqlex) {
                        sqlex.printStackTrace();
                    }
                }
            } catch (Exception updateException) {
                updateException.printStackTrace();
                updateSucceeded = false;
            }
        }
        if (imageUpdates != null && imageUpdates.size() > 0) {
            updateSucceeded = true;
            try {
                // File names are first gathered for all rows and then deleted in one pass; the
                // database rows themselves are not changed here.
                ArrayList<String> delFileList = new ArrayList<>();
                for (int i = 0; i < imageUpdates.size(); i++) {
                    ArrayList<String> dataList = new ArrayList<>();
                    String entityTableName = imageUpdates.get(i).getEntityTableName();
                    String entityId = imageUpdates.get(i).getEntityId();

                    if (entityTableName != null && entityId != null) {
                        try {
                            LanguageDatabase datab = LanguageDatabase
                                    .getInstance(this);
                            // If getImages throws, dataList stays the empty list created above, so
                            // addAll adds nothing.
                            dataList = datab.getImages(
                                    entityTableName.trim(), entityId.trim());

                        } catch (Exception sqlex) {
                            sqlex.printStackTrace();
                        }
                        delFileList.addAll(dataList);
                    }
                }
                if (delFileList.size() > 0) {
                    for (int f = 0; f < delFileList.size(); f++) {
                        // The path is extractionPath + "voice/" + name; for example, "base/" and
                        // "a.png" give "base/voice/a.png". The stored path must end with a
                        // separator, and an unset path makes the file relative.
                        File imageFile = new File(prefs.getString("extractionPath", "") + "voice/" + delFileList.get(f));
                        try {
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                        } catch (Exception imageDeleteException) {
                            imageDeleteException.printStackTrace();
                        }
                    }
                }
            } catch (Exception updateException) {
                updateException.printStackTrace();
                updateSucceeded = false;
            }
        }
    }
}
