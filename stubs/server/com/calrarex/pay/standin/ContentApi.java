/*
 * Keeps games, gifts, claimed codes, forum posts and orders in memory and answers the forum, gift
 * and payment calls as nested maps ready for JSON. game() builds a game the first time an app key
 * is seen, seeding three gifts and twelve posts, and files it under both the key and its forum id.
 * Gift, post and code ids all come from the one nextId counter, so they never collide. Anonymous
 * callers can list a forum and read gifts, but other forum and gift calls and all payment calls
 * need an account from auth(). A payment only records an unpaid order; markPaid() later takes the
 * remaining price from the matching balance and drops the used coupons.
 */
package com.calrarex.pay.standin;

import com.calrarex.pay.standin.AccountApi.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.calrarex.pay.standin.AccountApi.map;
import static com.calrarex.pay.standin.AccountApi.parse;

/**
 * Stands in for the SDK's backend: the content and billing side. Each game (app_key) gets a
 * forum and gifts on first sight; gift codes come out of stock and belong to the account;
 * orders are recorded unpaid until a test marks one paid. Callers hold the AccountApi lock.
 */
class ContentApi {

    static class Game {
        int id;
        int fid;
        String name;
        final List<Gift> gifts = new ArrayList<Gift>();
        final List<Post> posts = new ArrayList<Post>();
        final Map<Integer, Long> followers = new HashMap<Integer, Long>();
    }

    static class Gift {
        int id;
        int stock;
        long end;
        String name;
        String content;
        String type = "1";
        String url = "";
        int coins;
        Game game;
    }

    static class Cdk {
        int id;
        int uid;
        String code;
        Gift gift;
        boolean deleted;
    }

    static class Post {
        int pid;
        int uid;
        int best;
        int first;
        long time;
        String subject;
        String tab;
        String video;
        boolean deleted;
        final List<String> pics = new ArrayList<String>();
        final Set<Integer> praise = new HashSet<Integer>();
        final Set<Integer> favorite = new HashSet<Integer>();
    }

    final Map<String, Game> games = new HashMap<String, Game>();
    final Map<Integer, Game> forums = new HashMap<Integer, Game>();
    final Map<Integer, Gift> gifts = new HashMap<Integer, Gift>();
    final List<Cdk> cdks = new ArrayList<Cdk>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    String payHtml = "";
    private final AccountApi accounts;
    private final Random random = new Random();
    private int nextId = 1;

    ContentApi(AccountApi accounts) {
        this.accounts = accounts;
    }

    Game game(String appKey) {
        Game g = games.get(appKey);
        if (g == null) {
            g = new Game();
            g.id = 1000 + games.size() + 1;
            g.fid = g.id + 1000;
            g.name = "游戏" + g.id;
            long now = System.currentTimeMillis() / 1000;
            String[][] seed = {{"新手礼包", "100"}, {"进阶礼包", "20"}, {"限量礼包", "1"}};
            for (String[] s : seed) {
                Gift gift = new Gift();
                gift.id = nextId++;
                gift.name = s[0];
                gift.stock = Integer.parseInt(s[1]);
                gift.content = s[0] + "：金币x1000，体力x50";
                gift.end = now + 30 * 24 * 3600;
                gift.game = g;
                g.gifts.add(gift);
                gifts.put(gift.id, gift);
            }
            for (int i = 1; i <= 12; i++) {
                Post p = new Post();
                p.pid = nextId++;
                p.uid = 1;
                p.first = i == 1 ? 1 : 0;
                p.tab = i % 2 == 0 ? "activity" : "";
                p.subject = (i == 1 ? "置顶：" : "活动") + i;
                p.time = now - (12 - i) * 3600;
                g.posts.add(p);
            }
            games.put(appKey, g);
            forums.put(g.fid, g);
        }
        return g;
    }

    int addGift(String appKey, String name, String type, int stock, String url, int coins) {
        Gift gift = new Gift();
        gift.id = nextId++;
        gift.name = name;
        gift.type = type;
        gift.stock = stock;
        gift.url = url;
        gift.coins = coins;
        gift.content = name + "：金币x1000";
        gift.end = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        gift.game = game(appKey);
        gift.game.gifts.add(gift);
        gifts.put(gift.id, gift);
        return gift.id;
    }

    int addPost(String appKey, int uid, String subject, String... pics) {
        Post p = new Post();
        p.pics.addAll(java.util.Arrays.asList(pics));
        p.pid = nextId++;
        p.uid = uid;
        p.tab = "";
        p.subject = subject;
        p.time = System.currentTimeMillis() / 1000;
        game(appKey).posts.add(p);
        return p.pid;
    }

