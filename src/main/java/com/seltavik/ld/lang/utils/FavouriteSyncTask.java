/*
 * Uploads favourites not yet synced to Firestore, then pulls the user's full remote favourite list
 * and hands it to FavouriteMergeTask. doInBackground reads unsynced ids from the user database and
 * queues one set per id into a single write batch held in a field; onPostExecute commits that
 * batch. On success the ids are marked synced on another AsyncTask and fetchRemoteFavourites reads
 * the remote collection, so the merge sees the just-written documents. Both listeners are bound to
 * the context cast to Activity, so the task must be built with an Activity.
 */
package com.seltavik.ld.lang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.FavouriteDocument;
import com.seltavik.ld.lang.model.Word;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavouriteSyncTask extends AsyncTask<Void,Void,ArrayList<Integer>> {

    FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    /**
     * The batch collects the writes from doInBackground until onPostExecute commits them.
     */
    WriteBatch firestoreWriter = firestore.batch();

    private final Context context;
    private String appId, entityName, entityCategory, collectionName;
    private ArrayList<Word> entities;
    private String userId;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> appSettings = new HashMap<>();

    public FavouriteSyncTask(Context context) {

        this.context = context;

        // A signed-in Firebase user is required when the task is constructed, since the uid is
        // read here.
        this.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();


        this.prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        this.appSettings = ActionBarHomeActivity.loadLanguageStrings();
    }

    @Override
    protected ArrayList<Integer> doInBackground(Void... voids) {
        ArrayList<Integer> keyTagIdForUnsyncedListFromLocalDb =null;
        try
        {
            keyTagIdForUnsyncedListFromLocalDb = UserDatabase.getInstance(context).getUnsyncedKeyTagIds();
            System.out.println("no synced entities : " + keyTagIdForUnsyncedListFromLocalDb.size());

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // A null list means the read failed and onPostExecute stops without committing; an empty
        // list leaves the batch empty, but the commit and the remote fetch still run.
        if(keyTagIdForUnsyncedListFromLocalDb!=null && keyTagIdForUnsyncedListFromLocalDb.size()>0)
        {
            appId = "167";
            collectionName = "user_contribution";
            String userDocName = (userId+"");

            // Words are paired with ids by position, so this lookup must return one word per id in
            // the same order.
            ArrayList<Word> entities = LanguageDatabase.getInstance(context).getWordDetailsByIds(context, keyTagIdForUnsyncedListFromLocalDb);

            for(int i=0;i<keyTagIdForUnsyncedListFromLocalDb.size();i++)
            {
                // The document name is fixed per word (for id 42 it is language_42), so a repeated
                // upload overwrites the same document instead of adding one.
                String favDocName = "language_"+keyTagIdForUnsyncedListFromLocalDb.get(i);
                entityName = entities.get(i).getName();
                entityCategory = entities.get(i).getImageName();
                Map<String, Object> favouriteWord = new FavouriteDocument(keyTagIdForUnsyncedListFromLocalDb.get(i), entityName, "language", entityCategory, appId, "Learn Haitian Creole").toMap();

                // Path is
                // user_contribution/language/user_collection/{uid}/favourite_collection/{favDocName};
                // fetchRemoteFavourites reads the same collection.
                DocumentReference documentReference = firestore
                        .collection(collectionName)
                        .document("language")
                        .collection("user_collection")
                        .document(userDocName)
                        .collection("favourite_collection")
                        .document(favDocName);
                firestoreWriter.set(documentReference, favouriteWord);

            }
        }
        return keyTagIdForUnsyncedListFromLocalDb;
    }

    @Override
    protected void onPostExecute(final ArrayList<Integer> ids) {
        super.onPostExecute(ids);
        if (ids == null) {
            System.out.println("Data not saved : unsynced ids could not be read");
            return;
        }
        // The listener is tied to the activity and is dropped if that activity stops before the
        // commit completes.
        firestoreWriter.commit().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    System.out.println("Data saved for firebase");
                    // Marking ids synced runs off the main thread, and the remote fetch starts
                    // without waiting for it.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // ids is not null here; a failed read of unsynced ids returns
                            // before the commit.
                            for(int i = 0; i< ids.size(); i++)
                                UserDatabase.getInstance(context).updateKeyTagSync(ids.get(i),1);
                            return null;
                        }
                    }.execute();
                    fetchRemoteFavourites();
                } else {
                    System.out.println("Data not saved :" + task.getException());
                }
            }
        });
    }

    private void fetchRemoteFavourites() {

        entities = new ArrayList<>();
        System.out.println("getEdubankListFromFirebaseDb");

        String userDocName = (userId+"");
        FirebaseFirestore.getInstance()
                .collection("user_contribution")
                .document("language")
                .collection("user_collection")
                .document(userDocName)
                .collection("favourite_collection")
                .get()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            // Each document's entity_id must be stored as a Long; a missing or
                            // differently typed value throws, and only that document is skipped.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("Firestore", document.getId());
                                try {
                                    Word word =new Word(((Long)document.getData().get("entity_id")).intValue());
                                    System.out.println("entity : "+word);
                                    System.out.println("entity id :"+((Long) document.getData().get("entity_id")).intValue());
                                    entities.add(word);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The merge runs even when no document was read, with an empty list.
                            new FavouriteMergeTask(entities, context).execute();
                        } else {
                            // On a failed read no merge runs, so local favourites stay as they
                            // were.
                            Log.d("Firestore", "Error getting documents: ", task.getException());
                        }

                    }
                });
    }
}
