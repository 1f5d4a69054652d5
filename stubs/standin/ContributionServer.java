package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the contribution servers: http://uploader.example/dataUploader takes a recording or picture as
 * multipart/form-data (fields fltype and prodline, the file in part "file") and
 * http://api.contrib-service.example/cs/csource/ takes the entry as a form whose xmlstring holds the attributes
 * ("word=…", "category=…", "targetLanguage=…"). Both keep what they received and answer "Success", which is what
 * ContributionUploadTask looks for.
 */
public class ContributionServer {

    /** One uploaded file: its form fields, its name and its bytes. */
    public static class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] bytes;
    }

    /** Each entry: the form's fields with the attributes of its xmlstring. */
    public final List<Map<String, String>> entries = new CopyOnWriteArrayList<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();

    private static final Pattern ATTRIBUTE = Pattern.compile("<value><!\\[CDATA\\[(.*?)]]></value>", Pattern.DOTALL);

    public StandInHost.Reply entry(StandInHost.Request request) {
        Map<String, String> entry = new LinkedHashMap<>(request.params);
        String xml = request.params.get("xmlstring");
        Matcher m = ATTRIBUTE.matcher(xml == null ? "" : xml);
        while (m.find()) {
            String attribute = m.group(1);
            int eq = attribute.indexOf('=');
            entry.put(attribute.substring(0, Math.max(eq, 0)), attribute.substring(eq + 1));
        }
        entries.add(entry);
        return StandInHost.Reply.text("Success");
    }

    /** Reads the parts as RFC 2046 delimits them: each ends before CRLF "--" boundary. */
    public StandInHost.Reply upload(StandInHost.Request request) {
        String type = String.valueOf(request.headers.get("content-type"));
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = "\r\n" + new String(request.body, StandardCharsets.ISO_8859_1);
        Upload upload = new Upload();
        for (String part : body.split(Pattern.quote("\r\n--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                upload.fileName = fileName;
                upload.bytes = content;
            } else {
                upload.fields.put(attribute(headers, "name"), new String(content, StandardCharsets.UTF_8));
            }
        }
        uploads.add(upload);
        return StandInHost.Reply.text("Success");
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
