/*
 * Shows the coupon list in a dialog and lets the user pick coupons against an amount to pay.
 * Tapping a row toggles its coupon in checked, keyed by coupon id, and each change redraws the
 * list and the summary line. confirm checks the picks and hands a copy of checked to the
 * CardIDNumber callback before dismissing. The close button dismisses without calling back.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.pa.interfaces.CardIDNumber;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 代金券选择. 金额单位为分; 已选金额够付时不能再多选,
 * 非混合支付时所选代金券须够付订单金额.
 */
public class CouponDialog extends Dialog {

    private Context context;
    private List<CouponsData> couponsDatas;
    private CardIDNumber cardIDNumber;
    /**
     * Amount to pay in fen, compared with the sum of the checked coupons.
     */
    private int money;
    private boolean isMixpay;
    /**
     * Keyed by id string, in the order the coupons were picked; the copy passed to the callback
     * keeps that order.
     */
    private Map<String, CouponsData> checked = new LinkedHashMap<String, CouponsData>();
    private TextView couponSelected;
    private CouponAdapter adapter;

    public CouponDialog(Context context, int theme, List<CouponsData> couponsDatas, CardIDNumber cardIDNumber, int money, boolean isMixpay) {
        super(context, theme);
        this.context = context;
        this.couponsDatas = couponsDatas;
        this.cardIDNumber = cardIDNumber;
        this.money = money;
        this.isMixpay = isMixpay;
        setContentView(R.layout.papasdk_coupon_dialog);
        ListView couponList = (ListView) findViewById(R.id.couponList);
        couponSelected = (TextView) findViewById(R.id.couponSelected);
        Button couponOk = (Button) findViewById(R.id.couponOk);
        View couponClose = findViewById(R.id.couponClose);
        adapter = new CouponAdapter();
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        couponOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        couponClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fills the summary before any pick, so it first shows a selected total of 0.0.
        refreshSelected();
    }

    /**
     * Two coupons with the same id share one key, so they are checked and unchecked together.
     */
    private static String keyOf(CouponsData data) {
        return String.valueOf(data.getId());
    }

    private int checkedMoney() {
        int sum = 0;
        for (CouponsData data : checked.values()) {
            sum = sum + data.getMoney();
        }
        return sum;
    }

    void toggle(int position) {
        CouponsData data = couponsDatas.get(position);
        String key = keyOf(data);
        // Unchecking is always allowed. Adding is refused only when the sum already covers money,
        // so the last pick may overshoot: with money 1000 and 600 picked, a 500 coupon is taken
        // (1100), and any further pick is refused.
        if (checked.containsKey(key)) {
            checked.remove(key);
        } else if (checkedMoney() >= money) {
            ToastUtils.getInstance(context).showToastSystem("已选代金券已够支付");
            return;
        } else {
            checked.put(key, data);
        }
        adapter.notifyDataSetChanged();
        refreshSelected();
    }

    void confirm() {
        if (checked.isEmpty()) {
            ToastUtils.getInstance(context).showToastSystem("请选择代金券");
            return;
        }
        // Mixed pay accepts a partial amount; otherwise the coupons must cover money, so 800
        // against 1000 is refused.
        if (!isMixpay && checkedMoney() < money) {
            ToastUtils.getInstance(context).showToastSystem("代金券金额不足");
            return;
        }
        if (cardIDNumber != null) {
            // A copy, so later toggles cannot change the map the callback holds. With no callback,
            // the dialog still closes.
            cardIDNumber.getCardIdNUmbers(new LinkedHashMap<String, CouponsData>(checked));
        }
        dismiss();
    }

    private void refreshSelected() {
        // Fen divided by 100.0 gives yuan as a double: 1050 shows 10.5 and 1000 shows 10.0.
        couponSelected.setText("已选" + (checkedMoney() / 100.0) + "元，需支付" + (money / 100.0) + "元");
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as empty, so no row can be toggled.
            return couponsDatas == null ? 0 : couponsDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return couponsDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the check state is set on every call and not only for new
            // views.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.papasdk_coupon_item, parent, false);
            }
            CouponsData data = couponsDatas.get(position);
            TextView couponMoney = (TextView) convertView.findViewById(R.id.couponMoney);
            CheckBox couponCheck = (CheckBox) convertView.findViewById(R.id.couponCheck);
            couponMoney.setText((data.getMoney() / 100.0) + "元代金券");
            couponCheck.setChecked(checked.containsKey(keyOf(data)));
            return convertView;
        }
    }
}
