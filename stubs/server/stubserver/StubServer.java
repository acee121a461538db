/*
 * Stands in for the site's servers, which no run or test may reach: reddit (the www.reddit.com
 * token endpoint, the oauth.reddit.com API), the Imgur API and image host,
 * gfycat, YouTube's video info and the readability parser. Every request path begins with the
 * host it stands in for, as RedditService's paths do.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on loopback that answers from state kept in memory, seeded from data.json.
 * One per JVM: get() starts it and points the "reddit.endpoint" system property at it.
 */
public class StubServer {
    private static final String CLIENT_BASIC = "Basic " + Base64.getEncoder().encodeToString("YOUR_CLIENT_ID:".getBytes(StandardCharsets.UTF_8));
    private static final String INSTALLED_CLIENT = "https://oauth.reddit.com/grants/installed_client";
    private static final int DEFAULT_TOKEN_LIFETIME = 3600;
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final byte[] VIDEO = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
    private static final Pattern ALBUM = Pattern.compile("/api\\.imgur\\.com/3/album/(\\w+)/images");
    private static final Pattern GFYCAT = Pattern.compile("/gfycat\\.com/cajax/get/(\\w+)");
    private static StubServer instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private volatile boolean down;
    private long nextId;
    private Map<String, Object> data;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> subreddits = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> posts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    private final Set<String> inMore = new HashSet<>();
    private final List<String> defaults = new ArrayList<>();
    private final Map<String, List<String>> subscriptions = new HashMap<>();
    private final Map<String, Map<String, Boolean>> votes = new HashMap<>();
    private final Map<String, Set<String>> saved = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    /**
     * An access token's user (null for a contextless token) and the time it stops working.
     */
    private static class Token {
        final String user;
        long expires;

        Token(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static synchronized StubServer get() {
        if (instance == null) {
            instance = new StubServer();
            System.setProperty("reddit.endpoint", instance.url());
        }
        return instance;
    }

    private StubServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        reset();
        // The dispatcher thread takes its daemon flag from the thread that starts it, so the
        // server never keeps the JVM running.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the server alone until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(get().url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Drops every request without an answer while down, as a failed network does.
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    public synchronized void expireAllTokens() {
        for (Token token : tokens.values()) {
            token.expires = 0;
        }
    }

    /**
     * Plays the sign-in page: for the authorize URL the app loaded, returns the redirect the site
     * gives, with a new code for username, or error=access_denied when refused.
     */
    public synchronized String authorize(String authorizeUrl, String username, boolean allow) {
        Map<String, String> query = params(authorizeUrl.substring(authorizeUrl.indexOf('?') + 1));
        String redirect = query.get("redirect_uri") + "?state=" + enc(query.get("state"));
        if (!allow) {
            return redirect + "&error=access_denied";
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, username);
        return redirect + "&code=" + code;
    }

    public synchronized int score(String fullname) {
        Map<String, Object> thing = find(fullname);
        return (int) (n(thing, "ups") - n(thing, "downs"));
    }

    /**
     * True for an up vote, false for a down vote, null for none.
     */
    public synchronized Boolean likes(String user, String fullname) {
        return votesOf(user).get(fullname);
    }

    public synchronized boolean isSaved(String user, String fullname) {
        return savedOf(user).contains(fullname);
    }

    public synchronized List<String> subscriptions(String user) {
        return new ArrayList<>(subs(user));
    }

    /**
     * The titles of the subreddit's posts, newest first.
     */
    public synchronized List<String> postTitles(String subreddit) {
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> post : sorted(postsIn(Collections.singleton(subreddit.toLowerCase())), "new")) {
            titles.add(str(post, "title"));
        }
        return titles;
    }

