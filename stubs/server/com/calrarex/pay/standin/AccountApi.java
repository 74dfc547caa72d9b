/*
 * handle picks a branch by request name and reads or changes maps that all branches share:
 * accounts by name, uid and mobile, tokens, guest accounts keyed by device and app key, SMS codes
 * by mobile, and captchas by device. A phone flow first stores a six-digit code through
 * getDynamicPass, getVerifyCode or getCodeByMobile. A later register, reset, bind or find call
 * checks that code and on most paths removes it. Each login issues a random hex token, which auth
 * accepts only together with the matching uid. A name that no branch knows returns null.
 */
package com.calrarex.pay.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the SDK's backend: the account side (logins, registration, phone codes,
 * password reset, account search, tokens, notices, user-center tabs). Answers are
 * AccountCommonResponse envelopes; a refusal is is_success false with error_msg and error_code.
 * Callers hold the lock on this object.
 */
class AccountApi {

    static class Account {
        int uid;
        int type;
        String account;
        String password;
        String mobile = "";
        String phoneCode = "";
        String lastAppKey = "";
        long lastLogin;
        int money;
        int red;
        final Set<String> devices = new HashSet<String>();
        final Map<String, Integer> couponList = new LinkedHashMap<String, Integer>();
        final Set<String> read = new HashSet<String>();
    }

    final Map<String, Account> byName = new HashMap<String, Account>();
    final Map<Integer, Account> byUid = new HashMap<Integer, Account>();
    final Map<String, Account> byMobile = new HashMap<String, Account>();
    final Map<String, Account> tokens = new HashMap<String, Account>();
    final Map<String, Account> tourists = new HashMap<String, Account>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, String> captchas = new HashMap<String, String>();
    final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    final Map<String, Object> rule = map("play_game", 0, "pay_game", 0, "autonym", 0,
            "play_guide_title", "账号提示", "pay_guide_title", "支付提示", "play_guide_content", "请先绑定手机或注册账号",
            "pay_guide_content", "请先绑定手机后再充值", "play_guide_btn_copywriting", "去绑定", "pay_guide_btn_copywriting", "去绑定");
    static final String EXPIRED = "登录已失效，请重新登录";
    Map<String, Object> loginAd;
    Map<String, Object> loginBigAd;
    int nextCouponId = 1;
    private int lastNotice;
    private int nextUid = 10001;
    private final Random random = new Random();

