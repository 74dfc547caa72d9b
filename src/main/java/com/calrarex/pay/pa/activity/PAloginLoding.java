/*
 * Shows a full-screen loading dialog that cannot be cancelled and tries to log the saved account
 * in again. If that works it hands the result to the caller; if not, it opens the login screen.
 * startLogin runs from onCreate and picks a tourist, phone or password request from the stored
 * AccountBean. Each successful reply saves the account, fetches the SDK main data, and one second
 * later posts message 1 with the UserInfo to the handler. Message 1 reports success, starts the
 * float window service, may show a forced message, notice or ad, and runs processAd. Every
 * failure, and the change-account button, ends in message 2, which dismisses the dialog and may
 * open PALoginActivity; the stop flag makes late replies and message 1 do nothing.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.dto.GetSdkMainRequest;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.LoginRuleBean;
import com.calrarex.pay.pa.dto.MobileLoginRequest;
import com.calrarex.pay.pa.dto.ResourceIconResponse;
import com.calrarex.pay.pa.dto.ShowMsgRequest;
import com.calrarex.pay.pa.dto.ShowMsgResponse;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.ss.android.common.lib.EventUtils;

public class PAloginLoding extends Dialog {

	private Context context;
	private PPLoginCallBack callBack;
	/**
	 * Loaded from AccountUtil by the two public constructors; the protected constructor leaves it
	 * null, which sends startLogin down the no-auto-login branch. After a successful login it is
	 * replaced by the account built from the server reply, so the handler's result carries the new
	 * uid and token.
	 */
	private AccountBean accountBean = null;
	private boolean timeFinish = false;
	/**
	 * Once true, the login callbacks and message 1 return without acting. It is set by the
	 * change-account button and when auto-login is not attempted.
	 */
	private boolean stop = false;
	private int showPoPO = 1;
	/**
	 * Static, so it is shared by every instance; onCreate refreshes it before login starts. When
	 * it is non-empty, a successful login also calls EventUtils.setRegister("mobile", true).
	 */
	public static String[] todayAid;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (stop) {
					return;
				}
				// accountBean has already been replaced by the login callback at this point, so
				// uid, token and account name come from this login and not from the earlier saved
				// data.
				LoginResult result = new LoginResult();
				result.setOpenUid(accountBean.getUid());
				result.setCode(1001);
				result.setMessage("登录成功1:" + accountBean.getAccount());
				result.setToken(accountBean.getToken());
				if (todayAid != null && todayAid.length != 0) {
					EventUtils.setRegister("mobile", true);
				}

				// A login reply without user info is read as one with no message, rule or ad.
				UserInfo info = msg.obj == null ? new UserInfo() : (UserInfo) msg.obj;
				// The unread count is saved to prefs, and it sets the red-dot flag: exactly "0"
				// clears it and any other value sets it.
				if (info.getMsg() != null) {
					String unReadCount = info.getMsg().getUnread_count();
					PrefUtil.getInstance(context);
					PrefUtil.setUnread_count(context, unReadCount);
					if (info.getMsg().getUnread_count().equals("0")) {
						PALoginActivity.showMsgPoint = false;
					} else {
						PALoginActivity.showMsgPoint = true;
					}
				}

				// This check runs after the message count and overwrites showMsgPoint either way,
				// so the buoy decides the flag's final value here.
				if (PrefUtil.getInstance(context).isShowUnreadIcon(
						info.getBuoy())) {

					PALoginActivity.showMsgPoint = true;
				} else {
					PALoginActivity.showMsgPoint = false;
				}

				LoginRuleBean ruleBean = info.getRule();
				// When play_game is 1, PANoticeDialogActivity gets its own result built from info
				// and the method returns at once, so the callback, float window service and
				// processAd below are skipped. For example, uid "123" gives openUid 123; an empty
				// uid leaves openUid unset.
				if (ruleBean != null && ruleBean.getPlay_game() == 1) {
					LoginResult loginResultSub = new LoginResult();
					loginResultSub.setCode(1001);
					loginResultSub.setMessage("登陆成功");
					if (StringUtils.isNotEmpty(info.getUid())) {
						loginResultSub.setOpenUid(Integer.parseInt(info
								.getUid()));
					}
					loginResultSub.setToken(info.getToken());
					Intent intent = new Intent(context,
							PANoticeDialogActivity.class);
					intent.putExtra("papaResult", loginResultSub);
					intent.putExtra("showType", 1);
					context.startActivity(intent);
					dismiss();
					return;
				}

				// A message with show_type 2 and an h5 url opens AdvertActivity with that url.
				// show_time is passed only when a login ad exists.
				if (info != null && info.getMsg() != null
						&& info.getMsg().getMessage() != null
						&& info.getMsg().getMessage().getShow_type() == 2
						&& StringUtils.isNotEmpty(info.getMsg().getMessage().getH5_url())) {
					String url = info.getMsg().getMessage().getH5_url();
					Intent intent = new Intent(context, AdvertActivity.class);
					if (info.getLogin_ad() != null) intent.putExtra("show_time", info.getLogin_ad()
							.getShow_millisecond());
					intent.putExtra("message", url);
					context.startActivity(intent);
					dismiss();
				} else {
					// Otherwise the forced-message layout is used only when the message has a
					// title and is_test equals "2"; every other case just dismisses.
					if (info.getMsg() == null || info.getMsg().getMessage() == null
							|| TextUtils.isEmpty(info.getMsg().getMessage().getTitle())) {
						dismiss();
					} else if (info.getMsg().getMessage().getIs_test()
							.equals("2")) {
						// When the unread count is exactly "1", a change broadcast is sent and the
						// red dot is cleared before the message id is sent to the server.
						if (info.getMsg().getUnread_count().equals("1")) {
							Intent intent = new Intent(
									"com.calrarex.android.sdk.change");
							context.sendBroadcast(intent);
							PALoginActivity.showMsgPoint = false;
						}

						ShowMsgRequest showMsgRequest = new ShowMsgRequest();
						showMsgRequest.setAppKey(PPayCenter.getAppKey());
						showMsgRequest.setAd_id(MetaUtils.getQdCode(context));
						showMsgRequest
								.setId(info.getMsg().getMessage().getId() + "");
						showMsgRequest.setImei(PPayCenter.getImei());
						showMsgRequest.setUid(info.getUid());
						// On a successful reply with is_success, the server's unread count resets
						// showMsgPoint by the same "0" rule; a failed request leaves the flag as
						// it is.
						RPCClient.showMsg(showMsgRequest, new HttpCallback() {

							@Override
							public void onSuccess(Object obj) {
								try {
									AccountCommonResponse<ShowMsgResponse> response = (AccountCommonResponse<ShowMsgResponse>) obj;
									if (response.getError() == 0
											&& response.getData().isIs_success()) {
										if (response.getData().getUserInfo()
												.getUnread_count()
												.equals("0")) {
											PALoginActivity.showMsgPoint = false;
										} else {
											PALoginActivity.showMsgPoint = true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailed(Exception e) {

							}
						});
						StatFactory.mandatoryMsgShow(context);// 强制弹框显示
						StatFactory.showMsg(context, info.getMsg().getMessage().getSk_id()); // 强制消息显示
						// The dialog is not dismissed here. Its content is swapped for the tip
						// layout, so it stays on screen until one of its buttons dismisses it,
						// while the code below still reports success.
						setContentView(R.layout.papasdk_login_final_tip);
						TextView titleText = (TextView) findViewById(R.id.titleText);
						titleText.setText(info.getMsg().getMessage().getTitle());
						TextView txt_1 = (TextView) findViewById(R.id.txt_1);
						String s = info.getMsg().getMessage().getRich_text();
						if (s != null) {
						    txt_1.setText(Html.fromHtml(s),TextView.BufferType.SPANNABLE);
						}
						Button btn_1 = (Button) findViewById(R.id.btn_1);
						btn_1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
						final Button btn_2 = (Button) findViewById(R.id.btn_2);
						// btn_2 takes the server's label only when one is given, and it is hidden
						// when url_v23 is empty. An exception while reading these is logged and
						// leaves the button as the layout defines it.
						try {

							String butnMessage = info.getMsg().getMessage().getRbtn_copywriting();
							if (StringUtils.isNotEmpty(butnMessage)) {
								btn_2.setText(butnMessage);
							}

							String url = info.getMsg().getMessage().getUrl_v23();
							if (StringUtils.isEmpty(url)) {
								btn_2.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A tap records both click stats, stores the message's sk_id in
						// PPayCenter, opens url_v23 through IntentUtil, and then dismisses.
						btn_2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatFactory
										.clickMandatoryMsgToSee(PAloginLoding.this.context);
								StatFactory.clickMsg(PAloginLoding.this.context,
										info.getMsg().getMessage().getSk_id());// 强制消息点击
								PPayCenter.sk_id = info.getMsg().getMessage()
										.getSk_id();
								IntentUtil
										.getInstance(PAloginLoding.this.context)
										.start(PAloginLoding.this.context,
												info.getMsg().getMessage()
														.getUrl_v23());
								dismiss();
							}
						});

					} else {
						dismiss();
					}
				}
				// Every branch above reaches this point except play_game, so the caller hears of
				// success even while the forced-message dialog is still showing.
				callBack.onLoginFinish(result);
				context.startService(new Intent(context,
						FloatWindowService.class));
				// processAd decides on its own whether the login ad is shown this time; see its
				// stored per-user record below.
				processAd(context, info);
			} else if (msg.what == 2) {
				// The dialog always closes, but PALoginActivity opens only when alowIntent was
				// set. The flag is cleared on use, so a second message 2 does not open the login
				// screen twice.
				dismiss();
				if (alowIntent) {
					alowIntent = false;
					Intent intent = null;
					intent = new Intent(context, PALoginActivity.class);
					context.startActivity(intent);
				}
			}
		};
	};
	/**
	 * Set to true just before each path that ends in message 2, so that message opens
	 * PALoginActivity; it is reset once that happens.
	 */
	private boolean alowIntent = false;

	/**
	 * Leaves callBack unset; only the themed constructor below supplies the callback that message
	 * 1 reports to.
	 */
	public PAloginLoding(Context context) {
		super(context);
		this.context = context;
		accountBean = AccountUtil.getInstance(context).getAccountData();
	}

	/**
	 * Takes the dialog theme and the callback that receives the LoginResult when message 1
	 * finishes.
	 */
	public PAloginLoding(Context context, int theme, PPLoginCallBack callBack) {
		super(context, theme);
		this.context = context;
		this.callBack = callBack;
		accountBean = AccountUtil.getInstance(context).getAccountData();
	}

	/**
	 * No account is loaded here, so startLogin always finds accountBean null and goes to the login
	 * screen.
	 */
	protected PAloginLoding(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is refreshed before startLogin because the success paths and message 1 read
		// todayAid.
		todayAid = MetaUtils.getTodayAid(getContext());
		startLogin();
	}

	private void intent() {
		// Sends message 2 after 500 ms rather than at once; every failure path calls this after
		// setting alowIntent.
		handler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * Shows the saved account name and the login_dsc string while the auto-login request runs.
	 */
	TextView loginMessage = null;

	private PopupWindow mPopWindow = null;

	private void startLogin() {
		RPCClient.statisticStartSDK(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.papasdk_login_loding_layout, null);

		loginMessage = (TextView) v.findViewById(R.id.loginMessage);
		this.setContentView(v);

		ImageView adview = (ImageView) v.findViewById(R.id.adview);

		// When RPCClient has no icon response, the bundled notice icon is shown. Otherwise
		// full_logo is loaded, with that icon as the placeholder.
		ResourceIconResponse response = RPCClient.getIconResponce(context);
		if (response == null) {
			adview.setImageDrawable(context.getResources().getDrawable(
					R.drawable.papasdk_papa_notice_icon));

		} else {
			ImageLoader.loadAsBitmap(adview, R.drawable.papasdk_papa_notice_icon,
							response.getFull_logo());
		}

		// The dim behind the dialog is removed and the window is pinned top-left with offsets 150
		// and 50. It is sized to the full display width and height. It cannot be cancelled, so
		// only the buttons and the handler can close it.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 去背景
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 150;
		lp.y = 50;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		lp.width = width; // 设置宽度
		lp.height = height;
		dialogWindow.setAttributes(lp);
		this.setCancelable(false);
		showPoPO = 1;
		Button button = (Button) v.findViewById(R.id.changeAccount);
		// alowIntent is set before message 2 is queued, so the tap opens the login screen. stop is
		// set in the same step, before the queued message runs, so any login reply arriving later
		// is dropped.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alowIntent = true;
				showPoPO = 2;
				handler.sendEmptyMessage(2);
				stop = true;
			}
		});

		// Auto-login needs a saved account, the auto-login pref and either a password or a phone
		// code. Without all three, the code sets stop and heads straight for the login screen.
		boolean autoLogin = PrefUtil.getInstance(context).getAutoLogin();
		// all login step
		if (accountBean != null
				&& autoLogin
				&& (StringUtils.isEmpty(accountBean.getPass()) == false || StringUtils
						.isEmpty(accountBean.getPhoneCode()) == false)) {
			loginMessage.setText(accountBean.getAccount() + " "
					+ getContext().getString(R.string.login_dsc));
			// account_type 2 uses the tourist request with the saved password, isFromPhone uses
			// the phone request, and anything else uses the account and password request.
			if (accountBean.getAccount_type() == 2) {
				TouristLoginRequest request = new TouristLoginRequest();
				request.setApp_key(PPayCenter.getAppKey());
				request.setAd_id(MetaUtils.getQdCode(context));
				request.setDevice_type(PPayCenter.getVendor());
				request.setNetwork_type(PPayCenter.getCurrentNetType(context)
						+ "");
				request.setPassword(accountBean.getPass());
				request.setReg_type("4");
				request.setMac(PPayCenter.getMac());
				request.setImei(PPayCenter.getImei());
				request.setNew_imei(MetaUtils.getIDFinal());

				// With no network no request is sent; the dialog moves to the login screen and a
				// no-network toast is shown.
				if (NetWorkUtils.isNetworkConnected(context)) {
					StringUtils.printLog(RPCClient.isDebug, "xx",
							"time8  " + System.currentTimeMillis());
					RPCClient.touristLogin(request, new HttpCallback() {

						@Override
						public void onSuccess(Object obj) {
							StringUtils.printLog(RPCClient.isDebug, "xx",
									"time7  " + System.currentTimeMillis());
							if (stop) {
								return;
							}
							try {
								AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
								// Success needs a non-null reply, error 0, non-null data and
								// is_success. Anything else, or an exception below, shows the
								// auto-login failure toast and leads to message 2.
								if (data != null && data.getError() == 0
										&& data.getData() != null
										&& data.getData().isIs_success()) {
									UserInfo userinfo = data.getData()
											.getUser_info();
									if (userinfo != null) {
										if (todayAid != null
												&& todayAid.length != 0) {
											EventUtils.setRegister("mobile",
													true);
										}
										// The saved password is put into the reply's user info
										// before it becomes the AccountBean that is saved and used
										// for the token and uid below.
										userinfo.setPassword(accountBean
												.getPass());
										accountBean = userinfo.getAccountBean();
										AccountUtil.getInstance(context)
												.saveAccountData(accountBean);
										BuoyBean buoyBean = userinfo.getBuoy();
										PrefUtil.getInstance(context).setBuoy(
												buoyBean);
									}
									// This runs even when the reply has no user info, and then it
									// stores the account that was loaded at startup.
									PrefUtil.getInstance(context)
											.setLastAccount(accountBean);
									if (data.getData().getUser_info() != null
											&& !TextUtils.isEmpty(data
													.getData().getUser_info()
													.getBbs_id())) {
										PALoginActivity.bbs_id = data.getData()
												.getUser_info().getBbs_id();
									}
									// The second request uses the token and uid of accountBean,
									// which the reply has just replaced.
									GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
									getSdkMainRequest.setAppKey(PPayCenter
											.getAppKey());
									getSdkMainRequest
											.setAdId(MetaUtils.getQdCode(context));
									getSdkMainRequest.setToken(accountBean
											.getToken());
									getSdkMainRequest.setUid(accountBean
											.getUid() + "");
									getSdkMainRequest.setImei(PPayCenter
											.getImei());

									RPCClient.getSdkMain(getSdkMainRequest,
											new HttpCallback() {

												@Override
												public void onSuccess(
														Object obj) {
													if (stop) {
														return;
													}
													try {
														final AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) obj;
														if (data.getError() == 0
																&& data.getData()
																		.isIs_success()) {
															// Counts the entries before the first one whose icon
															// is "account" into accountIndex. For example, icons
															// home, gift, account add 2. Only this tourist path
															// updates the counter, and it is never reset.
															for (int i = 0; i < data
																	.getData()
																	.getUser_info()
																	.size(); i++) {
																String code = data
																		.getData()
																		.getUser_info()
																		.get(i)
																		.getIcon();
																if (code.equals("account")) {
																	break;
																} else {
																	accountIndex++;
																}
															}
															// This Handler is bound to the looper of the thread
															// that runs the callback. After 1000 ms it passes
															// the login reply's userinfo to the dialog's handler
															// as message 1.
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					Message msg = new Message();
																					msg.what = 1;
																					msg.obj = userinfo;
																					handler.sendMessageDelayed(
																							msg,
																							0);
																				}
																			},
																			1000);
															// The main data list is saved right away, before the
															// delayed message 1 runs.
															PrefUtil.getInstance(
																	context)
																	.setSdkMain(
																			data.getData()
																					.getUser_info());
														} else {
															alowIntent = true;
															ToastUtils
																	.getInstance(
																			context)
																	.showToastSystem(
																			"自动登录失败");
															intent();
														}
													} catch (Exception e) {
														alowIntent = true;
														ToastUtils
																.getInstance(
																		context)
																.showToastSystem(
																		"自动登录失败");
														intent();
														e.printStackTrace();
													}
												}

												@Override
												public void onFailed(
														Exception e) {
													alowIntent = true;
													ToastUtils
															.getInstance(
																	context)
															.showToastSystem(
																	"自动登录失败");
													intent();
												}
											});
								} else {
									alowIntent = true;
									ToastUtils.getInstance(context)
											.showToastSystem("自动登录失败");
									intent();
								}
							} catch (Exception e) {
								e.printStackTrace();
								alowIntent = true;
								ToastUtils.getInstance(context).showToastSystem(
										"自动登录失败");
								intent();
							}
						}

						@Override
						public void onFailed(Exception e) {
							if (stop) {
								return;
							}
							ToastUtils.getInstance(context).showToastSystem(
									"自动登录失败");
							alowIntent = true;
							intent();
						}
					});
				} else {
					alowIntent = true;
					intent();
					ToastUtils.getInstance(context).showToastSystem(
							"没有网络，请检查网络设置");
				}
			} else if (accountBean.isFromPhone()) {
				this.startPhoneLoginRegin(loginMessage,
						accountBean.getMobile(), accountBean.getPhoneCode());
			} else {
				// The password path also writes the account to the sdcard store, as the phone path
				// does, which the tourist path does not.
				LoginRequest request = new LoginRequest();
				request.setAccount(accountBean.getAccount());
				request.setAd_id(MetaUtils.getQdCode(context));
				request.setPassword(accountBean.getPass());
				request.setAppKey(PPayCenter.getAppKey());
				request.setImei(PPayCenter.getImei());
				request.setMac(PPayCenter.getMac());
				if (NetWorkUtils.isNetworkConnected(context)) {
					StringUtils.printLog(RPCClient.isDebug, "xx",
							"time8  " + System.currentTimeMillis());
					RPCClient.login(request, new HttpCallback() {

						@Override
						public void onSuccess(Object obj) {
							StringUtils.printLog(RPCClient.isDebug, "xx",
									"time7  " + System.currentTimeMillis());
							if (stop) {
								return;
							}
							try {
								AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
								// There is no null check on the reply here, so a null reply throws
								// inside the try and takes the failure path.
								if (data.getError() == 0
										&& data.getData().isIs_success()) {
									UserInfo userinfo = data.getData()
											.getUser_info();
									if (userinfo != null) {
										if (todayAid != null
												&& todayAid.length != 0) {
										}
										userinfo.setPassword(accountBean
												.getPass());
										accountBean = userinfo.getAccountBean();
										AccountUtil.getInstance(context)
												.saveAccountData(accountBean);
										BuoyBean buoyBean = userinfo.getBuoy();
										PrefUtil.getInstance(context).setBuoy(
												buoyBean);
									}
									PrefUtil.getInstance(context)
											.setLastAccount(accountBean);
									AccountUtil.getInstance(context)
											.setAccountToSdcard(accountBean);
									if (data.getData().getUser_info() != null
											&& !TextUtils.isEmpty(data
													.getData().getUser_info()
													.getBbs_id())) {
										PALoginActivity.bbs_id = data.getData()
												.getUser_info().getBbs_id();
									}
									GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
									getSdkMainRequest.setAppKey(PPayCenter
											.getAppKey());
									getSdkMainRequest
											.setAdId(MetaUtils.getQdCode(context));
									getSdkMainRequest.setToken(accountBean
											.getToken());
									getSdkMainRequest.setUid(accountBean
											.getUid() + "");
									getSdkMainRequest.setImei(PPayCenter
											.getImei());
									RPCClient.getSdkMain(getSdkMainRequest,
											new HttpCallback() {

												@Override
												public void onSuccess(
														Object obj) {
													if (stop) {
														return;
													}
													try {
														AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) obj;
														if (data.getError() == 0
																&& data.getData()
																		.isIs_success()) {

															// The same one-second delay as the tourist path
															// comes before message 1 carries userinfo to the
															// handler.
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					Message msg = new Message();
																					msg.what = 1;
																					msg.obj = userinfo;
																					handler.sendMessageDelayed(
																							msg,
																							0);

																				}
																			},
																			1000);
															PrefUtil.getInstance(
																	context)
																	.setSdkMain(
																			data.getData()
																					.getUser_info());
														} else {
															alowIntent = true;
															ToastUtils
																	.getInstance(
																			context)
																	.showToastSystem(
																			"自动登录失败");
															intent();
														}
													} catch (Exception e) {
														e.printStackTrace();
														alowIntent = true;
														ToastUtils
																.getInstance(
																		context)
																.showToastSystem(
																		"自动登录失败");
														intent();

													}
												}

												@Override
												public void onFailed(
														Exception e) {
													alowIntent = true;
													ToastUtils
															.getInstance(
																	context)
															.showToastSystem(
																	"自动登录失败");
													intent();
												}
											});
								} else {
									alowIntent = true;
									ToastUtils.getInstance(context)
											.showToastSystem("自动登录失败");
									intent();
								}
							} catch (Exception e) {
								e.printStackTrace();
								alowIntent = true;
								ToastUtils.getInstance(context).showToastSystem(
										"自动登录失败");
								intent();
							}
						}

						@Override
						public void onFailed(Exception e) {
							if (stop) {
								return;
							}
							ToastUtils.getInstance(context).showToastSystem(
									"自动登录失败");
							alowIntent = true;
							intent();
						}
					});
				} else {
					alowIntent = true;
					intent();
					ToastUtils.getInstance(context).showToastSystem(
							"没有网络，请检查网络设置");
				}
			}
		} else {
			alowIntent = true;
			intent();
			stop = true;
		}
	}

	/**
	 * The saved phone code is sent as the password. This method is reached only from startLogin's
	 * phone branch, with the mobile and phone code taken from accountBean.
	 */
	private void startPhoneLoginRegin(TextView loginMessage, String phone,
			String pass) {
		MobileLoginRequest request = new MobileLoginRequest();
		request.setMobile(phone);
		request.setPassword(pass);
		request.setImei(PPayCenter.getImei());
		request.setDeviceType(PPayCenter.getVendor());
		request.setNetworktype(PPayCenter.getCurrentNetType(context) + "");
		request.setAppKey(PPayCenter.getAppKey());
		request.setMac(PPayCenter.getMac());
		request.setRegType("4");
		request.setAd_id(MetaUtils.getQdCode(context));
		// Unlike the tourist and password paths, no network check is made before this request is
		// sent.
		RPCClient.mobileRegisterLogin(request, new HttpCallback() {
			@Override
			public void onSuccess(Object obj) {
				StringUtils.printLog(RPCClient.isDebug, "xx",
						"time7  " + System.currentTimeMillis());
				if (stop) {
					return;
				}
				try {
					AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) obj;
					if (data.getError() == 0
							&& data.getData().isIs_success()) {

						UserInfo userinfo = data.getData()
								.getUser_info();
						if (userinfo != null) {
							// These fields are set on the user info before it becomes the saved
							// AccountBean. They are what startLogin reads to choose this branch on
							// the next start.
							userinfo.setFromPhone(true);
							userinfo.setPhoneCode(pass);
							userinfo.setMobile(phone);
							userinfo.setPassword(accountBean
									.getPass());

							accountBean = userinfo.getAccountBean();
							AccountUtil.getInstance(context)
									.saveAccountData(accountBean);
							BuoyBean buoyBean = userinfo.getBuoy();
							PrefUtil.getInstance(context).setBuoy(buoyBean);
						}
						PrefUtil.getInstance(context).setLastAccount(
								accountBean);
						AccountUtil.getInstance(context)
								.setAccountToSdcard(accountBean);
						if (data.getData().getUser_info() != null
								&& !TextUtils.isEmpty(data.getData()
										.getUser_info().getBbs_id())) {
							PALoginActivity.bbs_id = data.getData()
									.getUser_info().getBbs_id();
						}
						GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
						getSdkMainRequest.setAppKey(PPayCenter
								.getAppKey());
						getSdkMainRequest.setAdId(MetaUtils.getQdCode(context));
						getSdkMainRequest
								.setToken(accountBean.getToken());
						getSdkMainRequest.setUid(accountBean.getUid()
								+ "");
						getSdkMainRequest.setImei(PPayCenter.getImei());

						RPCClient.getSdkMain(getSdkMainRequest,
								new HttpCallback() {

									@Override
									public void onSuccess(Object obj) {
										if (stop) {
											return;
										}
										try {
											AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) obj;
											// The whole main-data reply is logged at error level
											// before it is checked.
											Log.e("data:3", data.toString());
											if (data.getError() == 0
													&& data.getData()
															.isIs_success()) {

												new Handler().postDelayed(
														new Runnable() {

															@Override
															public void run() {
																Message msg = new Message();
																msg.what = 1;
																msg.obj = userinfo;
																handler.sendMessageDelayed(
																		msg, 0);

															}
														}, 1000);
												PrefUtil.getInstance(context)
														.setSdkMain(
																data.getData()
																		.getUser_info());
											} else {
												alowIntent = true;
												ToastUtils
														.getInstance(context)
														.showToastSystem(
																"自动登录失败");
												intent();
											}
										} catch (Exception e) {
											e.printStackTrace();
											alowIntent = true;
											ToastUtils
													.getInstance(context)
													.showToastSystem("自动登录失败");
											intent();
										}
									}

									@Override
									public void onFailed(Exception e) {
										alowIntent = true;
										ToastUtils.getInstance(context)
												.showToastSystem("自动登录失败");
										intent();
									}
								});
					} else {
						alowIntent = true;
						ToastUtils.getInstance(context).showToastSystem(
								"自动登录失败");
						intent();
					}
				} catch (Exception e) {
					e.printStackTrace();
					alowIntent = true;
					ToastUtils.getInstance(context).showToastSystem("自动登录失败");
					intent();
				}
			}

			@Override
			public void onFailed(Exception e) {
				if (stop) {
					return;
				}
				ToastUtils.getInstance(context).showToastSystem("自动登录失败");
				alowIntent = true;
				intent();
			}
		});
	}

	/**
	 * Written only by the tourist login path; it holds the number of main-data entries that come
	 * before the "account" icon.
	 */
	int accountIndex = 0;

	/**
	 * 广告倍数限制处理
	 */
	private void processAd(Context context, UserInfo info) {
		/*
		 * 1、时间处理
		 *
		 * 2、判断倍数限制
		 */
		LogUtil_.logVerbos("info-----------" + info.getLogin_ad());
		// The prefs key joins uid and ad sk_id, and the value is "limit/last show millis/count".
		// With no record the ad is shown and, say, "3/T/1" is stored. If the next login comes
		// within a day, 1 < 3 shows the ad again and "3/now/2" is stored; at count 3 it is not
		// shown. Because each show rewrites the time, the one-day reset counts from the last show,
		// and the count then restarts at 1.
		if (info.getLogin_ad() != null) {
			String id = info.getUid() + info.getLogin_ad().getSk_id();
			// 缓存数据格式:广告次数限制/最后一次显示时间/当前显示次数
			String show = PrefUtil.getInstance(context).getString(id, "");
			if (TextUtils.isEmpty(show)) {
				Intent intent = new Intent(context, AdvertActivity.class);
				intent.putExtra("ad", info.getLogin_ad());
				intent.putExtra("show_time", info.getLogin_ad()
						.getShow_millisecond());
				context.startActivity(intent);
				String record = info.getLogin_ad().getShow_num() + "/"
						+ System.currentTimeMillis() + "/" + 1;
				PrefUtil.getInstance(context).putString(id, record);
			} else {
				String[] showData = show.split("/");
				// The limit comes from the stored record, not from the current ad's show_num. A
				// new show_num takes effect only when the record is rewritten after a show.
				int number = Integer.parseInt(showData[0]);
				long time = Long.parseLong(showData[1]);
				int showNumber = Integer.parseInt(showData[2]);
				// Whole days, by integer division of elapsed milliseconds by 86,400,000: 23 hours
				// gives 0 and 25 hours gives 1, which starts the count again.
				long days = (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000);
				if (days >= 1) {
					Intent intent = new Intent(context, AdvertActivity.class);
					intent.putExtra("ad", info.getLogin_ad());
					intent.putExtra("show_time", info.getLogin_ad()
							.getShow_millisecond());
					context.startActivity(intent);
					String record = info.getLogin_ad().getShow_num() + "/"
							+ System.currentTimeMillis() + "/" + 1;
					PrefUtil.getInstance(context).putString(id, record);
				} else if (showNumber < number) {
					showNumber++;
					Intent intent = new Intent(context, AdvertActivity.class);
					intent.putExtra("ad", info.getLogin_ad());
					intent.putExtra("show_time", info.getLogin_ad()
							.getShow_millisecond());
					info.getLogin_ad().getShow_millisecond();
					context.startActivity(intent);
					String record = info.getLogin_ad().getShow_num() + "/"
							+ System.currentTimeMillis() + "/" + showNumber;
					PrefUtil.getInstance(context).putString(id, record);
				}
			}
		}
	}

}
