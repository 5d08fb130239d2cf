package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the web servers the app names by fixed host names: one small HTTP server on port 80
 * that answers each request by its Host header. The hosts file given to the JVM as
 * jdk.net.hosts.file maps those names to this machine; the server listens on the address it maps
 * them to. Each site it serves registers itself in SITES.
 */
public final class StandInServer {

    /** One stand-in site: answers every request sent to its host name. */
    public interface Site {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** What the subscription servers take for an e-mail address. */
    public static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+";

    /** Data files of the stand-in sites. */
    public static final File DATA_DIR = new File("stubs/standin/data");

    private static final Map<String, Site> SITES = new LinkedHashMap<String, Site>();

    private static HttpServer sServer;

    static {
        SITES.put("dev.adserver.example", new AdServer());
        SITES.put("subscription.bookservice.example", new SubscriptionServer());
        SITES.put("newsletter.sdk.example", new NewsletterServer());
        Site bookSites = new BookSites();
        SITES.put("www.feedbooks.com", bookSites);
        SITES.put("www.blazerbook.com", bookSites);
        SITES.put("www.avayewn.com", bookSites);
        SITES.put("www.smashwords.com", bookSites);
        SITES.put("www.shucang.com", bookSites);
    }

    private StandInServer() {
    }

    /**
     * Starts the server once; later calls do nothing.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile == null || SITES.isEmpty()) {
            throw new IOException("no hosts file (jdk.net.hosts.file) or no site to serve");
        }
        InetAddress address = InetAddress.getByName(SITES.keySet().iterator().next());
        sServer = HttpServer.create(new InetSocketAddress(address, 80), 0);
        sServer.createContext("/", StandInServer::dispatch);
        sServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        sServer.start();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Site site = host == null ? null : SITES.get(host.replaceFirst(":\\d+$", "").toLowerCase());
            if (site == null) {
                reply(exchange, 404, "text/plain", "no such host".getBytes("UTF-8"));
            } else {
                site.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query parameters of a request, decoded. */
    public static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** The fields of a URL-encoded form (a query string or a form body), decoded. */
    public static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] body = in.readAllBytes();
        in.close();
        return body;
    }

    public static String readData(String name) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(new File(DATA_DIR, name)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }
}
