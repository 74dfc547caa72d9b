/*
 * A logout confirmation. Cancel just closes it, while logout signs the account out, clears the
 * SDK's login flag, closes the dialog and then calls the logout callback. Callers call onShow when
 * they show it, and afterwards read getDismisType to learn how it closed.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.service.FloatWindowService;

/**
 * 退出登录对话框
 * getDismisType: 1 取消(继续游戏, 悬浮窗恢复), 2 已退出登录
 */
public class PaExtDialog extends Dialog {

    private Context context;
    private PpaLogoutCallback ppaLogoutCallback;
    /**
     * Stays 1 for any close other than logout, including the back key, because only logout sets 2.
     */
    private int dismisType = 1;

    public PaExtDialog(Context context, int theme, PpaLogoutCallback ppaLogoutCallback, int openAppid) {
        super(context, theme);
        this.context = context;
        this.ppaLogoutCallback = ppaLogoutCallback;
        setContentView(R.layout.papasdk_pa_ext_dialog);
        Button cancelBtn = (Button) findViewById(R.id.extCancelBtn);
        Button logoutBtn = (Button) findViewById(R.id.extLogoutBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisType = 1;
                dismiss();
            }
        });
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * 对话框显示时隐藏悬浮窗
     */
    public void onShow() {
        // Not a Dialog override: it resets the result for this showing and stops the floating
        // window service.
        dismisType = 1;
        context.stopService(new Intent(context, FloatWindowService.class));
    }

    public int getDismisType() {
        return dismisType;
    }

    private void logout() {
        AccountUtil.getInstance(context).accountLoginOut(context);
        PPayCenter.loginSuccess = false;
        // Set before dismiss, so anything reacting to the dismissal already reads 2.
        dismisType = 2;
        dismiss();
        if (ppaLogoutCallback != null) {
            ppaLogoutCallback.onLogoutFinish();
        }
    }
}
