/*
 * Stand-in: the cookie API (/api/v1/...) of the news back end, the one the app's other build side
 * (IS_WEST_SIDE) calls; part of NewsBackend's replacement, over the same accounts and comments.
 * A login sets the session cookie "ldsession"; answers are the ApiResponse envelope
 * {"code", "message", "valid", "data"}, errors outside 2xx an ApiError {"code", "message"}, users
 * the LDUser JSON (keys of LDUser's *_PROPERTY constants).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class CookieApi {

    static final String SESSION_COOKIE = "ldsession";
    /** The "optins" the profile form sends, comma separated, and the LDUser flag of each. */
    private static final String[] OPTINS = {"newsletter", "depeche_communication", "partners"};

    private final NewsBackend backend;
    /** Session token -> user_id. */
    private final Map<String, String> sessions = new HashMap<>();

    CookieApi(NewsBackend backend) {
        this.backend = backend;
    }

    NewsBackend.Reply route(String path, String method, Map<String, String> p, String cookieHeader) {
        String token = sessionToken(cookieHeader);
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        switch (path) {
            case "user-login":
                return post ? login(p) : notAllowed();
            case "user-logout":
                return post ? logout(token) : notAllowed();
            case "user-profile":
                if (get) {
                    return profile(token);
                }
                return post ? (token == null ? register(p) : saveProfile(token, p)) : notAllowed();
            case "user-reset-password":
                return post ? resetPassword(p) : notAllowed();
            case "comments":
                return get ? comments(p) : post ? postComment(token, p) : notAllowed();
            case "avatars":
                return get ? avatars() : notAllowed();
            default:
                return new NewsBackend.Reply(404, error("KO_NOT_FOUND", "Service inconnu"));
        }
    }

    /** The pictures a user may take as avatar (stubs/data/avatars.json): {"avatars": [url]}. */
    private NewsBackend.Reply avatars() {
        JsonArray urls = new JsonArray();
        for (JsonElement e : backend.avatars) {
            urls.add(backend.absolute(e.getAsString()));
        }
        JsonObject body = new JsonObject();
        body.add("avatars", urls);
        return new NewsBackend.Reply(200, body);
    }

    /**
     * e-mail + password; a "google_id_token" (read as NewsBackend does) instead; "fb_token" is
     * refused (no Facebook here). "memcookie=true" keeps the session cookie 30 days,
     * "return-data=1" puts the LDUser in "data".
     */
    private NewsBackend.Reply login(Map<String, String> p) {
        JsonObject user;
        if (p.containsKey("fb_token")) {
            return new NewsBackend.Reply(401, error("KO_FACEBOOK", "Connexion Facebook indisponible"));
        } else if (!NewsBackend.empty(p.get("google_id_token"))) {
            JsonObject claims = NewsBackend.jwtClaims(p.get("google_id_token"));
            if (claims == null || NewsBackend.empty(NewsBackend.str(claims, "email"))) {
                return answer(false, "KO_USER_LOGIN", "Compte Google non reconnu", "");
            }
            user = backend.findUser(NewsBackend.str(claims, "email"));
            if (user == null) {
                JsonObject created = new JsonObject();
                created.addProperty("email", NewsBackend.str(claims, "email"));
                created.addProperty("first_name", NewsBackend.str(claims, "given_name"));
                created.addProperty("last_name", NewsBackend.str(claims, "family_name"));
                user = backend.users.get(backend.addUser(backend.newAccount(created)));
            }
        } else {
            String email = p.get("email");
            user = NewsBackend.empty(email) ? null : backend.findUser(email);
            if (user == null || NewsBackend.empty(p.get("password")) || !p.get("password").equals(NewsBackend.str(user, "password"))) {
                return answer(false, "KO_USER_LOGIN", "Identifiant ou mot de passe incorrect", "");
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, NewsBackend.str(user, "user_id"));
        NewsBackend.Reply reply = answer(true, "OK_USER_LOGIN", "Vous êtes connecté",
                "1".equals(p.get("return-data")) ? ldUser(user) : "");
        reply.headers.put("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly"
                + ("true".equals(p.get("memcookie")) ? "; Max-Age=2592000" : ""));
        return reply;
    }

    private NewsBackend.Reply logout(String token) {
        if (token != null) {
            sessions.remove(token);
        }
        NewsBackend.Reply reply = answer(true, "OK_USER_LOGOUT", "Vous êtes déconnecté", "");
        reply.headers.put("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        return reply;
    }

    /** GET: the LDUser of the session; 401 without a session, 403 when it is no longer valid. */
    private NewsBackend.Reply profile(String token) {
        if (token == null) {
            return new NewsBackend.Reply(401, error("KO_AUTH", "Vous devez être connecté"));
        }
        JsonObject user = sessionUser(token);
        if (user == null) {
            return new NewsBackend.Reply(403, error("KO_SESSION", "Votre session a expiré"));
        }
        return new NewsBackend.Reply(200, ldUser(user));
    }

    /** POST without a session: "email", "password", "password2" (+ the profile fields). */
    private NewsBackend.Reply register(Map<String, String> p) {
        String email = p.get("email");
        String problem = null;
        if (NewsBackend.empty(email) || !email.contains("@")) {
            problem = "Adresse e-mail invalide";
        } else if (NewsBackend.empty(p.get("password"))) {
            problem = "Mot de passe obligatoire";
        } else if (!p.get("password").equals(p.get("password2"))) {
            problem = "Les mots de passe ne correspondent pas";
        } else if (backend.findUser(email) != null) {
            problem = "Cette adresse e-mail est déjà utilisée";
        }
        if (problem != null) {
            return answer(false, "KO_USER_REGISTER", problem, "");
        }
        JsonObject created = new JsonObject();
        created.addProperty("email", email);
        created.addProperty("password", p.get("password"));
        created.addProperty("email_validation_status", "pending");
        backend.newAccount(created);
        copyProfile(p, created);
        backend.addUser(created);
        return answer(true, "OK_USER_REGISTER", "Inscription enregistrée, veuillez consulter votre boîte mail", "");
    }

    /**
     * POST with a session: "email" and "civility" required; a new "password" needs "password2"
     * and the right "oldpassword".
     */
    private NewsBackend.Reply saveProfile(String token, Map<String, String> p) {
        JsonObject user = sessionUser(token);
        if (user == null) {
            return new NewsBackend.Reply(403, error("KO_SESSION", "Votre session a expiré"));
        }
        String email = p.get("email");
        JsonObject owner = NewsBackend.empty(email) ? null : backend.findUser(email);
        String problem = null;
        if (NewsBackend.empty(email) || !email.contains("@")) {
            problem = "Adresse e-mail invalide";
        } else if (owner != null && owner != user) {
            problem = "Cette adresse e-mail est déjà utilisée";
        } else if (NewsBackend.empty(p.get("civility"))) {
            problem = "Civilité obligatoire";
        } else if (!NewsBackend.empty(p.get("password")) && !p.get("password").equals(p.get("password2"))) {
            problem = "Les mots de passe ne correspondent pas";
        } else if (!NewsBackend.empty(p.get("password")) && !String.valueOf(p.get("oldpassword")).equals(NewsBackend.str(user, "password"))) {
            problem = "Ancien mot de passe incorrect";
        }
        if (problem != null) {
            return answer(false, "KO_USER_PROFILE", problem, "");
        }
        user.addProperty("email", email);
        if (!NewsBackend.empty(p.get("password"))) {
            user.addProperty("password", p.get("password"));
        }
        copyProfile(p, user);
        return answer(true, "OK_USER_PROFILE", "Vos informations ont été enregistrées", "");
    }

    /** The LDUser form keys stored in the SOUser-shaped account. */
    private void copyProfile(Map<String, String> p, JsonObject user) {
        String[][] keys = {{"civility", "title"}, {"firstname", "first_name"}, {"lastname", "last_name"},
                {"username", "pseudo"}, {"birthday", "birthday"}, {"city", "city"}, {"city-search", "city_search"},
                {"zipcode", "postal_code"}};
        for (String[] key : keys) {
            if (p.containsKey(key[0])) {
                user.addProperty(key[1], p.get(key[0]));
            }
        }
        if (p.containsKey("avatar")) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("url", p.get("avatar"));
            user.add("avatar", avatar);
        }
        if (p.containsKey("optins")) {
            JsonArray optins = new JsonArray();
            for (String optin : p.get("optins").split(",")) {
                if (!optin.trim().isEmpty()) {
                    optins.add(optin.trim());
                }
            }
            user.add("optin_newsletters", optins);
        }
    }

    private NewsBackend.Reply resetPassword(Map<String, String> p) {
        if (NewsBackend.empty(p.get("email")) || backend.findUser(p.get("email")) == null) {
            return answer(false, "KO_USER_RESET_PWD", "Adresse e-mail inconnue", "");
        }
        return answer(true, "OK_USER_RESET_PWD", "Un e-mail de réinitialisation vous a été envoyé", "");
    }

    /** GET comments/?id=: {"comments": [{id, content, customer, created_at, responses}]}. */
    private NewsBackend.Reply comments(Map<String, String> p) {
        JsonObject article = backend.articleOf(p.get("id"));
        if (article == null) {
            return new NewsBackend.Reply(404, error("KO_ARTICLE", "Article inconnu"));
        }
        JsonObject body = new JsonObject();
        body.add("comments", commentTree(article.get("article_id").getAsInt(), 0));
        return new NewsBackend.Reply(200, body);
    }

    private JsonArray commentTree(int articleId, int parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : backend.comments) {
            if (c.get("article_id").getAsInt() == articleId && c.get("parent_id").getAsInt() == parentId) {
                JsonObject json = new JsonObject();
                json.addProperty("id", c.get("comment_id").getAsString());
                json.addProperty("content", NewsBackend.str(c, "text"));
                json.addProperty("created_at", NewsBackend.str(c, "deposit_date"));
                JsonObject author = backend.users.get(NewsBackend.str(c, "user_id"));
                JsonObject customer;
                if (author != null) {
                    customer = ldUser(author);
                } else {
                    customer = new JsonObject();
                    customer.addProperty("username", NewsBackend.str(c, "pseudo"));
                }
                json.add("customer", customer);
                json.add("responses", commentTree(articleId, c.get("comment_id").getAsInt()));
                list.add(json);
            }
        }
        return list;
    }

    /** POST comments/?id=: "content" and "parent_id" (a reply), with a session (else 401). */
    private NewsBackend.Reply postComment(String token, Map<String, String> p) {
        JsonObject user = token == null ? null : sessionUser(token);
        if (user == null) {
            return new NewsBackend.Reply(401, error("KO_AUTH", "Vous devez être connecté pour commenter"));
        }
        JsonObject article = backend.articleOf(p.get("id"));
        String text = p.get("content") == null ? "" : p.get("content").trim();
        int parentId;
        try {
            parentId = NewsBackend.empty(p.get("parent_id")) ? 0 : Integer.parseInt(p.get("parent_id"));
        } catch (NumberFormatException e) {
            parentId = -1;
        }
        String problem = null;
        if (article == null) {
            problem = "Article inconnu";
        } else if (article.get("comments_status").getAsInt() == 0) {
            problem = "Les commentaires sont fermés pour cet article";
        } else if (text.isEmpty()) {
            problem = "Votre commentaire est vide";
        } else if (parentId != 0 && !backend.isCommentOf(parentId, article.get("article_id").getAsInt())) {
            problem = "Le commentaire auquel vous répondez n'existe plus";
        }
        if (problem != null) {
            return answer(false, "KO_NOTE", problem, "");
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", ++backend.lastCommentId);
        c.addProperty("article_id", article.get("article_id").getAsInt());
        c.addProperty("parent_id", parentId);
        c.addProperty("user_id", NewsBackend.str(user, "user_id"));
        c.addProperty("pseudo", NewsBackend.str(user, "pseudo"));
        c.addProperty("text", text.replace("\r\n", "\n").replace("\n", "<br />"));
        c.addProperty("deposit_date", OffsetDateTime.now(NewsBackend.ZONE).format(NewsBackend.SO_DATE));
        backend.comments.add(c);
        return answer(true, "OK_NOTE_SENT", "Votre commentaire a été envoyé", "");
    }

    /** LDUser JSON of an account; "subscription" is its category ("free" for a free account). */
    private JsonObject ldUser(JsonObject u) {
        JsonObject json = new JsonObject();
        String[][] keys = {{"id", "user_id"}, {"email", "email"}, {"civility", "title"}, {"firstname", "first_name"},
                {"lastname", "last_name"}, {"username", "pseudo"}, {"birthday", "birthday"}, {"city", "city"},
                {"city-search", "city_search"}, {"zipcode", "postal_code"}, {"subscription", "category"},
                {"subscription_label", "category_label"}};
        for (String[] key : keys) {
            json.addProperty(key[0], NewsBackend.str(u, key[1]));
        }
        if (u.has("avatar") && u.get("avatar").isJsonObject()) {
            json.addProperty("avatar", backend.absolute(NewsBackend.str(u.getAsJsonObject("avatar"), "url")));
        }
        JsonArray optins = u.has("optin_newsletters") ? u.getAsJsonArray("optin_newsletters") : new JsonArray();
        for (String optin : OPTINS) {
            boolean on = false;
            for (JsonElement e : optins) {
                on |= optin.equals(e.getAsString());
            }
            json.addProperty(optin, on);
        }
        return json;
    }

    private JsonObject sessionUser(String token) {
        String id = sessions.get(token);
        return id == null ? null : backend.users.get(id);
    }

    private static String sessionToken(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && !pair[1].isEmpty()) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static NewsBackend.Reply answer(boolean valid, String code, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("valid", valid);
        if (data instanceof JsonElement) {
            body.add("data", (JsonElement) data);
        } else {
            body.addProperty("data", String.valueOf(data));
        }
        return new NewsBackend.Reply(200, body);
    }

    static JsonObject error(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    private static NewsBackend.Reply notAllowed() {
        return new NewsBackend.Reply(405, error("KO_METHOD", "Méthode non autorisée"));
    }
}
