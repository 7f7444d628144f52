// Stand-in replacement for the app's own backend (Config.BASE_URL_API), which is not here: a small HTTP server
// on 127.0.0.1 serving the endpoints data/api/ApiManager.kt calls and the privacy page UrlFormatter builds,
// keeping its users and receipts in memory for as long as it runs. Written from the app's callers only.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {

    /** Config.MAIN_TOKEN: sent by PIN recovery, authenticate and register. */
    static final String MAIN_TOKEN = "MAIN_TOKEN_PLACEHOLDER";
    /** Config.PREFIX below the base URL. */
    static final String PREFIX = "/v2/api/";

    static final int OK = 200, BAD_REQUEST = 400, UNAUTHORIZED = 401, FORBIDDEN = 403, CONFLICT = 409;

    private static final DateTimeFormatter CREATED_ON =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    static final class User {
        long id;
        String name, email, pin, fbUserId, token;
        boolean safe;
    }

    /** The fields of the app's data/api/models/Receipt, plus the Box account the file went to. */
    static final class Receipt {
        long id;
        String currencyCode, price, contents, tax, paymentMethod, natureOfCost, fileName, boxAccountId;
        long userId;
        String createdOn;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final List<Receipt> receipts = new ArrayList<>();
    private long lastUserId, lastReceiptId;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /** Base URL ending with "/", for Config.BASE_URL_API (system property pilvimappi.api.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + backend.url());
    }

    // The single dispatcher thread handles one exchange at a time, so the lists need no locking.
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            if (route != null && route.endsWith("/")) route = route.substring(0, route.length() - 1);
            String method = ex.getRequestMethod();

            if ("privacy".equals(route) && method.equals("GET")) {
                send(ex, 200, "text/html; charset=utf-8", PRIVACY_PAGE);
                return;
            }
            Map<String, Object> answer = route == null ? null : route(ex, method, route);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", gson.toJson(answer(404, "Not found")));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(HttpExchange ex, String method, String route) throws IOException {
        String token = ex.getRequestHeaders().getFirst("Token");
        boolean post = method.equals("POST");

        if (post && (route.equals("pinRecoveryEmail") || route.equals("authenticate") || route.equals("user"))) {
            if (!MAIN_TOKEN.equals(token)) return answer(UNAUTHORIZED, "Wrong token");
            JsonObject body = body(ex);
            if (body == null) return answer(BAD_REQUEST, "Body is not a JSON object");
            switch (route) {
                case "pinRecoveryEmail": return sendPinRecoveryEmail(body);
                case "authenticate": return authenticate(body);
                default: return register(body);
            }
        }
        boolean userPath = route.startsWith("user/") && route.indexOf('/', 5) < 0;
        if (!(userPath && (post || method.equals("DELETE"))) && !(route.equals("receipt") && (post || method.equals("GET")))) {
            return null;
        }
        User user = userByToken(token);
        if (user == null) return answer(UNAUTHORIZED, "Wrong token");

        if (userPath) {
            long id;
            try {
                id = Long.parseLong(route.substring(5));
            } catch (NumberFormatException e) {
                return answer(BAD_REQUEST, "User id is not a number");
            }
            if (id != user.id) return answer(FORBIDDEN, "The token belongs to another user");
            if (!post) return deleteUser(user);
            JsonObject body = body(ex);
            return body == null ? answer(BAD_REQUEST, "Body is not a JSON object") : updateUser(user, body);
        }
        if (post) {
            JsonObject body = body(ex);
            return body == null ? answer(BAD_REQUEST, "Body is not a JSON object") : addReceipt(user, body);
        }
        return getReceipts(user, query(ex.getRequestURI().getRawQuery()));
    }

    private Map<String, Object> sendPinRecoveryEmail(JsonObject body) {
        String email = field(body, "email");
        if (email == null) return answer(BAD_REQUEST, "Missing field: email");
        User user = userByEmail(email);
        if (user == null) return answer(UNAUTHORIZED, "No user with this email");
        user.pin = String.valueOf(1000 + random.nextInt(9000));
        user.safe = false;
        // "Sends" the temporary PIN: the server's output stands for the email.
        System.out.println("PIN for " + user.email + ": " + user.pin);
        return answer(OK, "A temporary PIN was sent to " + user.email);
    }

    private Map<String, Object> authenticate(JsonObject body) {
        String email = field(body, "email"), pin = field(body, "pin");
        if (email == null || pin == null) return answer(BAD_REQUEST, "Missing field: " + (email == null ? "email" : "pin"));
        User user = userByEmail(email);
        if (user == null || !pin.equals(user.pin)) return answer(UNAUTHORIZED, "Wrong email or PIN");
        return signedIn(user);
    }

    /** Registers by email and PIN, or by Facebook id; a known Facebook id signs its user in again. */
    private Map<String, Object> register(JsonObject body) {
        String fbUserId = field(body, "fbUserId");
        if (fbUserId != null) {
            for (User user : users) {
                if (fbUserId.equals(user.fbUserId)) return signedIn(user);
            }
        }
        String name = field(body, "name"), email = field(body, "email"), pin = field(body, "pin");
        String missing = name == null ? "name" : email == null ? "email" : pin == null && fbUserId == null ? "pin" : null;
        if (missing != null) return answer(BAD_REQUEST, "Missing field: " + missing);
        if (userByEmail(email) != null) return answer(CONFLICT, "This email is already taken");

        User user = new User();
        user.id = ++lastUserId;
        user.name = name;
        user.email = email;
        user.pin = pin;
        user.fbUserId = fbUserId;
        user.token = UUID.randomUUID().toString();
        user.safe = true;
        users.add(user);
        return signedIn(user);
    }

    private Map<String, Object> updateUser(User user, JsonObject body) {
        String email = field(body, "email");
        String pin = field(body, "pin");
        if (email == null && pin == null) return answer(BAD_REQUEST, "Missing field: email or pin");
        if (email != null) {
            User owner = userByEmail(email);
            if (owner != null && owner != user) return answer(CONFLICT, "This email is already taken");
            user.email = email;
        }
        if (pin != null) {
            user.pin = pin;
            user.safe = true;
        }
        return answer(OK, "User updated");
    }

    private Map<String, Object> deleteUser(User user) {
        users.remove(user);
        receipts.removeIf(receipt -> receipt.userId == user.id);
        return answer(OK, "User deleted");
    }

    /** The receipt belongs to the token's user. */
    private Map<String, Object> addReceipt(User user, JsonObject body) {
        String currencyCode = field(body, "currencyCode");
        if (currencyCode == null) return answer(BAD_REQUEST, "Missing field: currencyCode");
        Receipt receipt = new Receipt();
        receipt.id = ++lastReceiptId;
        receipt.currencyCode = currencyCode;
        receipt.price = field(body, "price");
        receipt.contents = field(body, "contents");
        receipt.tax = field(body, "tax");
        receipt.paymentMethod = field(body, "paymentMethod");
        receipt.natureOfCost = field(body, "natureOfCost");
        receipt.fileName = field(body, "fileName");
        receipt.boxAccountId = field(body, "boxAccountId");
        receipt.userId = user.id;
        receipt.createdOn = CREATED_ON.format(Instant.now());
        receipts.add(receipt);
        return answer(OK, "Receipt added");
    }

    /** The user's receipts with an id above offset, oldest first, at most count. */
    private Map<String, Object> getReceipts(User user, Map<String, String> query) {
        long offset;
        int count;
        try {
            if (query.get("offset") == null || query.get("count") == null) {
                return answer(BAD_REQUEST, "Missing field: " + (query.get("offset") == null ? "offset" : "count"));
            }
            offset = Long.parseLong(query.get("offset"));
            count = Integer.parseInt(query.get("count"));
        } catch (NumberFormatException e) {
            return answer(BAD_REQUEST, "offset and count must be numbers");
        }
        List<Receipt> page = new ArrayList<>();
        for (Receipt receipt : receipts) {
            if (page.size() >= count) break;
            if (receipt.userId == user.id && receipt.id > offset) page.add(receipt);
        }
        Map<String, Object> answer = answer(OK, "OK");
        answer.put("receipts", page);
        return answer;
    }

    private Map<String, Object> signedIn(User user) {
        Map<String, Object> answer = answer(OK, "OK");
        answer.put("id", user.id);
        answer.put("token", user.token);
        answer.put("safe", user.safe);
        return answer;
    }

    private User userByToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) return user;
        }
        return null;
    }

    private User userByEmail(String email) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static Map<String, Object> answer(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    /** A field's text, or null when it is absent, null or blank. */
    private static String field(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) return null;
        String text = value.getAsString().trim();
        return text.isEmpty() ? null : text;
    }

    /** The request body as a JSON object (empty for no body), or null when it is not one. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement json = JsonParser.parseString(text);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final String PRIVACY_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Privacy policy</title></head><body>\n<h1>Privacy policy</h1>\n"
            + "<p>The app keeps your name, email and PIN to sign you in, and the details of each receipt you upload"
            + " (price, tax, payment method, nature of cost, file name) to show your history.</p>\n"
            + "<p>Receipt files go to your own Box folder. Deleting your account deletes your data here.</p>\n"
            + "</body></html>\n";
}
