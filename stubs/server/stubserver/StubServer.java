// Stand-in of the app's backend, for the tests and the start command: serves the /sapi/v3/... API over
// HTTPS on 127.0.0.1:443 and Solr (/solr/<core>/select) over plain HTTP on the proxy port, with the data
// held in memory and seeded from stubs/server/seed.json. The host name of a request is ignored.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static HttpsServer https;
    private static HttpServer http;
    private static JSONObject state;

    /** The loyalty settings kept per store (LoyaltyConfigureScreen). */
    private static final String[] LOYALTY_FIELDS = {"earn_cart_amount", "redeem_cart_amount", "incremental_cart_amount",
            "earn_point", "max_point_earn", "point_value", "point_life", "max_redeem_percentage"};

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server: https on 127.0.0.1:443, http (proxy) on 127.0.0.1:" + port());
        Thread.currentThread().join();
    }

    /** Starts both listeners once per JVM (class loader); later calls do nothing. */
    public static synchronized void start() {
        if (https != null) return;
        if (state == null) reset();
        try {
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", StubServer::handle);
            s.setExecutor(pool);
            HttpServer p = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            p.createContext("/", StubServer::handle);
            p.setExecutor(pool);
            s.start();
            p.start();
            https = s;
            http = p;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** The live data: tests may read it to check that a change was stored. */
    public static synchronized JSONObject state() {
        if (state == null) reset();
        return state;
    }

    /** Drops every change and reloads the seed file. */
    public static synchronized void reset() {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub seed " + seed + " could not be read", e);
        }
    }

    private static int port() {
        return Integer.parseInt(System.getProperty("stub.port", "18080"));
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // The first TLS provider: Conscrypt inside Robolectric, which puts it first. Asking the
        // JDK's SunJSSE there fails (its curve table cannot initialise through Conscrypt).
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------------------------------------
    // Transport: one handler for both listeners. Proxied plain-http requests carry an absolute URI
    // (http://203.0.113.10/solr/...); getRawPath() gives only its path, so the host never matters.

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            Req r = new Req(ex);
            synchronized (StubServer.class) {
                reply = route(r);
            }
        } catch (JSONException e) {
            reply = fail("400", "Bad request");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = fail("500", String.valueOf(e));
        }
        if (Boolean.getBoolean("stub.log")) {
            System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request: the path segments, the query parameters and the body (JSON or form, as a JSONObject). */
    static class Req {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final JSONObject body;

        Req(HttpExchange ex) throws IOException, JSONException {
            method = ex.getRequestMethod();
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) path.add(decode(seg.replace("+", "%2B")));
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String text;
            try (InputStream in = ex.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            if (text.startsWith("{")) {
                body = new JSONObject(text);
            } else {
                body = new JSONObject();
                for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
                    int eq = pair.indexOf('=');
                    body.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        /** Path segment i, "" when absent. For /sapi/v3/feature/sub/id: seg(2) feature, seg(3) sub, seg(4) id. */
        String seg(int i) {
            return i < path.size() ? path.get(i) : "";
        }

        String param(String name, String def) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? def : v.get(0);
        }

        String mod() {
            return body.optString("mod");
        }

        JSONObject data() {
            JSONObject d = body.optJSONObject("data_arr");
            return d != null ? d : new JSONObject();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routing. To add a feature: a case below for /sapi/v3/<feature> and one method for it that
    // switches on r.seg(3) (the sub-path) or r.mod(). Answer with ok(...) or fail(...).

    static JSONObject route(Req r) throws JSONException {
        if (r.seg(0).equals("solr") && r.seg(2).equals("select")) return solr(r);
        if (r.seg(0).equals("sapi") && r.seg(1).equals("v3")) {
            switch (r.seg(2)) {
                case "store-detail": return storeDetail(r);
                case "store-update-detail": return storeUpdateDetail(r);
                case "store-preference": return storePreference(r);
                case "seller-detail": return sellerDetail(r);
            }
        }
        return unknown();
    }

    /** GET /sapi/v3/store-detail/<sub>/<store_id>. */
    static JSONObject storeDetail(Req r) throws JSONException {
        JSONObject store = store(r.seg(4));
        switch (r.seg(3)) {
            case "store_meta_tag":
                if (store == null) return storeNotFound();
                return ok(new JSONObject().put("meta_tag", store.optString("meta_tag")));
            case "loyalty_detail":
                if (store == null) return storeNotFound();
                return ok(loyalty(store));
            case "preference":
                if (store == null) return storeNotFound();
                return ok(store.optJSONArray("preferences"));
        }
        return unknown();
    }

    /** POST /sapi/v3/store-update-detail {"mod": ..., "data_arr": {"store_id": ..., ...}}. */
    static JSONObject storeUpdateDetail(Req r) throws JSONException {
        JSONObject d = r.data();
        JSONObject store = store(d.optString("store_id"));
        switch (r.mod()) {
            case "UPDATE_META_TAG":
                if (store == null) return storeNotFound();
                store.put("meta_tag", d.optString("meta_tag"));
                return ok(new JSONObject().put("meta_tag", store.optString("meta_tag")));
            case "UPDATE_LOYALTY":
                if (store == null) return storeNotFound();
                for (String f : LOYALTY_FIELDS) {
                    if (d.optString(f).trim().isEmpty()) return fail("400", "Please enter " + f.replace('_', ' '));
                }
                JSONObject loyalty = new JSONObject();
                for (String f : LOYALTY_FIELDS) loyalty.put(f, d.optString(f).trim());
                store.put("loyalty", loyalty);
                return ok(loyalty(store));
            case "UPDATE_PREFERENCES":
                if (store == null) return storeNotFound();
                return savePreferences(store, d);
            case "UPDATE_ABOUT_US":
                if (store == null) return storeNotFound();
                if (d.optString("about_us").trim().length() < 50) return fail("400", "Minimum 50 characters required!");
                store.put("about_us", d.optString("about_us").trim());
                return ok(new JSONObject().put("about_us", store.optString("about_us")));
            case "UPDATE_CONFIGURATION_STEP":
            case "UPDATE_WIZARD_STEP":
                if (store == null) return storeNotFound();
                int step = positiveInt(d.optString("step_number"));
                if (step < 1) return fail("400", "Invalid step number");
                store.put("configuration_step", Math.max(step, store.optInt("configuration_step")));
                return ok(new JSONObject().put("configuration_step", store.optInt("configuration_step")));
            case "UPDATE_STORE_CATEGORY":
                if (store == null) return storeNotFound();
                return saveCategories(store, d.optJSONObject("category_list"));
            case "UPDATE_STORE_SHIPPING_AREA":
                if (store == null) return storeNotFound();
                return saveShippingAreas(store, d.optJSONArray("shipping_area"));
            case "UPDATE_STORE_SHIPPING_CHARGE":
                if (store == null) return storeNotFound();
                return saveShippingCharges(store, d.optJSONObject("shipping_charges"));
            case "UPDATE_STORE_TIME_SLOT":
                if (store == null) return storeNotFound();
                return saveTimeSlots(store, d);
            case "UPDATE_GEO_LOCATION":
                if (store == null) return storeNotFound();
                if (!saveLocation(store, d)) return fail("400", "Please set proper Store Area on Map");
                return ok(new JSONObject().put("latitude", store.optString("latitude")).put("longitude", store.optString("longitude")));
            case "UPDATE_STORE_IMAGE":
                if (store == null) return storeNotFound();
                return saveStoreImage(store, d);
        }
        return unknown();
    }

    /** POST /sapi/v3/store-preference: the store's preference form (STORE_INFO) and its answers (UPDATE_INFO). */
    static JSONObject storePreference(Req r) throws JSONException {
        JSONObject store = store(r.data().optString("store_id"));
        switch (r.mod()) {
            case "STORE_INFO":
                if (store == null) return storeNotFound();
                return ok(new JSONObject().put("metaFieldInfo", store.optJSONArray("preferences")));
            case "UPDATE_INFO":
                if (store == null) return storeNotFound();
                return savePreferences(store, r.data());
        }
        return unknown();
    }

    /** GET /sapi/v3/seller-detail/<what>/<store_id>: the store's categories, shipping areas and charges, time slots. */
    static JSONObject sellerDetail(Req r) throws JSONException {
        JSONObject store = store(r.seg(4));
        if (store == null) return storeNotFound();
        switch (r.seg(3)) {
            case "CATEGORY":
                return ok(categoryListing(store));
            case "SHIPPING_AREA":
                return shippingAreaListing(store);
            case "SHIPPING_CHARGES":
                return shippingChargeListing(store);
            case "DELIVERY_TIME_SLOT":
                return ok(new JSONObject(store.getJSONObject("time_slots").toString()));
        }
        return unknown();
    }

    /** GET /solr/<core>/select: q and fq as field:value terms joined by AND, * and ? wildcards, start, rows. */
    static JSONObject solr(Req r) throws JSONException {
        List<String> terms = new ArrayList<>(solrTerms(r.param("q", "*:*")));
        for (String fq : r.query.getOrDefault("fq", new ArrayList<>())) terms.addAll(solrTerms(fq));
        JSONArray all = state.optJSONArray("products");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject doc = all.getJSONObject(i);
            boolean match = true;
            for (String t : terms) match &= solrMatch(doc, t);
            if (match) found.add(doc);
        }
        int start = Math.max(0, Integer.parseInt(r.param("start", "0").trim()));
        int rows = Math.max(0, Integer.parseInt(r.param("rows", "10").trim()));
        JSONArray docs = new JSONArray();
        for (int i = start; i < found.size() && i - start < rows; i++) docs.put(new JSONObject(found.get(i).toString()));
        return new JSONObject().put("response",
                new JSONObject().put("numFound", found.size()).put("start", start).put("docs", docs));
    }

    // ---------------------------------------------------------------------------------------------
    // Store preferences (PreferencesActivity's screens and the configuration wizard) and location.

    /** Checks every answer against its field first, then stores them all as the fields' define_value. */
    private static JSONObject savePreferences(JSONObject store, JSONObject d) throws JSONException {
        JSONArray fields = store.getJSONArray("preferences");
        Map<JSONObject, String> answers = new LinkedHashMap<>();
        for (String key : keys(d)) {
            if (key.equals("store_id")) continue;
            JSONObject field = null;
            for (int i = 0; i < fields.length(); i++) {
                if (fields.getJSONObject(i).optString("fld_key").equals(key)) field = fields.getJSONObject(i);
            }
            if (field == null) return fail("400", "Unknown preference " + key);
            String value = d.optString(key).trim();
            String title = field.optString("fld_title");
            List<String> options = new ArrayList<>();
            for (String o : field.optString("fld_option_value").split(",")) {
                if (!o.isEmpty()) options.add(o.split(":")[0]);
            }
            switch (field.optString("fld_type")) {
                case "number_type":
                    if (!value.isEmpty() && !value.matches("\\d+(\\.\\d+)?")) return fail("400", title + " must be a number");
                    break;
                case "time_field":
                    if (minutes(value) < 0) return fail("400", title + " must be a time (HH:mm)");
                    break;
                case "radio_type":
                    if (!options.contains(value)) return fail("400", "Please choose one of the options of " + title);
                    break;
                case "checkbox_type":
                    for (String token : value.split(",")) {
                        if (!options.contains(token.split(":")[0])) return fail("400", "Please choose among the options of " + title);
                    }
                    break;
            }
            answers.put(field, value);
        }
        for (Map.Entry<JSONObject, String> a : answers.entrySet()) a.getKey().put("define_value", a.getValue());
        return ok(fields);
    }

    /** Categories in their display order (set ones by sorting, then the others), each keyed by its position. */
    private static JSONObject categoryListing(JSONObject store) throws JSONException {
        JSONObject out = new JSONObject();
        List<JSONObject> categories = sorted(store.getJSONArray("categories"));
        for (int i = 0; i < categories.size(); i++) {
            JSONObject c = categories.get(i);
            JSONObject subs = new JSONObject();
            List<JSONObject> subList = sorted(c.getJSONArray("sub_category"));
            for (int j = 0; j < subList.size(); j++) subs.put(String.valueOf(j), categoryEntry(subList.get(j)));
            out.put(String.valueOf(i), categoryEntry(c).put("sub_category", subs));
        }
        return out;
    }

    private static JSONObject categoryEntry(JSONObject c) throws JSONException {
        return new JSONObject().put("category_id", c.getInt("category_id")).put("category_name", c.getString("category_name"))
                .put("display_status", c.getString("display_status")).put("sorting", c.optInt("sorting"));
    }

    private static List<JSONObject> sorted(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.optJSONObject(i));
        list.sort((x, y) -> Integer.compare(x.optInt("sorting") > 0 ? x.optInt("sorting") : Integer.MAX_VALUE,
                y.optInt("sorting") > 0 ? y.optInt("sorting") : Integer.MAX_VALUE));
        return list;
    }

    /** category_list: {"<category or subcategory id>": "<position>"}; the ids listed are shown, the others hidden. */
    private static JSONObject saveCategories(JSONObject store, JSONObject list) throws JSONException {
        if (list == null || list.length() == 0) return fail("400", "Please select at least one category.");
        JSONArray categories = store.getJSONArray("categories");
        Map<String, Integer> known = new LinkedHashMap<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            known.put(c.getString("category_id"), -1);
            JSONArray subs = c.getJSONArray("sub_category");
            for (int j = 0; j < subs.length(); j++) known.put(subs.getJSONObject(j).getString("category_id"), i);
        }
        for (String id : keys(list)) {
            if (!known.containsKey(id)) return fail("400", "Unknown category " + id);
            if (positiveInt(list.optString(id)) < 1) return fail("400", "Invalid position for category " + id);
            int parent = known.get(id);
            if (parent >= 0 && !list.has(categories.getJSONObject(parent).getString("category_id"))) {
                return fail("400", "The category of subcategory " + id + " is not selected");
            }
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (!list.has(c.getString("category_id"))) continue;
            boolean any = false;
            JSONArray subs = c.getJSONArray("sub_category");
            for (int j = 0; j < subs.length(); j++) any |= list.has(subs.getJSONObject(j).getString("category_id"));
            if (!any) return fail("400", "Please select at least one subcategory from each selected category.");
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            showAt(c, list);
            JSONArray subs = c.getJSONArray("sub_category");
            for (int j = 0; j < subs.length(); j++) showAt(subs.getJSONObject(j), list);
        }
        return ok(categoryListing(store));
    }

    private static void showAt(JSONObject c, JSONObject list) throws JSONException {
        String id = c.getString("category_id");
        c.put("display_status", list.has(id) ? "Yes" : "No").put("sorting", list.has(id) ? positiveInt(list.optString(id)) : 0);
    }

    /** The cities the store may deliver in, or "Shipping Area Not Found" with the account manager to contact. */
    private static JSONObject shippingAreaListing(JSONObject store) throws JSONException {
        JSONObject shipping = store.getJSONObject("shipping");
        JSONArray cities = shipping.getJSONArray("cities");
        if (cities.length() == 0) {
            JSONObject error = new JSONObject().put("error_msg", "No shipping area is available in your city yet")
                    .put("managerDetail", state.getJSONObject("account_manager"));
            return fail("404", "Shipping Area Not Found").put("data", new JSONObject().put("error", error));
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            JSONObject areaList = new JSONObject();
            JSONArray areas = city.getJSONArray("areas");
            for (int j = 0; j < areas.length(); j++) {
                JSONObject a = areas.getJSONObject(j);
                areaList.put(a.getString("area_id"), new JSONObject().put("area_id", a.getString("area_id"))
                        .put("area_name", a.getString("area_name")).put("display_status", a.getString("display_status")));
            }
            out.put(new JSONObject().put("city_name", city.getString("city_name"))
                    .put("max_allow_area_limit", shipping.getString("max_allow_area_limit")).put("area_list", areaList));
        }
        return ok(out);
    }

    /** All areas of the store's cities, in order. */
    private static List<JSONObject> areas(JSONObject store) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONArray cities = store.getJSONObject("shipping").getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONArray areas = cities.getJSONObject(i).getJSONArray("areas");
            for (int j = 0; j < areas.length(); j++) all.add(areas.getJSONObject(j));
        }
        return all;
    }

    private static JSONObject saveShippingAreas(JSONObject store, JSONArray ids) throws JSONException {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!chosen.contains(ids.optString(i))) chosen.add(ids.optString(i));
        }
        if (chosen.isEmpty()) return fail("400", "Please select at least one delivery area.");
        int limit = positiveInt(store.getJSONObject("shipping").optString("max_allow_area_limit"));
        if (chosen.size() > limit) return fail("400", "You are allowed to set only " + limit + " locations to list your Store.");
        List<String> known = new ArrayList<>();
        for (JSONObject a : areas(store)) known.add(a.getString("area_id"));
        for (String id : chosen) {
            if (!known.contains(id)) return fail("400", "Unknown area " + id);
        }
        for (JSONObject a : areas(store)) a.put("display_status", chosen.contains(a.getString("area_id")) ? "Yes" : "No");
        return shippingAreaListing(store);
    }

    /** The charge of every area the store delivers in ("not_provided" until set). */
    private static JSONObject shippingChargeListing(JSONObject store) throws JSONException {
        JSONObject out = new JSONObject();
        for (JSONObject a : areas(store)) {
            if (!a.getString("display_status").equals("Yes")) continue;
            out.put(a.getString("area_id"), new JSONObject().put("area_id", a.getString("area_id")).put("area_name", a.getString("area_name"))
                    .put("shipping_charges", a.optString("shipping_charges", "not_provided"))
                    .put("currency_symbol", store.getJSONObject("shipping").getString("currency_symbol")));
        }
        if (out.length() == 0) return fail("404", "Please select your shipping areas first.");
        return ok(out);
    }

    private static JSONObject saveShippingCharges(JSONObject store, JSONObject charges) throws JSONException {
        if (charges == null) charges = new JSONObject();
        Map<JSONObject, String> values = new LinkedHashMap<>();
        for (JSONObject a : areas(store)) {
            String id = a.getString("area_id");
            boolean served = a.getString("display_status").equals("Yes");
            if (!served && charges.has(id)) return fail("400", a.getString("area_name") + " is not one of your shipping areas");
            if (!served) continue;
            String charge = charges.optString(id).trim();
            if (charge.isEmpty()) return fail("400", "Please specify shipping charges for all areas.");
            if (!charge.matches("\\d+(\\.\\d{1,2})?")) return fail("400", "Invalid shipping charge for " + a.getString("area_name"));
            values.put(a, charge);
        }
        for (String id : keys(charges)) {
            boolean known = false;
            for (JSONObject a : areas(store)) known |= a.getString("area_id").equals(id);
            if (!known) return fail("400", "Unknown area " + id);
        }
        for (Map.Entry<JSONObject, String> v : values.entrySet()) v.getKey().put("shipping_charges", v.getValue());
        return shippingChargeListing(store);
    }

    /** Checks the slots against the store's limits (count, duration, order) and replaces them. */
    private static JSONObject saveTimeSlots(JSONObject store, JSONObject d) throws JSONException {
        JSONObject slots = store.getJSONObject("time_slots");
        JSONArray given = d.optJSONArray("time_slot");
        if (given == null) given = new JSONArray();
        int max = positiveInt(slots.optString("max_delivery_slot_allow"));
        int maxDuration = positiveInt(slots.optString("max_slot_duration_time"));
        if (given.length() > max) return fail("400", "You can add at most " + max + " time slots.");
        String commitment = d.has("delivery_commitment_time") ? d.optString("delivery_commitment_time").trim()
                : slots.optString("delivery_commitment_time");
        if (!commitment.isEmpty() && positiveInt(commitment) < 1) return fail("400", "Invalid delivery commitment time");
        if (given.length() == 0 && commitment.isEmpty()) return fail("400", "Set delivery commitment time, or at least add one time slot.");
        JSONArray saved = new JSONArray();
        int lastEnd = -1;
        for (int i = 0; i < given.length(); i++) {
            JSONObject slot = given.getJSONObject(i);
            int start = minutes(slot.optString("start_time"));
            int end = minutes(slot.optString("end_time"));
            if (start < 0 || end < 0 || end <= start) return fail("400", "Time slot not in order");
            if (end - start > maxDuration) return fail("400", "Time slot duration must not exceed " + maxDuration + " minutes");
            if (start < lastEnd) return fail("400", "Time slot cannot start before end of last time slot");
            lastEnd = end;
            saved.put(new JSONObject().put("slot_id", String.valueOf(i + 1)).put("start_time", slot.getString("start_time"))
                    .put("end_time", slot.getString("end_time")).put("off_start_date", "").put("displayStatus", "ON"));
        }
        slots.put("time_slot", saved).put("delivery_commitment_time", commitment);
        return ok(new JSONObject(slots.toString()));
    }

    /** Stores latitude/longitude when both are valid coordinates (not the 0,0 of an unset map). */
    private static boolean saveLocation(JSONObject store, JSONObject d) throws JSONException {
        try {
            double lat = Double.parseDouble(d.optString("latitude"));
            double lng = Double.parseDouble(d.optString("longitude"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0)) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        store.put("latitude", d.optString("latitude")).put("longitude", d.optString("longitude"));
        return true;
    }

    /** Adds the pictures sent in storeImageArr (Base64 file_data) and, when sent, the store's coordinates. */
    private static JSONObject saveStoreImage(JSONObject store, JSONObject d) throws JSONException {
        boolean located = d.has("latitude") || d.has("longitude");
        JSONArray images = d.optJSONArray("storeImageArr");
        List<String> urls = new ArrayList<>();
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            if (image.optString("file_data").trim().isEmpty()) continue;
            String name = image.optString("file_name");
            if (!name.matches("[A-Za-z0-9._-]+\\.(jpg|jpeg|png)")) return fail("400", "Invalid image name");
            try {
                if (java.util.Base64.getMimeDecoder().decode(image.getString("file_data")).length == 0) throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                return fail("400", "Invalid image data");
            }
            urls.add("https://console.store-portal.example/uploads/store/" + name);
        }
        if (!located && urls.isEmpty()) return fail("400", "No image received");
        if (located && !saveLocation(store, d)) return fail("400", "Please set proper Store Area on Map");
        if (!store.has("store_image")) store.put("store_image", new JSONArray());
        for (String url : urls) store.getJSONArray("store_image").put(url);
        return ok(new JSONObject().put("store_image", store.getJSONArray("store_image"))
                .put("latitude", store.optString("latitude")).put("longitude", store.optString("longitude")));
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    /** "HH:mm" as minutes after midnight, -1 when it is not such a time. */
    private static int minutes(String time) {
        if (time == null || !time.matches("([01]\\d|2[0-3]):[0-5]\\d")) return -1;
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    /** A positive whole number, or -1. */
    private static int positiveInt(String s) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers.

    static JSONObject ok(Object success) throws JSONException {
        return new JSONObject().put("status", "200").put("status_message", "success")
                .put("data", new JSONObject().put("success", success));
    }

    static JSONObject fail(String status, String message) {
        try {
            return new JSONObject().put("status", status).put("status_message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject unknown() {
        return fail("404", "Unknown request");
    }

    static JSONObject storeNotFound() {
        return fail("404", "Store not found");
    }

    /** The element of the state array {@code list} whose {@code key} equals {@code value}, or null. */
    static JSONObject find(String list, String key, String value) {
        JSONArray a = state.optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    static JSONObject store(String storeId) {
        return storeId.isEmpty() ? null : find("stores", "store_id", storeId);
    }

    private static JSONObject loyalty(JSONObject store) throws JSONException {
        JSONObject saved = store.optJSONObject("loyalty");
        JSONObject out = new JSONObject();
        for (String f : LOYALTY_FIELDS) out.put(f, saved == null ? "" : saved.optString(f));
        return out;
    }

    /** Splits a Solr query on unescaped whitespace outside quotes and drops the AND operators. */
    private static List<String> solrTerms(String q) {
        List<String> terms = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && i + 1 < q.length()) {
                cur.append(c).append(q.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                cur.append(c);
            } else if (Character.isWhitespace(c) && !quoted) {
                addTerm(terms, cur);
            } else {
                cur.append(c);
            }
        }
        addTerm(terms, cur);
        return terms;
    }

    private static void addTerm(List<String> terms, StringBuilder cur) {
        String t = cur.toString();
        cur.setLength(0);
        if (!t.isEmpty() && !t.equals("AND") && !t.equals("&&")) terms.add(t);
    }

    /** field:value against one doc; value may hold * and ? wildcards, backslash escapes or "quotes". */
    private static boolean solrMatch(JSONObject doc, String term) {
        if (term.equals("*:*") || term.equals("*")) return true;
        int colon = -1;
        for (int i = 0; i < term.length() && colon < 0; i++) {
            if (term.charAt(i) == '\\') i++;
            else if (term.charAt(i) == ':') colon = i;
        }
        if (colon < 0) return doc.toString().toLowerCase().contains(term.toLowerCase());
        String field = term.substring(0, colon);
        String value = term.substring(colon + 1);
        if (!doc.has(field)) return false;
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1).replace("*", "\\*").replace("?", "\\?");
        }
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) re.append(Pattern.quote(String.valueOf(value.charAt(++i))));
            else if (c == '*') re.append(".*");
            else if (c == '?') re.append('.');
            else re.append(Pattern.quote(String.valueOf(c)));
        }
        Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Object v = doc.opt(field);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) if (p.matcher(String.valueOf(a.opt(i))).matches()) return true;
            return false;
        }
        return p.matcher(String.valueOf(v)).matches();
    }
}
