/*
 * Single-method callback that receives a Bundle of arguments for playing a video.
 */
package com.calrarex.pay.callback;

import android.os.Bundle;

public interface FragmentCallBack {
    void callbackPlayVideo(Bundle args);
}
