/*
 * Reads the upgrade type and version from AppUpdateData to decide between the forced and weak
 * forms, sets the text and buttons, and lets the caller go on only through
 * AppUpdateCallBack.startLogin. Install and download errors are caught, so they never close the
 * prompt.
 */
package com.calrarex.pay.pa.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.AppUpdateData;
import com.calrarex.pay.pa.interfaces.AppUpdateCallBack;

/**
 * Update prompt shown before login. Type 1 is forced: only the update button, and login does not
 * go on. Type 2 is a weak update: "下次再说" lets login go on, and so does starting the update.
 */
public class UpdateDialog extends Dialog {
    private AppUpdateData appUpdateData;
    private AppUpdateCallBack callBack;

    public UpdateDialog(Context context, int theme, AppUpdateData appUpdateData, AppUpdateCallBack callBack) {
        super(context, theme);
        this.appUpdateData = appUpdateData;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.papasdk_update_dialog);
        TextView content = (TextView) findViewById(R.id.updateContent);
        Button updateOk = (Button) findViewById(R.id.updateOk);
        Button updateCancel = (Button) findViewById(R.id.updateCancel);

        // Missing data, or any type other than 2, counts as forced; types 0 and 1 are both forced.
        final boolean forced = appUpdateData == null || appUpdateData.getGame_upgrade_type() != 2;
        String version = appUpdateData == null ? "" : appUpdateData.getSdk_version();
        if (forced) {
            content.setText("当前版本过低，请更新后继续游戏");
            updateCancel.setVisibility(View.GONE);
        } else {
            // The version is shown in brackets only when it is non-empty.
            content.setText("发现新版本" + (StringUtils.isNotEmpty(version) ? "(" + version + ")" : "") + "，是否立即更新？");
            updateCancel.setVisibility(View.VISIBLE);
        }

        updateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
                // In the forced form the dialog stays open and login does not start, so the update
                // can be tapped again.
                if (!forced) {
                    dismiss();
                    startLogin();
                }
            }
        });
        updateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                startLogin();
            }
        });
    }

    /**
     * Installs the bundled package when there is one, else opens the download page from the
     * manifest.
     */
    private void startUpdate() {
        Context context = getContext();
        try {
            // A bundled package takes priority over the download page.
            if (PapaPlugin.existPapaData(context)) {
                PapaPlugin.unzipDataAndInstallPapa(context);
            } else {
                String url = MetaUtils.getDownAppUrl(context);
                // With no download URL in the manifest, tapping update does nothing.
                if (StringUtils.isNotEmpty(url)) {
                    IntentUtil.getInstance(context).goShareWebActivity(context, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLogin() {
        // With a null callback, closing the prompt starts nothing.
        if (callBack != null) {
            callBack.startLogin();
        }
    }
}
