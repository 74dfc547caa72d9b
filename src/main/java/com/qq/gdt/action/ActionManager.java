/*
 * Holds one shared SDK state (application context, data source ID, app key and a secret key
 * derived from it) and decides when to report app activation and start events. `init` must succeed
 * before reporting makes sense: it validates its inputs, checks permissions, builds the key, sets
 * the static initialized flag, and then registers a lifecycle listener that is handed this
 * manager. `reportEvents` compares stored timestamps with configured intervals, or with a random
 * sample when forced, and hands each chosen event either to `ActionSender` or to `ActionReporter`.
 */
package com.qq.gdt.action;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qq.gdt.action.report.ActionReporter;
import com.qq.gdt.action.report.ActionSender;
import com.qq.gdt.action.util.ActionTimestamps;
import com.qq.gdt.action.util.CipherKeyUtil;
import com.dataeye.tracking.sdk.core.Logger;
import com.qq.gdt.action.util.PermissionChecker;
import com.qq.gdt.action.util.StringUtils;

import java.util.Random;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * 广点通行为转化营销SDK的核心类，负责初始化和上报App激活、启动事件<br>
 * 
 */
public class ActionManager {
	/**
	 * Volatile is needed for the double-checked locking in `getInstance`, so other threads never
	 * see a partly built instance.
	 */
	private volatile static ActionManager instance; // 单实例
	private volatile Context context; // 宿主app的上下文
	private volatile String userActionSetId; // 行为数据源ID
	private volatile String appKey;
	private volatile SecretKey secretKey; // 通信密钥
	/**
	 * Static, unlike the other fields, so it guards initialization across the whole class rather
	 * than per object.
	 */
	private static volatile boolean initialized = false; // 保证初始化流程只执行一次


	/**
	 * 单例
	 */
	public static ActionManager getInstance() {
		if (instance == null) {
			synchronized (ActionManager.class) {
				// Checked again under the lock because another thread may have created the
				// instance between the first check and acquiring the lock.
				if (instance == null)
					instance = new ActionManager();
			}
		}
		return instance;
	}

	/**
	 * SDK初始化。只有初始化成功，才能使用SDK的其它功能。
	 * GDTAction.Callback监听器可以获取SDK的初始化状态
	 * 
	 * @param context
	 *            Context对象，建议传入Application的全局Context：
	 *            getApplicationContext()，而非Activity的Context。
	 * @param userActionSetId
	 *            推广数据源ID。
	 * @param appKey
	 *            通信密钥。
	 * @param callback
	 *            回调。可以传入null，但建议实现GDTAction.Callback接口并将其对象作为参数传入，以便初始化失败时可以及时获取并处理失败原因。
	 */
	public synchronized void init(Context context, String userActionSetId, String appKey, GDTAction.Callback callback) {
		if (initialized) {
			Logger.warn("GDTAction已经初始化过，不需要再次初始化");
			return;
		}
		if (context == null) {
			Logger.error("GDTAction初始化失败，init方法的context参数不能为null");
			notifyFailure(callback, "GDTAction初始化失败，init方法的context参数不能为null");
			return;
		}
		// Stored before the remaining checks; if a later check fails, the context stays set but
		// initialized stays false, so a later `init` call can retry.
		this.context = context.getApplicationContext();

		// 检查配置参数
		if (StringUtils.isEmpty(userActionSetId)) {
			Logger.error("GDTAction初始化失败，init方法的userActionSetId参数不能为空");
			notifyFailure(callback, "GDTAction初始化失败，init方法的userActionSetId参数不能为空");
			return;
		}
		this.userActionSetId = userActionSetId;

		if (StringUtils.isEmpty(appKey)) {
			Logger.error("GDTAction初始化失败，init方法的appKey参数不能为空");
			notifyFailure(callback, "GDTAction初始化失败，init方法的appKey参数不能为空");
			return;
		}
		this.appKey = appKey;

		// 权限检查
		if (!PermissionChecker.isGranted(this.context)) {
			Logger.error("GDTAction初始化失败，请按照日志提示检查权限声明和申请状态");
			notifyFailure(callback, "GDTAction初始化失败，请按照日志提示检查权限声明和申请状态");
			return;
		}
		// 生成通信密钥
		try {
			// A failure here aborts init, leaving `secretKey` unset and initialized false.
			secretKey = CipherKeyUtil.createSecretKey(this.appKey);
		} catch (Exception e) {
			Logger.error("GDTAction初始化失败，通信密钥生成错误，请联系广点通运营：" + e.getMessage());
			notifyFailure(callback, "GDTAction初始化失败，通信密钥生成错误，请联系广点通运营：" + e.getMessage());
			return;
		}

		// 初始化完成
		initialized = true;
		Logger.info("GDTAction初始化成功");
		// The success callback fires before the lifecycle listener is registered.
		notifySuccess(callback);

		// Reached at most once per process, because a repeat `init` returns early on the
		// initialized flag.
		registerActivityCallbacks();
	}

