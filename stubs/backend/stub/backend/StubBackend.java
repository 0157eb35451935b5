// Stand-in for the app's backend (the made-up hosts api.example, api.driver.example,
// driver-api.example, api.driver-portal.example and sms-gateway.example), which can't be had here:
// the JDK's HTTP server on a free loopback port, reached as the JVM's HTTP proxy, so requests
// arrive with absolute URLs and are routed by path. Each answer is computed from the request and
// the data of seed.json beside this file; confirmations change that data while the server runs.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public final class StubBackend {

    private static final String OK = "0000";
    private static final String REFUSED = "-1";
    private static final long HOUR = 3600_000L;
    /** Paths the app calls through xUtils, answered {code, result, data}; the OkGo ones get msg too. */
    private static final Set<String> XUTILS_PATHS = new HashSet<>(Arrays.asList(
            "/api/site/driver/confirmGoodsReceive",
            "/api/site/driver/getRtnOrderInfo",
            "/api/site/driver/confirmGoodsRtn"));

    private final HttpServer server;
    private final Map<String, Function<JSONObject, Reply>> routes = new HashMap<>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private final JSONObject seed;
    private final JSONArray drivers, sites, tus, returnOrders;
    /** Assets recovered so far, by "siteNo|plate", then by box type. */
    private final Map<String, Map<String, Integer>> recovered = new HashMap<>();

    private static final class Reply {
        final String code;
        final String text;
        final Object data;

        Reply(String code, String text, Object data) {
            this.code = code;
            this.text = text;
            this.data = data;
        }
    }

    /** Loads the seed and starts serving on 127.0.0.1 at a free port. */
    public static StubBackend start() throws IOException {
        StubBackend backend = new StubBackend();
        backend.server.start();
        return backend;
    }

    private StubBackend() throws IOException {
        try (InputStream in = StubBackend.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        drivers = seed.getJSONArray("drivers");
        sites = seed.getJSONArray("sites");
        tus = seed.getJSONArray("tus");
        returnOrders = seed.getJSONArray("returnOrders");
        long now = System.currentTimeMillis();
        for (JSONObject t : each(tus)) {
            t.put("deliveredAt", now - t.getLongValue("deliveryHoursAgo") * HOUR);
        }
        for (JSONObject t : each(tus, returnOrders)) {
            if (t.containsKey("chkHoursAgo")) {
                t.put("chkAt", now - t.getLongValue("chkHoursAgo") * HOUR);
            }
        }
        routes.put("/api/site/driver/sendSms", this::sendSms);
        routes.put("/api/comm/siteInfo/getSiteInfoByIP", this::siteByIp);
        routes.put("/api/site/driver/getPlatCode", this::plateOf);
        routes.put("/api/comm/siteInfo/getSiteInfoByLBS", this::sitesNear);
        routes.put("/api/site/driver/searchSiteNotPostTuList", this::siteTus);
        routes.put("/api/site/driver/searchTuList", this::tusAwaiting);
        routes.put("/api/site/driver/confirmGoodsReceive", this::receive);
        routes.put("/api/site/driver/searchNotPostTuList", this::notPosted);
        routes.put("/api/site/driver/searchPostedTuList", this::posted);
        routes.put("/api/site/driver/getRtnOrderInfo", this::returnOrder);
        routes.put("/api/site/driver/confirmGoodsRtn", this::postReturns);
        routes.put("/api/site/driver/searchAssetList", this::assetsDue);
        routes.put("/api/site/driver/confirmAssetRecovery", this::recoverAssets);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS messages sent so far, oldest first. */
    public List<String> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /** Points the JVM's HTTP proxy (OkHttp's and xUtils' requests) at this server. */
    public StubBackend useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Function<JSONObject, Reply> route = routes.get(path);
        int status = 200;
        byte[] out;
        if (route == null) {
            status = 404;
            out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            Reply reply;
            try {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject request = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
                synchronized (this) {
                    reply = route.apply(request);
                }
            } catch (RuntimeException e) {
                reply = refuse("请求有误：" + e.getMessage());
            }
            JSONObject json = new JSONObject(true);
            json.put("code", reply.code);
            if (!isEmpty(reply.text)) {
                if (!XUTILS_PATHS.contains(path)) {
                    json.put("msg", reply.text);
                }
                json.put("result", reply.text);
            }
            json.put("data", reply.data);
            out = JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- the paths ----

    private Reply sendSms(JSONObject q) {
        String mobile = q.getString("mobile");
        String checkCode = q.getString("checkCode");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return refuse("手机号码格式不正确");
        }
        if (isEmpty(checkCode)) {
            return refuse("验证码为空");
        }
        String sms = mobile + " 验证码：" + checkCode;
        outbox.add(sms);
        System.out.println("[stub backend] SMS to " + sms);
        return ok("验证码已发送", null);
    }

    private Reply siteByIp(JSONObject q) {
        String ip = q.getString("ip");
        for (JSONObject s : each(sites)) {
            if (inNetwork(ip, s.getString("network"))) {
                return ok("", obj("hostIP", ip, "siteNo", s.get("siteNo"), "siteName", s.get("siteName")));
            }
        }
        return refuse("该网络无对应门店");
    }

    private Reply plateOf(JSONObject q) {
        JSONObject driver = find(drivers, "mobile", q.getString("mobile"));
        return driver == null ? refuse("无此司机") : ok("", driver.getString("plate"));
    }

    private Reply sitesNear(JSONObject q) {
        if (isEmpty(q.getString("lng")) || isEmpty(q.getString("lat"))) {
            return refuse("缺少位置");
        }
        double lng = q.getDoubleValue("lng");
        double lat = q.getDoubleValue("lat");
        Map<JSONObject, Double> near = new HashMap<>();
        for (JSONObject s : each(sites)) {
            double km = km(lat, lng, s.getDoubleValue("lat"), s.getDoubleValue("lng"));
            if (km <= seed.getDoubleValue("nearKm")) {
                near.put(s, km);
            }
        }
        List<JSONObject> order = new ArrayList<>(near.keySet());
        order.sort(Comparator.comparing(near::get));
        JSONArray data = new JSONArray();
        for (JSONObject s : order) {
            double km = near.get(s);
            String distance = km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
            data.add(obj("siteName", s.get("siteName"), "siteNo", s.get("siteNo"),
                    "distince", distance, "address", s.get("address")));
        }
        return ok("", data);
    }

    /** Without searchType: the plate's TUs awaiting receipt at the site by DC; "2": last 7 days' receipts. */
    private Reply siteTus(JSONObject q) {
        String plate = q.getString("plateCode");
        String org = q.getString("orgNo");
        boolean records = "2".equals(q.getString("searchType"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : each(tus)) {
            if (Objects.equals(plate, t.getString("plate")) && Objects.equals(org, t.getString("siteNo"))
                    && (records ? received(t) && t.getLongValue("chkAt") >= daysBack(7) : !received(t))) {
                rows.add(t);
            }
        }
        if (!records) {
            return ok("", byDc(rows, t -> obj("tuNo", t.get("tuNo"), "dcNo", t.get("dcNo"),
                    "plateCode", t.get("plate"), "sourceType", t.get("sourceType"),
                    "obdTotalNum", t.get("obdTotalNum"), "obdChkNum", t.get("obdChkNum"), "obdItems", t.get("assets"))));
        }
        JSONArray data = new JSONArray();
        for (JSONObject t : newestFirst(rows)) {
            data.add(obj("tuNo", t.get("tuNo"), "obdTotalNum", t.get("obdTotalNum"), "obdChkNum", t.get("obdChkNum"),
                    "receiveOrg", siteLabel(t.getString("siteNo")), "chkDt", format("yyyy-MM-dd HH:mm", t.getLongValue("chkAt"))));
        }
        return ok("", data);
    }

    /** The TUs awaiting receipt at the site, one row each; carNo is the TU number. */
    private Reply tusAwaiting(JSONObject q) {
        String org = q.getString("orgNo");
        String plate = q.getString("plateCode");
        JSONArray data = new JSONArray();
        for (JSONObject t : each(tus)) {
            if (!received(t) && Objects.equals(org, t.getString("siteNo"))
                    && (isEmpty(plate) || plate.equals(t.getString("plate")))) {
                data.add(obj("carNo", t.get("tuNo"), "plateCode", t.get("plate"), "sourceType", t.get("sourceType"),
                        "totCount", t.get("obdTotalNum"), "chkCount", t.get("obdChkNum")));
            }
        }
        return ok("", data);
    }

    /** data "1": all received, "0": none could be, "2": some. A held TU is not received. */
    private Reply receive(JSONObject q) {
        String org = q.getString("orgNo");
        JSONArray items = q.getJSONArray("items");
        if (isEmpty(org) || items == null || items.isEmpty()) {
            return refuse("没有要收货的TU");
        }
        List<String> done = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (JSONObject item : each(items)) {
            JSONObject t = find(tus, "tuNo", item.getString("tuNo"));
            String plate = item.getString("plateCode");
            if (t != null && !received(t) && !t.getBooleanValue("held") && org.equals(t.getString("siteNo"))
                    && (isEmpty(plate) || plate.equals(t.getString("plate")))) {
                t.put("state", "received");
                t.put("chkAt", System.currentTimeMillis());
                t.put("receivedBy", q.getString("mobile"));
                done.add(t.getString("tuNo"));
            } else {
                failed.add(item.getString("tuNo"));
            }
        }
        if (failed.isEmpty()) {
            return ok("收货成功，共" + done.size() + "个TU", "1");
        }
        String notDone = failed.size() + "个TU无法收货：" + String.join(",", failed);
        return done.isEmpty() ? ok("收货失败，" + notDone, "0") : ok("已收货" + done.size() + "个TU，" + notDone, "2");
    }

    private Reply notPosted(JSONObject q) {
        String plate = q.getString("plateCode");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : each(tus)) {
            if (!received(t) && Objects.equals(plate, t.getString("plate"))) {
                rows.add(t);
            }
        }
        return ok("", byDc(rows, t -> obj("tuNo", t.get("tuNo"), "obdNum", t.get("obdTotalNum"),
                "siteNum", t.get("siteNo"), "deliveryTime", format("yyyy-MM-dd HH:mm", t.getLongValue("deliveredAt")),
                "sourceType", t.get("sourceType"), "obdItems", t.get("assets"))));
    }

    /** The plate's receipts and posted return orders of the last 7 days. */
    private Reply posted(JSONObject q) {
        String plate = q.getString("plateCode");
        List<JSONObject> tuRows = new ArrayList<>();
        List<JSONObject> returnRows = new ArrayList<>();
        for (JSONObject t : each(tus, returnOrders)) {
            boolean posted = t.containsKey("tuNo") ? received(t) : "已过账".equals(t.getString("status"));
            if (posted && Objects.equals(plate, t.getString("plate")) && t.getLongValue("chkAt") >= daysBack(7)) {
                (t.containsKey("tuNo") ? tuRows : returnRows).add(t);
            }
        }
        JSONArray receivePosted = new JSONArray();
        for (JSONObject t : newestFirst(tuRows)) {
            receivePosted.add(obj("tuNo", t.get("tuNo"), "obdTotalNum", t.get("obdTotalNum"), "obdChkNum", t.get("obdChkNum"),
                    "siteInfo", siteLabel(t.getString("siteNo")), "chkDay", format("yyyy-MM-dd", t.getLongValue("chkAt")),
                    "chkTime", format("HH:mm", t.getLongValue("chkAt")), "obdItems", t.get("assets")));
        }
        JSONArray returnPosted = new JSONArray();
        for (JSONObject r : newestFirst(returnRows)) {
            returnPosted.add(obj("rtnOrderNo", r.get("rtnOrderNo"), "packNum", r.get("packBoxNum"),
                    "siteInfo", siteLabel(r.getString("siteNo")), "chkDay", format("yyyy-MM-dd", r.getLongValue("chkAt")),
                    "chkTime", format("HH:mm", r.getLongValue("chkAt"))));
        }
        return ok("", obj("receivePostedTus", receivePosted, "returnPostedTus", returnPosted));
    }

    private Reply returnOrder(JSONObject q) {
        JSONObject r = returnOrderAt(q.getString("orgNo"), q.getString("rtnOrderNo"));
        return r == null ? refuse("门店无此订单") : ok("", returnRow(r.get("rtnOrderNo"), r.get("packBoxNum"), r.get("status")));
    }

    /** Posts the pending orders; the others come back as 失败 and are named in errMesg. A held order refuses all. */
    private Reply postReturns(JSONObject q) {
        JSONArray items = q.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            return refuse("没有要过账的退货单");
        }
        for (JSONObject item : each(items)) {
            JSONObject r = returnOrderAt(q.getString("orgNo"), item.getString("rtnOrderNo"));
            if (r != null && r.getBooleanValue("held")) {
                return refuse("退货单" + r.getString("rtnOrderNo") + "暂不能过账");
            }
        }
        List<String> failed = new ArrayList<>();
        JSONArray rows = new JSONArray();
        for (JSONObject item : each(items)) {
            JSONObject r = returnOrderAt(q.getString("orgNo"), item.getString("rtnOrderNo"));
            if (r != null && "待退货".equals(r.getString("status"))) {
                r.put("status", "已过账");
                r.put("plate", q.getString("plateCode"));
                r.put("chkAt", System.currentTimeMillis());
                r.put("postedBy", q.getString("mobile"));
                rows.add(returnRow(r.get("rtnOrderNo"), r.get("packBoxNum"), "已过账"));
            } else {
                failed.add(item.getString("rtnOrderNo"));
                rows.add(returnRow(item.get("rtnOrderNo"), item.get("packBoxNum"), "失败"));
            }
        }
        String errMesg = failed.isEmpty() ? "" : "退货单" + String.join(",", failed) + "过账失败";
        return ok("过账" + (items.size() - failed.size()) + "单", obj("errMesg", errMesg, "items", rows));
    }

    private Reply assetsDue(JSONObject q) {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : due(q.getString("orgNo"), q.getString("plateCode")).entrySet()) {
            data.add(obj("assetBox", e.getKey(), "assetNum", String.valueOf(e.getValue())));
        }
        return ok("", data);
    }

    /** Recovers what is asked, up to what is due; data lists what was recovered. */
    private Reply recoverAssets(JSONObject q) {
        String org = q.getString("orgNo");
        String plate = q.getString("plateCode");
        Map<String, Integer> due = due(org, plate);
        JSONArray items = q.getJSONArray("items");
        JSONArray rows = new JSONArray();
        int total = 0;
        for (JSONObject item : each(items == null ? new JSONArray() : items)) {
            String box = item.getString("assetBox");
            int n = Math.min(item.getIntValue("assetNum"), due.getOrDefault(box, 0));
            if (n > 0) {
                due.merge(box, -n, Integer::sum);
                recovered.computeIfAbsent(org + "|" + plate, k -> new HashMap<>()).merge(box, n, Integer::sum);
                total += n;
                rows.add(obj("assetBox", box, "assetNum", String.valueOf(n)));
            }
        }
        return total == 0 ? refuse("该车辆在门店无待回收资产") : ok("已回收资产" + total + "件", rows);
    }

    // ---- data helpers ----

    /** Asset items of the TUs received at the site for the plate, less what was recovered. */
    private Map<String, Integer> due(String org, String plate) {
        Map<String, Integer> due = new LinkedHashMap<>();
        for (JSONObject t : each(tus)) {
            if (received(t) && Objects.equals(org, t.getString("siteNo")) && Objects.equals(plate, t.getString("plate"))) {
                for (String item : t.getString("assets").split(",")) {
                    String[] boxNum = item.split("=");
                    if (boxNum.length == 2) {
                        due.merge(boxNum[0].trim(), Integer.parseInt(boxNum[1].trim()), Integer::sum);
                    }
                }
            }
        }
        Map<String, Integer> done = recovered.getOrDefault(org + "|" + plate, Collections.emptyMap());
        due.replaceAll((box, n) -> n - done.getOrDefault(box, 0));
        due.values().removeIf(n -> n <= 0);
        return due;
    }

    private static boolean received(JSONObject tu) {
        return "received".equals(tu.getString("state"));
    }

    private JSONObject returnOrderAt(String org, String rtnOrderNo) {
        JSONObject r = find(returnOrders, "rtnOrderNo", rtnOrderNo);
        return r != null && Objects.equals(org, r.getString("siteNo")) ? r : null;
    }

    private static JSONObject returnRow(Object rtnOrderNo, Object packBoxNum, Object status) {
        return obj("rtnOrderNo", rtnOrderNo, "packBoxNum", packBoxNum, "status", status);
    }

    private String siteLabel(String siteNo) {
        JSONObject s = find(sites, "siteNo", siteNo);
        return s == null ? siteNo : siteNo + "/" + s.getString("siteName");
    }

    private static JSONArray byDc(List<JSONObject> tus, Function<JSONObject, JSONObject> row) {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject t : tus) {
            groups.computeIfAbsent(t.getString("dcNo"), k -> new JSONArray()).add(row.apply(t));
        }
        JSONArray data = new JSONArray();
        groups.forEach((dcNo, items) -> data.add(obj("dcNo", dcNo, "items", items)));
        return data;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("chkAt")).reversed());
        return rows;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : each(array)) {
            if (value != null && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> each(JSONArray... arrays) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONArray array : arrays) {
            for (Object o : array) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static Reply ok(String text, Object data) {
        return new Reply(OK, text, data);
    }

    private static Reply refuse(String text) {
        return new Reply(REFUSED, text, null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(time);
    }

    /** Midnight, days days before today. */
    private static long daysBack(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    private static boolean inNetwork(String ip, String cidr) {
        String[] parts = cidr.split("/");
        int bits = Integer.parseInt(parts[1]);
        long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        long address = ipv4(ip);
        return address >= 0 && (address & mask) == (ipv4(parts[0]) & mask);
    }

    private static long ipv4(String ip) {
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return -1;
        }
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value << 8 | Integer.parseInt(part);
        }
        return value;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
