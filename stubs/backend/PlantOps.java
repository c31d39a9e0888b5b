// Stand-in for the maker's backend server (mobile.ashx, image.aspx, the .aspx pages) and Aliyun OSS storage, for running and testing the app on this machine.
// Operations on gateways (flower boxes), sensors (flower sticks) and their readings, plants, care plans and tasks, notices, notebooks and plant chat groups.
package backend;

import backend.BackendServer.Req;
import backend.Store.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.BackendServer.fail;
import static backend.BackendServer.m;

class PlantOps {
    static final long SLOT = 20 * Store.MINUTE;

    static void register(BackendServer b) {
        Store s = b.store;

        // ---- what a gateway reports (the device stand-in calls these; the app never does) ----
        b.op("GatewayReport", r -> {
            Gateway g = reportedGateway(s, r.p("gatewayId"));
            if (!r.p("userId").isEmpty()) g.reportedUserId = r.p("userId");
            boolean ask = g.requestNow;
            g.requestNow = false;
            return m("gwServerId", g.id, "bound", !g.ownerId.isEmpty(), "discovering", g.discoverUntil > Store.now(), "requestNow", ask);
        });
        b.op("SensorReport", r -> {
            Gateway g = reportedGateway(s, r.p("gatewayId"));
            String sid = r.p("sensorId").trim();
            if (sid.isEmpty()) throw fail("缺少花棒编号");
            Sensor sn = s.sensors.get(sid);
            if (sn == null) {
                sn = new Sensor();
                sn.id = sid;
                s.sensors.put(sid, sn);
            }
            sn.gatewayHw = g.hwId;
            sn.lastSeen = Store.now();
            if (!r.p("battery").isEmpty() || !r.p("voltage").isEmpty()) sn.battery = r.i(r.p("battery").isEmpty() ? "voltage" : "battery", sn.battery);
            if (!r.p("temper").isEmpty()) {
                Reading rd = new Reading();
                rd.time = reportTime(r.p("time"));
                rd.plantId = sn.plantId;
                rd.t = dbl(r.p("temper"));
                rd.l = dbl(r.p("light"));
                rd.m = dbl(r.p("moisture"));
                rd.f = r.p("fertilizer").isEmpty() ? -1 : dbl(r.p("fertilizer"));
                int at = sn.readings.size();
                while (at > 0 && sn.readings.get(at - 1).time > rd.time) at--;
                sn.readings.add(at, rd);
                Plant p = s.plants.get(sn.plantId);
                if (p != null) refreshCare(s, p.ownerId);
            }
            return "";
        });

        // ---- gateways and sensors ----
        b.op("GetGwInfo", r -> {
            String me = r.me().id;
            List<Object> list = new ArrayList<>();
            for (Gateway g : s.gateways.values()) if (g.ownerId.equals(me)) list.add(gatewayJson(s, g, "0"));
            return list;
        });
        b.op("IsUserGatewayMatched", r -> {
            User u = r.me();
            Gateway g = s.gateways.get(r.p("gatewayId").trim().toUpperCase());
            if (g == null) throw fail("花盒尚未联网，请稍候");
            if (!g.ownerId.isEmpty() && !g.ownerId.equals(u.id)) throw fail("该花盒已被其他用户绑定");
            if (!g.reportedUserId.isEmpty() && !g.reportedUserId.equals(u.id)) throw fail("花盒与当前用户不匹配");
            g.ownerId = u.id;
            return "";
        });
        b.op("ModifyGwName", r -> {
            Gateway g = myGateway(s, r, r.p("gwHardwareId"));
            String name = r.p("gwName").trim();
            if (name.isEmpty() || name.length() > 14) throw fail("名称应为1到14个字");
            g.name = name;
            return "";
        });
        b.op("DeviceInfoDelGateway", r -> {
            String gw = r.p("gwId");
            Gateway g = null;
            for (Gateway x : s.gateways.values()) if (x.id.equals(gw) || x.hwId.equalsIgnoreCase(gw)) g = x;
            if (g == null || !g.ownerId.equals(r.me().id)) throw fail("花盒不存在");
            g.ownerId = "";
            g.reportedUserId = "";
            for (Sensor sn : s.sensors.values()) if (sn.gatewayHw.equals(g.hwId) && !sn.plantId.isEmpty()) unbind(s, sn);
            return "";
        });
        b.op("LookingforSensor", r -> {
            myGateway(s, r, r.p("gatewayId")).discoverUntil = Store.now() + 10 * Store.MINUTE;
            return "";
        });
        b.op("GetAllSensorDataByGateway", r -> {
            String me = r.me().id;
            if (r.p("flag").equals("1")) {
                Gateway g = myGateway(s, r, r.p("gatewayId"));
                List<Object> found = new ArrayList<>();
                for (Sensor sn : s.sensors.values())
                    if (sn.gatewayHw.equals(g.hwId) && sn.plantId.isEmpty()) found.add(m("sensorkeyid", sn.id, "sensordata", sn.battery));
                r.top.put("sensorlist", found);
                return "";
            }
            List<Object> list = new ArrayList<>();
            for (Sensor sn : s.sensors.values()) {
                Gateway g = s.gateways.get(sn.gatewayHw);
                if (g != null && g.ownerId.equals(me)) list.add(sensorJson(s, sn));
            }
            return list;
        });
        b.op("GetSensorDataByGateway", r -> {
            Gateway g = myGateway(s, r, r.p("gatewayId"));
            List<Object> list = new ArrayList<>();
            for (Sensor sn : s.sensors.values()) if (sn.gatewayHw.equals(g.hwId)) list.add(sensorJson(s, sn));
            return list;
        });
        b.op("SensorPlantBind", r -> {
            Gateway g = myGateway(s, r, r.p("gatewayId"));
            Plant p = myPlant(s, r, r.p("plantId"));
            bind(s, p, findSensor(s, g, r.p("sensorId")));
            return "";
        });
        b.op("RequestSensorData", r -> {
            r.me();
            Plant p = anyPlant(s, r.p("sensorId"));
            Sensor sn = s.sensors.get(p.sensorId);
            if (r.p("flag").equals("0") && sn != null && s.gateways.get(sn.gatewayHw) != null) s.gateways.get(sn.gatewayHw).requestNow = true;
            Reading rd = latest(s, p);
            String[] w = warnings(s, p);
            return m("temper", rd == null ? "--" : num(rd.t, 1), "light", rd == null ? "--" : num(rd.l, 0), "moisture", rd == null ? "--" : num(rd.m, 0),
                    "voltage", sn == null ? "--" : sn.battery, "fertilizer", rd == null || rd.f < 0 ? "-1" : num(rd.f, 0),
                    "date", rd == null ? "" : Store.time(rd.time), "bTemperWarning", w[0], "bMoistureWarning", w[2], "bLightWarning", w[1]);
        });
        b.op("GetHistoryRecord", r -> {
            r.me();
            return history(s, anyPlant(s, r.p("sensorId")), !r.p("type").equals("0"));
        });
        b.op("ModifyTLMParam", r -> {
            Plant p = myPlant(s, r, r.p("sensorId"));
            int tLow = r.i("tLowValue", p.tLow), tHigh = r.i("tHighValue", p.tHigh);
            if (tLow > tHigh) throw fail("温度下限不能大于上限");
            p.tLow = tLow;
            p.tHigh = tHigh;
            String[] seasons = {"Spring", "Summer", "Autumn", "Winter"};
            for (int i = 0; i < 4; i++) {
                p.mValue[i] = r.i("m" + seasons[i] + "Value", p.mValue[i]);
                p.lValue[i] = r.i("l" + seasons[i] + "Value", p.lValue[i]);
            }
            return "";
        });

        // ---- plants ----
        b.op("GetPlantList", r -> {
            String me = r.me().id, type = r.p("type"), id = r.p("plantId");
            refreshCare(s, me);
            List<Object> list = new ArrayList<>();
            for (Plant p : Store.newestFirst(Store.filter(s.plants.values(), x -> x.ownerId.equals(me)))) {
                if (!id.isEmpty() && !p.id.equals(id)) continue;
                String[] w = warnings(s, p);
                boolean cycle = cycleWarning(s, p);
                if (type.equals("2") && !cycle && w[0].equals("0") && w[1].equals("0") && w[2].equals("0")) continue;
                if (type.equals("3") && !p.sensorId.isEmpty()) continue;
                list.add(plantJson(s, p, w, cycle));
            }
            return list;
        });
        b.op("AddOrSensorBindingPlant", r -> {
            User u = r.me();
            String name = r.p("name").trim();
            if (name.isEmpty()) throw fail("植物名称不能为空");
            Sensor sn = null;
            if (!r.p("sensorId").isEmpty()) sn = findSensor(s, myGateway(s, r, r.p("gatewayId")), r.p("sensorId"));
            Plant p = new Plant();
            p.id = s.nextId();
            p.ownerId = u.id;
            p.name = name;
            p.note = r.p("note");
            List<String> ids = s.imagesFromUrls(r.p("imageId"));
            if (!ids.isEmpty()) p.image = ids.get(0);
            JsonObject sp = species(s, "", name);
            if (sp != null) {
                p.wikiId = Store.str(sp, "id");
                p.alias = Store.str(sp, "alias");
            }
            p.createdAt = Store.now();
            s.plants.put(p.id, p);
            if (sn != null) bind(s, p, sn);
            return m("id", p.id);
        });
        b.op("PlantListReplacePlant", r -> {
            Plant p = myPlant(s, r, r.p("id"));
            if (!r.p("name").trim().isEmpty()) {
                p.name = r.p("name").trim();
                JsonObject sp = species(s, "", p.name);
                p.wikiId = sp == null ? "" : Store.str(sp, "id");
                p.alias = sp == null ? "" : Store.str(sp, "alias");
            }
            List<String> ids = s.imagesFromUrls(r.p("bitmap"));
            if (!ids.isEmpty()) p.image = ids.get(0);
            if (r.p.containsKey("note")) p.note = r.p("note");
            return "";
        });
        b.op("PlantListDelPlant", r -> {
            deletePlant(s, myPlant(s, r, r.p("id")));
            return "";
        });
        b.op("GetPlantDetails", r -> {
            JsonObject sp = species(s, r.p("plantWikiId"), r.p("plantName"));
            String url;
            try {
                url = sp != null ? "plant_detail.aspx?type=1&id=" + Store.str(sp, "id") : "plant_detail.aspx?type=1&name=" + URLEncoder.encode(r.p("plantName"), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return m("url", url, "plantWikiId", sp == null ? "" : Store.str(sp, "id"), "plantName", sp == null ? r.p("plantName") : Store.str(sp, "name"));
        });
        b.op("GetPlantDetailRelatedReading", r -> {
            r.me();
            Plant p = anyPlant(s, r.p("plantId"));
            JsonObject sp = species(s, p.wikiId, p.name);
            List<Object> reads = new ArrayList<>();
            List<JsonElement> matched = new ArrayList<>(), others = new ArrayList<>();
            for (JsonElement a : s.arr("articles")) {
                boolean hit = false;
                for (JsonElement n : a.getAsJsonObject().getAsJsonArray("plants"))
                    hit |= p.name.contains(n.getAsString()) || sp != null && Store.str(sp, "name").equals(n.getAsString());
                (hit ? matched : others).add(a);
            }
            if (matched.isEmpty()) matched = others.subList(0, Math.min(3, others.size()));
            for (JsonElement a : matched) {
                List<String> imgs = new ArrayList<>();
                for (JsonElement i : a.getAsJsonObject().getAsJsonArray("imgs")) imgs.add("\"image.aspx?id=" + i.getAsString() + "\"");
                reads.add(m("type", "1", "id", Store.str(a, "id"), "title", Store.str(a, "title"), "imgs", "[" + String.join(",", imgs) + "]",
                        "content", Store.str(a, "summary"), "url", "huadian_detail.aspx?id=" + Store.str(a, "id")));
            }
            return m("plantDetail", m("plantImageId", p.image, "growthHabit", sp == null ? "" : Store.str(sp, "growthHabit"), "plantName", p.name),
                    "relatedReadings", reads);
        });
        b.op("GetPlantMonthlyCalendar", r -> {
            r.me();
            Plant p = anyPlant(s, r.p("plantId"));
            String[] d = r.p("date").trim().split("-");
            Calendar c = Calendar.getInstance(Store.TZ);
            c.clear();
            try {
                c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, 1, 12, 0);
            } catch (Exception e) {
                throw fail("日期格式不正确");
            }
            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < days + 6; i++) out.append(planChar(p, Store.epochDay(c.getTimeInMillis()) + i));
            return out.toString();
        });
        b.op("SetWaterCycle", r -> {
            Plant p = myPlant(s, r, r.p("plantId"));
            p.waterCycle = cycle(r, "waterCycleValue");
            p.waterStart = Store.epochDay(Store.now());
            p.cyclePlan = !r.p("bAddCyclePlan").equals("0");
            return "";
        });
        b.op("SetFertilizerCycle", r -> {
            Plant p = myPlant(s, r, r.p("plantId"));
            p.fertCycle = cycle(r, "fertilizerCycleValue");
            p.fertStart = Store.epochDay(Store.now());
            p.cyclePlan = !r.p("bAddCyclePlan").equals("0");
            return "";
        });
        b.op("ClearPlantWarning", r -> {
            String me = r.me().id;
            for (Plant p : s.plants.values()) if (p.ownerId.equals(me)) p.warningsClearedAt = Store.now();
            return "";
        });
        b.op("GetDailyMaintenance", r -> {
            String me = r.me().id;
            List<Object> list = new ArrayList<>();
            for (CareTask t : refreshCare(s, me)) {
                Plant p = s.plants.get(t.plantId);
                list.add(m("id", t.id, "plantId", p.id, "plantName", p.name, "plantImageId", p.image, "water", t.water, "waterClear", t.waterClear,
                        "fertilizer", t.fert, "fertilizerClear", t.fertClear, "light", t.light, "lightClear", t.lightClear,
                        "temper", t.temper, "temperClear", t.temperClear));
            }
            return m("plantNum", Store.filter(s.plants.values(), p -> p.ownerId.equals(me)).size(), "plantList", list);
        });
        b.op("ConfirmDailyMaintenance", r -> {
            String me = r.me().id;
            CareTask t = null;
            for (CareTask x : s.careTasks) if (x.id.equals(r.p("id"))) t = x;
            Plant p = t == null ? null : s.plants.get(t.plantId);
            if (p == null || !p.ownerId.equals(me)) throw fail("养护任务不存在");
            String tab = r.p("tab");
            boolean has = tab.equals("1") ? t.fert : tab.equals("2") ? t.water : tab.equals("3") ? t.light : tab.equals("4") && t.temper;
            if (!has) throw fail("该植物今天没有这项养护");
            long today = Store.epochDay(Store.now());
            if (tab.equals("1")) { t.fertClear = true; if (p.fertCycle > 0) p.fertStart = today; }
            if (tab.equals("2")) { t.waterClear = true; if (p.waterCycle > 0) p.waterStart = today; }
            if (tab.equals("3")) t.lightClear = true;
            if (tab.equals("4")) t.temperClear = true;
            return "";
        });

        // ---- care notices ----
        b.op("GetMaintainNotice", r -> {
            String me = r.me().id;
            int type = r.p("type").equals("2") ? 2 : 1;
            refreshCare(s, me);
            List<Notice> mine = Store.newestFirst(Store.filter(s.notices, n -> n.userId.equals(me)));
            List<Object> list = new ArrayList<>();
            for (Notice n : Store.page(Store.filter(mine, n -> n.type == type), n -> n.id, r.p("lastId"), true, 20))
                list.add(m("id", n.id, "time", Store.fmt(n.time, "yyyy-MM-dd HH:mm"), "isRead", n.read ? "1" : "2", "content", n.content, "type", n.type));
            return m("unreadTaskCount", Store.filter(mine, n -> n.type == 1 && !n.read).size(),
                    "unreadWarningCount", Store.filter(mine, n -> n.type == 2 && !n.read).size(), "notice", list);
        });
        b.op("ReadAMaintainNotice", r -> {
            myNotice(s, r).read = true;
            return "";
        });
        b.op("ReadAllMaintainNotice", r -> {
            String me = r.me().id;
            for (Notice n : s.notices) if (n.userId.equals(me) && String.valueOf(n.type).equals(r.p("type"))) n.read = true;
            return "";
        });
        b.op("DeleteOneMaintainNotice", r -> {
            s.notices.remove(myNotice(s, r));
            return "";
        });
        b.op("DeleteAllMaintainNotice", r -> {
            String me = r.me().id;
            s.notices.removeIf(n -> n.userId.equals(me) && String.valueOf(n.type).equals(r.p("type")));
            return "";
        });

        // ---- notebooks and diaries ----
        b.op("GetPlantDiaryNoteList", r -> {
            String me = r.me().id;
            List<Object> list = new ArrayList<>();
            for (Notebook n : Store.newestFirst(Store.filter(s.notebooks.values(), x -> x.ownerId.equals(me)))) {
                Plant p = s.plants.get(n.plantId);
                String image = (n.image.isEmpty() || n.image.equals("0")) && p != null ? p.image : n.image;
                list.add(m("id", n.id, "image", image, "name", n.name, "plantId", n.plantId,
                        "count", Store.filter(s.diaries.values(), d -> d.notebookId.equals(n.id)).size()));
            }
            return list;
        });
        b.op("AddPlantDiaryNote", r -> {
            User u = r.me();
            Plant p = r.p("plantId").isEmpty() ? null : s.plants.get(r.p("plantId"));
            String name = r.p("name").trim();
            if (name.isEmpty() && p != null) name = p.name + "笔记";
            if (name.isEmpty()) throw fail("笔记本名称不能为空");
            Notebook n = new Notebook();
            n.id = s.nextId();
            n.ownerId = u.id;
            n.plantId = p == null ? "" : p.id;
            n.name = name;
            String image = s.imageFromUrl(r.p("image"));
            n.image = !image.isEmpty() ? image : p != null ? p.image : "0";
            n.createdAt = Store.now();
            s.notebooks.put(n.id, n);
            return n.id;
        });
        b.op("DelPlantDiaryNote", r -> {
            Notebook n = s.notebooks.get(r.p("id"));
            if (n == null || !n.ownerId.equals(r.me().id)) throw fail("笔记本不存在");
            s.notebooks.remove(n.id);
            s.diaries.values().removeIf(d -> d.notebookId.equals(n.id));
            return "";
        });
        b.op("GetPlantDiaryList", r -> {
            r.me();
            Notebook n = notebook(s, r, r.p("noteId"), false);
            List<Object> list = new ArrayList<>();
            if (n == null) return list;
            String kw = Store.unescape(r.p("keyWord")).trim();
            List<Diary> ds = Store.newestFirst(Store.filter(s.diaries.values(), d -> d.notebookId.equals(n.id) && Store.unescape(d.content).contains(kw)));
            for (Diary d : Store.page(ds, d -> d.id, r.p("lastId"), true, 10)) {
                Calendar c = Calendar.getInstance(Store.TZ);
                c.setTimeInMillis(d.createdAt);
                list.add(m("id", d.id, "content", d.content, "firstPictureUrl", d.imageId.isEmpty() ? "" : r.base() + "image.aspx?id=" + d.imageId,
                        "year", c.get(Calendar.YEAR), "month", c.get(Calendar.MONTH) + 1, "day", c.get(Calendar.DAY_OF_MONTH),
                        "time", Store.fmt(d.createdAt, "HH:mm"), "weekDay", c.get(Calendar.DAY_OF_WEEK) - 1, "imageId", d.imageId));
            }
            return list;
        });
        b.op("AddPlantDiary", r -> {
            Notebook n = notebook(s, r, r.p("noteId"), true);
            if (Store.plain(r.p("content")).isEmpty() && r.p("firstPictureUrl").isEmpty()) throw fail("笔记内容不能为空");
            Diary d = new Diary();
            d.id = s.nextId();
            d.notebookId = n.id;
            d.ownerId = n.ownerId;
            d.content = r.p("content");
            d.imageId = s.imageFromUrl(r.p("firstPictureUrl"));
            d.createdAt = d.modifiedAt = Store.now();
            s.diaries.put(d.id, d);
            return m("id", d.id);
        });
        b.op("ModifyPlantDiary", r -> {
            Diary d = s.diaries.get(r.p("id"));
            if (d == null || !d.ownerId.equals(r.me().id)) throw fail("笔记不存在");
            d.content = r.p("content");
            d.imageId = s.imageFromUrl(r.p("firstPictureUrl"));
            d.modifiedAt = Store.now();
            return "";
        });
        b.op("DelPlantDiary", r -> {
            Diary d = s.diaries.get(r.p("id"));
            if (d == null || !d.ownerId.equals(r.me().id)) throw fail("笔记不存在");
            s.diaries.remove(d.id);
            return "";
        });
        b.op("GetRandomFlowerTalk", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Plant p : s.plants.values()) {
                Reading rd = latest(s, p);
                if (rd != null) all.add(m("id", p.id, "user_id", p.ownerId, "plant_name", p.name, "plant_image_id", p.image,
                        "talk", talk(s, p, rd), "user_name", s.userName(p.ownerId)));
            }
            java.util.Collections.shuffle(all, s.random);
            return all.subList(0, Math.min(10, all.size()));
        });

        // ---- plant chat groups ----
        b.op("GetFlowerGroup", r -> {
            r.me();
            Plant p = anyPlant(s, r.p("plantId"));
            String gid = groupOf(s, p.name);
            Set<String> members = new LinkedHashSet<>();
            for (Plant x : s.plants.values()) if (x.name.trim().equalsIgnoreCase(p.name.trim()) && s.users.containsKey(x.ownerId)) members.add(x.ownerId);
            List<String> icons = new ArrayList<>();
            for (String u : members) if (icons.size() < 9) icons.add(s.userIcon(u));
            return m("groupId", gid, "plantName", p.name, "userCount", members.size(), "userHeadImageList", Store.idList(icons));
        });
        b.op("GetFlowerChatNew", r -> {
            r.me();
            List<ChatMsg> msgs = groupChat(s, r.p("groupId"));
            String last = r.p("lastId");
            List<ChatMsg> out = last.isEmpty() ? msgs.subList(Math.max(0, msgs.size() - 20), msgs.size()) : Store.page(msgs, c -> c.id, last, false, 100);
            return chatJson(s, out);
        });
        b.op("GetFlowerChatHistory", r -> {
            r.me();
            List<ChatMsg> older = Store.filter(groupChat(s, r.p("groupId")), c -> Store.after(c.id, r.p("topId"), true));
            return chatJson(s, older.subList(Math.max(0, older.size() - 20), older.size()));
        });
        b.op("AddFlowerChat", r -> {
            User u = r.me();
            groupChat(s, r.p("groupId"));
            ChatMsg c = new ChatMsg();
            c.id = s.nextId();
            c.groupId = r.p("groupId");
            c.userId = u.id;
            c.type = r.p("type").equals("2") ? "2" : "1";
            if (c.type.equals("2")) c.imageId = s.imageFromUrl(r.p("content"));
            else c.message = r.p("content");
            if (c.type.equals("1") && c.message.trim().isEmpty() || c.type.equals("2") && c.imageId.isEmpty()) throw fail("消息不能为空");
            c.time = Store.now();
            s.chat.add(c);
            return m("messageId", c.id);
        });
    }

    // ---- helpers ----
    static Gateway reportedGateway(Store s, String hw) {
        hw = hw.trim().toUpperCase();
        if (hw.isEmpty()) throw fail("缺少花盒编号");
        Gateway g = s.gateways.get(hw);
        if (g == null) {
            g = new Gateway();
            g.id = s.nextId();
            g.hwId = hw;
            g.name = "花盒" + hw.replace(":", "").substring(Math.max(0, hw.replace(":", "").length() - 4));
            s.gateways.put(hw, g);
        }
        g.lastSeen = Store.now();
        return g;
    }

    static Gateway myGateway(Store s, Req r, String hw) {
        Gateway g = s.gateways.get(hw.trim().toUpperCase());
        if (g == null || !g.ownerId.equals(r.me().id)) throw fail("花盒不存在");
        return g;
    }

    static Map<String, Object> gatewayJson(Store s, Gateway g, String share) {
        int unbound = 0;
        for (Sensor sn : s.sensors.values()) if (sn.gatewayHw.equals(g.hwId) && sn.plantId.isEmpty()) unbound++;
        return m("gwServerId", g.id, "gwHardwareId", g.hwId, "gwName", g.name, "gwStatus", online(g.lastSeen) ? "online" : "offline",
                "unbindPlantSensorSize", unbound, "share", share);
    }

    static boolean online(long lastSeen) { return Store.now() - lastSeen < 60 * Store.MINUTE; }

    static Map<String, Object> sensorJson(Store s, Sensor sn) {
        Plant p = s.plants.get(sn.plantId);
        Reading rd = sn.readings.isEmpty() ? null : sn.readings.get(sn.readings.size() - 1);
        return m("sensorID", sn.id, "sensorName", sn.name.isEmpty() ? "花棒" + sn.id : sn.name, "sensorNote", p == null ? "" : p.name,
                "sensorQ", sn.battery, "sensorT", rd == null ? "--" : num(rd.t, 1), "sensorL", rd == null ? "--" : num(rd.l, 0),
                "sensorM", rd == null ? "--" : num(rd.m, 0), "sensorF", rd == null || rd.f < 0 ? "-1" : num(rd.f, 0),
                "sensorBinding", p == null ? "未绑定" : "已绑定", "sensorImage", p == null ? sn.lastPlantImage : p.image,
                "sensorStatus", online(sn.lastSeen) ? "online" : "offline", "sensorUnbindTime", sn.unbindTime, "plantId", sn.plantId);
    }

    static Sensor findSensor(Store s, Gateway g, String id) {
        id = id.trim();
        for (Sensor sn : s.sensors.values()) if (sn.gatewayHw.equals(g.hwId) && sn.id.equals(id)) return sn;
        for (Sensor sn : s.sensors.values()) if (sn.gatewayHw.equals(g.hwId) && !id.isEmpty() && (sn.id.endsWith(id) || id.endsWith(sn.id))) return sn;
        throw fail("花棒不存在");
    }

    static void bind(Store s, Plant p, Sensor sn) {
        if (sn.id.equals(p.sensorId)) return;
        if (!sn.plantId.isEmpty()) unbind(s, sn);
        Sensor old = s.sensors.get(p.sensorId);
        if (old != null) unbind(s, old);
        sn.plantId = p.id;
        p.sensorId = sn.id;
        p.gatewayHw = sn.gatewayHw;
    }

    static void unbind(Store s, Sensor sn) {
        Plant p = s.plants.get(sn.plantId);
        if (p != null) {
            p.sensorId = "";
            p.gatewayHw = "";
            sn.lastPlantImage = p.image;
        }
        sn.plantId = "";
        sn.unbindTime = Store.time(Store.now());
    }

    static void deletePlant(Store s, Plant p) {
        Sensor sn = s.sensors.get(p.sensorId);
        if (sn != null) unbind(s, sn);
        s.plants.remove(p.id);
        s.careTasks.removeIf(t -> t.plantId.equals(p.id));
    }

    static Plant myPlant(Store s, Req r, String id) {
        Plant p = s.plants.get(id);
        if (p == null || !p.ownerId.equals(r.me().id)) throw fail("植物不存在");
        return p;
    }

    /** Plant screens may show another user's (shared) plant: looked up by id alone. */
    static Plant anyPlant(Store s, String id) {
        Plant p = s.plants.get(id);
        if (p == null) throw fail("植物不存在");
        return p;
    }

    static JsonObject species(Store s, String wikiId, String name) {
        for (JsonElement e : s.arr("species")) if (!wikiId.isEmpty() && Store.str(e, "id").equals(wikiId)) return e.getAsJsonObject();
        name = name == null ? "" : name.trim();
        if (name.isEmpty()) return null;
        for (JsonElement e : s.arr("species")) if (Store.str(e, "name").equals(name)) return e.getAsJsonObject();
        for (JsonElement e : s.arr("species"))
            if (name.contains(Store.str(e, "name")) || (Store.str(e, "alias") + "、").contains(name + "、")) return e.getAsJsonObject();
        return null;
    }

    /** The latest reading of the plant's bound sensor (none when no sensor is bound). */
    static Reading latest(Store s, Plant p) {
        if (p.sensorId.isEmpty()) return null;
        List<Reading> rs = readings(s, p);
        return rs.isEmpty() ? null : rs.get(rs.size() - 1);
    }

    static List<Reading> readings(Store s, Plant p) {
        List<Reading> out = new ArrayList<>();
        for (Sensor x : s.sensors.values()) for (Reading rd : x.readings) if (rd.plantId.equals(p.id)) out.add(rd);
        out.sort((a, c) -> Long.compare(a.time, c.time));
        return out;
    }

    /** Warning codes {temperature, light, moisture} from the latest reading: t 1 = too high, 2 = too low; l 1 = too bright; m 1 = too dry. */
    static String[] warnings(Store s, Plant p) {
        Reading rd = latest(s, p);
        if (rd == null || rd.time <= p.warningsClearedAt) return new String[]{"0", "0", "0"};
        return warnings(p, rd);
    }

    static String[] warnings(Plant p, Reading rd) {
        int season = Store.season(rd.time);
        return new String[]{rd.t > p.tHigh ? "1" : rd.t < p.tLow ? "2" : "0", rd.l > p.lValue[season] ? "1" : "0", rd.m < p.mValue[season] ? "1" : "0"};
    }

    static char planChar(Plant p, long day) {
        boolean water = p.cyclePlan && p.waterCycle > 0 && day >= p.waterStart && (day - p.waterStart) % p.waterCycle == 0;
        boolean fert = p.cyclePlan && p.fertCycle > 0 && day >= p.fertStart && (day - p.fertStart) % p.fertCycle == 0;
        return water && fert ? '3' : fert ? '2' : water ? '1' : '0';
    }

    static boolean cycleWarning(Store s, Plant p) {
        char c = planChar(p, Store.epochDay(Store.now()));
        if (c == '0' || Store.day(p.warningsClearedAt).equals(Store.today())) return false;
        CareTask t = task(s, p.id, Store.today());
        return t == null || (c == '1' || c == '3') && !t.waterClear || (c == '2' || c == '3') && !t.fertClear;
    }

    static CareTask task(Store s, String plantId, String day) {
        for (CareTask t : s.careTasks) if (t.plantId.equals(plantId) && t.day.equals(day)) return t;
        return null;
    }

    /** Brings today's care tasks and the care notices of a user's plants up to date; returns today's tasks. */
    static List<CareTask> refreshCare(Store s, String userId) {
        List<CareTask> out = new ArrayList<>();
        String today = Store.today();
        for (Plant p : s.plants.values()) {
            if (!p.ownerId.equals(userId)) continue;
            char c = planChar(p, Store.epochDay(Store.now()));
            Reading rd = latest(s, p);
            String[] w = rd == null || !Store.day(rd.time).equals(today) ? new String[]{"0", "0", "0"} : warnings(p, rd);
            boolean water = c == '1' || c == '3' || w[2].equals("1"), fert = c == '2' || c == '3', light = w[1].equals("1"), temper = !w[0].equals("0");
            CareTask t = task(s, p.id, today);
            if (t == null && (water || fert || light || temper)) {
                t = new CareTask();
                t.id = s.nextId();
                t.plantId = p.id;
                t.day = today;
                s.careTasks.add(t);
            }
            if (t == null) continue;
            t.water |= water;
            t.fert |= fert;
            t.light |= light;
            t.temper |= temper;
            if (c == '1' || c == '3') notice(s, p, 1, "water", "今天该给「" + p.name + "」浇水了");
            if (fert) notice(s, p, 1, "fert", "今天该给「" + p.name + "」施肥了");
            if (w[2].equals("1")) notice(s, p, 2, "moisture", "「" + p.name + "」土壤湿度过低(" + num(rd.m, 0) + "%)，请及时浇水");
            if (light) notice(s, p, 2, "light", "「" + p.name + "」光照过强(" + num(rd.l, 0) + "lx)，请注意遮阴");
            if (temper) notice(s, p, 2, "temper", "「" + p.name + "」温度" + (w[0].equals("1") ? "过高" : "过低") + "(" + num(rd.t, 1) + "℃)");
            out.add(t);
        }
        return out;
    }

    static void notice(Store s, Plant p, int type, String kind, String content) {
        String key = p.id + "/" + Store.today() + "/" + kind;
        if (!s.noticeKeys.add(key)) return;
        Notice n = new Notice();
        n.id = s.nextId();
        n.userId = p.ownerId;
        n.type = type;
        n.content = content;
        n.time = Store.now();
        s.notices.add(n);
    }

    static Notice myNotice(Store s, Req r) {
        String me = r.me().id;
        for (Notice n : s.notices) if (n.id.equals(r.p("id")) && n.userId.equals(me)) return n;
        throw fail("消息不存在");
    }

    static Map<String, Object> plantJson(Store s, Plant p, String[] w, boolean cycle) {
        Reading rd = latest(s, p);
        Sensor sn = s.sensors.get(p.sensorId);
        long today = Store.epochDay(Store.now());
        StringBuilder plan = new StringBuilder();
        for (int i = 0; i < 7; i++) plan.append(planChar(p, today + i));
        boolean any = !w[0].equals("0") || !w[1].equals("0") || !w[2].equals("0");
        return m("id", p.id, "name", p.name, "bitmap", p.image, "note", p.note,
                "temperature", rd == null ? "--" : num(rd.t, 1), "light", rd == null ? "--" : num(rd.l, 0), "moisture", rd == null ? "--" : num(rd.m, 0),
                "voltage", sn == null ? "--" : sn.battery, "fertilizer", rd == null || rd.f < 0 ? "-1" : num(rd.f, 0),
                "waterCycle", p.waterCycle, "fertilizerCycle", p.fertCycle, "bAddCyclePlan", p.cyclePlan, "bPlantHasSensor", sn != null,
                "bTemperWarning", w[0], "bLightWarning", w[1], "bMoistureWarning", w[2], "bCycleWarning", cycle, "sevenDayPlan", plan,
                "sensorStatus", sn == null ? "" : online(sn.lastSeen) ? "online" : "offline",
                "growStatus", sn == null || rd == null ? "" : any ? "需要照顾" : "长势良好", "alias", p.alias,
                "tLowValue", p.tLow, "tHighValue", p.tHigh, "mSpringValue", p.mValue[0], "mSummerValue", p.mValue[1], "mAutumnValue", p.mValue[2],
                "mWinterValue", p.mValue[3], "lSpringValue", p.lValue[0], "lSummerValue", p.lValue[1], "lAutumnValue", p.lValue[2], "lWinterValue", p.lValue[3],
                "time", rd == null ? "" : Store.time(rd.time), "plantWikiId", p.wikiId, "sensorId", p.sensorId, "gatewayId", p.gatewayHw);
    }

    /** Chart data: 72 twenty-minute slots of the last 24 hours, or one point per day of the last 30 days. */
    static Map<String, Object> history(Store s, Plant p, boolean days) {
        long now = Store.now();
        long start = days ? now - 30 * Store.DAY : (now / SLOT) * SLOT - 71 * SLOT;
        TreeMap<String, List<Reading>> groups = new TreeMap<>();
        for (Reading rd : readings(s, p)) {
            if (rd.time < start) continue;
            String k = days ? Store.day(rd.time) : String.format("%02d", (rd.time - start) / SLOT);
            if (days && Store.epochDay(rd.time) <= Store.epochDay(now) - 30) continue;
            groups.computeIfAbsent(k, x -> new ArrayList<>()).add(rd);
        }
        List<Object> t = new ArrayList<>(), l = new ArrayList<>(), mo = new ArrayList<>(), f = new ArrayList<>(), talk = new ArrayList<>();
        for (Map.Entry<String, List<Reading>> e : groups.entrySet()) {
            String time = days ? e.getKey() : String.valueOf(Integer.parseInt(e.getKey()));
            Reading avg = new Reading();
            double max = -1e9, min = 1e9, fs = 0;
            int fn = 0;
            for (Reading rd : e.getValue()) {
                avg.t += rd.t / e.getValue().size();
                avg.l += rd.l / e.getValue().size();
                avg.m += rd.m / e.getValue().size();
                max = Math.max(max, rd.t);
                min = Math.min(min, rd.t);
                if (rd.f >= 0) { fs += rd.f; fn++; }
            }
            avg.f = fn == 0 ? -1 : fs / fn;
            avg.time = e.getValue().get(e.getValue().size() - 1).time;
            t.add(days ? m("time", time, "data", num(max, 1), "data2", num(min, 1)) : m("time", time, "data", num(avg.t, 1)));
            l.add(m("time", time, "data", num(avg.l, 0)));
            mo.add(m("time", time, "data", num(avg.m, 0)));
            f.add(m("time", time, "data", fn == 0 ? "-1" : num(avg.f, 0)));
            talk.add(m("time", time, "data", talk(s, p, avg)));
        }
        return m("temperature", t, "light", l, "moisture", mo, "fertilizer", f, "talk", talk,
                "startdate", days ? Store.day(now - 29 * Store.DAY) : Store.fmt(start, "yyyy/MM/dd HH:mm:ss"));
    }

    /** What the plant "says" about a reading, from the catalogue's phrases. */
    static String talk(Store s, Plant p, Reading rd) {
        String[] w = warnings(p, rd);
        JsonObject ph = s.obj("talkPhrases");
        String k = w[2].equals("1") ? "dry" : w[0].equals("1") ? "hot" : w[0].equals("2") ? "cold" : w[1].equals("1") ? "bright" : "good";
        return Store.str(ph, k).replace("{name}", p.name);
    }

    static String groupOf(Store s, String plantName) {
        for (Map.Entry<String, String> e : s.groups.entrySet()) if (e.getValue().equalsIgnoreCase(plantName.trim())) return e.getKey();
        String id = s.nextId();
        s.groups.put(id, plantName.trim());
        return id;
    }

    static List<ChatMsg> groupChat(Store s, String groupId) {
        if (!s.groups.containsKey(groupId)) throw fail("群组不存在");
        return Store.filter(s.chat, c -> c.groupId.equals(groupId));
    }

    static List<Object> chatJson(Store s, List<ChatMsg> msgs) {
        List<Object> list = new ArrayList<>();
        for (ChatMsg c : msgs)
            list.add(m("messageId", c.id, "userId", c.userId, "userName", s.userName(c.userId), "headImageId", s.userIcon(c.userId),
                    "createtime", Store.time(c.time), "type", c.type, "message", c.message, "imageId", c.imageId));
        return list;
    }

    static Notebook notebook(Store s, Req r, String noteId, boolean create) {
        String me = r.me().id;
        Notebook n = s.notebooks.get(noteId);
        if (n != null && n.ownerId.equals(me)) return n;
        Plant p = s.plants.get(noteId);
        if (p == null || !p.ownerId.equals(me)) {
            if (create) throw fail("笔记本不存在");
            return null;
        }
        for (Notebook x : s.notebooks.values()) if (x.ownerId.equals(me) && x.plantId.equals(p.id)) return x;
        if (!create) return null;
        n = new Notebook();
        n.id = s.nextId();
        n.ownerId = me;
        n.plantId = p.id;
        n.name = p.name + "笔记";
        n.image = p.image;
        n.createdAt = Store.now();
        s.notebooks.put(n.id, n);
        return n;
    }

    static int cycle(Req r, String key) {
        int v = r.i(key, -1);
        if (v < 0 || v > 180) throw fail("周期值应为0到180天");
        return v;
    }

    static long reportTime(String t) {
        if (t.isEmpty()) return Store.now();
        if (t.matches("\\d{10,13}")) return t.length() == 10 ? Long.parseLong(t) * 1000 : Long.parseLong(t);
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(Store.TZ);
            return f.parse(t).getTime();
        } catch (java.text.ParseException e) {
            throw fail("时间格式不正确");
        }
    }

    static double dbl(String v) {
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw fail("读数格式不正确: " + v); }
    }

    static String num(double v, int decimals) {
        if (decimals == 0 || v == Math.rint(v)) return String.valueOf(Math.round(v));
        return String.format(java.util.Locale.ROOT, "%." + decimals + "f", v);
    }
}
