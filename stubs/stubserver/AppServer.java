/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * own HTTP server. It listens on this machine at the address that ExtConstants names and answers
 * from a data file (see server-data.json beside it): the caller's country, the app's info, a user
 * id for each device and the posts dated today. Each request and answer is printed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vn.cytatro.infree.config.ExtConstants;

public class AppServer {
    private static HttpServer server;
    private static File dataFile;
    private static final Map<String, String> userIds = new HashMap<>();

    /** Starts the server once; a later call only points it at another data file. */
    public static synchronized void start(File data) throws IOException {
        dataFile = data;
        if (server != null) {
            return;
        }
        URI uri = URI.create(ExtConstants.SERVER);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", AppServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            answer = answer(path, params(body), exchange.getRemoteAddress().getAddress().getHostAddress(), data).toString();
        } catch (Exception e) {
            answer = "{\"result\":\"ERROR\"}";
        }
        System.out.println("server: " + path + " " + body + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> params(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject answer(String path, Map<String, String> params, String caller, JSONObject data) throws Exception {
        JSONObject out = new JSONObject();
        if (path.equals("/ip")) {
            return out.put("country", data.getJSONObject("countries").optString(caller, ""));
        }
        boolean withDevice = !path.equals("/api/get_app_info");
        String device = params.getOrDefault("device_id", "");
        String checksum = md5(ExtConstants.APP_ID + params.get("request_id") + ExtConstants.SECRET_KEY + (withDevice ? device : ""));
        if (!ExtConstants.APP_ID.equals(params.get("app_id")) || !checksum.equals(params.get("checksum"))) {
            return out.put("result", "WRONG_CHECKSUM");
        }
        out.put("result", "OK");
        switch (path) {
            case "/api/get_app_info":
                JSONObject info = data.getJSONObject("app_info");
                for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    out.put(key, info.get(key));
                }
                return out.put("ip_address", caller);
            case "/api/login_by_device_id":
                synchronized (userIds) {
                    if (!userIds.containsKey(device)) {
                        userIds.put(device, String.valueOf(1000 + userIds.size()));
                    }
                    return out.put("user_id", userIds.get(device));
                }
            case "/api/get_today_postdata":
                String today = LocalDate.now().toString();
                JSONArray newPosts = new JSONArray();
                JSONArray posts = data.getJSONArray("newposts");
                for (int i = 0; i < posts.length(); i++) {
                    if (posts.getJSONObject(i).getString("created_at").startsWith(today)) {
                        newPosts.put(posts.getJSONObject(i));
                    }
                }
                out.put("today_total_newposts", newPosts.length());
                if ("1".equals(params.get("only_check"))) {
                    return out;
                }
                out.put("today", today);
                out.put("daily_postdata", backquoted(new JSONObject().put("newposts", newPosts)));
                out.put("post_to_update", backquoted(new JSONObject().put("updatepost", data.getJSONArray("updatepost"))));
                return out.put("cat_to_update", backquoted(new JSONObject().put("updatecat", data.getJSONArray("updatecat"))));
            default:
                return out.put("result", "UNKNOWN");
        }
    }

    /** The post lists travel as strings with ` for each ". */
    private static String backquoted(JSONObject json) {
        return json.toString().replace('"', '`');
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
