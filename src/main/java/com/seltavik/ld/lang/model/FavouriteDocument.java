package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a Firestore document the app writes: a favourite word (favourite_collection; read back by
 * its "entity_id", a number) or the signed-in user's login_info.
 */
public class FavouriteDocument {
    /**
     * One class holds either document shape. The constructor used decides which keys the map
     * carries, and the two key sets never mix.
     */
    private Map<String, Object> fields = new HashMap<String, Object>();

    public FavouriteDocument(int entityId, String entityName, String entityType, String entityCategory,
                             String appId, String appTitle) {
        // The int is boxed to an Integer, so the document stores a number here, not text.
        fields.put("entity_id", entityId);
        fields.put("entity_name", entityName);
        fields.put("entity_type", entityType);
        fields.put("entity_category", entityCategory);
        fields.put("app_id", appId);
        fields.put("app_title", appTitle);
    }

    public FavouriteDocument(String userId, String displayName, String email, String phoneNumber, String photoUrl) {
        fields.put("user_id", userId);
        fields.put("display_name", displayName);
        fields.put("email", email);
        fields.put("phone_number", phoneNumber);
        fields.put("photo_url", photoUrl);
    }

    /**
     * Returns the map itself, not a copy, so anything a caller puts in it ends up in this
     * document.
     */
    public Map<String, Object> toMap() {
        return fields;
    }
}
