package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's subscription server (subscription.bookservice.example). Each POST carries
 * a JSON body {"Email":…,"PackageName":…}; /subscribe keeps the address for the package,
 * /unsubscribe drops it (404 when it was not kept), /subValidate answers true or false. A body
 * without both fields or with a bad address gets 400.
 */
public final class SubscriptionServer implements StandInServer.Site {

    private static final Map<String, Set<String>> SUBSCRIBERS = new HashMap<String, Set<String>>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", "POST only".getBytes("UTF-8"));
            return;
        }
        String email;
        String packageName;
        try {
            JSONObject body = new JSONObject(new String(StandInServer.readBody(exchange), "UTF-8"));
            email = body.getString("Email");
            packageName = body.getString("PackageName");
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, "text/plain", "bad request".getBytes("UTF-8"));
            return;
        }
        if (!email.matches(StandInServer.EMAIL_PATTERN) || packageName.isEmpty()) {
            StandInServer.reply(exchange, 400, "text/plain", "bad address".getBytes("UTF-8"));
            return;
        }
        int code = 200;
        String answer = "OK";
        synchronized (SubscriptionServer.class) {
            Set<String> emails = SUBSCRIBERS.get(packageName);
            if (emails == null) {
                emails = new LinkedHashSet<String>();
                SUBSCRIBERS.put(packageName, emails);
            }
            if ("/subscribe".equals(path)) {
                emails.add(email);
            } else if ("/unsubscribe".equals(path)) {
                if (!emails.remove(email)) {
                    code = 404;
                    answer = "not subscribed";
                }
            } else if ("/subValidate".equals(path)) {
                answer = String.valueOf(emails.contains(email));
            } else {
                code = 404;
                answer = "not found";
            }
        }
        StandInServer.reply(exchange, code, "text/plain", answer.getBytes("UTF-8"));
    }
}
