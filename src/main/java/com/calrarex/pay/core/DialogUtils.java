/*
 * Builds the SDK's dialogs and one reusable toast as static factories, with no instances or
 * per-dialog state. Each factory inflates or constructs a dialog, fills its texts, wires the
 * button listeners and returns it without showing it, so the caller must call show(). Most
 * listeners dismiss first. Depending on the dialog, they then report a result through
 * PPayCallback.onPayFinished, PayPermissInterface or the activity itself, open another screen
 * through IntentUtil or ShareWebActivity, or finish the hosting Activity. The only state the
 * factories touch is the static mToast, which showToast replaces on every call.
 */
package com.calrarex.pay.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.PaayActivity;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.activity.UpdateDialog;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AppUpdateData;
import com.calrarex.pay.pa.dto.CallbackNOStartService;
import com.calrarex.pay.pa.dto.CommonResponse;
import com.calrarex.pay.pa.dto.CommonResponseIn;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.pa.dto.RebateInfo;
import com.calrarex.pay.pa.dto.RebateRequest;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.interfaces.AppUpdateCallBack;
import com.calrarex.pay.pa.interfaces.CardIDNumber;
import com.calrarex.pay.pa.interfaces.PayPermissInterface;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.CouponDialog;
import com.calrarex.pay.widget.PaExtDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提示信息
 */
public class DialogUtils {

    //------------------------  提示信息 开始 ---------------------------- //
    private static Toast mToast;

    /**
     * 显示提示信息
     *
     * @param context
     * @param str
     */
    public static void showToast(Context context, String str) {
        // Cancels the toast from the previous call first, so quick repeated calls replace the
        // message on screen instead of queueing one toast behind another.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        mToast.show();
    }
    //------------------------  提示信息 结束 ---------------------------- //


    private static Toast toast;


