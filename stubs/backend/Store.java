// Stand-in for the maker's backend server (mobile.ashx, image.aspx, the .aspx pages) and Aliyun OSS storage, for running and testing the app on this machine.
// The in-memory state of the stand-in: accounts, devices, plants, forum, points, messages, images and OSS objects, plus the catalogue file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;

class Store {
    static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
    static final long MINUTE = 60_000L, DAY = 86_400_000L;

    static class User {
        String id, phone, password, name, icon = "0", signature = "", receivePush = "1";
        String pushClientId = "", pushFaction = "", appVer = "", inviteCode, invitedBy = "";
        long createdAt;
        int points, pointHistory;
    }
    static class Code { String code; long expires; }
    static class Gateway {
        String id, hwId, name, ownerId = "", reportedUserId = "";
        long lastSeen, discoverUntil;
        boolean requestNow;
    }
    static class Reading { long time; String plantId = ""; double t, l, m, f = -1; }
    static class Sensor {
        String id, gatewayHw, name = "", plantId = "", lastPlantImage = "", unbindTime = "";
        int battery = 100;
        long lastSeen;
        List<Reading> readings = new ArrayList<>();
    }
    static class Plant {
        String id, ownerId, name, alias = "", image = "0", note = "", wikiId = "", sensorId = "", gatewayHw = "";
        int waterCycle, fertCycle;
        boolean cyclePlan;
        long waterStart, fertStart, warningsClearedAt, createdAt;
        int tLow = 5, tHigh = 35;
        int[] mValue = {30, 30, 30, 30}, lValue = {50000, 60000, 50000, 40000};
    }
    static class CareTask {
        String id, plantId, day;
        boolean water, waterClear, fert, fertClear, light, lightClear, temper, temperClear;
    }
    static class Notice { String id, userId, content; int type; long time; boolean read; }
    static class Notebook { String id, ownerId, plantId = "", image = "0", name; long createdAt; }
    static class Diary { String id, notebookId, ownerId, content, imageId = ""; long createdAt, modifiedAt; }
    static class ChatMsg { String id, groupId, userId, type, message = "", imageId = ""; long time; }
    static class Post {
        String id, userId, tabId, title = "", text, address = "", topicId = "", topicTitle = "";
        List<String> images = new ArrayList<>();
        long createdAt;
        int visits;
    }
    static class Like { String id, postId, userId; }
    static class Fav { String id, userId, itemId; long time; }
    static class Comment { String id, postId, userId, parentId = "", replyUserId = "", content; long createdAt; }
    static class Follow { String id, from, to; }
    static class PointRecord { String id, userId, name, type; int point; long time; }
    static class QuestDone { String userId, questId, day; }
    static class Draw { String userId, day; boolean free; }
    static class Order {
        String id, userId, kind, itemId, goodsName, imageId, status, name = "", phone = "", province = "", city = "", district = "", address = "";
        String expressCompany = "", expressNumber = "";
        int quantity = 1;
        long createdAt;
    }
    static class Address { String id, userId, name, phone, province, city, district, address; }
    static class SysMsg { String id, userId, title, content; long time; boolean read; }
    static class CommentMsg { String id, userId, fromUserId, postId, comment; long time; boolean read; }
    static class Feedback { String id, userId, content, reply = ""; long time, replyTime; }
    static class Invite { String inviterId, inviteeId; long time; }
    static class Image { byte[] bytes; String type; Image(byte[] b, String t) { bytes = b; type = t; } }
    static class OssObject { byte[] bytes; String type, etag; long time; }

