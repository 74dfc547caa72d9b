package com.calrarex.pay.pa.Utile;

import android.content.Context;

import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PrefUtil;

public class AdUtil {

    /**
     * Keeps the channel's ad id (manifest PA_AD_ID) where PrefUtil.getAd reads it.
     */
    public static void requestData(Context context) {
        PrefUtil.setAd(context, MetaUtils.getQdCode(context));
    }
}
