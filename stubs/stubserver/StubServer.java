/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on localhost (NanoHTTPD) that answers
 * what http.HttpCore sends (form posts to "product" and "server" dispatched on "rec", the avatar upload to
 * "photo") and serves the images, web pages and update file that the answers link to. All state is kept in
 * memory, seeded from seed.json; a stopped server keeps it when the same instance is started again, while the
 * static start() begins a new one from the seed.
 * Billing is not part of it: nothing is paid unless a test calls markPaid.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class StubServer extends NanoHTTPD {

    private static final Map<Integer, StubServer> SERVERS = new HashMap<>();
    private static final int PAGE_SIZE = 10;
    private static final int TAG_BATCH = 4;
    private static final String[] STEPS = {"选书", "封面", "翻译", "出版", "定价"};

    private final String base;
    private final JSONObject db;
    private final Map<String, String> codes = new HashMap<>();  // phone -> SMS code
    private final Map<String, String> asked = new HashMap<>();  // udid -> phone that last asked for a code
    private final Set<String> verified = new HashSet<>();       // phones whose registration code was right
    private final Set<String> paid = new HashSet<>();           // userId + "/" + bookId
    private final Map<String, byte[]> files = new HashMap<>();  // served images and uploads by path
    private final Random random = new Random();
    private int lastId = 1000;

    /** A refused request: answered with result "0", its message and, where the app reads it anyway, data. */
    private static class Refuse extends RuntimeException {
        final Object data;

        Refuse(String message, Object data) {
            super(message);
            this.data = data;
        }
    }

    private StubServer(String base, String host, int port) {
        super(host, port);
        this.base = base;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** Starts (or returns the running) server listening on the host and port of baseUrl. */
    public static synchronized StubServer start(String baseUrl) {
        try {
            URL url = new URL(baseUrl);
            int port = url.getPort() < 0 ? 80 : url.getPort();
            StubServer server = SERVERS.get(port);
            if (server == null) {
                server = new StubServer(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/", url.getHost(), port);
                SERVERS.put(port, server);
            }
            if (!server.isAlive()) {
                server.start(SOCKET_READ_TIMEOUT, true);
            }
            return server;
        } catch (IOException e) {
            // e.g. the port is held by a server started from another class loader (another Robolectric sandbox)
            throw new IllegalStateException("the stand-in server can't listen on " + baseUrl, e);
        }
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (StubServer.class) {
            SERVERS.values().remove(this);
        }
    }

    // ---- test hooks ----

    /** The SMS code last made for this phone (null if none is pending). */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Records a purchase of the book by the user: its chapters become readable for that user. */
    public synchronized void markPaid(String userId, String bookId) {
        paid.add(userId + "/" + bookId);
    }

    public synchronized void setVersion(int curVer, int adapterVer) {
        db.getJSONObject("version").put("curVer", String.valueOf(curVer));
        db.getJSONObject("version").put("adapterVer", String.valueOf(adapterVer));
    }

    /** A copy of one state table (users, books, comments, orders, launches, messages, feedback ...). */
    public synchronized JSONArray table(String name) {
        return JSON.parseArray(db.getJSONArray(name).toJSONString());
    }

    // ---- HTTP ----

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceFirst("^/+", "");
        Map<String, String> upload = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                // the form parts carry no charset of their own; they are UTF-8
                String type = session.getHeaders().get("content-type");
                if (type != null && !type.contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(upload);
            }
            Map<String, String> p = session.getParms();
            // xUtils gives every form field a Content-Type of its own, so NanoHTTPD keeps it as a file with no name
            // (an empty one with no file at all)
            for (Map.Entry<String, String> f : upload.entrySet()) {
                if (p.get(f.getKey()) == null) {
                    p.put(f.getKey(), f.getValue().isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(f.getValue())), StandardCharsets.UTF_8));
                }
            }
            synchronized (this) {
                if (path.equals("product") || path.equals("server")) {
                    return answer(p);
                } else if (path.equals("photo")) {
                    return photo(p, upload);
                } else if (path.startsWith("static/")) {
                    return image(path);
                } else if (path.startsWith("page/") || path.startsWith("share/")) {
                    return page(path, p);
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    private Response answer(Map<String, String> p) {
        JSONObject out = new JSONObject();
        try {
            Object data = act(s(p, "rec"), p, find("users", "ID", s(p, "userId")));
            out.put("result", "1");
            out.put("message", "成功");
            out.put("data", data);
        } catch (Refuse r) {
            out.put("result", "0");
            out.put("message", r.getMessage());
            out.put("data", r.data);
        }
        return json(out);
    }

    private Object act(String rec, Map<String, String> p, JSONObject u) {
        JSONObject d = new JSONObject();
        switch (rec) {
            // ---- library ----
            case "index_invest":
                d.put("invest_new_book", bookList(books(null), p, u));
                d.put("invest_on", bookList(books("crowdfunding"), p, u));
                d.put("invest_over", bookList(books("finished"), p, u));
                d.put("hotwords", String.join(" ", db.getJSONArray("hotwords").toJavaList(String.class).subList(0, 3)));
                d.put("banner", images(db.getJSONArray("banner")));
                return d;
            case "index_explore":
                if ("post_tag_refresh".equals(s(p, "action"))) {
                    List<String> except = Arrays.asList(s(p, "except").split(","));
                    List<JSONObject> left = new ArrayList<>();
                    for (JSONObject t : terms("tag")) {
                        if (!except.contains(t.getString("term_id"))) {
                            left.add(t);
                        }
                    }
                    d.put("tag", tags(batch(left.isEmpty() ? terms("tag") : left)));
                    return d;
                }
                d.put("book_fav", bookList(favoured(), p, u));
                if (!"book_favor".equals(s(p, "action"))) {
                    d.put("banner", images(db.getJSONArray("banner")));
                    d.put("banner_recommend", images(page(rows("banner_recommend"), p)));
                    d.put("tag", tags(batch(terms("tag"))));
                }
                return d;
            case "search":
                return db.getJSONArray("hotwords");
            case "book_search":
                return briefs(page("4".equals(s(p, "type")) ? matching(need(p, "keywords")) : inTerm(need(p, "term_id")), p), u);
            case "s":
                return briefs(page(matching(need(p, "s")), p), u);
            case "book_list":
                if ("new".equals(s(p, "action"))) {
                    d.put("content", briefs(page(books(null), p), u));
                    d.put("recommend", briefs(books("crowdfunding"), u));
                    return d;
                }
                return briefs(page("book_rec".equals(s(p, "type")) ? related(s(p, "term_id"), null) : inTerm(need(p, "term_id")), p), u);
            case "get_category": {
                JSONArray groups = new JSONArray();
                for (JSONObject g : rows("categories")) {
                    JSONArray child = new JSONArray();
                    for (JSONObject t : terms(g.getString("kind"))) {
                        child.add(copy(t, "term_id", "name"));
                    }
                    JSONObject group = copy(g, "name", "type");
                    group.put("child", child);
                    groups.add(group);
                }
                return groups;
            }
            // ---- book detail, reader, comments ----
            case "book_info_new":
            case "book":
            case "book_invest":
                return info(book(p, "ID"), u);
            case "post_wants_act": {
                // the app reads is_wanted even from a refusal
                JSONObject b = find("books", "ID", s(p, "post_id"));
                d.put("is_wanted", 0);
                if (u == null || b == null) {
                    throw new Refuse(u == null ? "请先登录" : "书籍不存在", d);
                }
                toggle(arr(u, "collect"), b.getString("ID"));
                d.put("is_wanted", has(u, "collect", b) ? 1 : 0);
                d.put("meta_value", String.valueOf(collectors(b)));
                return d;
            }
            case "collect": {
                JSONObject b = book(p, "ID");
                JSONArray collect = arr(login(u), "collect");
                collect.remove(b.getString("ID"));
                if (!"1".equals(s(p, "is_collect"))) {
                    collect.add(0, b.getString("ID"));
                }
                return null;
            }
            case "likes": {
                JSONObject b = book(p, "ID");
                if (!has(login(u), "likes", b)) {
                    arr(u, "likes").add(b.getString("ID"));
                    b.put("likes", b.getIntValue("likes") + 1);
                    d.put("meta_value", b.getString("likes"));
                    d.put("is_hope", "1");
                    return d;
                }
                d.put("meta_value", b.getString("likes"));
                d.put("is_hope", "1");
                throw new Refuse("您已经支持过了", d);
            }
            case "zan":
            case "delzan": {
                JSONObject c = find("comments", "comment_ID", s(p, "comment_ID"));
                if (c == null) {
                    d.put("is_zan", "0");
                    d.put("zan", "0");
                    throw new Refuse("评论不存在", d);
                }
                if (u == null) {
                    throw new Refuse("请先登录", praise(c, null));
                }
                JSONArray by = arr(c, "praised");
                if (rec.equals("zan") == by.contains(u.getString("ID"))) {
                    throw new Refuse(rec.equals("zan") ? "已经赞过了" : "还没有赞过", praise(c, u));
                }
                toggle(by, u.getString("ID"));
                return praise(c, u);
            }
            case "allpin": {
                JSONArray list = new JSONArray();
                for (JSONObject c : page(comments(book(p, "ID"), "1".equals(s(p, "isSupport"))), p)) {
                    list.add(comment(c, u));
                }
                return list;
            }
            case "commented":
            case "reply": {
                JSONObject b = book(p, "ID");
                login(u);
                JSONObject c = new JSONObject();
                if (rec.equals("reply")) {
                    JSONObject parent = find("comments", "comment_ID", need(p, "parent_id"));
                    if (parent == null) {
                        throw new Refuse("评论不存在", null);
                    }
                    c.put("parent_id", parent.getString("comment_ID"));
                    c.put("parent_userId", parent.getString("userId"));
                }
                if (s(p, "content").isEmpty()) {
                    throw new Refuse("评论内容不能为空", null);
                }
                c.put("comment_ID", nextId());
                c.put("ID", b.getString("ID"));
                c.put("userId", u.getString("ID"));
                c.put("content", s(p, "content"));
                c.put("date", now());
                c.put("support", "1".equals(s(p, "isSupport")) ? 1 : 0);
                db.getJSONArray("comments").add(c);
                return null;
            }
            case "chapter_list": {
                JSONObject b = book(p, "ID");
                JSONArray list = new JSONArray();
                JSONArray chapters = arr(b, "chapters");
                for (int i = 0; i < chapters.size(); i++) {
                    JSONObject ch = chapters.getJSONObject(i);
                    JSONObject o = copy(ch, "title", "update_time");
                    o.put("chapter", i + 1);
                    o.put("chapterCN", chineseNumeral(i + 1));
                    o.put("access", readable(b, i, u) ? 1 : 0);
                    o.put("latest", i == chapters.size() - 1 ? 1 : 0);
                    list.add(o);
                }
                d.put("list", list);
                d.put("collect", has(u, "collect", b) ? 1 : 0);
                d.put("likes", b.getIntValue("likes"));
                d.put("hope_publish", has(u, "likes", b) ? 1 : 0);
                d.put("invest", type(b) == 0 ? 0 : 1);
                d.put("invest_status", String.valueOf(type(b)));
                return d;
            }
            case "chapter_detail": {
                JSONObject b = book(p, "ID");
                int i = num(need(p, "chapter"), 0) - 1;
                if (i < 0 || i >= arr(b, "chapters").size()) {
                    throw new Refuse("章节不存在", null);
                }
                if (!readable(b, i, u)) {
                    throw new Refuse("本章需购买后阅读", null);
                }
                JSONObject ch = arr(b, "chapters").getJSONObject(i);
                d.put("chapter", i + 1);
                d.put("title", ch.getString("title"));
                d.put("content", "<html><head><meta charset=\"utf-8\"></head><body><h3>" + ch.getString("title")
                        + "</h3>" + ch.getString("text") + "</body></html>");
                return new JSONArray(Collections.<Object>singletonList(d));
            }
            // ---- shelves and lists of a user ----
            case "bookshelf":
                return briefs(page(booksOf(arr(login(u), "collect")), p), u);
            case "book_order": {
                List<String> ids = new ArrayList<>();
                for (JSONObject o : orders(login(u))) {
                    if (!ids.contains(o.getString("bookId"))) {
                        ids.add(o.getString("bookId"));
                    }
                }
                return briefs(page(booksOf(ids), p), u);
            }
            case "settop": {
                String id = book(p, "ID").getString("ID");
                if (!arr(login(u), "collect").remove(id)) {
                    throw new Refuse("没有收藏这本书", null);
                }
                arr(u, "collect").add(0, id);
                return null;
            }
            case "delcollect":
                arr(login(u), "collect").remove(book(p, "ID").getString("ID"));
                return null;
            case "view_collect": {
                JSONObject who = s(p, "check_user").isEmpty() ? login(u) : find("users", "ID", s(p, "check_user"));
                if (who == null) {
                    throw new Refuse("用户不存在", null);
                }
                if (!"comment".equals(s(p, "category"))) {
                    return briefs(page(booksOf(arr(who, "collect")), p), u);
                }
                List<String> ids = new ArrayList<>();
                for (JSONObject c : rows("comments")) {
                    if (c.getString("userId").equals(who.getString("ID"))) {
                        ids.remove(c.getString("ID"));
                        ids.add(0, c.getString("ID"));
                    }
                }
                return briefs(page(booksOf(ids), p), u);
            }
            case "browser":
                return briefs(page(booksOf(arr(login(u), "history")), p), u);
            case "view_post_wants": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject b : booksOf(arr(login(u), "collect"))) {
                    if ((type(b) != 0) == "1".equals(s(p, "type"))) {
                        list.add(b);
                    }
                }
                return briefs(page(list, p), u);
            }
            case "view_launch": {
                JSONArray list = new JSONArray();
                List<JSONObject> launches = new ArrayList<>();
                login(u);
                for (JSONObject l : rows("launches")) {
                    if (l.getString("userId").equals(u.getString("ID"))
                            && (s(p, "type").isEmpty() || s(p, "type").equals(launchState(l)))) {
                        launches.add(l);
                    }
                }
                launches.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
                for (JSONObject l : page(launches, p)) {
                    list.add(launch(l, u));
                }
                return list;
            }
            case "launch": {
                JSONObject l = new JSONObject();
                l.put("ID", nextId());
                l.put("userId", login(u).getString("ID"));
                l.put("post_title", need(p, "book_name"));
                l.put("book_author", s(p, "book_author")); // the older proposal form leaves the author optional
                l.put("book_isbn", s(p, "book_isbn"));
                l.put("reason", s(p, "reason"));
                l.put("contact", s(p, "contact"));
                l.put("date", now());
                db.getJSONArray("launches").add(l);
                return null;
            }
            // ---- orders ----
            case "order_list_all":
            case "order_list": {
                JSONArray list = new JSONArray();
                List<JSONObject> chosen = new ArrayList<>();
                for (JSONObject o : orders(login(u))) {
                    int state = o.getIntValue("state");
                    String t = rec.equals("order_list_all") ? "" : s(p, "type");
                    if (t.isEmpty() || t.equals("2") && state == 0 || t.equals("1") && state == 1
                            || t.equals("3") && state == 2 && o.getIntValue("ping") == 0) {
                        chosen.add(o);
                    }
                }
                for (JSONObject o : page(chosen, p)) {
                    list.add(order(o));
                }
                return list;
            }
            case "support_details": {
                JSONObject o = ownOrder(p, u);
                JSONObject b = find("books", "ID", o.getString("bookId"));
                JSONObject top = order(o);
                JSONObject sponsor = find("users", "ID", b.getString("sponsor"));
                top.put("launch_user", sponsor == null ? "" : sponsor.getString("user_nicename"));
                JSONObject bottom = copy(o, "pay_type", "notify_time", "order_nu", "ping", "order_id");
                bottom.put("order_amount", o.getString("price"));
                d.put("top", top);
                d.put("center", copy(o, "contact", "telephone", "address_all", "note", "express_name", "logistics_id", "expressid"));
                d.put("bottom", bottom);
                return d;
            }
            case "del_order":
                db.getJSONArray("orders").remove(ownOrder(p, u));
                return null;
            case "order_comment": {
                JSONObject o = ownOrder(p, u);
                if (s(p, "content").isEmpty()) {
                    throw new Refuse("请输入您的评价", null);
                }
                o.put("review", s(p, "content"));
                o.put("ping", 1);
                return null;
            }
            case "view_order_comment": {
                JSONObject o = ownOrder(p, u);
                if (o.getIntValue("ping") == 0) {
                    throw new Refuse("该订单还没有评价", null);
                }
                d = order(o);
                JSONObject review = new JSONObject();
                review.put("content", o.getString("review"));
                d.put("comment", new JSONArray(Collections.<Object>singletonList(review)));
                return d;
            }
            // ---- messages and version ----
            case "interact":
                return page(interactions(login(u)), p);
            case "get_system_message": {
                JSONArray list = new JSONArray();
                for (JSONObject m : page(rows("messages"), p)) {
                    JSONObject o = copy(m, "messageId", "title", "content", "sent_time", "type");
                    o.put("url", abs(m.getString("url")));
                    list.add(o);
                }
                return list;
            }
            case "get_update_message": {
                JSONObject v = copy(db.getJSONObject("version"), "curVer", "adapterVer", "updateStr");
                v.put("url", abs(db.getJSONObject("version").getString("url")));
                return v;
            }
            // ---- accounts ----
            case "login":
                return userOut(signIn(p));
            case "register":
                return register(p);
            case "password_reset":
                if (!s(p, "verify").isEmpty()) {
                    JSONObject who = find("users", "user_telphone", asked.get(s(p, "udid")));
                    if (who == null) {
                        throw new Refuse("验证码错误", null);
                    }
                    need(p, "password");
                    checkCode(who.getString("user_telphone"), s(p, "verify"));
                    who.put("user_pass", s(p, "password"));
                    return null;
                }
                if (find("users", "user_telphone", need(p, "telphone")) == null) {
                    throw new Refuse("该手机号未注册", null);
                }
                sendCode(p);
                return null;
            case "verifycode":
                if (find("users", "user_telphone", need(p, "telphone")) != null) {
                    throw new Refuse("该手机号已被绑定", null);
                }
                sendCode(p);
                return null;
            case "phone_bind": {
                login(u);
                String phone = need(p, "telphone");
                JSONObject owner = find("users", "user_telphone", phone);
                if (owner != null && owner != u) {
                    throw new Refuse("该手机号已被绑定", null);
                }
                checkCode(phone, need(p, "verify"));
                u.put("user_telphone", phone);
                if (!s(p, "password").isEmpty()) {
                    u.put("user_pass", s(p, "password"));
                }
                return null;
            }
            case "user_edit":
                userEdit(login(u), p);
                return null;
            case "jpush_id_act":
                if (u != null) {
                    u.put("registrationID", s(p, "registrationID"));
                }
                return null;
            default:
                throw new Refuse("未知的请求: " + rec, null);
        }
    }

    // ---- accounts ----

    /** Password login by phone or login name, or third-party login by type and openid (which makes the account). */
    private JSONObject signIn(Map<String, String> p) {
        String type = s(p, "type");
        if (type.isEmpty()) {
            String name = need(p, "username");
            String password = need(p, "password");
            for (JSONObject u : rows("users")) {
                if ((name.equals(u.getString("user_telphone")) || name.equals(u.getString("user_login")))
                        && password.equals(u.getString("user_pass"))) {
                    return u;
                }
            }
            throw new Refuse("用户名或密码错误", null);
        }
        String openid = s(p, "openid");
        if (openid.isEmpty()) {
            throw new Refuse("缺少参数 openid", null);
        }
        for (JSONObject u : rows("users")) {
            if (type.equals(u.getString("type")) && openid.equals(u.getString("openid"))) {
                return u;
            }
        }
        JSONObject u = new JSONObject();
        u.put("ID", nextId());
        u.put("type", type);
        u.put("openid", openid);
        u.put("user_nicename", s(p, "nickname"));
        u.put("logourl", s(p, "photo"));
        u.put("user_telphone", "");
        db.getJSONArray("users").add(u);
        return u;
    }

    /** The three steps that share "register": ask a code (telphone), check it (verify), make the account. */
    private Object register(Map<String, String> p) {
        if (!s(p, "verify").isEmpty()) {
            verified.add(checkCode(asked.get(s(p, "udid")), s(p, "verify")));
            return null;
        }
        if (!s(p, "telphone").isEmpty()) {
            if (find("users", "user_telphone", s(p, "telphone")) != null) {
                throw new Refuse("该手机号已注册", null);
            }
            sendCode(p);
            return null;
        }
        String phone = need(p, "phone");
        if (find("users", "user_telphone", phone) != null) {
            throw new Refuse("该手机号已注册", null);
        }
        if (!verified.contains(phone)) {
            throw new Refuse("请先验证手机号", null);
        }
        JSONObject u = new JSONObject();
        u.put("ID", nextId());
        u.put("user_telphone", phone);
        u.put("user_nicename", need(p, "nickname"));
        u.put("user_pass", need(p, "password"));
        db.getJSONArray("users").add(u);
        verified.remove(phone);
        return userOut(u);
    }

    private void sendCode(Map<String, String> p) {
        String phone = s(p, "telphone");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        asked.put(s(p, "udid"), phone);
        System.out.println("[StubServer] SMS code for " + phone + ": " + code);
    }

    /** Uses up the code made for the phone; returns the phone. */
    private String checkCode(String phone, String code) {
        if (phone == null || code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Refuse("验证码错误", null);
        }
        codes.remove(phone);
        return phone;
    }

    private void userEdit(JSONObject u, Map<String, String> p) {
        if (p.containsKey("nickname")) {
            if (s(p, "nickname").isEmpty()) {
                throw new Refuse("昵称不能为空", null);
            }
            if (u.getIntValue("name_changed") == 1) {
                throw new Refuse("昵称只能修改一次", null);
            }
            u.put("user_nicename", s(p, "nickname"));
            u.put("name_changed", 1);
        } else if (p.containsKey("user_sex")) {
            u.put("user_sex", need(p, "user_sex"));
        } else if (p.containsKey("user_birthday")) {
            u.put("user_birthday", need(p, "user_birthday"));
        } else if (p.containsKey("head_photo")) {
            u.put("logourl", need(p, "head_photo"));
        } else if (p.containsKey("password")) {
            if (u.getString("user_pass") != null && !u.getString("user_pass").equals(s(p, "old_password"))) {
                throw new Refuse("原密码错误", null);
            }
            u.put("user_pass", need(p, "password"));
        } else if (p.containsKey("user_option")) {
            JSONObject f = new JSONObject();
            f.put("userId", u.getString("ID"));
            f.put("content", need(p, "user_option"));
            f.put("date", now());
            db.getJSONArray("feedback").add(f);
        } else {
            throw new Refuse("缺少修改内容", null);
        }
    }

    private JSONObject userOut(JSONObject u) {
        JSONObject o = copy(u, "ID", "user_nicename", "user_birthday", "user_sex", "user_telphone", "name_changed");
        o.put("logourl", abs(u.getString("logourl")));
        return o;
    }

    private Response photo(Map<String, String> p, Map<String, String> upload) throws IOException {
        JSONObject out = new JSONObject();
        JSONObject u = find("users", "ID", s(p, "userId"));
        String tmp = upload.get("avatarphoto");
        if (u == null || tmp == null) {
            out.put("result", "0");
            out.put("message", u == null ? "请先登录" : "缺少参数 avatarphoto");
            return json(out);
        }
        String name = s(p, "avatarphoto");
        String path = "static/upload/" + u.getString("ID") + "_" + nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        files.put(path, Files.readAllBytes(Paths.get(tmp)));
        u.put("logourl", path);
        out.put("result", "1");
        out.put("message", "上传成功");
        out.put("logourl", abs(path));
        return json(out);
    }

    // ---- books ----

    private List<JSONObject> books(String state) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : rows("books")) {
            if (state == null || state.equals(b.getString("state"))) {
                list.add(0, b); // newest (last seeded) first
            }
        }
        return list;
    }

    private JSONObject book(Map<String, String> p, String key) {
        JSONObject b = find("books", "ID", need(p, key));
        if (b == null) {
            throw new Refuse("书籍不存在", null);
        }
        return b;
    }

    private List<JSONObject> booksOf(List<?> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : ids) {
            JSONObject b = find("books", "ID", String.valueOf(id));
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    /** 0 new book, 1 crowdfunding, 2 crowdfunding finished (also the status "muInfo" carries). */
    private static int type(JSONObject b) {
        return "crowdfunding".equals(b.getString("state")) ? 1 : "finished".equals(b.getString("state")) ? 2 : 0;
    }

    private List<JSONObject> favoured() {
        List<JSONObject> list = books(null);
        list.sort((a, b) -> (b.getIntValue("likes") + collectors(b)) - (a.getIntValue("likes") + collectors(a)));
        return list;
    }

    private int collectors(JSONObject b) {
        int n = 0;
        for (JSONObject u : rows("users")) {
            n += has(u, "collect", b) ? 1 : 0;
        }
        return n;
    }

    private List<JSONObject> matching(String keywords) {
        String k = keywords.toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : books(null)) {
            String text = b.getString("post_title") + " " + b.getString("translated_term") + " " + b.getString("book_author")
                    + " " + b.getString("post_content");
            for (JSONObject t : termsOf(b)) {
                text += " " + t.getString("name");
            }
            if (text.toLowerCase(Locale.ROOT).contains(k)) {
                list.add(b);
            }
        }
        return list;
    }

    /** Books of a category, tag or language term. */
    private List<JSONObject> inTerm(String termId) {
        JSONObject term = find("terms", "term_id", termId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : books(null)) {
            if (termId.equals(b.getString("term_id")) || arr(b, "tags").contains(termId)
                    || term != null && term.getString("name").equals(b.getString("Source_language"))) {
                list.add(b);
            }
        }
        return list;
    }

    /** All books (but the one given), those sharing its category or tags first. */
    private List<JSONObject> related(String termId, JSONObject book) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : books(null)) {
            if (b != book) {
                list.add(b);
            }
        }
        list.sort((a, b) -> closeness(b, termId, book) - closeness(a, termId, book));
        return list;
    }

    private int closeness(JSONObject b, String termId, JSONObject book) {
        int n = b.getString("term_id").equals(termId) ? 2 : 0;
        if (book != null) {
            for (Object t : arr(book, "tags")) {
                n += arr(b, "tags").contains(t) ? 1 : 0;
            }
        }
        return n;
    }

    private boolean readable(JSONObject b, int chapter, JSONObject u) {
        return type(b) == 0 || chapter < b.getIntValue("free") || u != null && paid.contains(u.getString("ID") + "/" + b.getString("ID"));
    }

    private JSONObject bookList(List<JSONObject> books, Map<String, String> p, JSONObject u) {
        JSONObject o = new JSONObject();
        o.put("count", books.size());
        o.put("list", briefs(page(books, p), u));
        return o;
    }

    private JSONArray briefs(List<JSONObject> books, JSONObject u) {
        JSONArray list = new JSONArray();
        for (JSONObject b : books) {
            list.add(brief(b, u));
        }
        return list;
    }

    /** A book as the lists read it (BookIntroduce, BookshelfBean, CollectionBean, TopBannerBean). */
    private JSONObject brief(JSONObject b, JSONObject u) {
        JSONObject o = copy(b, "ID", "post_title", "book_author", "Source_language", "term_id", "post_content",
                "book_rec", "total_mark", "mark_resource", "recommend");
        JSONObject term = find("terms", "term_id", b.getString("term_id"));
        o.put("term_name", term == null ? "" : term.getString("name"));
        o.put("title_CN", b.getString("post_title"));
        o.put("img_src", abs(b.getString("img_src")));
        o.put("tag", tags(termsOf(b)));
        o.put("chapter_num", arr(b, "chapters").size());
        o.put("sub", 1);
        o.put("type", type(b));
        o.put("url", "");
        if (type(b) != 0) {
            JSONObject mu = copy(b, "target", "got", "support", "dayLeft");
            float target = b.getFloatValue("target");
            mu.put("progress", String.format(Locale.US, "%.1f", target > 0 ? b.getFloatValue("got") * 100 / target : 0f));
            mu.put("status", String.valueOf(type(b)));
            mu.put("chapter_status", type(b) == 2 ? 1 : 0);
            mu.put("url", abs("page/mu_plan"));
            o.put("muInfo", mu);
            o.put("url", abs("page/mu_plan") + "?system=2&userId=" + (u == null ? "" : u.getString("ID")) + "&ID=" + b.getString("ID"));
        }
        return o;
    }

    /** BookInfo: head, story, crowdfunding progress, three related books and three newest comments. */
    private JSONObject info(JSONObject b, JSONObject u) {
        if (u != null) {
            arr(u, "history").remove(b.getString("ID"));
            arr(u, "history").add(0, b.getString("ID"));
        }
        JSONObject head = brief(b, u);
        head.putAll(copy(b, "translated_term", "translator", "Source_press", "Source_date", "book_isbn", "auth_introduce", "jianpin"));
        head.put("likes", String.valueOf(b.getIntValue("likes")));
        head.put("is_hope", has(u, "likes", b) ? "1" : "0");
        head.put("is_wanted", has(u, "collect", b) ? 1 : 0);
        head.put("is_collect", has(u, "collect", b) ? "1" : "0");
        head.put("ebook", u != null && paid.contains(u.getString("ID") + "/" + b.getString("ID")) ? 1 : 0);
        JSONObject sponsor = find("users", "ID", b.getString("sponsor"));
        if (sponsor != null) {
            JSONObject o = new JSONObject();
            o.put("sponsorId", sponsor.getString("ID"));
            o.put("sponsorNickname", sponsor.getString("user_nicename"));
            o.put("sponsorLogo", abs(sponsor.getString("logourl")));
            head.put("sponsor", o);
        }
        head.put("share_title", b.getString("post_title"));
        String intro = b.getString("post_content");
        head.put("share_text", intro.length() > 40 ? intro.substring(0, 40) + "…" : intro);
        head.put("share_url", abs("share/book?ID=" + b.getString("ID")));
        head.put("share_imageUrl", abs(b.getString("img_src")));
        JSONObject d = new JSONObject();
        d.put("head", head);
        d.put("story", b.getJSONObject("story"));
        JSONArray steps = new JSONArray();
        if (type(b) != 0) {
            JSONObject mu = head.getJSONObject("muInfo");
            d.put("progress", "已筹 " + mu.getString("got") + " 元，完成 " + mu.getString("progress") + "%，" + mu.getString("support") + " 人支持");
            for (int i = 0; i < STEPS.length; i++) {
                JSONObject step = new JSONObject();
                boolean done = i < b.getIntValue("steps");
                step.put("name", STEPS[i]);
                step.put("finished", done ? 1 : 0);
                step.put("finishDate", done ? b.getString("Source_date") : "");
                step.put("content", STEPS[i] + (done ? "已完成" : "进行中"));
                step.put("updateUser", sponsor == null ? "" : sponsor.getString("user_nicename"));
                steps.add(step);
            }
        } else {
            d.put("progress", b.getIntValue("likes") + " 人想要出版这本书");
        }
        d.put("progressInfo", steps);
        d.put("hot", briefs(related(b.getString("term_id"), b).subList(0, 3), u));
        JSONArray comments = new JSONArray();
        for (JSONObject c : comments(b, false)) {
            if (comments.size() < 3) {
                comments.add(comment(c, u));
            }
        }
        d.put("comment", comments);
        return d;
    }

    private List<JSONObject> termsOf(JSONObject b) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : arr(b, "tags")) {
            JSONObject t = find("terms", "term_id", String.valueOf(id));
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }

    private List<JSONObject> terms(String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : rows("terms")) {
            if (kind.equals(t.getString("kind"))) {
                list.add(t);
            }
        }
        return list;
    }

    /** The tag row shows one batch of tags at a time. */
    private static List<JSONObject> batch(List<JSONObject> tags) {
        return tags.subList(0, Math.min(TAG_BATCH, tags.size()));
    }

    /** Tags as TypeTag. */
    private JSONArray tags(List<JSONObject> terms) {
        JSONArray list = new JSONArray();
        for (JSONObject t : terms) {
            JSONObject o = copy(t, "term_id", "name");
            o.put("color", s(t, "color").replace("#", "")); // the app puts the '#' before it
            o.put("term_name", t.getString("name"));
            o.put("img_src", abs("static/tag/" + t.getString("term_id") + ".png"));
            list.add(o);
        }
        return list;
    }

    private JSONArray images(List<?> images) {
        JSONArray list = new JSONArray();
        for (Object i : images) {
            JSONObject o = copy((JSONObject) i, "title", "type");
            o.put("img", abs(((JSONObject) i).getString("img")));
            o.put("url", abs(((JSONObject) i).getString("url")));
            list.add(o);
        }
        return list;
    }

    // ---- comments, orders, launches, messages ----

    /** The book's comments, newest first. */
    private List<JSONObject> comments(JSONObject b, boolean supportOnly) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : rows("comments")) {
            if (c.getString("ID").equals(b.getString("ID")) && (!supportOnly || c.getIntValue("support") == 1)) {
                list.add(0, c);
            }
        }
        return list;
    }

    private JSONObject comment(JSONObject c, JSONObject u) {
        JSONObject o = copy(c, "comment_ID", "userId", "date", "content");
        JSONObject author = find("users", "ID", c.getString("userId"));
        o.put("nickname", author == null ? "" : author.getString("user_nicename"));
        o.put("logourl", author == null ? "" : abs(author.getString("logourl")));
        List<JSONObject> all = comments(find("books", "ID", c.getString("ID")), false);
        o.put("lou", String.valueOf(all.size() - all.indexOf(c)));
        o.putAll(praise(c, u));
        return o;
    }

    private JSONObject praise(JSONObject c, JSONObject u) {
        JSONObject o = new JSONObject();
        o.put("is_zan", u != null && arr(c, "praised").contains(u.getString("ID")) ? "1" : "0");
        o.put("zan", String.valueOf(arr(c, "praised").size()));
        return o;
    }

    /** Replies and praises that other readers left on the user's comments, newest first. */
    private List<JSONObject> interactions(JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        String me = u.getString("ID");
        for (JSONObject c : rows("comments")) {
            JSONObject mine = find("comments", "comment_ID", c.getString("parent_id"));
            if (mine != null && me.equals(mine.getString("userId")) && !me.equals(c.getString("userId"))) {
                list.add(interaction(c.getString("userId"), c, c.getString("content"), mine));
            }
            if (me.equals(c.getString("userId"))) {
                for (Object by : arr(c, "praised")) {
                    if (!me.equals(by)) {
                        list.add(interaction((String) by, c, "赞了你的评论", c));
                    }
                }
            }
        }
        list.sort((a, b) -> b.getString("comment_date").compareTo(a.getString("comment_date")));
        return list;
    }

    private JSONObject interaction(String from, JSONObject c, String text, JSONObject mine) {
        JSONObject who = find("users", "ID", from);
        JSONObject b = find("books", "ID", c.getString("ID"));
        JSONObject o = new JSONObject();
        o.put("userId", from);
        o.put("user_nicename", who.getString("user_nicename"));
        o.put("user_nicenametext", find("users", "ID", mine.getString("userId")).getString("user_nicename")); // the one quoted
        o.put("logosrc", abs(who.getString("logourl")));
        o.put("comment_ID", c.getString("comment_ID"));
        o.put("comment_post_ID", c.getString("ID"));
        o.put("comment_date", c.getString("date"));
        o.put("comment_content", text);
        o.put("reply", mine.getString("content"));
        o.put("post_title", b.getString("post_title"));
        return o;
    }

    /** The user's orders, newest first. */
    private List<JSONObject> orders(JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : rows("orders")) {
            if (o.getString("userId").equals(u.getString("ID"))) {
                list.add(o);
            }
        }
        list.sort((a, b) -> b.getString("notify_time").compareTo(a.getString("notify_time")));
        return list;
    }

    private JSONObject ownOrder(Map<String, String> p, JSONObject u) {
        JSONObject o = find("orders", "order_id", need(p, "order_id"));
        if (o == null || !o.getString("userId").equals(login(u).getString("ID"))) {
            throw new Refuse("订单不存在", null);
        }
        return o;
    }

    private JSONObject order(JSONObject o) {
        JSONObject b = find("books", "ID", o.getString("bookId"));
        JSONObject r = copy(o, "order_id", "content", "price", "state", "ping", "expressid", "logistics_id");
        r.put("posts_id", b.getString("ID"));
        r.put("title_CN", b.getString("post_title"));
        r.put("img_src", abs(b.getString("img_src")));
        r.put("is_logistics", s(o, "expressid").isEmpty() ? 0 : 1);
        r.put("delete", o.getIntValue("state") >= 2 ? 1 : 0);
        return r;
    }

    /** Launch tab: "0" reviewing, "1" new book, "2" crowdfunding, "3" finished. */
    private String launchState(JSONObject l) {
        JSONObject b = find("books", "ID", s(l, "bookId"));
        return b == null ? "0" : String.valueOf(type(b) == 0 ? 1 : type(b) + 1);
    }

    /** A launched book: the book once it is in the library, else the proposal (type 4, under review). */
    private JSONObject launch(JSONObject l, JSONObject u) {
        JSONObject b = find("books", "ID", s(l, "bookId"));
        if (b != null) {
            return brief(b, u);
        }
        JSONObject o = copy(l, "ID", "post_title", "book_author", "book_isbn");
        o.put("post_content", l.getString("reason"));
        o.put("type", 4);
        o.put("sub", 0);
        o.put("tag", new JSONArray());
        return o;
    }

    // ---- images, pages, the update file ----

    private Response image(String path) throws IOException {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            boolean cover = path.contains("cover");
            BufferedImage img = new BufferedImage(cover ? 90 : 64, cover ? 120 : 64, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            files.put(path, bytes);
        }
        return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : getMimeTypeForFile(path),
                new ByteArrayInputStream(bytes), bytes.length);
    }

    private Response page(String path, Map<String, String> p) {
        if (path.equals("page/download")) {
            byte[] apk = new byte[256 * 1024];
            new Random(1).nextBytes(apk);
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                    new ByteArrayInputStream(apk), apk.length);
        }
        String name = path.substring(path.indexOf('/') + 1);
        JSONObject b = find("books", "ID", s(p, "ID"));
        JSONObject text = db.getJSONObject("pages").getJSONObject(name);
        String title = text != null ? text.getString("title") : path.startsWith("share/") ? "分享的书单" : name;
        StringBuilder body = new StringBuilder(text == null ? "" : "<p>" + text.getString("text") + "</p>");
        if (name.equals("mu_plan") && b != null && type(b) != 0) {
            JSONObject mu = brief(b, null).getJSONObject("muInfo");
            title = b.getString("post_title");
            body.append("<p>众筹目标 ").append(mu.getString("target")).append(" 元，已筹 ").append(mu.getString("got"))
                    .append(" 元，").append(mu.getString("support")).append(" 人支持</p>")
                    .append("<p><a id=\"pay\" href=\"").append(abs("page/pay_success")).append("?ID=").append(b.getString("ID"))
                    .append("\">支持 ¥").append(b.getString("price")).append("</a></p>");
        } else if (path.startsWith("share/")) {
            JSONObject u = find("users", "ID", s(p, "userId"));
            List<JSONObject> list = !s(p, "ID").isEmpty() ? booksOf(Arrays.asList(s(p, "ID").split(",")))
                    : u != null ? booksOf(arr(u, "collect")) : books("1".equals(s(p, "type")) ? "finished" : "crowdfunding");
            for (JSONObject book : list) {
                body.append("<p>").append(book.getString("post_title")).append(" · ").append(book.getString("book_author")).append("</p>");
            }
        } else {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("token")) {
                    body.append("<p>").append(e.getKey()).append(": ").append(e.getValue()).append("</p>");
                }
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>");
    }

    // ---- helpers ----

    private Response json(JSONObject o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toJSONString());
    }

    private String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : base + path;
    }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject o : rows(table)) {
            if (value != null && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : db.getJSONArray(table)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static JSONArray arr(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    private static boolean has(JSONObject u, String key, JSONObject b) {
        return u != null && arr(u, key).contains(b.getString("ID"));
    }

    private static void toggle(JSONArray list, String id) {
        if (!list.remove(id)) {
            list.add(0, id);
        }
    }

    private static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, from.get(k));
        }
        return o;
    }

    private static String s(Map<String, ?> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString().trim();
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (!s(p, k).isEmpty()) {
                return s(p, k);
            }
        }
        return "";
    }

    private static String need(Map<String, String> p, String key) {
        if (s(p, key).isEmpty()) {
            throw new Refuse("缺少参数 " + key, null);
        }
        return s(p, key);
    }

    private static JSONObject login(JSONObject u) {
        if (u == null) {
            throw new Refuse("请先登录", null);
        }
        return u;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The slice asked for by page and page_size (or limit), or by offset and size. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int size = Math.max(1, num(first(p, "page_size", "limit", "size"), PAGE_SIZE));
        int from = Math.max(0, p.containsKey("offset") ? num(s(p, "offset"), 0) : (num(s(p, "page"), 1) - 1) * size);
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    /** A number from 1 to 99 in Chinese numerals: 3 is "三", 12 is "十二", 40 is "四十". */
    private static String chineseNumeral(int n) {
        String digits = "零一二三四五六七八九";
        String ones = n % 10 == 0 ? "" : digits.substring(n % 10, n % 10 + 1);
        if (n < 10) {
            return ones;
        }
        return (n < 20 ? "" : digits.substring(n / 10, n / 10 + 1)) + "十" + ones;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
