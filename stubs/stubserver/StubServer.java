/*
 * Serves the endpoint groups and the data files over HTTP and TLS on one loopback port, following
 * HTTP/1.1 only in part.
 */
package stubserver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for every server the app calls (the app's own server, its media hosts and the other
 * platforms): one HTTP and HTTPS server on a free loopback port. With the system property
 * "vidapp.server" set to its address, Config.url sends each host to it under its own path
 * (http://app.example/a.php is served at /app.example/a.php).
 * Endpoint groups register handlers by path (handlers run one at a time, so a group's in-memory
 * state needs no locking); a GET that no handler takes is answered from the files under
 * data/files/&lt;host&gt;/&lt;path&gt;.
 */
public final class StubServer {

    /**
     * Answers one request.
     */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /**
     * A group of endpoints with its data and its in-memory state; a fresh instance is
     * registered on every reset.
     */
    public interface Endpoints {
        void register(StubServer server);
    }

    /**
     * The endpoint groups; a new one is added here. The app data and the account scripts share
     * one reading of data/apps.
     */
    private static Endpoints[] newEndpoints() {
        Map<String, Map<String, Object>> apps = AppDataEndpoints.loadApps();
        return new Endpoints[]{new AppDataEndpoints(apps), new ScheduleEndpoints(), new AccountEndpoints(apps),
                new VhxEndpoints(), new PivotshareEndpoints(), new YouTubeEndpoints(), new KajabiEndpoints(),
                new BrowseEndpoints(), new CommentEndpoints()};
    }

    /**
     * The hosts whose addresses in the served data are rewritten to this server.
     */
    public static final String[] HOSTS = {"app.example", "appbuilder.example", "images.example",
            "media-cdn.example", "cdn.example", "s3.amazonaws.com", "api.vhx.tv", "www.vhx.tv",
            "api.pivotshare.com", "www.googleapis.com", "kajabi.example"};

    private static final File HOME = new File(System.getProperty("user.dir"), "stubs/stubserver");
    private static final String STORE_PASSWORD = "stubserver";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static StubServer instance;

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final File filesRoot = new File(dataDir(), "files").getCanonicalFile();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixHandlers = new LinkedHashMap<String, Handler>();

    private StubServer() throws Exception {
        KeyStore keyStore = loadKeyStore();
        sslContext = sslContext(keyStore);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        trustCertificate(keyStore.getCertificate("stubserver"));
        reset();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stubserver");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the server once per class loader, points the app at it ("vidapp.server") and makes
     * the JVM trust its certificate. Returns the running server.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("vidapp.server", instance.url());
        return instance;
    }

    /**
     * The server's address, e.g. http://127.0.0.1:40123.
     */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /**
     * Drops every handler and its state and registers fresh endpoint groups.
     */
    public synchronized void reset() {
        handlers.clear();
        prefixHandlers.clear();
        for (Endpoints endpoints : newEndpoints()) {
            endpoints.register(this);
        }
    }

    /**
     * Answers requests for one path, e.g. "/app.example/manage_your_apps_dev/get_app_data.php".
     */
    public synchronized void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /**
     * Answers requests for every path that starts with the prefix (the longest prefix wins).
     */
    public synchronized void handlePrefix(String prefix, Handler handler) {
        prefixHandlers.put(prefix, handler);
    }

    /**
     * The folder of the server's data files, stubs/stubserver/data in the project (the working
     * folder of tests and of the start command).
     */
    public static File dataDir() {
        return new File(HOME, "data");
    }

    /**
     * The text with each known host's address (http or https) turned into this server's, the way
     * a real server names its own files.
     */
    public String localize(String text) {
        String local = "127.0.0.1:" + serverSocket.getLocalPort() + "/";
        for (String host : HOSTS) {
            text = text.replace("://" + host + "/", "://" + local + host + "/");
        }
        return text;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One request per connection; a first byte of 0x16 (a TLS handshake) gets TLS on the same
     * socket.
     */
    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream rawIn = socket.getInputStream();
            int first = rawIn.read();
            if (first < 0) {
                socket.close();
                return;
            }
            InputStream in;
            OutputStream out;
            Socket connection = socket;
            if (first == 0x16) {
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                        new ByteArrayInputStream(new byte[]{(byte) first}), true);
                ssl.setUseClientMode(false);
                connection = ssl;
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
            } else {
                PushbackInputStream pushback = new PushbackInputStream(rawIn, 1);
                pushback.unread(first);
                in = pushback;
                out = socket.getOutputStream();
            }
            Request request = Request.read(in);
            Response response;
            if (request == null) {
                response = Response.status(400, "Bad request");
            } else {
                try {
                    response = dispatch(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = Response.status(500, String.valueOf(e));
                }
            }
            write(response, request, new BufferedOutputStream(out));
            connection.close();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private Response dispatch(Request request) throws Exception {
        Handler handler;
        synchronized (this) {
            handler = handlers.get(request.path);
            if (handler == null) {
                String longest = null;
                for (String prefix : prefixHandlers.keySet()) {
                    if (request.path.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) {
                        longest = prefix;
                    }
                }
                handler = longest == null ? null : prefixHandlers.get(longest);
            }
        }
        if (handler != null) {
            synchronized (this) {
                return handler.handle(request);
            }
        }
        return serveFile(request);
    }

    /**
     * GET of a file under data/files (the path is host/path), with byte ranges.
     */
    private Response serveFile(Request request) throws IOException {
        File file = new File(filesRoot, request.path).getCanonicalFile();
        if (!request.method.equals("GET") && !request.method.equals("HEAD")) {
            // This 405, like the 405s the handlers build with Response.status, carries no Allow
            // header, which RFC 9110 requires on that status.
            return Response.status(405, "Method not allowed");
        }
        if (!file.getPath().startsWith(filesRoot.getPath() + File.separator) || !file.isFile()) {
            return Response.status(404, "Not found: " + request.path);
        }
        byte[] data = Files.readAllBytes(file.toPath());
        Response response = new Response(200, contentType(file.getName()), data);
        response.headers.put("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(request.header("Range"));
        if (range.matches()) {
            // A range whose end is below its start, such as bytes=5-2, gives a negative array size
            // and so a 500, and a start past the int range gives a NumberFormatException and a
            // 500; RFC 9110 asks for a 416 in both cases.
            int start = Integer.parseInt(range.group(1));
            int end = range.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(range.group(2)), data.length - 1);
            if (start >= data.length) {
                Response unsatisfiable = Response.status(416, "Range not satisfiable");
                unsatisfiable.headers.put("Content-Range", "bytes */" + data.length);
                return unsatisfiable;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            response = new Response(206, response.contentType, part);
            response.headers.put("Accept-Ranges", "bytes");
            response.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        return response;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".pdf", "application/pdf"},
                {".mp3", "audio/mpeg"}, {".mp4", "video/mp4"}, {".m3u8", "application/vnd.apple.mpegurl"},
                {".html", "text/html; charset=utf-8"}, {".json", "application/json; charset=utf-8"}};
        for (String[] type : types) {
            if (lower.endsWith(type[0])) {
                return type[1];
            }
        }
        return "application/octet-stream";
    }

    private static void write(Response response, Request request, OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        // Every answer closes its connection, so each connection carries one request, while
        // HTTP/1.1 keeps connections open by default.
        head.append("Connection: close\r\n");
        // No Date header is added here, though RFC 9110 has an origin server with a clock send
        // one; only answers built by DataFolder.answer carry it.
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (request == null || !request.method.equals("HEAD")) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 206: return "Partial Content";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 422: return "Unprocessable Entity";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(HOME, "stubserver.p12"));
        try {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }

    private static SSLContext sslContext(KeyStore keyStore) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The JVM's HTTPS clients trust this server's certificate: HttpsURLConnection (Volley, Glide,
     * downloads) by its default socket factory, others (OkHttp) by javax.net.ssl.trustStore, a
     * store that holds this certificate alone.
     */
    private void trustCertificate(Certificate certificate) {
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("stubserver", certificate);
            File trustFile = new File(System.getProperty("java.io.tmpdir"), "stubserver-trust-" + serverSocket.getLocalPort() + ".p12");
            OutputStream out = Files.newOutputStream(trustFile.toPath());
            try {
                trusted.store(out, STORE_PASSWORD.toCharArray());
            } finally {
                out.close();
            }
            trustFile.deleteOnExit();
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
            client.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stub server certificate not trusted", e);
        }
    }

    /**
     * An HTTP request: method, path (without the query), query and form parameters, headers and
     * body.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final Map<String, String> form = new LinkedHashMap<String, String>();
        public final Map<String, String> headers;
        public final byte[] body;

        /**
         * The headers are a map that ignores the case of names.
         */
        Request(String method, String target, byte[] body, Map<String, String> headers) {
            this.method = method;
            this.headers = headers;
            this.body = body;
            int question = target.indexOf('?');
            // URLDecoder turns + into a space in the path as well, while RFC 3986 keeps + as
            // itself in a path, so a path with + reaches the handler or file with a space instead.
            this.path = decode(question < 0 ? target : target.substring(0, question));
            if (question >= 0) {
                parseParams(target.substring(question + 1), query);
            }
            if (header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        /**
         * A form field, else a query parameter, else "".
         */
        public String param(String name) {
            String value = form.get(name);
            if (value == null) {
                value = query.get(name);
            }
            return value == null ? "" : value;
        }

        /**
         * A header (any case), else "".
         */
        public String header(String name) {
            String value = headers.get(name);
            return value == null ? "" : value;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The "user:password" of a Basic Authorization header, decoded; null without one.
         */
        public String basicCredentials() {
            String authorization = header("Authorization");
            if (!authorization.startsWith("Basic ")) {
                return null;
            }
            try {
                return new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        static Request read(InputStream in) throws IOException {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return null;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return null;
            }
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            String line;
            // A repeated header keeps only its last value, while RFC 9110 lets a recipient join
            // the values of a repeated field into one comma-separated list.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            // The body is read by Content-Length alone, so a chunked body, which RFC 9112 requires
            // a server to accept, is not read and its form fields are lost.
            int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0;
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int count = in.read(body, read, length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new Request(parts[0], parts[1], body, headers);
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\n') {
                    break;
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c < 0 && line.size() == 0) {
                return null;
            }
            return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        }

        private static void parseParams(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                into.put(decode(name), decode(value));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }
    }

    /**
     * An HTTP answer.
     */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * A JSON answer with HTTP 200; the value is a Json value (map, list, text...) or JSON text.
         */
        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response json(int status, Object value) {
            String text = value instanceof String ? (String) value : Json.write(value);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status, String message) {
            return new Response(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }
}
