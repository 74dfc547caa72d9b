/*
 * Runnable that looks up the advertising ID off the caller's thread, saves it in
 * AppInfo.advertisingId and reports it through ResultCallback. Success gives code 0 with the ID.
 * An exception of any kind gives code -1 with the string "-1". A debug line records how long the
 * lookup and the callback took.
 */
package com.dataeye.tracking.sdk.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dataeye.tracking.sdk.internal.AppInfo;
import com.dataeye.tracking.sdk.core.Logger;

import java.io.IOException;

class AdvertisingIdTask implements Runnable {
	private final Context context;
	private final ResultCallback callback;
	
	AdvertisingIdTask(Context context,ResultCallback callback){
		this.context = context;
		this.callback = callback;
	}
	@Override
	public void run() {
		try {
			String adID = "";
			try {
				long t1 = SystemClock.elapsedRealtime();
				adID = AdvertisingIdProvider.getAdvertisingIdInfo(context).getId();
				// Stored before the callback fires, so code run from onResult can already read
				// AppInfo.advertisingId.
				AppInfo.advertisingId =  adID;
				Log.i("DCLOG","AdvertisingID:"+adID);
				callback.onResult(0, adID);
				long t2 = SystemClock.elapsedRealtime();
				Logger.debug("Sdk GetAdvertisingID elapsed time:"+(t2-t1));
			} catch (IOException e) {
				// IOException from the lookup is handled here; any other exception reaches the
				// outer catch, which reports the same -1 result.
				callback.onResult(-1, "-1");
				e.printStackTrace();
			}
		} catch (Exception e) {
			callback.onResult(-1, "-1");
			e.printStackTrace();
		}
	}

}
