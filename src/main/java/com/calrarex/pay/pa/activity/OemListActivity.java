/*
 * Shows the signed-in user's claimed item list, loaded page by page from a remote list call, with
 * a header showing game icon, name and item count, and lets the user delete items after
 * confirming. Each load runs on a new worker thread: loadForumPostsDataInBackground builds the
 * request, processPost merges the page into oems, and notifyAdapterDataChanged rebuilds listData.
 * notifyAdapterDataChanged then posts NOTIFY_ADAPTER to mHandler, so the adapter is updated on the
 * main thread. The pageLoading and pageCount fields are shared across threads and gate which page
 * may load next. A delete goes from the adapter callback to a confirmation dialog, then a
 * background delete call, and on success removes the entry from oems and rebuilds the list.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemRequestBean;
import com.calrarex.pay.pa.dto.OemResponse;
import com.calrarex.pay.pa.http.RpcOemClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class OemListActivity extends BaseFragmentActivity {
	private String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before afterViews because afterViews starts the first load, which calls this
		// client on a worker thread.
		rpcOemClient = new RpcOemClient();
		findViews();
		afterViews();
	}

	private void findViews() {
		// The layout must be set before the findViewById lookups below, otherwise they return
		// null.
		setContentView(R.layout.papasdk_mg_forum_forum_gift_package_activity);
		View back_image = findViewById(R.id.back_image);
		actionbarLayout = (RelativeLayout) findViewById(R.id.actionbarLayout);
		layout_title = (TextView) findViewById(R.id.layout_title);
		bottom = findViewById(R.id.bottom);
		loadingView = (ForumLoadingView) findViewById(R.id.loadingView);
		listView = (XListView) findViewById(R.id.papa_listView);

		back_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_image();
			}
		});
	}

	RelativeLayout actionbarLayout;
	TextView layout_title;
	View bottom;
	ForumLoadingView loadingView;
	XListView listView;

	RoundedImageView oemIcon;
	TextView oemName;
	TextView oemDesc;
	RpcOemClient rpcOemClient;

	void afterViews() {
		// initViews must run before refreshForumView: it inflates the list header that assigns
		// oemIcon, oemName and oemDesc, which refreshForumView writes to.
		initActionBar();
		initViews();
		refreshForumView();
		loadingView.reset();
		loading();
	}

	private void refreshForumView() {
		// gameInfo is only set by a successful list response, so on the first pass only the item
		// count is written.
		if (gameInfo != null) {
			String iconUrl = gameInfo.getGame_icon();
			String name = gameInfo.getGame_name();
			ImageLoader.loadAsBitmap(oemIcon, iconUrl);
			oemName.setText(name);
		}
		refresCdkNum();
	}

	/**
	 * Entry point for the first load and for the retry buttons wired in changeLoadingState.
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
		initListView();
	}

	IXListViewRefreshListener listViewRefreshListener;
	ForumAdapter.IForumListener mListListener;
	ForumAdapter adapter;
	/**
	 * Rebuilt in full from oems on every change and handed to the adapter; written on worker
	 * threads and read on the main thread.
	 */
	volatile List<ForumAdapter.ViewBean> listData;

	private void initListView() {
		initListHeaderView();
		listView.setPreLoadCount(ForumUtil.preloadCount);
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				if (isNetWorkConnected())
					pullLoadCurrentTabData();
			}
		});
		listViewRefreshListener = new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				if (isNetWorkConnected())
					refreshCurrentTabData();
			}
		};
		listView.setPullRefreshEnable(listViewRefreshListener);

		listData = new ArrayList<ForumAdapter.ViewBean>();
		adapter = new ForumAdapter(this);
		listView.setAdapter(adapter);
		// The adapter's delete callback opens the confirmation dialog rather than deleting at
		// once.
		mListListener = new ForumAdapter.ForumListener() {

			@Override
			public void onOemDelete(String cdkId) {
				super.onOemDelete(cdkId);
				showDeleteOemConfirm(cdkId);
			}
		};
		adapter.setForumListener(mListListener);
	}

	private void initListHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.papasdk_mg_forum_forum_gift_package_header, null);
		oemIcon = (RoundedImageView)headerView.findViewById(R.id.oemIcon);
		oemName = (TextView)headerView.findViewById(R.id.oemName);
		oemDesc = (TextView)headerView.findViewById(R.id.oemDesc);
		listView.addHeaderView(headerView);
	}

	private void initActionBar() {
		layout_title.setText("礼包箱");
	}

	void back_image() {
		finish();
	}

	final int SHOW_TOAST = 3;

	/**
	 * Safe to call from worker threads: the toast is posted to mHandler and shown on the main
	 * thread, and is dropped once onDestroy has nulled mHandler.
	 */
	void showToast(String msg) {
		if (mHandler == null) return;
		Message message = mHandler.obtainMessage();
		message.what = SHOW_TOAST;
		message.obj = msg;
		message.sendToTarget();
	}

	@UiThread
	void showToastOnUiThread(String msg) {
		ToastUtils.getInstance(this).showToastSystem(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearMemory();
	}

	private void clearMemory() {
		listData.clear();
		if (oems != null)
			oems.clear();
		// With mHandler null, toast, stop and adapter messages from worker threads still running
		// after destroy become no-ops.
		mHandler = null;
		listViewRefreshListener = null;
	}

	@UiThread
	void stopXlistRefreshAndLoadMore() {
		// Stopping is delayed by 2000 ms; the handler then also marks the list as having no more
		// items when pageLoading is -1.
		if (mHandler != null) mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW, 2000L);
	}

	private void loadSrvData() {
		refreshCurrentTabData();
	}

	OemBean.OemGameBean gameInfo;
	List<OemBean.OemOemBean> oems;
	/**
	 * 0 means idle after a refresh reset, a positive value is the page now in flight, and -1 means
	 * the last load finished or no load may start.
	 */
	int pageLoading;
	/**
	 * Highest page loaded so far; load-more requests pageCount + 1.
	 */
	int pageCount;

	/**
	 * Returns true when the given page must not be loaded now.
	 */
	boolean validate(int page) {
		// Example: with pageLoading 2, a request for page 2 is rejected as a duplicate, while page
		// 3 is accepted and recorded in pageLoading. With pageLoading -1, every page is rejected
		// and the list's spinners are stopped.
		boolean ret = false;
		if (pageLoading == -1) {
			stopXlistRefreshAndLoadMore();
			ret = true;
			return ret;
		}
		if (page == pageLoading) {
			ret = true;
			return ret;
		} else {
			pageLoading = page;
		}
		pageLoading = page;
		return ret;
	}

	boolean isNotMore(List<OemBean.OemOemBean> objs) {
		boolean ret = false;
		// A null or empty page both count as the end of the data.
		if (objs == null || objs.size() == 0) {
			ret = true;
		}
		if (ret) {
			stopXlistRefreshAndLoadMore();
		}
		return ret;
	}

	void refreshCurrentTabData() {
		// Resetting pageLoading to 0 lets validate accept page 1 even after an earlier load left
		// it at -1.
		pageCount = 0;
		pageLoading = 0;
		loadForumPostsData(1);
	}

	void pullLoadCurrentTabData() {
		// A finished or blocked state (-1) only stops the load-more spinner instead of requesting
		// another page.
		if (pageLoading == -1) {
			stopXlistRefreshAndLoadMore();
			return;
		}
		loadForumPostsData(pageCount + 1);
	}

	void loadForumPostsData(final int page) {
		// The network call must not run on the main thread, so each load gets its own thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadForumPostsDataInBackground(page);
			}
		}).start();
	}

	void loadForumPostsDataInBackground(int page) {
		// Connectivity is checked again on the worker thread because it may have changed since the
		// caller checked it.
		if (NetWorkUtils.isNetworkConnected(this)) {
			if (validate(page)){
				return;
			}
			OemRequestBean.MyOemListRequestBean request = null;
			OemResponse<OemData.OemMyOemListData> response = null;
			OemData.OemMyOemListData data = null;
			try {
				request = new OemRequestBean.MyOemListRequestBean();

				AccountBean accountBean = ForumUtil.getAccountBeann(this);
				RequestBeanUtil.getInstance(this);
				String deviceId = RequestBeanUtil.getImei();
				// Unless logged in, uid 0 and an empty token are sent; the device id and app key
				// are always included.
				int uid = 0;
				String token = "";
				if(ForumUtil.isLogined(this)){
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}
				request.setUid(uid + "");
				request.setToken(token);
				request.setImei(deviceId);
				request.setApp_key(PPayCenter.getAppKey());

				response = rpcOemClient.myOemList(request.getParams());
				if (response != null) {
					data = response.getData();
					List<OemBean.OemOemBean> pageOems = null;
					OemData.OemMyOemListUserInfoData userInfo = null;
					// Boolean.parseBoolean treats anything other than "true" (any case) as
					// failure, including a null flag.
					if (data == null || !Boolean.parseBoolean(data.getIs_success())) {
						changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
						// Generic message, used when the server gives no error_msg.
						String error = "加载失败";
						if (data != null && StringUtils.isNotEmpty(data.getError_msg()))
							error = data.getError_msg();
						showToast(error);
					} else {
						userInfo = data.getUser_info();
						pageOems = userInfo == null ? null : userInfo.getMy_oem_list();
						gameInfo = userInfo == null ? null : userInfo.getGame_arr();
						// processPost runs before the end-of-data check so that an empty page 1
						// still clears the previous list.
						processPost(page, pageOems);
						if (data == null || isNotMore(pageOems)) {
							pageLoading = -1;
							// The empty-state view is shown only when the first page is empty; an
							// empty later page just stops load-more.
							if (page == 1) {
								changeLoadingState(ForumLoadingView.LOADING_FAILED_NO_REC);
							}
							stopXlistRefreshAndLoadMore();
							return;
						}
	
						// After a successful page, pageLoading is set to -1, so validate rejects
						// further pages until a refresh resets it.
						pageCount = page;
						pageLoading = -1;
						changeLoadingState(ForumLoadingView.LOADING_SUCCESS);
					}
				} else {
					changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
				}
			} catch (Exception e) {
				changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
				e.printStackTrace();
			} finally {
				// On failure paths pageLoading still holds the requested page; setting it to 0
				// lets a retry of that same page pass validate.
				if(pageLoading != -1){
					pageLoading = 0;
				}
				stopXlistRefreshAndLoadMore();
			}
		}else{
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
			stopXlistRefreshAndLoadMore();
		}
	}

	final int STOP_LISTVIEW = 1;
	final int NOTIFY_ADAPTER = 2;

	/**
	 * Stops the list refresh/load-more, refreshes the adapter and shows toasts on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STOP_LISTVIEW) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// -1 here means the last load completed, so the list shows its no-more footer.
				if(pageLoading == -1 ){
					listView.setNoMore();
				}
			} else if (msg.what == NOTIFY_ADAPTER) {
				notifyAdapter();
			} else if (msg.what == SHOW_TOAST) {
				showToastOnUiThread((String) msg.obj);
			}

		};
	};

	/**
	 * Example: page 1 with 5 items clears oems, sets pageCount to 1 and adds the 5; page 3 with an
	 * empty list changes nothing but still refreshes the view.
	 */
	private void processPost(int page, List<OemBean.OemOemBean> obj) {
		if(oems == null)
			oems = new ArrayList<OemBean.OemOemBean>();
		// An empty or null result on a later page leaves oems unchanged; page 1 replaces them.
		if (page != 1 && (obj == null || obj.size() == 0)) {
		} else {
			if (page == 1) {
				oems.clear();
				pageCount = 1;
			}
			if (obj != null) oems.addAll(obj);
		}
		stopXlistRefreshAndLoadMore();
		
		// Rebuilding runs on the calling worker thread; only the adapter update is posted to the
		// main thread.
		notifyAdapterDataChanged();
	}

	@UiThread
	void changeLoadingState(int state) {
		// Default images are set on every call; the NO_REC and OTHERS branches override them
		// afterwards.
		loadingView.setFailedReloadingRes(R.drawable.papasdk_reload_butn_selector);
		loadingView.setFailedImgRes(R.drawable.papasdk_set_net_butn);
		if (state == ForumLoadingView.LOADING_FAILED_NETWORK) {
			// For a network failure, reload retries the full load and the event button opens the
			// device's wireless settings.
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
			loadingView.setFailedMsg("您还没有领取过礼包哦~");
			loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
				@Override
				public void onReloading() {
					super.onReloading();
				}

				@Override
				public void onEvent(View v) {
					int id = v.getId();
					// Here the view with id setNetwork acts as a retry button rather than opening
					// settings.
					if (id == R.id.setNetwork) {
						loading();
					}
				}
			});
			loadingView.setReloadingVisibility(View.VISIBLE);
			loadingView.setFailedImgVisibility(View.VISIBLE);
			loadingView.setFailedImgRes(R.drawable.papasdk_btn_refresh);
			loadingView.setFailedReloadingRes(R.drawable.papasdk_icon_no_rec);
		} else if (state == ForumLoadingView.LOADING_FAILED_OTHERS) {
			// General failures reuse the NO_REC display mode with a different message.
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
			loadingView.setFailedReloadingRes(R.drawable.papasdk_icon_no_rec);
		} else if (state == ForumLoadingView.LOADING) {
			loadingView.change(ForumLoadingView.LOADING);
		} else if (state == ForumLoadingView.LOADING_SUCCESS) {
			loadingView.change(ForumLoadingView.LOADING_SUCCESS);
		}
	}

	boolean isNetWorkConnected() {
		boolean ret = true;
		if (!NetWorkUtils.isNetworkConnected(getBaseContext())) {
			// Flips true to false; the failure also updates the loading view and stops the list
			// spinners.
			ret = !ret;
			showToast(getString(R.string.net_connect_failed));
			changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
			stopXlistRefreshAndLoadMore();
		}
		return ret;
	}

	/**
	 * Synchronized so a load and a delete finishing at the same time don't rebuild listData
	 * together.
	 */
	synchronized void notifyAdapterDataChanged() {
		if (listData == null)
			listData = new ArrayList<ForumAdapter.ViewBean>();
		listData.clear();
		setNormalPost();
		if (mHandler != null) mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
	}
	
	void setNormalPost() {
		setForumPostViewsData(oems);
	}

	private void setForumPostViewsData(List<OemBean.OemOemBean> posts) {
		if (posts == null || posts.size() == 0)
			return;
		for (int i = 0; i < posts.size(); i++) {
			OemBean.OemOemBean oem = posts.get(i);
			// Only the first item gets true for the divider flag.
			setPostViewData(i == 0, oem);
		}
	}

	private void setPostViewData(boolean showDivider, OemBean.OemOemBean bean) {
		ForumAdapter.ViewBean viewBean = null;
		viewBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.GIFT_PACKAGE_ITEM,
				new ForumAdapter.ViewBean.GiftPackageItem(showDivider, bean));

		listData.add(viewBean);
	}

	@UiThread
	void notifyAdapter() {
		refreshForumView();
		// An empty oems after a load or delete switches the page to the no-record state.
		if (oems == null || oems.size() == 0)
		{
			loadingView.reset();
			changeLoadingState(ForumLoadingView.LOADING_FAILED_NO_REC);
		}
		adapter.setItems(listData);
		adapter.notifyDataSetChanged();
	}

	void refresCdkNum() {
		// Example: with 3 items, size is "3"; the first "3" found in the formatted string is
		// colored, giving a span of length 1.
		String size = "0";
		if(oems != null)
			size = oems.size()+"";
		String s = getResources().getString(R.string.receive_cdk_count,
				size);
		SpannableString ss = new SpannableString(s);
		int start = s.indexOf(size + "");
		int end = start + (size + "").length();
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		oemDesc.setText(ss);
	}

	/**
	 * Set while a delete request is in flight, so a second confirmed delete in that time is
	 * ignored; cleared in finally.
	 */
	boolean oemDeleting = false;

	void deleteOem(final String cdkId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deleteOemInBackground(cdkId);
			}
		}).start();
	}

	void deleteOemInBackground(String cdkId) {
		if (NetWorkUtils.isNetworkConnected(this)) {
			if(oemDeleting )
				return;
			oemDeleting = true;
			OemRequestBean.DelCdkRequestBean request = null;
			OemResponse<OemData.OemDelCdkData> response = null;
			OemData.OemDelCdkData data = null;
			try {
				request = new OemRequestBean.DelCdkRequestBean();

				AccountBean accountBean = ForumUtil.getAccountBeann(this);
				RequestBeanUtil.getInstance(this);
				String deviceId = RequestBeanUtil.getImei();
				int uid = 0;
				String token = "";
				if(ForumUtil.isLogined(this)){
					uid = accountBean.getUid();
					token = accountBean.getToken();
				}
				// The id from the adapter callback is sent as the delete target, together with the
				// same account fields as the list request.
				request.setId(cdkId+"");
				request.setUid(uid + "");
				request.setToken(token);
				request.setImei(deviceId);
				request.setApp_key(PPayCenter.getAppKey());

				response = rpcOemClient.delCdk(request.getParams());
				String failMsg = "礼包删除失败";
				String successMsg = "礼包删除成功";
				if (response != null) {
					data = response.getData();
					if (data == null || !Boolean.parseBoolean(data.getIs_success())) {
						showToast(failMsg);
					} else {
						showToast(successMsg);
						// Only a confirmed success removes the item locally; failures leave the
						// list unchanged and show a toast.
						notifyOemDeleted(cdkId);
					}
				} else {
					showToast(failMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				oemDeleting = false;
				stopXlistRefreshAndLoadMore();
			}
		}else{
			showToast(getString(R.string.net_connect_failed));
			stopXlistRefreshAndLoadMore();
		}
	}

	private void notifyOemDeleted(final String cdkId) {
		// Matches by cdk id string; the loop breaks right after the remove, so it does not keep
		// iterating the changed list.
		for(OemBean.OemOemBean oem : oems){
			if(oem.getCdk_id().equals(cdkId+"")){
				oems.remove(oem);
				notifyAdapterDataChanged();
				break;
			}
		}
	}

	private OemConfirmDialog confirmDialog;
	void showDeleteOemConfirm(final String cdkId){
		// Created once and reused; while it is showing, further delete taps are ignored.
		if(confirmDialog == null)
			confirmDialog = new OemConfirmDialog(this);
		if (!confirmDialog.isShowing())
			confirmDialog.showConfirmDeleteOem(cdkId);
	}

	/**
	 * A two-button confirmation whose negative button only dismisses; the positive action is bound
	 * per item in showConfirmDeleteOem.
	 */
	class OemConfirmDialog extends ForumDialog {

		public OemConfirmDialog(Context context) {
			super(context);
			initWithContext(context);
		}
		private void initWithContext(Context context) {
			setPositiveText("确定");
			setNegativeText("取消");
			setContentVisibility(View.GONE);
			setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消
					dismiss();
				}
			});
		}
		public void showConfirmDeleteOem(final String cdkId){
			setTitle("确定要删除礼包？");
			// The positive listener is replaced on every show, so it always deletes the most
			// recently requested id.
			setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除礼包
					deleteOem(cdkId);
					// Dismissed right away; the delete continues on its worker thread and reports
					// back through toasts.
					dismiss();
				}
			});
			show();
		}
	}
}
