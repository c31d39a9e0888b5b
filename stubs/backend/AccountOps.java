// Stand-in for the maker's backend server (mobile.ashx, image.aspx, the .aspx pages) and Aliyun OSS storage, for running and testing the app on this machine.
// Operations on accounts and settings, points, quests, check-in, the draw, goods, orders, addresses, messages, feedback and versions.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import backend.Store.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.m;

class AccountOps {
    static final String PHONE = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9])|)\\d{8}$";

    static void register(BackendServer b) {
        Store s = b.store;

        // ---- account ----
        b.op("UserPhoneRegGetCheckCode", r -> {
            String phone = r.p("userRegPhoneNum").trim();
            if (!phone.matches(PHONE) && !phone.equals("999")) throw fail("手机号格式不正确");
            if (byPhone(s, phone) != null) throw fail("该手机号已注册");
            sendCode(b, s.regCodes, phone);
            return "";
        });
        b.op("UserPhoneReg", r -> {
            String phone = r.p("userRegPhoneNum").trim(), psw = r.p("userRegPsw");
            checkCode(s.regCodes, phone, r.p("userRegCheckCode"));
            if (byPhone(s, phone) != null) throw fail("该手机号已注册");
            if (psw.isEmpty()) throw fail("密码不能为空");
            User u = new User();
            u.id = s.nextId();
            u.phone = phone;
            u.password = psw;
            u.name = "花友" + phone.substring(Math.max(0, phone.length() - 4));
            u.createdAt = Store.now();
            do {
                StringBuilder c = new StringBuilder();
                for (int i = 0; i < 6; i++) c.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(s.random.nextInt(32)));
                u.inviteCode = c.toString();
            } while (byInviteCode(s, u.inviteCode) != null);
            s.users.put(u.id, u);
            s.regCodes.remove(phone);
            s.sysMsg(u.id, "欢迎加入宜植惠", "您好，" + u.name + "！欢迎加入宜植惠，一起记录植物的成长吧。");
            return "";
        });
        b.op("UserPhoneLogin", r -> {
            User u = byPhone(s, r.p("userRegPhoneNum").trim());
            if (u == null) throw fail("该手机号未注册");
            if (!u.password.equals(r.p("userRegPsw"))) throw fail("密码错误");
            String token = s.randomToken();
            s.tokens.put(token, u.id);
            if (!r.p("clientId").isEmpty()) u.pushClientId = r.p("clientId");
            return m("id", u.id, "token", token);
        });
        b.op("UserGetbackPsw", r -> {
            String phone = r.p("userRegPhoneNum").trim();
            if (byPhone(s, phone) == null) throw fail("该手机号未注册");
            sendCode(b, s.resetCodes, phone);
            return "";
        });
        b.op("UserUpdatePsw", r -> {
            String phone = r.p("userRegPhoneNum").trim();
            User u = byPhone(s, phone);
            if (u == null) throw fail("该手机号未注册");
            checkCode(s.resetCodes, phone, r.p("checkCode"));
            if (r.p("userUpdatePsw").isEmpty()) throw fail("新密码不能为空");
            u.password = r.p("userUpdatePsw");
            s.resetCodes.remove(phone);
            return "";
        });
        b.op("UserCancellaction", r -> {
            deleteUser(s, r.me());
            return "";
        });
        b.op("GetUserInfo", r -> {
            User u = r.me();
            if (!r.p("userVerCode").isEmpty()) u.appVer = r.p("userVerCode");
            List<Post> mine = Store.filter(s.posts.values(), p -> p.userId.equals(u.id));
            return m("userId", u.id, "userName", u.name, "userIcon", u.icon, "userSignature", u.signature, "level", Store.level(u),
                    "receivePush", u.receivePush, "hasSignedToday", doneOn(s, u.id, "1", Store.today()) > 0,
                    "userQuestionCount", Store.filter(mine, p -> p.tabId.equals("3")).size(),
                    "userFansCount", Store.filter(s.follows, f -> f.to.equals(u.id)).size(),
                    "userDynamicCount", Store.filter(mine, p -> !p.tabId.equals("3")).size(),
                    "userFocusCount", Store.filter(s.follows, f -> f.from.equals(u.id)).size(),
                    "point", u.points, "pointHistory", u.pointHistory, "phone", u.phone, "inviteCode", u.inviteCode);
        });
        b.op("ModifyUserName", r -> {
            String name = r.p("userName").trim();
            if (name.isEmpty()) throw fail("昵称不能为空");
            if (name.length() > 20) throw fail("昵称不能超过20个字");
            r.me().name = name;
            return "";
        });
        b.op("ModifyUserSignature", r -> {
            r.me().signature = r.p("userSignature");
            return "";
        });
        b.op("ModifyUserHeadImage", r -> {
            User u = r.me();
            List<String> ids = s.imagesFromUrls(r.p("userHeadImageUrl"));
            if (ids.isEmpty()) throw fail("请上传头像");
            u.icon = ids.get(0);
            return m("userIcon", u.icon);
        });
        b.op("SetGTSwitch", r -> {
            String v = r.p("switchValue");
            if (!v.equals("0") && !v.equals("1")) throw fail("参数错误");
            r.me().receivePush = v;
            return "";
        });
        b.op("SetPushFaction", r -> {
            User u = r.me();
            u.pushClientId = r.p("clientid");
            u.pushFaction = r.p("faction");
            return "";
        });

        // ---- quests, points, check-in, invites ----
        b.op("GetUserQuestInfo", r -> {
            User u = r.me();
            List<Object> daily = new ArrayList<>(), other = new ArrayList<>();
            for (JsonElement q : s.arr("quests")) {
                String id = Store.str(q, "id");
                boolean isDaily = q.getAsJsonObject().get("daily").getAsBoolean();
                (isDaily ? daily : other).add(m("id", id, "name", Store.str(q, "name"), "point", Store.str(q, "point"),
                        "limitCount", Store.str(q, "limitCount"), "completedCount", doneOn(s, u.id, id, isDaily ? Store.today() : null)));
            }
            return m("headImageId", u.icon, "level", Store.level(u), "point", u.points, "pointHistory", u.pointHistory,
                    "listDaily", daily, "listOther", other);
        });
        b.op("DoQuest", r -> {
            User u = r.me();
            JsonObject q = s.find("quests", r.p("questId"));
            if (q == null) throw fail("任务不存在");
            String id = Store.str(q, "id"), today = Store.today();
            boolean daily = q.get("daily").getAsBoolean();
            int done = doneOn(s, u.id, id, daily ? today : null);
            if (done >= q.get("limitCount").getAsInt()) throw new ApiError("2", daily ? "今日该任务已完成" : "该任务已完成");
            int evidence = Integer.MAX_VALUE;
            if (id.equals("2")) evidence = Store.filter(s.posts.values(), p -> p.userId.equals(u.id) && Store.day(p.createdAt).equals(today)).size();
            if (id.equals("3")) evidence = Store.filter(s.diaries.values(), d -> d.ownerId.equals(u.id) && Store.day(d.modifiedAt).equals(today)).size();
            if (id.equals("5")) evidence = Store.filter(s.invites, i -> i.inviterId.equals(u.id)).size();
            if (done >= evidence) throw new ApiError("2", "请先完成" + Store.str(q, "name"));
            completeQuest(s, u, q);
            return m("point", q.get("point").getAsInt());
        });
        b.op("GetUserPointInfo", r -> {
            User u = r.me();
            int level = Store.level(u);
            boolean signed = doneOn(s, u.id, "1", Store.today()) > 0;
            int streak = 0;
            for (long d = Store.now() - (signed ? 0 : Store.DAY); doneOn(s, u.id, "1", Store.day(d)) > 0; d -= Store.DAY) streak++;
            return m("point", u.points, "pointHistory", u.pointHistory, "level", level, "headImageId", u.icon, "continueDay", streak,
                    "todaySigned", signed, "dateToday", Store.today(), "minPoint", (level - 1) * 200 + 1, "maxPoint", level * 200 + 1);
        });
        b.op("GetPointRecord", r -> {
            User u = r.me();
            String type = r.p("type");
            List<PointRecord> recs = Store.newestFirst(Store.filter(s.pointRecords, p -> p.userId.equals(u.id)
                    && (type.equals("2") ? p.point > 0 : !type.equals("3") || p.point < 0)));
            List<Object> list = new ArrayList<>();
            for (PointRecord p : Store.page(recs, p -> p.id, r.p("lastId"), true, 20))
                list.add(m("id", p.id, "name", p.name, "createtime", Store.time(p.time), "point", (p.point > 0 ? "+" : "") + p.point, "type", p.type));
            return m("headImageId", u.icon, "level", Store.level(u), "pointHistory", u.pointHistory, "point", u.points, "list", list);
        });
        b.op("GetInvitePoint", r -> {
            User u = r.me();
            int sum = 0;
            for (PointRecord p : s.pointRecords) if (p.userId.equals(u.id) && p.type.equals("7") && p.point > 0) sum += p.point;
            return String.valueOf(sum);
        });
        b.op("UserInvite", r -> {
            User u = r.me();
            String code = r.p("inviteCode").replace("huajiangcopy:", "").trim().toUpperCase();
            User inviter = byInviteCode(s, code);
            if (inviter == null) throw fail("邀请码无效");
            if (inviter == u) throw fail("不能填写自己的邀请码");
            if (!u.invitedBy.isEmpty()) throw fail("您已填写过邀请码");
            int bonus = s.find("quests", "5").get("point").getAsInt();
            u.invitedBy = inviter.id;
            Invite inv = new Invite();
            inv.inviterId = inviter.id; inv.inviteeId = u.id; inv.time = Store.now();
            s.invites.add(inv);
            s.addPoints(u, bonus, "填写邀请码", "7");
            JsonObject q = s.find("quests", "5");
            if (doneOn(s, inviter.id, "5", null) < q.get("limitCount").getAsInt()) completeQuest(s, inviter, q);
            else s.addPoints(inviter, bonus, "邀请好友", "7");
            s.sysMsg(inviter.id, "邀请成功", u.name + " 填写了您的邀请码，您获得" + bonus + "积分。");
            return "";
        });

        // ---- lottery draw ----
        b.op("GetDrawPriceList", r -> {
            User u = r.me();
            JsonObject d = s.obj("draw");
            List<Object> list = new ArrayList<>();
            for (JsonElement p : d.getAsJsonArray("prizes"))
                list.add(m("id", Store.str(p, "id"), "name", Store.str(p, "name"), "image_id", Store.str(p, "image_id"),
                        "point", Store.str(p, "point"), "type", Store.str(p, "type")));
            return m("point", u.points, "drawCost", Store.str(d, "drawCost"), "freeDrawCount", freeDraws(s, u), "priceList", list);
        });
        b.op("DrawAction", r -> {
            User u = r.me();
            JsonObject d = s.obj("draw");
            boolean free = freeDraws(s, u) > 0;
            int cost = d.get("drawCost").getAsInt();
            if (!free && u.points < cost) throw fail("积分不足");
            if (!free) s.addPoints(u, -cost, "积分抽奖", "5");
            Draw dr = new Draw();
            dr.userId = u.id; dr.day = Store.today(); dr.free = free;
            s.draws.add(dr);
            int total = 0;
            for (JsonElement p : d.getAsJsonArray("prizes")) total += p.getAsJsonObject().get("weight").getAsInt();
            int pick = s.random.nextInt(total);
            JsonObject prize = null;
            for (JsonElement p : d.getAsJsonArray("prizes")) {
                pick -= p.getAsJsonObject().get("weight").getAsInt();
                if (pick < 0) { prize = p.getAsJsonObject(); break; }
            }
            String orderId = "";
            if (Store.str(prize, "type").equals("2")) {
                Order o = newOrder(s, u, "draw", Store.str(prize, "id"), Store.str(prize, "name"), Store.str(prize, "image_id"), "1");
                orderId = o.id;
                s.sysMsg(u.id, "抽奖中奖", "恭喜您抽中" + o.goodsName + "，请在“我的奖品”中填写收货地址。");
            } else if (prize.get("point").getAsInt() > 0) {
                s.addPoints(u, prize.get("point").getAsInt(), "抽奖获得", "5");
            }
            return m("priceId", Store.str(prize, "id"), "orderId", orderId);
        });

        // ---- goods, orders, addresses ----
        b.op("GetGoodsList", r -> {
            List<Object> list = new ArrayList<>();
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement g : s.arr("goods")) all.add(g);
            for (JsonElement g : Store.page(all, g -> Store.str(g, "id"), r.p("lastId"), false, 20)) {
                String id = Store.str(g, "id");
                list.add(m("id", id, "name", Store.str(g, "name"), "description", Store.str(g, "description"), "imageId", Store.str(g, "imageId"),
                        "point", Store.str(g, "point"), "point_ori", Store.str(g, "point_ori"), "status", s.goodsStock.get(id) > 0 ? "1" : "2",
                        "stock", s.goodsStock.get(id)));
            }
            return list;
        });
        b.op("ExchangeGoods", r -> {
            User u = r.me();
            JsonObject g = s.find("goods", r.p("goodsId"));
            if (g == null) throw fail("商品不存在");
            int qty = Math.max(1, r.i("quantity", 1)), cost = g.get("point").getAsInt() * qty;
            if (s.goodsStock.get(Store.str(g, "id")) < qty) throw fail("商品库存不足");
            if (u.points < cost) throw fail("积分不足");
            if (r.p("name").trim().isEmpty() || r.p("phone").trim().isEmpty() || r.p("address").trim().isEmpty()) throw fail("请填写完整的收货地址");
            s.goodsStock.put(Store.str(g, "id"), s.goodsStock.get(Store.str(g, "id")) - qty);
            s.addPoints(u, -cost, "兑换" + Store.str(g, "name"), "6");
            Order o = newOrder(s, u, "exchange", Store.str(g, "id"), Store.str(g, "name"), Store.str(g, "imageId"), "2");
            o.quantity = qty;
            setAddress(o, r);
            return m("orderId", o.id);
        });
        b.op("GetGoodsOrderList", r -> orderList(s, r, "exchange"));
        b.op("GetOrderList", r -> orderList(s, r, "draw"));
        b.op("GetOrderDetail", r -> {
            Order o = myOrder(s, r);
            return m("id", o.id, "imageId", o.imageId, "name", o.goodsName, "createtime", Store.time(o.createdAt), "status", o.status,
                    "quantity", o.quantity, "consignee", o.name, "phone", o.phone, "province", o.province, "city", o.city, "district", o.district,
                    "address", o.address, "express_company", o.expressCompany, "express_number", o.expressNumber);
        });
        b.op("OrderConfirm", r -> {
            Order o = myOrder(s, r);
            if (!o.status.equals("1")) throw fail("该奖品已领取");
            if (r.p("name").trim().isEmpty() || r.p("phone").trim().isEmpty() || r.p("address").trim().isEmpty()) throw fail("请填写完整的收货地址");
            setAddress(o, r);
            o.status = "2";
            return "";
        });
        b.op("GetUserAddressList", r -> {
            User u = r.me();
            List<Object> list = new ArrayList<>();
            for (Address a : Store.newestFirst(Store.filter(s.addresses.values(), a -> a.userId.equals(u.id))))
                list.add(m("id", a.id, "name", a.name, "phone", a.phone, "province", a.province, "city", a.city, "district", a.district, "address", a.address));
            return list;
        });
        b.op("AddUserAddress", r -> {
            Address a = new Address();
            a.id = s.nextId();
            a.userId = r.me().id;
            fillAddress(a, r);
            s.addresses.put(a.id, a);
            return m("id", a.id);
        });
        b.op("EditUserAddress", r -> {
            Address a = s.addresses.get(r.p("id"));
            if (a == null || !a.userId.equals(r.me().id)) throw fail("地址不存在");
            fillAddress(a, r);
            return "";
        });
        b.op("DeleteUserAddress", r -> {
            Address a = s.addresses.get(r.p("id"));
            if (a == null || !a.userId.equals(r.me().id)) throw fail("地址不存在");
            s.addresses.remove(a.id);
            return "";
        });

        // ---- messages ----
        b.op("GetSystemMessageList", r -> {
            User u = r.me();
            List<Object> list = new ArrayList<>();
            for (SysMsg msg : Store.page(Store.newestFirst(Store.filter(s.sysMsgs, x -> x.userId.equals(u.id))), x -> x.id, r.p("lastId"), true, 20)) {
                msg.read = true;
                list.add(m("id", msg.id, "title", msg.title, "createtime", Store.time(msg.time), "content", msg.content));
            }
            return list;
        });
        b.op("GetCommentMessageList", r -> {
            User u = r.me();
            List<Object> list = new ArrayList<>();
            for (CommentMsg c : Store.page(Store.newestFirst(Store.filter(s.commentMsgs, x -> x.userId.equals(u.id))), x -> x.id, r.p("lastId"), true, 20)) {
                c.read = true;
                Post p = s.posts.get(c.postId);
                list.add(m("msg_id", c.id, "thread_id", c.postId, "user_id", c.fromUserId, "name", s.userName(c.fromUserId),
                        "head_image_id", s.userIcon(c.fromUserId), "comment", c.comment, "createtime", Store.time(c.time),
                        "image_ids", Store.idList(p == null ? new ArrayList<String>() : p.images)));
            }
            return list;
        });
        b.op("GetUnReadCommentMessageCount", r -> String.valueOf(Store.filter(s.commentMsgs, x -> x.userId.equals(r.me().id) && !x.read).size()));
        b.op("GetUnReadSystemMessageCount", r -> String.valueOf(Store.filter(s.sysMsgs, x -> x.userId.equals(r.me().id) && !x.read).size()));

        // ---- feedback, help ----
        b.op("SetUserFeedback", r -> {
            String text = r.p("feedbackContent");
            if (text.trim().isEmpty()) throw fail("反馈内容不能为空");
            Feedback f = new Feedback();
            f.id = s.nextId(); f.userId = r.me().id; f.content = text; f.time = Store.now();
            s.feedbacks.put(f.id, f);
            return "";
        });
        b.op("GetFeedbackList", r -> {
            User u = r.me();
            boolean replied = r.p("type").equals("2");
            List<Object> list = new ArrayList<>();
            List<Feedback> mine = Store.newestFirst(Store.filter(s.feedbacks.values(), f -> f.userId.equals(u.id) && f.reply.isEmpty() != replied));
            for (Feedback f : Store.page(mine, f -> f.id, r.p("lastId"), true, 20))
                list.add(m("id", f.id, "content", f.content, "createtime", Store.time(f.time), "reply", f.reply,
                        "replytime", f.replyTime == 0 ? "" : Store.time(f.replyTime)));
            return list;
        });
        b.op("GetQuestionList", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement q : s.arr("questions")) list.add(m("id", Store.str(q, "id"), "title", Store.str(q, "title")));
            return list;
        });

        // ---- versions, OSS credentials ----
        b.op("GetVersionInfo", r -> {
            JsonObject v = s.obj("version");
            return m("versionCode", Store.str(v, "versionCode"), "versionName", Store.str(v, "versionName"),
                    "url", r.base() + "download.aspx?ver=" + Store.str(v, "versionCode"), "bForceUpgrade", Store.str(v, "forceUpgrade"),
                    "content", Store.str(v, "content"));
        });
        b.op("GetAppUpgrade", r -> {
            JsonObject v = s.obj("version");
            return m("verCode", Store.str(v, "versionCode"), "verName", Store.str(v, "versionName"),
                    "downloadUrl", r.base() + "download.aspx?ver=" + Store.str(v, "versionCode"), "content", Store.str(v, "content"));
        });
        b.op("RequestStsTokenFromOss", r -> {
            String id = "STS." + s.randomToken().substring(0, 24), secret = s.randomToken(), token = s.randomToken() + s.randomToken();
            String exp = Store.fmt(Store.now() + 3_600_000L, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            return m("AccessKeyId", id, "AccessKeySecret", secret, "SecurityToken", token, "Expiration", exp,
                    "accessKeyId", id, "accessKeySecret", secret, "securityToken", token, "expiration", exp);
        });

        // ---- the operator's side (not called by the app): answer feedback, ship orders, send notices ----
        b.op("AdminReplyFeedback", r -> {
            Feedback f = s.feedbacks.get(r.p("id"));
            if (f == null) throw fail("反馈不存在");
            f.reply = r.p("reply");
            f.replyTime = Store.now();
            s.sysMsg(f.userId, "反馈已回复", "您的反馈已收到回复：" + f.reply);
            return "";
        });
        b.op("AdminShipOrder", r -> {
            Order o = s.orders.get(r.p("orderId"));
            if (o == null) throw fail("订单不存在");
            if (!o.status.equals("2")) throw fail("订单尚未填写地址或已发货");
            o.status = "3";
            o.expressCompany = r.p("expressCompany");
            o.expressNumber = r.p("expressNumber");
            s.sysMsg(o.userId, "奖品已发货", o.goodsName + " 已发货，" + o.expressCompany + " " + o.expressNumber);
            return "";
        });
        b.op("AdminSendSystemMessage", r -> {
            for (User u : s.users.values())
                if (r.p("userId").isEmpty() || r.p("userId").equals(u.id)) s.sysMsg(u.id, r.p("title"), r.p("content"));
            return "";
        });
    }

    static User byPhone(Store s, String phone) {
        for (User u : s.users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    static User byInviteCode(Store s, String code) {
        for (User u : s.users.values()) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    static void sendCode(BackendServer b, Map<String, Code> codes, String phone) {
        Code c = new Code();
        c.code = b.store.randomDigits(6);
        c.expires = Store.now() + 10 * Store.MINUTE;
        codes.put(phone, c);
        b.log("SMS to " + phone + ": code " + c.code);
    }

    static void checkCode(Map<String, Code> codes, String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || c.expires < Store.now() || !c.code.equals(code.trim())) throw fail("验证码错误或已过期");
    }

    /** Completions of a quest by a user on one day (or ever when day is null). */
    static int doneOn(Store s, String userId, String questId, String day) {
        int n = 0;
        for (QuestDone q : s.questsDone) if (q.userId.equals(userId) && q.questId.equals(questId) && (day == null || q.day.equals(day))) n++;
        return n;
    }

    static void completeQuest(Store s, User u, JsonObject q) {
        QuestDone d = new QuestDone();
        d.userId = u.id; d.questId = Store.str(q, "id"); d.day = Store.today();
        s.questsDone.add(d);
        s.addPoints(u, q.get("point").getAsInt(), Store.str(q, "name"), d.questId.equals("5") ? "7" : d.questId);
    }

    static int freeDraws(Store s, User u) {
        int used = 0;
        for (Draw d : s.draws) if (d.userId.equals(u.id) && d.free && d.day.equals(Store.today())) used++;
        return Math.max(0, s.obj("draw").get("freeDrawsPerDay").getAsInt() - used);
    }

    static Order newOrder(Store s, User u, String kind, String itemId, String name, String imageId, String status) {
        Order o = new Order();
        o.id = s.nextId(); o.userId = u.id; o.kind = kind; o.itemId = itemId; o.goodsName = name; o.imageId = imageId;
        o.status = status; o.createdAt = Store.now();
        s.orders.put(o.id, o);
        return o;
    }

    static Order myOrder(Store s, Req r) {
        Order o = s.orders.get(r.p("orderId"));
        if (o == null || !o.userId.equals(r.me().id)) throw fail("订单不存在");
        return o;
    }

    static List<Object> orderList(Store s, Req r, String kind) {
        User u = r.me();
        List<Object> list = new ArrayList<>();
        List<Order> mine = Store.newestFirst(Store.filter(s.orders.values(), o -> o.userId.equals(u.id) && o.kind.equals(kind)));
        for (Order o : Store.page(mine, o -> o.id, r.p("lastId"), true, 20))
            list.add(m("id", o.id, "goodsName", o.goodsName, "image_id", o.imageId, "createtime", Store.time(o.createdAt), "status", o.status,
                    "express_company", o.expressCompany, "express_number", o.expressNumber, "quantity", o.quantity));
        return list;
    }

    static void setAddress(Order o, Req r) {
        o.name = r.p("name"); o.phone = r.p("phone"); o.province = r.p("province"); o.city = r.p("city");
        o.district = r.p("district"); o.address = r.p("address");
    }

    static void fillAddress(Address a, Req r) {
        if (r.p("name").trim().isEmpty()) throw fail("请填写收货人");
        if (!r.p("phone").trim().matches("\\d{11}")) throw fail("手机号格式不正确");
        if (r.p("address").trim().isEmpty()) throw fail("请填写详细地址");
        a.name = r.p("name"); a.phone = r.p("phone").trim(); a.province = r.p("province"); a.city = r.p("city");
        a.district = r.p("district"); a.address = r.p("address");
    }

    /** Account cancellation: the user and everything that is theirs goes. */
    static void deleteUser(Store s, User u) {
        String id = u.id;
        s.users.remove(id);
        s.tokens.values().removeIf(id::equals);
        for (Gateway g : s.gateways.values()) {
            if (g.ownerId.equals(id)) g.ownerId = "";
            if (g.reportedUserId.equals(id)) g.reportedUserId = "";
        }
        for (Plant p : new ArrayList<>(s.plants.values())) if (p.ownerId.equals(id)) PlantOps.deletePlant(s, p);
        s.notebooks.values().removeIf(n -> n.ownerId.equals(id));
        s.diaries.values().removeIf(d -> d.ownerId.equals(id));
        s.chat.removeIf(c -> c.userId.equals(id));
        for (Post p : new ArrayList<>(s.posts.values())) if (p.userId.equals(id)) ForumOps.deletePost(s, p);
        s.comments.values().removeIf(c -> c.userId.equals(id));
        s.comments.values().removeIf(c -> !c.parentId.isEmpty() && !s.comments.containsKey(c.parentId));
        s.likes.removeIf(l -> l.userId.equals(id));
        s.postFavs.removeIf(f -> f.userId.equals(id));
        s.articleFavs.removeIf(f -> f.userId.equals(id));
        s.follows.removeIf(f -> f.from.equals(id) || f.to.equals(id));
        s.pointRecords.removeIf(p -> p.userId.equals(id));
        s.questsDone.removeIf(q -> q.userId.equals(id));
        s.draws.removeIf(d -> d.userId.equals(id));
        s.orders.values().removeIf(o -> o.userId.equals(id));
        s.addresses.values().removeIf(a -> a.userId.equals(id));
        s.sysMsgs.removeIf(x -> x.userId.equals(id));
        s.commentMsgs.removeIf(x -> x.userId.equals(id) || x.fromUserId.equals(id));
        s.feedbacks.values().removeIf(f -> f.userId.equals(id));
        s.notices.removeIf(n -> n.userId.equals(id));
    }
}
