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
                case "master-list": return masterList(r);
                case "complaint": return complaint(r);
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
        }
        return unknown();
    }

    /** POST /sapi/v3/master-list {"mod": ..., "data_arr": {...}}: the lists the forms choose from. */
    static JSONObject masterList(Req r) throws JSONException {
        switch (r.mod()) {
            case "COMPLAINT_SUBJECT":
                // The subjects whose name contains searchKey (any case).
                String key = r.data().optString("searchKey").trim().toLowerCase();
                JSONArray all = state.optJSONArray("complaint_subjects");
                JSONArray out = new JSONArray();
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject subject = all.getJSONObject(i);
                    if (subject.optString("subject_name").toLowerCase().contains(key)) out.put(new JSONObject(subject.toString()));
                }
                return ok(out);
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
                JSONArray all = state.optJSONArray("complaints");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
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
                JSONArray all = state.optJSONArray("complaints");
                if (all == null) state.put("complaints", all = new JSONArray());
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

    /** Appends a reply to c with the next id over all complaints' replies (c need not be listed yet). */
    private static JSONObject addReply(JSONObject c, String text, String addedType, String addedBy, String name, String image)
            throws JSONException {
        long id = 1;
        JSONArray all = state.optJSONArray("complaints");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONArray replies = all.getJSONObject(i).optJSONArray("replies");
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
            reply.put("image_data", image);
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
