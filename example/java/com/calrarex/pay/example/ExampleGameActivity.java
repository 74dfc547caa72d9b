/*
 * Hosts the payment SDK the way a game would. onCreate builds a scrolling column with a result
 * line, an amount field and one button per SDK call. It then starts the stats session, initialises
 * PPayCenter, registers the account-change callback and starts a login, in that order. The shared
 * loginCallBack stores openUid and token, and the pay, logout and token-check buttons read them
 * later; until a login result arrives they send 0 and null. Every callback writes through show to
 * the one result TextView, so only the latest result is visible. The lifecycle overrides forward
 * resume, pause and destroy to PPayCenter.
 */
package com.calrarex.pay.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrarex.pay.callback.CheckTokenCallback;
import com.calrarex.pay.callback.PPChangeAccountCallBack;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.fentenix.utils.StatsReporter;

/**
 * The example host game: it does the host's part and no more. init and login in onCreate, the
 * lifecycle calls, one button per further SDK call, and each callback's result shown on screen.
 */
public class ExampleGameActivity extends Activity {

    TextView result;
    EditText money;
    int openUid;
    String token;
    /**
     * Guards the one-time user-active report. It is set before the report is made, so later
     * successful logins skip it, including those from account changes that reuse loginCallBack.
     */
    boolean activeReported;

    /**
     * One instance serves the first login, the login button, the change-account button and the
     * account-change callback. It stores the uid and token whatever the result code, but it tracks
     * and reports only when the code is 1001.
     */
    final PPLoginCallBack loginCallBack = new PPLoginCallBack() {
        @Override
        public void onLoginFinish(LoginResult r) {
            openUid = r.getOpenUid();
            token = r.getToken();
            show("login: " + r.getCode() + " uid " + r.getOpenUid());
            if (r.getCode() == 1001) {
                StatsReporter.track("login");
                if (!activeReported) {
                    activeReported = true;
                    StatsReporter.reportUserActive(ExampleGameActivity.this, "1", "1.0", "example", "", "", 0);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        result = new TextView(this);
        money = new EditText(this);
        // Pre-filled amount; the pay button sends whatever text the field holds as MONEY_AMOUNT,
        // with no check on its format.
        money.setText("6");
        root.addView(result);
        root.addView(money);
        button(root, "登录", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.login(ExampleGameActivity.this, loginCallBack);
            }
        });
        button(root, "支付", new View.OnClickListener() {
            public void onClick(View v) {
                PaayArg arg = new PaayArg();
                arg.MONEY_AMOUNT = money.getText().toString();
                // The order id comes from the clock, so each tap yields a new id unless two taps
                // fall in the same millisecond.
                arg.APP_ORDER_ID = "order" + System.currentTimeMillis();
                arg.APP_NAME = "示例游戏";
                // The same openUid goes out twice, once as text in APP_USER_ID and once as an int
                // in PA_OPEN_UID.
                arg.APP_USER_ID = openUid + "";
                arg.APP_USER_NAME = "玩家";
                arg.NOTIFY_URI = "http://127.0.0.1/notify";
                arg.PRODUCT_ID = "1";
                arg.PRODUCT_NAME = "元宝";
                arg.PA_OPEN_UID = openUid;
                arg.APP_SERVER = 1;
                arg.APP_DISTRICT = 1;
                PPayCenter.pay(arg, new PPayCallback() {
                    @Override
                    public void onPayFinished(int code) {
                        show("pay: " + code);
                    }
                });
            }
        });
        button(root, "用户中心", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.userCenter(ExampleGameActivity.this);
            }
        });
        button(root, "创建角色", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.createRole("勇士", 1, 1);
                StatsReporter.track("createRole");
                show("createRole sent");
            }
        });
        button(root, "进入游戏", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.enterGame("勇士", 1, 1, "1", "100");
                show("enterGame sent");
            }
        });
        button(root, "切换账号", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.changeAccount(loginCallBack);
            }
        });
        button(root, "退出", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.loginOut(ExampleGameActivity.this, openUid, new PpaLogoutCallback() {
                    @Override
                    public void onLogoutFinish() {
                        show("logout");
                    }
                });
            }
        });
        button(root, "校验token", new View.OnClickListener() {
            public void onClick(View v) {
                PPayCenter.checkToken(openUid, token, new CheckTokenCallback() {
                    @Override
                    public void onCheckToken(boolean ok) {
                        show("checkToken: " + ok);
                    }
                });
            }
        });
        // The column is wrapped in a ScrollView so that every button stays reachable on a short
        // screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);

        // Runs after the views exist, so that any callback fired by init or login can already
        // write to result.
        StatsReporter.startSession();
        PPayCenter.init(this);
        // On an account change this starts the switch again with loginCallBack, so the new
        // account's uid and token replace the old ones.
        PPayCenter.initChangAccountCallback(new PPChangeAccountCallBack() {
            @Override
            public void onChangeAccount() {
                show("changeAccount");
                PPayCenter.changeAccount(loginCallBack);
            }
        });
        PPayCenter.login(this, loginCallBack);
    }

    /**
     * Adds a button with the given label and click handler to the end of the column, so buttons
     * appear in the order they are created.
     */
    void button(LinearLayout root, String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(l);
        root.addView(b);
    }

    /**
     * Replaces the previous text rather than appending to it.
     */
    void show(String s) {
        result.setText(s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PPayCenter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PPayCenter.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The stats session is ended and flushed before the SDK is torn down, and all of this
        // happens before super.onDestroy.
        StatsReporter.endSession();
        StatsReporter.flush();
        PPayCenter.destroy(this);
        super.onDestroy();
    }
}
