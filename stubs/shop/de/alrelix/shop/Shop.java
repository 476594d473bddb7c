/*
 * Stand-in for the web shop the app talks to (https://en.shop.example, https://www.shop.de.example:
 * its pages, its meta data and its /MobileAppService API), which can't be had here. It serves
 * HTTPS on 127.0.0.1:443 with the self-signed certificate in stubs/shop/shop.p12 and computes every
 * answer from stubs/shop/catalogue.json and the request. The test JVM maps the host names to
 * 127.0.0.1 (stubs/shop/hosts) and trusts the certificate (stubs/shop/truststore.p12).
 */
package de.alrelix.shop;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Shop {
    // The values of the app's R.string.screen_* and the query parameters the app reads.
    public static final String SCREEN = "MobileAppScreen", FORCE_HTML = "MobileAppForceHTML";
    public static final String SCREEN_CATEGORY = "Category", SCREEN_SEARCH = "Search", SCREEN_LEAFLET = "Leaflet";
    // Query parameters of category and search answers (the meta data and the answers name them).
    public static final String QUERY = "q", SUGGEST_TERM = "term", PAGE = "Page", SORT = "Sort";
    public static final String MANUFACTURER = "Manufacturer", LINE = "Line", SPECIAL = "Special", ATTRIBUTE = "Attr";
    public static final String SESSION_COOKIE = "JSESSIONID", CART_COOKIE = "MobileAppCart", RELOGIN_COOKIE = "NLM";
    public static final String PARTNER_HOST = "service.shop-partner.example";
    private static final String[] SORT_NAMES = {"Relevance", "Price ascending", "Price descending", "Name", "Rating"};
    private static final String[] SPECIALS = {"Top10", "Offers", "New"};
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .disableHtmlEscaping().create();

    private static Shop instance;

    private final File dir;
    private final Catalogue catalogue;
    private final Category root = new Category();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> sessionOnly = new TreeSet<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Set<String> pushTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> devices = new ConcurrentHashMap<>(); // uuid -> {token, colour}
    private final AtomicInteger orderNumber = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private ExecutorService executor;

    /** Starts the shop once per JVM (again after stop()); its files are read from -Dshop.dir, default stubs/shop. */
    public static synchronized Shop start() {
        try {
            if (instance == null) {
                instance = new Shop(new File(System.getProperty("shop.dir", "stubs/shop")));
            }
            instance.listen();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("shop stand-in does not start", e);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    public Set<String> pushTokens() {
        return Collections.unmodifiableSet(pushTokens);
    }

    /** The mobile token the shop holds for a device uuid, or null. */
    public String mobileToken(String uuid) {
        String[] device = devices.get(uuid);
        return device == null ? null : device[0];
    }

    private Shop(File dir) throws IOException {
        this.dir = dir;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "catalogue.json")), UTF_8)) {
            catalogue = GSON.fromJson(in, Catalogue.class);
        }
        root.name = catalogue.name;
        root.children = catalogue.categories;
        handlers.put("/MobileAppService/MetaData", this::metaData);
        handlers.put("/MobileAppService/Suggest", this::suggest);
        handlers.put("/MobileAppService/Leaflets", this::leaflets);
        handlers.put("/MobileAppService/AddToCart", this::addToCart);
        handlers.put("/MobileAppService/User", this::user);
        handlers.put("/MobileAppService/CheckLocation", this::checkLocation);
        handlers.put("/MobileAppService/RegisterForPushNotifications", r -> push(r, true));
        handlers.put("/MobileAppService/UnregisterForPushNotifications", r -> push(r, false));
        handlers.put("/MobileAppService/MobileToken", this::mobileToken);
        handlers.put("/MobileAppService/MobileColor", this::mobileColor);
        handlers.put("/MobileAppService/MobileReLogin", this::mobileReLogin);
        handlers.put("/category", this::category);
        handlers.put("/category/", this::category);
        handlers.put("/search", this::category);
        handlers.put("/images/", this::image);
        handlers.put("/User/Login", this::login);
        handlers.put("/User/Logout", this::logout);
        handlers.put("/Checkout/Order", this::order);
        sessionOnly.addAll(Arrays.asList("/MobileAppService/Leaflets", "/MobileAppService/AddToCart",
                "/MobileAppService/User"));
    }

    private synchronized void listen() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "shop.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        // Once Robolectric has installed Conscrypt, the JDK's own TLS no longer works in this JVM.
        SSLContext tls = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("en.shop.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "shop");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    // ============================================================================================
    // Dispatch: the handler of the exact path, else of the longest registered "/prefix/", else a page.
    // ============================================================================================

    interface Handler {
        Answer handle(Request request) throws IOException;
    }

    private Handler handlerFor(String path) {
        Handler handler = handlers.get(path);
        for (int i = path.lastIndexOf('/'); handler == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
            handler = handlers.get(path.substring(0, i + 1));
        }
        return handler != null ? handler : this::page;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        Answer answer;
        try {
            Request request = new Request(exchange);
            Session session = sessions.get(String.valueOf(request.cookies.get(SESSION_COOKIE)));
            if (session == null && sessionOnly.contains(request.path)) {
                answer = text(401, "No session");
            } else {
                if (session == null) {
                    session = new Session();
                    for (int id : catalogue.leaflet) {
                        session.leaflet.add(id);
                    }
                    sessions.put(session.id, session);
                    setCookie(headers, SESSION_COOKIE + "=" + session.id);
                }
                request.session = session;
                synchronized (session) {
                    answer = handlerFor(request.path).handle(request);
                    int count = 0;
                    for (int amount : session.cart.values()) {
                        count += amount;
                    }
                    setCookie(headers, CART_COOKIE + "=" + Base64.getEncoder().encodeToString(
                            ("{\"PositionCount\":" + count + "}").getBytes(UTF_8)));
                    // NLM asks the app to log in again with its mobile token (MobileReLogin).
                    boolean relogin = request.cookies.containsKey(RELOGIN_COOKIE);
                    if (!session.loggedIn && !relogin) {
                        setCookie(headers, RELOGIN_COOKIE + "=1");
                    } else if (session.loggedIn && relogin) {
                        setCookie(headers, RELOGIN_COOKIE + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                    }
                }
            }
        } catch (RuntimeException e) {
            answer = text(500, e.toString());
        }
        addExact(headers, "Content-Type", answer.type);
        if (answer.location != null) {
            headers.set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        exchange.getResponseBody().write(answer.body);
        exchange.close();
    }

    /**
     * Headers would send the names as "Set-cookie" and "Content-type"; the app's GsonRequest takes only
     * "Set-Cookie", and the charset only from "Content-Type", as real servers spell them. Needs --add-opens
     * jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED, else falls back.
     */
    private static void setCookie(Headers headers, String cookie) {
        addExact(headers, "Set-Cookie", cookie + "; Path=/");
    }

    @SuppressWarnings("unchecked")
    private static void addExact(Headers headers, String name, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.add(name, value);
        }
    }

    // ============================================================================================
    // Meta data, category and search, suggest
    // ============================================================================================

    private Answer metaData(Request r) {
        String email = r.param("MobileAppEmail");
        if (email != null && loginMatches(email, r.param("MobileAppPassword"))) {
            r.session.loggedIn = true;
        }
        String b = r.base;
        List<Object> menu = new ArrayList<>();
        for (Category category : catalogue.categories) {
            menu.add(tree(b, category, "/" + category.id, "Icon"));
        }
        menu.add(map("Text", "Leaflet", "Url", b + "/leaflet?" + SCREEN + "=" + SCREEN_LEAFLET,
                "Icon", image(b, "leaflet"), "Children", List.of()));
        // A node without a URL: it only opens and closes.
        menu.add(map("Text", "Service", "Children", List.of(
                map("Text", "Contact", "Url", b + "/Service/Contact", "Children", List.of()),
                map("Text", "My account", "Url", b + "/User", "Children", List.of()))));
        Object checkout = map("Title", "Checkout", "Screen", "fullscreen", "Transition", "slideBottom",
                "StartingPoints", List.of(map("Path", "/Checkout")),
                "Rules", List.of(
                        map("Path", "/Checkout/Thanks", "Action", "replace", "Exit", "none"),
                        map("Path", "/Checkout*", "Action", "push", "Exit", "none"),
                        map("Path", "/cart", "Action", "reset", "Exit", "silent"),
                        map("Host", "*", "Path", "*", "Exit", "confirm",
                                "ExitConfirmationMessage", "Leave the checkout? Your order is not placed yet.")));
        // A second flow, a dialog with the default screen and transition.
        Object newsletter = map("Title", "Newsletter", "StartingPoints", List.of(map("Path", "/Newsletter")),
                "Rules", List.of(map("Path", "/Newsletter*", "Action", "push", "Exit", "none"),
                        map("Host", "*", "Path", "*", "Exit", "silent")));
        return json(map(
                "Menu", map("Text", "Start", "Url", b + "/", "Children", menu),
                "Search", map("Text", QUERY, "Url", b + "/search?" + SCREEN + "=" + SCREEN_SEARCH),
                "Suggest", map("Text", SUGGEST_TERM, "Url", b + "/MobileAppService/Suggest"),
                "CartUrl", map("Url", b + "/cart"),
                "CartChangedCookie", map("Text", CART_COOKIE),
                "FooterHtml", "<p><a href=\"" + b + "/Service/Contact\">Contact</a> | <a href=\"" + b
                        + "/Service/Terms.pdf\">Terms (PDF)</a> | <a href=\"https://" + PARTNER_HOST
                        + "/help\">Help</a></p>",
                "Flows", List.of(checkout, newsletter),
                "UrlWhitelist", List.of(map("Host", PARTNER_HOST, "Path", "*")),
                "ActiveCouponsAction", true));
    }

    /** A category with its subcategories, as menu entries (pictureKey "Icon") or tree data ("Picture" or null). */
    private Map<String, Object> tree(String b, Category category, String path, String pictureKey) {
        List<Object> children = new ArrayList<>();
        for (Category child : category.children) {
            children.add(tree(b, child, path + "/" + child.id, pictureKey));
        }
        Map<String, Object> entry = map("Text", category.name, "Url", categoryUrl(b, path), "Children", children);
        if (pictureKey != null) {
            entry.put(pictureKey, image(b, "category" + path.replace('/', '-')));
        }
        return entry;
    }

    private Answer category(Request r) {
        boolean search = r.path.equals("/search");
        Category category = search ? null : findCategory(r.path);
        if ((!search && category == null) || !(search ? SCREEN_SEARCH : SCREEN_CATEGORY).equals(r.param(SCREEN))
                || "true".equals(r.param(FORCE_HTML))) {
            return page(r);
        }
        String query = search ? r.params.getOrDefault(QUERY, "") : null;
        String name = search ? "Search results for \u201C" + query + "\u201D" : category.name;
        List<Product> found = new ArrayList<>();
        for (Product p : catalogue.products) {
            if (search ? matches(p, query) : contains(category, p.category)) {
                found.add(p);
            }
        }
        String manufacturer = r.param(MANUFACTURER), line = r.param(LINE), special = r.param(SPECIAL);
        Map<String, List<String>> selected = new TreeMap<>();
        Map<String, Set<String>> values = new TreeMap<>();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            if (param.getKey().startsWith(ATTRIBUTE) && !param.getValue().isEmpty()) {
                String attribute = param.getKey().substring(ATTRIBUTE.length());
                selected.put(attribute, Arrays.asList(param.getValue().split(",")));
                values.computeIfAbsent(attribute, k -> new TreeSet<>()).addAll(selected.get(attribute));
            }
        }
        List<Product> items = new ArrayList<>();
        for (Product p : found) {
            if ((manufacturer == null || manufacturer.equals(p.manufacturer)) && (line == null || line.equals(p.line))
                    && (special == null || isSpecial(p, special))) {
                boolean match = true;
                for (Map.Entry<String, String> attribute : p.attributes.entrySet()) {
                    values.computeIfAbsent(attribute.getKey(), k -> new TreeSet<>()).add(attribute.getValue());
                    List<String> wanted = selected.get(attribute.getKey());
                    match &= wanted == null || wanted.contains(attribute.getValue());
                }
                if (match) {
                    items.add(p);
                }
            }
        }
        List<Object> filters = new ArrayList<>();
        for (Map.Entry<String, Set<String>> attribute : values.entrySet()) {
            List<String> wanted = selected.getOrDefault(attribute.getKey(), List.of());
            List<Object> filterValues = new ArrayList<>();
            for (String value : attribute.getValue()) {
                List<String> toggled = new ArrayList<>(wanted);
                if (!toggled.remove(value)) {
                    toggled.add(value);
                }
                filterValues.add(map("Caption", value, "Selected", wanted.contains(value), "Url",
                        url(r, ATTRIBUTE + attribute.getKey(), toggled.isEmpty() ? null : String.join(",", toggled))));
            }
            filters.add(map("Name", attribute.getKey(), "Values", filterValues));
        }
        int sort = intParam(r, SORT, 0);
        sort = sort >= 0 && sort < SORT_NAMES.length ? sort : 0;
        if (sort > 0) {
            items.sort(sort == 1 ? Comparator.comparingDouble(p -> p.price) : sort == 2
                    ? Comparator.comparingDouble(p -> -p.price) : sort == 3
                    ? Comparator.comparing(p -> p.description) : Comparator.comparingDouble(p -> -p.rating));
        }
        List<Object> sortValues = new ArrayList<>();
        for (int i = 0; i < SORT_NAMES.length; i++) {
            sortValues.add(map("IntValue", i, "Name", SORT_NAMES[i]));
        }
        int page = Math.max(1, intParam(r, PAGE, 1)), from = Math.min(items.size(), (page - 1) * catalogue.pageSize);
        List<Object> pageItems = new ArrayList<>();
        for (Product p : items.subList(from, Math.min(items.size(), from + catalogue.pageSize))) {
            pageItems.add(item(r.base, p));
        }
        Map<String, Set<String>> lines = new TreeMap<>();
        for (Product p : found) {
            lines.computeIfAbsent(p.manufacturer, k -> new TreeSet<>()).add(p.line);
        }
        List<Object> manufacturers = new ArrayList<>();
        for (Map.Entry<String, Set<String>> maker : lines.entrySet()) {
            List<Object> makerLines = new ArrayList<>();
            for (String makerLine : maker.getValue()) {
                makerLines.add(map("Text", makerLine, "Url", url(r, MANUFACTURER, maker.getKey(), LINE, makerLine),
                        "Children", List.of()));
            }
            manufacturers.add(map("Text", maker.getKey(), "Url", url(r, MANUFACTURER, maker.getKey(), LINE, null),
                    "Children", makerLines));
        }
        List<Object> specials = new ArrayList<>();
        String label = search ? query : category.name;
        specials.add(map("Text", label, "Text2", "All", "Url", url(r, SPECIAL, null), "Children", List.of()));
        for (String kind : SPECIALS) {
            if (found.stream().anyMatch(p -> isSpecial(p, kind))) {
                specials.add(map("Text", label, "Text2", kind, "Url", url(r, SPECIAL, kind), "Children", List.of()));
            }
        }
        List<Object> recommendations = new ArrayList<>();
        for (Product p : catalogue.products) {
            if (p.isTop10 && !items.contains(p) && recommendations.size() < 3) {
                recommendations.add(item(r.base, p));
            }
        }
        return json(map(
                "Name", escape(name),
                "CurrentPage", page,
                "TotalItemsCount", items.size(),
                "PageParameterName", PAGE,
                "SortOrder", sort,
                "SortOrderParameterName", SORT,
                "SortOrderNameValues", sortValues,
                "Items", pageItems,
                "AttributeFilters", filters,
                "ManufacturerTree", map("Text", "Manufacturers", "Url", url(r, MANUFACTURER, null, LINE, null),
                        "Picture", manufacturer == null ? null : image(r.base, "manufacturer-" + manufacturer),
                        "Children", manufacturers),
                "SecondCategoryTree", search ? null : tree(r.base, root, "", null),
                "SpecialCategoryList", specials,
                "Recommendations", recommendations,
                "BoxesHtml", "<h3>" + escape(name) + "</h3><p>" + items.size() + " products from " + lines.size()
                        + " manufacturers.</p><p><a href=\"" + r.base + "/Service/Contact\">Questions? Ask us.</a></p>"));
    }

    private Map<String, Object> item(String b, Product p) {
        return map("ArticleDescription", p.description, "AdditionalDescription", p.additionalDescription,
                "Manufacturer", p.manufacturer, "Line", p.line, "Link", b + "/product/" + p.id,
                "FormattedRetailPrice", money(p.price), "PricePerUnit", unitPrice(p),
                "OfferPackingUnitAndMeasure", packing(p),
                "OfferRecommendRetailPrice", p.oldPrice == null ? null : money(p.oldPrice),
                "OfferDiscount", p.oldPrice == null ? null : "-" + Math.round(100 * (1 - p.price / p.oldPrice)) + " %",
                "IsNew", p.isNew, "IsTop10", p.isTop10, "Rating", p.rating,
                "PrimaryPicture", map("DefaultUrl", image(b, "product-" + p.id)));
    }

    private Answer suggest(Request r) {
        String term = r.params.getOrDefault(SUGGEST_TERM, "").trim().toLowerCase(Locale.ROOT);
        List<Object> products = new ArrayList<>(), manufacturers = new ArrayList<>(), lines = new ArrayList<>();
        Set<String> seen = new TreeSet<>();
        if (!term.isEmpty()) {
            for (Product p : catalogue.products) {
                if (matches(p, term) && products.size() < 5) {
                    products.add(map("Description", p.description, "Manufacturer", p.manufacturer, "Line", p.line,
                            "Link", r.base + "/product/" + p.id, "ImageUrl", image(r.base, "product-" + p.id)));
                }
                String all = categoryUrl(r.base, "");
                if (p.manufacturer.toLowerCase(Locale.ROOT).contains(term) && seen.add(p.manufacturer)) {
                    manufacturers.add(map("Text", p.manufacturer, "Url", all + "&" + MANUFACTURER + "=" + encode(p.manufacturer)));
                }
                if (p.line.toLowerCase(Locale.ROOT).contains(term) && seen.add(p.manufacturer + "\n" + p.line)) {
                    lines.add(map("Text", p.manufacturer + " " + p.line, "Url", all + "&" + MANUFACTURER + "="
                            + encode(p.manufacturer) + "&" + LINE + "=" + encode(p.line)));
                }
            }
        }
        return json(map("Products", products, "Manufacturers", manufacturers, "Lines", lines));
    }

    // ============================================================================================
    // Leaflet, cart, user, location, push, mobile token
    // ============================================================================================

    private Answer leaflets(Request r) {
        if (r.method.equals("DELETE")) {
            Product p = byVariation(r.param("VariationId"));
            return p != null && r.session.leaflet.remove((Integer) p.id) ? text(200, "") : text(404, "Not on the leaflet");
        }
        if (!r.method.equals("GET")) {
            return text(405, "GET or DELETE");
        }
        List<Object> products = new ArrayList<>();
        for (int id : r.session.leaflet) {
            Product p = byId(id);
            String picture = image(r.base, "product-" + p.id);
            products.add(map("ArticleId", p.id, "VariationId", p.variationId, "ItemNumber", p.itemNumber,
                    "Manufacturer", p.manufacturer, "Line", p.line, "ArticleDescription", p.description,
                    "Description", p.additionalDescription, "PackingUnit", p.packing.unit, "Quantity", 1,
                    "OfferPackingUnitAndMeasure", packing(p), "PricePerUnit", unitPrice(p),
                    "FormattedRetailPrice", money(p.price),
                    "PrimaryPicture", map("ThumbnailUrl", picture + "?size=thumbnail", "DefaultUrl", picture,
                            "ZoomUrl", picture + "?size=zoom", "MagnifierUrl", picture + "?size=magnifier")));
        }
        return json(products);
    }

    private Answer addToCart(Request r) {
        if (!r.method.equals("POST")) {
            return text(405, "POST");
        }
        Product p = byVariation(r.param("variationId"));
        int amount = intParam(r, "amount", 0);
        if (p == null || amount < 1) {
            return text(p == null ? 404 : 400, p == null ? "Unknown variation" : "Bad amount");
        }
        r.session.cart.merge(p.variationId, amount, Integer::sum);
        return text(200, "");
    }

    /** 204 (no body, no user) while the session is not logged in. */
    private Answer user(Request r) {
        User u = catalogue.user;
        return r.session.loggedIn ? json(map("Email", u.email, "FirstName", u.firstName, "LastName", u.lastName,
                "Gender", u.gender, "ZipCode", u.zipCode)) : text(204, "");
    }

    private Answer checkLocation(Request r) {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(r.param("lat"));
            longitude = Double.parseDouble(r.param("long"));
        } catch (NullPointerException | NumberFormatException e) {
            return text(400, "lat and long");
        }
        Store nearest = null;
        double best = catalogue.couponDistanceKm;
        for (Store store : catalogue.stores) {
            double a = Math.pow(Math.sin(Math.toRadians(store.latitude - latitude) / 2), 2)
                    + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(store.latitude))
                    * Math.pow(Math.sin(Math.toRadians(store.longitude - longitude) / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(a));
            if (km <= best) {
                best = km;
                nearest = store;
            }
        }
        return json(nearest == null ? "" : catalogue.couponMessage.replace("{store}", nearest.name));
    }

    private Answer push(Request r, boolean register) {
        String token = r.param("token");
        boolean success = token != null && !token.isEmpty();
        if (success && register) {
            pushTokens.add(token);
        } else if (success) {
            pushTokens.remove(token);
        }
        return json(map("Success", success));
    }

    private Answer mobileToken(Request r) {
        String uuid = r.param("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return json("");
        }
        String[] device = {newToken(), String.format("#%06x", random.nextInt(0x1000000))};
        devices.put(uuid, device);
        return json(device[0]);
    }

    private Answer mobileColor(Request r) {
        String[] device = devices.get(String.valueOf(r.param("uuid")));
        return json(device == null ? "" : device[1]);
    }

    /** A fresh token (and a logged-in session) when token, uuid and colour match what the shop holds. */
    private Answer mobileReLogin(Request r) {
        String[] device = devices.get(String.valueOf(r.param("uuid")));
        if (device == null || !device[0].equals(r.param("token")) || !device[1].equals(r.param("color"))) {
            return json("");
        }
        device[0] = newToken();
        r.session.loggedIn = true;
        return json(device[0]);
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ============================================================================================
    // Pages: login, logout, order, images and plain HTML for every other path
    // ============================================================================================

    private boolean loginMatches(String email, String password) {
        return catalogue.user.email.equalsIgnoreCase(email) && catalogue.user.password.equals(password);
    }

    private Answer login(Request r) {
        String email = r.param("email");
        if (email != null && loginMatches(email, r.param("password"))) {
            r.session.loggedIn = true;
            return redirect(r.base + "/User");
        }
        return html("Login", (email != null ? "<p>Wrong e-mail or password.</p>" : "") + "<form method=\"post\" action=\""
                + r.base + "/User/Login\"><input name=\"email\"> <input name=\"password\" type=\"password\">"
                + " <button>Log in</button></form>");
    }

    private Answer logout(Request r) {
        r.session.loggedIn = false;
        return redirect(r.base + "/User/Login");
    }

    /** Places the order of the session's cart and sends the browser on to its MobileAppOrderInfo. */
    private Answer order(Request r) {
        Map<Integer, Integer> cart = r.session.cart;
        if (cart.isEmpty()) {
            return redirect(r.base + "/cart");
        }
        List<Object> positions = new ArrayList<>();
        double sum = 0;
        for (Map.Entry<Integer, Integer> position : cart.entrySet()) {
            Product p = byVariation(String.valueOf(position.getKey()));
            sum += p.price * position.getValue();
            positions.add(map("Amount", position.getValue(), "ArticleId", p.id, "Currency", "EUR",
                    "FullDescription", p.manufacturer + " " + p.line + " " + p.description,
                    "FullPath", categoryPath(p), "Price", p.price));
        }
        double shipping = sum >= 50 ? 0 : 4.95, total = Math.round((sum + shipping) * 100) / 100.0;
        String info = GSON.toJson(map("Affiliate", "Mobile App", "Positions", positions,
                "RunningNumber", orderNumber.incrementAndGet(), "Shipping", shipping,
                "Tax", Math.round(total * 19 / 119 * 100) / 100.0, "Total", total));
        cart.clear();
        return redirect(r.base + "/Checkout/Thanks?MobileAppOrderInfo=" + encode(info));
    }

    /** A small PNG of one colour per name; ?size=thumbnail|zoom|magnifier. */
    private Answer image(Request r) throws IOException {
        String name = r.path.substring("/images/".length());
        if (!name.endsWith(".png")) {
            return text(404, "Not found");
        }
        int size = "thumbnail".equals(r.param("size")) ? 24 : r.param("size") != null ? 96 : 48;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int i = 0; i < size * size; i++) {
            image.setRGB(i % size, i / size, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray(), null);
    }

    private Answer page(Request r) {
        String b = r.base, path = r.path;
        StringBuilder body = new StringBuilder();
        Session s = r.session;
        if (path.equals("/")) {
            for (Category category : catalogue.categories) {
                body.append(link(categoryUrl(b, "/" + category.id), category.name));
            }
            return html("Welcome", body.append(link(b + "/leaflet?" + SCREEN + "=" + SCREEN_LEAFLET, "Leaflet"))
                    .append(link(b + "/cart", "Cart"))
                    .append(link(b + "/User", "My account")).toString());
        } else if (path.startsWith("/product/")) {
            Product p = byId(intOf(path.substring("/product/".length()), -1));
            return p == null ? notFound(path) : html(p.manufacturer + " " + p.line + " " + p.description,
                    "<img src=\"" + image(b, "product-" + p.id) + "\"><p>" + escape(p.additionalDescription) + "</p><p>"
                            + money(p.price) + " (" + escape(packing(p)) + ", " + escape(unitPrice(p)) + ")</p><p>Rating "
                            + p.rating + " of 5</p>");
        } else if (path.startsWith("/category") || path.equals("/search")) {
            Category category = findCategory(path);
            if (category == null && !path.equals("/search")) {
                return notFound(path);
            }
            String query = r.params.getOrDefault(QUERY, "");
            for (Product p : catalogue.products) {
                if (category != null ? contains(category, p.category) : matches(p, query)) {
                    body.append(link(b + "/product/" + p.id, p.manufacturer + " " + p.description + ", " + money(p.price)));
                }
            }
            return html(category != null ? category.name : "Search results for \u201C" + query + "\u201D", body.toString());
        } else if (path.equals("/leaflet")) {
            for (int id : s.leaflet) {
                Product p = byId(id);
                body.append(link(b + "/product/" + p.id, p.manufacturer + " " + p.description));
            }
            return html("Leaflet", body.toString());
        } else if (path.equals("/cart") || path.equals("/Checkout")) {
            double sum = 0;
            for (Map.Entry<Integer, Integer> position : s.cart.entrySet()) {
                Product p = byVariation(String.valueOf(position.getKey()));
                sum += p.price * position.getValue();
                body.append(link(b + "/product/" + p.id, position.getValue() + " x " + p.description + ", "
                        + money(p.price * position.getValue())));
            }
            body.append(s.cart.isEmpty() ? "<p>Your cart is empty.</p>" : "<p>Total " + money(sum) + "</p>");
            if (!s.cart.isEmpty()) {
                body.append(path.equals("/cart") ? link(b + "/Checkout", "Checkout") : link(b + "/Checkout/Order", "Order now"));
            }
            return html(path.equals("/cart") ? "Cart" : "Checkout", body.toString());
        } else if (path.equals("/Checkout/Thanks")) {
            return html("Thank you for your order", link(b + "/", "Continue shopping"));
        } else if (path.equals("/Service/Contact")) {
            return html("Contact", link("mailto:service@shop.example", "service@shop.example")
                    + link("tel:+4930123456", "+49 30 123456"));
        } else if (path.equals("/User")) {
            User u = catalogue.user;
            return html("My account", s.loggedIn ? "<p>Hello " + escape(u.firstName + " " + u.lastName) + "</p>"
                    + link(b + "/User/Logout", "Log out") : link(b + "/User/Login", "Log in"));
        }
        return html(path.substring(path.lastIndexOf('/') + 1), "<p>This is the shop page " + escape(path) + ".</p>");
    }

    private static Answer notFound(String path) {
        Answer answer = html("Not found", "<p>There is no page " + escape(path) + ".</p>");
        return new Answer(404, answer.type, answer.body, null);
    }

    // ============================================================================================
    // Helpers
    // ============================================================================================

    private Category findCategory(String path) {
        String[] ids = path.split("/");
        Category category = ids.length >= 2 && ids[1].equals("category") ? root : null;
        for (int i = 2; i < ids.length && category != null; i++) {
            Category next = null;
            for (Category child : category.children) {
                next = child.id.equals(ids[i]) ? child : next;
            }
            category = next;
        }
        return category;
    }

    private static boolean contains(Category category, String id) {
        boolean found = id.equals(category.id);
        for (Category child : category.children) {
            found |= contains(child, id);
        }
        return found;
    }

    private String categoryPath(Product p) {
        for (Category top : catalogue.categories) {
            for (Category sub : top.children) {
                if (sub.id.equals(p.category)) {
                    return top.name + "/" + sub.name;
                }
            }
        }
        return p.category;
    }

    private static boolean matches(Product p, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        return p.itemNumber.equals(q) || (p.manufacturer + " " + p.line + " " + p.description + " "
                + p.additionalDescription).toLowerCase(Locale.ROOT).contains(q);
    }

    private static boolean isSpecial(Product p, String kind) {
        return kind.equals("Top10") ? p.isTop10 : kind.equals("Offers") ? p.oldPrice != null : kind.equals("New") && p.isNew;
    }

    private Product byId(int id) {
        for (Product p : catalogue.products) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private Product byVariation(String variationId) {
        int id = intOf(variationId, -1);
        for (Product p : catalogue.products) {
            if (p.variationId == id) {
                return p;
            }
        }
        return null;
    }

    private static int intOf(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int intParam(Request r, String name, int fallback) {
        return intOf(r.param(name), fallback);
    }

    private static String categoryUrl(String b, String path) {
        return b + "/category" + path + "?" + SCREEN + "=" + SCREEN_CATEGORY;
    }

    private static String image(String b, String name) {
        return b + "/images/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]+", "-") + ".png";
    }

    /** The request's URL without page and sort, with the given (name, value) pairs set; a null value removes. */
    private static String url(Request r, String... changes) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.remove(PAGE);
        params.remove(SORT);
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null) {
                params.remove(changes[i]);
            } else {
                params.put(changes[i], changes[i + 1]);
            }
        }
        StringBuilder url = new StringBuilder(r.base).append(r.path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(param.getKey())).append('=')
                    .append(encode(param.getValue()));
        }
        return url.toString();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, UTF_8).replace("+", "%20");
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f \u20AC", value);
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String packing(Product p) {
        return (p.packing.unit > 1 ? p.packing.unit + " x " : "") + number(p.packing.amount) + " " + p.packing.measure;
    }

    private static String unitPrice(Product p) {
        return "1 " + p.packing.measure + " = " + money(p.price / (p.packing.unit * p.packing.amount));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String link(String url, String text) {
        return "<p><a href=\"" + escape(url) + "\">" + escape(text) + "</a></p>";
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Answer json(Object value) {
        return new Answer(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(UTF_8), null);
    }

    private static Answer text(int status, String text) {
        return new Answer(status, "text/plain; charset=utf-8", text.getBytes(UTF_8), null);
    }

    private static Answer html(String title, String body) {
        return new Answer(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>")
                .getBytes(UTF_8), null);
    }

    private static Answer redirect(String location) {
        return new Answer(302, "text/plain; charset=utf-8", new byte[0], location);
    }

    static final class Answer {
        final int status;
        final String type, location;
        final byte[] body;

        Answer(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    /** Method, path, the request's https://Host, query and form parameters (first values), cookies. */
    static final class Request {
        final String method, path, base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        Session session;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            path = uri.getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "https://" + (host != null ? host : "en.shop.example");
            parse(uri.getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            }
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split(";")) {
                    int i = cookie.indexOf('=');
                    if (i > 0) {
                        cookies.putIfAbsent(cookie.substring(0, i).trim(), cookie.substring(i + 1).trim());
                    }
                }
            }
        }

        private void parse(String query) {
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        params.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                                i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
                    }
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }
    }

    static final class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final Map<Integer, Integer> cart = new LinkedHashMap<>(); // variation id -> amount
        final List<Integer> leaflet = new ArrayList<>(); // product ids
        boolean loggedIn;
    }

    // The catalogue file, read with UpperCamelCase names.

    public static final class Catalogue {
        public String name;
        public int pageSize;
        public Category[] categories;
        public Product[] products;
        public int[] leaflet;
        public User user;
        public Store[] stores;
        public double couponDistanceKm;
        public String couponMessage;
    }

    public static final class Category {
        public String id, name;
        public Category[] children = new Category[0];
    }

    public static final class Product {
        public int id, variationId;
        public String itemNumber, category, manufacturer, line, description, additionalDescription;
        public double price, rating;
        public Double oldPrice;
        public Packing packing;
        public Map<String, String> attributes;
        public boolean isNew, isTop10;
    }

    public static final class Packing {
        public int unit;
        public double amount;
        public String measure;
    }

    public static final class User {
        public String email, password, firstName, lastName, gender, zipCode;
    }

    public static final class Store {
        public String name;
        public double latitude, longitude;
    }
}
