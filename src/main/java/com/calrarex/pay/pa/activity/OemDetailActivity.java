/*
 * Shows the detail screen for one gift package and lets the user claim or redeem it. The launching
 * intent carries the package as JSON, which becomes oemDetail. A worker thread then fetches a
 * fresh copy from RpcOemClient. The result replaces oemDetail and is drawn through mHandler. The
 * package's type code decides which of three layouts is shown and what the main button does.
 * Claiming a code also runs on a worker thread, writes the code and counts back into oemDetail and
 * redraws. When the screen closes, a received package is handed back to the caller as JSON.
 */
package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumLoadingView;

public class OemDetailActivity extends BaseFragmentActivity {

	private String TAG = getClass().getSimpleName();

	/**
	 * Intent extra key; its value must be a JSON string of OemBean.OemDetailBean, read through
	 * getSerializableExtra and cast to String.
	 */
	public static final String KEY_OEM_DETAIL = "key_oem_detail";
	/**
	 * Result code passed to setResult by setResult4Request, and only when the package shown has
	 * been received.
	 */
	public static final int RESULT_CODE_OEMDETAIL = 0x1;

	RelativeLayout actionbarLayout;
	TextView layout_title;

	View bottom;
	ForumLoadingView loadingView;

	/**
	 * Layout 1 holds the code row and claim button for types "1" and "5". Layout 2 holds the
	 * goToOem button for types "2", "3" and "4". Layout 3 replaces layout 1 when a type "1"/"5"
	 * package is unclaimed with no stock left.
	 */
	LinearLayout oemTypeLayout1;
	LinearLayout oemTypeLayout2;
	LinearLayout oemTypeLayout3;

	
	ImageView giftIcon;
	TextView giftName;
	TextView giftExpireDate;
	LinearLayout giftRetainLayout;
	TextView giftRetain;
	TextView cdkNum;
	TextView giftTip;
	Button receiveButton;
	Button goToOem;

	TextView giftTitle;
	TextView giftContent;
	TextView giftUseTitle;
	TextView giftUseContent;
	
	View myGiftPackage;
	TextView myGiftPackageCount;

	RpcOemClient rpcOemClient;

	/**
	 * Guards against overlapping detail loads; it is set and cleared inside
	 * loadForumoemDetailDataInBackground, and the finally block clears it on every exit path once
	 * set.
	 */
	boolean isLoading = false;

	/**
	 * Detail shared between threads: set from the intent, replaced by the server copy, changed
	 * after a claim, and serialized when the screen closes.
	 */
	OemBean.OemDetailBean oemDetail;