    /**
     * 创建对话框
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Uses a full-screen translucent theme with no title bar and stays cancelable, so the back
        // key closes it. Only the layout is shown here; the v2 variant below also fills in the
        // text.
        Dialog loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(R.layout.papasdk_loding_layout2);
        return loadingDialog;
    }

    public static Dialog createLoadingDialogv2(Context context, String msg) {
        Dialog loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(R.layout.papasdk_loding_layout2);
        // The lookup runs on the dialog after setContentView, because Dialog.findViewById searches
        // only the content already set; called earlier, it would return null.
        TextView textView = loadingDialog.findViewById(R.id.textView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(msg);
        return loadingDialog;
    }

    public static UpdateDialog createUpdateDialog(Context context, AppUpdateData appUpdateData, AppUpdateCallBack callBack) {
        UpdateDialog updateDialog = new UpdateDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, appUpdateData, callBack);
        // Not cancelable, so the back key cannot close it and the user has to go through
        // UpdateDialog's own controls.
        updateDialog.setCancelable(false);
        return updateDialog;
    }

    /**
     * The certain button only closes the dialog and leaves the activity running. The cancel button
     * closes it, passes status to the callback registered in PPayCenter and finishes the activity.
     */
    public static Dialog createConfirmExitDialog(final Activity context, final int status) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_papa_dialog_confirm_exit_dialog, null);
        ImageView exitCertainBtn = (ImageView) view.findViewById(R.id.exitCertainBtn);
        ImageView exitCancelBtn = (ImageView) view.findViewById(R.id.exitCancelBtn);
        alertDialog.setContentView(view);

        exitCertainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        exitCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //通知游戏应用界面
                PPayCallback callback = PPayCenter.getCallBackListener();
                // The listener may not be registered, so the status is reported only when one
                // exists. The activity still finishes either way.
                if (callback != null) {
                    callback.onPayFinished(status);
                }

                context.finish();
            }
        });
        return alertDialog;
    }

    /**
     * Builds the payment-result dialog. It first picks a bind-phone prompt from the stored
     * account, then sets the message from status. It installs default listeners that report status
     * to object, may route the user on and then finish the activity. When a rebate response is
     * present, the later block overrides the texts and listeners. Because of the setCancelable
     * call at the end, every way out of the dialog reports status and finishes context.
     */
    public static Dialog createConfirmExitDialog(final Activity context, final PPayCallback object, final int status, String orderID, final String rmb, CallbackNOStartService callbackNOStartService, String rebateRed, CommonResponse<RebateInfo> response) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_pay_finish_dialog, null);

        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        final Button bindPhone = view.findViewById(R.id.bindPhone);
        final Button backGame = view.findViewById(R.id.backGame);
        TextView notice = view.findViewById(R.id.notice);
        final ImageView imageView = view.findViewById(R.id.adview);
        final LinearLayout noPhoneNotice = view.findViewById(R.id.noPhoneNotice);

        // This is the default message; the status checks below may replace it.
        message.setText("支付尚未完成,您确定放弃此次支付吗?");


        // With no stored account, moble and account stay empty strings. The checks below then
        // treat the user as having no phone, and no guest prompt is shown.
        AccountBean accounnt = AccountUtil.getInstance(context).getAccountData();
        String moble = "";
        String account = "";
        if (accounnt != null) {
            moble = accounnt.getMobile();
            account = accounnt.getAccount();
        }


        // True only for a non-null response with error 0 and rebateRed other than "0". A null
        // rebateRed also counts as a rebate, because "0".equals(null) is false.
        boolean rebeat = false;
        if (response != null && response.getError() == 0 && !"0".equals(rebateRed)) {
            // 有返利时不提示绑定手机
            rebeat = true;
        }


        // Without a rebate, an account name containing "游客" gets the "完善帐号" prompt. Otherwise an
        // empty mobile gets "绑定手机", and anything else hides the prompt. Example: account "游客12"
        // with an empty mobile takes the first branch, because it is tested first.
        if (!rebeat && StringUtils.isNotEmpty(account) && account.contains("游客")) {
            bindPhone.setVisibility(View.VISIBLE);
            notice.setText("您的账号存在安全风险,建议绑定手机");
            noPhoneNotice.setVisibility(View.VISIBLE);
            backGame.setText("完善帐号");
        } else if (!rebeat && StringUtils.isEmpty(moble)) {
            bindPhone.setVisibility(View.VISIBLE);
            notice.setText("您的账号存在安全风险,建议绑定手机");
            noPhoneNotice.setVisibility(View.VISIBLE);
            backGame.setText("绑定手机");
        } else {
            bindPhone.setVisibility(View.GONE);
            noPhoneNotice.setVisibility(View.GONE);
        }

        RebateRequest rebateRequest = new RebateRequest();
        rebateRequest.setApp_key(PPayCenter.getAppKey());
        rebateRequest.setAd_id(MetaUtils.getQdCode(context));
        rebateRequest.setDevice_type(PPayCenter.getVendor());
        rebateRequest.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
        rebateRequest.setMac(PPayCenter.getMac());
        rebateRequest.setImei(PPayCenter.getImei());
        if (accounnt != null) {
            rebateRequest.setUid(accounnt.getUid());
            rebateRequest.setToken(accounnt.getToken());
        }


        // The views were already found on the inflated view, so setting the content here does not
        // affect those lookups.
        alertDialog.setContentView(view);

        // Statuses other than these three keep the default message. Example: status 5000 with rmb
        // "6" shows "充值金额6元".
        if (status == 5000) {
            message.setText(Html.fromHtml("充值金额" + rmb + "元"));
        } else if (status == 5003) {
            title.setText("提示");
            message.setText("支付中请稍后查看");
        } else if (status == 5001) {
            title.setText("提示");
            message.setText("支付失败请重新提交");
        }
        // Final copies are needed because moble and account are reassigned above, so the anonymous
        // listeners cannot capture them directly.
        final String finalMoble = moble;
        final String finalAccount = account;
        // Default action: report status, then route an account containing "游客" to the account
        // screen. Otherwise, an empty mobile triggers noStartService and opens the bind-mobile
        // page. In every case the activity finishes afterwards.
        backGame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (object != null) {
                    object.onPayFinished(status);
                }
                if (StringUtils.isNotEmpty(finalAccount) && finalAccount.contains("游客")) {
                    PaayActivity.notStartFloatService = true;
                    IntentUtil.getInstance(context).goMGMainActivityAccount(context);
                } else if (StringUtils.isEmpty(finalMoble)) {
                    if (callbackNOStartService != null) {
                        callbackNOStartService.noStartService();
                    }
                    // The page URL is the account root from RPCClient plus a fixed path.
                    // goShareWebActivity wraps it in an IntentDateBean with link type 4.
                    goShareWebActivity(context, RPCClient.PAPA_ACCOUNTROOT + "/static/userCenter/bindmobile.html");
                }
                context.finish();


            }
        });


        // Unlike backGame, this button never navigates; it only reports status and finishes the
        // activity.
        bindPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (object != null) {
                    object.onPayFinished(status);
                }
                context.finish();
            }
        });


        // Any exception in the rebate block is caught and printed, for example from a null
        // getData() result. The dialog is still returned, keeping the texts and listeners set so
        // far.
        try {

            // This is the same test as rebeat, written in negated form. A rebate layout is applied
            // only when is_success is true and info is non-null.
            if (!(response == null || response.getError() != 0 || "0".equals(rebateRed))) {
                CommonResponseIn<RebateInfo> re = response.getData();

                if (re.isIs_success()) {
                    final RebateInfo info = re.getInfo();
                    if (info != null) {


                        // Guest accounts get the red-packet icon and the tourist copywriting on
                        // backGame. With rebateRed "5" the notice reads "获得5元红包，请提升帐号安全级别".
                        if (StringUtils.isNotEmpty(finalAccount) && finalAccount.contains("游客")) {
                            //游客
                            backGame.setText(info.getTourist_copywriting());
                            bindPhone.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.papasdk_papa_hongbao_icon);
                            notice.setText("获得" + rebateRed + "元红包，请提升帐号安全级别");
                            noPhoneNotice.setVisibility(View.VISIBLE);

                            // A View holds a single click listener, so this replaces the default
                            // backGame action. It now opens tourist_jump_url instead of the
                            // account screen.
                            backGame.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    if (object != null) {
                                        object.onPayFinished(status);
                                    }
                                    if (StringUtils.isNotEmpty(finalAccount) && finalAccount.contains("游客")) {
                                        IntentUtil.getInstance(backGame.getContext()).
                                                start(backGame.getContext(), info.getTourist_jump_url());
                                    }
                                    context.finish();
                                }
                            });

                        } else {
                            //用户

                            imageView.setImageResource(R.drawable.papasdk_papa_hongbao_icon);
                            // For other accounts, both buttons are shown and the notice reads, for
                            // example, "本次获得5元红包". backGame now opens jump_url, and bindPhone
                            // keeps its report-and-finish behaviour.
                            noPhoneNotice.setVisibility(View.VISIBLE);
                            notice.setText("本次获得" + rebateRed + "元红包");
                            backGame.setVisibility(View.VISIBLE);
                            bindPhone.setVisibility(View.VISIBLE);

                            backGame.setText(info.getCopywriting());
                            backGame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    if (object != null) {
                                        object.onPayFinished(status);
                                    }

                                    IntentUtil.getInstance(backGame.getContext()).
                                            start(backGame.getContext(), info.getJump_url());

                                    context.finish();
                                }
                            });
                            // The replacement listener does the same as the default bindPhone
                            // listener: it dismisses, reports status and finishes the activity.
                            bindPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    if (object != null) {
                                        object.onPayFinished(status);
                                    }
                                    context.finish();
                                }
                            });

                        }


                    }


                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not cancelable, so the back key cannot bypass the buttons or the onPayFinished report
        // they make.
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Reuses the pay-finish layout as an account-completion prompt. backGame opens the account
     * screen. bindPhone ("下次再说") closes the dialog and continues to intentPapa with the two JSON
     * strings, but only when completion is optional. The dialog keeps the default cancelable
     * setting, so the back key closes it without either action.
     */
    public static Dialog createCompletAccountDialog(final Context context, boolean isMustComplete, final String intentJson, final String extJson) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_pay_finish_dialog, null);

        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        final Button bindPhone = view.findViewById(R.id.bindPhone);
        final Button backGame = view.findViewById(R.id.backGame);
        TextView notice = view.findViewById(R.id.notice);

        final LinearLayout noPhoneNotice = view.findViewById(R.id.noPhoneNotice);


        alertDialog.setContentView(view);

        title.setText("完善帐号");
        bindPhone.setVisibility(View.VISIBLE);
        noPhoneNotice.setVisibility(View.VISIBLE);

        if (isMustComplete) {
            notice.setText("您的账号为游客账号，建议完善账号");
            backGame.setText("完善账号");
            bindPhone.setText("下次再说");
        } else {
            notice.setText("您的账号为游客账号，建议完善账号");
            backGame.setText("完善帐号");
            bindPhone.setText("下次再说");
        }

        backGame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                IntentUtil.getInstance(context).goMGMainActivityAccount(context);
            }
        });


        bindPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // When completion is mandatory, "下次再说" only closes the dialog and nothing
                // continues.
                if (!isMustComplete) {
                    IntentUtil.getInstance(context).intentPapa(context, intentJson, extJson);
                }

            }
        });


        return alertDialog;
    }


    /**
     * Shortcut that wraps a plain URL in an IntentDateBean with link type 4 and forwards it to the
     * overload below.
     */
    public static void goShareWebActivity(Context ctx, String url) {
        IntentDateBean bean = new IntentDateBean();
        bean.setLink_type(4);
        bean.setLink_type_val(url);
        goShareWebActivity(ctx, bean);

    }

    public static void goShareWebActivity(final Context context, IntentDateBean bean) {
        Intent intent = new Intent(context, ShareWebActivity.class);
        // CLEAR_TOP makes Android close any activities above an existing ShareWebActivity in the
        // task instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_intentdate", bean);
        // The bean travels under "key_intentdate", and "key_float_icon" is always passed as true
        // from here.
        intent.putExtra("key_float_icon", true);
        context.startActivity(intent);
    }


    /**
     * 验证电话号码
     */
    private static boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits: 13 plus any digit, 15 plus any digit except 4, or 18 plus any
        // digit, then eight more digits. Example: "13812345678" matches, while "15412345678" and
        // the 10-digit "1381234567" do not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * Only builds a PaExtDialog that holds the logout callback and openAppid. It forwards the show
     * event to the dialog's own onShow, and when it closes with dismiss type 1 it starts
     * FloatWindowService.
     */
    public static Dialog doLogout(final Context context, PpaLogoutCallback ppaLogoutCallback, int openAppid) {
        final PaExtDialog alertDialog = new PaExtDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, ppaLogoutCallback, openAppid);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.onShow();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog.getDismisType() == 1) {
                    Intent service = new Intent(context, FloatWindowService.class);
                    context.startService(service);
                }
            }
        });
        return alertDialog;
    }


    /**
     * The title and content come from info, which must not be null. The download button text is
     * replaced only when a non-empty title is given. A non-empty download URL shows lay_1 and
     * hides the single cancel button; an empty one does the reverse.
     */
    public static Dialog createPopErrorDialog(final Activity context, final UserInfo info) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_papa_dialog_showpayerror_dialog, null);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button downLoadBtn = (Button) view.findViewById(R.id.downLoadBtn);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        LinearLayout lay_1 = (LinearLayout) view.findViewById(R.id.lay_1);

        TextView notice = (TextView) view.findViewById(R.id.notice);
        TextView content = (TextView) view.findViewById(R.id.content);
        notice.setText(info.getTitle());
        content.setText(info.getContent());
        if (!TextUtils.isEmpty(info.getButton_title())) {
            downLoadBtn.setText(info.getButton_title());
        }
        if (!TextUtils.isEmpty(info.getDownload_url())) {
            lay_1.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
        } else {
            lay_1.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        }
        alertDialog.setContentView(view);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // This button does not dismiss, so the dialog stays open after the download URL is
        // launched. It is closed only by the cancel buttons, since back is disabled below.
        downLoadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.getInstance(context).start(context, info.getDownload_url());
            }
        });
        alertDialog.setCancelable(false);
        return alertDialog;
    }


    /**
     * Has a single button that closes the dialog and finishes the activity. Because it is not
     * cancelable, that button is the only way out.
     */
    public static Dialog createTokenFailedDialog(final Activity context) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_papa_dialog_token_failed_dialog, null);
        ImageView exitCertainBtn = (ImageView) view.findViewById(R.id.exitCertainBtn);
        alertDialog.setContentView(view);

        exitCertainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                context.finish();
            }
        });
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Reuses the confirm-exit layout with its labels relabelled for deletion. The parameter type
     * is PALoginActivity so the confirm button can call its dellAccount, which it does only for a
     * non-empty account name.
     */
    public static Dialog createDellAccountDialog(final PALoginActivity context, String accounut) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_papa_dialog_confirm_exit_dialog, null);
        ImageView exitCertainBtn = view.findViewById(R.id.exitCertainBtn);
        ImageView exitCancelBtn = view.findViewById(R.id.exitCancelBtn);
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        TextView cancle = view.findViewById(R.id.cancle);
        TextView ok = view.findViewById(R.id.ok);
        alertDialog.setContentView(view);
        title.setText("删除提醒");
        content.setText("您确定删除账号" + accounut + "?");
        cancle.setText("取消");
        ok.setText("删除");


        // INVISIBLE hides the title but keeps its space in the layout, unlike GONE. That is why
        // the text set above is never seen.
        title.setVisibility(View.INVISIBLE);

        exitCertainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (StringUtils.isNotEmpty(accounut)) {
                    context.dellAccount(accounut);
                }
            }
        });

        exitCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }


    /**
     * Wraps CouponDialog in the DialogCoupon style and stretches its window to fill the screen.
     */
    public static Dialog createCouponDialog(Context context, List<CouponsData> couponsDatas, CardIDNumber cardIDNumber, int money, boolean isMixpay) {
        final Dialog alertDialog = new CouponDialog(context, R.style.DialogCoupon, couponsDatas, cardIDNumber, money, isMixpay);
        Window win = alertDialog.getWindow();
        // Removing the decor view's padding lets the MATCH_PARENT size below reach the screen
        // edges instead of stopping at the window's default inset.
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Changes to the LayoutParams take effect only once they are passed back through
        // setAttributes.
        win.setAttributes(lp);
        return alertDialog;
    }


    /**
     * Shows the given message with two choices. "充值啪币" closes the dialog and opens app pay through
     * intentPapaAppPay(context, false, ""), while "更换充值方式" only closes it. It keeps the default
     * cancelable setting.
     */
    public static Dialog createPapapayErrorDialog(Context context, String message) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_papa_dialog_confirm_exit_dialog, null);
        ImageView exitCertainBtn = view.findViewById(R.id.exitCertainBtn);
        ImageView exitCancelBtn = view.findViewById(R.id.exitCancelBtn);
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        TextView cancle = view.findViewById(R.id.cancle);
        TextView ok = view.findViewById(R.id.ok);


        alertDialog.setContentView(view);
        title.setText("提示");
        content.setText(message);
        cancle.setText("更换充值方式");
        ok.setText("充值啪币");

        exitCertainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                IntentUtil.getInstance(context).intentPapaAppPay(context, false, "");
            }
        });

        exitCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }


    /**
     * Each button closes the dialog and then reports the user's choice, true or false, to
     * payPermissInterface. The dialog stays cancelable, so closing it with the back key calls
     * neither, and the caller gets no answer in that case.
     */
    public static Dialog createPapapayDialog(Context context, PayPermissInterface payPermissInterface) {
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_papa_dialog_confirm_exit_dialog, null);
        ImageView exitCertainBtn = view.findViewById(R.id.exitCertainBtn);
        ImageView exitCancelBtn = view.findViewById(R.id.exitCancelBtn);
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        TextView cancle = view.findViewById(R.id.cancle);
        TextView ok = view.findViewById(R.id.ok);


        alertDialog.setContentView(view);
        title.setText("确认支付");
        content.setText("你确认要支付吗？");
        cancle.setText("取消支付");
        ok.setText("确认支付");

        exitCertainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                payPermissInterface.alowPay(true);
            }
        });

        exitCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                payPermissInterface.alowPay(false);
            }
        });
        return alertDialog;
    }
}