    Post post(int pid) {
        for (Game g : games.values()) {
            for (Post p : g.posts) {
                if (p.pid == pid) {
                    return p;
                }
            }
        }
        return null;
    }

    Object handle(String name, Map<String, String> f) {
        Account a = accounts.auth(f);
        if (name.equals("getPayInfo") || name.equals("papaPay")) {
            return pay(name, a, f);
        } else if (name.startsWith("oem/")) {
            return map("data", oem(name.substring(4), a, f));
        } else if (name.equals("forum/getForumPlateData2")) {
            Game g = forums.containsKey(parse(f.get("fid"))) ? forums.get(parse(f.get("fid")))
                    : game(f.get("app_key"));
            String tab = f.get("tab_type") == null ? "" : f.get("tab_type");
            List<Object> list = new ArrayList<Object>();
            List<Object> top = new ArrayList<Object>();
            for (int i = g.posts.size() - 1; i >= 0; i--) {
                Post p = g.posts.get(i);
                if (!p.deleted && p.first == 1) {
                    top.add(post(p, g, a));
                } else if (!p.deleted && (tab.isEmpty() || tab.equals(p.tab))) {
                    list.add(post(p, g, a));
                }
            }
            int page = Math.max(1, parse(f.get("page")));
            int limit = Math.max(1, parse(f.get("limit")));
            List<Object> pageList = new ArrayList<Object>(list.subList(Math.min(list.size(), (page - 1) * limit),
                    Math.min(list.size(), page * limit)));
            List<Object> tabs = new ArrayList<Object>();
            tabs.add(map("tab_type", "activity", "tab_name", "活动"));
            return forum(map("forum", forumBean(g, a), "tab_list", tabs, "posts_list", pageList,
                    "top_list", top));
        }
        if (a == null) {
            return forumError(701, "登录已失效");
        }
        if (name.equals("forum/followForum")) {
            Game g = forums.get(parse(f.get("fid")));
            if (g == null) {
                return forumError(702, "版块不存在");
            }
            if (g.followers.remove(a.uid) == null) {
                g.followers.put(a.uid, System.currentTimeMillis() / 1000);
            }
            return forum(map("follow", g.followers.containsKey(a.uid)));
        }
        Post p = null;
        for (Game g : games.values()) {
            for (Post q : g.posts) {
                if (!q.deleted && q.pid == parse(f.get("pid"))) {
                    p = q;
                }
            }
        }
        if (p == null) {
            return name.startsWith("forum/") ? forumError(702, "帖子不存在") : null;
        } else if (name.equals("forum/praiseForumPosts")) {
            if (!p.praise.remove(a.uid)) {
                p.praise.add(a.uid);
            }
        } else if (name.equals("forum/favoriteForumPosts")) {
            if ("1".equals(f.get("favorite"))) {
                p.favorite.add(a.uid);
            } else {
                p.favorite.remove(a.uid);
            }
        } else if (name.equals("forum/bestForumPosts")) {
            p.best = "1".equals(f.get("best")) ? 1 : 0;
        } else if (name.equals("forum/deleteForumPosts")) {
            if (p.uid != a.uid) {
                return forumError(703, "只能删除自己的帖子");
            }
            p.deleted = true;
        } else {
            return null;
        }
        return forum(map());
    }

    private static Map<String, Object> forumError(int error, String msg) {
        return map("error", error, "msg", msg, "data", map());
    }

    private Map<String, Object> forum(Object data) {
        return map("error", 0, "msg", "", "data", data);
    }

    private Map<String, Object> forumBean(Game g, Account a) {
        int posts = 0;
        for (Post p : g.posts) {
            posts += p.deleted ? 0 : 1;
        }
        Long since = a == null ? null : g.followers.get(a.uid);
        return map("fid", g.fid, "is_follow", since != null, "name", g.name + "社区", "users", g.followers.size(),
                "posts", posts, "follow_count", g.followers.size(), "description", g.name + "的活动与讨论",
                "icon_src", "", "follow_time", since == null ? 0 : since);
    }