	/**
	 * Message what codes handled by mHandler; they only need to differ from each other.
	 */
	final int SHOW_TOAST = 0x1;
	final int REFRESH_DETAIL = 0x2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before afterViews, because afterViews starts the load that uses this client.
		rpcOemClient = new RpcOemClient();
		findViews();
		afterViews();
	}

	private void findViews() {
		// The layout must be inflated first; every findViewById below depends on it.
		setContentView(R.layout.papasdk_mg_forum_forum_gift_detail_activity);

		View back_image = findViewById(R.id.back_image);
		actionbarLayout = (RelativeLayout) findViewById(R.id.actionbarLayout);
		layout_title = (TextView) findViewById(R.id.layout_title);

		bottom = findViewById(R.id.bottom);
		loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
		
		
		oemTypeLayout1 = (LinearLayout) findViewById(R.id.oemTypeLayout1);
		oemTypeLayout2 = (LinearLayout) findViewById(R.id.oemTypeLayout2);
		oemTypeLayout3 = (LinearLayout) findViewById(R.id.oemTypeLayout3);
	
		
		
		giftIcon = (ImageView) findViewById(R.id.giftIcon);
		giftName = (TextView) findViewById(R.id.giftName);
		giftExpireDate = (TextView) findViewById(R.id.giftExpireDate);
		giftRetainLayout = (LinearLayout) findViewById(R.id.giftRetainLayout);
		giftRetain = (TextView) findViewById(R.id.giftRetain);
		cdkNum = (TextView) findViewById(R.id.cdkNum);
		giftTip = (TextView) findViewById(R.id.giftTip);
	
		receiveButton = (Button) findViewById(R.id.receiveButton);
		goToOem = (Button) findViewById(R.id.goToOem);

		giftTitle = (TextView) findViewById(R.id.giftTitle);
		giftContent = (TextView) findViewById(R.id.giftContent);
		giftUseTitle = (TextView) findViewById(R.id.giftUseTitle);
		giftUseContent = (TextView) findViewById(R.id.giftUseContent);
	 
		
		myGiftPackage = findViewById(R.id.myGiftPackage);
		myGiftPackageCount = (TextView) findViewById(R.id.myGiftPackageCount);
	
		
		
		back_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back_image();
			}
		});
		
		
	}
	
	
	/**
	 * Order matters: the title and loading state are set first, then the intent is parsed, and if
	 * parsing found no extra the activity is already finishing, so no request is sent.
	 */
	void afterViews() {
		initActionBar();
		initViews();
		getIntentInfo();
		if (isFinishing()) return;
		loadingView.reset();
		loading();
	}

	/**
	 * Shared by the first load and the retry listeners set in changeLoadingState. Connectivity is
	 * checked here for an immediate toast and checked again on the worker thread.
	 */
	private void loading() {
		changeLoadingState(ForumLoadingView.LOADING);
		if (NetWorkUtils.isNetworkConnected(this)) {
			loadSrvData();
		} else {
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
		}
	}

	private void initViews() {
		changeLoadingState(ForumLoadingView.LOADING);
	}

	private void initActionBar() {
		layout_title.setText("详情");
	}

	void back_image() {
		// The result must be set before finish so the caller receives it.
		setResult4Request();
		finish();
	}

	/**
	 * An empty extra finishes the activity and afterViews stops there. A parse
	 * failure is only logged and leaves oemDetail null.
	 */
	public void getIntentInfo() {
		try {
			String extra = (String) getIntent().getSerializableExtra(
					KEY_OEM_DETAIL);
			if (StringUtils.isEmpty(extra)) {
				finish();
				return;
			}
			oemDetail = JsonMapper.getInstance().fromJson(extra,
					new TypeToken<OemBean.OemDetailBean>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call from a worker thread; refreshDetailOnUiThread runs later on the handler's thread.
	 */
	void refreshDetail() {
		Message msg = mHandler.obtainMessage();
		msg.what = REFRESH_DETAIL;
		msg.sendToTarget();
	}

	@UiThread
	void refreshDetailOnUiThread() {
		giftName.setText(oemDetail.getOem_name());
		giftExpireDate.setText(getString(R.string.cdk_expired_date,
				oemDetail.getOem_end_time()));

		String oemContent = oemDetail.getOem_content();
		String oemUseContent = oemDetail.getOem_use_method();
		
		giftContent.setText(oemContent);
		giftUseContent.setText(oemUseContent);
		
		if (StringUtils.isEmpty(oemContent )) {
			giftTitle.setVisibility(View.GONE);
			giftContent.setVisibility(View.GONE);
		} else {
			giftTitle.setVisibility(View.VISIBLE);
			giftContent.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(oemUseContent )) {
			giftUseTitle.setVisibility(View.GONE);
			giftUseContent.setVisibility(View.GONE);
		} else {
			giftUseTitle.setVisibility(View.VISIBLE);
			giftUseContent.setVisibility(View.VISIBLE);
		}
		
		myGiftPackage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForumUtil.goForumGiftPackageActivity(v.getContext());
			}
		});
		String myOemCount = getString(R.string.my_cdk_count,oemDetail.getMy_oem()+"");
		myGiftPackageCount.setText(myOemCount);
		
		// Every layout, colour and tip is reset before the type branch, so a redraw after a claim
		// starts from a clean state. For example, type "4" gets the exchange icon and colour,
		// layout 2 and the tip.
		giftName.setTextColor(getResources().getColor(
				R.color.gift_type_normal));
		String oemType = oemDetail.getOem_type(); 
		oemTypeLayout1.setVisibility(View.GONE);
		oemTypeLayout2.setVisibility(View.GONE);
		oemTypeLayout3.setVisibility(View.GONE);
		
		
		giftRetainLayout.setVisibility(View.GONE);
		
		giftTip.setVisibility(View.GONE);
		// An unknown type keeps this default icon, the normal colour and all three type layouts
		// hidden.
		int iconResId = R.drawable.papasdk_main_normal_icon;
		// -- 4 爬爬币兑换
		if (oemType.equals("4")) {
			iconResId = R.drawable.papasdk_icon_oem_exchange_default;
			giftName.setTextColor(getResources().getColor(
					R.color.gift_type_exchange));
			refreshOem4();
		}
		// -- 3 悟饭专属
		else if (oemType.equals("3")) {
			iconResId = R.drawable.papasdk_icon_oem_exclusive_default;
			giftName.setTextColor(getResources().getColor(
					R.color.gift_type_exclusive));
			refreshOem3();
		}
		else if (oemType.equals("2")) {
			iconResId = R.drawable.papasdk_icon_oem_new_gamer_default;
			refreshOem2();
		}
		// -- 1 普通礼包领取
		// -5 全网独家 
		else if (oemType.equals("1") || oemType.equals("5")) {
			iconResId = R.drawable.papasdk_icon_oem_activity_default;
			refreshOem1();
		}
		// The icon is loaded after the branch in every case, using whichever detail is current.
		ImageLoader.loadAsBitmap(giftIcon,oemDetail.getOem_icon());
	}

	/**
	 * Handles types "1" and "5": shows the remaining stock, and either shows the received code
	 * with a copy button or offers to claim.
	 */
	void refreshOem1() {
		// -- 1 普通礼包领取
		oemTypeLayout1.setVisibility(View.VISIBLE);
		giftRetainLayout.setVisibility(View.VISIBLE);
		// Clears any listener from an earlier draw. On the out-of-stock path it stays null.
		receiveButton.setOnClickListener(null);
		getResources();

		// Stock "7" shows as "7个" inside the cdk_propotion text. An empty value shows "0个" and
		// gives surplus 0.
		String proportion = (StringUtils.isNotEmpty(oemDetail.getSurplusCount()) ? oemDetail
				.getSurplusCount() : "0" )+ "个";
				 
		String propotionStr = getString(R.string.cdk_propotion, proportion);
		// A non-numeric stock makes parseInt throw, which ends the redraw in mHandler.
		int surplus = StringUtils.isEmpty(oemDetail.getSurplusCount()) ? 0 :
			Integer.parseInt(oemDetail.getSurplusCount());
		
		giftRetain.setText(propotionStr);
		if (oemDetail.isReceive()) {
			cdkNum.setText(oemDetail.getCdk_code());
			receiveButton
					.setBackgroundResource(R.drawable.papasdk_receive_orange);
			receiveButton.setText("复制");
			receiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ForumUtil.copyToClickBoard(v.getContext(),
							oemDetail.getCdk_code());
				}
			});
		} else {
			// Unclaimed and out of stock: layout 1 is swapped for layout 3 and the button is left
			// without a listener.
			if(surplus < 1) {
				oemTypeLayout1.setVisibility(View.GONE);
				oemTypeLayout3.setVisibility(View.VISIBLE);
				return ;
			}
			
			
			cdkNum.setText(getString(R.string.receive_cdk_tip));
			int resId = R.drawable.papasdk_receive_orange;
			View.OnClickListener buttonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					receveCdk();
				}
			};
			// This local copy of the type is final so the listener below can capture it. A null
			// type becomes "".
			final String oemType = StringUtils.isNotEmpty(oemDetail.getOem_type()) ? oemDetail
					.getOem_type() : "";
			final String papaUrl =  oemDetail.getUrl();
			// -5 全网独家 
			if(oemType.equals("5")) {
				resId = R.drawable.papasdk_receive_green;
				buttonListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Context ctx = v.getContext();
						// -5 全网独家  未安装 papa 和 已安装 papa
						if (oemType.equals("5")) {
							if (PapaPlugin.isIntallPapa(ctx)) {
								StatFactory.clickExlusiveGiftGetIt(ctx);
								receveCdk();
							} else {
								StatFactory.clickExclusiveGift(ctx);
								if (PapaPlugin.existPapaData(ctx)) {
									PapaPlugin.unzipDataAndInstallPapa(ctx);
								} else {
									IntentUtil.getInstance(ctx).goSysBrowser(ctx, papaUrl);
								}
							}
						} else if (oemType.equals("1")) {
							receveCdk();
						}
					}
				};
			}
			receiveButton.setBackgroundResource(resId);
			receiveButton.setText("领取");
			receiveButton.setOnClickListener(buttonListener);
		}
	}

	/**
	 * Type "2": the button opens the package URL in the share web page titled "领取礼包". An empty URL
	 * shows a toast and opens nothing.
	 */
	void refreshOem2() {
		oemTypeLayout2.setVisibility(View.VISIBLE);
		goToOem.setText(getString(R.string.receive_cdk_button2));
		final String title = "领取礼包";
		goToOem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = oemDetail.getUrl();
				if (StringUtils.isEmpty(url)) {
					showToast("礼包获取失败");
					return;
				}
				IntentDateBean bean = new IntentDateBean();
				bean.setLink_type_val(url); 
				bean.setObject(title);
				ForumUtil.goShareWebActivity(v.getContext(), bean);
			}
		});
	}

	/**
	 * Type "3": shows the tip and opens the package URL in the share web page. The URL is passed
	 * as it is.
	 */
	void refreshOem3() {
		// -- 3 悟饭专属
		oemTypeLayout2.setVisibility(View.VISIBLE);
		giftTip.setVisibility(View.VISIBLE);
		goToOem.setText(getString(R.string.receive_cdk_button3));
		final String title = "悟饭专属礼包";
		goToOem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = oemDetail.getUrl();
				IntentDateBean bean = new IntentDateBean();
				bean.setLink_type_val(url); 
				bean.setObject(title);
				ForumUtil.goShareWebActivity(v.getContext(), bean);
			}
		});

	}

	/**
	 * Type "4": the balance is checked at click time, not at draw time, so a balance that changes
	 * after drawing is respected.
	 */
	void refreshOem4() {
		// -- 4 爬爬币兑换
		oemTypeLayout2.setVisibility(View.VISIBLE);
		giftTip.setVisibility(View.VISIBLE);
		goToOem.setText(getString(R.string.receive_cdk_button4));
		final String title = "铜板兑换礼包";
		goToOem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasEnoughMoney()) {
					String url = oemDetail.getUrl();
					IntentDateBean bean = new IntentDateBean();
					bean.setLink_type_val(url); 
					bean.setObject(title);
					ForumUtil.goShareWebActivity(v.getContext(), bean);
				} else {
					showToast("您的铜板不足");
				}
			}
		});

	}

	/**
	 * Equal balance counts as enough: required "50" with 50 coins returns true. A non-numeric
	 * required amount or no stored account returns false.
	 */
	boolean hasEnoughMoney() {
		boolean ret = false;
		int papaMoneyRequiredNum;
		try {
			papaMoneyRequiredNum = Integer.parseInt(oemDetail
					.getPapa_money_num());
		} catch (NumberFormatException e) {
			return false;
		}
		AccountBean accountBean = AccountUtil.getInstance(this)
				.getAccountData();
		if (accountBean == null) {
			return false;
		}
		int papaMoney = accountBean.getPapaMoney();

		if (papaMoney >= papaMoneyRequiredNum) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Callable from any thread; the toast is shown when mHandler handles the message.
	 */
	void showToast(String s) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_TOAST;
		msg.obj = s;
		msg.sendToTarget();
	}

	void showToastOnUiThread(String msg) {
		ToastUtils.getInstance(this).showToastSystem(msg);
	}

	/**
	 * Handler created during construction on the main thread, so its messages run there. showToast
	 * and refreshDetail post through it so worker threads never touch views directly. Exceptions
	 * from refreshDetailOnUiThread are caught here and end that refresh.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_TOAST) {
				showToastOnUiThread((String) msg.obj);
			} else if (msg.what == REFRESH_DETAIL) {
				try {
					refreshDetailOnUiThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	// -----------------------------------------------------------------------------------------------------------------
	// -- 业务类

	private void loadSrvData() {
		// Always requests page 1, so the no-record state is always shown on empty data.
		loadForumoemDetailData(1);
	}

	/**
	 * 从网络获取礼包详情
	 */
	void loadForumoemDetailData(final int page) {
		// The request runs off the main thread; page is final so the anonymous thread can capture
		// it.
		new Thread() {

			@Override
			public void run() {
				super.run();
				loadForumoemDetailDataInBackground(page);
			};
		}.start();
	}

	void loadForumoemDetailDataInBackground(int page) {
		if (NetWorkUtils.isNetworkConnected(this)) {
			// A second load while one is in flight returns at once. This check is done after the
			// connectivity check, so an offline call still shows the network failure.
			if (isLoading)
				return;
			isLoading = true;

			OemResponse<OemData.OemGetOemDetailData> response = null;
			OemData.OemGetOemDetailData data = null;
			try {
				OemRequestBean.GetOemDetailRequestBean request = new OemRequestBean.GetOemDetailRequestBean();
				AccountBean accountBean = ForumUtil.getAccountBeann(this);
				RequestBeanUtil.getInstance(this);
				String deviceId = RequestBeanUtil.getImei();

				int uid = 0;
				String token = "";
				String oemId = "";

				// Only logged-in users send their uid and token. Others send uid "0" and an empty
				// token, with the device IMEI always included.
				if (ForumUtil.isLogined(this)) {
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}
				// The id comes from the detail parsed from the intent. If parsing failed, an empty
				// id is sent.
				if (oemDetail != null) {
					oemId = oemDetail.getId();
				}
				request.setUid(uid + "");
				request.setToken(token);
				request.setImei(deviceId);
				request.setOem_id(oemId);
				request.setApp_key(PPayCenter.getAppKey());

				response = rpcOemClient.getOemDetail(request.getParams());
				// A null response shows state 16; null data shows state 10 (page is always 1
				// here); any is_success other than "true" (case ignored by parseBoolean) or a missing
				// user_info falls through to 16.
				if (response == null) {
					changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
					return;
				}

				data = response.getData();
				OemBean.OemDetailBean detail = null;

				if (data == null) {
					if (page == 1)
						changeLoadingState(ForumLoadingView.LOADING_FAILED_NO_REC);
					return;
				}

				if (data != null && Boolean.parseBoolean(data.getIs_success()) && data.getUser_info() != null) {
					detail = data.getUser_info();
					// processPost queues the redraw before the loading view switches to success.
					processPost(page, detail);
					changeLoadingState(ForumLoadingView.LOADING_SUCCESS);
					return;
				}

				changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
			} catch (Exception e) {
				changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
				e.printStackTrace();
			} finally {
				isLoading = false;
			}
		} else {
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
		}
	}

	/**
	 * Replaces the shared detail with the server copy and queues a redraw through mHandler. The
	 * page argument is not read.
	 */
	private void processPost(int page, OemBean.OemDetailBean obj) {

		if (oemDetail == null) {
			oemDetail = new OemBean.OemDetailBean();
		}
		oemDetail = obj;
		refreshDetail();
	}

	@UiThread
	void changeLoadingState(int state) {
		loadingView
				.setFailedReloadingRes(R.drawable.papasdk_reload_butn_selector);
		loadingView.setFailedImgRes(R.drawable.papasdk_set_net_butn);

		if (state == ForumLoadingView.LOADING_FAILED_NETWORK) {
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {

				@Override
				public void onReloading() {
					loading();
				}

				@Override
				public void onEvent(View v) {
					super.onEvent(v);
					ForumUtil.goWirelessSettings(v.getContext());
				}
			});
			loadingView.change(ForumLoadingView.LOADING_FAILED_NETWORK);
		} else if (state == ForumLoadingView.LOADING_FAILED_NO_REC) {
			loadingView.change(ForumLoadingView.LOADING_FAILED_NO_REC);
			loadingView.setFailedMsg("没有更多详情哦~");

			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {

				@Override
				public void onReloading() {
					super.onReloading();
				}

				@Override
				public void onEvent(View v) {
					int id = v.getId();
					if (id == R.id.setNetwork) {
						loading();
					}
				}
			});

			loadingView.setReloadingVisibility(View.VISIBLE);
			loadingView.setFailedImgVisibility(View.VISIBLE);
			loadingView.setFailedImgRes(R.drawable.papasdk_btn_refresh);
			loadingView
					.setFailedReloadingRes(R.drawable.papasdk_icon_no_rec);
		} else if (state == ForumLoadingView.LOADING_FAILED_OTHERS) {
			// Reuses the NO_REC view; only the message tells this state apart from an empty
			// result.
			loadingView.change(ForumLoadingView.LOADING_FAILED_NO_REC);
			loadingView.setFailedMsg("加载失败，再试试吧~");

			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {

				@Override
				public void onReloading() {
					super.onReloading();
				}

				@Override
				public void onEvent(View v) {
					int id = v.getId();
					if (id == R.id.setNetwork) {
						loading();
					}
				}
			});

			loadingView.setReloadingVisibility(View.VISIBLE);
			loadingView.setFailedImgVisibility(View.VISIBLE);
			loadingView.setFailedImgRes(R.drawable.papasdk_btn_refresh);
			loadingView
					.setFailedReloadingRes(R.drawable.papasdk_icon_no_rec);
		} else if (state == ForumLoadingView.LOADING) {
			loadingView.change(ForumLoadingView.LOADING);
		} else if (state == ForumLoadingView.LOADING_SUCCESS) {
			loadingView.change(ForumLoadingView.LOADING_SUCCESS);

		}

	}
	
	/**
	 * 是否正在领取卡密
	 */
	boolean receivingCdk = false;
	/**
	 * Starts the claim on a new thread. Results reach the screen only through showToast and
	 * refreshDetail.
	 */
	void receveCdk() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				receveCdkInBackground();
			}
		}).start();
	}
	
	void receveCdkInBackground() {
		if (NetWorkUtils.isNetworkConnected(this)) {
			if (receivingCdk)
				return;
			receivingCdk = true;

			OemResponse<OemData.OemReceiveCdkData> response = null;
			OemData.OemReceiveCdkData data = null;
			try {
				String failMsg = "礼包码获取失败";
				String successMsg = "礼包码获取成功";
				
				OemRequestBean.ReceiveCdkRequestBean request = new OemRequestBean.ReceiveCdkRequestBean();
				AccountBean accountBean = ForumUtil.getAccountBeann(this);
				RequestBeanUtil.getInstance(this);
				String deviceId = RequestBeanUtil.getImei();

				int uid = 0;
				String token = "";
				String oemId = "";

				if (ForumUtil.isLogined(this)) {
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}
				if (oemDetail != null) {
					oemId = oemDetail.getId();
				}
				request.setUid(uid + "");
				request.setToken(token);
				request.setImei(deviceId);
				request.setOem_id(oemId);
				request.setApp_key(PPayCenter.getAppKey());
				
				// A null response shows the failure text. A success with user_info updates the
				// detail and shows the success text. Any other reply shows the server's error_msg,
				// or the failure text when that is empty.
				response = rpcOemClient.receiveCdk(request.getParams());
				if (response == null) {
					showToast(failMsg);
					return;
				}

				data = response.getData();
				OemData.OemReceiveCdkUserInfoData cdkInfo = null;
				String cdkCode = "";
				if (data != null && Boolean.parseBoolean(data.getIs_success()) && data.getUser_info() != null) {
					cdkInfo = data.getUser_info();
					processReceiveCdk(cdkInfo);
					showToast(successMsg);
				} else {
					String errorMsg = data != null ? data.getError_msg() : null;
					if (StringUtils.isEmpty(errorMsg)) {
						errorMsg = failMsg;
					}
					showToast(errorMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				receivingCdk = false;
			}
		} else {
			showToast(getString(R.string.net_connect_failed));
		}
	}
	/**
	 * Merges a claim result into the shared detail. Stock is replaced only when the server sent a
	 * value. A non-empty code marks the package received, stores the code and raises the owned
	 * count by one, for example "3" to "4". A non-numeric count is caught and skips the redraw.
	 */
	private void processReceiveCdk(OemData.OemReceiveCdkUserInfoData data) {
		try{
		String cdkCode = data.getCdk_code();
		String surplusCount = data.getSurplusCount();
		if(StringUtils.isNotEmpty(surplusCount)) {
			oemDetail.setSurplusCount(surplusCount);
		}
		if(StringUtils.isNotEmpty(cdkCode)) {
			oemDetail.setReceive(true);
			oemDetail.setCdk_code(cdkCode);
			oemDetail.setMy_oem((Integer.parseInt(oemDetail.getMy_oem() ) + 1) + "");
		}
		refreshDetail();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 着色
	 */
	private void setTextSpan(TextView view, String s, String spanStr, int color) {
		// Colours the first occurrence of spanStr in s. The + "" turns a null spanStr into "null".
		// If spanStr is not found, start is -1 and setSpan throws.
		SpannableString ss = new SpannableString(s);
		int start = s.indexOf(spanStr + "");
		int end = start + (spanStr + "").length();
		ss.setSpan(new ForegroundColorSpan(color), start, // 开始的字符位置
				end, // 结束的字符位置
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE// 设置着色
		);
		view.setText(ss);
	}
	
	@Override
	public void onBackPressed() { 
		// The back key takes the same path as the back image, so the result is set in both cases.
		back_image();
	}
	
	void  setResult4Request()   {  
		// With no detail, or one not received, no result is set, so the caller receives the
		// default RESULT_CANCELED. Otherwise the detail goes back as JSON under
		// "receivedOemDetail".
		if(oemDetail==null){
			return;
		}
		if(!oemDetail.isReceive()) {
			return ;
		}
		Intent intent = new Intent();  
		String receivedOemDetailVal =JsonMapper.getInstance().toJson(oemDetail);;
		intent.putExtra("receivedOemDetail", receivedOemDetailVal);
		setResult(RESULT_CODE_OEMDETAIL, intent);
		
	}  

}
