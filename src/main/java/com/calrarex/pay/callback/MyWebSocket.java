/*
 * Keeps one static WebSocket connection to the payment server alive and logs in over it.
 * getWebSocket stores the credentials in static fields, arms a 30-second check on handlerCheck and
 * connects or reconnects the client. The check repeats itself and reconnects whenever hasConnect
 * is false, until close sets isStop. Client callbacks flip hasConnect, and every open sends a
 * login built from the latest stored credentials.
 */
package com.calrarex.pay.callback;

import android.os.Handler;
import android.os.Message;

import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.http.RPCClient;

public class MyWebSocket{
	private static MyWebSocket webSocket;
	private static MsgWebSocketClient socketClient = null;
	private static int retryNumbers = 3;
	private static long delatTime = 10;
	private static volatile boolean hasConnect = false;
	private static int uidx;
	private static String tokenx;
	private static String gameIdx;
	private static String diviceIdx;
	
	private MyWebSocket(){
		
	}
	
	public static MyWebSocket getWebSocketV2(){
		return webSocket;
	}

	/**
	 * The credentials are stored first because every later login, including those after automatic
	 * reconnects, reads them; removing message 1 before resending leaves only one pending check.
	 */
	public static MyWebSocket getWebSocket(int uid, String token, String gameId, String diviceId) {
		try {
			uidx = uid;
			tokenx = token;
			gameIdx = gameId;
			diviceIdx = diviceId;
			if (webSocket == null) {
				webSocket = new MyWebSocket();
			}
			isStop = false;
			handlerCheck.removeMessages(1);
			handlerCheck.sendEmptyMessageDelayed(1, 30*1000);
			if (socketClient == null) {
				reConnectionService(uid, token, gameId, diviceId);
			}else{
				socketClient.reconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return webSocket;
	}
	
	private static void reConnectionService(final int uid,final String token,final String gameId,final String diviceId) {
		try {
			socketClient = new MsgWebSocketClient(((MetaUtils.getServerUrl(PPayCenter.getmContext()) + "").startsWith("http://") ? "ws://" : "wss://")+RPCClient.PAPA_SOCKET_URL + "", new OnFailedInterface() {

				@Override
				public void onfailed() {
				}
				
				@Override
				public void onSuccess() {
					retryNumbers = 3;
					delatTime = 10;
				}
				
				@Override
				public void onOpen() {
					hasConnect = true;
					try {
						if(hasConnect){
						// Reads the static fields rather than reConnectionService's parameters, so
						// each login uses whatever getWebSocket stored last.
						String logindata = "{\"event\":\"login\", \"data\":{\"uid\":"+uidx+", \"token\":\""+tokenx+"\", \"gameId\":"+gameIdx+", \"deviceId\":\""+diviceIdx+"\", \"platform\":\"ANDROID\"}}";
						socketClient.send(logindata);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onClose() {
					hasConnect = false;
				}
			});
			socketClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * first initialises this class.
	 */
	private static Handler handlerCheck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isStop) {
					return;
				}
				handlerCheck.sendEmptyMessageDelayed(1, 30*1000);
				if (!hasConnect) {
					if (socketClient == null) {
						reConnectionService(uidx, tokenx, gameIdx, diviceIdx);
					}else{
						socketClient.reconnect();
					}
				}
			}
	};
	
	
	private static volatile boolean isStop = false;
	/**
	 * The check loop ends at its next message, since handleMessage returns without rescheduling
	 * once isStop is set.
	 */
	public static void close(){
		isStop = true;
		if (socketClient != null) {
			socketClient.close();
		}
	}
	
	public void reConnect(int uid, String token, String gameId, String diviceId){
		if (socketClient != null) {
			socketClient.close();
		}
		reConnectionService( uid, token, gameId, diviceId);
	}
	
	public void sendHeart(){
		try {
			// A client that is stopped but still connected is closed here instead of being kept
			// alive by a heartbeat.
			if(isStop && hasConnect){		//防止断开之后要求重新连接
				socketClient.close();
				return;
			}
			
			if(socketClient != null && hasConnect){
				socketClient.send("{\"event\":\"health\", \"data\":{}}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface OnFailedInterface{
		void onfailed();
		void onSuccess();
		void onOpen();
		void onClose();
	}
}
