/*
 * Lets the user pick how to pay on the PaayActivity screen: the pabi balance, the red envelope
 * balance, or one or more coupons. Balances and coupons arrive through setCouponData, which stores
 * them and redraws. Checking either balance box clears the other through hidAll, and also drops
 * any chosen coupon unless mixed payment is on. The coupon dialog writes the chosen coupon ids
 * into cardID and sets isCoupon, and the activity reads the outcome through getPayType,
 * getCouponPay and getCardID, while a nested class exposes the same state to JavaScript.
 */
package com.calrarex.pay.pa.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.AdInfo;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.pa.dto.WalletData;
import com.calrarex.pay.pa.interfaces.CardIDNumber;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PapapayFragment extends Fragment implements View.OnClickListener {
    private LinearLayout coupon;
    CheckBox pabiCheckBox;
    CheckBox hongbaoCheckBox;
    private RelativeLayout pabiPay;
    private RelativeLayout hongbaoPay;
    private TextView noteText;
    private TextView pabiNumber, hongbaoNumber, getPabi, getHongbao;

    private TextView papa_copuon_select_message;
    private TextView papa_copuon_notice;
    private PaayActivity activity;
    private List<CouponsData> couponsDatas;
    private WalletData walletData;
    /**
     * When false, a coupon and a balance cannot be combined, and choosing one clears the other.
     */
    private boolean isMixPay = false;
    private boolean isCoupon = false;
    /**
     * Comma-separated ids of the chosen coupons, or empty when none is chosen.
     */
    private String cardID = "";
    AdInfo ad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance and its fields across activity re-creation, so data passed in
        // earlier survives a configuration change.
        setRetainInstance(true);
        activity = (PaayActivity) getActivity();
        View view = inflater.inflate(R.layout.papasdk_papapay_fragment_layout, null);

        pabiCheckBox = (CheckBox) view.findViewById(R.id.pabiCheckBox);
        hongbaoCheckBox = (CheckBox) view.findViewById(R.id.hongbaoCheckBox);


        papa_copuon_select_message = (TextView) view.findViewById(R.id.papa_copuon_select_message);
        papa_copuon_notice = (TextView) view.findViewById(R.id.papa_copuon_notice);
        noteText = (TextView) view.findViewById(R.id.noteText);
        papa_copuon_select_message = (TextView) view.findViewById(R.id.papa_copuon_select_message);
        coupon = (LinearLayout) view.findViewById(R.id.coupon);
        pabiPay = (RelativeLayout) view.findViewById(R.id.pabiPay);
        hongbaoPay = (RelativeLayout) view.findViewById(R.id.hongbaoPay);
        pabiNumber = (TextView) view.findViewById(R.id.pabiNumber);
        hongbaoNumber = (TextView) view.findViewById(R.id.hongbaoNumber);
        getPabi = (TextView) view.findViewById(R.id.getPabi);
        getHongbao = (TextView) view.findViewById(R.id.getHongbao);
        getHongbao.setOnClickListener(this);
        getPabi.setOnClickListener(this);
        pabiPay.setOnClickListener(this);
        hongbaoPay.setOnClickListener(this);
        coupon.setOnClickListener(this);
        // Setting checked states inside this listener does not re-enter it, since CompoundButton
        // skips nested broadcasts; unchecking the other box fires that box's listener, which
        // ignores false.
        pabiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Without mixed payment, checking a balance while coupons are chosen drops
                    // them and shows a toast.
                    if (!isMixPay && StringUtils.isNotEmpty(cardID)) {
                        cardID = "";
                        ToastUtils.getInstance(activity).showToastSystem("暂不支持啪币红包混合使用");
                    }
                    hidAll();
                    pabiCheckBox.setChecked(true);
                }
            }
        });
        hongbaoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!isMixPay && StringUtils.isNotEmpty(cardID)) {
                        cardID = "";
                        ToastUtils.getInstance(activity).showToastSystem("暂不支持啪币红包混合使用");
                    }
                    hidAll();
                    hongbaoCheckBox.setChecked(true);
                }
            }
        });
        setData();
        return view;
    }

    /**
     * Amounts are integer strings in cents shown in yuan, e.g. a balance of "1250" shows as 12.5.
     * A balance is pre-selected only if it is strictly larger than the price: with a price of 600,
     * a pabi balance of 500 and a red envelope of 1000, the red envelope box is checked. Any
     * exception, such as a non-numeric amount or a view not yet created, is caught and also skips
     * the coupon text below.
     */
    private void setData() {
        try {
            if (walletData != null) {
                int money = activity.getPayMoney();
                int pabi = Integer.parseInt(walletData.getMoney());
                int red = Integer.parseInt(walletData.getRed_envelope());
                double pabiD = Math.round(pabi) / 100.0;
                double redD = Math.round(red) / 100.0;
                pabiNumber.setText(Html.fromHtml("啪币余额： <font color='0xfc3f5e' >" + pabiD + "</font>"), TextView.BufferType.SPANNABLE);
                hongbaoNumber.setText(Html.fromHtml("红包余额： <font color='0xfc3f5e' >" + redD + "</font>"), TextView.BufferType.SPANNABLE);


                if (money < pabi) {
                    pabiCheckBox.setChecked(true);
                } else if (money < red) {
                    hongbaoCheckBox.setChecked(true);
                }
            }
            if (couponsDatas != null && couponsDatas.size() > 0) {
                papa_copuon_select_message.setText(Html.fromHtml("可用代金券<font color='0xfc3f5e' >" + couponsDatas.size() + "</font>张"), TextView.BufferType.SPANNABLE);

            } else {
                papa_copuon_select_message.setText("您还没有可用代金券");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May run before onCreateView; onCreateView calls setData again with the stored fields, but
     * the mixed-payment note is written only if the view already exists.
     */
    public void setCouponData(List<CouponsData> couponsDatas, WalletData walletData, boolean isMixPay, AdInfo ad) {
        this.couponsDatas = couponsDatas;
        this.walletData = walletData;
        this.isMixPay = isMixPay;
        this.ad = ad;
        setData();
        if (isMixPay && noteText != null) {
            noteText.setText("(已支持和啪币、红包混合使用)");
        }
    }

    /**
     * Methods callable from JavaScript once this object is added to a WebView; they read or
     * replace the fragment's coupon and wallet state.
     */
    class PapaPayJavaScriptInterface {

        @JavascriptInterface
        public void papaPayInterface(String payType, boolean isCouponPay, String couponIds) {
            paytype = payType;
            isCoupon = isCouponPay;
            cardID = couponIds;
        }

        @JavascriptInterface
        public String papaCouponsDatas() {
            Type type = new TypeToken<List<CouponsData>>() {
            }.getType();
            // The TypeToken keeps the list's element type for the mapper; a null result is
            // returned as an empty string.
            String json = JsonMapper.getInstance().toJson(couponsDatas, type);
            if (json != null) {
                return json;
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public String papaWalletData() {
            String json = JsonMapper.getInstance().toJson(walletData, WalletData.class);
            if (json != null) {
                return json;
            } else {
                return "";
            }

        }


    }

    private String paytype = "wallet";

    /**
     * Checked boxes win over coupons: red envelope first, then pabi, and "coupon" only when
     * neither box is checked. With nothing selected it shows a toast and returns an empty string
     * to mark that no choice was made.
     */
    public String getPayType() {

        if (hongbaoCheckBox.isChecked()) {
            return "red_envelope";
        } else if (pabiCheckBox.isChecked()) {
            return "wallet";
        } else if (isCoupon) {
            return "coupon";
        } else {

            ToastUtils.getInstance(activity).showToastSystem("请选择支付方式");
            return "";
        }
    }

    public boolean getCouponPay() {
        return isCoupon;
    }

    public String getCardID() {
        return cardID;
    }


    /**
     * Unchecks both balance boxes; with mixed payment off it also resets the coupon flag and
     * label, so a balance and a coupon are not both marked chosen.
     */
    private void hidAll() {

        hongbaoCheckBox.setChecked(false);
        pabiCheckBox.setChecked(false);
        if (!isMixPay) {
            hideCoupon();
        }

    }

    /**
     * Resets only isCoupon and the label to the count of available coupons; cardID is left as it
     * is.
     */
    private void hideCoupon() {
        isCoupon = false;

        if (couponsDatas != null && couponsDatas.size() > 0) {
            papa_copuon_select_message.setText(Html.fromHtml("可用代金券<font color='0xfc3f5e' >" + couponsDatas.size() + "</font>张"), TextView.BufferType.SPANNABLE);

        } else {
            papa_copuon_select_message.setText("您还没有可用代金券");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.coupon) {
            // Opening the dialog first drops any earlier coupon choice, and without mixed payment
            // the balance choice too; the dialog receives the price and the mix flag.
            if (couponsDatas != null && couponsDatas.size() > 0) {
                if (isMixPay) {
                    hideCoupon();
                } else {
                    hidAll();
                }
                cardID = "";
                Dialog dialog = DialogUtils.createCouponDialog(activity, couponsDatas, new CardIDNumber() {
                    @Override
                    public void getCardIdNUmbers(Map<String, CouponsData> checkedList) {
                        // Nothing checked: the choice was already cleared when the dialog opened.
                        if (checkedList == null || checkedList.isEmpty()) {
                            return;
                        }

                        // Joins the chosen ids with commas and sums their amounts in cents; e.g.
                        // ids a and b worth 300 and 250 give cardID "a,b" and a label of 5.5 yuan.
                        // The map was checked non-empty above, so there is always a trailing comma
                        // to cut.
                        Set<String> set = checkedList.keySet();
                        Iterator<String> setiter = set.iterator();
                        StringBuffer list = new StringBuffer();
                        CouponsData data;
                        String key = "";
                        int number = 0;
                        while (setiter.hasNext()) {
                            key = setiter.next();
                            list.append(key + ",");
                            data = checkedList.get(key);
                            number = number + data.getMoney();

                        }
                        String allkey = list.toString();
                        String finalKey = allkey.substring(0, allkey.length() - 1);
                        double couponYuan = Math.round(number) / 100.0;
                        cardID = finalKey;

                        // hideCoupon resets isCoupon to false, so the flag is set true only after
                        // this clearing.
                        if (isMixPay) {
                            hideCoupon();
                        } else {
                            hidAll();
                        }
                        isCoupon = true;
                        papa_copuon_select_message.setText(Html.fromHtml("已选择代金券<font color='0xfc3f5e' >" + couponYuan + "</font>元"), TextView.BufferType.SPANNABLE);
                    }
                }, activity.getPayMoney(), isMixPay);
                dialog.show();

            } else {
                ToastUtils.getInstance(activity).showToastSystem("您没有可用代金券");
            }

        } else if (id == R.id.hongbaoPay) {
            hidAll();
            hongbaoCheckBox.setChecked(true);

        } else if (id == R.id.pabiPay) {
            hidAll();
            pabiCheckBox.setChecked(true);

        } else if (id == R.id.getPabi) {
            // Both help links open the same page.
            IntentUtil.getInstance(activity).goShareWebActivity(activity, "http://h5.paysdk.example/help_pa_money.html");

        } else if (id == R.id.getHongbao) {
            IntentUtil.getInstance(activity).goShareWebActivity(activity, "http://h5.paysdk.example/help_pa_money.html");
        }
    }
}
