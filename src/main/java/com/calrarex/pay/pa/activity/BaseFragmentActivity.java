package com.calrarex.pay.pa.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's full-screen pages that host support fragments. Subclasses only reach the
 * FragmentActivity callbacks through super.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
