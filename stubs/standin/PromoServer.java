/*
 * Keeps the promotions a run hands to give() and publishes each set twice: as Firestore documents
 * written when give() is called, and as JSON built afresh for every /promotion request. It holds
 * none until give() is called, so until then the JSON status is "0" and all the Firestore lists
 * are empty.
 */
package standin;

import com.google.firebase.firestore.FirebaseFirestore;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's cross-promotion server. It holds the promotions a run or test gives it (none until then)
 * and answers with them in the two forms the app reads: https://promo.example//promotion (CrousalActivityNew: status
 * and promotions.more_apps / featured_apps) and the documents SyncCrossAppFirebaseService reads from Firestore
 * (app_detail/167/mapping/app_list and each app's localized_detail/english). Pictures under /img/ and /flyer/ are a
 * plain square in the promotion's colour.
 */
public class PromoServer implements StandInHost.Handler {

    /** One promoted app. */
    public static class Promotion {
        public final String id, name, packageName;
        public final boolean featured, flyer;

        public Promotion(String id, String name, String packageName, boolean featured, boolean flyer) {
            this.id = id;
            this.name = name;
            this.packageName = packageName;
            this.featured = featured;
            this.flyer = flyer;
        }
    }

    private volatile List<Promotion> promotions = new ArrayList<>();
    public int featuredInterval = 3, factfileInterval = 3, flyerInterval = 3;

    public PromoServer() {
        give();
    }

    /** Replaces the promotions held, with the intervals set now, and publishes them. */
    public synchronized void give(Promotion... given) {
        promotions = new ArrayList<>(Arrays.asList(given));
        ArrayList<String> all = new ArrayList<>(), featured = new ArrayList<>(), flyer = new ArrayList<>();
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        for (Promotion p : promotions) {
            all.add(p.id);
            if (p.featured) {
                featured.add(p.id);
            }
            if (p.flyer) {
                flyer.add(p.id);
            }
            Map<String, Object> detail = new HashMap<>();
            detail.put("app_id", p.id);
            detail.put("app_name", p.name);
            detail.put("app_logo_url", "https://promo.example/img/" + p.id + ".png");
            detail.put("factfile", "");
            detail.put("featured", "");
            detail.put("flyer", "https://promo.example/flyer/" + p.id + ".png");
            detail.put("play_store_url", "market://details?id=" + p.packageName);
            store.document("/app_detail/" + p.id + "/localized_detail/english").set(detail);
        }
        Map<String, Object> mapping = new HashMap<>();
        mapping.put("app_list_factfile", all);
        mapping.put("app_list_featured", featured);
        mapping.put("app_list_flyer", flyer);
        mapping.put("featured_interval", featuredInterval);
        mapping.put("factfile_interval", factfileInterval);
        mapping.put("flyer_interval", flyerInterval);
        store.document("/app_detail/167/mapping/app_list").set(mapping);
    }

    @Override
    public StandInHost.Reply serve(StandInHost.Request request) throws IOException {
        for (Promotion p : promotions) {
            // Any path ending in the id and .png matches, so a promotion's /img/ and /flyer/
            // addresses return the same flat square.
            if (request.path.endsWith("/" + p.id + ".png")) {
                return new StandInHost.Reply(200, "image/png", picture(p));
            }
        }
        if (!request.path.endsWith("/promotion")) {
            return new StandInHost.Reply(404, "text/plain", new byte[0]);
        }
        try {
            JSONArray more = new JSONArray(), featured = new JSONArray();
            for (Promotion p : promotions) {
                JSONObject app = new JSONObject().put("app_name", p.name)
                        .put("image_url", "https://promo.example/img/" + p.id + ".png").put("android_id", p.packageName)
                        .put("description", p.name).put("product_line", "Languages").put("app_category", "POWER")
                        .put("kids_flag", "0");
                more.put(app);
                if (p.featured) {
                    featured.put(app);
                }
            }
            JSONObject answer = new JSONObject().put("status", promotions.isEmpty() ? "0" : "1")
                    .put("promotions", new JSONObject().put("more_apps", more).put("featured_apps", featured));
            return new StandInHost.Reply(200, "application/json", answer.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] picture(Promotion p) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((p.id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