    /**
     * Reseeds every user, subreddit, post, comment, vote and token from data.json.
     */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        down = false;
        nextId = 1;
        for (Map<?, ?> m : Arrays.asList(users, subreddits, posts, comments, subscriptions, votes, saved, tokens, refreshTokens, codes)) {
            m.clear();
        }
        inMore.clear();
        defaults.clear();
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = mapper.readValue(new String(readAll(in), StandardCharsets.UTF_8).replace("{{server}}", url()), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map<String, Object> user : seed("users")) {
            user.put("created_utc", ago(user.remove("age")));
            users.put(str(user, "name"), user);
            subscriptions.put(str(user, "name"), (List<String>) user.remove("subscriptions"));
        }
        defaults.addAll((List<String>) data.get("defaults"));
        for (Map<String, Object> sub : seed("subreddits")) {
            sub.put("name", "t5_" + sub.get("id"));
            sub.put("url", "/r/" + sub.get("display_name") + "/");
            sub.putIfAbsent("over18", false);
            subreddits.put(str(sub, "display_name"), sub);
        }
        for (Map<String, Object> post : seed("posts")) {
            addPost(post);
        }
        // Enough posts in one subreddit for a second page
        Map<String, Object> g = (Map<String, Object>) data.get("generated");
        List<String> names = new ArrayList<>(users.keySet());
        for (int i = 1; i <= n(g, "count"); i++) {
            String id = g.get("prefix") + String.format("%02d", i);
            addPost(map("id", id, "subreddit", g.get("subreddit"), "author", names.get(i % names.size()),
                    "title", g.get("title") + String.valueOf(i), "url", url() + "i.imgur.com/" + id + ".png",
                    "ups", 5 + i * 37 % 400, "downs", i * 13 % 90, "age", 20 + i * 71 % 2000));
        }
        for (Map<String, Object> comment : seed("comments")) {
            Object post = comment.remove("post");
            Object parent = comment.remove("parent");
            if (Boolean.TRUE.equals(comment.remove("more"))) {
                inMore.add(str(comment, "id"));
            }
            comment.put("link_id", "t3_" + post);
            comment.put("parent_id", parent == null ? "t3_" + post : "t1_" + parent);
            addComment(comment);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> seed(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private void addPost(Map<String, Object> post) {
        String id = str(post, "id");
        String sub = str(post, "subreddit");
        boolean self = Boolean.TRUE.equals(post.get("is_self"));
        String permalink = "/r/" + sub + "/comments/" + id + "/" + str(post, "title").toLowerCase().replaceAll("\\W+", "_") + "/";
        if (self) {
            post.put("url", url() + "www.reddit.com" + permalink);
            post.putIfAbsent("selftext_html", html(String.valueOf(post.get("selftext"))));
        }
        String url = str(post, "url");
        post.put("name", "t3_" + id);
        post.put("is_self", self);
        post.putIfAbsent("selftext", "");
        post.put("permalink", permalink);
        post.put("domain", self ? "self." + sub : domain(url));
        post.put("subreddit_id", subreddits.get(sub).get("name"));
        post.putIfAbsent("over_18", subreddits.get(sub).get("over18"));
        post.putIfAbsent("stickied", false);
        // Unlike reddit, which gives a thumbnail on its own image host, the thumbnail here is the
        // post's own URL when that URL ends in png, jpg, jpeg, gif or gifv. Other link posts get
        // "default", and self posts get "self".
        post.put("thumbnail", self ? "self" : url.toLowerCase().matches(".*\\.(png|jpe?g|gifv?)") ? url : "default");
        Object preview = post.remove("preview");
        if (preview != null) {
            // The preview always reports the same sizes: a 640 by 480 source and 108 by 81 and 320
            // by 240 resolutions. All three point at the same seeded URL, whatever that image's
            // real size is. Reddit's previews give each image's actual dimensions and separate
            // resized files.
            post.put("preview", map("images", list(map("id", "pv" + id, "source", map("url", preview, "width", 640, "height", 480),
                    "resolutions", list(map("url", preview, "width", 108, "height", 81), map("url", preview, "width", 320, "height", 240)))),
                    "enabled", true));
        }
        post.put("created_utc", ago(post.remove("age")));
        posts.put(id, post);
    }

    private void addComment(Map<String, Object> comment) {
        comment.put("name", "t1_" + comment.get("id"));
        comment.put("subreddit", posts.get(str(comment, "link_id").substring(3)).get("subreddit"));
        comment.put("created_utc", ago(comment.remove("age")));
        comment.putIfAbsent("body_html", html(str(comment, "body")));
        comments.put(str(comment, "id"), comment);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            // Closed before any header is sent: the client sees a broken connection
            exchange.close();
            return;
        }
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private synchronized Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> p = params(query);
        if (exchange.getRequestMethod().equals("POST")) {
            p.putAll(params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/oauth.reddit.com/")) {
            return oauth(path.substring("/oauth.reddit.com".length()), p, auth);
        }
        if (path.equals("/www.reddit.com/api/v1/access_token")) {
            return accessToken(p, auth);
        }
        Matcher m = ALBUM.matcher(path);
        if (m.matches()) {
            return album(m.group(1), auth);
        }
        m = GFYCAT.matcher(path);
        if (m.matches()) {
            return gfycat(m.group(1));
        }
        if (path.equals("/youtube.com/get_video_info")) {
            return videoInfo(p.get("video_id"));
        }
        if (path.equals("/www.readability.com/api/content/v1/parser")) {
            return parser(p.get("url"));
        }
        if (path.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
            // Every path ending in png, jpg, jpeg or gif gets the same fixed PNG bytes with status
            // 200. A real image host serves the named image, and answers 404 for one it doesn't
            // have.
            return new Reply(200, "image/png", PNG);
        }
        if (path.toLowerCase().matches(".*\\.(mp4|webm)")) {
            // Every mp4 or webm path gets the same fixed bytes, tagged video/mp4 even for webm. A
            // real host serves the named video in its own format.
            return new Reply(200, "video/mp4", VIDEO);
        }
        Map<String, Object> article = article(url() + path.substring(1) + (query == null ? "" : "?" + query));
        if (article != null) {
            return new Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + article.get("title") + "</title></head><body>"
                    + article.get("content") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return error(404, "Not Found");
    }

    private Reply accessToken(Map<String, String> p, String auth) {
        if (!CLIENT_BASIC.equals(auth)) {
            return error(401, "Unauthorized");
        }
        String grant = String.valueOf(p.get("grant_type"));
        String user = null;
        String refresh = null;
        // The code grant checks only that the code was issued and not yet used. Unlike reddit, it
        // ignores the redirect_uri sent with it, so a mismatched redirect_uri still gets a token.
        if (grant.equals("authorization_code")) {
            if (!codes.containsKey(p.get("code"))) {
                return json(400, map("error", "invalid_grant"));
            }
            user = codes.remove(p.get("code"));
            refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, user);
        } else if (grant.equals("refresh_token")) {
            if (!refreshTokens.containsKey(p.get("refresh_token"))) {
                return json(400, map("error", "invalid_grant"));
            }
            user = refreshTokens.get(p.get("refresh_token"));
        } else if (!grant.equals(INSTALLED_CLIENT)) {
            return json(400, map("error", "unsupported_grant_type"));
        }
        String access = UUID.randomUUID().toString();
        tokens.put(access, new Token(user, now() + DEFAULT_TOKEN_LIFETIME * 1000L));
        // The scope is always "*", whatever scope the authorize URL asked for. Reddit reports the
        // scopes actually granted.
        Map<String, Object> result = map("access_token", access, "token_type", "bearer", "expires_in", DEFAULT_TOKEN_LIFETIME, "scope", "*");
        if (refresh != null) {
            result.put("refresh_token", refresh);
        }
        return json(200, result);
    }

    /**
     * The API on oauth.reddit.com. Reads take any live token; account actions need a user's.
     */
    private Reply oauth(String path, Map<String, String> p, String auth) {
        Token token = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? tokens.get(auth.substring(7)) : null;
        if (token == null || now() >= token.expires) {
            return error(401, "Unauthorized");
        }
        String me = token.user;
        String[] s = path.substring(1).split("/", -1);
        if (path.equals("/subreddits/default.json")) {
            return page(subsNamed(defaults), p, me);
        }
        if (path.equals("/subreddits.json")) {
            List<Map<String, Object>> all = new ArrayList<>(subreddits.values());
            all.sort(Comparator.comparingLong((Map<String, Object> sub) -> -n(sub, "subscribers")));
            return page(all, p, me);
        }
        if (path.equals("/subreddits/search.json")) {
            String q = p.get("q").toLowerCase();
            boolean prefix = q.endsWith("*");
            q = prefix ? q.substring(0, q.length() - 1) : q;
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> sub : subreddits.values()) {
                if (prefix ? str(sub, "display_name").startsWith(q) : str(sub, "display_name").contains(q)) {
                    found.add(sub);
                }
            }
            return page(found, p, me);
        }
        if (path.equals("/api/morechildren")) {
            Set<String> ids = new HashSet<>(Arrays.asList(p.get("children").split(",")));
            List<Object> things = new ArrayList<>();
            collect(p.get("link_id"), p.get("sort"), ids, me, things);
            return json(200, map("json", map("errors", list(), "data", map("things", things))));
        }
        if (s[0].equals("r") && s.length == 3 && s[2].equals("about.json")) {
            Map<String, Object> sub = subreddits.get(s[1].toLowerCase());
            return sub == null ? error(404, "Not Found") : json(200, subThing(sub, me));
        }
        if (s[0].equals("r") && s.length == 4) {
            return listing(s[1], s[2], p, me);
        }
        if (s.length == 2 && s[1].equals(".json")) {
            return listing(null, s[0], p, me);
        }
        if (s[0].equals("comments")) {
            return comments(s, p, me);
        }
        // Any third segment gives the same mixed list of the user's posts and comments. For
        // example, /user/NAME/submitted and /user/NAME/comments both return everything the user
        // wrote. Reddit returns only posts for submitted and only comments for comments.
        if (s[0].equals("user") && s.length == 3) {
            if (!users.containsKey(s[1])) {
                return error(404, "Not Found");
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Map<String, Object>> things : Arrays.asList(posts, comments)) {
                for (Map<String, Object> thing : things.values()) {
                    if (s[1].equals(thing.get("author"))) {
                        items.add(thing);
                    }
                }
            }
            return page(sorted(items, p.getOrDefault("sort", "new")), p, me);
        }
        if (me == null) {
            return error(403, "Forbidden");
        }
        switch (path) {
            case "/api/v1/me":
                Map<String, Object> user = user(me);
                // The mail fields are fixed: has_mail is always false and inbox_count always 0.
                // Reddit reports the account's real unread mail.
                user.put("has_mail", false);
                user.put("inbox_count", 0);
                return json(200, user);
            case "/reddits/mine.json":
                return page(subsNamed(subs(me)), p, me);
            case "/api/vote":
                vote(me, p.get("id"), Integer.parseInt(p.get("dir")));
                return json(200, map());
            case "/api/save":
                savedOf(me).add(p.get("id"));
                return json(200, map());
            case "/api/unsave":
                savedOf(me).remove(p.get("id"));
                return json(200, map());
            case "/api/subscribe":
                return subscribe(me, p);
            case "/api/comment":
                return comment(me, p.get("thing_id"), p.get("text"));
            case "/api/submit":
                return submit(me, p);
            default:
                return error(404, "Not Found");
        }
    }

    /**
     * A page of t3s: a subreddit's, "all", or the front page (name null: the user's subscriptions,
     * or the default subreddits when there are none).
     */
    private Reply listing(String name, String sort, Map<String, String> p, String me) {
        Collection<String> names;
        if (name == null) {
            names = me == null || subs(me).isEmpty() ? defaults : subs(me);
        } else if (name.equalsIgnoreCase("all")) {
            names = subreddits.keySet();
        } else if (subreddits.containsKey(name.toLowerCase())) {
            names = Collections.singleton(name.toLowerCase());
        } else {
            return error(404, "Not Found");
        }
        return page(sorted(postsIn(names), sort), p, me);
    }

    private List<Map<String, Object>> postsIn(Collection<String> names) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> post : posts.values()) {
            if (names.contains(post.get("subreddit"))) {
                items.add(post);
            }
        }
        return items;
    }

