// Stand-in for the maker's backend server (mobile.ashx, image.aspx, the .aspx pages) and Aliyun OSS storage, for running and testing the app on this machine.
// Operations of the forum (花坛): posts, feeds and search, comments and replies, likes, favourites, topics, banners, articles, follows and fans.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import backend.Store.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.m;

class ForumOps {
    static final int PAGE = 10;

    static void register(BackendServer b) {
        Store s = b.store;

        // ---- posts and feeds ----
        b.op("setForumPost", r -> {
            User u = r.me();
            String tab = r.p("tabId").isEmpty() ? "2" : r.p("tabId");
            List<String> images = s.imagesFromUrls(r.p("postImageUrl"));
            if (Store.plain(r.p("postTextContent")).isEmpty() && images.isEmpty()) throw fail("帖子内容不能为空");
            Post p = new Post();
            p.id = s.nextId();
            p.userId = u.id;
            p.tabId = tab;
            p.title = r.p("title");
            p.text = r.p("postTextContent");
            p.images = images;
            p.address = r.p("address");
            p.topicId = r.p("topicId");
            JsonObject topic = p.topicId.isEmpty() ? null : s.find("topics", p.topicId);
            if (!p.topicId.isEmpty() && topic == null) throw fail("话题不存在");
            p.topicTitle = !r.p("topicTitle").isEmpty() ? r.p("topicTitle") : topic == null ? "" : Store.str(topic, "title");
            p.createdAt = Store.now();
            s.posts.put(p.id, p);
            return m("postId", p.id);
        });
        b.op("GetDashboardListItem", r -> {
            String tab = r.p("tabId"), topic = r.p("topicId"), kw = Store.unescape(r.p("searchKeyWord")).trim();
            if (!kw.isEmpty() && (r.p("lastId").isEmpty() || r.p("lastId").equals("0"))) s.searchCounts.merge(kw, 1, Integer::sum);
            return feed(s, r, p -> (tab.isEmpty() || tab.equals("6") || tab.equals("7") || p.tabId.equals(tab))
                    && (topic.isEmpty() ? !tab.equals("7") || !p.topicId.isEmpty() : p.topicId.equals(topic))
                    && (kw.isEmpty() || Store.unescape(p.title + " " + p.text + " " + p.topicTitle).contains(kw)));
        });
        b.op("GetUserDashboardListItem", r -> {
            String uid = r.p("id"), tab = r.p("tabId");
            if (s.user(uid) == null) throw fail("用户不存在");
            return feed(s, r, p -> p.userId.equals(uid) && (tab.isEmpty() || tab.equals("3") == p.tabId.equals("3")));
        });
        b.op("GetRecommendedTopics", r -> feed(s, r, p -> true));
        b.op("GetProfileDynamicOrQuestion", r -> {
            String me = r.me().id, tab = r.p("tabId");
            return feed(s, r, p -> p.userId.equals(me) && tab.equals("3") == p.tabId.equals("3"));
        });
        b.op("GetDashboardDetail", r -> {
            Post p = post(s, r.p("id"));
            p.visits++;
            return postJson(s, p, r.user);
        });
        b.op("DelTopicPost", r -> delMyPost(s, r));
        b.op("DelProfileDynamicOrQuestion", r -> delMyPost(s, r));

        // ---- likes and favourites of posts ----
        b.op("DashboardListItemPraise", r -> {
            User u = r.me();
            Post p = post(s, r.p("id"));
            boolean had = s.likes.removeIf(l -> l.postId.equals(p.id) && l.userId.equals(u.id));
            if (!had) {
                Like l = new Like();
                l.id = s.nextId(); l.postId = p.id; l.userId = u.id;
                s.likes.add(l);
            }
            return m("praiseCount", likesOf(s, p.id).size(), "bIsPraised", !had);
        });
        b.op("GetPostPraiseList", r -> {
            Post p = post(s, r.p("postId"));
            List<Object> list = new ArrayList<>();
            for (Like l : Store.page(likesOf(s, p.id), l -> l.id, r.p("lastId"), true, 20)) {
                User u = s.user(l.userId);
                list.add(m("id", l.id, "user_id", l.userId, "icon", s.userIcon(l.userId), "name", s.userName(l.userId),
                        "signature", u == null ? "" : u.signature, "level", s.level(l.userId)));
            }
            return list;
        });
        b.op("DashboardListFav", r -> {
            User u = r.me();
            Post p = post(s, r.p("id"));
            boolean had = s.postFavs.removeIf(f -> f.itemId.equals(p.id) && f.userId.equals(u.id));
            if (!had) {
                Fav f = new Fav();
                f.id = s.nextId(); f.userId = u.id; f.itemId = p.id; f.time = Store.now();
                s.postFavs.add(f);
            }
            return m("favCount", Store.filter(s.postFavs, f -> f.itemId.equals(p.id)).size(), "bIsFaved", !had);
        });

        // ---- comments ----
        b.op("DashboardListItemSend", r -> {
            User u = r.me();
            Post p = post(s, r.p("id"));
            if (Store.plain(r.p("commentInfo")).isEmpty()) throw fail("评论内容不能为空");
            Comment parent = null;
            if (!r.p("parentId").isEmpty() && !r.p("parentId").equals("0")) {
                parent = s.comments.get(r.p("parentId"));
                if (parent == null || !parent.postId.equals(p.id)) throw fail("评论不存在");
                if (!parent.parentId.isEmpty()) parent = s.comments.get(parent.parentId);
            }
            Comment c = new Comment();
            c.id = s.nextId();
            c.postId = p.id;
            c.userId = u.id;
            c.parentId = parent == null ? "" : parent.id;
            c.replyUserId = parent == null || s.user(r.p("replyUserId")) == null ? "" : r.p("replyUserId");
            c.content = r.p("commentInfo");
            c.createdAt = Store.now();
            s.comments.put(c.id, c);
            Set<String> notify = new LinkedHashSet<>();
            notify.add(p.userId);
            if (parent != null) notify.add(parent.userId);
            if (!c.replyUserId.isEmpty()) notify.add(c.replyUserId);
            notify.remove(u.id);
            for (String to : notify) {
                CommentMsg msg = new CommentMsg();
                msg.id = s.nextId(); msg.userId = to; msg.fromUserId = u.id; msg.postId = p.id; msg.comment = c.content; msg.time = c.createdAt;
                s.commentMsgs.add(msg);
            }
            return m("commentCount", commentsOf(s, p.id).size(), "id", c.id);
        });
        b.op("GetPostCommentList", r -> {
            Post p = post(s, r.p("postId"));
            String parent = r.p("parentId").equals("0") ? "" : r.p("parentId");
            List<Object> list = new ArrayList<>();
            List<Comment> cs = Store.filter(commentsOf(s, p.id), c -> c.parentId.equals(parent));
            for (Comment c : Store.page(cs, c -> c.id, r.p("lastId"), false, 20)) {
                List<Comment> replies = Store.filter(commentsOf(s, p.id), x -> x.parentId.equals(c.id));
                Comment last = replies.isEmpty() ? null : replies.get(replies.size() - 1);
                list.add(m("id", c.id, "user_id", c.userId, "name", s.userName(c.userId), "icon", s.userIcon(c.userId), "content", c.content,
                        "createtime", Store.time(c.createdAt), "level", s.level(c.userId), "reply_count", replies.size(),
                        "reply_comment", last == null ? "" : last.content, "reply_user_name", last == null ? "" : s.userName(last.userId),
                        "reply_user_name2", c.replyUserId.isEmpty() ? "" : s.userName(c.replyUserId), "reply_user_id2", c.replyUserId,
                        "parentId", c.parentId));
            }
            return list;
        });
        b.op("DelPostComment", r -> {
            User u = r.me();
            Comment c = s.comments.get(r.p("commentId"));
            Post p = c == null ? null : s.posts.get(c.postId);
            if (c == null || p == null || !p.id.equals(r.p("postId")) && !r.p("postId").isEmpty()) throw fail("评论不存在");
            if (!c.userId.equals(u.id) && !p.userId.equals(u.id)) throw fail("只能删除自己的评论");
            s.comments.values().removeIf(x -> x.id.equals(c.id) || x.parentId.equals(c.id));
            return m("commentCount", commentsOf(s, p.id).size());
        });

        // ---- topics, search words, banners ----
        b.op("GetTopicTop2", r -> {
            List<JsonElement> topics = new ArrayList<>();
            for (JsonElement t : s.arr("topics")) topics.add(t);
            topics.sort((a, c) -> participants(s, Store.str(c, "id")) - participants(s, Store.str(a, "id")));
            List<Object> list = new ArrayList<>();
            for (JsonElement t : topics.subList(0, Math.min(2, topics.size()))) list.add(topicJson(s, t.getAsJsonObject()));
            return list;
        });
        b.op("GetAllTopics", r -> {
            List<JsonElement> topics = new ArrayList<>();
            for (JsonElement t : s.arr("topics")) topics.add(t);
            List<Object> list = new ArrayList<>();
            for (JsonElement t : Store.page(topics, t -> Store.str(t, "id"), r.p("lastId"), false, 20)) list.add(topicJson(s, t.getAsJsonObject()));
            return list;
        });
        b.op("GetTopicDetail", r -> {
            JsonObject t = s.find("topics", r.p("id"));
            if (t == null) throw fail("话题不存在");
            s.topicReads.merge(Store.str(t, "id"), 1, Integer::sum);
            return topicJson(s, t);
        });
        b.op("GetHotSearchList", r -> {
            int count = r.i("count", 10);
            List<Map.Entry<String, Integer>> searched = new ArrayList<>(s.searchCounts.entrySet());
            searched.sort((a, c) -> c.getValue() - a.getValue());
            Set<String> words = new LinkedHashSet<>();
            for (Map.Entry<String, Integer> e : searched) words.add(e.getKey());
            for (JsonElement w : s.arr("hotWords")) words.add(w.getAsString());
            return new ArrayList<>(words).subList(0, Math.min(count, words.size()));
        });
        b.op("GetSliderList", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : s.arr("sliders"))
                if (r.p("type").isEmpty() || Store.str(e, "type").equals(r.p("type")))
                    list.add(m("id", Store.str(e, "id"), "imageId", Store.str(e, "imageId"), "url", Store.str(e, "url"), "title", Store.str(e, "title")));
            return list;
        });

        // ---- articles (花典) and their favourites ----
        b.op("GetHuadianDetail", r -> {
            JsonObject a = s.find("articles", r.p("id"));
            if (a == null) throw fail("文章不存在");
            return m("id", Store.str(a, "id"), "title", Store.str(a, "title"), "summary", Store.str(a, "summary"),
                    "url", "huadian_detail.aspx?id=" + Store.str(a, "id"));
        });
        b.op("SetHuadianFav", r -> {
            User u = r.me();
            JsonObject a = s.find("articles", r.p("curItemId"));
            if (a == null) throw fail("文章不存在");
            for (Fav f : s.articleFavs) if (f.userId.equals(u.id) && f.itemId.equals(Store.str(a, "id"))) throw new ApiError("2", "已经收藏过了");
            Fav f = new Fav();
            f.id = s.nextId(); f.userId = u.id; f.itemId = Store.str(a, "id"); f.time = Store.now();
            s.articleFavs.add(f);
            return "";
        });
        b.op("GetUserFav", r -> {
            User u = r.me();
            List<Object> list = new ArrayList<>();
            for (Fav f : Store.page(Store.newestFirst(Store.filter(s.articleFavs, f -> f.userId.equals(u.id))), f -> f.id, r.p("lastId"), true, 20)) {
                JsonObject a = s.find("articles", f.itemId);
                if (a == null) continue;
                JsonElement imgs = a.getAsJsonArray("imgs");
                list.add(m("id", f.id, "itemId", f.itemId, "title", Store.str(a, "title"),
                        "picId", imgs.getAsJsonArray().size() > 0 ? imgs.getAsJsonArray().get(0).getAsString() : "0",
                        "content", Store.str(a, "summary"), "time", Store.fmt(f.time, "yyyy-MM-dd")));
            }
            return list;
        });
        b.op("DelUserFav", r -> {
            String me = r.me().id, item = r.p("favPostId");
            if (!s.articleFavs.removeIf(f -> f.userId.equals(me) && (f.itemId.equals(item) || f.id.equals(item)))) throw fail("收藏不存在");
            return "";
        });

        // ---- follows and fans ----
        b.op("SetFocusUser", r -> {
            User u = r.me();
            User t = s.user(r.p("id"));
            if (t == null) throw fail("用户不存在");
            if (t == u) throw fail("不能关注自己");
            if (Store.filter(s.follows, f -> f.from.equals(u.id) && f.to.equals(t.id)).isEmpty()) {
                Follow f = new Follow();
                f.id = s.nextId(); f.from = u.id; f.to = t.id;
                s.follows.add(f);
            }
            return m("isFocus", "1");
        });
        b.op("CancelFocusUser", r -> {
            String me = r.me().id, to = r.p("id");
            s.follows.removeIf(f -> f.from.equals(me) && f.to.equals(to));
            return m("isFocus", "0");
        });
        b.op("GetFocusUserList", r -> {
            String me = r.me().id;
            List<Object> list = new ArrayList<>();
            for (Follow f : Store.page(Store.newestFirst(Store.filter(s.follows, f -> f.from.equals(me))), f -> f.id, r.p("lastId"), true, 20)) {
                User t = s.user(f.to);
                list.add(m("id", f.id, "focusedUserId", f.to, "name", t.name, "bitmap", t.icon, "signature", t.signature,
                        "bIAmFocused", follows(s, f.to, me) ? "1" : "0"));
            }
            return list;
        });
        b.op("GetUserFans", r -> {
            String me = r.me().id;
            List<Object> list = new ArrayList<>();
            for (Follow f : Store.page(Store.newestFirst(Store.filter(s.follows, f -> f.to.equals(me))), f -> f.id, r.p("lastId"), true, 20)) {
                User t = s.user(f.from);
                list.add(m("id", f.id, "fanId", f.from, "name", t.name, "bitmap", t.icon, "signature", t.signature,
                        "fanStatus", follows(s, me, f.from) ? "1" : "0"));
            }
            return list;
        });
        b.op("GetOtherUserInfo", r -> {
            User t = s.user(r.p("id"));
            if (t == null) throw fail("用户不存在");
            List<Post> theirs = Store.filter(s.posts.values(), p -> p.userId.equals(t.id));
            return m("userId", t.id, "userIcon", t.icon, "userName", t.name, "userSignature", t.signature,
                    "userFansCount", Store.filter(s.follows, f -> f.to.equals(t.id)).size(),
                    "userFocusCount", Store.filter(s.follows, f -> f.from.equals(t.id)).size(), "level", Store.level(t),
                    "isFocus", r.user != null && follows(s, r.user.id, t.id),
                    "userDynamicCount", Store.filter(theirs, p -> !p.tabId.equals("3")).size(),
                    "userQuestionCount", Store.filter(theirs, p -> p.tabId.equals("3")).size());
        });
    }

    static Post post(Store s, String id) {
        Post p = s.posts.get(id);
        if (p == null) throw fail("帖子不存在或已删除");
        return p;
    }

    static Object delMyPost(Store s, Req r) {
        Post p = post(s, r.p("userPostId"));
        if (!p.userId.equals(r.me().id)) throw fail("只能删除自己的帖子");
        deletePost(s, p);
        return "";
    }

    static void deletePost(Store s, Post p) {
        s.posts.remove(p.id);
        s.comments.values().removeIf(c -> c.postId.equals(p.id));
        s.likes.removeIf(l -> l.postId.equals(p.id));
        s.postFavs.removeIf(f -> f.itemId.equals(p.id));
        s.commentMsgs.removeIf(c -> c.postId.equals(p.id));
    }

    static List<Object> feed(Store s, Req r, java.util.function.Predicate<Post> keep) {
        List<Object> list = new ArrayList<>();
        for (Post p : Store.page(Store.newestFirst(Store.filter(s.posts.values(), keep)), p -> p.id, r.p("lastId"), true, PAGE))
            list.add(postJson(s, p, r.user));
        return list;
    }

    static List<Like> likesOf(Store s, String postId) { return Store.newestFirst(Store.filter(s.likes, l -> l.postId.equals(postId))); }

    static List<Comment> commentsOf(Store s, String postId) { return Store.filter(s.comments.values(), c -> c.postId.equals(postId)); }

    static boolean follows(Store s, String from, String to) {
        for (Follow f : s.follows) if (f.from.equals(from) && f.to.equals(to)) return true;
        return false;
    }

    static Map<String, Object> postJson(Store s, Post p, User viewer) {
        List<Like> likes = likesOf(s, p.id);
        List<String> heads = new ArrayList<>();
        boolean praised = false;
        for (Like l : likes) {
            if (heads.size() < 10) heads.add(s.userIcon(l.userId));
            praised |= viewer != null && l.userId.equals(viewer.id);
        }
        List<Comment> top = Store.newestFirst(Store.filter(commentsOf(s, p.id), c -> c.parentId.isEmpty()));
        List<Object> preview = new ArrayList<>();
        for (Comment c : top.subList(0, Math.min(3, top.size()))) preview.add(m("userName", s.userName(c.userId), "content", c.content));
        User author = s.user(p.userId);
        return m("postId", p.id, "postUserId", p.userId, "userName", s.userName(p.userId), "userIcon", s.userIcon(p.userId),
                "level", Store.level(author), "address", p.address, "createPostTime", Store.fmt(p.createdAt, "yyyy/MM/dd HH:mm:ss"),
                "title", p.title, "tabId", p.tabId, "postTextContent", p.text, "postImage", Store.idList(p.images), "visitCount", p.visits,
                "commentCount", commentsOf(s, p.id).size(), "praiseCount", likes.size(),
                "favCount", Store.filter(s.postFavs, f -> f.itemId.equals(p.id)).size(), "bIsPraised", praised,
                "bIsFaved", viewer != null && !Store.filter(s.postFavs, f -> f.itemId.equals(p.id) && f.userId.equals(viewer.id)).isEmpty(),
                "bIsFocused", viewer != null && follows(s, viewer.id, p.userId), "topicId", p.topicId, "topicTitle", p.topicTitle,
                "userHeadList", heads, "comments", preview, "point_history", author == null ? 0 : author.pointHistory);
    }

    static int participants(Store s, String topicId) {
        Set<String> users = new LinkedHashSet<>();
        for (Post p : s.posts.values()) if (p.topicId.equals(topicId)) users.add(p.userId);
        return users.size();
    }

    static Map<String, Object> topicJson(Store s, JsonObject t) {
        String id = Store.str(t, "id");
        return m("id", id, "title", Store.str(t, "title"), "content", Store.str(t, "content"), "image", Store.str(t, "image"),
                "icon", Store.str(t, "icon"), "count", participants(s, id), "hasReadCount", s.topicReads.getOrDefault(id, 0),
                "postCount", Store.filter(s.posts.values(), p -> p.topicId.equals(id)).size());
    }
}
