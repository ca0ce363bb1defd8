// Stand-in of the app's backend, for the tests and the start command: serves the /sapi/v3/... API over
// HTTPS on 127.0.0.1:443 and Solr (/solr/<core>/select) over plain HTTP on the proxy port, with the data
// held in memory and seeded from stubs/server/seed.json, and the picture addresses it hands out: an uploaded
// picture from the data it was sent, a seeded one from stubs/server/picture.png (one solid colour). The host
// name of a request is ignored.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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
    private static volatile long lastActivity;
    private static final AtomicInteger unanswered = new AtomicInteger();

    /** Makes the OTPs and the passwords of new sellers. */
    private static final Random RANDOM = new Random();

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

    /** When a request last arrived or was answered (System.currentTimeMillis()), 0 before any. */
    public static long lastActivity() {
        return lastActivity;
    }

    /** How many requests have arrived and are not yet fully answered. */
    public static int unanswered() {
        return unanswered.get();
    }

    /** Drops every change and reloads the seed file. */
    public static synchronized void reset() {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
            datesRelativeToNow();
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
        unanswered.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastActivity = System.currentTimeMillis();
            unanswered.decrementAndGet();
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        lastActivity = System.currentTimeMillis();
        int code = 200;
        JSONObject reply = null;
        byte[] picture = null;
        try {
            Req r = new Req(ex);
            synchronized (StubServer.class) {
                if (r.method.equals("GET")) picture = picture(ex.getRequestURI().getRawPath());
                if (picture == null) reply = route(r);
            }
        } catch (JSONException e) {
            reply = fail("400", "Bad request");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = fail("500", String.valueOf(e));
        }
        if (Boolean.getBoolean("stub.log")) {
            System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (picture != null ? "a picture" : reply));
        }
        byte[] out = picture != null ? picture : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", picture == null ? "application/json; charset=utf-8"
                : (picture[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg");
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
    // Pictures: an address the stand-in hands out answers a GET with its picture.

    /**
     * The picture at an address with this path that the data names: an uploaded one from the Base64 data it was
     * sent (state "pictures", by address), a seeded one from picture.png beside the seed; null when none has it.
     */
    static byte[] picture(String path) throws IOException {
        if (!names(state, path)) return null;
        JSONObject uploads = state.optJSONObject("pictures");
        for (String url : uploads == null ? new ArrayList<String>() : keys(uploads)) {
            if (hasPath(url, path)) return Base64.getMimeDecoder().decode(uploads.optString(url));
        }
        return Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")).resolveSibling("picture.png"));
    }

    /** Keeps the Base64 data of an uploaded picture, served at its address. */
    static void keepPicture(String url, String data) throws JSONException {
        if (!state.has("pictures")) state.put("pictures", new JSONObject());
        state.getJSONObject("pictures").put(url, data);
    }

    /** Whether o, or a value within it, is an https address with this path. */
    private static boolean names(Object o, String path) {
        if (o instanceof JSONObject) {
            for (String k : keys((JSONObject) o)) if (names(((JSONObject) o).opt(k), path)) return true;
        }
        for (int i = 0; o instanceof JSONArray && i < ((JSONArray) o).length(); i++) if (names(((JSONArray) o).opt(i), path)) return true;
        return o instanceof String && hasPath((String) o, path);
    }

    private static boolean hasPath(String url, String path) {
        return url.matches("https://[^/]+" + Pattern.quote(path));
    }

    // ---------------------------------------------------------------------------------------------
    // Routing. To add a feature: a case below for /sapi/v3/<feature> and one method for it that
    // switches on r.seg(3) (the sub-path) or r.mod(). Answer with ok(...) or fail(...).

    static JSONObject route(Req r) throws JSONException {
        // Any core name in /solr/<core>/select is accepted and every core answers from the same
        // "products" array, whereas Solr keeps a separate index for each core.
        if (r.seg(0).equals("solr") && r.seg(2).equals("select")) return solr(r);
        if (r.seg(0).equals("sapi") && r.seg(1).equals("v3")) {
            switch (r.seg(2)) {
                case "store-detail": return storeDetail(r);
                case "store-update-detail": return storeUpdateDetail(r);
                case "store-preference": return storePreference(r);
                case "seller-detail": return sellerDetail(r);
                case "store-review": return storeReview(r);
                case "product-catalog": return productCatalog(r);
                case "store-offer": return storeOffer(r);
                case "seller-reg": return sellerReg(r);
                case "master-list": return masterList(r);
                case "master-location": return masterLocation(r);
                case "product-detail": return productDetail(r);
                case "master-image-upload": return masterImageUpload(r);
                case "complaint": return complaint(r);
                case "enquiry": return enquiry(r);
                case "store-chat": return storeChat(r);
                case "order-detail": return orderDetail(r);
                case "order-status-change": return orderStatusChange(r);
                case "order-place-checkout": return orderPlaceCheckout(r);
                case "order-invoice_upload": return orderInvoiceUpload(r);
                case "seller-login": return sellerLogin(r);
                case "seller-password-change": return sellerPasswordChange(r);
                case "store-kyc-update": return storeKycUpdate(r);
                case "seller-register": return sellerRegister(r);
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
            case "order_token_detail": {
                // The store's free order tokens (those no order holds).
                if (store == null) return storeNotFound();
                JSONArray out = new JSONArray();
                JSONArray tokens = state.optJSONObject("order_tokens").optJSONArray(r.seg(4));
                for (int i = 0; tokens != null && i < tokens.length(); i++) {
                    if (find("orders", "token_number", tokens.getString(i)) == null) out.put(Integer.parseInt(tokens.getString(i)));
                }
                return ok(new JSONObject().put("token_number", out));
            }
            case "customer_list": {
                // The store's customers (CustomerListingActivity), by name.
                if (store == null) return storeNotFound();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : list("customers")) {
                    JSONArray stores = c.optJSONArray("store_ids");
                    for (int i = 0; stores != null && i < stores.length(); i++) {
                        if (stores.optString(i).equals(r.seg(4))) found.add(c);
                    }
                }
                found.sort((x, y) -> x.optString("customer_name").compareToIgnoreCase(y.optString("customer_name")));
                JSONArray out = new JSONArray();
                for (JSONObject c : found) {
                    out.put(new JSONObject().put("customer_id", c.optString("customer_id")).put("customer_name", c.optString("customer_name"))
                            .put("customer_image", c.optString("customer_image")));
                }
                return ok(out);
            }
            case "configuration_step": {
                // The steps of the configuration wizard, in order.
                if (store == null) return storeNotFound();
                JSONArray out = new JSONArray();
                JSONArray steps = array("configuration_steps");
                for (int i = 0; i < steps.length(); i++) out.put(new JSONObject().put("step_title", steps.getString(i)));
                return ok(out);
            }
            case "bubble_notification": {
                // The dashboard badges: how many of the store's records of each kind are not yet seen.
                if (store == null) return storeNotFound();
                JSONObject counts = new JSONObject();
                for (String[] bubble : BUBBLES) counts.put(bubble[3], unseen(r.seg(4), bubble).size());
                return ok(counts);
            }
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
            case "REMOVE_STORE_IMAGE": {
                if (store == null) return storeNotFound();
                JSONArray images = store.optJSONArray("store_image");
                for (int i = 0; images != null && i < images.length(); i++) {
                    if (!images.optString(i).equals(d.optString("store_image"))) continue;
                    images.remove(i);
                    return ok(new JSONObject().put("store_image", copy(images)));
                }
                return fail("404", "Store image not found");
            }
            case "UPDATE_BUBBLE_NOTIFICATION":
                // bubble_type Order, Enquiry, Complaint or Review: the store's records of that kind are seen.
                if (store == null) return storeNotFound();
                for (String[] bubble : BUBBLES) {
                    if (!bubble[0].equals(d.optString("bubble_type"))) continue;
                    List<JSONObject> seen = unseen(store.optString("store_id"), bubble);
                    for (JSONObject o : seen) o.put("bubble_seen", true);
                    return ok(new JSONObject().put("bubble_type", bubble[0]).put("cleared", seen.size()));
                }
                return fail("400", "Unknown bubble type");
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

    /**
     * GET /sapi/v3/seller-detail/<what>/<store_id>: the store's categories, shipping areas and charges, time slots,
     * its STORE_DETAIL (storeDetail, address_info and seller_info); STORE_PASSWORD/<mobile>: the password of the
     * seller with that mobile; SELLER_STORE/<seller_id>: the seller's stores.
     */
    static JSONObject sellerDetail(Req r) throws JSONException {
        switch (r.seg(3)) {
            case "STORE_PASSWORD": {
                JSONObject seller = r.seg(4).isEmpty() ? null : find("sellers", "mobile", r.seg(4));
                if (seller == null) return fail("404", "Mobile number is not registered");
                return ok(pick(seller, "password"));
            }
            case "SELLER_STORE": {
                JSONObject seller = r.seg(4).isEmpty() ? null : find("sellers", "seller_id", r.seg(4));
                if (seller == null) return fail("404", "Seller not found");
                JSONArray out = new JSONArray();
                for (JSONObject store : sellerStores(seller)) {
                    out.put(pick(store, "store_id", "store_name", "business_type_name", "address", "live_status", "approval_status",
                            "username", "password"));
                }
                return ok(out);
            }
        }
        JSONObject store = store(r.seg(4));
        if (store == null) return storeNotFound();
        switch (r.seg(3)) {
            case "STORE_DETAIL":
                return ok(storeSummary(store));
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

    /**
     * POST /sapi/v3/complaint: complaints are kept per store ("complaints", each with its "replies").
     * COMPLAINT_LIST lists a store's or an order's complaints, newest change first; ADD_COMPLAINT
     * files one (its description and image start the thread); COMPLAINT_DETAIL gives the thread,
     * or the replies after last_reply_id, as seen by receiver_type; COMPLAINT_REPLY adds a reply.
     */
    static JSONObject complaint(Req r) throws JSONException {
        JSONObject d = r.data();
        switch (r.mod()) {
            case "COMPLAINT_LIST": {
                String storeId = d.optString("store_id");
                String orderId = d.optString("order_id");
                if (storeId.isEmpty() && orderId.isEmpty()) return fail("400", "Store or order required");
                if (!storeId.isEmpty() && store(storeId) == null) return storeNotFound();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : list("complaints")) {
                    if ((storeId.isEmpty() || c.optString("store_id").equals(storeId))
                            && (orderId.isEmpty() || c.optString("order_id").equals(orderId))) found.add(c);
                }
                found.sort((a, b) -> b.optString("date_modify").compareTo(a.optString("date_modify")));
                JSONArray out = new JSONArray();
                for (JSONObject c : found) {
                    JSONObject row = new JSONObject();
                    for (String f : new String[]{"complaint_id", "complaint_num", "store_id", "order_id", "complaint_subject",
                            "complaint_status", "customer_name", "date_modify"}) row.put(f, c.optString(f));
                    out.put(row);
                }
                return ok(out);
            }
            case "ADD_COMPLAINT": {
                JSONObject store = store(d.optString("store_id"));
                if (store == null) return storeNotFound();
                if (d.has("seller_id") && !d.optString("seller_id").equals(store.optString("seller_id"))) {
                    return fail("403", "This store does not belong to the seller");
                }
                JSONObject subject = find("complaint_subjects", "subject_id", d.optString("subject_id"));
                if (subject == null) return fail("400", "Please choose a subject");
                String image = complaintImage(d);
                if (image == null) return fail("400", "The image could not be read");
                int id = 1;
                JSONArray all = array("complaints");
                for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).optInt("complaint_id") + 1);
                String now = now();
                JSONObject c = new JSONObject()
                        .put("complaint_id", String.valueOf(id))
                        .put("complaint_num", String.format("CMP%04d", id))
                        .put("complaint_type", d.optString("complaint_type"))
                        .put("store_id", store.optString("store_id"))
                        .put("seller_id", store.optString("seller_id"))
                        .put("order_id", d.optString("order_id"))
                        .put("subject_id", subject.optString("subject_id"))
                        .put("complaint_subject", subject.optString("subject_name"))
                        .put("description", d.optString("description"))
                        .put("complaint_status", "Open")
                        .put("customer_name", store.optString("owner_name"))
                        .put("date_added", now)
                        .put("date_modify", now)
                        .put("replies", new JSONArray());
                String text = d.optString("description").trim();
                addReply(c, text.isEmpty() ? subject.optString("subject_name") : text, "Store",
                        store.optString("store_id"), store.optString("store_name"), image);
                all.put(c);
                return ok(new JSONObject().put("complaint_id", c.optString("complaint_id"))
                        .put("complaint_num", c.optString("complaint_num")));
            }
            case "COMPLAINT_DETAIL": {
                JSONObject c = find("complaints", "complaint_id", d.optString("complaint_id"));
                if (c == null) return fail("404", "Complaint not found");
                String last = d.optString("last_reply_id").trim();
                if (!last.matches("\\d*")) return fail("400", "Bad last_reply_id");
                long after = last.isEmpty() ? 0 : Long.parseLong(last);
                JSONArray replies = c.optJSONArray("replies");
                JSONArray out = new JSONArray();
                for (int i = 0; replies != null && i < replies.length(); i++) {
                    JSONObject reply = replies.getJSONObject(i);
                    if (reply.optLong("reply_id") <= after) continue;
                    out.put(new JSONObject()
                            .put("reply_id", reply.optString("reply_id"))
                            .put("reply_content", reply.optString("reply_content"))
                            .put("added_by_name", reply.optString("added_by_name"))
                            .put("date_added", reply.optString("date_added"))
                            // The viewer's own replies are "Receiver", everyone else's "Sender".
                            .put("send_status", reply.optString("added_type").equalsIgnoreCase(d.optString("receiver_type"))
                                    ? "Receiver" : "Sender")
                            .put("image", reply.optString("image")));
                }
                return ok(new JSONObject().put("reply_info", out));
            }
            case "COMPLAINT_REPLY": {
                JSONObject c = find("complaints", "complaint_id", d.optString("complaint_id"));
                if (c == null) return fail("404", "Complaint not found");
                if (c.optString("complaint_status").equalsIgnoreCase("Closed")) return fail("400", "This complaint is closed");
                String addedType = d.optString("added_type");
                String name;
                if (addedType.equals("Store")) {
                    if (!d.optString("added_by").equals(c.optString("store_id"))) return fail("403", "Not allowed to reply to this complaint");
                    name = store(c.optString("store_id")).optString("store_name");
                } else {
                    return fail("400", "Unknown added_type");
                }
                String text = d.optString("reply_content").trim();
                if (text.isEmpty()) return fail("400", "Please type a reply");
                String image = complaintImage(d);
                if (image == null) return fail("400", "The image could not be read");
                JSONObject reply = addReply(c, text, addedType, d.optString("added_by"), name, image);
                c.put("date_modify", reply.optString("date_added"));
                return ok(new JSONObject().put("reply_id", reply.optString("reply_id")));
            }
        }
        return unknown();
    }

    /**
     * POST /sapi/v3/store-review: RATING_LIST (summary of the store's published reviews),
     * REVIEW_LIST (paged by start/limit; approval_status "1" gives the published ones, "0" the
     * others: pending "0" and reported "2"), REVIEW_PUBLISHED (-> "1"), REVIEW_OFFENSIVE (-> "2"),
     * REVIEW_RESEND (counts a new request to the customer).
     */
    static JSONObject storeReview(Req r) throws JSONException {
        JSONObject d = r.data();
        switch (r.mod()) {
            case "RATING_LIST": {
                if (store(d.optString("store_id")) == null) return storeNotFound();
                String[] names = {"one_star", "two_star", "three_star", "four_star", "five_star"};
                int[] counts = new int[5];
                int total = 0;
                double sum = 0;
                for (JSONObject review : reviews(d.optString("store_id"), "1")) {
                    double rating = Double.parseDouble(review.optString("rating"));
                    counts[Math.max(1, Math.min(5, (int) Math.round(rating))) - 1]++;
                    sum += rating;
                    total++;
                }
                JSONObject summary = new JSONObject().put("user_count", total)
                        .put("avg_rating", total == 0 ? 0 : Math.round(sum / total * 10) / 10.0);
                for (int i = 0; i < 5; i++) {
                    summary.put(names[i], counts[i]).put(names[i] + "_percent", total == 0 ? 0 : Math.round(counts[i] * 100f / total));
                }
                return ok(summary);
            }
            case "REVIEW_LIST": {
                if (store(d.optString("store_id")) == null) return storeNotFound();
                List<JSONObject> found = reviews(d.optString("store_id"), d.optString("approval_status"));
                int start = Math.max(0, Integer.parseInt(d.optString("start", "0").trim()));
                int limit = Math.max(0, Integer.parseInt(d.optString("limit", "10").trim()));
                JSONArray page = new JSONArray();
                for (int i = start; i < found.size() && i - start < limit; i++) page.put(new JSONObject(found.get(i).toString()));
                return ok(page);
            }
            case "REVIEW_PUBLISHED":
            case "REVIEW_OFFENSIVE":
            case "REVIEW_RESEND": {
                JSONObject review = find("reviews", "review_id", d.optString("review_id"));
                if (review == null) return fail("404", "Review not found");
                if (d.has("store_id") && !review.optString("store_id").equals(d.optString("store_id"))) {
                    return fail("403", "Review belongs to another store");
                }
                if (r.mod().equals("REVIEW_PUBLISHED")) {
                    review.put("approval_status", "1");
                    return ok("Review published");
                }
                if (r.mod().equals("REVIEW_OFFENSIVE")) {
                    review.put("approval_status", "2");
                    return ok("Review reported");
                }
                review.put("resend_count", review.optInt("resend_count") + 1);
                return ok("Review request sent to customer");
            }
        }
        return unknown();
    }

    /**
     * POST /sapi/v3/enquiry: the enquiries customers sent to stores ("enquiries"). ENQUIRY_LIST
     * lists a store's enquiries, newest change first; ENQUIRY_DETAIL gives one enquiry of that store.
     */
    static JSONObject enquiry(Req r) throws JSONException {
        JSONObject d = r.data();
        if (store(d.optString("store_id")) == null) return storeNotFound();
        switch (r.mod()) {
            case "ENQUIRY_LIST": {
                List<JSONObject> found = new ArrayList<>();
                JSONArray all = state.optJSONArray("enquiries");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject e = all.getJSONObject(i);
                    if (e.optString("store_id").equals(d.optString("store_id"))) found.add(e);
                }
                found.sort((a, b) -> b.optString("date_modify").compareTo(a.optString("date_modify")));
                JSONArray out = new JSONArray();
                for (JSONObject e : found) {
                    JSONObject row = new JSONObject();
                    for (String f : new String[]{"enquiry_id", "enquiry_num", "store_id", "customer_id", "customer_name",
                            "enquiry_title", "enquiry_status", "date_modify"}) row.put(f, e.optString(f));
                    out.put(row);
                }
                return ok(out);
            }
            case "ENQUIRY_DETAIL": {
                JSONObject e = find("enquiries", "enquiry_id", d.optString("enquiry_id"));
                if (e == null || !e.optString("store_id").equals(d.optString("store_id"))) return fail("404", "Enquiry not found");
                return ok(new JSONObject(e.toString()));
            }
        }
        return unknown();
    }

    /**
     * POST /sapi/v3/store-chat: the chats of stores with customers ("store_chats", one per store and
     * customer, each with its "messages"). CHAT_LIST lists a store's chats, latest message first;
     * CHAT_DETAIL gives a chat's messages, or those after last_message_id, as seen by receiver_type
     * (none yet for a customer who has not chatted with the store); CHAT_REPLY adds a message and
     * starts the chat if needed, for a customer known from a chat or an enquiry.
     */
    static JSONObject storeChat(Req r) throws JSONException {
        JSONObject d = r.data();
        JSONObject store = store(d.optString("store_id"));
        if (store == null) return storeNotFound();
        String storeId = store.optString("store_id");
        switch (r.mod()) {
            case "CHAT_LIST": {
                List<JSONObject> found = new ArrayList<>();
                JSONArray all = state.optJSONArray("store_chats");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (c.optString("store_id").equals(storeId)) found.add(c);
                }
                found.sort((a, b) -> lastMessageDate(b).compareTo(lastMessageDate(a)));
                JSONArray out = new JSONArray();
                for (JSONObject c : found) {
                    out.put(new JSONObject().put("customer_id", c.optString("customer_id"))
                            .put("customer_name", c.optString("customer_name"))
                            .put("customer_image", c.optString("customer_image")));
                }
                return ok(out);
            }
            case "CHAT_DETAIL": {
                String customerId = d.optString("customer_id");
                JSONObject customer = chatCustomer(customerId);
                if (customer == null) return fail("404", "Customer not found");
                JSONObject c = chat(storeId, customerId);
                String last = d.optString("last_message_id").trim();
                long after = last.isEmpty() ? 0 : Long.parseLong(last);
                JSONArray messages = c == null ? null : c.optJSONArray("messages");
                JSONArray out = new JSONArray();
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    if (m.optLong("message_id") <= after) continue;
                    boolean own = m.optString("added_type").equalsIgnoreCase(d.optString("receiver_type"));
                    out.put(new JSONObject()
                            .put("message_id", m.optString("message_id"))
                            .put("message_content", m.optString("message_content"))
                            .put("added_by_name", m.optString("added_type").equals("Store")
                                    ? store.optString("store_name") : customer.optString("customer_name"))
                            .put("date_added", m.optString("date_added"))
                            // The viewer's own messages are "Receiver", the other side's "Sender".
                            .put("send_status", own ? "Receiver" : "Sender")
                            .put("image", m.optString("image")));
                }
                return ok(new JSONObject().put("customer_id", customerId)
                        .put("customer_name", customer.optString("customer_name")).put("message_info", out));
            }
            case "CHAT_REPLY": {
                if (!d.optString("added_type").equals("Store")) return fail("400", "Unknown added_type");
                String customerId = d.optString("customer_id");
                JSONObject customer = chatCustomer(customerId);
                if (customer == null) return fail("404", "Customer not found");
                String text = d.optString("message_content").trim();
                if (text.isEmpty()) return fail("400", "Please type a message");
                JSONObject c = chat(storeId, customerId);
                JSONArray all = state.optJSONArray("store_chats");
                if (all == null) state.put("store_chats", all = new JSONArray());
                if (c == null) {
                    c = new JSONObject().put("store_id", storeId).put("customer_id", customerId)
                            .put("customer_name", customer.optString("customer_name"))
                            .put("customer_image", customer.optString("customer_image"))
                            .put("messages", new JSONArray());
                    all.put(c);
                }
                long id = 1;
                for (int i = 0; i < all.length(); i++) {
                    JSONArray messages = all.getJSONObject(i).optJSONArray("messages");
                    for (int j = 0; messages != null && j < messages.length(); j++) id = Math.max(id, messages.getJSONObject(j).optLong("message_id") + 1);
                }
                JSONObject m = new JSONObject().put("message_id", String.valueOf(id)).put("message_content", text)
                        .put("added_type", "Store").put("date_added", now()).put("image", "");
                c.getJSONArray("messages").put(m);
                return ok(new JSONObject().put("message_id", m.optString("message_id")));
            }
        }
        return unknown();
    }

    /** The chat of a store with a customer, or null. */
    private static JSONObject chat(String storeId, String customerId) {
        JSONArray all = state.optJSONArray("store_chats");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (c.optString("store_id").equals(storeId) && c.optString("customer_id").equals(customerId)) return c;
        }
        return null;
    }

    /** A customer's name and picture, from any chat or enquiry of theirs; null for an unknown customer. */
    private static JSONObject chatCustomer(String customerId) throws JSONException {
        if (customerId.isEmpty()) return null;
        for (String list : new String[]{"store_chats", "enquiries"}) {
            JSONObject o = find(list, "customer_id", customerId);
            if (o != null) return new JSONObject().put("customer_name", o.optString("customer_name"))
                    .put("customer_image", o.optString("customer_image"));
        }
        return null;
    }

    private static String lastMessageDate(JSONObject chat) {
        JSONArray messages = chat.optJSONArray("messages");
        return messages == null || messages.length() == 0 ? "" : messages.optJSONObject(messages.length() - 1).optString("date_added");
    }

    /** Appends a reply to c with the next id over all complaints' replies (c need not be listed yet). */
    private static JSONObject addReply(JSONObject c, String text, String addedType, String addedBy, String name, String image)
            throws JSONException {
        long id = 1;
        for (JSONObject other : list("complaints")) {
            JSONArray replies = other.optJSONArray("replies");
            for (int j = 0; replies != null && j < replies.length(); j++) id = Math.max(id, replies.getJSONObject(j).optLong("reply_id") + 1);
        }
        JSONArray replies = c.optJSONArray("replies");
        if (replies == null) c.put("replies", replies = new JSONArray());
        JSONObject reply = new JSONObject()
                .put("reply_id", String.valueOf(id))
                .put("reply_content", text)
                .put("added_type", addedType)
                .put("added_by", addedBy)
                .put("added_by_name", name)
                .put("date_added", now())
                .put("image", "");
        if (!image.isEmpty()) {
            reply.put("image", "https://api.example/complaint-images/" + id + ".jpg");
            keepPicture(reply.optString("image"), image);
        }
        replies.put(reply);
        return reply;
    }

    /**
     * The Base64 text of complaintImageArr.file_data with its line breaks removed; "" when no image
     * was sent, null when it is not Base64 or not a JPEG/PNG picture.
     */
    private static String complaintImage(JSONObject d) {
        JSONObject arr = d.optJSONObject("complaintImageArr");
        if (arr == null) return "";
        String data = arr.optString("file_data").replaceAll("\\s", "");
        try {
            byte[] bytes = java.util.Base64.getDecoder().decode(data);
            boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            return jpeg || png ? data : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * POST /sapi/v3/product-catalog: CATALOG_CATEGORY_LIST, CATALOG_CATEGORY_DELETE (with its
     * products), CATALOG_LIST (one category's products), CATALOG_UPDATE (price, offer price,
     * size, unit, description; the offer price may not exceed the price), CATALOG_DELETE.
     */
    static JSONObject productCatalog(Req r) throws JSONException {
        JSONObject d = r.data();
        String storeId = d.optString("store_id");
        if (store(storeId) == null) return storeNotFound();
        switch (r.mod()) {
            case "CATALOG_CATEGORY_LIST": {
                JSONArray out = new JSONArray();
                for (JSONObject c : list("catalog_categories")) {
                    if (c.optString("store_id").equals(storeId)) out.put(new JSONObject(c.toString()));
                }
                return ok(out);
            }
            case "CATALOG_CATEGORY_DELETE": {
                JSONObject category = find("catalog_categories", "cat_id", d.optString("cat_id"));
                if (category == null || !category.optString("store_id").equals(storeId)) return fail("404", "Category not found");
                remove("catalog_categories", category);
                for (JSONObject c : list("catalogs")) {
                    if (c.optString("cat_id").equals(category.optString("cat_id"))) remove("catalogs", c);
                }
                return ok("Category deleted successfully");
            }
            case "CATALOG_LIST": {
                JSONArray out = new JSONArray();
                for (JSONObject c : list("catalogs")) {
                    if (c.optString("store_id").equals(storeId) && c.optString("cat_id").equals(d.optString("cat_id"))) {
                        out.put(new JSONObject(c.toString()));
                    }
                }
                return ok(out);
            }
            case "CATALOG_UPDATE":
            case "CATALOG_DELETE": {
                JSONObject catalog = find("catalogs", "catalog_id", d.optString("catalog_id"));
                if (catalog == null || !catalog.optString("store_id").equals(storeId)) return fail("404", "Catalog not found");
                if (r.mod().equals("CATALOG_DELETE")) {
                    remove("catalogs", catalog);
                    return ok("Catalog deleted successfully");
                }
                double price, offer;
                try {
                    price = Double.parseDouble(d.optString("catalog_price"));
                    offer = Double.parseDouble(d.optString("offer_price"));
                } catch (NumberFormatException e) {
                    return fail("400", "Please enter a valid price");
                }
                if (offer > price) return fail("400", "Offer price cannot exceed the price");
                for (String f : new String[]{"catalog_price", "offer_price", "size", "unit", "catalog_description"}) {
                    catalog.put(f, d.optString(f).trim());
                }
                return ok("Catalog updated successfully");
            }
        }
        return unknown();
    }

    /**
     * POST /sapi/v3/store-offer: OFFER_LIST, OFFER_DELETE, OFFER_BROADCAST (approved offers that
     * have not expired; counts the broadcast).
     */
    static JSONObject storeOffer(Req r) throws JSONException {
        JSONObject d = r.data();
        String storeId = d.optString("store_id");
        if (store(storeId) == null) return storeNotFound();
        if (r.mod().equals("OFFER_LIST")) {
            JSONArray out = new JSONArray();
            for (JSONObject o : list("offers")) {
                if (o.optString("store_id").equals(storeId)) out.put(new JSONObject(o.toString()));
            }
            return ok(out);
        }
        JSONObject offer = find("offers", "offer_id", d.optString("offer_id"));
        switch (r.mod()) {
            case "OFFER_DELETE":
                if (offer == null || !offer.optString("store_id").equals(storeId)) return fail("404", "Offer not found");
                remove("offers", offer);
                return ok("Offer deleted successfully");
            case "OFFER_BROADCAST":
                if (offer == null || !offer.optString("store_id").equals(storeId)) return fail("404", "Offer not found");
                if (!offer.optString("approval_status").equals("1")) return fail("409", "Offer is not approved");
                if (offer.optString("expires_on").compareTo(java.time.LocalDate.now().toString()) < 0) {
                    return fail("410", "Offer has expired");
                }
                offer.put("broadcast_count", offer.optInt("broadcast_count") + 1);
                return ok("Offer broadcast to customers");
        }
        return unknown();
    }

    /**
     * POST /sapi/v3/seller-reg: seller registration. REGISTRATION_VERIFY checks a new seller's business
     * type, mobile and email; SELLER_REG_FB keeps the registration as a pending seller and "sends" it an
     * OTP (kept on the pending record); VERIFY_REG_PENDING finds a pending registration again;
     * VERIFY_REG_OTP checks its OTP and makes the pending seller a registered seller with its store.
     */
    static JSONObject sellerReg(Req r) throws JSONException {
        JSONObject d = r.data();
        switch (r.mod()) {
            case "REGISTRATION_VERIFY": {
                JSONObject refused = refuseRegistration(d.optString("business_type"), d.optString("reg_mobile"), d.optString("reg_email"));
                if (refused != null) return refused;
                return ok(new JSONObject().put("reg_mobile", d.optString("reg_mobile").trim()));
            }
            case "SELLER_REG_FB": {
                JSONObject login = d.optJSONObject("loginField");
                JSONObject address = d.optJSONObject("addressField");
                JSONObject meta = d.optJSONObject("metaField");
                if (login == null || address == null || meta == null) return fail("400", "Bad request");
                JSONObject refused = refuseRegistration(login.optString("business_type"), login.optString("reg_mobile"), login.optString("reg_email"));
                if (refused != null) return refused;
                if (login.optString("store_name").trim().isEmpty()) return fail("400", "Please enter the store name.");
                if (login.optString("owner_name").trim().isEmpty()) return fail("400", "Please enter the owner name.");
                if (address.optString("address").trim().isEmpty()) return fail("400", "Please enter the store address.");
                JSONObject area = find("areas", "area_id", address.optString("area_id"));
                JSONObject city = find("cities", "city_id", address.optString("city_id"));
                JSONObject st = find("states", "state_id", address.optString("state_id"));
                if (area == null || city == null || st == null
                        || !area.optString("city_id").equals(city.optString("city_id"))
                        || !city.optString("state_id").equals(st.optString("state_id"))
                        || !st.optString("country_id").equals(address.optString("country_id"))) {
                    return fail("400", "Please choose the state, city and area of the store.");
                }
                JSONObject pending = new JSONObject();
                pending.put("store_id", nextId("store_id", "stores", "pending_sellers"));
                pending.put("otp", String.format("%04d", RANDOM.nextInt(10000)));
                for (JSONObject part : new JSONObject[]{login, address, meta}) {
                    for (Iterator<String> k = part.keys(); k.hasNext(); ) {
                        String key = k.next();
                        pending.put(key, part.optString(key).trim());
                    }
                }
                array("pending_sellers").put(pending);
                return ok(new JSONObject().put("store_id", pending.getString("store_id")));
            }
            case "VERIFY_REG_PENDING": {
                String mobile = d.optString("reg_mobile").trim();
                JSONObject pending = find("pending_sellers", "reg_mobile", mobile);
                if (pending == null || !pending.optString("reg_email").equalsIgnoreCase(d.optString("reg_email").trim())
                        || !pending.optString("business_type").equals(d.optString("business_type"))) {
                    if (find("sellers", "mobile", mobile) != null) return fail("409", "This mobile number is already registered. Please sign in.");
                    return fail("404", "No pending registration found for these details.");
                }
                return ok(new JSONObject().put("store_id", pending.getString("store_id")));
            }
            case "VERIFY_REG_OTP": {
                JSONObject pending = find("pending_sellers", "store_id", d.optString("store_id"));
                if (pending == null) return fail("404", "No pending registration found.");
                if (!pending.optString("otp").equals(d.optString("otp").trim())) return fail("401", "Invalid OTP.");
                JSONArray pendings = array("pending_sellers");
                for (int i = pendings.length() - 1; i >= 0; i--) {
                    if (pendings.getJSONObject(i) == pending) pendings.remove(i);
                }
                String sellerId = nextId("seller_id", "sellers");
                String storeId = pending.getString("store_id");
                array("sellers").put(new JSONObject().put("seller_id", sellerId)
                        .put("seller_name", pending.optString("owner_name")).put("mobile", pending.optString("reg_mobile"))
                        .put("email", pending.optString("reg_email"))
                        .put("password", String.format("%06d", RANDOM.nextInt(1000000)))
                        .put("store_ids", new JSONArray().put(storeId)));
                JSONObject store = new JSONObject(pending.toString());
                store.remove("otp");
                store.put("seller_id", sellerId).put("meta_tag", "");
                array("stores").put(store);
                return ok(new JSONObject().put("store_id", storeId).put("seller_id", sellerId));
            }
        }
        return unknown();
    }

    /** Why a new registration with these details is refused, or null when it may go on. */
    private static JSONObject refuseRegistration(String businessType, String mobile, String email) throws JSONException {
        mobile = mobile.trim();
        email = email.trim();
        if (find("business_types", "id", businessType) == null) return fail("400", "Please choose a business type.");
        if (!mobile.matches("[0-9]{10}")) return fail("400", "Please enter a valid 10 digit mobile number.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("400", "Please enter a valid email id.");
        if (find("sellers", "mobile", mobile) != null || find("pending_sellers", "reg_mobile", mobile) != null) {
            return fail("409", "This mobile number is already registered.");
        }
        for (String[] where : new String[][]{{"sellers", "email"}, {"pending_sellers", "reg_email"}}) {
            JSONArray a = array(where[0]);
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).optString(where[1]).equalsIgnoreCase(email)) return fail("409", "This email id is already registered.");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in and a seller's stores: every store has its own login (username, password); a seller's
    // mobile with the seller's password opens all the seller's stores.

    /** The bubble types (HomeFragment), each with its state array, order_mode and count field. */
    private static final String[][] BUBBLES = {{"Order", "orders", "online", "order_count"}, {"Express", "orders", "express", "express_order"},
            {"Complaint", "complaints", "", "complaint_count"}, {"Enquiry", "enquiries", "", "enquiry_count"}, {"Review", "reviews", "", "review_count"}};

    /**
     * POST /sapi/v3/seller-login/<user>/1/App with the form parameter password: user is a seller's
     * mobile (with the seller's password; several stores give status 300 "Multiple Choices" with all
     * of them) or a store's username (with the store's password). One store: 200 with it, unless it is not approved (409),
     * must change its password (412) or has configuration steps pending (413).
     */
    static JSONObject sellerLogin(Req r) throws JSONException {
        JSONObject seller = find("sellers", "mobile", r.seg(3));
        JSONObject own = find("stores", "username", r.seg(3));
        List<JSONObject> stores = new ArrayList<>();
        String password = r.body.optString("password");
        if (signsIn(seller, password)) stores = sellerStores(seller);
        else if (signsIn(own, password)) stores.add(own);
        if (stores.isEmpty()) return loginRefused("401", "", "Invalid user id or password");
        if (stores.size() > 1) {
            JSONArray all = new JSONArray();
            for (JSONObject store : stores) all.put(storeElement(store));
            return ok(all).put("status", "300").put("status_message", "Multiple Choices");
        }
        JSONObject store = stores.get(0);
        String id = store.optString("store_id");
        if (!store.optString("approval_status").equals("1")) return loginRefused("409", id, "Your store has not been approved yet");
        if (store.optString("password_change_required").equals("1")) return loginRefused("412", id, "Please change password to continue");
        if (store.optInt("configuration_step") < array("configuration_steps").length()) return loginRefused("413", id, "Store configuration pending");
        return ok(new JSONArray().put(storeElement(store)));
    }

    /** Whether the seller or store exists and has this (non-empty) password. */
    private static boolean signsIn(JSONObject account, String password) {
        return account != null && !password.isEmpty() && account.optString("password").equals(password);
    }

    private static JSONObject loginRefused(String status, String storeId, String message) throws JSONException {
        return fail(status, message).put("data", new JSONObject().put("error", new JSONObject().put("store_id", storeId).put("errorMsg", message)));
    }

    /** The seller's stores, in the order of its store_ids. */
    private static List<JSONObject> sellerStores(JSONObject seller) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = seller.optJSONArray("store_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject store = store(ids.optString(i));
            if (store != null) out.add(store);
        }
        return out;
    }

    /** A store as the login gives it: its storeDetail, address_info and seller_info (as STORE_DETAIL gives them) and the rest. */
    static JSONObject storeElement(JSONObject store) throws JSONException {
        return storeSummary(store)
                .put("store_info", pick(store, "store_id", "store_name", "business_type", "business_type_name", "latitude", "longitude",
                        "tax_apply")
                        .put("user_name", store.optString("username")).put("password", store.optString("password")))
                .put("meta_info", pick(store, "contact_mobile", "contact_email"))
                .put("dashboard_option", copy(array("dashboard_options")))
                .put("store_image", copy(store.optJSONArray("store_image")));
    }

    static JSONObject storeSummary(JSONObject store) throws JSONException {
        JSONObject seller = find("sellers", "seller_id", store.optString("seller_id"));
        return new JSONObject()
                .put("storeDetail", pick(store, "store_id", "store_name", "business_type", "business_type_name", "owner_name", "reg_email",
                        "store_kyc_status"))
                .put("address_info", pick(store, "address", "landmark", "area_name", "city_name", "state_name", "country_name"))
                .put("seller_info", seller == null ? new JSONObject() : pick(seller, "seller_id", "seller_name", "mobile", "email"));
    }

    /** POST /sapi/v3/seller-password-change mod CHANGE_PASSWORD: a store's new login password (6 characters or more). */
    static JSONObject sellerPasswordChange(Req r) throws JSONException {
        if (!r.mod().equals("CHANGE_PASSWORD")) return unknown();
        JSONObject d = r.data();
        JSONObject store = store(d.optString("store_id"));
        if (store == null) return storeNotFound();
        if (!store.optString("password").equals(d.optString("oldPassword"))) return fail("401", "Old password is incorrect");
        if (d.optString("newPassword").length() < 6) return fail("400", "Password must be at least 6 characters long.");
        store.put("password", d.optString("newPassword")).put("password_change_required", "0");
        return ok(pick(store, "store_id"));
    }

    /** POST /sapi/v3/store-kyc-update mod UPDATE_KYC_DETAIL: the store's KYC details; its KYC is then done ("1"). */
    static JSONObject storeKycUpdate(Req r) throws JSONException {
        if (!r.mod().equals("UPDATE_KYC_DETAIL")) return unknown();
        JSONObject d = r.data();
        JSONObject store = store(d.optString("store_id"));
        if (store == null) return storeNotFound();
        JSONObject type = find("business_types", "id", d.optString("businessType"));
        if (type == null) return fail("400", "Please choose a business type.");
        JSONObject refused = blank(d, "storeName", "the store name", "address", "the store address", "ownerName", "the owner name",
                "regEmail", "the registration email");
        if (refused != null) return refused;
        store.put("store_name", d.optString("storeName").trim()).put("address", d.optString("address").trim())
                .put("landmark", d.optString("landmark").trim()).put("owner_name", d.optString("ownerName").trim())
                .put("reg_email", d.optString("regEmail").trim()).put("business_type", type.optString("id"))
                .put("business_type_name", type.optString("business_type")).put("store_kyc_status", "1");
        return ok(pick(store, "store_id", "store_kyc_status"));
    }

    /**
     * POST /sapi/v3/seller-register mod STORE_REG: a new store of a registered seller, kept with what
     * was sent; it waits for approval and configuration, with its own login (store<id>, a new password).
     */
    static JSONObject sellerRegister(Req r) throws JSONException {
        if (!r.mod().equals("STORE_REG")) return unknown();
        JSONObject d = r.data();
        JSONObject seller = d.optString("seller_id").isEmpty() ? null : find("sellers", "seller_id", d.optString("seller_id"));
        if (seller == null) return fail("404", "Seller not found");
        JSONObject refused = blank(d, "store_name", "the store name", "address", "the store address", "contact_mobile", "the contact mobile");
        if (refused != null) return refused;
        JSONObject type = find("business_types", "id", d.optString("business_type"));
        if (type == null) return fail("400", "Please choose a business type.");
        String storeId = nextId("store_id", "stores", "pending_sellers");
        JSONObject store = new JSONObject();
        for (String key : keys(d)) store.put(key, d.optString(key).trim());
        store.put("store_id", storeId).put("business_type_name", type.optString("business_type"))
                .put("reg_email", store.optString("contact_email")).put("store_kyc_status", "1").put("approval_status", "0")
                .put("live_status", "0").put("configuration_step", 0).put("password_change_required", "0")
                .put("username", "store" + storeId).put("password", String.format("%06d", RANDOM.nextInt(1000000)))
                .put("meta_tag", "").put("store_image", new JSONArray());
        array("stores").put(store);
        JSONArray ids = seller.optJSONArray("store_ids");
        if (ids == null) seller.put("store_ids", ids = new JSONArray());
        ids.put(storeId);
        return ok(pick(store, "store_id", "username"));
    }

    /** A refusal naming the first field (given as key, what it is) that is blank in d, or null. */
    private static JSONObject blank(JSONObject d, String... keyAndWhat) {
        for (int i = 0; i < keyAndWhat.length; i += 2) {
            if (d.optString(keyAndWhat[i]).trim().isEmpty()) return fail("400", "Please enter " + keyAndWhat[i + 1] + ".");
        }
        return null;
    }

    /** The store's records of one bubble kind (see BUBBLES) that are not yet seen. */
    private static List<JSONObject> unseen(String storeId, String[] bubble) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(bubble[1])) {
            if (o.optString("store_id").equals(storeId) && o.optString("order_mode").equals(bubble[2]) && !o.optBoolean("bubble_seen")) out.add(o);
        }
        return out;
    }

    /** A new object with the given fields of o as strings ("" when absent). */
    static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, o.optString(k));
        return out;
    }

    /** A copy of a (empty when null), safe to send while the state changes. */
    static JSONArray copy(JSONArray a) throws JSONException {
        return a == null ? new JSONArray() : new JSONArray(a.toString());
    }

    /**
     * GET /sapi/v3/master-list/business_type: the business types as an object id -> name, in order.
     * POST /sapi/v3/master-list with mod COMPLAINT_SUBJECT: the complaint subjects; BUSINESS_TYPE: [{id, business_type}].
     */
    static JSONObject masterList(Req r) throws JSONException {
        switch (r.seg(3)) {
            case "business_type": {
                JSONObject types = new JSONObject();
                JSONArray a = array("business_types");
                for (int i = 0; i < a.length(); i++) {
                    types.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i).getString("business_type"));
                }
                return ok(types);
            }
        }
        // POST /sapi/v3/master-list {"mod": ..., "data_arr": {...}}: the product units and the categories.
        JSONObject d = r.data();
        switch (r.mod()) {
            case "PRODUCT_UNIT":
                return ok(state.optJSONArray("units"));
            case "CATEGORY":
                if (!d.optString("store_id").isEmpty() && store(d.optString("store_id")) == null) return storeNotFound();
                return ok(state.optJSONArray("categories"));
            case "ORDER_STATUS":
                return ok(new JSONArray(array("order_statuses").toString()));
            case "ORDER_CANCELLED":
            case "ORDER_DECLINED":
            case "ORDER_DELAY": {
                // The reasons of one kind whose name contains searchKey (any case).
                String key = d.optString("searchKey").trim().toLowerCase();
                JSONArray all = state.optJSONObject("order_reasons").optJSONArray(r.mod());
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("reason_name").toLowerCase().contains(key)) out.put(new JSONObject(all.getJSONObject(i).toString()));
                }
                return ok(out);
            }
            case "BUSINESS_TYPE":
            case "COMPLAINT_SUBJECT": {
                // POST {"mod": "COMPLAINT_SUBJECT"}: the subjects whose name contains searchKey (any case).
                // BUSINESS_TYPE: the business types likewise.
                String key = r.data().optString("searchKey").trim().toLowerCase();
                boolean types = r.mod().equals("BUSINESS_TYPE");
                JSONArray all = array(types ? "business_types" : "complaint_subjects");
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject subject = all.getJSONObject(i);
                    if (subject.optString(types ? "business_type" : "subject_name").toLowerCase().contains(key)) out.put(new JSONObject(subject.toString()));
                }
                return ok(out);
            }
        }
        return unknown();
    }

    /** GET /sapi/v3/master-location/{state|city|area}/<parent id>: the places within the parent, id -> name; .../country: all countries. */
    static JSONObject masterLocation(Req r) throws JSONException {
        String[] level;
        switch (r.seg(3)) {
            // A country has no parent: the absent field ("") matches the absent id segment.
            case "country": level = new String[]{"countries", "country_id", "country_name", "parent_id"}; break;
            case "state": level = new String[]{"states", "state_id", "state_name", "country_id"}; break;
            case "city": level = new String[]{"cities", "city_id", "city_name", "state_id"}; break;
            case "area": level = new String[]{"areas", "area_id", "area_name", "city_id"}; break;
            default: return unknown();
        }
        JSONObject places = new JSONObject();
        JSONArray a = array(level[0]);
        for (int i = 0; i < a.length(); i++) {
            JSONObject place = a.getJSONObject(i);
            if (place.optString(level[3]).equals(r.seg(4))) places.put(place.getString(level[1]), place.getString(level[2]));
        }
        return ok(places);
    }

    /**
     * POST /sapi/v3/product-detail {"mod": ..., "data_arr": {...}}: a store's products (the docs the Solr
     * cores serve) and the essentials catalogue.
     */
    static JSONObject productDetail(Req r) throws JSONException {
        JSONObject d = r.data();
        switch (r.mod()) {
            case "PRODUCT_UPC_SEARCH": {
                String upc = d.optString("pro_upc").trim();
                if (upc.isEmpty()) return fail("400", "Please enter a product code");
                JSONObject item = find("catalogue", "upc", upc);
                if (item == null) return fail("404", "No product found for this code");
                return ok(new JSONObject().put("product_info", new JSONObject()
                        .put("product_id", item.optInt("product_id")).put("product_name", item.optString("product_name"))
                        .put("brand_name", item.optString("brand_name")).put("size", item.optString("size"))
                        .put("unit_name", item.optString("unit_name")).put("mrp", item.optString("mrp"))
                        .put("product_image", item.optString("product_image"))));
            }
            case "GET_DETAIL": {
                JSONObject product = storeProduct(d.optString("store_id"), "product_id", d.optString("product_id"));
                if (product == null) return fail("404", "Product not found");
                JSONObject info = new JSONObject();
                for (String f : new String[]{"product_id", "product_name", "brand_name", "product_size", "product_unit", "sku",
                        "pro_desc", "cgst_tax", "igst_tax", "sgst_tax"}) {
                    info.put(f, product.opt(f) == null ? "" : product.opt(f));
                }
                return ok(new JSONObject().put("product_info", info));
            }
            case "ADD_STORE_PRODUCT":
            case "UPDATE_STORE_PRODUCT":
                return saveStoreProduct(d.optJSONObject("basicInfoArr"), r.mod().equals("ADD_STORE_PRODUCT"));
            case "ADJUST_INVENTORY": {
                if (store(d.optString("store_id")) == null) return storeNotFound();
                JSONArray items = d.optJSONArray("proListArr");
                List<JSONObject> products = new ArrayList<>();
                List<Integer> quantities = new ArrayList<>();
                // Everything is checked before anything changes, so a refused list changes nothing.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject product = storeProduct(d.optString("store_id"), "inventory_id", item.optString("inventory_id"));
                    if (product == null) return fail("404", "Inventory " + item.optString("inventory_id") + " not found");
                    int qty;
                    try {
                        // adjust_qty is a change in quantity, not the new quantity.
                        qty = Integer.parseInt(product.optString("pro_qty")) + Integer.parseInt(item.optString("adjust_qty").trim());
                    } catch (NumberFormatException e) {
                        return fail("400", "Invalid quantity for " + product.optString("product_name"));
                    }
                    if (qty < 0) return fail("400", "Stock of " + product.optString("product_name") + " cannot go below zero");
                    for (String f : new String[]{"pro_mrp", "sell_price", "pro_purchase"}) {
                        if (item.has(f) && !isNumber(item.optString(f))) return fail("400", "Invalid price for " + product.optString("product_name"));
                    }
                    products.add(product);
                    quantities.add(qty);
                }
                for (int i = 0; i < products.size(); i++) {
                    JSONObject product = products.get(i);
                    JSONObject item = items.getJSONObject(i);
                    product.put("pro_qty", String.valueOf(quantities.get(i)));
                    if (item.has("stock_availability")) product.put("stock_availability", item.optString("stock_availability"));
                    if (item.has("inventory_alert")) product.put("inventory_alert", item.optString("inventory_alert"));
                    if (item.has("pro_mrp")) product.put("product_mrp", item.optString("pro_mrp"));
                    if (item.has("sell_price")) product.put("sell_price", item.optString("sell_price"));
                    if (item.has("pro_purchase")) product.put("purchase_price", item.optString("pro_purchase"));
                }
                return ok(new JSONObject().put("adjusted", products.size()));
            }
            case "PRODUCT_IMAGE_UPLOAD": {
                JSONObject product = storeProduct(d.optString("store_id"), "product_id", d.optString("product_id"));
                if (product == null) return fail("404", "Product not found");
                JSONObject image = find("images", "image_id", d.optString("product_image"));
                if (image == null) return fail("404", "Image not found");
                product.put("product_image", image.optString("full_path"));
                return ok(new JSONObject().put("product_image", image.optString("full_path")));
            }
            case "DEL_STORE_PRODUCT": {
                JSONObject product = storeProduct(d.optString("store_id"), "inventory_id", d.optString("inventory_id"));
                if (product == null) return fail("404", "Product not found");
                remove("products", product);
                unlinkVariant(product);
                return ok(new JSONObject().put("inventory_id", product.optString("inventory_id")));
            }
            case "STORE_ESSENTIAL_PRODUCT": {
                String storeId = d.optString("store_id");
                if (store(storeId) == null) return storeNotFound();
                JSONArray out = new JSONArray();
                for (JSONObject item : essentials(storeId)) {
                    out.put(new JSONObject().put("product_id", item.optInt("product_id"))
                            .put("pro_name", item.optString("product_name")).put("brand_name", item.optString("brand_name"))
                            .put("size_unit", item.optString("size") + " " + item.optString("unit_name"))
                            .put("in_store", storeProduct(storeId, "sku", item.optString("upc")) != null ? "1" : "0")
                            .put("product_image", item.optString("product_image")));
                }
                return ok(out);
            }
            case "STORE_ESSENTIAL_UPDATE": {
                String storeId = d.optString("store_id");
                if (store(storeId) == null) return storeNotFound();
                JSONArray ids = d.optJSONArray("proListArr");
                List<JSONObject> chosen = new ArrayList<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject item = find("catalogue", "product_id", ids.optString(i));
                    if (item == null) return fail("404", "Product " + ids.optString(i) + " is not in the catalogue");
                    chosen.add(item);
                }
                int added = 0;
                for (JSONObject item : chosen) {
                    if (storeProduct(storeId, "sku", item.optString("upc")) != null) continue;
                    state.getJSONArray("products").put(new JSONObject().put("product_id", Integer.parseInt(nextId("product_id", "products")))
                            .put("store_id", storeId).put("inventory_id", nextId("inventory_id", "products"))
                            .put("product_name", item.optString("product_name")).put("brand_name", item.optString("brand_name"))
                            .put("product_size", item.optString("size")).put("product_unit", item.optString("unit_name"))
                            .put("product_mrp", item.optString("mrp")).put("sell_price", item.optString("mrp"))
                            .put("purchase_price", item.optString("mrp")).put("pro_qty", "0").put("inventory_alert", "0")
                            .put("stock_availability", "0").put("link_pro_id", "").put("sku", item.optString("upc"))
                            .put("main_category", item.optString("main_category")).put("sub_category", item.optString("sub_category"))
                            .put("product_image", item.optString("product_image")).put("product_remote_image", "")
                            .put("date_added", now()));
                    added++;
                }
                return ok(new JSONObject().put("added", added));
            }
        }
        return unknown();
    }

    /** ADD_STORE_PRODUCT (a new product, or a variant of basicInfoArr.product_id) and UPDATE_STORE_PRODUCT. */
    private static JSONObject saveStoreProduct(JSONObject b, boolean add) throws JSONException {
        if (b == null) return fail("400", "Bad request");
        String storeId = b.optString("store_id");
        if (store(storeId) == null) return storeNotFound();
        JSONObject base = b.optString("product_id").isEmpty() ? null : storeProduct(storeId, "product_id", b.optString("product_id"));
        if (!b.optString("product_id").isEmpty() && base == null) return fail("404", "Product not found");
        if (!add && base == null) return fail("400", "Please choose the product to update");
        String sku = b.optString("pro_sku").trim();
        if (b.optString("pro_name").trim().isEmpty()) return fail("400", "Please enter the product name");
        if (sku.isEmpty()) return fail("400", "Please enter the SKU");
        JSONObject sameSku = storeProduct(storeId, "sku", sku);
        if (sameSku != null && (add || sameSku != base)) return fail("409", "A product with SKU " + sku + " is already in this store");
        for (String f : new String[]{"pro_mrp", "selling_price", "purchase_price"}) {
            if (!isNumber(b.optString(f))) return fail("400", "Please enter a valid " + f.replace("pro_", "").replace('_', ' '));
        }
        JSONObject unit = b.optString("pro_unit").isEmpty() ? null : find("units", "unit_id", b.optString("pro_unit"));
        if (!b.optString("pro_unit").isEmpty() && unit == null) return fail("404", "Unit not found");
        JSONObject image = b.optString("pro_image_id").isEmpty() ? null : find("images", "image_id", b.optString("pro_image_id"));
        if (!b.optString("pro_image_id").isEmpty() && image == null) return fail("404", "Image not found");

        JSONObject product = add ? new JSONObject() : base;
        if (add) {
            product.put("product_id", Integer.parseInt(nextId("product_id", "products"))).put("store_id", storeId)
                    .put("inventory_id", nextId("inventory_id", "products")).put("pro_qty", "0")
                    .put("inventory_alert", "0").put("stock_availability", "1").put("link_pro_id", "")
                    .put("product_image", "").put("product_remote_image", "").put("date_added", now());
        }
        product.put("product_name", b.optString("pro_name").trim()).put("brand_name", b.optString("brand_name").trim())
                .put("product_size", b.optString("pro_size").trim()).put("sku", sku)
                .put("product_mrp", b.optString("pro_mrp").trim()).put("sell_price", b.optString("selling_price").trim())
                .put("purchase_price", b.optString("purchase_price").trim())
                .put("main_category", b.optString("main_category")).put("sub_category", b.optString("sub_category"))
                .put("pro_desc", b.optString("pro_desc")).put("cgst_tax", b.optString("cgst_tax"))
                .put("igst_tax", b.optString("igst_tax")).put("sgst_tax", b.optString("sgst_tax"));
        if (unit != null) product.put("product_unit", unit.optString("unit_name"));
        else if (add) product.put("product_unit", "");
        // An update without a new picture keeps the old one.
        if (image != null) product.put("product_image", image.optString("full_path"));
        if (add) {
            state.getJSONArray("products").put(product);
            // Every product of a variant group carries the same comma-separated id list.
            if (base != null) {
                List<String> group = new ArrayList<>();
                for (String id : base.optString("link_pro_id").split(",")) if (!id.trim().isEmpty()) group.add(id.trim());
                if (group.isEmpty()) group.add(base.optString("product_id"));
                group.add(product.optString("product_id"));
                String link = String.join(",", group);
                for (String id : group) {
                    JSONObject member = storeProduct(storeId, "product_id", id);
                    if (member != null) member.put("link_pro_id", link);
                }
            }
        }
        return ok(new JSONObject().put("product_id", product.optString("product_id")));
    }

    /** POST /sapi/v3/master-image-upload {"mod": "TEMP_IMAGE_UPLOAD", "file_name", "file_data" (Base64)}. */
    static JSONObject masterImageUpload(Req r) throws JSONException {
        if (!r.mod().equals("TEMP_IMAGE_UPLOAD")) return unknown();
        String name = r.body.optString("file_name").trim();
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.body.optString("file_data"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (name.isEmpty() || bytes.length == 0) return fail("400", "Please choose an image");
        if (!state.has("images")) state.put("images", new JSONArray());
        JSONObject image = new JSONObject().put("image_id", nextId("image_id", "images"))
                .put("image_type", r.body.optString("image_type")).put("file_name", name).put("size", bytes.length)
                .put("full_path", "https://api.example/uploads/" + name);
        state.getJSONArray("images").put(image);
        keepPicture(image.optString("full_path"), r.body.optString("file_data"));
        return ok(new JSONObject().put("image_id", image.optString("image_id")).put("full_path", image.optString("full_path")));
    }

    /** The product of the store whose {@code key} equals {@code value}, or null. */
    static JSONObject storeProduct(String storeId, String key, String value) {
        JSONArray a = state.optJSONArray("products");
        for (int i = 0; a != null && i < a.length() && !value.isEmpty(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o.optString("store_id").equals(storeId) && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    /** The catalogue products tagged as essentials of the store. */
    private static List<JSONObject> essentials(String storeId) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = state.optJSONArray("catalogue");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONArray stores = a.optJSONObject(i).optJSONArray("essential_store_ids");
            for (int j = 0; stores != null && j < stores.length(); j++) {
                if (stores.optString(j).equals(storeId)) out.add(a.optJSONObject(i));
            }
        }
        return out;
    }

    /** Takes a deleted product out of its variant group. */
    private static void unlinkVariant(JSONObject product) throws JSONException {
        List<String> rest = new ArrayList<>();
        for (String id : product.optString("link_pro_id").split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(product.optString("product_id"))) rest.add(id.trim());
        }
        for (String id : rest) {
            JSONObject member = storeProduct(product.optString("store_id"), "product_id", id);
            if (member != null) member.put("link_pro_id", rest.size() > 1 ? String.join(",", rest) : "");
        }
    }

    private static boolean isNumber(String s) {
        try {
            return Double.parseDouble(s.trim()) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Seed products with "added_days_ago" get a date_added that many days before now. */
    private static void datesRelativeToNow() throws JSONException {
        JSONArray a = state.optJSONArray("products");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            if (p.has("added_days_ago")) {
                long when = System.currentTimeMillis() - p.getLong("added_days_ago") * 24L * 60 * 60 * 1000;
                p.put("date_added", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(when)));
            }
        }
    }

    /** GET /solr/<core>/select: q and fq as field:value terms joined by AND, * and ? wildcards, start, rows. */
    static JSONObject solr(Req r) throws JSONException {
        // q and every fq term must all match here, so terms are joined by AND even without the
        // operator. Solr's standard query parser joins bare terms with OR by default. The reply
        // also carries only "response", without Solr's "responseHeader".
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
        Map<String, String> urls = new LinkedHashMap<>();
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
            urls.put("https://console.store-portal.example/uploads/store/" + name, image.getString("file_data"));
        }
        if (!located && urls.isEmpty()) return fail("400", "No image received");
        if (located && !saveLocation(store, d)) return fail("400", "Please set proper Store Area on Map");
        if (!store.has("store_image")) store.put("store_image", new JSONArray());
        for (String url : urls.keySet()) {
            store.getJSONArray("store_image").put(url);
            keepPicture(url, urls.get(url));
        }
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

    // ---------------------------------------------------------------------------------------------
    // Orders ("orders", each with its products, item names, item prices and image; the statuses in
    // "order_statuses", the allowed moves in "order_status_next").

    /**
     * GET /sapi/v3/order-detail/store/<order_id>: one order (order_info, product_info,
     * item_list_info, order_image_info, item_list_price_info once priced). POST with mod
     * ORDER_LIST: a store's orders of one order_mode ("online" or "express"), newest first.
     */
    static JSONObject orderDetail(Req r) throws JSONException {
        if (r.seg(3).equals("store")) {
            JSONObject order = find("orders", "order_id", r.seg(4));
            if (order == null) return fail("404", "Order not found");
            JSONObject out = new JSONObject().put("order_info", orderInfo(order));
            out.put("product_info", new JSONArray(order.optJSONArray("products").toString()));
            out.put("item_list_info", new JSONArray(order.optJSONArray("items").toString()));
            JSONArray image = new JSONArray();
            if (!order.optString("order_image").isEmpty()) image.put(order.optString("order_image"));
            out.put("order_image_info", image);
            if (order.optJSONArray("item_prices").length() > 0) out.put("item_list_price_info", new JSONArray(order.optJSONArray("item_prices").toString()));
            return ok(out);
        }
        if (r.mod().equals("ORDER_LIST")) {
            String storeId = r.data().optString("store_id");
            if (store(storeId) == null) return storeNotFound();
            String mode = r.data().optString("order_mode", "online");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : list("orders")) {
                if (o.optString("store_id").equals(storeId) && o.optString("order_mode").equals(mode)) found.add(o);
            }
            found.sort((a, b) -> b.optString("date_added").compareTo(a.optString("date_added")));
            JSONArray out = new JSONArray();
            for (JSONObject o : found) {
                JSONObject row = new JSONObject();
                for (String f : new String[]{"order_id", "store_id", "invoice_no", "currency_code", "total_amount", "customer_id",
                        "customer_name", "date_added", "order_type", "schedule_date", "schedule_time_slot", "order_source"}) row.put(f, o.optString(f));
                row.put("status_name", statusName(o.optString("order_status")));
                out.put(row);
            }
            return ok(out);
        }
        return unknown();
    }

    static JSONObject orderInfo(JSONObject order) throws JSONException {
        JSONObject info = new JSONObject();
        for (String f : new String[]{"order_id", "invoice_no", "order_status", "order_type", "customer_name", "customer_email",
                "customer_mobile", "full_address", "date_added", "schedule_date", "total_amount", "token_number"}) info.put(f, order.optString(f));
        info.put("order_status_name", statusName(order.optString("order_status")));
        info.put("request_date", order.optString("schedule_date"));
        info.put("request_time_slot", order.optString("schedule_time_slot"));
        info.put("currency_symbol", order.optString("currency_code"));
        return info;
    }

    static String statusName(String statusId) {
        JSONObject status = find("order_statuses", "status_id", statusId);
        return status == null ? "" : status.optString("status_name");
    }

    /**
     * POST /sapi/v3/order-status-change: mod is a status's mod_name (DECLINED for Order Declined);
     * the order moves there only when order_status_next allows it; cancel, decline and delay need
     * a known reason_id, a schedule needs its date and slot, and a token must be free; a
     * customer_notify sent is kept on the order. mod ORDER_TOKEN_RELEASE frees the order's token.
     */
    static JSONObject orderStatusChange(Req r) throws JSONException {
        JSONObject d = r.data();
        JSONObject order = find("orders", "order_id", d.optString("order_id"));
        if (order == null) return fail("404", "Order not found");
        if (r.mod().equals("ORDER_TOKEN_RELEASE")) {
            if (order.optString("token_number").isEmpty()) return fail("400", "No token to release");
            order.put("token_number", "");
            return ok(new JSONObject().put("order_id", order.optString("order_id")));
        }
        JSONObject target = find("order_statuses", "mod_name", r.mod());
        if (target == null || r.mod().isEmpty()) return unknown();
        JSONArray next = state.optJSONObject("order_status_next").optJSONArray(order.optString("order_status"));
        boolean allowed = false;
        for (int i = 0; next != null && i < next.length(); i++) allowed |= next.getString(i).equals(target.optString("status_id"));
        if (!allowed) return fail("400", "Order is " + statusName(order.optString("order_status")));
        String reasonList = r.mod().equals("ORDER_CANCELLED") ? "ORDER_CANCELLED" : r.mod().equals("DECLINED") ? "ORDER_DECLINED"
                : r.mod().equals("ORDER_DELAYED") ? "ORDER_DELAY" : null;
        if (reasonList != null) {
            JSONArray reasons = state.optJSONObject("order_reasons").optJSONArray(reasonList);
            boolean known = false;
            for (int i = 0; i < reasons.length(); i++) known |= reasons.getJSONObject(i).optString("reason_id").equals(d.optString("reason_id"));
            if (!known) return fail("400", "Please select a reason");
            order.put("reason_id", d.optString("reason_id")).put("reason_comment", d.optString("reason_comment"));
        }
        if (r.mod().equals("ORDER_SCHEDULE")) {
            if (d.optString("schedule_date").isEmpty() || d.optString("schedule_time_slot").trim().equals("-")) return fail("400", "Please select date and time slot");
            order.put("schedule_date", java.time.LocalDate.parse(d.optString("schedule_date"))
                    .format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.ENGLISH)));
            order.put("schedule_time_slot", d.optString("schedule_time_slot"));
        }
        if (r.mod().equals("ORDER_PACKED") && !d.optString("token_number").isEmpty()) {
            JSONObject holder = find("orders", "token_number", d.optString("token_number"));
            if (holder != null && holder != order) return fail("400", "Token is taken");
            order.put("token_number", d.optString("token_number"));
        }
        if (d.has("customer_notify")) order.put("customer_notify", d.optString("customer_notify"));
        order.put("order_status", target.optString("status_id"));
        return ok(new JSONObject().put("order_id", order.optString("order_id")).put("order_status", target.optString("status_id")));
    }

    /**
     * POST /sapi/v3/order-place-checkout: the store prices an express order. ORDER_AMOUNT_UPDATE
     * sets one total (order_amount, above 0); ORDER_ITEM_LIST_UPDATE stores the items' prices
     * (itemListArr) and their sum as the total.
     */
    static JSONObject orderPlaceCheckout(Req r) throws JSONException {
        JSONObject d = r.data();
        JSONObject order = find("orders", "order_id", d.optString("order_id"));
        if (order == null || !order.optString("store_id").equals(d.optString("store_id"))) return fail("404", "Order not found");
        switch (r.mod()) {
            case "ORDER_AMOUNT_UPDATE": {
                double amount;
                try {
                    amount = Double.parseDouble(d.optString("order_amount"));
                } catch (NumberFormatException e) {
                    return fail("400", "Please enter a valid amount");
                }
                if (amount <= 0) return fail("400", "Please enter a valid amount");
                order.put("total_amount", String.format(java.util.Locale.US, "%.2f", amount));
                return ok(new JSONObject().put("order_id", order.optString("order_id")).put("total_amount", order.optString("total_amount")));
            }
            case "ORDER_ITEM_LIST_UPDATE": {
                JSONArray items = d.optJSONArray("itemListArr");
                if (items == null || items.length() == 0) return fail("400", "No items");
                double total = 0;
                JSONArray prices = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    try {
                        total += Double.parseDouble(item.optString("total_amount"));
                    } catch (NumberFormatException e) {
                        return fail("400", "Please set price of " + item.optString("pro_name"));
                    }
                    prices.put(new JSONObject().put("pro_name", item.optString("pro_name")).put("total_amount", item.optString("total_amount")));
                }
                order.put("item_prices", prices);
                order.put("total_amount", String.format(java.util.Locale.US, "%.2f", total));
                return ok(new JSONObject().put("order_id", order.optString("order_id")).put("total_amount", order.optString("total_amount")));
            }
        }
        return unknown();
    }

    /**
     * POST /sapi/v3/order-invoice_upload mod INVOICE_UPLOAD: keeps the order's invoice image (its
     * file name and size) and the invoiced total_amount.
     */
    static JSONObject orderInvoiceUpload(Req r) throws JSONException {
        if (!r.mod().equals("INVOICE_UPLOAD")) return unknown();
        JSONObject d = r.data();
        JSONObject order = find("orders", "order_id", d.optString("order_id"));
        if (order == null) return fail("404", "Order not found");
        JSONArray files = d.optJSONArray("orderInvoiceArr");
        if (files == null || files.length() == 0 || files.getJSONObject(0).optString("file_data").isEmpty()) return fail("400", "Please upload an Image.");
        try {
            if (Double.parseDouble(d.optString("total_amount")) <= 0) return fail("400", "Please enter order amount.");
        } catch (NumberFormatException e) {
            return fail("400", "Please enter order amount.");
        }
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(files.getJSONObject(0).optString("file_data"));
        order.put("invoice", new JSONObject().put("file_name", files.getJSONObject(0).optString("file_name")).put("size", bytes.length)
                .put("total_amount", d.optString("total_amount")).put("source", d.optString("invoice_source")));
        return ok(new JSONObject().put("order_id", order.optString("order_id")));
    }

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

    /** The objects of the state array {@code name}, as a copy of the list (safe to remove from while looping). */
    static List<JSONObject> list(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = state.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    /** Removes one object from the state array {@code name}. */
    static void remove(String name, JSONObject item) {
        JSONArray a = state.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.opt(i) == item) {
                a.remove(i);
                return;
            }
        }
    }

    /** A store's reviews, newest first: status "1" gives the published ones, any other the rest. */
    private static List<JSONObject> reviews(String storeId, String approvalStatus) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject review : list("reviews")) {
            if (!review.optString("store_id").equals(storeId)) continue;
            if (approvalStatus.equals("1") == review.optString("approval_status").equals("1")) out.add(review);
        }
        out.sort((a, b) -> (b.optString("date_added") + b.optString("review_id")).compareTo(a.optString("date_added") + a.optString("review_id")));
        return out;
    }

    /** The state array {@code name}, created empty when the seed has none. */
    static JSONArray array(String name) throws JSONException {
        JSONArray a = state.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            state.put(name, a);
        }
        return a;
    }

    /** One more than the highest numeric {@code key} in the given state arrays. */
    static String nextId(String key, String... lists) throws JSONException {
        long max = 0;
        for (String name : lists) {
            JSONArray a = array(name);
            for (int i = 0; i < a.length(); i++) {
                try {
                    max = Math.max(max, Long.parseLong(a.getJSONObject(i).optString(key)));
                } catch (NumberFormatException e) {
                    // not a numeric id
                }
            }
        }
        return String.valueOf(max + 1);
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
        // Only whitespace, quotes, backslash escapes and the AND or && operators are understood in
        // this stub. OR, NOT, + and - prefixes, parentheses, ranges and boosts, which Solr's
        // standard parser handles, stay in the text of a term and are matched literally.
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
        // A term with no field is matched as a case-insensitive substring of the whole document's
        // JSON text. Solr would search the default field (df) for it.
        if (colon < 0) return doc.toString().toLowerCase().contains(term.toLowerCase());
        String field = term.substring(0, colon);
        String value = term.substring(colon + 1);
        if (!doc.has(field)) return false;
        // A quoted value must equal the whole field value here. In Solr a quoted phrase matches
        // those terms in sequence anywhere in an analysed text field.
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
        // The pattern is matched case-insensitively against the whole stored value, or against
        // each element of an array. Solr matches wildcards against a field's indexed terms as its
        // schema analyses them, so case and tokenising can give different results.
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