    Object handle(String name, Map<String, String> f, ContentApi content) {
        String mobile = f.get("mobile");
        if (name.equals("touristLogin")) {
            String device = empty(f.get("imei")) ? f.get("new_imei") : f.get("imei");
            String key = device + "|" + f.get("app_key");
            Account a = tourists.get(key);
            if (a == null) {
                a = create(null, f.get("password"), "", 2);
                tourists.put(key, a);
            } else if (!eq(a.password, f.get("password"))) {
                return no("游客账号验证失败", "101");
            }
            return login(a, f, content);
        } else if (name.equals("login")) {
            Account a = byName.containsKey(f.get("account")) ? byName.get(f.get("account")) : byMobile.get(f.get("account"));
            if (a == null) {
                return no("账号不存在", "100");
            }
            return eq(a.password, f.get("password")) ? login(a, f, content) : no("账号或密码错误", "101");
        } else if (name.equals("inquiryAccount")) {
            String account;
            do {
                account = "pa" + digits(6);
            } while (byName.containsKey(account));
            return ok(map("account", account, "password", digits(8)));
        } else if (name.equals("registerInstant") || name.equals("thirdRegisterLogin")) {
            String account = f.get("account");
            if (name.equals("thirdRegisterLogin")) {
                account = f.get("reg_type") + "_" + f.get("unique_id");
                if (byName.containsKey(account)) {
                    return login(byName.get(account), f, content);
                }
            } else if (account == null || !account.matches("[A-Za-z0-9_]{4,20}")) {
                return no("账号为4-20位字母、数字或下划线", "100");
            } else if (!validPassword(f.get("password"))) {
                return no("密码长度为6-16位", "103");
            }
            if (byName.containsKey(account)) {
                return no("账号已存在", "101");
            }
            return login(create(account, f.get("password"), "", 1), f, content);
        } else if (name.equals("getDynamicPass")) {
            return sendCode(mobile, false);
        } else if (name.equals("mobileRegisterLogin")) {
            String pass = f.get("password");
            Account a = byMobile.get(mobile);
            boolean code = pass != null && pass.equals(codes.get(mobile));
            if (a == null) {
                return code ? ok(map("uid", "", "mobile", mobile)) : no("动态密码错误", "102");
            }
            if (!code && !eq(a.password, pass) && !eq(a.phoneCode, pass)) {
                return no("动态密码错误", "102");
            }
            if (code) {
                a.phoneCode = pass;
                codes.remove(mobile);
            }
            return login(a, f, content);
        } else if (name.equals("mobileRegister")) {
            if (!checkCode(mobile, f.get("code"))) {
                return no("验证码错误或已过期", "102");
            } else if (byMobile.containsKey(mobile) || byName.containsKey(mobile)) {
                return no("该手机号已注册", "101");
            } else if (!validPassword(f.get("password"))) {
                return no("密码长度为6-16位", "103");
            }
            Account a = create(mobile, f.get("password"), mobile, 1);
            a.phoneCode = codes.remove(mobile);
            return login(a, f, content);
        } else if (name.equals("getVerifyCode") || name.equals("getCodeByMobile")) {
            // type 2 forgotten password, 5 find account: the phone must be bound; 4 and 6 bind it
            String type = f.get("type");
            boolean bound = byMobile.containsKey(mobile);
            if (("2".equals(type) || "5".equals(type)) && !bound) {
                return envelope(1, fail("该手机号未绑定账号", "103"));
            } else if ("6".equals(type) && bound) {
                return no("手机号已被绑定", "101");
            } else if ("4".equals(type) && bound) {
                return envelope(1, fail("手机号已被绑定", "101"));
            }
            return sendCode(mobile, true);
        } else if (name.equals("checkIdentity")) {
            return checkCode(mobile, f.get("code")) && byMobile.containsKey(mobile) ? ok(null) : no("验证码错误", "102");
        } else if (name.equals("resetPassword")) {
            if (!checkCode(mobile, f.get("code"))) {
                return no("验证码错误或已过期", "102");
            } else if (!byMobile.containsKey(mobile)) {
                return no("该手机号未绑定账号", "103");
            } else if (!validPassword(f.get("password"))) {
                return no("密码长度为6-16位", "103");
            }
            byMobile.get(mobile).password = f.get("password");
            codes.remove(mobile);
            return ok(null);
        } else if (name.equals("bindMobile")) {
            Account a = auth(f);
            if (a == null) {
                return no(EXPIRED, "104");
            } else if (!checkCode(mobile, f.get("code"))) {
                return no("验证码错误或已过期", "102");
            } else if (byMobile.containsKey(mobile) && byMobile.get(mobile) != a) {
                return no("手机号已被绑定", "101");
            }
            byMobile.remove(a.mobile);
            a.mobile = mobile;
            byMobile.put(mobile, a);
            codes.remove(mobile);
            return ok(null);
        } else if (name.equals("findAccountByMobile")) {
            if (!checkCode(mobile, f.get("code")) || !byMobile.containsKey(mobile)) {
                return no("验证码错误", "102");
            }
            codes.remove(mobile);
            List<Object> list = new ArrayList<Object>();
            list.add(row(byMobile.get(mobile)));
            return ok(list);
        } else if (name.equals("findAccountByIemi")) {
            // "sdkx" lists this device's accounts; another IMEI needs the captcha given to this device
            String code = f.get("code");
            if (!"sdkx".equals(code)) {
                if (code == null || !code.equals(captchas.remove(f.get("device_id")))) {
                    return envelope(1, fail("验证码错误", "102"));
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Account a : byUid.values()) {
                if (a.devices.contains(f.get("imei"))) {
                    list.add(row(a));
                }
            }
            return ok(list);
        } else if (name.equals("getVerificationCode")) {
            int length = 4;
            try {
                length = Integer.parseInt(f.get("length"));
            } catch (Exception ignored) {
            }
            String code = digits(length);
            captchas.put(f.get("imei"), code);
            return ok(map("code", code));
        } else if (name.equals("authCheckToken")) {
            return auth(f) == null ? envelope(1, fail("token无效", "104")) : ok(null);
        } else if (name.equals("siteMessage")) {
            Account a = byUid.get(parse(f.get("uid")));
            if (a == null) {
                return no("用户不存在", "100");
            }
            Map<String, Object> msg = msg(a);
            boolean forced = "2".equals(((Map) msg.get("message")).get("is_test"));
            return ok(map("uid", a.uid + "", "is_test", forced ? "2" : "1", "msg", msg));
        } else if (name.equals("showMsg")) {
            Account a = byUid.get(parse(f.get("uid")));
            if (a == null) {
                return no("用户不存在", "100");
            }
            a.read.add(f.get("id"));
            return ok(map("unread_count", unread(a).size() + ""));
        } else if (name.equals("getSdkMain")) {
            if (auth(f) == null) {
                return no(EXPIRED, "104");
            }
            List<Object> tabs = new ArrayList<Object>();
            if (!content.game(f.get("app_key")).gifts.isEmpty()) {
                tabs.add(tab("礼包", "gift"));
            }
            tabs.add(tab("账号", "account"));
            tabs.add(tab("社区", "forum"));
            return ok(tabs);
        } else if (name.equals("adverPerfectAccount")) {
            Account a = auth(f);
            if (a == null) {
                return no(EXPIRED, "104");
            }
            if (loginAd != null) {
                // a guest is offered the award for completing the account (award_type 1), others the pay award
                Map<String, Object> ad = new LinkedHashMap<String, Object>(loginAd);
                ad.put("award_type", a.type == 2 ? 1 : 2);
                ad.put("title_copywriting", a.type == 2 ? a.account + "，完善账号即可领取奖励" : a.account + "，充值即可领取奖励");
                return ok(ad);
            }
            return ok(map("show_type", a.type == 2 ? 3 : 0));
        }
        return null;
    }

    Account create(String account, String password, String mobile, int type) {
        Account a = new Account();
        a.uid = nextUid++;
        a.type = type;
        a.account = account == null ? "游客" + a.uid : account;
        a.password = password;
        byName.put(a.account, a);
        byUid.put(a.uid, a);
        if (!empty(mobile)) {
            a.mobile = mobile;
            byMobile.put(mobile, a);
        }
        return a;
    }

    /** The account whose uid and token the form carries, else null. */
    Account auth(Map<String, String> f) {
        Account a = tokens.get(f.get("token"));
        return a != null && a.uid == parse(f.get("uid")) ? a : null;
    }

    /** A notice; with a root it is an H5 one (show_type 2) whose page is root/static/notice/<id>.html. */
    Map<String, Object> addNotice(String title, String richText, boolean forced, String root) {
        String id = ++lastNotice + "";
        Map<String, Object> n = map("id", id, "sk_id", lastNotice, "show_type", root == null ? 1 : 2,
                "h5_url", root == null ? null : root + "/static/notice/" + id + ".html", "title", title, "rich_text", richText,
                "is_test", forced ? "2" : "1", "rbtn_copywriting", "查看", "url_v23", "");
        notices.add(n);
        return n;
    }

    private Map<String, Object> login(Account a, Map<String, String> f, ContentApi content) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, a);
        a.devices.add(f.get("imei"));
        a.lastAppKey = f.get("app_key");
        a.lastLogin = System.currentTimeMillis();
        Map<String, Object> msg = msg(a);
        // only the phone logins (mobileRegisterLogin, mobileRegister) send a mobile
        boolean phone = f.containsKey("mobile");
        return ok(map("account", a.account, "uid", a.uid + "", "token", token, "account_type", a.type,
                "bbs_id", content.game(f.get("app_key")).fid + "", "from_phone", phone, "phone_code", phone ? a.phoneCode : null,
                "mobile", a.mobile, "papa_money", a.money,
                "buoy", map("show_second", 5, "show_type", "number", "message", unread(a).size()),
                "msg", msg, "rule", rule, "login_ad", loginBigAd));
    }

    /** The unread count and the newest unread notice (an empty one when all are read). */
    private Map<String, Object> msg(Account a) {
        List<Map<String, Object>> unread = unread(a);
        Map<String, Object> message = unread.isEmpty() ? map("title", "", "is_test", "1", "id", "")
                : unread.get(unread.size() - 1);
        return map("unread_count", unread.size() + "", "message", message);
    }

    private List<Map<String, Object>> unread(Account a) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : notices) {
            if (!a.read.contains(n.get("id"))) {
                list.add(n);
            }
        }
        return list;
    }

    private Object sendCode(String mobile, boolean countdown) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return countdown ? envelope(1, fail("手机号格式错误", "100")) : no("手机号格式错误", "100");
        }
        String code = digits(6);
        codes.put(mobile, code);
        System.out.println("[stand-in] SMS to " + mobile + ": code " + code);
        return ok(null);
    }

    private boolean checkCode(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private Map<String, Object> row(Account a) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.lastLogin));
        return map("account", a.account, "uid", a.uid + "", "time", time, "businessid", a.lastAppKey);
    }

    private static Map<String, Object> tab(String name, String icon) {
        return map("type", "predefine", "name", name, "icon", icon, "action", "pacontent://main?content=" + icon);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + (i == 0 ? 1 + random.nextInt(9) : random.nextInt(10))));
        }
        return sb.toString();
    }

    private static boolean validPassword(String p) {
        return p != null && p.length() >= 6 && p.length() <= 16;
    }

    static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    static Map<String, Object> ok(Object userInfo) {
        Map<String, Object> data = map("is_success", true, "error_msg", "", "error_code", "");
        if (userInfo != null) {
            data.put("user_info", userInfo);
        }
        return envelope(0, data);
    }

    static Map<String, Object> no(String msg, String code) {
        return envelope(0, fail(msg, code));
    }

    static Map<String, Object> fail(String msg, String code) {
        return map("is_success", false, "error_msg", msg, "error_code", code);
    }

    static Map<String, Object> envelope(int error, Object data) {
        Map<String, Object> m = map("error", error, "msg", error == 0 ? "" : "refused");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
