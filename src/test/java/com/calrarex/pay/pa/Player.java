/*
 * Drives a tourist login through the SDK. The constructor wipes state through
 * StandIn.freshInstall. tapQuickLogin sets up the server, builds a host Activity, runs
 * PPayCenter.init and login, and taps quick login on the PALoginActivity built from the intent the
 * SDK started. Each login result lands in logins, and login() waits for it. started() pulls the
 * app's started-activity queue until an intent targets the requested class.
 */
package com.calrarex.pay.pa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the game (a plain host Activity) and its player, who logs in as a tourist. */
public final class Player {

    /**
     * Field initialisers run before the constructor body, so the server is started and the URLs
     * repointed before freshInstall wipes prefs.
     */
    public final StandInServer server = StandIn.server();
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<LoginResult> logins = new ArrayList<LoginResult>();
    public final List<Integer> pays = new ArrayList<Integer>();
    public Activity game;

    public Player() {
        StandIn.freshInstall();
    }

    /** init, login, the login screen's quick tourist login; waits for the game's 1001. */
    public Player login() {
        tapQuickLogin();
        assertTrue(StandIn.idleUntil(() -> !logins.isEmpty(), 10000));
        return this;
    }

    /** The same up to the tap, without waiting for the game's callback. */
    public Player tapQuickLogin() {
        // Resets the server's pay and update settings before each login run.
        server.setPayH5(false);
        server.setUpdate(0, "", 0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PPayCenter.init(game);
        // Gives init's asynchronous work 300 ms on the main looper before login is called.
        StandIn.idleUntil(() -> false, 300);
        PPayCenter.login(game, new PPLoginCallBack() {
            @Override
            public void onLoginFinish(LoginResult result) {
                logins.add(result);
            }
        });
        // Waits for the SDK to start the login screen, then builds it from that intent.
        PALoginActivity screen = (PALoginActivity) open(PALoginActivity.class);
        // txt_1 is the view clicked for the quick tourist login.
        screen.findViewById(R.id.txt_1).performClick();
        return this;
    }

    /** Waits for the SDK to start cls, and builds it from the started intent. */
    public Activity open(Class<? extends Activity> cls) {
        Intent intent = started(cls);
        // On failure, the message includes the latest toast and dialog, showing what the SDK did
        // instead.
        assertNotNull("not started: " + cls.getSimpleName() + " toast " + ShadowToast.getTextOfLatestToast()
                + " dialog " + ShadowDialog.getLatestDialog(), intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public Intent started(Class<? extends Activity> cls) {
        // One-element array, so the lambda can store the match.
        final Intent[] found = new Intent[1];
        StandIn.idleUntil(() -> {
            Intent i;
            // Takes started intents in order and discards those for other classes until one
            // matches; discarded intents are gone for later calls.
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 10000);
        // Null when nothing matching started within 10 s.
        return found[0];
    }
}
