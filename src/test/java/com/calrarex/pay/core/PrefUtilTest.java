/*
 * Robolectric tests of PrefUtil's account storage. Saving the last account and the history map
 * must store text that ends in #isEncrypted# and does not contain the plain account name, yet
 * reading back must return the same account, password and uid. A stored value with the marker
 * whose body is not valid cipher text must read back as null rather than throw.
 */
package com.calrarex.pay.core;

import android.content.Context;

import com.calrarex.pay.pa.dto.AccountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {

    @Test
    public void accountsAreStoredEncryptedAndReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtil pref = PrefUtil.getInstance(app);
        AccountBean bean = new AccountBean();
        bean.setAccount("player_01");
        bean.setPass("secret-pass");
        bean.setUid(77);
        pref.setLastAccount(bean);
        Map<String, AccountBean> history = new HashMap<String, AccountBean>();
        history.put("player_01", bean);
        pref.setAllAccountHistory(history);

        // The raw SharedPreferences are read directly to see the stored string under each key,
        // bypassing decryption.
        android.content.SharedPreferences raw = pref.mSharedPreferences;
        for (String key : new String[]{"pa_last_account", "pa_open_all_account_History"}) {
            String stored = raw.getString(key, "");
            assertTrue(key, stored.endsWith("#isEncrypted#"));
            assertFalse(key, stored.contains("player_01"));
        }
        AccountBean last = pref.getLastAccount();
        assertEquals("player_01", last.getAccount());
        assertEquals("secret-pass", last.getPass());
        assertEquals(77, last.getUid());
        assertEquals("secret-pass", pref.getAllAccountHistory().get("player_01").getPass());
    }

    @Test
    public void tamperedCipherTextGivesNoAccount() {
        PrefUtil pref = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
        // The marker suffix makes the value look encrypted, so decryption is attempted on a body
        // the encryption never produced.
        pref.mSharedPreferences.edit().putString("pa_last_account", "bm90IGNpcGhlcg==#isEncrypted#").commit();
        assertEquals(null, pref.getLastAccount());
    }
}
