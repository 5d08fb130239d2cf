package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the newsletter SDK's server (newsletter.sdk.example): POST /subscribe with the form
 * fields email and productKey records the address for the product and answers 200; a missing key
 * or a bad address gets 400.
 */
public final class NewsletterServer implements StandInServer.Site {

    private static final Map<String, Set<String>> SUBSCRIBERS = new HashMap<String, Set<String>>();

    /** The addresses subscribed to the product's newsletter. */
    public static synchronized Set<String> subscribers(String productKey) {
        Set<String> emails = SUBSCRIBERS.get(productKey);
        return emails == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(emails);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !"/subscribe".equals(exchange.getRequestURI().getPath())) {
            StandInServer.reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        Map<String, String> form = StandInServer.form(new String(StandInServer.readBody(exchange), "UTF-8"));
        String email = form.get("email");
        String productKey = form.get("productKey");
        if (productKey == null || productKey.isEmpty() || email == null
                || !email.matches(StandInServer.EMAIL_PATTERN)) {
            StandInServer.reply(exchange, 400, "text/plain", "bad request".getBytes("UTF-8"));
            return;
        }
        synchronized (NewsletterServer.class) {
            Set<String> emails = SUBSCRIBERS.get(productKey);
            if (emails == null) {
                emails = new LinkedHashSet<String>();
                SUBSCRIBERS.put(productKey, emails);
            }
            emails.add(email);
        }
        StandInServer.reply(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
    }
}
