/*
 * Keeps one process-wide AccountUtil that reads and writes the logged-in account as JSON through
 * PrefUtil, and mirrors it to a file on external storage through AESUtils. getToken and getUid
 * each re-read and re-parse the stored JSON, so they reflect the latest save with no cached copy.
 * The two file methods share one path from sdcardFile and swallow every failure, returning null or
 * doing nothing.
 */
package com.calrarex.pay.pa.dto;

import android.content.Context;
import android.os.Environment;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.Utile.AESUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The current account, kept as JSON in PrefUtil's account data; a copy also goes to external
 * storage (encrypted like the last account) so a reinstall can find it.
 */
public class AccountUtil {

    private static AccountUtil accountUtil;
    private Context context;

    private AccountUtil(Context context) {
        // Keeping the application context means the singleton never holds on to whichever Activity
        // first asked for it; contexts passed on later calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountUtil getInstance(Context context) {
        if (accountUtil == null) {
            accountUtil = new AccountUtil(context);
        }
        return accountUtil;
    }

    /**
     * Null when no one is logged in.
     */
    public AccountBean getAccountData() {
        String json = PrefUtil.getInstance(context).getAccountData();
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return JsonMapper.getInstance().fromJson(json, AccountBean.class);
    }

    public void saveAccountData(AccountBean accountBean) {
        // A null bean is saved as empty text, which getAccountData reads back as null.
        PrefUtil.getInstance(context).setAccountData(accountBean == null ? "" : JsonMapper.getInstance().toJson(accountBean));
    }

    public String getToken() {
        AccountBean accountBean = getAccountData();
        // When logged out this yields "" and getUid yields 0, never null.
        return accountBean == null ? "" : accountBean.getToken();
    }

    public int getUid() {
        AccountBean accountBean = getAccountData();
        return accountBean == null ? 0 : accountBean.getUid();
    }

    /**
     * Only the current account is dropped; the history lists stay for the login screen.
     */
    public void accountLoginOut(Context context) {
        PrefUtil.getInstance(context).setAccountData("");
    }

    public AccountBean getAccountFromeSdcard() {
        try {
            File file = sdcardFile();
            if (!file.exists()) {
                return null;
            }
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads in 1024-byte chunks until -1; a 2500-byte file comes in as 1024, 1024 and 452.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return JsonMapper.getInstance().fromJson(AESUtils.decrypt(bos.toString("UTF-8")), AccountBean.class);
        } catch (Exception e) {
            // Any failure, from I/O to decryption or parsing, ends as a null return, the same as a
            // missing file.
            e.printStackTrace();
        }
        return null;
    }

    public void setAccountToSdcard(AccountBean accountBean) {
        try {
            File file = sdcardFile();
            file.getParentFile().mkdirs();
            // FileOutputStream replaces any earlier file content rather than appending to it.
            FileOutputStream out = new FileOutputStream(file);
            out.write(AESUtils.encrypt(JsonMapper.getInstance().toJson(accountBean)).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File sdcardFile() {
        return new File(Environment.getExternalStorageDirectory(), ".papasdk/account");
    }
}
