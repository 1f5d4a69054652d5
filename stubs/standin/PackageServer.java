package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the language-pack server (api.example and packages.example/packagedownloads) and the picture pack's
 * storage (storage.googleapis.com, which also gives each picture of that pack under example_assets/). It holds the
 * packs that build/packs.sh made under target/standin (or the folder that the system property standin.packs names),
 * and answers as the app reads it:
 * act=getkey checks the pack's client key and, when it holds a newer version than the one asked about, grants a token
 * (on api.example the JSON is AES-encrypted and Base64-encoded, on packages.example it is plain); act=download gives
 * the pack's zip for the device id that a granted token yields; a POST with the product id answers the content
 * package's link in an encrypted XML. The keys are the app's download_keys.properties. Of each audio pack it offers
 * the oldest version it holds until release() offers a newer one.
 */
public class PackageServer implements StandInHost.Handler {
    private static final String PACK_PREFIX = "com.seltavik.language.pack.";
    private final File packs = new File(System.getProperty("standin.packs", "target/standin"));
    private final Properties keys = new Properties();
    private final Map<String, String> released = new ConcurrentHashMap<>();
    private final Set<String> grantedDevices = ConcurrentHashMap.newKeySet();

    public PackageServer() {
        try (InputStream in = PackageServer.class.getResourceAsStream(
                "/com/seltavik/ld/lang/core/download_keys.properties")) {
            keys.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Offers the given version of a language's audio pack from now on, as a new release on the server. */
    public void release(String language, String version) {
        released.put(language, version);
    }

    @Override
    public StandInHost.Reply serve(StandInHost.Request request) throws IOException {
        if ("storage.googleapis.com".equals(request.host)) {
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            return request.path.startsWith("/example_assets/") ? picture(URLDecoder.decode(name, "UTF-8"))
                    : zip(new File(packs, name));
        }
        if (request.path.startsWith("/packagedownloads/content/")) {
            return zip(new File(packs, request.path.substring("/packagedownloads/".length())));
        }
        if ("POST".equals(request.method)) {
            return contentPackageLink(request);
        }
        String language = request.params.getOrDefault("packageId", "").replace(PACK_PREFIX, "");
        if ("download".equals(request.params.get("act"))) {
            String device = request.params.get("token");
            if (device == null || !grantedDevices.remove(device)) {
                return new StandInHost.Reply(403, "text/plain", new byte[0]);
            }
            return zip(new File(packs, "audio/" + language + "/" + offered(language) + ".zip"));
        }
        String json = key(language, request.params.get("version"), request.params.get("clientKey"));
        return StandInHost.Reply.text("api.example".equals(request.host) ? encrypt(json) : json);
    }

    /** The answer to act=getkey: status "false" with a token when a newer version can be downloaded. */
    private String key(String language, String version, String clientKey) {
        String[] pair = keys.getProperty(language, "").split(",");
        String offered = offered(language);
        if (pair.length != 2 || !hmac(pair[0].trim()).equals(clientKey)) {
            return "{\"status\":\"true\",\"message\":\"Invalid client key\"}";
        }
        if (offered == null || compare(offered, version) <= 0) {
            return "{\"status\":\"true\",\"message\":\"No update\"}";
        }
        String devicePart = UUID.randomUUID().toString();
        grantedDevices.add(hmac(devicePart));
        return "{\"status\":\"false\",\"token\":\"" + encrypt(devicePart + "~~" + hmac(pair[1].trim()))
                + "\",\"version\":\"" + offered + "\",\"fileName\":\"" + language + ".zip\"}";
    }

    private StandInHost.Reply contentPackageLink(StandInHost.Request request) {
        String auth = "Basic " + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));
        if (!auth.equals(request.headers.get("authorization"))) {
            return new StandInHost.Reply(401, "text/plain", new byte[0]);
        }
        String product = request.params.getOrDefault("productid", "");
        String items = new File(packs, "content/" + product + ".zip").isFile()
                ? "<item>https://api.example/packagedownloads/content/" + product + ".zip</item>" : "";
        return StandInHost.Reply.text(encrypt("<items>" + items + "</items>"));
    }

    /** The version of a language's audio pack offered now: the released one, else the oldest held. */
    private String offered(String language) {
        if (released.containsKey(language)) {
            return released.get(language);
        }
        String oldest = null;
        String[] files = new File(packs, "audio/" + language).list();
        for (String file : files == null ? new String[0] : files) {
            String version = file.replace(".zip", "");
            oldest = oldest == null || compare(version, oldest) < 0 ? version : oldest;
        }
        return oldest;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** A word's picture from the picture pack, as the word list fetches it from storage before the pack is installed. */
    private StandInHost.Reply picture(String name) throws IOException {
        try (ZipFile pack = new ZipFile(new File(packs, "language_word.zip"))) {
            ZipEntry entry = pack.getEntry(name);
            if (entry == null) {
                return new StandInHost.Reply(404, "text/plain", new byte[0]);
            }
            try (InputStream in = pack.getInputStream(entry)) {
                return new StandInHost.Reply(200, "image/png", in.readAllBytes());
            }
        }
    }

    private static StandInHost.Reply zip(File file) throws IOException {
        if (!file.isFile()) {
            return new StandInHost.Reply(404, "text/plain", new byte[0]);
        }
        return new StandInHost.Reply(200, "application/zip", Files.readAllBytes(file.toPath()));
    }

    /** HMAC-SHA256 of the text under the key "secret", Base64: the form the app sends keys and device ids in. */
    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getProperty("aes.key").getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
