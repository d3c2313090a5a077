/*
 * Stands in for the app's REST server, the address that R.string.centurion_url names
 * (http://localhost:8089/), which can't be had here. A small HTTP server on loopback, in memory, seeded anew at each
 * start from stubs/server/seed.json. It answers the calls of api.MobifyApi and app.rankings.api.RankingApi, the
 * OAuth and task preview pages that the app's WebViews open and the media files that its data names, with the rules
 * those calls imply: e-mail and password, tokens, paging, counters, points and rankings, joins. The e-mail it would
 * send (the password reset link) is printed on standard output. Written from the app's calls alone.
 * Run: java -cp <test class path> centurion.Server [port] (stubs/start does); tests: Server.start(port), Server.stop().
 */
package centurion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

public class Server {

    static final int PAGE_SIZE = 10;
    static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;
    static final String[] PROFILE_FIELDS = {"name", "phone", "born_at", "gender", "addr_cep", "addr_street",
            "addr_number", "addr_district", "addr_complement", "addr_city", "addr_state", "cpf", "erg", "area",
            "sesi_senai", "office"};
    static final String[] DENSITIES = {"_mdpi", "_hdpi", "_xhdpi", "_xxhdpi", "_xxxhdpi"};
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer running;

    final String base;
    final Map<String, List<JsonObject>> db = new HashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Long> sequences = new HashMap<>();
    final List<Route> routes = new ArrayList<>();
    long rankingsChanged = System.currentTimeMillis();

    record Session(long account, long expires) { }

    record Route(String method, Pattern path, boolean open, Handler handler) { }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Res(int code, String type, byte[] bytes, Map<String, String> headers) { }

    static class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    static class Req {
        String method, path;
        Headers headers;
        Matcher m;
        JsonObject me;
        JsonObject body = new JsonObject();
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        long id(int group) {
            return Long.parseLong(m.group(group));
        }

        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("server stand-in listening on http://localhost:" + port + "/");
    }

    /** Starts a fresh server on loopback at port, seeded anew; one already running is stopped first. */
    public static synchronized void start(int port) throws IOException {
        stop();
        Server server = new Server("http://localhost:" + port + "/");
        running = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        running.createContext("/", server::serve);
        running.start();
    }

    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    Server(String base) throws IOException {
        this.base = base;
        String text = Files.readString(Path.of("stubs/server/seed.json")).replace("{base}", base);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonElement o : e.getValue().getAsJsonArray()) all(e.getKey()).add(o.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("media").entrySet())
            media.put(e.getKey(), png(Color.decode(e.getValue().getAsString())));
        routes();
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        open("POST", "v1/login/email-and-password", this::login);
        open("POST", "v1/signup/email-and-password", this::signUp);
        open("POST", "v1/login/facebook", this::facebookLogin);
        open("POST", "v1/login/token-refresh", this::refreshToken);
        open("POST", "v1/login/password-reset-key-request", this::resetKey);
        open("POST", "v1/login/password-reset-request", this::resetPassword);
        open("GET", "v1/accounts/me/oauth(instagram|linkedin|twitter)", this::oauthPage);
        open("GET", "v1/accounts/me/oauth(instagram|linkedin|twitter)/(authorize|done|denied)", this::oauthStep);
        open("GET", "media/([^/]+)", r -> file(r.m.group(1)));

        on("GET", "v1/accounts/me", r -> accountJson(touch(r.me)));
        on("PUT", "v1/accounts/me/password-update-request", this::changePassword);
        on("POST", "v1/accounts/me/notification-endpoint", this::notificationEndpoint);
        on("GET", "v1/accounts/me/profile", r -> profileJson(r.me));
        on("PATCH", "v1/accounts/me/profile", this::patchProfile);
        on("PATCH", "v1/accounts/me/settings", this::patchSettings);
        on("GET", "v1/accounts/me/alerts", this::alerts);
        on("POST", "v1/accounts/me/facebook", this::linkFacebook);
        on("DELETE", "v1/accounts/me/(facebook|instagram|linkedin|twitter)/disassociate-request", this::disassociate);
        on("GET", "v1/accounts/me/tasks", r -> arr(pendingTasks(id(r.me)).map(t -> taskJson(t, id(r.me)))));
        on("GET", "v1/accounts/me/organization", this::organizations);
        on("GET", "v1/accounts/me/contacts", this::contacts);
        on("GET", "v1/accounts/me/invitations", this::invitations);
        on("GET", "v1/accounts/me/notification", this::history);
        on("GET", "v1/accounts/me/rankings", this::accountRankings);
        on("GET", "v1/accounts/me/rankings/(opened|closed)", this::rankingsByStatus);
        on("GET", "v1/accounts/me/forum/posts", this::forumPosts);
        on("GET", "v1/accounts/me/feed", this::feed);

        on("GET", "v2/posts/(\\d+)", r -> postJson(post(r), id(r.me)));
        on("POST", "v1/posts/(\\d+)/vote", this::vote);
        on("POST", "v1/posts/(\\d+)/share", r -> record("shares", post(r), "can_share", r));
        on("POST", "v1/posts/(\\d+)/view", r -> record("views", post(r), null, r));
        on("POST", "v1/posts/(\\d+)/(like|unlike)", this::react);
        on("DELETE", "v1/posts/(\\d+)/(like|unlike)", this::unreact);
        on("GET", "v1/posts/(\\d+)/comment", r -> comments(r, "post", post(r)));
        on("POST", "v1/posts/(\\d+)/comment", r -> comment(r, "post", post(r)));
        on("GET", "v1/rumors/(\\d+)", this::rumor);

        on("GET", "v1/tasks/(\\d+)", r -> taskJson(task(r), id(r.me)));
        on("GET", "v1/tasks/(\\d+)/comment", r -> comments(r, "task", task(r)));
        on("POST", "v1/tasks/(\\d+)/comment", r -> comment(r, "task", task(r)));
        on("POST", "v1/tasks/(\\d+)/wololos", this::wololo);
        on("POST", "v1/tasks/(\\d+)/thunderclap-wololos", r -> thunderclap(r, true));
        on("DELETE", "v1/tasks/(\\d+)/thunderclap-wololos", r -> thunderclap(r, false));
        on("GET", "v1/tasks/(\\d+)/preview", this::preview);

        on("GET", "v1/forum/posts/(\\d+)", r -> forumJson(forumPost(r)));
        on("GET", "v1/forum/posts/(\\d+)/comment", r -> comments(r, "forum", forumPost(r)));
        on("POST", "v1/forum/posts/(\\d+)/comment", r -> comment(r, "forum", forumPost(r)));
        // Comments of posts, tasks and forum posts share one id space, and the app edits or reports a comment of one
        // kind through another kind's path (a reply through the forum's, a forum answer through the post's).
        for (String path : new String[]{"v1/comment/(\\d+)", "v1/taskcomment/(\\d+)", "v1/forum/posts/comment/(\\d+)"}) {
            on("PATCH", path, this::editComment);
            on("DELETE", path, this::deleteComment);
        }
        on("POST", "v1/(?:comment|taskcomment)/(\\d+)/reports", this::reportComment);

        on("POST", "v1/organizations/(\\d+)/accounts", r -> memberJson(join(id(r.me), organization(r), null)));
        on("DELETE", "v1/organizations/(\\d+)/accounts", this::leave);
        on("GET", "v1/organizations/(\\d+)/pages", r -> arr(where("pages", "organization", organization(r).get("id"))
                .stream().map(this::out)));
        on("GET", "v1/organizations/(\\d+)/downloads", this::downloads);
        on("POST", "v1/organizations/(\\d+)/donation", this::donate);
        on("POST", "v1/organizations/(\\d+)/contact", this::createContact);
        on("GET", "v1/contact/(\\d+)", r -> contactJson(contact(r)));
        on("POST", "v1/contact/(\\d+)/messages", this::contactMessage);
        on("POST", "v1/invitations/([^/]+)/consume-request", this::consumeInvitation);

