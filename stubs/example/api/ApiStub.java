// Stand-in for the app's PHP API server (MainActivity.API_URL), which can't be had here:
// an HTTP server on 127.0.0.1 that does the two pages' work in memory and answers {"msg": ...}.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves HTTP on a free loopback port, passing each request body under /php/ to the synchronized
 * answer, which keeps refer codes and last bonus days per id in memory; replies are {"msg": ...},
 * with status 400 for unparsable JSON or an unknown page.
 */
public class ApiStub {
    final Map<String, String> refers = new HashMap<>();
    final Map<String, LocalDate> bonusDays = new HashMap<>();

    // Starts the server at a free port and returns its base URL, for MainActivity.API_URL.
    public static String start() throws IOException {
        final ApiStub api = new ApiStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/php/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String page = exchange.getRequestURI().getPath().substring("/php/".length());
                String msg;
                try {
                    msg = api.answer(page, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    msg = null;
                }
                byte[] body = ("{\"msg\":" + JSONObject.quote(msg) + "}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(msg == null ? 400 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/php/";
    }

    synchronized String answer(String page, JSONObject call) {
        String id = call.optString("id");
        if (page.equals("add_refer_friend.php")) {
            if (call.optString("refered_id").equals(id)) {
                return "You can not use your own refer code!";
            }
            if (refers.containsKey(id)) {
                return "You have already added a refer code!";
            }
            refers.put(id, call.optString("refered_id"));
            return "added";
        }
        if (page.equals("daily_bonus.php")) {
            LocalDate today = LocalDate.now();
            if (today.equals(bonusDays.get(id))) {
                return "no";
            }
            if (call.optString("update").equals("true")) {
                bonusDays.put(id, today);
            }
            return "yes";
        }
        return null;
    }
}
