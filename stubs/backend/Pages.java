// Stand-in for the maker's backend server (mobile.ashx, image.aspx, the .aspx pages) and Aliyun OSS storage, for running and testing the app on this machine.
// The .aspx pages the app opens in WebViews (and the APK download), as plain HTML built from the stored state and the catalogue.
package backend;

import backend.Store.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Pages {
    static class Page {
        final int status; final String type; final byte[] body;
        Page(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final Store s;

    Pages(Store s) { this.s = s; }

    Page render(String name, Map<String, String> q, String host) {
        String id = q.containsKey("id") ? q.get("id") : "";
        int days = "30".equals(q.get("day")) ? 30 : 7;
        switch (name) {
            case "flower_channel.aspx": return html("花典", channel());
            case "huadian_detail.aspx": return article(id);
            case "plant_detail.aspx": return "2".equals(q.get("type")) ? plant(id) : species(id, q.containsKey("name") ? q.get("name") : "");
            case "plant_note.aspx": return notes(listOf(id));
            case "plant_notes.aspx": return notes(listOf(q.containsKey("ids") ? q.get("ids") : id));
            case "invite.aspx": return invite(id);
            case "report.aspx": return plantReport(id, days);
            case "report2.aspx": return userReport(q.containsKey("user_id") ? q.get("user_id") : "", days);
            case "Constellation.aspx": return constellation(q.containsKey("birthday") ? q.get("birthday") : "");
            case "questions.aspx": return question(id);
            case "download.aspx": {
                JsonObject v = s.obj("version");
                // Unlike the real download, which serves the app's installable package, this
                // answers with a short UTF-8 text naming the stored version name and code, sent
                // under the APK content type.
                byte[] apk = ("Yizhihui " + Store.str(v, "versionName") + " (" + Store.str(v, "versionCode") + ") package stand-in").getBytes(StandardCharsets.UTF_8);
                return new Page(200, "application/vnd.android.package-archive", apk);
            }
            default: return notFound("页面不存在: " + name);
        }
    }

    private static List<String> listOf(String csv) {
        List<String> l = new ArrayList<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    private static Page html(String title, String body) {
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + Store.html(title) + "</title></head><body><h1>" + Store.html(title) + "</h1>\n" + body + "\n</body></html>";
        return new Page(200, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    private static Page notFound(String msg) {
        Page p = html("未找到", "<p>" + Store.html(msg) + "</p>");
        return new Page(404, p.type, p.body);
    }

    private static String img(String id) { return "<img src=\"image.aspx?id=" + Store.html(id) + "&width=300&height=300\" alt=\"\">"; }

    private static String open(String path, String text) {
        return "<a href=\"" + path + "\" onclick=\"if(window.android){android.OpenActivity('" + path + "');return false;}\">" + Store.html(text) + "</a>";
    }

    private String channel() {
        StringBuilder b = new StringBuilder("<h2>话题</h2><ul>");
        for (JsonElement t : s.arr("topics"))
            b.append("<li><a href=\"#\" onclick=\"if(window.android){android.OpenTopicDetail('").append(Store.str(t, "id")).append("')}return false;\">#")
                    .append(Store.html(Store.str(t, "title"))).append("</a> ").append(ForumOps.participants(s, Store.str(t, "id"))).append("人参与</li>");
        b.append("</ul><p><a href=\"#\" onclick=\"if(window.android){android.OpenTopicAll()}return false;\">全部话题</a></p><h2>养花知识</h2><ul>");
        for (JsonElement a : s.arr("articles"))
            b.append("<li>").append(open("huadian_detail.aspx?id=" + Store.str(a, "id"), Store.str(a, "title")))
                    .append("<br>").append(Store.html(Store.str(a, "summary"))).append("</li>");
        return b.append("</ul>").toString();
    }

    private Page article(String id) {
        JsonObject a = s.find("articles", id);
        if (a == null) return notFound("文章不存在");
        StringBuilder b = new StringBuilder("<p>" + Store.html(Store.str(a, "summary")) + "</p>");
        for (JsonElement i : a.getAsJsonArray("imgs")) b.append(img(i.getAsString()));
        for (JsonElement p : a.getAsJsonArray("paragraphs")) b.append("<p>").append(Store.html(p.getAsString())).append("</p>");
        int favs = Store.filter(s.articleFavs, f -> f.itemId.equals(id)).size();
        b.append("<p>").append(favs).append("人收藏</p>");
        return html(Store.str(a, "title"), b.toString());
    }

    private Page species(String id, String name) {
        JsonObject sp = PlantOps.species(s, id, name);
        if (sp == null) return html(name.isEmpty() ? "植物百科" : name, "<p>暂无该植物的百科资料。</p>");
        String spName = Store.str(sp, "name");
        int growers = 0;
        for (Plant p : s.plants.values()) {
            JsonObject x = PlantOps.species(s, p.wikiId, p.name);
            if (x != null && Store.str(x, "name").equals(spName)) growers++;
        }
        String body = "<p>别名：" + Store.html(Store.str(sp, "alias")) + "</p><p>" + Store.html(Store.str(sp, "description")) + "</p>"
                + "<h2>生长习性</h2><p>" + Store.html(Store.str(sp, "growthHabit")) + "</p>"
                + "<h2>养护要点</h2><p>" + Store.html(Store.str(sp, "care")) + "</p><p>已有" + growers + "位花友在养</p>";
        return html(spName, body);
    }

    private Page plant(String id) {
        Plant p = s.plants.get(id);
        if (p == null) return notFound("植物不存在");
        Reading rd = PlantOps.latest(s, p);
        JsonObject sp = PlantOps.species(s, p.wikiId, p.name);
        StringBuilder b = new StringBuilder(img(p.image));
        b.append("<p>主人：").append(Store.html(s.userName(p.ownerId))).append("</p>");
        if (!p.note.isEmpty()) b.append("<p>").append(Store.html(Store.plain(p.note))).append("</p>");
        if (rd != null) b.append("<p>最新读数（").append(Store.time(rd.time)).append("）：温度").append(PlantOps.num(rd.t, 1)).append("℃，光照")
                .append(PlantOps.num(rd.l, 0)).append("lx，湿度").append(PlantOps.num(rd.m, 0)).append("%</p>");
        else b.append("<p>尚未绑定花棒或暂无读数</p>");
        b.append("<p>浇水周期：").append(p.waterCycle > 0 ? p.waterCycle + "天" : "未设置").append("；施肥周期：").append(p.fertCycle > 0 ? p.fertCycle + "天" : "未设置").append("</p>");
        b.append("<p>适宜温度：").append(p.tLow).append("～").append(p.tHigh).append("℃</p>");
        if (sp != null) b.append("<h2>生长习性</h2><p>").append(Store.html(Store.str(sp, "growthHabit"))).append("</p>");
        return html(p.name, b.toString());
    }

    private Page notes(List<String> ids) {
        StringBuilder b = new StringBuilder();
        String title = "种植笔记";
        for (String id : ids) {
            Diary d = s.diaries.get(id);
            if (d == null) continue;
            Notebook n = s.notebooks.get(d.notebookId);
            if (n != null) title = n.name;
            b.append("<div><p>").append(Store.html(s.userName(d.ownerId))).append(" · ").append(Store.fmt(d.createdAt, "yyyy-MM-dd HH:mm")).append("</p>")
                    .append(Store.unescape(d.content)).append("</div><hr>");
        }
        return b.length() == 0 ? notFound("笔记不存在") : html(title, b.toString());
    }

    private Page invite(String userId) {
        User u = s.user(userId);
        if (u == null) return notFound("用户不存在");
        String bonus = Store.str(s.find("quests", "5"), "point");
        return html("邀请好友", "<p>" + Store.html(u.name) + " 邀请您加入宜植惠，一起养花！</p><p>邀请码：<b id=\"code\">" + u.inviteCode + "</b></p>"
                + "<p>复制口令 huajiangcopy:" + u.inviteCode + " 打开宜植惠，填写邀请码，双方各得" + bonus + "积分。</p>");
    }

    private String stats(Plant p, int days) {
        long from = Store.now() - days * Store.DAY;
        double[] min = {1e9, 1e9, 1e9}, max = {-1e9, -1e9, -1e9}, sum = new double[3];
        int n = 0, warn = 0;
        for (Reading rd : PlantOps.readings(s, p)) {
            if (rd.time < from) continue;
            double[] v = {rd.t, rd.l, rd.m};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], v[i]); max[i] = Math.max(max[i], v[i]); sum[i] += v[i]; }
            for (String w : PlantOps.warnings(p, rd)) if (!w.equals("0")) { warn++; break; }
            n++;
        }
        if (n == 0) return "<p>" + Store.html(p.name) + "：近" + days + "天暂无数据</p>";
        String[] names = {"温度(℃)", "光照(lx)", "湿度(%)"};
        StringBuilder b = new StringBuilder("<table border=\"1\"><caption>" + Store.html(p.name) + "（" + n + "条读数，" + warn + "条预警）</caption><tr><th></th><th>平均</th><th>最低</th><th>最高</th></tr>");
        for (int i = 0; i < 3; i++)
            b.append("<tr><td>").append(names[i]).append("</td><td>").append(PlantOps.num(sum[i] / n, 1)).append("</td><td>")
                    .append(PlantOps.num(min[i], 1)).append("</td><td>").append(PlantOps.num(max[i], 1)).append("</td></tr>");
        return b.append("</table>").toString();
    }

    private Page plantReport(String plantId, int days) {
        Plant p = s.plants.get(plantId);
        return p == null ? notFound("植物不存在") : html("近" + days + "天数据报告", stats(p, days));
    }

    private Page userReport(String userId, int days) {
        User u = s.user(userId);
        if (u == null) return notFound("用户不存在");
        StringBuilder b = new StringBuilder("<p>" + Store.html(u.name) + " 的植物</p>");
        for (Plant p : s.plants.values()) if (p.ownerId.equals(u.id)) b.append(stats(p, days));
        return html("近" + days + "天数据报告", b.toString());
    }

    private Page constellation(String birthday) {
        String[] d = birthday.split("-");
        int md;
        try {
            md = Integer.parseInt(d[1]) * 100 + Integer.parseInt(d[2]);
        } catch (Exception e) {
            return html("星座花语", "<p>请填写生日（年-月-日）。</p>");
        }
        JsonObject found = null;
        for (JsonElement c : s.arr("constellations")) {
            int from = c.getAsJsonObject().get("from").getAsInt(), to = c.getAsJsonObject().get("to").getAsInt();
            if (from <= to ? md >= from && md <= to : md >= from || md <= to) found = c.getAsJsonObject();
        }
        if (found == null) return html("星座花语", "<p>日期无效。</p>");
        return html(Store.str(found, "name") + "的守护花", "<p>生日：" + Store.html(birthday) + "</p><p>守护花：" + Store.html(Store.str(found, "flower"))
                + "</p><p>" + Store.html(Store.str(found, "text")) + "</p>");
    }

    private Page question(String id) {
        JsonObject q = s.find("questions", id);
        return q == null ? notFound("问题不存在") : html(Store.str(q, "title"), "<p>" + Store.html(Store.str(q, "answer")) + "</p>");
    }
}
