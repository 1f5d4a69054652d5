/*
 * Answers each request that reaches its loopback port through the Handler registered for that
 * request's host, acting as the endpoint of an HTTP proxy. A plain request carries its full URL,
 * and an https one arrives as a CONNECT that is ended here with TLS. start() must follow every
 * register() call, because makeTls() reads the host list only once.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the outside servers the app talks to: one local HTTP server on 127.0.0.1 that answers for the code's
 * host names, each through the Handler registered for it. A run points those host names at it as an HTTP proxy: a
 * plain request arrives with its absolute URL, an https one as a CONNECT tunnel that this host ends with TLS, under a
 * certificate for the registered names that it makes with the JDK's keytool and that clientContext() trusts.
 */
public class StandInHost {

    /** One request as the app sent it: the query and a form body are both read into params. */
    public static class Request {
        public String method, host, path, query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];
    }

    /** The answer: a status, a content type and the body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply serve(Request request) throws IOException;
    }

    private static final char[] PASSWORD = "standin".toCharArray();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private ServerSocket server;
    private SSLContext serverContext, clientContext;

    public void register(String host, Handler handler) {
        handlers.put(host.toLowerCase(Locale.ROOT), handler);
    }

    public boolean serves(String host) {
        return host != null && handlers.containsKey(host.toLowerCase(Locale.ROOT));
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The TLS context a client uses to trust this host's certificate. */
    public SSLContext clientContext() {
        return clientContext;
    }

    /** Makes the certificate for the registered names and starts listening on a free local port. */
    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        makeTls();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> connection(socket), "stand-in connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in host");
        accept.setDaemon(true);
        accept.start();
    }

    private void makeTls() throws Exception {
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : handlers.keySet()) {
            san.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize",
                "2048", "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
    }

    private void connection(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String[] parts = line.split(" ");
            if ("CONNECT".equalsIgnoreCase(parts[0])) {
                readHeaders(in, new LinkedHashMap<>());
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                // Each connection, plain or tunnelled, carries exactly one request, and the reply
                // closes it, so each further request needs a new connection.
                SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(s, "localhost", s.getPort(), true);
                tls.setUseClientMode(false);
                try (SSLSocket t = tls) {
                    String first = readLine(t.getInputStream());
                    if (first != null) {
                        exchange(first, t.getInputStream(), t.getOutputStream(), "https");
                    }
                }
            } else {
                exchange(line, in, s.getOutputStream(), "http");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exchange(String line, InputStream in, OutputStream out, String scheme) throws IOException {
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0].toUpperCase(Locale.ROOT);
        readHeaders(in, request.headers);
        URI uri = URI.create(parts[1].startsWith("/") ? scheme + "://" + request.headers.get("host") + parts[1] : parts[1]);
        request.host = uri.getHost();
        request.path = uri.getRawPath();
        request.query = uri.getRawQuery();
        String length = request.headers.get("content-length");
        if (length != null) {
            // If the stream ends before Content-Length bytes arrive, the remaining bytes stay zero
            // instead of failing.
            request.body = readBytes(in, Integer.parseInt(length.trim()));
        }
        // The app puts Base64 values in its queries unescaped: there a '+' is itself; in a form body it is a space.
        parseForm(request.query, request.params, false);
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params, true);
        }
        Handler handler = request.host == null ? null : handlers.get(request.host.toLowerCase(Locale.ROOT));
        Reply reply;
        try {
            reply = handler == null ? new Reply(404, "text/plain", new byte[0]) : handler.serve(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", new byte[0]);
        }
        // Every status other than 200 carries the reason phrase Error, whatever the code.
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(reply.body);
        out.flush();
    }

    private static void parseForm(String form, Map<String, String> into, boolean plusIsSpace) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(plusIsSpace ? value : value.replace("+", "%2B"), "UTF-8"));
        }
    }

    private static void readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return data;
    }
}
