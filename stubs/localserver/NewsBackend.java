/*
 * Stand-in: NewsBackend, a small working replacement of the app's news back end (SSO user API,
 * configuration, article topics and reads, comments, weather, paywall presentations; the cookie API
 * /api/v1 of the other build side in CookieApi), for runs and
 * tests on this machine. Plain Java (JDK com.sun.net.httpserver + Gson, no Android class), so it
 * also runs from a plain `java` command. It reads its data from stubs/data/ (relative to the working
 * directory), keeps changes (accounts, comments) in memory, and computes every answer from the
 * request and that data. The shipped users are free accounts only: a subscriber exists only when a
 * test adds one with addUser.
 */
package localserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NewsBackend {

    /** Articles per topic page, as the app expects (a shorter page is the last one). */
    static final int PAGE_SIZE = 20;
    static final DateTimeFormatter SO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final ZoneId ZONE = ZoneId.of("Europe/Paris");

    final Path dataDir;
    private final HttpServer server;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
    private final List<JsonObject> topics = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> towns = new ArrayList<>();
    private final JsonObject configuration;
    private int lastUserId;
    private final CookieApi cookieApi = new CookieApi(this);
    /** Versions of the cookie API ("v1", …) answered 410 Gone, see retireApiVersion. */
    private final Set<String> retiredApiVersions = new HashSet<>();
    int lastCommentId;
    final JsonArray avatars;

    private NewsBackend(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        avatars = readArray("avatars.json");
        for (JsonElement e : readArray("users.json")) {
            addUser(e.getAsJsonObject());
        }
        for (JsonElement e : readArray("articles.json")) {
            articles.put(e.getAsJsonObject().get("article_id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : readArray("topics.json")) {
            topics.add(e.getAsJsonObject());
        }
        for (JsonElement e : readArray("comments.json")) {
            comments.add(e.getAsJsonObject());
            lastCommentId = Math.max(lastCommentId, e.getAsJsonObject().get("comment_id").getAsInt());
        }
        for (JsonElement e : readArray("towns.json")) {
            towns.add(e.getAsJsonObject());
        }
        configuration = JsonParser.parseString(read("configuration.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0 = a free one) with the data of stubs/data. */
    public static NewsBackend start(int port) throws IOException {
        return new NewsBackend(port, Paths.get("stubs", "data"));
    }

    public static void main(String[] args) throws IOException {
        NewsBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("NewsBackend ready at " + backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds an account (SOUser JSON plus "password"); tests add a subscriber this way, e.g.
     * {"email":…, "password":…, "category":"premium", "subscriber_id":"S1"}. Returns its user_id.
     */
    public synchronized String addUser(JsonObject user) {
        JsonObject u = user.deepCopy();
        if (!u.has("user_id")) {
            u.addProperty("user_id", String.valueOf(lastUserId + 1));
        }
        if (!u.has("category")) {
            u.addProperty("category", "free");
        }
        if (!u.has("optin_newsletters")) {
            u.add("optin_newsletters", new JsonArray());
        }
        String id = u.get("user_id").getAsString();
        lastUserId = Math.max(lastUserId, Integer.parseInt(id));
        users.put(id, u);
        return id;
    }

    /**
     * Stops serving a version of the cookie API, as a back end does once the apps had time to move
     * to a newer one: every /api/&lt;version&gt;/ request then answers 410 Gone.
     */
    public synchronized void retireApiVersion(String version) {
        retiredApiVersions.add(version);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    /** An answer: HTTP code and JSON body (null: no body). */
    static final class Reply {
        final int code;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if ("POST".equals(method)) {
                params.putAll(parseForm(readBody(exchange)));
            }
            if (path.startsWith("/api/") && path.split("/").length > 2 && retiredApiVersions.contains(path.split("/")[2])) {
                // A version of the cookie API this back end no longer serves: "Gone", no body
                reply = new Reply(410, null);
            } else if (path.startsWith("/api/v1/")) {
                reply = cookieApi.route(path.substring("/api/v1/".length()).replaceAll("/+$", ""), method, params,
                        exchange.getRequestHeaders().getFirst("Cookie"));
            } else {
                reply = route(path.replaceAll("^/+|/+$", ""), method, params);
            }
        } catch (RuntimeException e) {
            if (exchange.getRequestURI().getPath().startsWith("/api/")) {
                // The cookie API's failures come as a plain text page, not as an ApiError
                byte[] bytes = ("Erreur interne du serveur : " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(500, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
            reply = new Reply(500, envelope(status("500", String.valueOf(e)), "response", new JsonObject()));
        }
        // A reply without a body (null) sends none
        byte[] bytes = reply.body == null ? new byte[0]
                : new GsonBuilder().disableHtmlEscaping().create().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (reply.body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String path, String method, Map<String, String> p) {
        if (path.startsWith("presentations/")) {
            return presentation(path.substring("presentations/".length()));
        }
        if (path.startsWith("images/")) {
            // The article and avatar pictures the data names: no art ships with this replacement
            return new Reply(404, envelope(status("404", "UnknownImage"), "response", new JsonObject()));
        }
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        String appKey = path.startsWith("articles/") ? "key" : path.startsWith("comments/") ? "appkey" : "appid";
        if (!path.startsWith("weather/") && empty(p.get(appKey))) {
            return new Reply(403, envelope(status("403", "MissingKey"), "response", new JsonObject()));
        }
        switch (path) {
            case "users/connect":
                return get || post ? connect(p) : notAllowed();
            case "users/read":
                return get ? readUser(p) : notAllowed();
            case "users/create":
                return post ? createUser(p) : notAllowed();
            case "users/disconnect":
                return get ? disconnect(p) : notAllowed();
            case "users/resetpassword":
                return post ? resetPassword(p) : notAllowed();
            case "users/update":
                return post ? updateUser(p) : notAllowed();
            case "users/checkarticlesaccess":
                return get ? articleAccess(p) : notAllowed();
            case "applications/configuration":
                return get ? configuration() : notAllowed();
            case "articles/topic":
                return get ? topicPage(p) : notAllowed();
            case "articles/read":
                return get ? readArticle(p) : notAllowed();
            case "comments/list":
                return get ? listComments(p) : notAllowed();
            case "comments/post":
                return post ? postComment(p) : notAllowed();
            case "weather/read":
                return get ? weather(p) : notAllowed();
            case "towns/search":
                return get ? searchTowns(p) : notAllowed();
            default:
                return new Reply(404, envelope(status("404", "UnknownPath"), "response", new JsonObject()));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Users (SSO): {"status": {"code", "message"}, "response": {"user" | "errors": {"erreur"}}}

    /**
     * Password login: "username" is the e-mail or the pseudo; the password checked is the plain
     * "rawpassword" (the app also sends an encrypted "password"; a request without rawpassword has
     * its "password" checked as plain text). A "google_id_token" logs in by Google instead.
     */
    private Reply connect(Map<String, String> p) {
        if (!empty(p.get("google_id_token"))) {
            return googleConnect(p.get("google_id_token"));
        }
        if (!empty(p.get("google_access_token"))) {
            return ok(errorStatusOnly("401", "GoogleTokenInvalid"));
        }
        String username = p.get("username");
        String password = p.containsKey("rawpassword") ? p.get("rawpassword") : p.get("password");
        if (empty(username) || empty(password)) {
            return userError("400", "Identifiant et mot de passe obligatoires");
        }
        JsonObject user = findUser(username);
        if (user == null || !password.equals(str(user, "password"))) {
            return userError("401", "Identifiant ou mot de passe incorrect");
        }
        return userAnswer(user);
    }

    /**
     * The ID token is read as a JWT (its payload must hold "email"); its signature can't be checked
     * here. A known e-mail logs that account in, a new one gets a free account.
     */
    private Reply googleConnect(String idToken) {
        JsonObject claims = jwtClaims(idToken);
        if (claims == null || empty(str(claims, "email"))) {
            return userError("401", "GoogleTokenInvalid");
        }
        JsonObject user = findUser(str(claims, "email"));
        if (user == null) {
            JsonObject created = new JsonObject();
            created.addProperty("email", str(claims, "email"));
            created.addProperty("first_name", str(claims, "given_name"));
            created.addProperty("last_name", str(claims, "family_name"));
            created.addProperty("google_id", str(claims, "sub"));
            created.addProperty("email_validation_status", "validated");
            user = users.get(addUser(newAccount(created)));
        }
        return userAnswer(user);
    }

    static JsonObject jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** users/read: an unknown id answers 200 with status.message "UnknownUser" (the app logs out). */
    private Reply readUser(Map<String, String> p) {
        JsonObject user = users.get(String.valueOf(p.get("userid")));
        if (user == null) {
            return userError("404", "UnknownUser");
        }
        return userAnswer(user);
    }

    /**
     * users/create: "email" (or "username") and "password" required, the e-mail not taken; other
     * keys are SOUser's ("pseudo", "first_name", "last_name", "title", "birthday", "postal_code",
     * "insee_code", "city", "optin_newsletters" comma separated). New accounts are free ones.
     */
    private Reply createUser(Map<String, String> p) {
        String email = !empty(p.get("email")) ? p.get("email") : p.get("username");
        String error = null;
        if (empty(email) || !email.contains("@")) {
            error = "Adresse e-mail invalide";
        } else if (empty(p.get("password"))) {
            error = "Mot de passe obligatoire";
        } else if (findUser(email) != null) {
            error = "Cette adresse e-mail est déjà utilisée";
        }
        if (error != null) {
            return createError(error);
        }
        JsonObject created = new JsonObject();
        created.addProperty("email", email);
        created.addProperty("password", p.get("password"));
        created.addProperty("email_validation_status", "pending");
        copyProfileFields(p, created);
        return userAnswer(users.get(addUser(newAccount(created))));
    }

    JsonObject newAccount(JsonObject u) {
        u.addProperty("category", "free");
        u.addProperty("category_label", "Gratuit");
        u.addProperty("status", 1);
        u.addProperty("type", 1);
        u.addProperty("actif", "1");
        u.add("subscriber_ids", new JsonArray());
        if (!u.has("optin_newsletters")) {
            u.add("optin_newsletters", new JsonArray());
        }
        return u;
    }

    private static final String[] PROFILE_FIELDS = {"pseudo", "title", "first_name", "last_name", "birthday",
            "postal_code", "insee_code", "city"};

    private void copyProfileFields(Map<String, String> p, JsonObject user) {
        for (String key : PROFILE_FIELDS) {
            if (p.containsKey(key)) {
                user.addProperty(key, p.get(key));
            }
        }
        if (p.containsKey("optin_newsletters")) {
            JsonArray optins = new JsonArray();
            for (String optin : p.get("optin_newsletters").split(",")) {
                if (!optin.trim().isEmpty()) {
                    optins.add(optin.trim());
                }
            }
            user.add("optin_newsletters", optins);
        }
        if (p.containsKey("avatar")) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("url", p.get("avatar"));
            user.add("avatar", avatar);
        }
    }

    /** users/disconnect/: ends the session; with deletion=1 the account is removed. */
    private Reply disconnect(Map<String, String> p) {
        String id = String.valueOf(p.get("userid"));
        JsonObject response = new JsonObject();
        if (!users.containsKey(id)) {
            response.addProperty("message", "Utilisateur inconnu");
            return new Reply(404, envelope(status("404", "UnknownUser"), "response", response));
        }
        if ("1".equals(p.get("deletion"))) {
            users.remove(id);
            response.addProperty("message", "Compte supprimé");
            return ok(envelope(status("200", "SUCCESS"), "response", response));
        }
        response.addProperty("message", "Déconnexion effectuée");
        return ok(envelope(success(), "response", response));
    }

    /** users/resetpassword: "username" is the e-mail; an unknown one answers 404. */
    private Reply resetPassword(Map<String, String> p) {
        if (empty(p.get("username")) || findUser(p.get("username")) == null) {
            return new Reply(404, envelope(status("404", "UnknownUser"), "response", new JsonObject()));
        }
        JsonObject response = new JsonObject();
        response.addProperty("message", "Un e-mail de réinitialisation a été envoyé");
        return ok(envelope(success(), "response", response));
    }

    /**
     * users/update: "user_id" (or "userid") names the account; SOUser keys, "email" and "password"
     * change it. Answer {"response": {"user_id": n}} or {"response": {"errors": {"erreur"}}}.
     */
    private Reply updateUser(Map<String, String> p) {
        String id = p.containsKey("user_id") ? p.get("user_id") : p.get("userid");
        JsonObject user = users.get(String.valueOf(id));
        String email = p.get("email");
        String error = null;
        if (user == null) {
            error = "Utilisateur inconnu";
        } else if (email != null && (!email.contains("@"))) {
            error = "Adresse e-mail invalide";
        } else if (email != null && findUser(email) != null && findUser(email) != user) {
            error = "Cette adresse e-mail est déjà utilisée";
        } else if (p.containsKey("password") && p.get("password").isEmpty()) {
            error = "Mot de passe obligatoire";
        }
        JsonObject response = new JsonObject();
        if (error != null) {
            JsonObject errors = new JsonObject();
            errors.addProperty("erreur", error);
            response.add("errors", errors);
            return ok(envelope(status("400", error), "response", response));
        }
        copyProfileFields(p, user);
        if (email != null) {
            user.addProperty("email", email);
        }
        if (p.containsKey("password")) {
            user.addProperty("password", p.get("password"));
        }
        response.addProperty("user_id", Integer.parseInt(id));
        return ok(envelope(success(), "response", response));
    }

    /**
     * users/checkarticlesaccess: the account is found by "userid", else by its "subscriber_id"
     * given as "customerid"; access is granted to any category but "free".
     */
    private Reply articleAccess(Map<String, String> p) {
        JsonObject user = null;
        if (!empty(p.get("userid"))) {
            user = users.get(p.get("userid"));
        } else if (!empty(p.get("customerid"))) {
            for (JsonObject u : users.values()) {
                if (p.get("customerid").equals(str(u, "subscriber_id"))) {
                    user = u;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("access", user != null && !"free".equals(str(user, "category")));
        return ok(envelope(user != null ? success() : status("404", "UnknownUser"), "data", data));
    }

    JsonObject findUser(String emailOrPseudo) {
        for (JsonObject u : users.values()) {
            if (emailOrPseudo.equalsIgnoreCase(str(u, "email")) || emailOrPseudo.equals(str(u, "pseudo"))) {
                return u;
            }
        }
        return null;
    }

    /** The SOUser JSON of an account: no password, picture URLs on this server. */
    private JsonObject publicUser(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        u.remove("google_id");
        if (u.has("avatar") && u.getAsJsonObject("avatar").has("url")) {
            u.getAsJsonObject("avatar").addProperty("url", absolute(str(u.getAsJsonObject("avatar"), "url")));
        }
        return u;
    }

    private Reply userAnswer(JsonObject user) {
        JsonObject response = new JsonObject();
        response.add("user", publicUser(user));
        return ok(envelope(success(), "response", response));
    }

    private Reply userError(String code, String message) {
        return ok(errorStatusOnly(code, message));
    }

    private JsonObject errorStatusOnly(String code, String message) {
        return envelope(status(code, message), "response", new JsonObject());
    }

    private Reply createError(String message) {
        JsonObject errors = new JsonObject();
        errors.addProperty("erreur", message);
        JsonObject response = new JsonObject();
        response.add("errors", errors);
        return ok(envelope(status("400", message), "response", response));
    }

    // ---------------------------------------------------------------------------------------------
    // Configuration and articles

    /** The configuration of the data file, with the article links pointing back at this server. */
    private Reply configuration() {
        JsonObject data = configuration.deepCopy();
        JsonObject links = new JsonObject();
        links.addProperty("articles_topic", getBaseUrl() + "articles/topic?free=20&premium=4");
        links.addProperty("articles_read", getBaseUrl() + "articles/read?free=20&premium=4");
        data.add("api_links", links);
        return ok(envelope(success(), "data", data));
    }

    /**
     * articles/topic: the topic whose "path" or "url" is the "path" parameter, with page "page"
     * (1 by default) of its articles, newest first. The home topic lists every article.
     */
    private Reply topicPage(Map<String, String> p) {
        JsonObject topic = findTopic(p.get("path"));
        int page;
        try {
            page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (topic == null || page < 1) {
            JsonObject data = new JsonObject();
            data.add("topics", new JsonArray());
            return new Reply(404, envelope(status("404", topic == null ? "UnknownTopic" : "BadPage"), "data", data));
        }
        List<JsonObject> list = topicArticles(topic);
        JsonArray pageArticles = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            pageArticles.add(articleJson(list.get(i), false));
        }
        JsonObject t = topic.deepCopy();
        t.remove("home");
        t.addProperty("image", empty(str(topic, "image")) ? "" : absolute(str(topic, "image")));
        t.add("articles", pageArticles);
        JsonArray topicsArray = new JsonArray();
        topicsArray.add(t);
        JsonObject data = new JsonObject();
        data.add("topics", topicsArray);
        return ok(envelope(success(), "data", data));
    }

    private JsonObject findTopic(String pathOrUrl) {
        for (JsonObject t : topics) {
            if (pathOrUrl != null && (pathOrUrl.equals(str(t, "path")) || pathOrUrl.equals(str(t, "url")))) {
                return t;
            }
        }
        return null;
    }

    private List<JsonObject> topicArticles(JsonObject topic) {
        boolean home = topic.has("home") && topic.get("home").getAsBoolean();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles.values()) {
            if (home || articleTopicPaths(a).contains(str(topic, "path"))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((JsonObject a) -> OffsetDateTime.parse(str(a, "creation_date"), SO_DATE)).reversed());
        return list;
    }

    private List<String> articleTopicPaths(JsonObject article) {
        List<String> paths = new ArrayList<>();
        for (JsonElement e : article.getAsJsonArray("topics")) {
            paths.add(e.getAsString());
        }
        return paths;
    }

    /** articles/read: the article "id" in full; an unknown id answers 404. */
    private Reply readArticle(Map<String, String> p) {
        JsonObject article = null;
        try {
            article = articles.get(Integer.parseInt(String.valueOf(p.get("id"))));
        } catch (NumberFormatException ignored) {
        }
        JsonObject data = new JsonObject();
        if (article == null) {
            return new Reply(404, envelope(status("404", "UnknownArticle"), "data", data));
        }
        data.add("article", articleJson(article, true));
        return ok(envelope(success(), "data", data));
    }

    /**
     * SOArticle JSON of a data entry: topics as {path, name}, the first topic's ad targeting,
     * pictures and "to_read" completed with URLs on this server; main_content only when read.
     */
    private JsonObject articleJson(JsonObject a, boolean full) {
        JsonObject json = a.deepCopy();
        if (!full) {
            json.remove("main_content");
        }
        JsonArray articleTopics = new JsonArray();
        JsonObject first = null;
        for (String path : articleTopicPaths(a)) {
            JsonObject t = findTopic(path);
            if (t != null) {
                first = first == null ? t : first;
                JsonObject at = new JsonObject();
                at.addProperty("path", path);
                at.addProperty("name", str(t, "name"));
                articleTopics.add(at);
            }
        }
        json.add("topics", articleTopics);
        json.addProperty("type", "article");
        json.addProperty("icon", "standard".equals(str(a, "format")) || "top".equals(str(a, "format")) ? "" : str(a, "format"));
        if (first != null) {
            json.add("dfp", first.get("dfp").deepCopy());
            json.addProperty("xiti_xtpage", str(first, "xiti_xtpage") + "::article-" + str(a, "article_id"));
            json.addProperty("xiti_xt_tags", str(first, "xiti_xt_tags"));
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("pictures")) {
            pictures.add(pictureJson(e.getAsJsonObject()));
        }
        json.add("pictures", pictures);
        if (a.has("to_read")) {
            JsonArray toRead = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("to_read")) {
                JsonObject linked = articles.get(e.getAsInt());
                if (linked != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("article_id", e.getAsInt());
                    item.addProperty("title", str(linked, "title"));
                    JsonArray linkedPictures = linked.getAsJsonArray("pictures");
                    item.addProperty("picture_url", linkedPictures.size() > 0
                            ? absolute("images/" + str(linkedPictures.get(0).getAsJsonObject(), "file")) : "");
                    toRead.add(item);
                }
            }
            json.add("to_read", toRead);
        }
        return json;
    }

    private JsonObject pictureJson(JsonObject picture) {
        String file = str(picture, "file");
        JsonObject json = new JsonObject();
        json.addProperty("url", absolute("images/" + file));
        json.addProperty("legend", str(picture, "legend"));
        json.addProperty("credit", str(picture, "credit"));
        json.addProperty("author", str(picture, "author"));
        json.addProperty("url_06", absolute("images/api_url_06/" + file));
        json.addProperty("url_04", absolute("images/api_url_04/" + file));
        json.addProperty("url_01", absolute("images/api_url_01/" + file));
        return json;
    }

    // ---------------------------------------------------------------------------------------------
    // Comments

    /** comments/list: the comments of "articleid", replies nested in "children". */
    private Reply listComments(Map<String, String> p) {
        JsonObject article = articleOf(p.get("articleid"));
        JsonObject data = new JsonObject();
        data.add("comments", new JsonArray());
        if (article == null) {
            return new Reply(404, envelope(status("404", "UnknownArticle"), "data", data));
        }
        data.add("comments", commentTree(article.get("article_id").getAsInt(), 0));
        return ok(envelope(success(), "data", data));
    }

    private JsonArray commentTree(int articleId, int parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : comments) {
            if (c.get("article_id").getAsInt() == articleId && c.get("parent_id").getAsInt() == parentId) {
                JsonObject json = new JsonObject();
                int id = c.get("comment_id").getAsInt();
                json.addProperty("comment_id", id);
                JsonObject author = users.get(str(c, "user_id"));
                json.addProperty("pseudo", author != null && str(author, "pseudo") != null ? str(author, "pseudo") : str(c, "pseudo"));
                json.addProperty("text", str(c, "text"));
                json.addProperty("deposit_date", str(c, "deposit_date"));
                JsonObject avatar = new JsonObject();
                avatar.addProperty("url", author != null && author.has("avatar")
                        ? absolute(str(author.getAsJsonObject("avatar"), "url")) : absolute("images/avatars/default.png"));
                json.add("avatar", avatar);
                json.add("children", commentTree(articleId, id));
                list.add(json);
            }
        }
        return list;
    }

    /**
     * comments/post: "articleid", "userid", "text", "parentid" (0 = top level). Answers 200 with
     * status.message "SUCCESS", or the reason of the refusal (shown to the user as is).
     */
    private Reply postComment(Map<String, String> p) {
        JsonObject article = articleOf(p.get("articleid"));
        JsonObject user = users.get(String.valueOf(p.get("userid")));
        int parentId;
        try {
            parentId = empty(p.get("parentid")) ? 0 : Integer.parseInt(p.get("parentid"));
        } catch (NumberFormatException e) {
            parentId = -1;
        }
        String text = p.get("text") == null ? "" : p.get("text").trim();
        String error = null;
        if (user == null) {
            error = "Vous devez être connecté pour commenter";
        } else if (article == null) {
            error = "Article inconnu";
        } else if (article.get("comments_status").getAsInt() == 0) {
            error = "Les commentaires sont fermés pour cet article";
        } else if (text.isEmpty()) {
            error = "Votre commentaire est vide";
        } else if (parentId != 0 && !isCommentOf(parentId, article.get("article_id").getAsInt())) {
            error = "Le commentaire auquel vous répondez n'existe plus";
        }
        if (error != null) {
            return ok(envelope(status("400", error), "response", new JsonObject()));
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", ++lastCommentId);
        c.addProperty("article_id", article.get("article_id").getAsInt());
        c.addProperty("parent_id", parentId);
        c.addProperty("user_id", str(user, "user_id"));
        c.addProperty("pseudo", str(user, "pseudo"));
        c.addProperty("text", text.replace("\r\n", "\n").replace("\n", "<br />"));
        c.addProperty("deposit_date", OffsetDateTime.now(ZONE).format(SO_DATE));
        comments.add(c);
        return ok(envelope(success(), "response", new JsonObject()));
    }

    boolean isCommentOf(int commentId, int articleId) {
        for (JsonObject c : comments) {
            if (c.get("comment_id").getAsInt() == commentId && c.get("article_id").getAsInt() == articleId) {
                return true;
            }
        }
        return false;
    }

    JsonObject articleOf(String id) {
        try {
            return articles.get(Integer.parseInt(String.valueOf(id)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Weather and presentations

    /**
     * weather/read: the town of "insee_code" (the app sends it as a number, so "9122" is
     * "09122") or of "postal_code"; one forecast a day from today.
     */
    private Reply weather(Map<String, String> p) {
        String insee = p.get("insee_code");
        if (insee != null && insee.matches("\\d{1,5}")) {
            insee = String.format("%05d", Integer.parseInt(insee));
        }
        JsonObject town = null;
        for (JsonObject t : towns) {
            if ((insee != null && insee.equals(str(t, "insee_code")))
                    || (insee == null && p.get("postal_code") != null && p.get("postal_code").equals(str(t, "postal_code")))) {
                town = t;
            }
        }
        if (town == null) {
            return new Reply(404, envelope(status("404", "UnknownTown"), "data", new JsonObject()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("insee_code", str(town, "insee_code"));
        data.addProperty("city", str(town, "city"));
        JsonArray forecasts = new JsonArray();
        LocalDate day = LocalDate.now(ZONE);
        for (JsonElement e : town.getAsJsonArray("forecasts")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("date", day.toString());
            forecasts.add(f);
            day = day.plusDays(1);
        }
        data.add("forecasts", forecasts);
        return ok(envelope(success(), "data", data));
    }

    /**
     * towns/search: the towns whose name holds "q" (any case) or whose postal code starts with it,
     * as {"data": {"towns": [{"insee_code", "postal_code", "city", "path"}]}}.
     */
    private Reply searchTowns(Map<String, String> p) {
        String q = p.get("q") == null ? "" : p.get("q").trim().toLowerCase(Locale.FRENCH);
        JsonArray found = new JsonArray();
        for (JsonObject t : towns) {
            if (!q.isEmpty() && (str(t, "city").toLowerCase(Locale.FRENCH).contains(q) || str(t, "postal_code").startsWith(q))) {
                JsonObject town = t.deepCopy();
                town.remove("forecasts");
                found.add(town);
            }
        }
        JsonObject data = new JsonObject();
        data.add("towns", found);
        return ok(envelope(success(), "data", data));
    }

    /** presentations/<id>: the paywall presentation stubs/data/presentations/<id>.json. */
    private Reply presentation(String id) {
        Path file = dataDir.resolve("presentations").resolve(id + ".json");
        if (!id.matches("[A-Za-z0-9_-]+") || !Files.isRegularFile(file)) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "Unknown presentation: " + id);
            return new Reply(404, error);
        }
        try {
            return new Reply(200, JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    String absolute(String url) {
        return url == null || url.startsWith("http") ? url : getBaseUrl() + url;
    }

    static JsonObject status(String code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        return status;
    }

    static JsonObject success() {
        JsonObject status = new JsonObject();
        status.addProperty("message", "SUCCESS");
        return status;
    }

    static JsonObject envelope(JsonObject status, String key, JsonElement payload) {
        JsonObject body = new JsonObject();
        body.add("status", status);
        body.add(key, payload);
        return body;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body);
    }

    private static Reply notAllowed() {
        return new Reply(405, envelope(status("405", "MethodNotAllowed"), "response", new JsonObject()));
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private JsonArray readArray(String name) throws IOException {
        return JsonParser.parseString(read(name)).getAsJsonArray();
    }
}