	private void registerActivityCallbacks() {
		// 通过生命周期回调监听App的前后台状态变化
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Only an `Application` context can register activity lifecycle callbacks; otherwise
			// the error is logged and init still counts as successful.
			if (context.getApplicationContext() instanceof Application) {
				((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
			} else {
				Logger.error("init方法传入的Context对象不是Application的实例，无法监测App的激活和启动状态");
			}
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public Context getContext() {
		return context;
	}

	public String getUserActionSetId() {
		return userActionSetId;
	}

	public String getAppKey() {
		return appKey;
	}

	public SecretKey getSecretKey() {
		return secretKey;
	}

	// ---------Events Reporting-----------------------------------
	/**
	 * 上报App激活事件(ACTIVATE_APP)和启动事件(START_APP)
	 */
	public void reportAppEvents() {
		reportEvents(true, null);
	}

	public void reportEvents(boolean forceReport, JSONObject extraInfo) {
		// 激活上报：当前时间 - 上次激活上报的时间 >= 激活间隔 && 当前时间 - 上次启动上报的时间 >= 激活间隔
		// 启动上报：当前时间 - 上次激活上报的时间 > 启动间隔 && 当前时间 - 上次启动上报的时间 >= 启动间隔
		long now = System.currentTimeMillis();
		long sinceLastActivate = now - ActionTimestamps.getLastActivateTime(context);
		long sinceLastStart = now - ActionTimestamps.getLastStartTime(context);
		long activateInterval = ActionTimestamps.getActivateInterval(context);
		long startInterval = ActionTimestamps.getStartInterval(context);
		// Both elapsed times must reach the activation interval; for example, with an interval of
		// 100 and last times 150 and 80 ago, 80 < 100 blocks activation.
		boolean activeFlag = sinceLastActivate >= activateInterval && sinceLastStart >= activateInterval;
		// The strict comparison on the activation time means a start is not reported when the
		// activation was exactly one start interval ago.
		boolean startFlag = sinceLastActivate > startInterval && sinceLastStart >= startInterval;

		if (forceReport) {// 按采样结果决定是否上报
			// One sample decides both flags, so a forced call reports both events or neither,
			// regardless of the timestamps.
			activeFlag = startFlag = shouldSample();
		}
		// audience_type为1时跳过激活上报
		int testAudienceType = 0;
		// An `audience_type` of 1 suppresses only the activation event; the start event is still
		// decided by `startFlag`.
		if (extraInfo != null && extraInfo.optInt("audience_type", 0) == 1) {
			testAudienceType = 1;
		}
		if (activeFlag && testAudienceType == 0) {
			ActionEvent activateEvent = new ActionEvent("ACTIVATE_APP", extraInfo);
			// Forced reports go through `ActionSender`; interval-driven ones go through
			// `ActionReporter`.
			if (forceReport) {
				ActionSender.send(activateEvent);
			} else {
				ActionReporter.report(activateEvent);
			}
		}
		// Only the start time is recorded here; the activation time is written solely by
		// `markActivated`.
		if (startFlag) {
			ActionEvent startEvent = new ActionEvent("START_APP", extraInfo);
			if (forceReport) {
				ActionSender.send(startEvent);
			} else {
				ActionReporter.report(startEvent);
			}
			// 记录启动上报时间
			ActionTimestamps.setLastStartTime(context, now);
		}
	}

	/**
	 * 上报时用于采样的方法，约1%的概率返回true
	 */
	private static boolean shouldSample() {
		// True only when the draw equals 1, which is one of the 100 possible values from 0 to 99.
		return new Random().nextInt(100) == 1;
	}

	/**
	 * 以当前时间记录上次激活时间
	 */
	public void markActivated() {
		ActionTimestamps.setLastActivateTime(context, System.currentTimeMillis());
	}

	// -------------统一的回调方法------------------------
	private void notifySuccess(final GDTAction.Callback callback) {
		// A null callback is allowed and simply skipped.
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void notifyFailure(final GDTAction.Callback callback, final String msg) {
		if (callback != null) {
			callback.onFailure(msg);
		}
	}

}
