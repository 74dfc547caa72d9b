/*
 * Serves HTTP on loopback through one handler that routes by path. Tracker uploads are counted
 * with their raw JSON body, image paths get a generated 48x48 PNG, and page paths get a
 * placeholder HTML page, where pay/h5 with an app_order_id also records an H5 order. Every other
 * call is parsed from the form body, with query parameters overriding fields of the same name. It
 * is then counted and answered by answer() under the accounts lock, and gets a 404 when no handler
 * claims it. Account and content state are guarded by the accounts monitor. Hit counts, the pay
 * mode and the update answer use this object's own lock, and the test hooks change state under the
 * same locks.
 */
package com.calrarex.pay.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the SDK's backend (sign-in, billing and content service): a plain HTTP server on
 * 127.0.0.1 that keeps its state in memory and answers the calls of RPCClient, RpcForumClient and
 * RpcOemClient in their wire format (form POST in, JSON out), plus the message websocket, the
 * trackers' upload paths and the download page (static/).
 * Run: main [port]; tests: {@link #start()}, then the hooks below.
 */
public class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final AccountApi accounts = new AccountApi();
    final ContentApi content = new ContentApi(accounts);
    private final Map<String, Integer> hits = new HashMap<String, Integer>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();
    private HttpServer http;
    private ExecutorService pool;
    private MsgSocket socket;
    private int payInterface = 1;
    private Map<String, Object> update;

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in backend: " + server.baseUrl() + "  (message socket " + server.socketUrl() + ")");
    }

    /** Starts on a free loopback port. */
    public static StandInServer start() throws Exception {
        return start(0);
    }

    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer();
        server.socket = new MsgSocket(server.accounts);
        server.socket.begin();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server.new Handler());
        server.pool = Executors.newCachedThreadPool();
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** As msg_function_url gives it: host:port/path, no scheme. */
    public String socketUrl() {
        return "127.0.0.1:" + socket.getPort() + "/msg";
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
        try {
            socket.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------- test hooks ----------------

    /**
     * Calls received by name: an RPCClient method, "forum/x", "oem/x", "statistic" and "statistic:<type>", "tracking/async",
     * "user_actions/add", "useractive" and "useractive:events" (a flush); the trackers' form holds their "body".
     */
    public synchronized int count(String name) {
        Integer n = hits.get(name);
        return n == null ? 0 : n;
    }

    /** The last form posted to that name (as in count), or null. */
    public synchronized Map<String, String> lastForm(String name) {
        return lastForms.get(name);
    }

    /** The last code "sent" to the phone, or null. */
    public String codeSentTo(String mobile) {
        synchronized (accounts) {
            return accounts.codes.get(mobile);
        }
    }

    /** Frames the message socket has received, oldest first. */
    public List<String> socketFrames() {
        synchronized (socket.frames) {
            return new ArrayList<String>(socket.frames);
        }
    }

    /** A registered account; returns its uid. */
    public int addAccount(String account, String password, String mobile) {
        synchronized (accounts) {
            return accounts.create(account, password, mobile, 1).uid;
        }
    }

    /** Balances in hundredths; money is also the coins (papa_money) the next login answers. */
    public void setWallet(int uid, int money, int redEnvelope) {
        synchronized (accounts) {
            AccountApi.Account a = accounts.byUid.get(uid);
            a.money = money;
            a.red = redEnvelope;
        }
    }

    /** Gives the account a coupon worth money hundredths; returns its id. */
    public String addCoupon(int uid, int money) {
        synchronized (accounts) {
            String id = "C" + (accounts.nextCouponId++);
            accounts.byUid.get(uid).couponList.put(id, money);
            return id;
        }
    }

    /** A notice for every account of every game; forced ones show at login. Returns its id. */
    public String addNotice(String title, String richText, boolean forced) {
        synchronized (accounts) {
            return (String) accounts.addNotice(title, richText, forced, null).get("id");
        }
    }

    /** An H5 notice (show_type 2) for every account: login opens its page, served here. Returns the page URL. */
    public String addH5Notice(String title) {
        synchronized (accounts) {
            return (String) accounts.addNotice(title, "", false, baseUrl()).get("h5_url");
        }
    }

    /** What adverPerfectAccount answers from now on (LoginAdBean show_type 1/2/3, jump URL; a null URL: the default). */
    public void setLoginAd(int showType, String jumpUrl) {
        synchronized (accounts) {
            String img = baseUrl() + "/static/img/";
            accounts.loginAd = jumpUrl == null ? null
                    : AccountApi.map("show_type", showType, "bmg_jump_url", jumpUrl, "title_jump_url", jumpUrl,
                    "title_icon", img + "ad_icon.png", "title_btn_icon", img + "ad_btn.png", "big_landscape_img",
                    img + "ad_landscape.png", "big_portrait_img", img + "ad_portrait.png", "big_close_img", img + "close.png");
        }
    }

    /** The big-image ad every login answer carries from now on (LoginAd; showNum a day), or none when skId is 0. */
    public void setLoginBigAd(int skId, int showNum, String jumpUrl) {
        synchronized (accounts) {
            accounts.loginBigAd = skId == 0 ? null : AccountApi.map("sk_id", skId, "show_num", showNum,
                    "show_millisecond", 3000, "jump_url", jumpUrl, "horizontal_img", baseUrl() + "/static/img/ad.png",
                    "vertical_img", baseUrl() + "/static/img/ad.png", "close_img", baseUrl() + "/static/img/close.png");
        }
    }

    /** The login rule every login answer carries (play_game / pay_game 1 = guide first, guide pages served here). */
    public void setRule(int playGame, int payGame) {
        synchronized (accounts) {
            accounts.rule.put("play_game", playGame);
            accounts.rule.put("pay_game", payGame);
            accounts.rule.put("play_guide_url", baseUrl() + "/static/guide/play.html");
            accounts.rule.put("pay_guide_url", baseUrl() + "/static/guide/pay.html");
        }
    }

    /** A post by uid in the game's forum, with pictures at these URLs (rs_list "pic"); returns its pid. */
    public int addPost(String appKey, int uid, String subject, String... pics) {
        synchronized (accounts) {
            return content.addPost(appKey, uid, subject, pics);
        }
    }

    /** A post carrying a video (rs_list type "video", raw at this stand-in); returns the video URL. */
    public String addVideoPost(String appKey, String subject) {
        synchronized (accounts) {
            ContentApi.Post p = content.post(content.addPost(appKey, 1, subject));
            p.video = baseUrl() + "/video/" + p.pid + ".mp4";
            return p.video;
        }
    }

    /** A gift in the game (type "1".."5", claim url, coins a type-4 claim needs); returns its id. */
    public int addGift(String appKey, String name, String type, int stock, String url, int coins) {
        synchronized (accounts) {
            return content.addGift(appKey, name, type, stock, url, coins);
        }
    }

    /** Makes the gift expired (its codes then show as expired). */
    public void expireGift(int id) {
        synchronized (accounts) {
            content.gifts.get(id).end = System.currentTimeMillis() / 1000 - 60;
        }
    }

    /** loadPayType answers H5 pay (pay_interface 2) at baseUrl()/pay/h5, or native. */
    public synchronized void setPayH5(boolean h5) {
        payInterface = h5 ? 2 : 1;
    }

    /** getPayInfo offers the picker page baseUrl()/pay/picker (ad.pay_html), or none. */
    public void setPayPage(boolean page) {
        synchronized (accounts) {
            content.payHtml = page ? baseUrl() + "/pay/picker" : "";
        }
    }

    /** checkUpdate answers this update from now on: type 1 forced, 2 weak. */
    public synchronized void setUpdate(int type, String sdkPackage, int sdkVersion) {
        update = new LinkedHashMap<String, Object>();
        update.put("game_upgrade_type", type);
        update.put("sdk_package", sdkPackage);
        update.put("sdk_version", sdkVersion + "");
    }

    /** Orders as recorded (order_id, uid, pay_rmb, pay_type, app_order_id, paid ...), oldest first. */
    public List<Map<String, Object>> orders() {
        synchronized (accounts) {
            return new ArrayList<Map<String, Object>>(content.orders.values());
        }
    }

    /** Marks the order paid and takes its price from the account; false for an unknown or paid order. */
    public boolean markPaid(String orderId) {
        synchronized (accounts) {
            return content.markPaid(orderId);
        }
    }

    // ---------------- HTTP ----------------

    class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) {
            try {
                String path = ex.getRequestURI().getPath();
                String name = path.startsWith("/") ? path.substring(1) : path;
                byte[] body = read(ex.getRequestBody());
                if (name.equals("tracking/async") || name.equals("user_actions/add") || name.equals("useractive")) {
                    String json = new String(body, "UTF-8");
                    Map<String, String> form = new HashMap<String, String>();
                    form.put("body", json);
                    record(json.startsWith("{\"events\":") ? name + ":events" : name, form);
                    send(ex, 200, "application/json", "{\"code\":0}".getBytes("UTF-8"));
                    return;
                }
                if (name.startsWith("static/img/")) {
                    send(ex, 200, "image/png", png());
                    return;
                }
                Map<String, String> form = parse(new String(body, "UTF-8"));
                form.putAll(parse(ex.getRequestURI().getRawQuery()));
                if (name.startsWith("static/") || name.startsWith("pay/") || name.startsWith("forum/posts/")) {
                    if (name.equals("pay/h5") && form.containsKey("app_order_id")) {
                        synchronized (accounts) {
                            content.h5Order(form);
                        }
                    }
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                            + name + "</h1></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
                    return;
                }
                record(name, form);
                if (name.equals("statistic")) {
                    record(name + ":" + form.get("type"), form);
                }
                Object answer;
                synchronized (accounts) {
                    answer = answer(name, form);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", ("no such call: " + name).getBytes("UTF-8"));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } catch (Exception ignored) {
                    ex.close();
                }
            }
        }
    }

    private synchronized void record(String name, Map<String, String> form) {
        hits.put(name, count(name) + 1);
        lastForms.put(name, form);
    }

    private Object answer(String name, Map<String, String> f) {
        if (name.startsWith("forum/") || name.startsWith("oem/")) {
            return content.handle(name, f);
        }
        if (name.equals("getRootUrl")) {
            Map<String, Object> urls = new LinkedHashMap<String, Object>();
            for (String key : new String[]{"sdk_function_url", "data_function_url", "wufan_pay_function_url",
                    "forum_function_url", "lb_data_function_url", "cp_role_info_url"}) {
                urls.put(key, baseUrl());
            }
            urls.put("msg_function_url", socketUrl());
            return common(urls);
        } else if (name.equals("getResousIcon")) {
            return common(AccountApi.map("brand_logo", baseUrl() + "/static/img/brand_logo.png",
                    "right_brand_logo", baseUrl() + "/static/img/right_brand_logo.png",
                    "full_logo", baseUrl() + "/static/img/full_logo.png"));
        } else if (name.equals("loadPayType")) {
            synchronized (this) {
                return common(AccountApi.map("pay_interface", payInterface,
                        "pay_html", payInterface == 2 ? baseUrl() + "/pay/h5" : ""));
            }
        } else if (name.equals("checkUpdate")) {
            synchronized (this) {
                return AccountApi.envelope(0, update);
            }
        } else if (name.equals("statistic") || name.equals("sendPoint") || name.equals("getRoleAdd")
                || name.equals("roleDataAdd")) {
            return AccountApi.envelope(0, new HashMap<String, Object>());
        } else if (name.equals("getPayInfo") || name.equals("papaPay")) {
            return content.handle(name, f);
        }
        return accounts.handle(name, f, content);
    }

    static Map<String, Object> common(Object info) {
        return AccountApi.map("error", 0, "data", AccountApi.map("is_success", true, "info", info));
    }

    static Map<String, String> parse(String s) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return form;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
