/*
 * Stands in for the statistics data server that the app talks to (system property stats.http).
 * A small HTTP server on 127.0.0.1 that answers the app's requests from the sample data in
 * stubs/server/data.json (or the file named by the system property stats.data): logins, home
 * columns, category and item lists, search, charts, documents, feedback, password change, the
 * update check and the images and file the data names. Changes are kept in memory while it runs.
 */
package stats.server;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsServer {

    /** Rows per page of every paged answer. */
    private static final int PAGE = 10;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JSONObject data;
    private final List<String> feedback = new ArrayList<String>();
    private final Map<String, Integer> hot = new LinkedHashMap<String, Integer>();
    /** The SIDs that systemLogin issued; userLogin accepts no other. */
    private final Set<String> sids = ConcurrentHashMap.newKeySet();

    private StatsServer(HttpServer http, JSONObject data) throws JSONException {
        this.http = http;
        this.data = data;
        JSONObject keys = data.getJSONObject("hotkeys");
        for (String k : names(keys)) {
            hot.put(k, keys.getInt(k));
        }
    }

    public static StatsServer start(int port) {
        try {
            String path = System.getProperty("stats.data", "stubs/server/data.json");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final StatsServer server = new StatsServer(http, data);
            http.createContext("/", server::handle);
            http.setExecutor(server.pool);
            http.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stats server: " + e, e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StatsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.base());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//", a leading "index.php/" and a trailing "/" are all the same path. The raw
            // request target is split by hand: URI reads "//Member/..." as a host name.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/")
                    .replaceFirst("^/", "").replaceFirst("^index\\.php(/|$)", "").replaceFirst("/$", "");
            Map<String, String> p = new HashMap<String, String>();
            form(q < 0 ? null : target.substring(q + 1), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object out = answer(path, p);
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof JSONObject) {
                String json = out.toString().replace("\\/", "/").replace("{base}", base());
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", (byte[]) out);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Adds the pairs of an x-www-form-urlencoded string; a name without "=" gets "". */
    private static void form(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Routes "Member/Controller[/action[/name/value...]]" and the file paths. */
    private synchronized Object answer(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("img/")) {
            return image(path.substring(4));
        }
        JSONObject update = data.getJSONObject("update");
        if (path.equals(update.getString("file"))) {
            byte[] file = new byte[update.getInt("size")];
            for (int i = 0; i < file.length; i++) {
                file[i] = (byte) (i % 251);
            }
            return file;
        }
        String[] seg = path.split("/");
        if (seg.length < 2 || !seg[0].equals("Member")) {
            return null;
        }
        // Path parameters, e.g. ".../cateList/id/23/areaid/0", join the posted ones.
        for (int i = 3; i + 1 < seg.length; i += 2) {
            p.put(decode(seg[i]), decode(seg[i + 1]));
        }
        switch (seg[1] + "/" + (seg.length > 2 ? seg[2] : "index")) {
            case "Public/systemLogin": return systemLogin(p);
            case "Public/userLogin": return userLogin(p);
            case "Index/index": return p.containsKey("cid") || p.containsKey("pageindex") ? columnItems(p) : columns();
            case "Index/cateList":
            case "List/index": return list(p);
            case "Index/itemList": return itemList(p);
            case "Index/searchList": return searchList(p);
            case "Index/hotKey": return hotKey();
            case "Index/getSelectYear": return selectYear();
            case "Chart/view": return chart(p);
            case "Chart/page": return chartPage(p);
            case "Doc/view": return page(data.getJSONObject("docs").optJSONObject(arg(p, "id")));
            case "Item/page": return itemPage(p);
            case "Geek/index": return page(data.getJSONObject("pages").optJSONObject("geek"));
            case "MemCenter/softExplain": return page(data.getJSONObject("pages").optJSONObject("soft"));
            case "MemCenter/suggest": return suggest(p);
            case "MemCenter/myInfo": return changePassword(p);
            case "MemCenter/checkNew": return checkNew();
            default: return null;
        }
    }

    // ---- endpoints ----

    private JSONObject systemLogin(Map<String, String> p) throws JSONException {
        if (!arg(p, "key").equals(data.getString("key"))) {
            return new JSONObject().put("success", "0").put("message", "系统公匙错误");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sids.add(sid);
        return new JSONObject().put("success", "1").put("SID", sid).put("message", "登录成功");
    }

    private JSONObject userLogin(Map<String, String> p) throws JSONException {
        if (!sids.contains(arg(p, "SID"))) {
            return new JSONObject().put("success", "0").put("message", "系统登录已失效，请重新进行系统登录");
        }
        JSONObject user = user("username", arg(p, "username"));
        if (user == null || !user.getString("password").equals(arg(p, "password"))) {
            return new JSONObject().put("success", "0").put("message", "用户名或密码错误");
        }
        return new JSONObject().put("success", "1").put("userID", user.getString("id"))
                .put("geek", user.getString("geek")).put("message", "登录成功");
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        JSONObject user = user("id", arg(p, "userid"));
        if (user == null || !user.getString("password").equals(arg(p, "oldpwd"))) {
            return new JSONObject().put("status", "0").put("message", "原密码错误");
        }
        if (arg(p, "newpwd").isEmpty()) {
            return new JSONObject().put("status", "0").put("message", "新密码不能为空");
        }
        user.put("password", arg(p, "newpwd"));
        return new JSONObject().put("status", "1").put("message", "修改成功");
    }

    private JSONObject suggest(Map<String, String> p) throws JSONException {
        if (arg(p, "content").isEmpty()) {
            return new JSONObject().put("status", "0").put("message", "反馈内容不能为空");
        }
        feedback.add(arg(p, "content"));
        return new JSONObject().put("status", "1").put("message", "提交成功，共" + feedback.size() + "条反馈");
    }

    private JSONObject checkNew() throws JSONException {
        JSONObject u = data.getJSONObject("update");
        return new JSONObject().put("version", u.getString("version")).put("leave", u.getString("leave"))
                .put("msg", u.getString("msg")).put("filepath", "{base}" + u.getString("file"));
    }

    /** The home columns (Member/Index with only SID). */
    private JSONObject columns() throws JSONException {
        return new JSONObject().put("arcList", data.getJSONArray("columns"));
    }

    /** The items of column cid (Member/Index with cid), by year and month, one page. */
    private JSONObject columnItems(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : items(arg(p, "cid"), p, "")) {
            out.put(new JSONObject().put("id", item.getString("id")).put("title", item.getString("title"))
                    .put("ft", item.getString("ft")).put("function", itemUrl(item)).put("son", son(item)));
        }
        return new JSONObject().put("defaultYear", data.getString("defaultYear")).put("arcList", slice(out, page(p)));
    }

    /** The children of item id (itemList), by year, month and ft, one page. */
    private JSONObject itemList(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : items(arg(p, "id"), p, arg(p, "ft"))) {
            out.put(new JSONObject().put("id", item.getString("id")).put("item", item.getString("title"))
                    .put("function", itemUrl(item)).put("ft", item.getString("ft")).put("son", son(item)));
        }
        return new JSONObject().put("arcList", slice(out, page(p)));
    }

    /** The items whose title holds the keyword "title", by year and month, one page. */
    private JSONObject searchList(Map<String, String> p) throws JSONException {
        String key = arg(p, "title");
        if (!key.isEmpty()) {
            hot.merge(key, 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : items("", p, "")) {
            if (item.getString("title").contains(key)) {
                out.put(new JSONObject().put("id", item.getString("id")).put("title", item.getString("title"))
                        .put("function", itemUrl(item)));
            }
        }
        return new JSONObject().put("arcList", slice(out, page(p)));
    }

    /** The ten most searched words, counts from the data plus the searches made. */
    private JSONObject hotKey() throws JSONException {
        List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(hot.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray out = new JSONArray();
        for (int i = 0; i < words.size() && i < 10; i++) {
            out.put(new JSONObject().put("name", words.get(i).getKey()));
        }
        return new JSONObject().put("arcList", out);
    }

    /** The data query's choices: the years and months of the items, the targets and categories. */
    private JSONObject selectYear() throws JSONException {
        JSONObject q = data.getJSONObject("query");
        JSONObject d = new JSONObject();
        d.put("year", choices(values(data.getJSONArray("items"), "year", true), "年"));
        d.put("month", choices(values(data.getJSONArray("items"), "month", false), "月"));
        JSONArray targets = new JSONArray();
        for (int i = 0; i < q.getJSONArray("targets").length(); i++) {
            targets.put(new JSONObject().put("value", q.getJSONArray("targets").getString(i)));
        }
        d.put("target", targets).put("cate", q.getJSONArray("cate"));
        return new JSONObject().put("types", q.getString("types")).put("data", d);
    }

    /** A category list (list1/list2/list3, cateList): rows by year, month and keyword, one page. */
    private JSONObject list(Map<String, String> p) throws JSONException {
        JSONObject def = data.getJSONObject("lists").optJSONObject(arg(p, "id"));
        if (def == null) {
            return new JSONObject().put("success", "false").put("meg", "栏目不存在");
        }
        JSONArray all = def.getJSONArray("rows");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (dated(r, p) && r.getString("name").contains(arg(p, "key"))) {
                rows.put(new JSONObject().put("name", r.getString("name")).put("icon", r.getString("icon"))
                        .put("summary", r.getString("summary")).put("type", r.getString("type")).put("url", r.getString("url")));
            }
        }
        JSONObject o = new JSONObject().put("success", "true").put("title", def.getString("title"))
                .put("paging", String.valueOf(rows.length() > PAGE)).put("arrow", def.getString("arrow"))
                .put("baseUrl", "{base}").put("isSelectYear", String.valueOf(def.has("year")))
                .put("isSelectMonth", String.valueOf(def.has("month"))).put("listData", slice(rows, page(p)));
        chooser(o, def, "year", "年", arg(p, "year"), true);
        chooser(o, def, "month", "月", arg(p, "month"), false);
        JSONArray change = new JSONArray();
        JSONArray ids = def.optJSONArray("changedata");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            change.put(new JSONObject().put("name", data.getJSONObject("lists").getJSONObject(id).getString("title"))
                    .put("type", "list2").put("son", "").put("ico", "").put("url", "{base}Member/Index/cateList/id/" + id));
        }
        return o.put("changedata", change);
    }

    /** The year or month chooser of a list: its type and side from the data, its choices from the rows. */
    private void chooser(JSONObject o, JSONObject def, String field, String unit, String chosen, boolean desc)
            throws JSONException {
        JSONObject c = def.optJSONObject(field);
        if (c != null) {
            String title = chosen.isEmpty() ? "选择" + (field.equals("year") ? "年份" : "月份") : digits(chosen) + unit;
            o.put(field, new JSONObject().put("type", c.getString("type")).put("loc", c.getString("loc"))
                    .put("title", title).put("list", choices(values(def.getJSONArray("rows"), field, desc), unit)));
        }
    }

    /** A chart item: the addresses of its four pages. */
    private JSONObject chart(Map<String, String> p) throws JSONException {
        if (!data.getJSONObject("charts").has(arg(p, "id"))) {
            return null;
        }
        String page = "{base}Member/Chart/page/id/" + arg(p, "id") + "/n/";
        return new JSONObject().put("url", page + 0).put("url1", page + 1).put("url2", page + 2).put("url3", page + 3);
    }

    private String chartPage(Map<String, String> p) throws JSONException {
        JSONObject chart = data.getJSONObject("charts").optJSONObject(arg(p, "id"));
        JSONArray pages = chart == null ? null : chart.getJSONArray("pages");
        int n = arg(p, "n").matches("[0-9]+") ? Integer.parseInt(arg(p, "n")) : -1;
        if (pages == null || n < 0 || n >= pages.length()) {
            return null;
        }
        return html(chart.getString("title") + " · " + pages.getString(n), "");
    }

    private String itemPage(Map<String, String> p) throws JSONException {
        // A "?SID=" appended to a URL that already has a query lands inside id: cut it off.
        String id = arg(p, "id").split("\\?")[0];
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("id").equals(id)) {
                return html(item.getString("title"), item.getString("year") + "年" + item.getString("month") + "月");
            }
        }
        return null;
    }

    private String page(JSONObject page) throws JSONException {
        return page == null ? null : html(page.getString("title"), page.getString("body"));
    }

    /** A solid square PNG in the colour the data gives the image's name. */
    private byte[] image(String file) throws Exception {
        String color = file.endsWith(".png") ? data.getJSONObject("images").optString(file.substring(0, file.length() - 4), null) : null;
        if (color == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /** The page asked for by pageindex or pageIndex; 0, absent or bad values mean the first page. */
    private static int page(Map<String, String> p) {
        String v = p.containsKey("pageindex") ? arg(p, "pageindex") : arg(p, "pageIndex");
        return v.matches("[0-9]{1,6}") ? Math.max(1, Integer.parseInt(v)) : 1;
    }

    private static JSONArray slice(JSONArray rows, int page) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE; i < rows.length() && i < page * PAGE; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    /** "2016年" and "2016", "06" and "6" compare alike. */
    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "").replaceFirst("^0+(?=.)", "");
    }

    /** Whether a row fits the posted year and month; an empty one matches every row. */
    private static boolean dated(JSONObject row, Map<String, String> p) throws JSONException {
        String y = digits(arg(p, "year"));
        String m = digits(arg(p, "month"));
        return (y.isEmpty() || y.equals(digits(row.getString("year"))))
                && (m.isEmpty() || m.equals(digits(row.getString("month"))));
    }

    /** The items under parent pid (all when empty) that fit the year, month and ft. */
    private List<JSONObject> items(String pid, Map<String, String> p, String ft) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((pid.isEmpty() || item.getString("pid").equals(pid)) && (ft.isEmpty() || item.getString("ft").equals(ft))
                    && dated(item, p)) {
                out.add(item);
            }
        }
        return out;
    }

    private String son(JSONObject item) throws JSONException {
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("pid").equals(item.getString("id"))) {
                return "true";
            }
        }
        return "false";
    }

    /** An item's page; it carries a query already, as the web list appends "&theight=40". */
    private static String itemUrl(JSONObject item) throws JSONException {
        return "{base}Member/Item/page?id=" + item.getString("id");
    }

    private JSONObject user(String field, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (!value.isEmpty() && users.getJSONObject(i).getString(field).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The distinct values of a field of the rows, in number order. */
    private static List<String> values(JSONArray rows, String field, boolean desc) throws JSONException {
        TreeSet<Integer> set = new TreeSet<Integer>();
        for (int i = 0; i < rows.length(); i++) {
            set.add(Integer.valueOf(digits(rows.getJSONObject(i).getString(field))));
        }
        List<String> out = new ArrayList<String>();
        for (Integer v : set) {
            out.add(String.valueOf(v));
        }
        if (desc) {
            Collections.reverse(out);
        }
        return out;
    }

    private static JSONArray choices(List<String> values, String unit) throws JSONException {
        JSONArray out = new JSONArray();
        for (String v : values) {
            out.put(new JSONObject().put("name", v + unit).put("value", v));
        }
        return out;
    }

    private static List<String> names(JSONObject o) {
        List<String> out = new ArrayList<String>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    private static String html(String title, String body) {
        String t = esc(title);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + esc(body) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