        on("GET", "v1/rankings/(\\d+)", r -> rankingJson(ranking(r)));
        on("GET", "v1/rankings/(\\d+)/accounts", r -> {
            List<JsonObject> board = board(ranking(r));
            return page(r, board.stream().map(ra -> otherJson(ra, board)).collect(Collectors.toList()));
        });
        on("GET", "v1/rankings/(\\d+)/rewards/accounts", r -> {
            List<JsonObject> board = board(ranking(r));
            return arr(board.stream().map(ra -> otherJson(ra, board)).filter(o -> o.get("reward").isJsonObject()));
        });
        on("POST", "v1/sentsns/(\\d+)/view-request", this::snsView);
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), false, handler));
    }

    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), true, handler));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange x) throws IOException {
        Res res;
        try {
            res = dispatch(request(x));
        } catch (Fail f) {
            res = json(f.code, f.body);
        } catch (JsonParseException | IllegalStateException e) {
            res = json(400, obj("code", "parse_error", "errors", "O corpo da requisição não é um JSON válido."));
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, obj("detail", String.valueOf(e)));
        }
        res.headers().forEach((k, v) -> x.getResponseHeaders().set(k, v));
        x.getResponseHeaders().set("Content-Type", res.type());
        boolean empty = res.bytes().length == 0;
        x.sendResponseHeaders(res.code(), empty ? -1 : res.bytes().length);
        if (!empty) try (OutputStream out = x.getResponseBody()) {
            out.write(res.bytes());
        }
        x.close();
    }

    private Res dispatch(Req r) throws Exception {
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(r.path);
            if (!m.matches()) continue;
            known = true;
            if (!route.method().equals(r.method)) continue;
            r.m = m;
            if (!route.open()) r.me = authenticate(r.headers.getFirst("Authorization"));
            Object result = route.handler().handle(r);
            return result instanceof Res ? (Res) result : json(200, (JsonElement) result);
        }
        throw known ? fail(405, "method_not_allowed", "Método " + r.method + " não permitido.") : notFound();
    }

    private Req request(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        r.path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        r.headers = x.getRequestHeaders();
        String query = x.getRequestURI().getRawQuery();
        if (query != null) r.q.putAll(form(query));
        byte[] data = x.getRequestBody().readAllBytes();
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        if (type.startsWith("application/json") && data.length > 0) {
            r.body = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(data, StandardCharsets.UTF_8)).forEach(r.body::addProperty);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(data, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        }
        return r;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body: parts with a file name go to files, the others to body. */
    private static void multipart(byte[] data, String boundary, Req r) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                r.files.put(name.group(1), bytes);
                r.fileNames.put(name.group(1), file.group(1));
            } else {
                String value = new String(bytes, StandardCharsets.UTF_8);
                if (head.toLowerCase().contains("application/json")) value = JsonParser.parseString(value).getAsString();
                r.body.addProperty(name.group(1), value);
            }
        }
    }

    private JsonObject authenticate(String token) {
        if (token == null)
            throw fail(401, "authentication_failed", "As credenciais de autenticação não foram fornecidas.");
        Session session = sessions.get(token);
        if (session == null) throw fail(401, "authentication_failed", "Token inválido.");
        if (session.expires() < System.currentTimeMillis())
            throw fail(401, "authentication_failed", "Signature has expired.");
        return get("accounts", "id", session.account());
    }

    static Res json(int code, JsonElement body) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), Map.of());
    }

    static Res html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new Res(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    static Res created(JsonElement body) {
        return json(201, body);
    }

    static Res noContent() {
        return new Res(204, "application/json", new byte[0], Map.of());
    }

    static Fail fail(int code, String errorCode, String message) {
        return new Fail(code, obj("code", errorCode, "errors", message));
    }

    static Fail fieldErrors(JsonArray errors) {
        return new Fail(400, obj("code", "field_error", "errors", errors));
    }

    static Fail fieldError(String field, String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("field", field, "error", message));
        return fieldErrors(errors);
    }

    static Fail notFound() {
        return new Fail(404, obj("detail", "Não encontrado."));
    }

    /** Refuses with a field_error naming every one of the fields that is missing or blank. */
    static void require(Req r, String... fields) {
        JsonArray errors = new JsonArray();
        for (String field : fields)
            if (blank(r.s(field))) errors.add(obj("field", field, "error", "Este campo é obrigatório."));
        if (errors.size() > 0) throw fieldErrors(errors);
    }

    /** One page of items as the app's Paginator reads it, for the page the query names (1 when none). */
    JsonObject page(Req r, List<? extends JsonElement> items) {
        int page = r.q.containsKey("page") ? (int) num(r.q.get("page")) : 1;
        if (page < 1) throw new Fail(404, obj("detail", "Página inválida."));
        int from = Math.min((page - 1) * PAGE_SIZE, items.size()), to = Math.min(from + PAGE_SIZE, items.size());
        JsonArray results = new JsonArray();
        items.subList(from, to).forEach(results::add);
        return obj("count", items.size(), "next", to < items.size() ? pageUrl(r, page + 1) : null,
                "previous", page > 1 ? pageUrl(r, page - 1) : null, "results", results);
    }

    private String pageUrl(Req r, int page) {
        Map<String, String> q = new LinkedHashMap<>(r.q);
        q.put("page", String.valueOf(page));
        return base + r.path + "/?" + q.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    // ---------------------------------------------------------------- store

    List<JsonObject> all(String collection) {
        return db.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    /** The members of a collection whose keys hold the given values (compared as text; null: key absent). */
    List<JsonObject> where(String collection, Object... keysAndValues) {
        return all(collection).stream().filter(o -> {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                JsonElement e = o.get((String) keysAndValues[i]);
                Object v = keysAndValues[i + 1];
                String expected = v instanceof JsonElement ? ((JsonElement) v).getAsString() : v == null ? null : String.valueOf(v);
                String actual = e == null || e.isJsonNull() ? null : e.getAsString();
                if (expected == null ? actual != null : !expected.equals(actual)) return false;
            }
            return true;
        }).collect(Collectors.toList());
    }

    JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    JsonObject get(String collection, String key, long id) {
        JsonObject o = first(where(collection, key, id));
        if (o == null) throw notFound();
        return o;
    }

    JsonObject add(String collection, JsonObject o) {
        String key = collection.equals("posts") ? "post_id" : collection.startsWith("ranking") ? "pk" : "id";
        sequences.computeIfAbsent(collection, c -> all(c).stream().mapToLong(e -> l(e, key)).max().orElse(0));
        o.addProperty(key, sequences.merge(collection, 1L, Long::sum));
        all(collection).add(o);
        return o;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    JsonObject out(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_"))
                copy.add(e.getKey(), e.getValue().isJsonObject() ? out(e.getValue().getAsJsonObject()) : e.getValue().deepCopy());
        return copy;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray arr(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static Stream<JsonElement> stream(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false);
    }

    static long l(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static void increase(JsonObject o, String key, long by) {
        o.addProperty(key, l(o, key) + by);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double decimal(Req r, String field, String message) {
        try {
            return Double.parseDouble(r.s(field));
        } catch (RuntimeException e) {
            throw fieldError(field, message);
        }
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static long id(JsonObject o) {
        return l(o, "id");
    }

    static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    /** Comparing by a key's value: numbers as numbers, text ignoring case; "-key" reverses. */
    static Comparator<JsonObject> by(String key) {
        boolean reverse = key.startsWith("-");
        String k = reverse ? key.substring(1) : key;
        Comparator<JsonObject> c = (a, b) -> {
            JsonElement x = a.get(k), y = b.get(k);
            if (x == null || x.isJsonNull() || y == null || y.isJsonNull()) return (x == null || x.isJsonNull() ? 0 : 1) - (y == null || y.isJsonNull() ? 0 : 1);
            if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber())
                return Double.compare(x.getAsDouble(), y.getAsDouble());
            return x.getAsString().compareToIgnoreCase(y.getAsString());
        };
        return reverse ? c.reversed() : c;
    }

    // ---------------------------------------------------------------- accounts and sign-in

    JsonObject byEmail(String email) {
        return all("accounts").stream().filter(a -> email.trim().equalsIgnoreCase(str(a.getAsJsonObject("profile"), "email")))
                .findFirst().orElse(null);
    }

    JsonObject loginJson(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(id(account), System.currentTimeMillis() + TOKEN_LIFETIME));
        return obj("token", token, "account", accountJson(touch(account)));
    }

    /** A restricted build names its organization at sign-in: the account joins it. */
    void joinNamedOrganization(Req r, JsonObject account) {
        if (!blank(r.s("organization"))) {
            JsonObject g = first(where("organizations", "id", num(r.s("organization"))));
            if (g != null) join(id(account), g, null);
        }
    }

    private Object login(Req r) {
        require(r, "email", "password");
        JsonObject a = byEmail(r.s("email"));
        if (a == null || !r.s("password").equals(str(a, "_password")))
            throw fail(400, "authentication_failed", "E-mail ou senha incorretos.");
        if (!bool(a, "is_active")) throw fail(403, "account_disabled", "Esta conta está desativada.");
        joinNamedOrganization(r, a);
        return loginJson(a);
    }

    private Object signUp(Req r) {
        require(r, "email", "password");
        String email = r.s("email").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fieldError("email", "Informe um e-mail válido.");
        if (r.s("password").length() < 6) throw fieldError("password", "A senha precisa ter ao menos 6 caracteres.");
        if (byEmail(email) != null) throw fail(400, "unique", "Já existe uma conta com este e-mail.");
        JsonObject a = add("accounts", obj("date_joined", now(), "is_active", true, "points", 0, "_password", r.s("password"),
                "profile", obj("email", email), "settings", obj("push_new_task", true, "push_wololo", true,
                        "push_new_post", true, "push_new_rumor", true, "email_new_task", false, "newsletter", false)));
        setProfile(a, r);
        for (JsonObject g : where("organizations", "_entry", true)) join(id(a), g, null);
        joinNamedOrganization(r, a);
        return created(loginJson(a));
    }

    private Object facebookLogin(Req r) {
        require(r, "token");
        JsonObject link = first(where("external_accounts", "type", "facebook", "authorization", r.s("token")));
        if (link == null) throw fail(400, "authentication_failed", "Esta conta do Facebook não está vinculada a nenhum usuário.");
        JsonObject a = get("accounts", "id", l(link, "account"));
        joinNamedOrganization(r, a);
        return loginJson(a);
    }

    private Object refreshToken(Req r) {
        require(r, "token");
        Session session = sessions.get(r.s("token"));
        if (session == null) throw fail(400, "authentication_failed", "Token inválido.");
        if (session.expires() < System.currentTimeMillis()) throw fail(400, "authentication_failed", "Signature has expired.");
        return loginJson(get("accounts", "id", session.account()));
    }

    private Object resetKey(Req r) {
        require(r, "email");
        JsonObject a = byEmail(r.s("email"));
        if (a == null) throw fieldError("email", "Não há conta com este e-mail.");
        String key = UUID.randomUUID().toString().replace("-", "");
        a.addProperty("_reset_key", key);
        System.out.println("E-mail to " + r.s("email") + ": " + base + "password-reset-request?id=" + id(a) + "&key=" + key);
        return obj("detail", "Enviamos um e-mail com o link para redefinir a senha.");
    }

    private Object resetPassword(Req r) {
        require(r, "id", "key", "new_password");
        JsonObject a = first(where("accounts", "id", num(r.s("id"))));
        if (a == null || !r.s("key").equals(str(a, "_reset_key")))
            throw fieldError("key", "Este link de redefinição de senha é inválido ou já foi usado.");
        if (r.s("new_password").length() < 6) throw fieldError("new_password", "A senha precisa ter ao menos 6 caracteres.");
        a.addProperty("_password", r.s("new_password"));
        a.remove("_reset_key");
        return loginJson(a);
    }

    private Object changePassword(Req r) {
        require(r, "old_password", "new_password");
        if (!r.s("old_password").equals(str(r.me, "_password"))) throw fieldError("old_password", "A senha atual está incorreta.");
        if (r.s("new_password").length() < 6) throw fieldError("new_password", "A senha precisa ter ao menos 6 caracteres.");
        r.me.addProperty("_password", r.s("new_password"));
        return accountJson(r.me);
    }

    /**
     * The first access of a day awards the daily bonus on the scale the app's dialog shows: 50 points on the
     * first day in a row, doubling up to the fifth; points_access is the bonus of the days in a row so far.
     */
    JsonObject touch(JsonObject a) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        String last = str(a, "_last_access");
        if (!today.toString().equals(last)) {
            boolean inARow = today.minusDays(1).toString().equals(last);
            long days = inARow ? l(a, "days_access") + 1 : 1;
            long points = 50L << (Math.min(days, 5) - 1);
            a.addProperty("days_access", days);
            a.addProperty("points_access", (inARow ? l(a, "points_access") : 0) + points);
            a.addProperty("_last_access", today.toString());
            increase(a, "points", points);
            history(id(a), "access", obj("created_at", now(), "days", days, "points", points));
        }
        return a;
    }

    JsonObject accountJson(JsonObject a) {
        long me = id(a);
        JsonObject o = out(a);
        o.add("profile", profileJson(a));
        o.add("settings", settingsJson(a));
        o.add("organization_is_active_set", arr(all("organizations").stream()
                .filter(g -> "active".equals(status(me, id(g))) && !bool(g, "custom_app")).map(g -> organizationJson(g, me))));
        o.add("externalaccount_set", arr(where("external_accounts", "account", me).stream().map(this::out)));
        return o;
    }

    JsonObject profileJson(JsonObject a) {
        JsonObject p = out(a.getAsJsonObject("profile"));
        p.addProperty("id", id(a));
        return p;
    }

    JsonObject settingsJson(JsonObject a) {
        JsonObject s = out(a.getAsJsonObject("settings"));
        s.addProperty("id", id(a));
        return s;
    }

    JsonObject owner(long account) {
        JsonObject a = get("accounts", "id", account), p = a.getAsJsonObject("profile");
        return obj("id", account, "name", p.get("name"), "avatar_128x0", p.get("avatar"));
    }

    private void setProfile(JsonObject a, Req r) {
        JsonObject p = a.getAsJsonObject("profile");
        if (!blank(r.s("cpf")) && !r.s("cpf").matches("\\d{11}")) throw fieldError("cpf", "O CPF precisa ter 11 dígitos.");
        if (!blank(r.s("born_at")) && !r.s("born_at").matches("\\d{4}-\\d{2}-\\d{2}")) throw fieldError("born_at", "Data inválida.");
        for (String field : PROFILE_FIELDS) if (r.body.has(field)) p.add(field, r.body.get(field));
    }

    private Object patchProfile(Req r) {
        String email = r.s("email") == null ? null : r.s("email").trim().toLowerCase();
        if (email != null) {
            JsonObject other = byEmail(email);
            if (other != null && other != r.me) throw fail(400, "unique", "Já existe uma conta com este e-mail.");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fieldError("email", "Informe um e-mail válido.");
        }
        setProfile(r.me, r);
        if (email != null) r.me.getAsJsonObject("profile").addProperty("email", email);
        if (r.files.containsKey("avatar")) {
            String url = upload(r, "avatar");
            r.me.getAsJsonObject("profile").addProperty("avatar", url);
            r.me.getAsJsonObject("profile").addProperty("full_avatar", url);
        }
        completeProfileTasks(r.me);
        return profileJson(r.me);
    }

    /** Takes the settings flat or under "settings" (the app sends both); each value is a boolean. */
    private Object patchSettings(Req r) {
        JsonObject given = r.body.has("settings") && r.body.get("settings").isJsonObject() ? r.body.getAsJsonObject("settings") : r.body;
        JsonObject settings = r.me.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            if (!e.getValue().isJsonPrimitive() || !e.getValue().getAsJsonPrimitive().isBoolean())
                throw fieldError(e.getKey(), "Informe verdadeiro ou falso.");
            settings.add(e.getKey(), e.getValue());
        }
        completeProfileTasks(r.me);
        return settingsJson(r.me);
    }

    private Object notificationEndpoint(Req r) {
        require(r, "type", "token");
        all("endpoints").removeIf(e -> r.s("token").equals(str(e, "token")));
        JsonObject e = r.body.deepCopy();
        e.addProperty("account", id(r.me));
        System.out.println("Push endpoint of " + str(r.me.getAsJsonObject("profile"), "email") + ": " + e);
        return created(out(add("endpoints", e)));
    }

    private Object alerts(Req r) {
        String now = now();
        return arr(all("alerts").stream().filter(a -> "active".equals(status(id(r.me), l(a, "organization")))
                && now.compareTo(str(a, "open_at")) >= 0 && now.compareTo(str(a, "close_at")) <= 0).map(this::out));
    }

    // ---------------------------------------------------------------- social networks

    JsonObject link(JsonObject a, String type, String authorization, String externalId) {
        all("external_accounts").removeIf(e -> l(e, "account") == id(a) && type.equals(str(e, "type")));
        JsonObject e = add("external_accounts", obj("account", id(a), "type", type, "authorization", authorization,
                "external_id", externalId, "created_at", now(), "updated_at", now()));
        completeProfileTasks(a);
        return e;
    }

    private Object linkFacebook(Req r) {
        require(r, "authorization");
        JsonObject other = first(where("external_accounts", "type", "facebook", "authorization", r.s("authorization")));
        if (other != null && l(other, "account") != id(r.me))
            throw fail(400, "unique", "Esta conta do Facebook já está vinculada a outro usuário.");
        return created(out(link(r.me, "facebook", r.s("authorization"), r.s("authorization"))));
    }

    private Object disassociate(Req r) {
        if (!all("external_accounts").removeIf(e -> l(e, "account") == id(r.me) && r.m.group(1).equals(str(e, "type"))))
            throw notFound();
        return noContent();
    }

    /** The OAuth page that SocialLogin's WebView opens: authorizing links the network and ends at ".../done". */
    private Object oauthPage(Req r) {
        String network = r.m.group(1), path = "/v1/accounts/me/oauth" + network + "/";
        JsonObject a = first(where("accounts", "id", num(r.q.get("id"))));
        if (a == null) return html(404, "Conta não encontrada", "<p>Conta não encontrada.</p>");
        return html(200, network, "<h1>" + network + "</h1><p>Permitir que o app use a conta " + network + " de "
                + str(a.getAsJsonObject("profile"), "name") + "?</p><p><a id=\"authorize\" href=\"" + path + "authorize?id="
                + id(a) + "\">Autorizar</a></p><p><a id=\"deny\" href=\"" + path + "denied\">Negar</a></p>");
    }

    private Object oauthStep(Req r) {
        String network = r.m.group(1), step = r.m.group(2);
        if (step.equals("authorize")) {
            JsonObject a = first(where("accounts", "id", num(r.q.get("id"))));
            if (a == null) return html(404, "Conta não encontrada", "<p>Conta não encontrada.</p>");
            link(a, network, UUID.randomUUID().toString(), network + "-" + id(a));
            return new Res(302, "text/html", new byte[0], Map.of("Location", "/v1/accounts/me/oauth" + network + "/done"));
        }
        return html(200, step, step.equals("done") ? "<p>Conta conectada.</p>" : "<p>Acesso negado.</p>");
    }

    // ---------------------------------------------------------------- organizations

    JsonObject membership(long account, long organization) {
        return first(where("members", "account", account, "organization", organization));
    }

    String status(long account, long organization) {
        JsonObject m = membership(account, organization);
        return m == null ? null : str(m, "status");
    }

    JsonObject organization(Req r) {
        return get("organizations", "id", r.id(1));
    }

    /** Throws 404 unless the account takes part in the organization. */
    void visible(Req r, long organization) {
        if (!"active".equals(status(id(r.me), organization))) throw notFound();
    }

    Set<Long> activeOrganizations(long account) {
        return where("members", "account", account, "status", "active").stream().map(m -> l(m, "organization")).collect(Collectors.toSet());
    }

    /** Joins an organization: a closed one ("close") waits for approval unless an invitation lets the account in. */
    JsonObject join(long account, JsonObject g, Long invitedBy) {
        JsonObject m = membership(account, id(g));
        if (m == null) m = add("members", obj("account", account, "organization", id(g), "points", 0,
                "uuid", UUID.randomUUID().toString()));
        if (!"active".equals(str(m, "status")))
            m.addProperty("status", invitedBy != null || !"close".equals(str(g, "type")) ? "active" : "pending");
        if (invitedBy != null) m.addProperty("parent", invitedBy);
        if ("active".equals(str(m, "status")))
            for (JsonObject ranking : where("rankings", "organization", id(g)))
                if (opened(ranking) && where("ranking_accounts", "ranking", l(ranking, "pk"), "account", account).isEmpty())
                    add("ranking_accounts", obj("ranking", l(ranking, "pk"), "account", account, "points", 0, "rescued", false));
        return m;
    }

    JsonObject memberJson(JsonObject m) {
        return obj("account", m.get("account"), "organization", m.get("organization"), "points", m.get("points"), "status", m.get("status"));
    }

    private Object leave(Req r) {
        JsonObject g = organization(r), m = membership(id(r.me), id(g));
        if (m == null || "inactive".equals(str(m, "status"))) throw notFound();
        if (bool(g, "_entry")) throw fail(403, "permission_denied", "Não é possível sair desta organização.");
        m.addProperty("status", "inactive");
        return memberJson(m);
    }

    JsonObject organizationJson(JsonObject g, long account) {
        long org = id(g);
        JsonObject o = out(g), m = membership(account, org);
        o.getAsJsonObject("settings").addProperty("id", org);
        o.getAsJsonObject("settings").addProperty("organization", org);
        o.addProperty("status", m == null ? null : str(m, "status"));
        o.addProperty("points", String.valueOf(m == null ? 0 : l(m, "points")));
        o.addProperty("invitation_url", m == null ? null : base + "onboard?uuid=" + str(m, "uuid"));
        List<JsonObject> invited = invitees(org, Set.of(account)), second = invitees(org, accounts(invited));
        o.addProperty("invitation_count", invited.size());
        o.addProperty("invitation_second_count", second.size());
        o.addProperty("invitation_total", invited.size() + second.size());
        o.addProperty("invitation_performance", (int) invited.stream().mapToInt(i -> performance(l(i, "account"), org)).average().orElse(0));
        return o;
    }

    private Object organizations(Req r) {
        long only = r.q.containsKey("id") ? num(r.q.get("id")) : 0;
        return arr(all("organizations").stream().filter(g -> only == 0 || id(g) == only).map(g -> organizationJson(g, id(r.me))));
    }

    List<JsonObject> invitees(long organization, Set<Long> parents) {
        return where("members", "organization", organization, "status", "active").stream()
                .filter(m -> m.has("parent") && parents.contains(l(m, "parent"))).collect(Collectors.toList());
    }

    static Set<Long> accounts(List<JsonObject> list) {
        return list.stream().map(m -> l(m, "account")).collect(Collectors.toSet());
    }

    /** The share of the organization's tasks that the account has done, in percent. */
    int performance(long account, long organization) {
        List<JsonObject> tasks = where("tasks", "organization", organization);
        long done = tasks.stream().filter(t -> !where("wololos", "account", account, "task", id(t)).isEmpty()).count();
        return tasks.isEmpty() ? 0 : (int) (done * 100 / tasks.size());
    }

    private Object invitations(Req r) {
        long me = id(r.me);
        Set<Long> organizations = r.q.containsKey("organization") ? Set.of(num(r.q.get("organization"))) : activeOrganizations(me);
        JsonArray list = new JsonArray();
        for (long org : organizations) {
            List<JsonObject> invited = invitees(org, Set.of(me));
            invited.addAll(invitees(org, accounts(invited)));
            for (JsonObject m : invited)
                list.add(obj("account", owner(l(m, "account")), "parent", owner(l(m, "parent")), "points", l(m, "points"),
                        "performance_percent", performance(l(m, "account"), org)));
        }
        return list;
    }

    private Object consumeInvitation(Req r) {
        JsonObject invitation = first(where("members", "uuid", r.m.group(1)));
        if (invitation == null) throw notFound();
        long me = id(r.me), org = l(invitation, "organization");
        if (l(invitation, "account") == me) throw fieldError("uuid", "Este convite é seu.");
        JsonObject mine = membership(me, org);
        if (mine != null && "active".equals(str(mine, "status")) && mine.has("parent"))
            throw fail(400, "unique", "Você já participa desta organização.");
        return memberJson(join(me, get("organizations", "id", org), l(invitation, "account")));
    }

    private Object downloads(Req r) {
        JsonObject g = organization(r);
        visible(r, id(g));
        String ordering = r.q.getOrDefault("ordering", "");
        if (!ordering.isEmpty() && !ordering.matches("-?(title|created_at|size)")) throw fieldError("ordering", "Ordenação inválida.");
        return page(r, where("downloads", "organization", id(g)).stream().sorted(by(ordering.isEmpty() ? "id" : ordering))
                .map(this::out).collect(Collectors.toList()));
    }

    private Object donate(Req r) {
        JsonObject g = organization(r);
        visible(r, id(g));
        if (!bool(g.getAsJsonObject("settings"), "module_donation"))
            throw fail(403, "permission_denied", "Esta organização não recebe doações.");
        require(r, "donor_name", "donor_cpf", "donor_email", "donor_address", "donor_address_number", "donor_city",
                "donor_uf", "donor_postal", "donnation_value", "payment");
        JsonArray errors = new JsonArray();
        check(errors, "donor_cpf", r.s("donor_cpf").matches("\\d{11}"), "O CPF precisa ter 11 dígitos.");
        check(errors, "donor_email", r.s("donor_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Informe um e-mail válido.");
        check(errors, "donor_uf", r.s("donor_uf").matches("[A-Za-z]{2}"), "Informe a sigla do estado.");
        check(errors, "donor_postal", r.s("donor_postal").replaceAll("\\D", "").length() == 8, "O CEP precisa ter 8 dígitos.");
        double value;
        try {
            value = Double.parseDouble(r.s("donnation_value"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        check(errors, "donnation_value", value > 0, "Informe um valor maior que zero.");
        check(errors, "payment", r.s("payment").matches("credito|boleto"), "Forma de pagamento inválida.");
        if ("credito".equals(r.s("payment"))) {
            require(r, "credit_card_number", "credit_card_validate_month", "credit_card_validate_year", "credit_card_name", "credit_card_cvv");
            long month = num(r.s("credit_card_validate_month")), year = num(r.s("credit_card_validate_year"));
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            check(errors, "credit_card_number", r.s("credit_card_number").matches("\\d{16}"), "O número do cartão precisa ter 16 dígitos.");
            check(errors, "credit_card_validate_month", month >= 1 && month <= 12, "Mês inválido.");
            check(errors, "credit_card_validate_year", year * 12 + month >= today.getYear() * 12L + today.getMonthValue(), "Cartão vencido.");
            check(errors, "credit_card_cvv", r.s("credit_card_cvv").matches("\\d{3,4}"), "Código de segurança inválido.");
        }
        if (errors.size() > 0) throw fieldErrors(errors);
        JsonObject donation = add("donations", obj("organization", id(g), "account", id(r.me), "donor_name", r.s("donor_name"),
                "value", value, "payment", r.s("payment"), "status", "credito".equals(r.s("payment")) ? "paid" : "waiting_payment",
                "created_at", now()));
        return created(donation);
    }

    static void check(JsonArray errors, String field, boolean ok, String message) {
        if (!ok) errors.add(obj("field", field, "error", message));
    }

    // ---------------------------------------------------------------- contacts

    private Object createContact(Req r) {
        JsonObject g = organization(r);
        visible(r, id(g));
        if (!bool(g.getAsJsonObject("settings"), "module_contact"))
            throw fail(403, "permission_denied", "Esta organização não recebe mensagens.");
        require(r, "description");
        JsonObject c = obj("organization", id(g), "_account", id(r.me), "description", r.s("description"),
                "link", blank(r.s("link")) ? null : r.s("link"), "type", blank(r.s("type")) ? null : r.s("type"),
                "created_at", now(), "messages", new JsonArray());
        for (String coordinate : new String[]{"lat", "lng"})
            if (!blank(r.s(coordinate))) c.addProperty(coordinate, decimal(r, coordinate, "Coordenada inválida."));
        for (String file : new String[]{"file", "file1", "file2"})
            if (r.files.containsKey(file)) c.addProperty(file, upload(r, file));
        return created(contactJson(add("contacts", c)));
    }

    JsonObject contact(Req r) {
        JsonObject c = get("contacts", "id", r.id(1));
        if (l(c, "_account") != id(r.me)) throw notFound();
        return c;
    }

    JsonObject contactJson(JsonObject c) {
        JsonObject o = located(out(c));
        o.add("owner", owner(l(c, "_account")));
        o.add("messages", arr(stream(c.getAsJsonArray("messages")).map(m -> {
            JsonObject message = located(out(m.getAsJsonObject()));
            message.add("owner", owner(l(m.getAsJsonObject(), "_owner")));
            return message;
        })));
        return o;
    }

    /** A contact or message sent without a location has the coordinates 0, 0 (as the app's form sends them). */
    static JsonObject located(JsonObject o) {
        for (String coordinate : new String[]{"lat", "lng"}) if (!o.has(coordinate)) o.addProperty(coordinate, 0);
        return o;
    }

    private Object contacts(Req r) {
        Set<String> only = r.q.containsKey("organization__in") ? Set.of(r.q.get("organization__in").split(",")) : null;
        return arr(where("contacts", "_account", id(r.me)).stream()
                .filter(c -> only == null || only.contains(str(c, "organization"))).sorted(by("-created_at")).map(this::contactJson));
    }

    private Object contactMessage(Req r) {
        JsonObject c = contact(r);
        require(r, "description");
        c.getAsJsonArray("messages").add(obj("description", r.s("description"), "created_at", now(), "_owner", id(r.me)));
        return created(contactJson(c));
    }

    // ---------------------------------------------------------------- history

    void history(long account, String type, JsonObject content) {
        String sentAt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(ZonedDateTime.now(ZoneOffset.UTC));
        add("history", obj("_account", account, "type", type, "content", content, "sent_at", sentAt));
    }

    /** A history entry as the app reads it: "content" is the entry's object written as JSON text. */
    JsonObject historyJson(JsonObject h, long account) {
        JsonObject content = h.getAsJsonObject("content").deepCopy();
        if ("wololo".equals(str(h, "type"))) content.add("task", taskJson(get("tasks", "id", l(content, "task")), account));
        if ("badge".equals(str(h, "type"))) content = out(get("badges", "id", l(content, "badge")));
        return obj("id", id(h), "type", h.get("type"), "content", GSON.toJson(content), "sent_at", h.get("sent_at"));
    }

    private Object history(Req r) {
        return page(r, where("history", "_account", id(r.me)).stream().sorted(by("-sent_at"))
                .map(h -> historyJson(h, id(r.me))).collect(Collectors.toList()));
    }

    private Object snsView(Req r) {
        JsonObject h = first(where("history", "id", r.id(1), "_account", id(r.me)));
        if (h == null) throw notFound();
        h.addProperty("_viewed", true);
        return obj("detail", "ok");
    }

    // ---------------------------------------------------------------- posts, rumors, feed

    JsonObject post(Req r) {
        JsonObject p = get("posts", "post_id", r.id(1));
        visible(r, l(p, "organization"));
        return p;
    }

    static void densities(JsonObject o, String key) {
        if (o.has(key)) for (String density : DENSITIES) o.add(key + density, o.get(key));
    }

    JsonObject postJson(JsonObject p, long account) {
        long id = l(p, "post_id");
        JsonObject o = out(p), reaction = first(where("reactions", "post", id, "account", account)),
                vote = first(where("votes", "post", id, "account", account));
        List<JsonObject> votes = where("votes", "post", id);
        long yes = votes.stream().filter(v -> bool(v, "yes")).count();
        o.addProperty("like_counter", where("reactions", "post", id, "like", true).size());
        o.addProperty("unlike_counter", where("reactions", "post", id, "like", false).size());
        o.add("me_like", reaction == null ? JsonNull.INSTANCE : reaction.get("like"));
        o.addProperty("me_poll", vote == null ? null : bool(vote, "yes") ? "yes" : "no");
        o.addProperty("poll_yes_percent", votes.isEmpty() ? 0 : yes * 100.0 / votes.size());
        o.addProperty("poll_no_percent", votes.isEmpty() ? 0 : (votes.size() - yes) * 100.0 / votes.size());
        o.addProperty("comment_counter", where("comments", "_kind", "post", "_target", id).size());
        densities(o, "image_url");
        return o;
    }

    private Object vote(Req r) {
        JsonObject p = post(r);
        if (!bool(p, "have_poll")) throw fieldError("yes", "Esta publicação não tem enquete.");
        JsonElement yes = r.body.get("yes");
        if (yes == null || !yes.isJsonPrimitive() || !yes.getAsJsonPrimitive().isBoolean()) throw fieldError("yes", "Escolha sim ou não.");
        if (!where("votes", "post", r.id(1), "account", id(r.me)).isEmpty()) throw fail(400, "unique", "Você já votou nesta enquete.");
        add("votes", obj("post", r.id(1), "account", id(r.me), "yes", yes));
        return created(postJson(p, id(r.me)));
    }

    /** Records a share or a view of a post, which the post must allow when flag names its permission. */
    private Object record(String collection, JsonObject p, String flag, Req r) {
        if (flag != null && !bool(p, flag)) throw fail(403, "permission_denied", "Esta publicação não permite esta ação.");
        add(collection, obj("post", l(p, "post_id"), "account", id(r.me), "created_at", now()));
        return created(obj("detail", "ok"));
    }

    /** A like or an unlike replaces the account's earlier reaction to the post. */
    private Object react(Req r) {
        JsonObject p = post(r);
        if (!bool(p, "can_like")) throw fail(403, "permission_denied", "Esta publicação não aceita curtidas.");
        all("reactions").removeAll(where("reactions", "post", r.id(1), "account", id(r.me)));
        add("reactions", obj("post", r.id(1), "account", id(r.me), "like", r.m.group(2).equals("like")));
        return created(postJson(p, id(r.me)));
    }

    private Object unreact(Req r) {
        post(r);
        if (!all("reactions").removeAll(where("reactions", "post", r.id(1), "account", id(r.me), "like", r.m.group(2).equals("like"))))
            throw notFound();
        return noContent();
    }

    private Object rumor(Req r) {
        JsonObject rumor = get("rumors", "id", r.id(1));
        visible(r, l(rumor, "organization"));
        JsonObject o = out(rumor);
        densities(o, "cover_url");
        return o;
    }

    /** The account's timeline: its organizations' posts, rumors and open tasks, done or not, newest first. */
    private Object feed(Req r) {
        long me = id(r.me);
        Set<Long> organizations = activeOrganizations(me);
        if (!blank(r.q.get("organization__in")))
            organizations.retainAll(Arrays.stream(r.q.get("organization__in").split(",")).map(Server::num).collect(Collectors.toSet()));
        Set<String> types = blank(r.q.get("type__in")) ? Set.of("task", "post", "rumor") : Set.of(r.q.get("type__in").split(","));
        String search = blank(r.q.get("search")) ? null : r.q.get("search").trim().toLowerCase();
        List<JsonObject> items = new ArrayList<>();
        openTasks(me).forEach(t -> items.add(obj("type", "task", "date", t.get("created_at"), "source", t)));
        all("posts").forEach(p -> items.add(obj("type", "post", "date", p.get("published_at"), "source", p)));
        all("rumors").forEach(p -> items.add(obj("type", "rumor", "date", p.get("created_at"), "source", p)));
        return page(r, items.stream().filter(i -> types.contains(str(i, "type"))
                        && organizations.contains(l(i.getAsJsonObject("source"), "organization"))
                        && (search == null || Stream.of("title", "description", "tags").map(k -> str(i.getAsJsonObject("source"), k))
                        .anyMatch(v -> v != null && v.toLowerCase().contains(search))))
                .sorted(by("-date")).map(i -> {
                    JsonObject source = i.getAsJsonObject("source");
                    JsonObject object = switch (str(i, "type")) {
                        case "task" -> taskJson(source, me);
                        case "post" -> postJson(source, me);
                        default -> out(source);
                    };
                    if (str(i, "type").equals("rumor")) densities(object, "cover_url");
                    return obj("type", i.get("type"), "object", object);
                }).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- comments

    JsonObject forumPost(Req r) {
        JsonObject p = get("forum", "id", r.id(1));
        visible(r, l(p, "organization"));
        return p;
    }

    JsonObject forumJson(JsonObject p) {
        JsonObject o = out(p);
        o.add("owner", owner(l(p, "_owner")));
        o.addProperty("answers_count", where("comments", "_kind", "forum", "_target", id(p), "_parent", null).size());
        return o;
    }

    private Object forumPosts(Req r) {
        Set<Long> organizations = activeOrganizations(id(r.me));
        return page(r, all("forum").stream().filter(p -> organizations.contains(l(p, "organization"))
                        && bool(get("organizations", "id", l(p, "organization")).getAsJsonObject("settings"), "module_forum"))
                .sorted(by("-created_at")).map(this::forumJson).collect(Collectors.toList()));
    }

    static long targetId(String kind, JsonObject target) {
        return kind.equals("post") ? l(target, "post_id") : id(target);
    }

    /** A comment with its replies (a task's under taskcomment_set, the others' under accountcomment_set). */
    JsonObject commentJson(JsonObject c, long viewer) {
        JsonObject o = out(c);
        String kind = str(c, "_kind");
        o.add("owner", owner(l(c, "_owner")));
        o.addProperty(kind.equals("task") ? "task" : "post", l(c, "_target"));
        if (!c.has("_parent"))
            o.add(kind.equals("task") ? "taskcomment_set" : "accountcomment_set", arr(where("comments", "_parent", id(c)).stream()
                    .filter(reply -> !reportedBy(reply, viewer)).sorted(by("id")).map(reply -> commentJson(reply, viewer))));
        return o;
    }

    static boolean reportedBy(JsonObject comment, long account) {
        return comment.has("_reports") && comment.getAsJsonArray("_reports").contains(new JsonPrimitive(account));
    }

    private Object comments(Req r, String kind, JsonObject target) {
        long me = id(r.me);
        return page(r, where("comments", "_kind", kind, "_target", targetId(kind, target), "_parent", null).stream()
                .filter(c -> !reportedBy(c, me)).sorted(by("-id")).map(c -> commentJson(c, me)).collect(Collectors.toList()));
    }

    /** Creates a comment, or a reply when "parent" names a comment on the same item (a reply's reply joins its thread). */
    private Object comment(Req r, String kind, JsonObject target) {
        if (!kind.equals("forum") && !bool(target, "can_comment"))
            throw fail(403, "permission_denied", "Não é possível comentar aqui.");
        require(r, "comment");
        long targetId = targetId(kind, target);
        JsonObject c = obj("comment", r.s("comment").trim(), "created_at", now(), "updated_at", now(), "_kind", kind,
                "_target", targetId, "_owner", id(r.me));
        if (!blank(r.s("parent"))) {
            JsonObject parent = first(where("comments", "id", num(r.s("parent")), "_kind", kind, "_target", targetId));
            if (parent == null) throw fieldError("parent", "Comentário não encontrado.");
            if (parent.has("_parent")) parent = get("comments", "id", l(parent, "_parent"));
            c.addProperty("_parent", id(parent));
            if (l(parent, "_owner") != id(r.me))
                history(l(parent, "_owner"), "reply_comment", obj("title", str(r.me.getAsJsonObject("profile"), "name")
                        + " respondeu ao seu comentário", "path", "", "action", "reply_comment", "object_type", kind,
                        "object_id", String.valueOf(targetId), "parent_id", String.valueOf(id(parent))));
        }
        return created(commentJson(add("comments", c), id(r.me)));
    }

    JsonObject ownComment(Req r) {
        JsonObject c = get("comments", "id", r.id(1));
        if (l(c, "_owner") != id(r.me)) throw fail(403, "permission_denied", "Só o autor pode mudar este comentário.");
        return c;
    }

    private Object editComment(Req r) {
        JsonObject c = ownComment(r);
        require(r, "comment");
        c.addProperty("comment", r.s("comment").trim());
        c.addProperty("updated_at", now());
        return commentJson(c, id(r.me));
    }

    private Object deleteComment(Req r) {
        long id = id(ownComment(r));
        all("comments").removeIf(c -> id(c) == id || l(c, "_parent") == id);
        return noContent();
    }

    private Object reportComment(Req r) {
        JsonObject c = get("comments", "id", r.id(1));
        require(r, "description");
        if (reportedBy(c, id(r.me))) throw fail(400, "unique", "Você já denunciou este comentário.");
        if (!c.has("_reports")) c.add("_reports", new JsonArray());
        c.getAsJsonArray("_reports").add(id(r.me));
        add("reports", obj("comment", id(c), "account", id(r.me), "description", r.s("description"), "created_at", now()));
        return created(obj("detail", "ok"));
    }

    // ---------------------------------------------------------------- tasks

    JsonObject task(Req r) {
        JsonObject t = get("tasks", "id", r.id(1));
        visible(r, l(t, "organization"));
        return t;
    }

    static boolean closed(JsonObject t) {
        return t.has("close_at") && now().compareTo(str(t, "close_at")) > 0;
    }

    boolean done(long account, JsonObject t) {
        return !where("wololos", "account", account, "task", id(t)).isEmpty();
    }

    Stream<JsonObject> openTasks(long account) {
        Set<Long> organizations = activeOrganizations(account);
        return all("tasks").stream().filter(t -> organizations.contains(l(t, "organization")) && !closed(t)).sorted(by("-created_at"));
    }

    Stream<JsonObject> pendingTasks(long account) {
        return openTasks(account).filter(t -> !done(account, t));
    }

    float goalPercent(JsonObject t) {
        long goal = l(t, "_goal");
        return goal <= 0 ? 100 : where("thunderclaps", "task", id(t)).size() * 100f / goal;
    }

    JsonObject taskJson(JsonObject t, long account) {
        JsonObject o = out(t), wololo = first(where("wololos", "account", account, "task", id(t)));
        o.addProperty("me_create_wololo", wololo != null);
        o.addProperty("me_create_thunderclap_wololo", !where("thunderclaps", "account", account, "task", id(t)).isEmpty());
        o.addProperty("thunderclap_goal_percent", goalPercent(t));
        o.addProperty("points", wololo == null ? 0 : l(wololo, "points"));
        o.addProperty("bonus", wololo == null ? l(t, "wololo_points") * l(t, "bonus_percent") / 100 : l(wololo, "bonus"));
        o.addProperty("comment_counter", where("comments", "_kind", "task", "_target", id(t)).size());
        densities(o, "cover_url");
        return o;
    }

    /** Gives the points to the account, to its place in the organization and to the organization's open rankings. */
    void award(long account, long organization, long points) {
        increase(get("accounts", "id", account), "points", points);
        JsonObject m = membership(account, organization);
        if (m != null) increase(m, "points", points);
        for (JsonObject ranking : where("rankings", "organization", organization)) {
            if (!opened(ranking)) continue;
            JsonObject entry = first(where("ranking_accounts", "ranking", l(ranking, "pk"), "account", account));
            if (entry == null) entry = add("ranking_accounts", obj("ranking", l(ranking, "pk"), "account", account, "points", 0, "rescued", false));
            increase(entry, "points", points);
            rankingsChanged = System.currentTimeMillis();
        }
    }

    /** Records that the account did the task and awards its points (plus bonus, doubled for a thunderclap it joined), once. */
    JsonObject perform(long account, JsonObject t, JsonObject answer) {
        long base = l(t, "wololo_points"), bonus = base * l(t, "bonus_percent") / 100;
        boolean thunderclap = !where("thunderclaps", "account", account, "task", id(t)).isEmpty();
        long points = (base + bonus) * (thunderclap ? 2 : 1);
        answer.addProperty("account", account);
        answer.addProperty("task", id(t));
        answer.addProperty("created_at", now());
        answer.addProperty("points", points);
        answer.addProperty("bonus", bonus);
        add("wololos", answer);
        award(account, l(t, "organization"), points);
        history(account, "wololo", obj("task", id(t), "created_at", now(), "bonus", bonus));
        return answer;
    }

    private Object wololo(Req r) {
        JsonObject t = task(r);
        long me = id(r.me);
        if (closed(t)) throw fail(403, "task_disabled", "Esta tarefa já foi encerrada.");
        if (done(me, t)) throw fail(400, "unique", "Você já realizou esta tarefa.");
        if ("thunderclap".equals(str(t, "mode")) && goalPercent(t) < 100)
            throw fail(403, "task_disabled", "A meta do thunderclap ainda não foi atingida.");
        String type = str(t, "type"), message = r.s("message");
        Set<String> options = t.has("wololo_target_options") ? stream(t.getAsJsonArray("wololo_target_options"))
                .map(JsonElement::getAsString).collect(Collectors.toSet()) : Set.of();
        boolean own = Set.of("talkative", "publishing").contains(str(t, "channel"));
        if (type.equals("poll") && !options.contains(message)) throw fieldError("message", "Escolha uma das opções.");
        if (type.equals("multipoll")) {
            List<String> chosen;
            try {
                chosen = stream(JsonParser.parseString(String.valueOf(message)).getAsJsonArray()).map(JsonElement::getAsString).toList();
            } catch (RuntimeException e) {
                chosen = List.of();
            }
            if (chosen.isEmpty() || !options.containsAll(chosen)) throw fieldError("message", "Escolha ao menos uma das opções.");
        }
        if (own && type.equals("message") && blank(message)) throw fieldError("message", "Escreva a sua resposta.");
        if (own && type.equals("image") && !r.files.containsKey("image")) throw fieldError("image", "Envie uma foto.");
        if (type.equals("checkin")) {
            double lat = decimal(r, "lat", "Não foi possível ler a sua localização."), lng = decimal(r, "lng", "Não foi possível ler a sua localização.");
            if (t.has("_lat") && distanceKm(lat, lng, t.get("_lat").getAsDouble(), t.get("_lng").getAsDouble()) > t.get("_radius_km").getAsDouble())
                throw fieldError("lat", "Você não está no local do check-in.");
        }
        JsonObject answer = obj("message", message, "share_id", r.s("share_id"), "lat", r.s("lat"), "lng", r.s("lng"));
        if (r.files.containsKey("image")) answer.addProperty("image", upload(r, "image"));
        perform(me, t, answer);
        return created(taskJson(t, me));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Profile tasks are done by the change they ask for, not by an answer: a profile field filled in, every push
     * setting on, a network connected. Checked after each such change.
     */
    boolean profileTaskDone(JsonObject a, String type) {
        JsonObject p = a.getAsJsonObject("profile"), s = a.getAsJsonObject("settings");
        return switch (type) {
            case "gender", "born_at", "cpf", "avatar", "addr_cep" -> !blank(str(p, type));
            case "cni" -> Stream.of("erg", "sesi_senai", "office").noneMatch(k -> blank(str(p, k)));
            case "notifications" -> Stream.of("push_new_task", "push_wololo", "push_new_post", "push_new_rumor").allMatch(k -> bool(s, k));
            case "facebook", "instagram", "linkedin", "twitter" -> !where("external_accounts", "account", id(a), "type", type).isEmpty();
            default -> false;
        };
    }

    void completeProfileTasks(JsonObject a) {
        pendingTasks(id(a)).filter(t -> "profile".equals(str(t, "channel")) && profileTaskDone(a, str(t, "type")))
                .collect(Collectors.toList()).forEach(t -> perform(id(a), t, new JsonObject()));
    }

    private Object thunderclap(Req r, boolean join) {
        JsonObject t = task(r);
        long me = id(r.me);
        if (!"thunderclap".equals(str(t, "mode"))) throw fieldError("mode", "Esta tarefa não é um thunderclap.");
        if (closed(t)) throw fail(403, "task_disabled", "Esta tarefa já foi encerrada.");
        List<JsonObject> mine = where("thunderclaps", "task", id(t), "account", me);
        if (join && !mine.isEmpty()) throw fail(400, "unique", "Você já participa deste thunderclap.");
        if (!join && mine.isEmpty()) throw notFound();
        if (!join && done(me, t)) throw fail(400, "unique", "Você já realizou esta tarefa.");
        if (join) add("thunderclaps", obj("task", id(t), "account", me));
        else all("thunderclaps").removeAll(mine);
        return join ? created(taskJson(t, me)) : taskJson(t, me);
    }

    private Object preview(Req r) {
        JsonObject t = task(r);
        StringBuilder body = new StringBuilder("<h1>" + escape(str(t, "title")) + "</h1><p>" + escape(str(t, "description")) + "</p>");
        if (t.has("wololo_target_image")) body.append("<img src=\"").append(str(t, "wololo_target_image")).append("\" width=\"100%\">");
        if (t.has("wololo_target_message")) body.append("<p>").append(escape(str(t, "wololo_target_message"))).append("</p>");
        if (t.has("wololo_target_url")) body.append("<p><a href=\"").append(str(t, "wololo_target_url")).append("\">")
                .append(escape(str(t, "wololo_target_url"))).append("</a></p>");
        return html(200, escape(str(t, "title")), body.toString());
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- rankings

    JsonObject ranking(Req r) {
        JsonObject ranking = get("rankings", "pk", r.id(1));
        visible(r, l(ranking, "organization"));
        return ranking;
    }

    static boolean opened(JsonObject ranking) {
        String now = now();
        return now.compareTo(str(ranking, "open_at")) >= 0 && now.compareTo(str(ranking, "close_at")) <= 0;
    }

    JsonObject rankingJson(JsonObject ranking) {
        JsonObject o = out(ranking);
        o.addProperty("status", opened(ranking) ? "opened" : "closed");
        o.add("rewards", arr(stream(ranking.getAsJsonArray("rewards")).map(reward -> {
            JsonObject copy = out(reward.getAsJsonObject());
            copy.add("ranking", ranking.get("pk"));
            return copy;
        })));
        return o;
    }

    /** The ranking's accounts, best first (more points; on a tie, the earlier entry). */
    List<JsonObject> board(JsonObject ranking) {
        return where("ranking_accounts", "ranking", l(ranking, "pk")).stream()
                .sorted(by("-points").thenComparing(by("pk"))).collect(Collectors.toList());
    }

    JsonElement rewardFor(JsonObject ranking, int position) {
        return stream(rankingJson(ranking).getAsJsonArray("rewards")).map(JsonElement::getAsJsonObject)
                .filter(w -> l(w, "first_position") <= position && position <= l(w, "last_position"))
                .findFirst().map(w -> (JsonElement) w).orElse(JsonNull.INSTANCE);
    }

    JsonObject otherJson(JsonObject entry, List<JsonObject> board) {
        JsonObject ranking = get("rankings", "pk", l(entry, "ranking")), owner = owner(l(entry, "account"));
        int position = board.indexOf(entry) + 1;
        return obj("pk", l(entry, "pk"), "ranking", l(entry, "ranking"), "account", l(entry, "account"), "name", owner.get("name"),
                "avatar_128x0", owner.get("avatar_128x0"), "points", l(entry, "points"), "position", position,
                "rescued", bool(entry, "rescued"), "reward", rewardFor(ranking, position));
    }

    JsonObject rankingAccountJson(JsonObject entry) {
        JsonObject ranking = get("rankings", "pk", l(entry, "ranking"));
        List<JsonObject> board = board(ranking);
        JsonObject mine = otherJson(entry, board);
        return obj("pk", l(entry, "pk"), "ranking", rankingJson(ranking), "reward", mine.get("reward"), "points", l(entry, "points"),
                "position", mine.get("position"), "rescued", bool(entry, "rescued"),
                "badges", arr(where("badges", "account", l(entry, "account"), "organization", l(ranking, "organization")).stream().map(this::out)),
                "accounts", arr(board.stream().limit(3).map(e -> otherJson(e, board))));
    }

    List<JsonObject> myRankings(long account, String status) {
        Set<Long> organizations = activeOrganizations(account);
        return where("ranking_accounts", "account", account).stream().filter(e -> {
            JsonObject ranking = get("rankings", "pk", l(e, "ranking"));
            return organizations.contains(l(ranking, "organization")) && (status == null || status.equals(opened(ranking) ? "opened" : "closed"));
        }).map(this::rankingAccountJson).sorted(by("pk")).collect(Collectors.toList());
    }

    private Object accountRankings(Req r) {
        Res res = json(200, arr(myRankings(id(r.me), null).stream()));
        String changed = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(rankingsChanged), ZoneOffset.UTC));
        return new Res(res.code(), res.type(), res.bytes(), Map.of("Last-Modified", changed));
    }

    private Object rankingsByStatus(Req r) {
        return page(r, myRankings(id(r.me), r.m.group(1)));
    }

    // ---------------------------------------------------------------- media

    private Object file(String name) {
        byte[] bytes = media.get(name);
        if (bytes == null) throw notFound();
        String type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        return new Res(200, type, bytes, Map.of());
    }

    /** Keeps an uploaded file and returns the address it is served at. */
    String upload(Req r, String part) {
        String original = r.fileNames.get(part), extension = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
        String name = "upload-" + (media.size() + 1) + extension;
        media.put(name, r.files.get(part));
        return base + "media/" + name;
    }

    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, color.getRGB());
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
