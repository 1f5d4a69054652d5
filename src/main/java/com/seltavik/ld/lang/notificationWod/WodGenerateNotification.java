/*
 * Builds and posts the word-of-the-day notification as an AsyncTask. The constructor reads the
 * language and category preferences and records a count event. doInBackground then picks a
 * category, loads localized strings and a random word for it, and resolves the target language's
 * display value; onPostExecute posts the result on the main thread. The order matters: the word
 * lookup uses the chosen category and the target name as stored in preferences, while the
 * notification text uses the value resolved afterwards.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.seltavik.ld.lang.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class WodGenerateNotification extends AsyncTask<Void, Void, Void> {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private String targetLang = null;
    private String baseLang = null;
    private String category= null;

    private HashMap<String, String> messages;
    private ArrayList<String> messageKeys;
    private ArrayList<String> replaceWords=null;
    private ArrayList<CategoryItem> categories = null;
    private Word wordOfTheDay =null;

    public WodGenerateNotification(){

    }
    /**
     * Missing preferences default to the empty string; an empty category makes chooseCategory pick
     * one at random.
     */
    WodGenerateNotification(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        targetLang = preferences.getString("target_language_name", "");
        category = preferences.getString("wordOfTheDayCategoryName", "");

        baseLang = preferences.getString("base_language_name", "");
        // Placeholder only; loadMessages replaces it before onPostExecute reads it.
        wordOfTheDay = new Word();

        //count no of notification in day
        LogHelper.getInstance(context).track("wod_notification_count");
     }

    @Override
    protected Void doInBackground(Void... params) {

        // chooseCategory must come before loadMessages, which fetches the word for the chosen
        // category.
        chooseCategory();
        loadMessages();
        setTargetLanguage();
        return null;
    }

    private void setTargetLanguage() {
        if (targetLang != null) {
            // Looks up the display value for the stored target language id (default 0) in the
            // column for the base language name, replacing the plain preference value.
            targetLang = LanguageDatabase.getInstance(context).getLanguageColumnValue(preferences.getString("base_language_name", ""),
                    preferences.getInt("target_language_id", 0));
        }
        System.out.println("targetLang: "+ targetLang);
    }

    private void chooseCategory() {
        try {
            // A category is chosen only when none is stored; active user categories are preferred,
            // and the super-category English names are the fallback when the user table is absent,
            // empty or null.
            if (category == null || category.equalsIgnoreCase("")) {
                if (UserDatabase.getInstance(context).tableExists("user_category")) {
                    categories = new ArrayList<CategoryItem>();
                    categories = UserDatabase.getInstance(context).getUserCategories();
                    if (categories != null) {
                        if (categories.size() > 0) {
                            replaceWords =  new ArrayList<String>();
                            for (int i = 0; i < categories.size(); i++) {
                                if (categories.get(i).isWodActive()) {
                                    replaceWords.add(categories.get(i).getName());
                                }
                            }
                            // If no user category is active, the list is empty and nextInt(0)
                            // throws IllegalArgumentException, which the catch below absorbs,
                            // leaving category empty.
                            System.out.println("replace words : " + replaceWords.size());
                            Random r = new Random();
                            // Uniform pick: with three active categories nextInt(3) returns 0, 1
                            // or 2.
                            int j = r.nextInt(replaceWords.size());
                            category = replaceWords.get(j);
                            System.out.println("Wodcategoryname : " + category);
                        } else {
                            replaceWords = new ArrayList<String>();
                            replaceWords =  LanguageDatabase.getInstance(context).getSuperCategoryEnglishNames();
                            Random r = new Random();
                            int j = r.nextInt(replaceWords.size());
                            category = replaceWords.get(j);
                        }
                    } else {
                        replaceWords = new ArrayList<String>();
                        replaceWords =  LanguageDatabase.getInstance(context).getSuperCategoryEnglishNames();
                        Random r = new Random();
                        int j = r.nextInt(replaceWords.size());
                        category = replaceWords.get(j);
                    }
                } else {

                    replaceWords = new ArrayList<String>();
                    replaceWords =  LanguageDatabase.getInstance(context).getSuperCategoryEnglishNames();
                    Random r = new Random();
                    int j = r.nextInt(replaceWords.size());
                    category = replaceWords.get(j);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Wodcategoryname : " + category);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground has filled wordOfTheDay and messages.
        showNotification(wordOfTheDay);
    }

    private void loadMessages() {
        System.out.println("notification WodGenerateNotification");
        messages = new HashMap<>();
        messageKeys = new ArrayList<>();
        messageKeys.add("msgWordOfTheDay");
        messageKeys.add("lblAppName");
        messageKeys.add("lblsettingIsCalled");
        messageKeys.add("lblSettingIn");
        messageKeys.add("lblWodNotificationMessage");

        // Keys missing from the database give null from messages.get, which showNotification
        // handles for the template but passes on as is for the ticker.
        messages = UserDatabase.getInstance(context).getStringValues(messageKeys);
        wordOfTheDay = LanguageDatabase.getInstance(context).getRandomSampleWord(category, baseLang,targetLang);
    }



    public void showNotification(final Word word) {
        if(word != null){
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String wod_edu_msg = messages.get("lblWodNotificationMessage");
            String notext;
            if (wod_edu_msg != null) {
                // Placeholders are replaced in order: @ by the word, # by the translation and $ by
                // the target language. The template "@ = # ($)" with "dog", "chen" and "Haitian
                // Creole" gives "dog = chen (Haitian Creole)"; a word that itself contains # or $
                // would be replaced again by the later calls.
                notext = wod_edu_msg.replace("@", word.getName()).replace("#", word.getTranslation()).replace("$",targetLang);
            } else {
                // English fallback used when the localized template is missing.
                notext = "'" + word.getName() + "' is called '" + word.getTranslation() + "' in  "+ targetLang + "!" ;

            }
            Intent intent = new Intent().setClass(context, SplashActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context such as a
            // receiver or job.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            System.out.println("WOD word:- "+word.getName()+" & id:- "+word.getId());
            intent.putExtra("categoryName", "Word of the day");
            intent.putExtra("wordName", word.getName());
            intent.putExtra("wordId", word.getId());
            intent.putExtra("fromWod", true);
            // The flag is cleared each time a notification is posted.
            editor.putBoolean("word_of_the_day_dialog_showed", false).apply();
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
            // notification replaces the extras with the latest word.
            PendingIntent pintent = PendingIntent.getActivity(context, 0,
                    intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // for API 26
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // This id must equal the channel id given to the builder below; creating a channel
                // that already exists does not change its importance.
                String id = "Language local notification";
                CharSequence name = "Learn Haitian Creole Daily Notification";
                String description = "Word of the day to make you indulge in the language!";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(ContextCompat.getColor(context,R.color.bg_action_bar));
                mChannel.enableVibration(true);
                nm.createNotificationChannel(mChannel);

            }
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "Language local notification");
            b.setContentIntent(pintent)
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentTitle("Learn Haitian Creole")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.logo))
                    .setAutoCancel(true)
                    .setTicker(messages.get("msgWordOfTheDay"))
                    .setContentText(notext)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("" + notext));


            NotificationManager notiMgn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final Notification note = b.build();
            // The fixed id 100 replaces any earlier word-of-the-day notification instead of adding
            // another.
            notiMgn.notify(100, note);
        }else{
            System.out.println("WOD word:- word empty ");
        }
    }


    /**
     * From Lollipop the system draws small icons as white silhouettes, so a separate icon is used
     * there and the launcher icon on older versions.
     */
    private int getNotificationIcon(Context context) {
        boolean useWhiteIcon =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.android_l_logo : R.mipmap.ic_launcher;
    }
}
