/*
 * Makes the local favourite list for one package match a list read from the remote store.
 * doInBackground compares the two lists by word id to find which remote words are missing locally
 * and which local words are missing remotely. It deletes the local-only words and saves the
 * remote-only ones with a category looked up from the language database. onPostExecute then
 * records in preferences that the login-time sync has run.
 */
package com.seltavik.ld.lang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.Word;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("StaticFieldLeak")
public class FavouriteMergeTask extends AsyncTask<Void,Void,Void> {

    private ArrayList<Word> entityList;
    private Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor prefsEditor;
    private final HashMap<String, String> appSettings;
    public FavouriteMergeTask(ArrayList<Word> edubankList, Context context) {
        this.entityList = edubankList;
        this.context = context;
        this.prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        this.appSettings = ActionBarHomeActivity.loadLanguageStrings();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        ArrayList<Word> favEntityListToAdd = null, favEntityListFromUserDb = null, favEntityListFromFirebseDb = null, favEntityListToDelete = null;

        favEntityListFromUserDb = UserDatabase.getInstance(context).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");

        favEntityListFromFirebseDb = entityList;
        for (int i = 0; i< favEntityListFromFirebseDb.size(); i++)
            System.out.println("edu favEntityListFromFirebseDb:"+favEntityListFromFirebseDb.size()+" wordid :"+favEntityListFromFirebseDb.get(i).getId()+" favEntityListFromUserDb:"+favEntityListFromUserDb.size());
        // difference returns the second list's items absent from the first, so this gives remote
        // words not stored locally; for local ids 1,2 and remote ids 2,3 it yields 3 to add, and
        // the next line yields 1 to delete.
        favEntityListToAdd = difference(favEntityListFromUserDb,favEntityListFromFirebseDb);
        favEntityListToDelete = difference(favEntityListFromFirebseDb,favEntityListFromUserDb);

        System.out.println("edu favEntityListToAdd:"+favEntityListToAdd.size()+" favEntityListToDelete:"+favEntityListToDelete.size());

        // An empty remote list makes every local favourite for the package a candidate for
        // deletion.
        if(favEntityListToDelete!=null&&favEntityListToDelete.size()>0)
            for(int i = 0;i<favEntityListToDelete.size();i++)
                UserDatabase.getInstance(context).deleteKeyTag(favEntityListToDelete.get(i).getId());

        if(favEntityListToAdd!=null && favEntityListToAdd.size()>0)
            for(int i=0;i<favEntityListToAdd.size();i++)
            {
                int word_id = favEntityListToAdd.get(i).getId();
                int cat_id = LanguageDatabase.getInstance(context).getCategoryIdForSet(word_id, context);
                System.out.println("word_id :"+word_id+ "cat_id :"+cat_id);
                // A zero word id or a category id of zero is skipped, so words without a category
                // are not saved.
                if(word_id!=0 && cat_id!=0)UserDatabase.getInstance(context).saveKeyTag(cat_id,word_id, "pkg_iLP_ldprodlangpkg", 1);
            }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        prefsEditor.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", true).apply();

    }

    /**
     * Compares by id with a nested scan, costing the two sizes multiplied together; each result is
     * a new Word holding only the id, and duplicates in secondList stay duplicated.
     */
    private ArrayList<Word> difference(ArrayList<Word> mainList, ArrayList<Word> secondList) {
        ArrayList<Word> result = new ArrayList<>();

        for(Word t: secondList){
            boolean found = false;
            for(Word z: mainList){
                if(t.getId() == z.getId()){
                    found = true;
                }
            }
            if(!found){
                result.add(new Word(t.getId()));
            }
        }
        return result;
    }
}