    final JsonObject cat;
    final Random random = new SecureRandom();
    private long seq = 1000, imageSeq = 1;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Code> regCodes = new HashMap<>(), resetCodes = new HashMap<>();
    final Map<String, Gateway> gateways = new LinkedHashMap<>();   // by hardware id
    final Map<String, Sensor> sensors = new LinkedHashMap<>();
    final Map<String, Plant> plants = new LinkedHashMap<>();
    final List<CareTask> careTasks = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final java.util.Set<String> noticeKeys = new java.util.HashSet<>();
    final Map<String, Notebook> notebooks = new LinkedHashMap<>();
    final Map<String, Diary> diaries = new LinkedHashMap<>();
    final Map<String, String> groups = new LinkedHashMap<>();      // group id -> plant name
    final List<ChatMsg> chat = new ArrayList<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Like> likes = new ArrayList<>();
    final List<Fav> postFavs = new ArrayList<>(), articleFavs = new ArrayList<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<PointRecord> pointRecords = new ArrayList<>();
    final List<QuestDone> questsDone = new ArrayList<>();
    final List<Draw> draws = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Address> addresses = new LinkedHashMap<>();
    final List<SysMsg> sysMsgs = new ArrayList<>();
    final List<CommentMsg> commentMsgs = new ArrayList<>();
    final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    final List<Invite> invites = new ArrayList<>();
    final Map<String, Integer> searchCounts = new HashMap<>(), topicReads = new HashMap<>(), goodsStock = new HashMap<>();
    final Map<String, Image> images = new HashMap<>();
    final Map<String, OssObject> oss = new HashMap<>();            // "bucket/key"

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend/backend-data.json");
        if (in == null) throw new IllegalStateException("classpath resource /backend/backend-data.json not found");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            cat = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long maxImage = 0;
        for (Map.Entry<String, JsonElement> e : cat.entrySet()) maxImage = Math.max(maxImage, maxImageId(e.getValue()));
        imageSeq = maxImage + 1;
        for (JsonElement g : arr("goods")) goodsStock.put(str(g, "id"), g.getAsJsonObject().get("stock").getAsInt());
    }

    private static long maxImageId(JsonElement e) {
        long max = 0;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) max = Math.max(max, maxImageId(x));
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            String k = x.getKey().toLowerCase();
            if ((k.contains("image") || k.equals("icon") || k.equals("imgs")) && !x.getValue().isJsonObject()) {
                for (String id : x.getValue().isJsonArray() ? jsonStrings(x.getValue().getAsJsonArray()) : listOf(x.getValue().getAsString()))
                    if (id.matches("\\d{1,9}")) max = Math.max(max, Long.parseLong(id));
            } else max = Math.max(max, maxImageId(x.getValue()));
        }
        return max;
    }

    // ---- catalogue access ----
    JsonArray arr(String name) { return cat.getAsJsonArray(name); }
    JsonObject obj(String name) { return cat.getAsJsonObject(name); }
    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }
    JsonObject find(String list, String id) {
        for (JsonElement e : arr(list)) if (str(e, "id").equals(id)) return e.getAsJsonObject();
        return null;
    }
    static List<String> jsonStrings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }
    static List<String> listOf(String s) { List<String> l = new ArrayList<>(); l.add(s); return l; }

    // ---- ids, time ----
    synchronized String nextId() { return String.valueOf(++seq); }
    synchronized String nextImageId() { return String.valueOf(imageSeq++); }
    static long now() { return System.currentTimeMillis(); }
    static String fmt(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TZ);
        return f.format(new Date(ms));
    }
    static String day(long ms) { return fmt(ms, "yyyy-MM-dd"); }
    static String today() { return day(now()); }
    static String time(long ms) { return fmt(ms, "yyyy-MM-dd HH:mm:ss"); }
    /** Days since the epoch in China time, for cycle arithmetic. */
    static long epochDay(long ms) { return Math.floorDiv(ms + TZ.getOffset(ms), DAY); }
    /** 0 spring, 1 summer, 2 autumn, 3 winter. */
    static int season(long ms) {
        int month = Integer.parseInt(fmt(ms, "M"));
        return month >= 3 && month <= 5 ? 0 : month <= 8 && month >= 6 ? 1 : month >= 9 && month <= 11 ? 2 : 3;
    }

    static boolean after(String id, String lastId, boolean descending) {
        if (lastId == null || lastId.isEmpty() || lastId.equals("0")) return true;
        try {
            long a = Long.parseLong(id), b = Long.parseLong(lastId);
            return descending ? a < b : a > b;
        } catch (NumberFormatException e) {
            return true;
        }
    }
    /** The page of items (already in display order) that follows the item with id lastId. */
    static <T> List<T> page(List<T> items, Function<T, String> id, String lastId, boolean descending, int size) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (after(id.apply(t), lastId, descending) && out.size() < size) out.add(t);
        return out;
    }
    static <T> List<T> filter(Iterable<T> items, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (p.test(t)) out.add(t);
        return out;
    }
    static <T> List<T> newestFirst(List<T> items) {
        List<T> out = new ArrayList<>(items);
        java.util.Collections.reverse(out);
        return out;
    }

    // ---- users, points ----
    User user(String id) { return id == null ? null : users.get(id); }
    String userName(String id) { User u = users.get(id); return u == null ? "已注销用户" : u.name; }
    String userIcon(String id) { User u = users.get(id); return u == null ? "0" : u.icon; }
    static int level(User u) { return u == null ? 1 : 1 + u.pointHistory / 200; }
    String level(String id) { return String.valueOf(level(users.get(id))); }

    void addPoints(User u, int delta, String name, String type) {
        u.points += delta;
        if (delta > 0) u.pointHistory += delta;
        PointRecord r = new PointRecord();
        r.id = nextId(); r.userId = u.id; r.name = name; r.point = delta; r.type = type; r.time = now();
        pointRecords.add(r);
    }

    void sysMsg(String userId, String title, String content) {
        SysMsg m = new SysMsg();
        m.id = nextId(); m.userId = userId; m.title = title; m.content = content; m.time = now();
        sysMsgs.add(m);
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }
    String randomToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append("0123456789abcdef".charAt(random.nextInt(16)));
        return b.toString();
    }

    // ---- images and OSS ----
    String addImage(byte[] bytes, String type) {
        String id = nextImageId();
        if (bytes != null) images.put(id, new Image(bytes, type));
        return id;
    }

    /** Turns an uploaded object's URL (or an image.aspx URL, or a bare id) into an image id. */
    String imageFromUrl(String url) {
        url = url == null ? "" : url.trim().replaceAll("^[\\[\"\\s]+|[\\]\"\\s]+$", "");
        if (url.isEmpty()) return "";
        if (url.matches("\\d{1,9}")) return url;
        int q = url.indexOf("image.aspx?id=");
        if (q >= 0) return url.substring(q + 14).replaceAll("[^0-9].*$", "");
        String host = "", key = url;
        try {
            URI u = new URI(url.replace(" ", "%20"));
            host = u.getHost() == null ? "" : u.getHost();
            key = u.getPath() == null ? "" : u.getPath().replaceFirst("^/+", "");
        } catch (Exception ignored) {
        }
        OssObject o = oss.get(host.split("\\.")[0] + "/" + key);
        // Aliyun OSS addresses an object only by its bucket and key. This lookup first tries the
        // bucket named by the first host label. If nothing matches there, it uses the newest
        // object with the same key in any bucket.
        if (o == null) {
            for (Map.Entry<String, OssObject> e : oss.entrySet())
                if (e.getKey().substring(e.getKey().indexOf('/') + 1).equals(key) && (o == null || e.getValue().time > o.time)) o = e.getValue();
        }
        // A key that no bucket holds still gets a new image id, with no bytes stored under it.
        // Aliyun OSS answers a request for a missing object with NoSuchKey instead.
        return o == null ? addImage(null, null) : addImage(o.bytes, o.type);
    }

    /** A JSON array of URLs as sent by the app ('["u1","u2"]', a bare URL, or empty) to image ids. */
    List<String> imagesFromUrls(String value) {
        List<String> urls = new ArrayList<>();
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) return urls;
        if (v.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) urls.add(e.getAsString());
            } catch (Exception e) {
                for (String s : v.substring(1, v.length() - (v.endsWith("]") ? 1 : 0)).split(",")) urls.add(s);
            }
        } else urls.add(v);
        List<String> ids = new ArrayList<>();
        for (String u : urls) {
            String id = imageFromUrl(u);
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }

    static String idList(List<String> ids) { return "[" + String.join(",", ids) + "]"; }

    private final Map<String, byte[]> blanks = new HashMap<>();
    byte[] blankPng(int w, int h) {
        w = Math.max(1, Math.min(w, 2000));
        h = Math.max(1, Math.min(h, 2000));
        String k = w + "x" + h;
        byte[] b = blanks.get(k);
        if (b == null) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            b = out.toByteArray();
            if (blanks.size() < 64) blanks.put(k, b);
        }
        return b;
    }

    // ---- text ----
    /** Decodes the app's \\uXXXX escapes, for searching and for the HTML pages. */
    static String unescape(String s) {
        if (s == null || !s.contains("\\u")) return s == null ? "" : s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u' && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else b.append(c);
        }
        return b.toString();
    }
    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    static String plain(String s) { return unescape(s).replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim(); }
}