    /**
     * The page after p's "after" fullname, of p's "limit" things (25 when absent).
     */
    private Reply page(List<Map<String, Object>> items, Map<String, String> p, String me) {
        int start = 0;
        // The limit is taken as sent, with no upper cap, whereas reddit caps a listing at 100
        // things. An "after" fullname that matches nothing leaves start at 0, so the first page
        // comes back.
        int limit = Integer.parseInt(p.getOrDefault("limit", "25"));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("name").equals(p.get("after"))) {
                start = i + 1;
            }
        }
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> item : items.subList(start, Math.min(start + limit, items.size()))) {
            String name = str(item, "name");
            children.add(name.startsWith("t3_") ? linkThing(item, me) : name.startsWith("t1_") ? commentThing(item, me, list()) : subThing(item, me));
        }
        return json(200, listing(children, start + limit < items.size() ? str(items.get(start + limit - 1), "name") : null));
    }

    /**
     * The post and its comment tree, or with a comment id the subtree of that comment under
     * "context" levels of its parents.
     */
    private Reply comments(String[] s, Map<String, String> p, String me) {
        String id = s[1].replace(".json", "");
        String commentId = s[s.length - 1].replace(".json", "");
        String sort = p.getOrDefault("sort", "confidence");
        if (!posts.containsKey(id)) {
            return error(404, "Not Found");
        }
        List<Object> tree;
        if (s.length > 2 && !commentId.isEmpty()) {
            Map<String, Object> comment = comments.get(commentId);
            tree = list(commentThing(comment, me, replies(str(comment, "name"), sort, me)));
            int context = Integer.parseInt(p.getOrDefault("context", "0"));
            for (int i = 0; i < context && str(comment, "parent_id").startsWith("t1_"); i++) {
                comment = comments.get(str(comment, "parent_id").substring(3));
                tree = list(commentThing(comment, me, tree));
            }
        } else {
            tree = replies("t3_" + id, sort, me);
        }
        return json(200, list(listing(list(linkThing(posts.get(id), me)), null), listing(tree, null)));
    }

    /**
     * The replies to a post or comment, nested; the ones marked "more" in the data, with their own
     * replies, are left to one "more" stub.
     */
    private List<Object> replies(String parent, String sort, String me) {
        List<Object> things = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        for (Map<String, Object> comment : children(parent, sort)) {
            if (inMore.contains(str(comment, "id"))) {
                subtree(comment, sort, hidden);
            } else {
                things.add(commentThing(comment, me, replies(str(comment, "name"), sort, me)));
            }
        }
        if (!hidden.isEmpty()) {
            things.add(map("kind", "more", "data", map("count", hidden.size(), "id", hidden.get(0), "name", "t1_" + hidden.get(0),
                    "parent_id", parent, "children", hidden)));
        }
        return things;
    }

    private void subtree(Map<String, Object> comment, String sort, List<String> ids) {
        ids.add(str(comment, "id"));
        for (Map<String, Object> child : children(str(comment, "name"), sort)) {
            subtree(child, sort, ids);
        }
    }

    /**
     * The comments named in ids, depth-first in the thread's order, unnested.
     */
    private void collect(String parent, String sort, Set<String> ids, String me, List<Object> things) {
        for (Map<String, Object> comment : children(parent, sort)) {
            if (ids.contains(str(comment, "id"))) {
                things.add(commentThing(comment, me, list()));
            }
            collect(str(comment, "name"), sort, ids, me, things);
        }
    }

    private List<Map<String, Object>> children(String parent, String sort) {
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> comment : comments.values()) {
            if (parent.equals(comment.get("parent_id"))) {
                children.add(comment);
            }
        }
        return sorted(children, sort);
    }

    private List<Map<String, Object>> sorted(List<Map<String, Object>> items, String sort) {
        if ("random".equals(sort)) {
            Collections.shuffle(items);
        } else {
            items.sort(Comparator.comparingDouble((Map<String, Object> item) -> -rank(item, sort)));
        }
        return items;
    }

    /**
     * The site's orders, highest first: hot mixes log10(score) with age, rising is score over
     * age, controversial favours many votes split evenly, confidence is the lower bound of the
     * up-vote share.
     */
    private double rank(Map<String, Object> item, String sort) {
        long ups = n(item, "ups");
        long downs = n(item, "downs");
        long score = ups - downs;
        long created = n(item, "created_utc");
        double votes = ups + downs;
        double z = 1.281551565545;
        double share = votes == 0 ? 0 : ups / votes;
        double confidence = votes == 0 ? 0 : (share + z * z / (2 * votes) - z * Math.sqrt((share * (1 - share) + z * z / (4 * votes)) / votes)) / (1 + z * z / votes);
        switch (sort == null ? "hot" : sort) {
            case "new":
                return created;
            case "old":
                return -created;
            case "top":
                return score;
            case "rising":
                return score / Math.pow((now() / 1000.0 - created) / 60 + 10, 1.5);
            case "controversial":
                return ups <= 0 || downs <= 0 ? 0 : Math.pow(votes, downs > ups ? (double) ups / downs : (double) downs / ups);
            case "confidence":
                return confidence;
            case "qa":
                // Threads the post's author answered come first
                Object op = posts.get(str(item, "link_id").substring(3)).get("author");
                for (Map<String, Object> reply : comments.values()) {
                    if (item.get("name").equals(reply.get("parent_id")) && op.equals(reply.get("author"))) {
                        return confidence + 1;
                    }
                }
                return confidence;
            default:
                return Math.signum(score) * Math.log10(Math.max(Math.abs(score), 1)) + (created - 1134028003) / 45000.0;
        }
    }

    /**
     * Copies a post or comment with the caller's vote and save filled in.
     */
    private Map<String, Object> votable(Map<String, Object> item, String me) {
        Map<String, Object> d = new LinkedHashMap<>(item);
        d.put("score", n(item, "ups") - n(item, "downs"));
        d.put("likes", me == null ? null : votesOf(me).get(str(item, "name")));
        d.put("saved", me != null && savedOf(me).contains(str(item, "name")));
        d.put("created", item.get("created_utc"));
        return d;
    }

    private Map<String, Object> linkThing(Map<String, Object> post, String me) {
        Map<String, Object> d = votable(post, me);
        int count = 0;
        for (Map<String, Object> comment : comments.values()) {
            count += post.get("name").equals(comment.get("link_id")) ? 1 : 0;
        }
        d.put("num_comments", count);
        return map("kind", "t3", "data", d);
    }

    private Map<String, Object> commentThing(Map<String, Object> comment, String me, List<Object> replies) {
        Map<String, Object> d = votable(comment, me);
        Map<String, Object> post = posts.get(str(comment, "link_id").substring(3));
        d.put("link_author", post.get("author"));
        d.put("link_title", post.get("title"));
        d.put("subreddit_id", post.get("subreddit_id"));
        d.put("replies", replies.isEmpty() ? "" : listing(replies, null));
        return map("kind", "t1", "data", d);
    }

    private Map<String, Object> subThing(Map<String, Object> sub, String me) {
        Map<String, Object> d = new LinkedHashMap<>(sub);
        d.put("user_is_subscriber", me == null ? null : subs(me).contains(str(sub, "display_name")));
        return map("kind", "t5", "data", d);
    }

    private Map<String, Object> user(String name) {
        Map<String, Object> d = new LinkedHashMap<>(users.get(name));
        long linkKarma = 0;
        long commentKarma = 0;
        for (Map<String, Object> post : posts.values()) {
            linkKarma += name.equals(post.get("author")) ? n(post, "ups") - n(post, "downs") : 0;
        }
        for (Map<String, Object> comment : comments.values()) {
            commentKarma += name.equals(comment.get("author")) ? n(comment, "ups") - n(comment, "downs") : 0;
        }
        d.put("link_karma", linkKarma);
        d.put("comment_karma", commentKarma);
        d.put("created", d.get("created_utc"));
        return d;
    }

    private void vote(String me, String fullname, int dir) {
        Map<String, Object> thing = find(fullname);
        Boolean old = votesOf(me).remove(fullname);
        if (old != null) {
            thing.put(old ? "ups" : "downs", n(thing, old ? "ups" : "downs") - 1);
        }
        if (dir != 0) {
            votesOf(me).put(fullname, dir > 0);
            thing.put(dir > 0 ? "ups" : "downs", n(thing, dir > 0 ? "ups" : "downs") + 1);
        }
    }

    /**
     * action sub or unsub; the subreddit is sr (its fullname), sr_name or r (its name).
     */
    private Reply subscribe(String me, Map<String, String> p) {
        String name = p.containsKey("sr_name") ? p.get("sr_name") : p.get("r");
        Map<String, Object> sub = name == null ? null : subreddits.get(name.toLowerCase());
        for (Map<String, Object> candidate : subreddits.values()) {
            sub = candidate.get("name").equals(p.get("sr")) ? candidate : sub;
        }
        if (sub == null) {
            return error(404, "Not Found");
        }
        List<String> mine = subs(me);
        if ("sub".equals(p.get("action")) && !mine.contains(str(sub, "display_name"))) {
            mine.add(str(sub, "display_name"));
            sub.put("subscribers", n(sub, "subscribers") + 1);
        } else if ("unsub".equals(p.get("action")) && mine.remove(str(sub, "display_name"))) {
            sub.put("subscribers", n(sub, "subscribers") - 1);
        }
        return json(200, map());
    }

    private Reply comment(String me, String parent, String text) {
        if (text == null || text.trim().isEmpty()) {
            return errors("NO_TEXT", "we need something here", "text");
        }
        Map<String, Object> comment = map("id", newId(), "author", me, "body", text, "ups", 1, "downs", 0, "age", 0,
                "link_id", parent.startsWith("t3_") ? parent : find(parent).get("link_id"), "parent_id", parent);
        addComment(comment);
        votesOf(me).put(str(comment, "name"), true);
        return json(200, map("json", map("errors", list(), "data", map("things", list(commentThing(comment, me, list()))))));
    }

    private Reply submit(String me, Map<String, String> p) {
        String title = p.get("title");
        String url = p.get("url");
        Map<String, Object> sub = p.get("sr") == null ? null : subreddits.get(p.get("sr").toLowerCase());
        boolean self = "self".equals(p.get("kind"));
        if (title == null || title.trim().isEmpty()) {
            return errors("NO_TEXT", "we need something here", "title");
        }
        if (sub == null) {
            return errors("SUBREDDIT_NOEXIST", "that subreddit doesn't exist", "sr");
        }
        if (!self && (url == null || url.isEmpty())) {
            return errors("NO_URL", "a url is required", "url");
        }
        if (!self && domain(url) == null) {
            return errors("BAD_URL", "you should check that url", "url");
        }
        String id = newId();
        Map<String, Object> post = map("id", id, "subreddit", sub.get("display_name"), "author", me, "title", title, "is_self", self,
                "ups", 1, "downs", 0, "age", 0, self ? "selftext" : "url", self ? p.getOrDefault("text", "") : url);
        addPost(post);
        votesOf(me).put("t3_" + id, true);
        return json(200, map("json", map("errors", list(), "data", map("url", url() + "www.reddit.com" + post.get("permalink"), "id", id, "name", "t3_" + id))));
    }

    private Reply album(String id, String auth) {
        // Only a "Client-ID " header passes, and the client id after it is never checked. Imgur's
        // API also accepts an OAuth "Bearer" token, which gets 403 here.
        if (auth == null || !auth.startsWith("Client-ID ")) {
            return json(403, map("data", map("error", "Authentication required"), "success", false, "status", 403));
        }
        Object images = ((Map<?, ?>) data.get("albums")).get(id);
        if (images == null) {
            return json(404, map("data", map("error", "Unable to find an album with the id, " + id), "success", false, "status", 404));
        }
        return json(200, map("data", images, "success", true, "status", 200));
    }

    private Reply gfycat(String id) {
        if (!((List<?>) data.get("gfycats")).contains(id)) {
            return json(404, map("error", "Sorry, gfy " + id + " could not be found"));
        }
        return json(200, map("gfyItem", map("gfyName", id, "mp4Url", url() + "giant.gfycat.com/" + id + ".mp4", "webmUrl", url() + "giant.gfycat.com/" + id + ".webm")));
    }

    /**
     * A form-encoded answer whose url_encoded_fmt_stream_map holds one form-encoded entry per
     * quality, each with an mp4 url on this server.
     */
    private Reply videoInfo(String id) {
        Object title = ((Map<?, ?>) data.get("videos")).get(id);
        String body = title == null ? "status=fail&errorcode=100&reason=" + enc("This video does not exist.")
                : "status=ok&video_id=" + id + "&title=" + enc(title.toString()) + "&url_encoded_fmt_stream_map="
                + enc(stream(id, "hd720", 22) + "," + stream(id, "medium", 18));
        return new Reply(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    private String stream(String id, String quality, int itag) {
        return "itag=" + itag + "&quality=" + quality + "&type=" + enc("video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"")
                + "&url=" + enc(url() + "youtube.com/videoplayback/" + id + "-" + quality + ".mp4?id=" + id);
    }

    /**
     * A URL with no article gets a parsed reply whose error is true: ArticleView then loads the page.
     */
    private Reply parser(String url) {
        Map<String, Object> article = article(url);
        if (article == null) {
            return json(200, map("error", true, "messages", "Could not parse " + url));
        }
        String content = str(article, "content");
        return json(200, map("title", article.get("title"), "author", article.get("author"), "content", content, "url", url,
                "short_url", url, "domain", domain(url), "word_count", content.replaceAll("<[^>]*>", " ").trim().split("\\s+").length,
                "total_pages", 1, "rendered_pages", 1, "direction", "ltr", "error", false));
    }

    private Map<String, Object> article(String url) {
        for (Map<String, Object> article : seed("articles")) {
            if (article.get("url").equals(url)) {
                return article;
            }
        }
        return null;
    }

    private Map<String, Object> find(String fullname) {
        return (fullname.startsWith("t3_") ? posts : comments).get(fullname.substring(3));
    }

    private List<Map<String, Object>> subsNamed(List<String> names) {
        List<Map<String, Object>> subs = new ArrayList<>();
        for (String name : names) {
            subs.add(subreddits.get(name));
        }
        return subs;
    }

    private List<String> subs(String user) {
        return subscriptions.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private Map<String, Boolean> votesOf(String user) {
        return votes.computeIfAbsent(user, k -> new HashMap<>());
    }

    private Set<String> savedOf(String user) {
        return saved.computeIfAbsent(user, k -> new HashSet<>());
    }

    /**
     * The host of a URL, without "www."; a URL on this server counts by its first path segment.
     */
    private String domain(String link) {
        try {
            String host = new URI(link.startsWith(url()) ? "http://" + link.substring(url().length()) : link).getHost();
            return host == null ? null : host.replaceFirst("^www\\.", "");
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private String newId() {
        return "z" + Long.toString(nextId++, 36);
    }

    /**
     * Seconds since the epoch, minutes ago. The clock is read through Instant: Robolectric
     * replaces System.currentTimeMillis in the classes it loads, and this one may be among them.
     */
    private static long ago(Object minutes) {
        return now() / 1000 - ((Number) minutes).longValue() * 60;
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }

    /**
     * Reddit renders Markdown and sends the resulting HTML entity-escaped in its JSON. Here the
     * raw text is only escaped for &, < and >, then wrapped in a single paragraph inside the md
     * div, and the markup itself is sent unescaped. For example, "*a*" stays literal text rather
     * than becoming emphasis.
     */
    private static String html(String text) {
        return "<div class=\"md\"><p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p></div>";
    }

    private Reply errors(String code, String message, String field) {
        return json(200, map("json", map("errors", list(list(code, message, field)))));
    }

    private Reply error(int status, String message) {
        return json(status, map("message", message, "error", status));
    }

    private Reply json(int status, Object body) {
        try {
            return new Reply(status, "application/json; charset=UTF-8", mapper.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> listing(List<Object> children, String after) {
        return map("kind", "Listing", "data", map("modhash", "", "after", after, "before", null, "children", children));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static long n(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).longValue();
    }

    private static String str(Map<String, Object> map, String key) {
        return (String) map.get(key);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
