// Stand-in for the app's web API server, which can't be had here: a small working replacement on
// localhost with only the endpoints that the app calls. Users, points, reset codes, banner, prices,
// media, campaigns and counts live in memory, seeded from api-data.json beside this file; every
// answer is computed from the request. Tests and the start run it in their own JVM.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static ApiServer running;

    private final String baseUrl;
    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** The seeded data as it changes: settings, users (with points), banner, prices, media */
    public JSONObject data;
    /** Counts by "bannerClick/ id" and "errorCount/ username media_id type" */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();
    public final Map<String, String> resetCodes = new HashMap<>();
    public final List<JSONObject> campaigns = new ArrayList<>();

    private ApiServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Starts the server on the port of baseUrl once, and gives it back with its data seeded anew. */
    public static synchronized ApiServer start(String baseUrl) throws IOException {
        if (running == null) {
            ApiServer server = new ApiServer(baseUrl);
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", URI.create(baseUrl).getPort()), 0);
            http.createContext("/", server::handle);
            http.start();
            server.http = http;
            running = server;
        }
        running.reset();
        return running;
    }

    /** Stops answering, as a server that is down; the next start() starts it again. */
    public static synchronized void stop() {
        running.http.stop(0);
        running = null;
    }

    public synchronized void reset() {
        try {
            data = new JSONObject(new String(read("api-data.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        counts.clear();
        resetCodes.clear();
        campaigns.clear();
    }

    private static byte[] read(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.startsWith("img/")) {
            body = read(path.substring(4));
            type = "image/png";
        } else {
            String answer;
            try {
                answer = answer(path, postData(exchange));
            } catch (JSONException | IllegalArgumentException e) {
                answer = error("400", "Bad request: " + e.getMessage());
            }
            body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            status = 404;
            body = error("404", "Not found").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The form field post_data: a JSON object, Base64-encoded (helper.DataSecurity)
    private static JSONObject postData(HttpExchange exchange) throws IOException, JSONException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.startsWith("post_data=") && pair.length() > "post_data=".length()) {
                String value = URLDecoder.decode(pair.substring("post_data=".length()), "UTF-8");
                return new JSONObject(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
            }
        }
        return new JSONObject();
    }

    private static String ok(Object apiData) throws JSONException {
        return new JSONObject().put("api_code", "200").put("api_data", apiData).toString();
    }

    private static String error(String code, String message) {
        try {
            return new JSONObject().put("api_code", code).put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String answer(String endpoint, JSONObject req) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        String username = req.optString("username");
        JSONObject user = users.optJSONObject(username);
        switch (endpoint) {
            case "getAppUser/":
                return appUser(req, users);
            case "getBanner/":
                JSONObject banner = data.optJSONObject("banner");
                if (banner == null) {
                    return error("404", "No banner");
                }
                return ok(new JSONObject().put("image_path", baseUrl + "img/" + banner.getString("image"))
                        .put("banner_url", banner.getString("banner_url"))
                        .put("banner_id", banner.getInt("banner_id")));
            case "bannerClick/":
                return ok(count("bannerClick/ " + req.getString("banner_id")));
            case "errorCount/":
                return ok(count("errorCount/ " + username + " " + req.getString("media_id") + " " + req.getString("type")));
            case "recoverPassword/":
                if (user == null) {
                    return error("404", "User not found");
                }
                int code = 100000 + random.nextInt(900000);
                resetCodes.put(username, String.valueOf(code));
                return ok(code);
            case "updatePassword/":
                if (user == null || !req.optString("otp").equals(resetCodes.get(username))) {
                    return error("401", "Invalid reset code");
                }
                resetCodes.remove(username);
                user.put("password", req.getString("password"));
                return ok("Password changed successfully");
            case "getPointPrice/":
                return ok(data.getJSONArray("prices"));
            case "getMediaDetail/":
                return mediaDetail(req);
            case "addYTCampaign/":
                return campaign(req, user);
            case "addPoints/":
                JSONObject product = product(req.optString("product_id"));
                if (user == null || product == null) {
                    return error("404", user == null ? "User not found" : "Unknown product");
                }
                user.put("points", user.getInt("points") + product.getInt("points"));
                return ok(user.getInt("points"));
            default:
                return null;
        }
    }

    private int count(String key) {
        return counts.merge(key, 1, Integer::sum);
    }

    // signup "1" registers, then both log in
    private String appUser(JSONObject req, JSONObject users) throws JSONException {
        String username = req.getString("username");
        if ("1".equals(req.optString("signup"))) {
            if (users.has(username)) {
                return error("409", "Username already exists");
            }
            users.put(username, new JSONObject().put("password", req.getString("password"))
                    .put("points", data.getInt("new_user_points")));
            JSONObject referrer = users.optJSONObject(req.optString("referral"));
            if (referrer != null && !username.equals(req.optString("referral"))) {
                referrer.put("points", referrer.getInt("points") + data.getInt("referral_points"));
            }
        }
        JSONObject user = users.optJSONObject(username);
        if (user == null || !user.getString("password").equals(req.optString("password"))) {
            return error("401", "Invalid username or password");
        }
        user.put("device_id", req.optString("device_id")).put("firebase_token", req.optString("firebase_token"));
        JSONObject apiData = new JSONObject(data.getJSONObject("settings").toString());
        return ok(apiData.put("yt_credits", user.getInt("points")));
    }

    private String mediaDetail(JSONObject req) throws JSONException {
        Matcher link = linkMatcher(req);
        if (!link.matches()) {
            return error("400", "Invalid link");
        }
        String id = link.group("id");
        JSONObject media = data.getJSONObject("media").optJSONObject(id);
        if (media == null) {
            return error("404", "Media not found");
        }
        return ok(new JSONObject().put("media_id", id).put("title", media.getString("title"))
                .put("image", baseUrl + "img/" + media.getString("image")));
    }

    // Charges wanted x the campaign price of the type (1 subscribers, 2 likes)
    private String campaign(JSONObject req, JSONObject user) throws JSONException {
        if (user == null) {
            return error("404", "User not found");
        }
        if (!linkMatcher(req).matches()) {
            return error("400", "Invalid link");
        }
        int wanted = Integer.parseInt(req.getString("wanted"));
        int cost = wanted * data.getJSONObject("settings").getJSONObject("campaign_credits").getInt(typeKey(req));
        if (wanted <= 0 || cost > user.getInt("points")) {
            return error("402", "Not enough points for this order");
        }
        user.put("points", user.getInt("points") - cost);
        campaigns.add(new JSONObject(req.toString()));
        return ok(user.getInt("points"));
    }

    private String typeKey(JSONObject req) {
        return "1".equals(req.optString("type")) ? "sub" : "like";
    }

    private Matcher linkMatcher(JSONObject req) throws JSONException {
        String pattern = data.getJSONObject("settings").getJSONObject("exp").getJSONObject(typeKey(req)).getString("pattern");
        return Pattern.compile(pattern).matcher(req.optString("media_url"));
    }

    private JSONObject product(String productId) throws JSONException {
        JSONArray prices = data.getJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            if (prices.getJSONObject(i).getString("product_id").equals(productId)) {
                return prices.getJSONObject(i);
            }
        }
        return null;
    }
}
