package standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.telnotra.ads.AlpSecurityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the ad/update server (dev.adserver.example): answers {@code cmd=Multi} with one of
 * the named answers of data/ads.json ({"key", "update_config", "promotion_config"}), the one its
 * "serve" entry names unless a test chose another. A config
 * given as a list of entries is sent encrypted for the device named in the request's sig, as
 * com.telnotra.ads.AlpSecurityUtil reads it; a config "0" (keep the stored one) goes as it is.
 */
public final class AdServer implements StandInServer.Site {

    private static volatile String sAnswer;

    /** Chooses the named answer of data/ads.json that the server gives from now on. */
    public static void serve(String answer) {
        sAnswer = answer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.query(exchange);
        if (!"Multi".equals(params.get("cmd")) || params.get("sig") == null) {
            StandInServer.reply(exchange, 400, "text/plain", "cmd=Multi&sig=... only".getBytes("UTF-8"));
            return;
        }
        String request = AlpSecurityUtil.decrypt(params.get("sig"), "Multi");
        String deviceId = Uri.parse("?" + request).getQueryParameter("device_id");
        try {
            JSONObject answers = new JSONObject(StandInServer.readData("ads.json"));
            JSONObject answer = answers.getJSONObject(sAnswer != null ? sAnswer : answers.getString("serve"));
            JSONObject reply = new JSONObject().put("key", answer.getLong("key"));
            for (String name : new String[] {"update_config", "promotion_config"}) {
                Object config = answer.opt(name);
                if (config instanceof JSONArray) {
                    config = AlpSecurityUtil.encrypt(config.toString(), answer.getLong("key") + deviceId);
                }
                reply.putOpt(name, config);
            }
            StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