    private Map<String, Object> post(Post p, Game g, Account a) {
        int uid = a == null ? -1 : a.uid;
        List<Object> rs = new ArrayList<Object>();
        for (String pic : p.pics) {
            rs.add(map("type", "pic", "thumb", pic, "raw", pic));
        }
        if (p.video != null) {
            rs.add(map("type", "video", "thumb", "", "raw", p.video));
        }
        // the seeded posts are by uid 1, the game's staff, who has no account here
        Account poster = accounts.byUid.get(p.uid);
        return map("pid", p.pid, "fid", g.fid, "uid", p.uid, "praise", p.praise.size(), "best", p.best,
                "first", p.first, "add_time", p.time, "fname", g.name + "社区", "subject", p.subject,
                "message", p.subject + "，参与即可领取奖励。", "nickname", poster == null ? "官方" : poster.account,
                "is_praise", p.praise.contains(uid), "is_favorite", p.favorite.contains(uid), "attach_video", p.video != null,
                "attach_pic", !p.pics.isEmpty(), "rs_list", rs);
    }

    private Map<String, Object> oem(String name, Account a, Map<String, String> f) {
        Game g = game(f.get("app_key"));
        Gift gift = gifts.get(parse(f.get("oem_id")));
        if (name.equals("getOmeByGameId")) {
            int max = parse(f.get("max_id"));
            int count = Math.max(1, parse(f.get("count")));
            List<Object> list = new ArrayList<Object>();
            for (int i = g.gifts.size() - 1; i >= 0 && list.size() < count; i--) {
                if (max <= 0 || g.gifts.get(i).id < max) {
                    list.add(oemBean(g.gifts.get(i), a));
                }
            }
            return oemOk(map("oem_arr", list, "game_arr", gameBean(g, a)));
        } else if (name.equals("getOemDetail")) {
            if (gift == null) {
                return oemNo("礼包不存在");
            }
            Cdk cdk = cdk(gift, a);
            // the detail screen shows the end time as given; my_oem is the player's number of gifts in the game
            String end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(gift.end * 1000));
            return oemOk(map("id", gift.id + "", "oem_name", gift.name, "oem_end_time", end,
                    "oem_content", gift.content, "oem_use_method", "在游戏设置中输入兑换码", "oem_type", gift.type,
                    "oem_icon", "", "my_oem", gameBean(gift.game, a).get("my_gift_count"), "surplus_count", gift.stock + "",
                    "cdk_code", cdk == null ? "" : cdk.code, "url", gift.url, "papa_money_num", gift.coins + "", "receive", cdk != null));
        } else if (a == null) {
            return oemNo("请先登录");
        } else if (name.equals("myOemList")) {
            List<Object> list = new ArrayList<Object>();
            for (Cdk c : cdks) {
                if (c.uid == a.uid && !c.deleted && c.gift.game == g) {
                    list.add(oemBean(c.gift, a));
                }
            }
            return oemOk(map("my_oem_list", list, "game_arr", gameBean(g, a)));
        } else if (name.equals("delCdk")) {
            for (Cdk c : cdks) {
                if (c.uid == a.uid && !c.deleted && c.id == parse(f.get("id"))) {
                    c.deleted = true;
                    return map("is_success", "true");
                }
            }
            return map("is_success", "false");
        } else if (name.equals("receiveCdk")) {
            if (gift == null) {
                return oemNo("礼包不存在");
            } else if (cdk(gift, a) != null) {
                return oemNo("您已领取过该礼包");
            } else if (gift.stock <= 0) {
                return oemNo("礼包已领完");
            } else if (gift.end < System.currentTimeMillis() / 1000) {
                return oemNo("礼包已过期");
            }
            Cdk c = new Cdk();
            c.id = nextId++;
            c.uid = a.uid;
            c.gift = gift;
            c.code = "G" + gift.id + "U" + a.uid + Integer.toHexString(0x1000 + random.nextInt(0xf000)).toUpperCase();
            cdks.add(c);
            gift.stock--;
            return oemOk(map("cdk_code", c.code, "surplus_count", gift.stock + ""));
        }
        return null;
    }

    /** The account's code for the gift, deleted ones included (a gift is received once). */
    private Cdk cdk(Gift gift, Account a) {
        for (Cdk c : cdks) {
            if (a != null && c.uid == a.uid && c.gift == gift) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> oemBean(Gift gift, Account a) {
        Cdk cdk = cdk(gift, a);
        return map("oem_icon", "", "oem_name", gift.name, "oem_title", gift.content, "oem_type", gift.type,
                "surplus_amount", gift.stock + "", "oem_id", gift.id + "", "land_page_url", gift.url,
                "cdk_code", cdk == null ? "" : cdk.code, "cdk_id", cdk == null ? "" : cdk.id + "",
                "oem_end_time", gift.end + "", "receive", cdk != null, "expire", gift.end < System.currentTimeMillis() / 1000);
    }

    private Map<String, Object> gameBean(Game g, Account a) {
        int mine = 0;
        int fresh = 0;
        for (Gift gift : g.gifts) {
            Cdk c = cdk(gift, a);
            mine += c != null && !c.deleted ? 1 : 0;
            fresh += c == null && gift.stock > 0 ? 1 : 0;
        }
        return map("game_icon", "", "game_name", g.name, "my_gift_count", mine + "", "oem_count", g.gifts.size() + "",
                "new_add_oem_count", fresh + "");
    }

    private static Map<String, Object> oemOk(Object userInfo) {
        return map("is_success", "true", "error_msg", "", "user_info", userInfo);
    }

    private static Map<String, Object> oemNo(String msg) {
        return map("is_success", "false", "error_msg", msg);
    }

    private Object pay(String name, Account a, Map<String, String> f) {
        long amount = cents(f.get("pay_rmb"));
        if (a == null) {
            return refuse(AccountApi.EXPIRED);
        } else if (name.equals("getPayInfo")) {
            List<Object> coupons = new ArrayList<Object>();
            for (Map.Entry<String, Integer> c : a.couponList.entrySet()) {
                if (c.getValue() <= amount) {
                    coupons.add(map("id", c.getKey(), "money", c.getValue()));
                }
            }
            return StandInServer.common(map("wallet", map("money", a.money + "", "red_envelope", a.red + ""),
                    "coupons", coupons, "ad", map("pay_html", payHtml)));
        }
        long couponSum = 0;
        String ids = "1".equals(f.get("is_coupon")) && f.get("coupon_ids") != null ? f.get("coupon_ids") : "";
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                if (!a.couponList.containsKey(id)) {
                    return refuse("代金券不可用");
                }
                couponSum += a.couponList.get(id);
            }
        }
        long rest = Math.max(0, amount - couponSum);
        String type = f.get("pay_type");
        if (amount <= 0) {
            return refuse("金额错误");
        } else if (!"wallet".equals(type) && !"red_envelope".equals(type) && !"coupon".equals(type)) {
            return refuse("不支持的支付方式");
        } else if (rest > ("wallet".equals(type) ? a.money : "red_envelope".equals(type) ? a.red : 0)) {
            return refuse("余额不足，请充值或更换支付方式");
        }
        Map<String, Object> order = record(a.uid, f, type);
        order.put("coupon_ids", ids);
        order.put("rest", rest);
        return StandInServer.common(map("order_id", order.get("order_id"), "pay_status", 0, "error_msg", ""));
    }

    void h5Order(Map<String, String> f) {
        record(parse(f.get("uid")), f, "h5").put("rest", 0L);
    }

    private Map<String, Object> record(int uid, Map<String, String> f, String type) {
        String id = "PA" + (1000000 + orders.size() + 1);
        Map<String, Object> order = map("order_id", id, "uid", uid, "pay_rmb", f.get("pay_rmb"), "pay_type", type,
                "app_order_id", f.get("app_order_id"), "product_id", f.get("product_id"),
                "product_name", f.get("product_name"), "openuid", f.get("openuid"), "sid", f.get("sid"),
                "coupon_ids", "", "paid", false);
        orders.put(id, order);
        return order;
    }

    boolean markPaid(String orderId) {
        Map<String, Object> order = orders.get(orderId);
        if (order == null || Boolean.TRUE.equals(order.get("paid"))) {
            return false;
        }
        Account a = accounts.byUid.get((Integer) order.get("uid"));
        if (a != null) {
            long rest = (Long) order.get("rest");
            if ("wallet".equals(order.get("pay_type"))) {
                a.money -= rest;
            } else if ("red_envelope".equals(order.get("pay_type"))) {
                a.red -= rest;
            }
            for (String id : ((String) order.get("coupon_ids")).split(",")) {
                a.couponList.remove(id);
            }
        }
        order.put("paid", true);
        return true;
    }

    private static Object refuse(String msg) {
        return map("error", 0, "data", map("is_success", false, "info", map("order_id", "", "pay_status", 0, "error_msg", msg)));
    }

    private static long cents(String rmb) {
        try {
            return Math.round(Double.parseDouble(rmb) * 100);
        } catch (Exception e) {
            return 0;
        }
    }
}
