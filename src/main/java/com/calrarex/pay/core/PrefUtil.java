/*
 * Persists SDK session, account and payment settings in a private SharedPreferences file through
 * one lazily created shared instance. Most getters return a fixed default when a key is absent,
 * and each setter writes its key with a synchronous commit. Account maps and the payment-channel
 * list pass through SerializeUtils as strings, while the buoy and last account are stored as JSON
 * via JsonMapper. The account history and last account are also wrapped by AESUtils.encrypt on
 * write and decrypt on read, so they must be read back only through their own getters. The stored
 * buoy counters drive both isShowUnreadIcon checks.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrarex.pay.pa.Utile.AESUtils;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.Utile.SerializeUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.dto.SdkMainBean;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PrefUtil {
    /**
     * Handle on the "papa_paay_shared_preferences" file that every instance method reads and
     * writes.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Shared instance, created on the first getInstance call and never replaced.
     */
    static PrefUtil prefUtil;

    Context context;

    private PrefUtil(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("papa_paay_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static PrefUtil getInstance(Context context) {
        if (prefUtil == null) {
            prefUtil = new PrefUtil(context);
        }
        return prefUtil;
    }

    public String getUid() {
        return mSharedPreferences.getString("pa_open_uid", "");
    }

    public void setUid(String uid) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_uid", uid);
        // commit writes synchronously before returning, the same pattern every setter in this
        // class uses.
        mEditor.commit();
    }

    public String getUserLocalIcon() {
        return mSharedPreferences.getString("pa_open_usericon", "");
    }

    public void setUserLocalIcon(String val) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_usericon", val);
        mEditor.commit();
    }

    public boolean isShowPapaGift() {
        return mSharedPreferences.getBoolean("pa_show_papa_gift", false);
    }

    public void setShowPapaGift(boolean val) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("pa_show_papa_gift", val);
        mEditor.commit();
    }


    public String getAccountData() {
        return mSharedPreferences.getString("pa_open_accountdata", "");
    }

    public void setAccountData(String val) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_accountdata", val);
        mEditor.commit();
    }

    /**
     * Returns null when deserialization throws one of the caught exceptions; what an empty stored
     * string produces depends on SerializeUtils.
     */
    public Map<String, AccountBean> getAllAccount() {
        String papa = mSharedPreferences.getString("pa_open_all_account", "");
        Map<String, AccountBean> map = null;
        try {
            map = SerializeUtils.deSerializationAccount(papa);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setAllAccount(Map<String, AccountBean> accounts) {
        String val = "";
        try {
            val = SerializeUtils.serializeAccount(accounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty serialization result, including one left by a caught IOException, returns early
        // and keeps the previously stored map.
        if(StringUtils.isEmpty(val)){
            return;
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_all_account", val);
        mEditor.commit();


    }


    //加密
    public Map<String, AccountBean> getAllAccountHistory() {
        String papa = mSharedPreferences.getString("pa_open_all_account_History", "");
        LogUtil_.logError("getAllAccountHistory", papa);
        Map<String, AccountBean> map = null;
        try {
            // The stored text is ciphertext from setAllAccountHistory, so it is decrypted before
            // deserializing; a plain serialized string under this key would not round-trip.
            map = SerializeUtils.deSerializationAccount(AESUtils.decrypt(papa));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    //加密
    public void setAllAccountHistory(Map<String, AccountBean> accounts) {
        String val = "";
        try {
            val = SerializeUtils.serializeAccount(accounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(StringUtils.isEmpty(val)){
            return;
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // Only the serialized value is encrypted; the preference key itself stays readable.
        mEditor.putString("pa_open_all_account_History", AESUtils.encrypt(val));
        mEditor.commit();
    }

    public boolean getAutoLogin() {
        // Defaults to true, so auto-login stays on until setAutoLogin(false) is stored.
        return mSharedPreferences.getBoolean("account_auto_login", true);

    }

    public void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("account_auto_login", isAutoLogin);
        mEditor.commit();


    }


    /**
     * Static and backed by a separate "com.papalogin.token" file, so it works without getInstance;
     * returns "-1" when unset.
     */
    public static String getAd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.papalogin.token", Context.MODE_PRIVATE);
        String rs = sharedPreferences.getString("x_ad", "-1");
        return rs;
    }

    public static void setAd(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.papalogin.token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("x_ad", id);
        editor.commit();
    }

    /**
     * Static access to the same file the instance uses, opened with the caller's context; defaults
     * to "-1".
     */
    public static String getUnread_count(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("papa_paay_shared_preferences", Context.MODE_PRIVATE);
        String rs = sharedPreferences.getString("Unread_count", "-1");
        return rs;
    }

    public static void setUnread_count(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("papa_paay_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Unread_count", id);
        editor.commit();
    }

    public void setBuoy(BuoyBean bean) {
        String s = JsonMapper.getInstance().toJson(bean);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_buoy", s);
        mEditor.commit();
    }

    /**
     * Returns null when nothing is stored or when JSON parsing throws.
     */
    public BuoyBean getBuoy() {
        String s = mSharedPreferences.getString("pa_buoy", "");
        BuoyBean bean = null;
        try {
            if(StringUtils.isNotEmpty(s)){
                bean = JsonMapper.getInstance().fromJson(s, BuoyBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public void setSdkMain(List<SdkMainBean> accounts) {
        String val = "";
        try {
            val = SerializeUtils.serializeList(accounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty serialization result leaves the earlier list in place instead of storing "".
        if(StringUtils.isEmpty(val)){
            return;
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("pa_open_sdk_main", val);
        mEditor.commit();
    }

    /**
     * Any exception while deserializing yields null rather than an empty list.
     */
    public List<SdkMainBean> getSdkMain() {
        String papa = mSharedPreferences.getString("pa_open_sdk_main", "");
        List<SdkMainBean> list = null;
        try {
            list = SerializeUtils.deSerializeList(papa);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean getPapaNoticeFirst() {
        // Defaults to true, so a fresh install reports a first login until
        // setPapaNoticeFirst(false) is stored.
        return mSharedPreferences.getBoolean("pa_first_login", true);

    }

    public void setPapaNoticeFirst(boolean first) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("pa_first_login", first);
        mEditor.commit();
    }

    public boolean getPapaFirstInit() {
        // Defaults to true until setPapaFirstInit(false) is committed.
        return mSharedPreferences.getBoolean("pa_first_init", true);

    }

    public void setPapaFirstInit(boolean first) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("pa_first_init", first);
        mEditor.commit();
    }

    public AccountBean getLastAccount() {
        String ac = mSharedPreferences.getString("pa_last_account", "");
        AccountBean accountBean = null;

        try {
            if(StringUtils.isNotEmpty(ac)){
                // Reverses setLastAccount: decrypt first, then parse JSON; an empty value, a
                // decrypt failure or a parse failure all give null.
                accountBean = JsonMapper.getInstance().fromJson(AESUtils.decrypt(ac), AccountBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountBean;
    }

    public void setLastAccount(AccountBean account) {
        String acc = JsonMapper.getInstance().toJson(account);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // The JSON is encrypted before storage, so the value must be read through getLastAccount.
        mEditor.putString("pa_last_account", AESUtils.encrypt(acc));
        mEditor.commit();
    }


    public void putString(String key, String val) {
        // A null or empty key is ignored and nothing is written.
        if(StringUtils.isNotEmpty(key)){
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString(key, val);
            mEditor.commit();
        }
    }

    public String getString(String key, String defVal) {
        String ret = "";
        // A null or empty key returns "" rather than defVal; e.g. getString("", "x") gives "".
        if(StringUtils.isNotEmpty(key)){
            ret = mSharedPreferences.getString(key, defVal);
        }
        return ret;
    }


    public void putWechatPayType(int type) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("WechatPayType", type);
        mEditor.commit();
    }

    public int getWechatPaytype() {
        // Wechat and Ali pay types default to 0 when unset.
        int ret = mSharedPreferences.getInt("WechatPayType", 0);
        return ret;
    }

    public void putAliPayType(int type) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("AliPayType", type);
        mEditor.commit();
    }

    public int getAliPaytype() {
        int ret = mSharedPreferences.getInt("AliPayType", 0);
        return ret;
    }

    public void putunionPayType(int type) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("unionPayType", type);
        mEditor.commit();
    }

    public int getunionPayType() {
        // Unlike the other pay types, the union pay type defaults to 1.
        int ret = mSharedPreferences.getInt("unionPayType", 1);
        return ret;
    }

    /**
     * AliPayH5URL
     *
     * @param url
     */
    public void putAliPayH5(String url) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("AliPayH5", url);
        mEditor.commit();
    }

    public String getAliPayH5() {
        String url = mSharedPreferences.getString("AliPayH5", "");
        return url;
    }

    public void putWeichatH5(String url) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // Shares the "weixinpayH5URL" key with getWeichatH5.
        mEditor.putString("weixinpayH5URL", url);
        mEditor.commit();
    }

    public String getXwhfH5() {
        // Unlike the other H5 getters, falls back to a built-in address instead of "".
        String ret = mSharedPreferences.getString("XwhfH5URL", "https://pay.example/pay/payment/playbeforepay");
        return ret;
    }

    public void putXwhfH5(String url) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("XwhfH5URL", url);
        mEditor.commit();
    }

    public String getjdpayH5() {
        String ret = mSharedPreferences.getString("jdpayH5URL", "");
        return ret;
    }

    public void putjdpayH5(String url) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("jdpayH5URL", url);
        mEditor.commit();
    }

    public String getunionPayH5() {
        String ret = mSharedPreferences.getString("unionPayH5URL", "");
        return ret;
    }

    public void putunionPayH5(String url) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("unionPayH5URL", url);
        mEditor.commit();
    }

    public String getWeichatH5() {
        String ret = mSharedPreferences.getString("weixinpayH5URL", "");
        return ret;
    }


    public void putPayType(String json) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // The key is literally "putPayType"; getPayType reads the same key.
        mEditor.putString("putPayType", json);
        mEditor.commit();
    }

    public String getPayType() {
        String ret = mSharedPreferences.getString("putPayType", "");
        return ret;
    }


    public void putPayAdverInfo(String json) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("PayAdverInfo", json);
        mEditor.commit();
    }

    public String getPayAdverInfo() {
        String ret = mSharedPreferences.getString("PayAdverInfo", "");
        return ret;
    }

    public void putweicatPayAppid(String json) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("weicatPayAppid", json);
        mEditor.commit();
    }

    public String getweicatPayAppid() {
        // Returns a placeholder app id until a real value is stored.
        String ret = mSharedPreferences.getString("weicatPayAppid", "YOUR_WECHAT_APP_ID");
        return ret;
    }

    public void putResourceIcon(String json) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("ResourceIcon", json);
        mEditor.commit();
    }

    public String getResourceIcon() {
        String ret = mSharedPreferences.getString("ResourceIcon", "");
        return ret;
    }

    public void putResourceUrl(String json) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("ResourceUrl", json);
        mEditor.commit();
    }

    public String getResourceUrl() {
        String ret = mSharedPreferences.getString("ResourceUrl", "");
        return ret;
    }

    public void putRoleInfo(String json) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("RoleInfo", json);
        mEditor.commit();
    }

    public String getRoleInfo() {
        String ret = mSharedPreferences.getString("RoleInfo", "");
        return ret;
    }

    public boolean isShowUnreadIcon(BuoyBean buoy){
        // A null argument makes the method read the stored buoy instead.
        if(buoy == null){
            buoy = getBuoy();
        }
        // Any of the five counters being positive is enough; e.g. all zero except gift = 1 returns
        // true.
        if(buoy!=null&&(buoy.getMessage()>0 || buoy.getAccount()>0||buoy.getGift()>0 || buoy.getForum() > 0||buoy.getCustomer() > 0)){
            return true;
        }
        return false;
    }
    /**
     * Checks the counter for one named entry; "message" and "account" each light up when either of
     * those two counters is positive, so message 0 with account 2 returns true for both names.
     */
    public boolean isShowUnreadIcon(String name){
        BuoyBean buoy = getBuoy();
        if(buoy!=null&&name!=null&&!name.equals("")){
            if(name.equals("message")){
                if(buoy.getMessage()>0 || buoy.getAccount()>0){
                    return true;
                }
            }else if(name.equals("account")){
                if(buoy.getAccount()>0 || buoy.getMessage()>0){
                    return true;
                }
            }else if(name.equals("gift")){
                if(buoy.getGift()>0){
                    return true;
                }
            }else if(name.equals("forum")){
                if(buoy.getForum() > 0){
                    return true;
                }
            }else if(name.equals("customer")){
                if(buoy.getCustomer() > 0){
                    return true;
                }
            }
        }
        // A missing buoy, an empty or null name, an unknown name, or zero counters all end here
        // with false.
        return false;
    }

}
