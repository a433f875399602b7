// Replacement backend of the catalog app (stands in for the real server): plain JVM, JDK HttpServer + Gson.
package catalogserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Serves the app's {@code /api/v1/} calls on the loopback interface. Its data are the replacement
 * backend's own JSON files (JSON holds no comments, so they are named here): {@code data/catalog.json}
 * (categories, products, filter specs, promos, badges, shops, image colours) and
 * {@code data/content.json} (versions, agreement, news, offers, articles, comments, support, themes),
 * read from the class path next to this class. Answers are worked out per request: lookups, the
 * filtered product list, search, comment pages, like counters, per-token subscriptions and
 * placeholder images drawn from a colour and scaled to the asked size.
 * Start: {@code java -cp stubs/server:gson-2.10.1.jar stubs/server/catalogserver/CatalogServer.java [port]}
 */
public class CatalogServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "/api/v1/";
    private static final int BARE = 0, LIST = 1, PAGE = 2, TREE = 3, IMAGE = 240;
    private static final Pattern SPECS = Pattern.compile("category/(\\d+)/specifications"),
            PRODUCT_ARTICLES = Pattern.compile("product/(\\d+)/articles"),
            LIKE = Pattern.compile("articles/(\\d+)/(like|dislike)"),
            SUPPORT = Pattern.compile("service/support/category/(\\d+)");

    private final JsonObject catalog = load("catalog.json"), content = load("content.json");
    private final Map<Long, JsonObject> categories = index(catalog, "categories"),
            products = index(catalog, "products"), articles = index(content, "articles");
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final List<String> stats = new CopyOnWriteArrayList<>();
    private final Map<Long, Integer> likes = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> themesOn = new ConcurrentHashMap<>();
    private final Map<String, Boolean> notifications = new ConcurrentHashMap<>();
    private final Map<String, BufferedImage> images = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        int port = new CatalogServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Catalog server: http://localhost:" + port + API);
    }

    /** Binds to the loopback address (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor = Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Serves these versions as forbidden instead of the data file's list (lets a test forbid the running build). */
    public void forbidVersions(String... versions) {
        content.add("forbidden_versions", GSON.toJsonTree(versions));
    }

    /** The statistics received so far, one "token | action | screen_name | date_time | tz" line each. */
    public List<String> stats() {
        return stats;
    }

    // ---- HTTP plumbing

    private static final class Req {
        final String method, path;
        final Map<String, List<String>> params = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                params.computeIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), k -> new ArrayList<>())
                        .add(i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String one(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String key) {
            return params.getOrDefault(key, List.of());
        }

        long num(String key, long def) {
            try {
                return Long.parseLong(one(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    private static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        long modified;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        try {
            reply = route(new Req(ex));
        } catch (Exception e) {
            reply = json(failed(500, String.valueOf(e)));
        }
        if (reply == null) reply = json(failed(404, "Метод не найден"));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.modified > 0) {
            ex.getResponseHeaders().set("Last-Modified", httpDate(reply.modified));
            long since = parseHttpDate(ex.getRequestHeaders().getFirst("If-Modified-Since"));
            if ("GET".equals(method) && since > 0 && reply.modified / 1000 <= since / 1000) reply.code = 304;
        }
        boolean empty = reply.body == null || reply.code == 304 || "HEAD".equals(method);
        ex.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Reply json(JsonObject o) {
        Reply r = new Reply();
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        if ("failed".equals(str(o, "status"))) r.code = (int) num(o, "error_code");
        return r;
    }

    private static Reply json(JsonObject o, long modified) {
        Reply r = json(o);
        r.modified = "ok".equals(str(o, "status")) ? modified : 0;
        return r;
    }

    private Reply route(Req r) throws IOException {
        String p = r.path, m = r.method;
        int img = p.indexOf("/img/");
        if (img >= 0) return image(p.substring(img), 0, 0);
        if (!p.startsWith(API)) return null;
        p = p.substring(API.length()).replaceAll("/+$", "");
        Matcher g;
        if ("PUT".equals(m)) {
            if ((g = LIKE.matcher(p)).matches()) return json(like(Long.parseLong(g.group(1)), "like".equals(g.group(2))));
            return "subscribe".equals(p) ? json(saveThemes(r)) : null;
        }
        if ("POST".equals(m)) return "device_token".equals(p) ? json(deviceToken(r)) : null;
        if ("HEAD".equals(m)) {
            if (!"download".equals(p)) return null;
            Reply reply = new Reply();
            reply.modified = modified(trees(r));
            return reply;
        }
        if ((g = SPECS.matcher(p)).matches()) return json(filter(Long.parseLong(g.group(1)), r));
        if ((g = PRODUCT_ARTICLES.matcher(p)).matches()) {
            long id = Long.parseLong(g.group(1));
            return json(ok("articles", map(select(articles.values(), a -> ids(arr(a, "products")).contains(id)), a -> article(a, false))));
        }
        if ((g = SUPPORT.matcher(p)).matches()) return json(faq(g.group(1)));
        switch (p) {
            case "user": return json(user(r));
            case "stat": return json(stat(r));
            case "check_version":
                return json(ok("forbidden_versions", arr(content, "forbidden_versions"), "PurchaseTurnedOn", flag(content, "purchase")));
            case "toc": return json(ok("toc", str(content, "toc")));
            case "mainscreen": return json(mainScreen());
            case "categories": {
                List<JsonObject> top = children(0);
                return json(ok("categories", map(top, c -> category(c, LIST)), "main_promo", promos("main")), modified(top));
            }
            case "category": {
                JsonObject c = categories.get(r.num("id", 0));
                return c == null ? json(failed(404, "Категория не найдена"))
                        : json(ok("category", category(c, PAGE)), modified(List.of(c)));
            }
            case "products": {
                JsonObject pr = products.get(r.num("id", 0));
                return pr == null ? json(failed(404, "Товар не найден"))
                        : json(ok("product", product(pr, true)), time(str(pr, "modified")));
            }
            case "download": {
                List<JsonObject> trees = trees(r);
                return json(ok("categories", map(trees, c -> category(c, TREE))), modified(trees));
            }
            case "news": return json(ok("articles", news("news", true)));
            case "offers": return json(ok("offers", news("offers", false)));
            case "subscribe": return json(themes(r.one("app_token")));
            case "search": return json(search(r.one("search_string")));
            case "image": return image(r.one("image"), (int) r.num("width", 0), (int) r.num("height", 0));
            case "service/support": {
                JsonObject s = content.getAsJsonObject("support");
                return json(ok("categories", map(objects(arr(s, "categories")), c -> category(c, BARE)),
                        "promo", promos("support"), "info", arr(s, "info")));
            }
            case "articles/categories": return json(articleCategories());
            case "articles/category": {
                long id = r.num("id", -1);
                boolean known = objects(arr(content, "articleCategories")).stream().anyMatch(c -> num(c, "id") == id);
                return json(known ? ok("sf_articles", map(articlesOf(id), a -> article(a, false)))
                        : failed(404, "Раздел не найден"));
            }
            case "articles/article": {
                JsonObject a = articles.get(r.num("id", -1));
                return json(a == null ? failed(404, "Статья удалена") : ok("sf_article", article(a, true)));
            }
            case "articles/comments": return json(comments(r));
            default: return null;
        }
    }

    // ---- registration, statistics, subscriptions

    private JsonObject user(Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(token, obj("device_type", r.one("device_type"), "version", r.one("version"),
                "country", r.one("country"), "os", r.one("os"), "device_model", r.one("device_model")));
        return ok("app_token", token);
    }

    private JsonObject stat(Req r) {
        String token = r.one("app_token");
        if (token == null || token.isEmpty()) return failed(400, "Нет токена приложения");
        stats.add(String.join(" | ", token, r.one("action"), r.one("screen_name"), r.one("date_time"), r.one("tz")));
        return ok();
    }

    private JsonObject deviceToken(Req r) {
        String app = r.one("app_token"), token = r.one("token");
        if (app == null || app.isEmpty() || token == null || token.isEmpty()) return failed(400, "Нет токена");
        deviceTokens.put(app, token);
        return ok();
    }

    private Set<Long> themesOf(String token) {
        return themesOn.computeIfAbsent(token == null ? "" : token, t -> objects(arr(content, "themes")).stream()
                .filter(th -> flag(th, "on")).map(th -> num(th, "id")).collect(Collectors.toSet()));
    }

    private JsonObject themes(String token) {
        Set<Long> on = themesOf(token);
        return ok("themes", map(objects(arr(content, "themes")), t -> obj("id", num(t, "id"), "title", str(t, "title"),
                "isOn", on.contains(num(t, "id")))), "notifications", notifications.getOrDefault(token == null ? "" : token, true));
    }

    private JsonObject saveThemes(Req r) {
        String token = r.one("app_token") == null ? "" : r.one("app_token");
        Set<Long> known = objects(arr(content, "themes")).stream().map(t -> num(t, "id")).collect(Collectors.toSet());
        Set<Long> on = new HashSet<>();
        for (String id : r.all("enable[]")) {
            try {
                if (known.contains(Long.parseLong(id))) on.add(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // not a theme id
            }
        }
        themesOn.put(token, on);
        notifications.put(token, "1".equals(r.one("notifications")));
        return ok();
    }

    // ---- catalog

    private JsonObject mainScreen() {
        return ok("main_promo", promos("main"), "categories", map(children(0), c -> category(c, LIST)),
                "products", map(select(products.values(), pr -> flag(pr, "new") && !pr.has("variantOf")), pr -> product(pr, false)),
                "articles", map(select(articles.values(), a -> a.has("promo") && flag(a.getAsJsonObject("promo"), "main")),
                        a -> article(a, false)));
    }

    private List<JsonObject> children(long parent) {
        return select(categories.values(), c -> num(c, "parent") == parent);
    }

    private List<JsonObject> productsOf(long categoryId) {
        return select(products.values(), pr -> ids(arr(pr, "cat")).contains(categoryId));
    }

    /** Named categories of a download (repeated categories[] or one comma list); none means all. */
    private List<JsonObject> trees(Req r) {
        List<String> named = new ArrayList<>(r.all("categories[]"));
        if (r.one("categories") != null) named.addAll(Arrays.asList(r.one("categories").split(",")));
        List<JsonObject> out = new ArrayList<>();
        for (String id : named) {
            try {
                JsonObject c = categories.get(Long.parseLong(id.trim()));
                if (c != null && !out.contains(c)) out.add(c);
            } catch (NumberFormatException ignored) {
                // not a category id
            }
        }
        return named.isEmpty() ? children(0) : out;
    }

    /** Latest change of the categories, their products and their whole subtrees. */
    private long modified(List<JsonObject> list) {
        long last = 0;
        for (JsonObject c : list) {
            last = Math.max(last, time(str(c, "modified")));
            for (JsonObject pr : productsOf(num(c, "id"))) last = Math.max(last, time(str(pr, "modified")));
            last = Math.max(last, modified(children(num(c, "id"))));
        }
        return last;
    }

    private JsonObject category(JsonObject c, int level) {
        long id = num(c, "id");
        JsonObject o = obj("id", id, "parent_id", num(c, "parent"), "title", str(c, "title"), "image", img(str(c, "image")),
                "icon", img(str(c, "icon")), "code", str(c, "code"), "allow_filters", flag(c, "filters"));
        if (level == BARE) return o;
        o.add("promo", promos("c" + id));
        if (level == LIST) return o;
        o.add("subcategories", map(children(id), ch -> category(ch, level == TREE ? TREE : LIST)));
        o.add("products", map(productsOf(id), pr -> product(pr, level == TREE)));
        return o;
    }

    /** Promos shown at a place: "main", "support", "c{category}" or "p{product}". */
    private JsonArray promos(String place) {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(arr(catalog, "promos"))) {
            if (!arr(p, "show").contains(new JsonPrimitive(place))) continue;
            JsonObject o = obj("id", num(p, "id"), "image", img(str(p, "image")));
            if (p.has("link")) o.addProperty("link", str(p, "link"));
            if (p.has("product")) o.add("product", product(products.get(num(p, "product")), false));
            if (p.has("category")) o.add("category", category(categories.get(num(p, "category")), BARE));
            out.add(o);
        }
        return out;
    }

    private JsonObject product(JsonObject p, boolean full) {
        long id = num(p, "id"), main = ids(arr(p, "cat")).get(0), price = num(p, "price"), partner = num(p, "partner");
        List<String> pictures = strings(arr(p, "img"));
        boolean offered = objects(arr(content, "offers")).stream().anyMatch(n -> ids(arr(n, "products")).contains(id));
        JsonObject o = obj("id", id, "model_code", str(p, "code"), "model_name", str(p, "name"), "display_name", str(p, "title"),
                "product_description", str(p, "desc"), "key_words", str(p, "kw"), "rating", p.get("rating").getAsDouble(),
                "category_ids", map(ids(arr(p, "cat")), String::valueOf), "main_category_id", main,
                "main_image", img(pictures.get(0)), "spec_image", img(pictures.get(0)),
                "is_new", flag(p, "new"), "is_promotion", offered, "in_stock", flag(p, "stock"), "required", false,
                "is_order", flag(p, "order"), "isOrder", flag(p, "order"), "is_pre_order", flag(p, "pre"), "isPreOrder", flag(p, "pre"),
                "price", money(price), "pricePartner", money(partner), "usp", arr(p, "usp"),
                "badges", map(select(objects(arr(catalog, "badges")), b -> "new".equals(str(b, "when")) ? flag(p, "new")
                        : partner > 0 && partner < price), b -> obj("id", num(b, "id"), "name", str(b, "name"),
                        "background_color", str(b, "background_color"))),
                "gallery", gallery(p), "productColors", colors(p),
                "url", str(catalog, "site") + "/product/" + str(p, "code").toLowerCase(Locale.ROOT),
                "category", category(categories.get(main), BARE));
        if (!full) return o;
        JsonArray basic = new JsonArray(), general = new JsonArray(), views = new JsonArray();
        for (JsonObject s : specs(main)) {
            JsonElement v = value(p, s);
            if (v != null) basic.add(obj("title", str(s, "name"), "description", text(s, v)));
        }
        for (JsonElement e : arr(p, "spec")) {
            JsonArray pair = e.getAsJsonArray();
            general.add(obj("title", pair.get(0).getAsString(), "description", pair.get(1).getAsString()));
            views.add(obj("title", pair.get(0).getAsString(), "description", pair.get(1).getAsString(), "iconClass", "spec"));
        }
        general.add(obj("title", "Цвет", "description", str(p, "colorName")));
        general.add(obj("title", "Модель", "description", str(p, "code")));
        JsonArray blocks = new JsonArray();
        if (basic.size() > 0) blocks.add(obj("title", "Основные", "values", basic));
        blocks.add(obj("title", "Характеристики", "values", general));
        o.add("specifications", blocks);
        o.add("features", map(arr(p, "feat"), f -> obj("title", f.getAsJsonArray().get(0).getAsString(),
                "style", f.getAsJsonArray().get(1).getAsString(), "description", f.getAsJsonArray().get(2).getAsString(),
                "media", obj("0", img(f.getAsJsonArray().get(3).getAsString())))));
        o.add("view_spec", views);
        o.add("markets", flag(p, "stock") ? map(objects(arr(catalog, "markets")), s -> obj("id", num(s, "id"),
                "title", str(s, "title"), "logo", img(str(s, "logo")),
                "url", str(s, "url") + URLEncoder.encode(str(p, "code"), StandardCharsets.UTF_8))) : new JsonArray());
        o.add("promo", promos("p" + id));
        o.add("related_products", map(ids(arr(p, "related")), r -> product(products.get(r), false)));
        return o;
    }

    private JsonArray gallery(JsonObject p) {
        return map(strings(arr(p, "img")), k -> obj("url", img(k), "color", str(p, "color")));
    }

    /** The colour group: the main product and every product that names it in "variantOf". */
    private JsonArray colors(JsonObject p) {
        long main = p.has("variantOf") ? num(p, "variantOf") : num(p, "id");
        List<JsonObject> group = new ArrayList<>(List.of(products.get(main)));
        group.addAll(select(products.values(), v -> v.has("variantOf") && num(v, "variantOf") == main));
        return map(group, v -> obj("product_id", num(v, "id"), "color", str(v, "color"), "gallery", gallery(v)));
    }

    // ---- filters

    private JsonArray groups(long categoryId) {
        JsonObject c = categories.get(categoryId), all = catalog.getAsJsonObject("filters");
        return c != null && flag(c, "filters") && all.has("" + categoryId) ? all.getAsJsonArray("" + categoryId) : new JsonArray();
    }

    private List<JsonObject> specs(long categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : objects(groups(categoryId))) out.addAll(objects(arr(g, "specs")));
        return out;
    }

    private static JsonElement value(JsonObject p, JsonObject spec) {
        JsonElement v = p.has("f") ? p.getAsJsonObject("f").get(str(spec, "id")) : null;
        return v == null || v.isJsonNull() ? null : v;
    }

    private static String text(JsonObject spec, JsonElement v) {
        switch (str(spec, "type")) {
            case "binary": return v.getAsBoolean() ? "Да" : "Нет";
            case "range": return v.getAsString().replaceAll("\\.0$", "");
            default:
                Set<String> chosen = new HashSet<>(strings(v.isJsonArray() ? v.getAsJsonArray() : single(v)));
                List<String> names = new ArrayList<>();
                for (JsonElement x : arr(spec, "values")) {
                    if (chosen.contains(x.getAsJsonArray().get(0).getAsString())) names.add(x.getAsJsonArray().get(1).getAsString());
                }
                return String.join(", ", names);
        }
    }

    /** One criterion as the app sends it: "select" (binary), "min~max" (range) or "id,id" (multi). */
    private static boolean matches(JsonObject p, JsonObject spec, String criterion) {
        if (criterion.isEmpty()) return true;
        JsonElement v = value(p, spec);
        if (v == null) return false;
        switch (str(spec, "type")) {
            case "binary": return !"select".equals(criterion) || v.getAsBoolean();
            case "range": {
                String[] b = criterion.split("~", -1);
                double x = v.getAsDouble();
                return x >= bound(b[0], Double.NEGATIVE_INFINITY) && x <= bound(b.length > 1 ? b[1] : "", Double.POSITIVE_INFINITY);
            }
            default: {
                Set<String> wanted = new HashSet<>(Arrays.asList(criterion.split(",")));
                return strings(v.isJsonArray() ? v.getAsJsonArray() : single(v)).stream().anyMatch(wanted::contains);
            }
        }
    }

    private static boolean hasValue(JsonObject p, JsonObject spec) {
        JsonElement v = value(p, spec);
        return v != null && (!"binary".equals(str(spec, "type")) || v.getAsBoolean());
    }

    /**
     * The category's filter specs and its products narrowed by pricefrom/priceto and the repeated
     * filter[]=ID:criterion. A value or spec is active when chosen or when it still finds products
     * under the other criteria.
     */
    private JsonObject filter(long categoryId, Req r) {
        if (!categories.containsKey(categoryId)) return failed(404, "Категория не найдена");
        Map<String, String> chosen = new HashMap<>();
        for (String f : r.all("filter[]")) {
            int i = f.indexOf(':');
            if (i > 0) chosen.put(f.substring(0, i).trim(), f.substring(i + 1).trim());
        }
        double from = bound(r.one("pricefrom"), Double.NEGATIVE_INFINITY), to = bound(r.one("priceto"), Double.POSITIVE_INFINITY);
        List<JsonObject> all = productsOf(categoryId), specs = specs(categoryId);
        Function<String, List<JsonObject>> without = skip -> select(all, p -> num(p, "price") >= from && num(p, "price") <= to
                && specs.stream().allMatch(s -> str(s, "id").equals(skip) || matches(p, s, chosen.getOrDefault(str(s, "id"), ""))));
        JsonArray groups = new JsonArray();
        for (JsonObject g : objects(groups(categoryId))) {
            JsonArray out = new JsonArray();
            for (JsonObject s : objects(arr(g, "specs"))) {
                String id = str(s, "id"), criterion = chosen.getOrDefault(id, "");
                List<JsonObject> rest = without.apply(id);
                JsonObject o = obj("id", num(s, "id"), "name", str(s, "name"), "type", str(s, "type"), "group", str(g, "name"),
                        "isBasic", flag(s, "basic"), "isActive", !criterion.isEmpty() || rest.stream().anyMatch(p -> hasValue(p, s)));
                if ("range".equals(str(s, "type"))) {
                    List<Double> xs = all.stream().filter(p -> value(p, s) != null).map(p -> value(p, s).getAsDouble()).collect(Collectors.toList());
                    o.addProperty("min_range_value", xs.stream().min(Double::compare).orElse(0.0));
                    o.addProperty("max_range_value", xs.stream().max(Double::compare).orElse(0.0));
                } else if ("multi".equals(str(s, "type"))) {
                    Set<String> picked = new HashSet<>(Arrays.asList(criterion.split(",")));
                    o.add("values", map(arr(s, "values"), v -> {
                        String vid = v.getAsJsonArray().get(0).getAsString();
                        return obj("id", vid, "name", v.getAsJsonArray().get(1).getAsString(),
                                "isActive", picked.contains(vid) || rest.stream().anyMatch(p -> matches(p, s, vid)));
                    }));
                }
                out.add(o);
            }
            groups.add(obj("name", str(g, "name"), "specs", out));
        }
        List<Long> prices = all.stream().map(p -> num(p, "price")).collect(Collectors.toList());
        return ok("specifications", groups, "prices", obj("min_range_value", prices.stream().min(Long::compare).orElse(0L),
                "max_range_value", prices.stream().max(Long::compare).orElse(0L)),
                "products", map(without.apply(null), p -> product(p, false)));
    }

    // ---- search

    private JsonObject search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        Predicate<String> hit = t -> !q.isEmpty() && t.toLowerCase(Locale.ROOT).contains(q);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            found.addAll(select(productsOf(num(c, "id")), p -> ids(arr(p, "cat")).get(0) == num(c, "id") && !p.has("variantOf")
                    && (hit.test(str(p, "title")) || hit.test(str(p, "name")) || hit.test(str(p, "code")))));
        }
        return ok("categories", map(select(categories.values(), c -> hit.test(str(c, "title"))), c -> category(c, BARE)),
                "products", map(found, p -> product(p, false)),
                "articles", map(select(articles.values(), a -> hit.test(str(a, "title"))), a -> article(a, false)));
    }

    // ---- news, offers, articles, support

    private JsonArray news(String key, boolean isNews) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        LocalDate start = LocalDate.now().minusDays(1);
        return map(objects(arr(content, key)), n -> {
            JsonArray contents = new JsonArray();
            contents.add(obj("type", "image", "url", img(str(n, "image")), "text", ""));
            for (String t : strings(arr(n, "text"))) contents.add(obj("type", "text", "text", t, "url", ""));
            return obj("id", num(n, "id"), "headline", str(n, "headline"), "summary", str(n, "summary"), "contents", contents,
                    "isNews", isNews, "showValidity", !isNews, "validityStart", start.format(day) + " 00:00",
                    "validityEnd", start.plusDays(num(n, "days")).format(day) + " 23:59",
                    "relatedProductIds", arr(n, "products"), "relatedCategoryIds", arr(n, "categories"));
        });
    }

    private List<JsonObject> articlesOf(long categoryId) {
        return select(articles.values(), a -> num(a, "cat") == categoryId);
    }

    private List<JsonObject> commentsOf(long articleId) {
        JsonObject all = content.getAsJsonObject("comments");
        return all.has("" + articleId) ? objects(all.getAsJsonArray("" + articleId)) : List.of();
    }

    private JsonObject article(JsonObject a, boolean full) {
        long id = num(a, "id");
        JsonObject o = obj("id", id, "category_id", num(a, "cat"), "publish_date", str(a, "date"), "title", str(a, "title"),
                "summary", str(a, "summary"), "content", full ? str(a, "content") : "", "image", img(str(a, "image")),
                "promo_image", img(str(a, "image")), "tags", map(arr(a, "tags"), t -> obj("id", t.getAsJsonArray().get(0),
                        "name", t.getAsJsonArray().get(1))), "comments_count", commentsOf(id).size(),
                "related_product", arr(a, "products"), "likes", Math.max(0, num(a, "likes") + likes.getOrDefault(id, 0)));
        JsonObject related = a.has("rel") ? articles.get(num(a, "rel")) : null;
        if (related != null) o.add("related_article", obj("id", num(related, "id"), "text", str(related, "title")));
        return o;
    }

    private JsonObject articleCategories() {
        return ok("sf_categories", map(objects(arr(content, "articleCategories")), c -> obj("id", num(c, "id"),
                        "title", str(c, "title"), "image", img(str(c, "image")), "layout", str(c, "layout"),
                        "sf_articles", map(articlesOf(num(c, "id")), a -> article(a, false)))),
                "sf_promo", map(select(articles.values(), a -> a.has("promo")), a -> obj("article_id", num(a, "id"),
                        "title", str(a, "title"), "image", img(str(a, "image")), "category_id", num(a, "cat"),
                        "publish_date", str(a, "date"), "show", obj("main", flag(a.getAsJsonObject("promo"), "main"),
                                "category", flag(a.getAsJsonObject("promo"), "category")))));
    }

    /** Top-level comments after from_id (ids ascend), at most limit of them. */
    private JsonObject comments(Req r) {
        long id = r.num("article_id", -1), from = r.num("from_id", -1);
        if (!articles.containsKey(id)) return failed(404, "Статья не найдена");
        List<JsonObject> page = select(commentsOf(id), c -> num(c, "id") > from);
        return ok("sf_comments", map(page.subList(0, (int) Math.min(page.size(), Math.max(0, r.num("limit", 10)))), c -> c));
    }

    private JsonObject like(long id, boolean like) {
        JsonObject a = articles.get(id);
        if (a == null) return failed(404, "Статья не найдена");
        likes.merge(id, like ? 1 : -1, Integer::sum);
        return ok("likes", article(a, false).get("likes"));
    }

    private JsonObject faq(String categoryId) {
        JsonObject all = content.getAsJsonObject("support").getAsJsonObject("faq");
        if (!all.has(categoryId)) return failed(404, "Раздел не найден");
        return ok("articles", map(objects(all.getAsJsonArray(categoryId)), f -> obj("type", "faq", "title", str(f, "title"),
                "description", str(f, "description"), "seqId", num(f, "seqId"),
                "detailUrl", str(catalog, "site") + "/support/faq/" + num(f, "seqId") + "/")));
    }

    // ---- images

    /** The placeholder named by the path's last segment: a solid shape of its data colour, scaled. */
    private Reply image(String src, int width, int height) throws IOException {
        String key = src == null ? "" : src.substring(src.lastIndexOf('/') + 1).replaceAll("\\.png$", "");
        JsonObject colours = catalog.getAsJsonObject("images");
        if (!colours.has(key)) return json(failed(404, "Нет изображения"));
        BufferedImage base = images.computeIfAbsent(key, k -> draw(k, str(colours, k)));
        int w = width > 0 ? width : height > 0 ? height : IMAGE, h = height > 0 ? height : w;
        BufferedImage out = new BufferedImage(Math.min(w, 2048), Math.min(h, 2048), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(base, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        Reply r = new Reply();
        r.type = "image/png";
        r.body = bytes.toByteArray();
        return r;
    }

    private static BufferedImage draw(String key, String rgb) {
        BufferedImage img = new BufferedImage(IMAGE, IMAGE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, IMAGE, IMAGE);
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        int m = IMAGE / 8;
        if (key.startsWith("ic_") || key.startsWith("logo_")) g.fillOval(m, m, IMAGE - 2 * m, IMAGE - 2 * m);
        else g.fillRect(m, m, IMAGE - 2 * m, IMAGE - 2 * m);
        g.dispose();
        return img;
    }

    // ---- JSON helpers

    private static JsonObject load(String name) {
        try (InputStream in = CatalogServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IllegalStateException("data/" + name + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<Long, JsonObject> index(JsonObject root, String key) {
        Map<Long, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject o : objects(arr(root, key))) out.put(num(o, "id"), o);
        return out;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject failed(int code, String description) {
        return obj("status", "failed", "error_code", code, "error_description", description, "error_line", 0,
                "error_file", "CatalogServer");
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    private static <T> JsonArray map(Iterable<T> items, Function<T, Object> f) {
        JsonArray out = new JsonArray();
        for (T t : items) out.add(el(f.apply(t)));
        return out;
    }

    private static <T> List<T> select(Collection<T> items, Predicate<T> p) {
        return items.stream().filter(p).collect(Collectors.toList());
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<Long> ids(JsonArray a) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsLong());
        return out;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static double bound(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String img(String key) {
        return key.isEmpty() ? "" : "/img/" + key + ".png";
    }

    private static String money(long rubles) {
        return rubles + ".00";
    }

    private static long time(String s) {
        return s.isEmpty() ? 0 : LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                .toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static SimpleDateFormat httpFormat() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private static String httpDate(long millis) {
        return httpFormat().format(new Date(millis));
    }

    private static long parseHttpDate(String s) {
        try {
            return s == null ? -1 : httpFormat().parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
