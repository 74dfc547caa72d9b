/*
 * Shows a game's gift packs in one scrolling list with two tabs, the pack list and the user's box
 * of received codes, under a header that shows the game's icon, name and pack counts. Network
 * calls run on new threads. Those threads write results into the per-tab DataBean entries of
 * sourceData, then post codes to mHandler, whose main-thread handler rebuilds the adapter rows
 * from the selected tab's list. Each rebuild puts a tab row first, then item rows or an
 * empty-state row. A floating copy of the tab strip appears once the list scrolls past that row,
 * and both strips share position, offset and scrollX. Receiving a code, deleting a saved code and
 * returning from the detail screen all edit the cached lists in place and trigger the same
 * rebuild.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.GiftAdapter;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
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
import com.calrarex.pay.widget.LodingDialog;
import com.calrarex.pay.widget.MyDialog;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.SlidingTabGiftLayout;
import com.calrarex.pay.widget.XListView2;

import java.util.ArrayList;
import java.util.List;

/**
 * All mutable state is held in plain fields of this fragment. Background threads read and write
 * those fields directly and hand any view work back through mHandler, so views are only touched
 * from inside its messages or posted runnables.
 */
public class GiftMainFragment extends Fragment {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Activity captured in onCreate. It is used for inflating, dialogs, toasts, preferences and
     * every network check in this class.
     */
    private Context mContext;
    RelativeLayout actionbarLayout;
    ImageView back_image;
    TextView layout_title;
    TextView forum_title_center;
    View bottom;
    ForumLoadingView loadingView;
    XListView2 listView;
    ImageView backToGame;
    SlidingTabGiftLayout tabHover;
    RelativeLayout refresh;
    ImageView refreshImg;
    View listFooterLoadingView;
    RoundedImageView oemIcon;
    TextView oemName;
    TextView oemDesc;
    RpcOemClient rpcOemClient;
    IXListViewRefreshListener listViewRefreshListener;
    GiftAdapter.IForumListener mListListener;
    GiftAdapter adapter;
    /**
     * Adapter rows, cleared and rebuilt on every data change. Whenever there are at least two
     * tabs, index 0 holds the tab row, which relocateListTabScroll reads by that fixed index.
     */
    volatile List<GiftAdapter.ViewBean> listData;
    volatile List<GiftTabBean> tabBeans;
    /**
     * One DataBean per tab, kept in the same order as tabBeans so that position selects matching
     * entries in both lists.
     */
    volatile List<DataBean> sourceData;
    /**
     * Game summary taken from the latest successful load of either tab. It feeds the header text
     * and the box-tab count, and each response overwrites it, setting it to null when the response
     * carries no user info.
     */
    OemBean.OemGameBean gameInfo;
    String actionBarTitle = "";
    int pageLoading;
    int pageCount;
    /**
     * Message codes for mHandler. Each code maps to one branch in handleMessage, and the posting
     * helpers below pair one of them with its OnUiThread counterpart.
     */
    final int STOP_LISTVIEW = 1;
    final int NOTIFY_ADAPTER = 2;
    final int REFRESH_OEM_DETAIL = 3;
    final int SHOW_TOAST = 4;
    final int NOTIFY_DATA_CHANGED = 5;
    final int REFRESH_FORUM_VIEW = 6;
    final int REFRESH_MY_BOX_COUNT = 7;
    final int CHANGE_LIST_VIEW_FOOTER_STATE = 8;
    final int REFRESH_RECEIVE_GIFT = 9;
    /**
     * Index of the selected tab. offset and scrollX record the tab strip's scroll so the in-list
     * strip and the floating strip can be kept aligned with each other.
     */
    int position;
    int offset;
    int scrollX;
    /**
     * With this many tabs or fewer, the floating strip is set to expand its tabs across its width.
     * The two tabs built in initSourceData fall under this limit.
     */
    final int tabExpandThreshold = 4;
    /**
     * Gate read by validate. While it stays 0, per-page duplicate checks run. A validate call with
     * a null bean sets it to 1, and from then on every validate call with a bean returns true,
     * which skips the load.
     */
    int initTabFinished = 0;
    boolean tabCanShow = false;
    boolean tabShouldExpand = false;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Loader threads send codes here instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_LISTVIEW) {
                // Ends both list gestures and the toolbar spinner. The no-more state is applied
                // only when the tab selected at that moment has pageLoading == -1, meaning its
                // last page has arrived.
                listView.stopRefresh();
                listView.stopLoadMore();
                stopRefreshAnim();
                if (getCurrentDataBean() != null) {
                    if (getCurrentDataBean().pageLoading == -1) {
                        listView.setNoMore();
                    }
                }
            } else if (msg.what == NOTIFY_ADAPTER) {
                notifyAdapter();
            }  else if (msg.what == NOTIFY_DATA_CHANGED) {
                notifyAdapterDataChangedOnUiThread();
            } else if(msg.what == SHOW_TOAST) {
                showToastOnUiThread((String) msg.obj);
            } else if(msg.what == REFRESH_OEM_DETAIL) {
                refreshOemDetailOnUiThread((String)msg.obj);
            } else if(msg.what == REFRESH_FORUM_VIEW) {
                refreshForumViewOnUiThread();
            } else if(msg.what == REFRESH_MY_BOX_COUNT) {
                refreshMyBoxCountOnUiThread();
            } else if(msg.what == CHANGE_LIST_VIEW_FOOTER_STATE) {
                // arg1 and arg2 carry the two booleans as 1 or 0, packed that way by
                // changeListViewFooterState.
                changeListViewFooterStateOnUiThread(msg.arg1 == 1, msg.arg2 == 1, (String)msg.obj);
            }
        }
    };


    PrefUtil prefDef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        // One RPC client is created per fragment and shared by the list, box, delete and receive
        // requests.
        rpcOemClient = new RpcOemClient();
    }
 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  

    	View view = inflater.inflate(R.layout.papasdk_mg_forum_forum_gift_main_fragment, null);
        // Widgets must be bound before afterViews runs, because afterViews configures them and
        // adds the header view to the list.
        findViews(view);
        afterViews();
    	return view;  
    }  
   
    private void findViews(View view) {
        actionbarLayout = (RelativeLayout) view.findViewById(R.id.actionbarLayout);
        back_image = (ImageView) view.findViewById(R.id.back_image);
        layout_title = (TextView) view.findViewById(R.id.layout_title);
        forum_title_center = (TextView) view.findViewById(R.id.forum_title_center);
        bottom = view.findViewById(R.id.bottom);
        loadingView = (ForumLoadingView) view.findViewById(R.id.loadingView);
        listView = (XListView2) view.findViewById(R.id.papa_listView);
        backToGame = (ImageView) view.findViewById(R.id.backToGame);
        tabHover = (SlidingTabGiftLayout) view.findViewById(R.id.tabHover);
        // 返回按钮
        this.back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });
        backToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumUtil.backToGame();
            }
        });

        // The footer is inflated here but not attached. changeListViewFooterStateOnUiThread adds
        // it to the list and removes it again as its state changes.
        listFooterLoadingView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_list_loading_footer, null);
        refresh = (RelativeLayout) view.findViewById(R.id.refresh);
        refreshImg = (ImageView) view.findViewById(R.id.refreshImg);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    // 各控件设置完成后
    void afterViews() {
        // Preferences must be ready before any rebuild, because setForumPostViewsData checks them
        // for one pack type.
        prefDef = PrefUtil.getInstance(mContext);
        // 初始化actionbar
        this.initActionBar();
        // 初始化views
        initViews();
        // sourceData must exist before loading starts, since refreshCurrentTabData returns early
        // when it is null.
        this.initSourceData();
        // This only queues a message, so the header fills in after afterViews returns, using
        // whatever gameInfo holds at that time.
        this.refreshForumView();
        this.loadingView.reset();
        this.changeLoadingState(ForumLoadingView.LOADING_SUCCESS);
        // 加载数据
        this.loading();
    }

    /**
     * Tab order and sourceData order must match: index 0 is the gift list and 1 the box. position
     * indexes both lists, and refreshMyBoxCountOnUiThread reads index 1 directly.
     */
    private void initSourceData() {
        if(sourceData == null) {
            sourceData = new ArrayList<>();
        }
        // An existing sourceData list object is reused and only cleared, while tabBeans is always
        // replaced with a new list.
        sourceData.clear();
        tabBeans = new ArrayList<>();

        GiftTabBean tabGiftBean = new GiftTabBean();
        tabGiftBean.setTab_name("礼包");
        tabGiftBean.setType(GiftTabBean.Type.TAB_TYPE_GIFT);
        tabGiftBean.setTab_type(GiftTabBean.Type.TAB_TYPE_GIFT.getName());
        tabBeans.add(tabGiftBean);

        GiftTabBean tabBoxBean = new GiftTabBean();
        tabBoxBean.setTab_name("存号箱");
        tabBoxBean.setType(GiftTabBean.Type.TAB_TYPE_BOX);
        tabBoxBean.setTab_type(GiftTabBean.Type.TAB_TYPE_BOX.getName());
        tabBeans.add(tabBoxBean);

        DataBean giftListBean = new DataBean();
        giftListBean.tabType = GiftTabBean.Type.TAB_TYPE_GIFT;
        // Each tab starts with an empty list, so the casts of data elsewhere find a list rather
        // than null, and the first rebuild shows the empty-state row.
        giftListBean.data = new ArrayList<OemBean.OemOemBean>();
        sourceData.add(giftListBean);

        DataBean giftBoxBean = new DataBean();
        giftBoxBean.tabType = GiftTabBean.Type.TAB_TYPE_BOX;
        giftBoxBean.data = new ArrayList<OemBean.OemOemBean>();
        sourceData.add(giftBoxBean);
    }


    private void refreshMyBoxCount() {
        mHandler.sendEmptyMessage(REFRESH_MY_BOX_COUNT);
    }

    private void refreshMyBoxCountOnUiThread() {
        if(sourceData == null) {
            return;
        }
        // Index 1 is the box entry as built in initSourceData. The count shown does not come from
        // this list's size; it comes from gameInfo.
        DataBean bean = sourceData.get(1);
        List<OemBean.OemOemBean> oemOemBeen = (List<OemBean.OemOemBean>) bean.data;
        int count = 0;
        if(gameInfo != null && StringUtils.isNotEmpty(gameInfo.getMyGiftCount())) {
            // For example, a count of "3" turns the label into the box tab name followed by "
            // （3）". An empty count, or a count of 0, leaves the bare name.
            count = Integer.parseInt(gameInfo.getMyGiftCount());
        }
        String tabName = "存号箱";
        GiftTabBean tabBean = tabBeans.get(1);
        if(count != 0) {
            tabName += String.format(" （%d）", count);
        }
        // Only the bean is changed here. The new label appears the next time a tab strip reads
        // tabBeans, either through the in-list tab row or through initTabHover.
        tabBean.setTab_name(tabName);
    }

    private void refreshForumView() {
        mHandler.sendEmptyMessage(REFRESH_FORUM_VIEW);
    }

    private void refreshForumViewOnUiThread() {
        // Without gameInfo the icon and name keep their current values, and refresCdkNum fills in
        // zeros.
        if(gameInfo != null) {
            String iconUrl = gameInfo.getGame_icon();
            String name = gameInfo.getGame_name();
            ImageLoader.loadAsBitmap(this.oemIcon, iconUrl);
            oemName.setText(name);
        }
        refresCdkNum();
    }

    private void loading() {
        changeLoadingState(ForumLoadingView.LOADING);
        // With no network the request is never sent. The failed-network state offers a reload,
        // which calls loading() again, and a shortcut to the wireless settings.
        if(NetWorkUtils.isNetworkConnected(mContext)){
            loadSrvData();
        }else {
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
        }
    }

    private void initViews() {
        changeLoadingState(ForumLoadingView.LOADING);
        initListView();
    }

    private void initListView() {
        this.initListHeaderView();
        // Passes ForumUtil.preloadCount to the list's setPreLoadCount.
        listView.setPreLoadCount(ForumUtil.preloadCount);
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                // Both list gestures are checked for a connection first. isNetWorkConnected shows
                // the failure UI and schedules the gesture stop, so nothing is left spinning.
                if(!isNetWorkConnected()) {
                    return;
                }
                pullLoadCurrentTabData();
            }
        });
        listViewRefreshListener = new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isNetWorkConnected()) {
                    return;
                }
                refreshCurrentTabData();
            }
        };
        listView.setPullRefreshEnable(listViewRefreshListener);
        listData = new ArrayList<>();
        adapter = new GiftAdapter(mContext);
        mListListener = new GiftAdapter.ForumListener(){
            @Override
            public void onOemDelete(String cdkId) {
                super.onOemDelete(cdkId);
                showDeleteOemConfirm(cdkId);
            }

            @Override
            public void onReceiveCdk(String oemId, int eventType) {
                // eventType 0 means a new receive request, which goes through receiveHandler so
                // the login check and loading dialog run on its thread. Any other value shows the
                // "already received" dialog for the pack with that id, looked up in the gift list.
                if(eventType == 0) {
                    Message msg = receiveHandler.obtainMessage();
                    msg.obj = oemId;
                    msg.sendToTarget();
                } else {
                    showDialog(getOemOemBeanById(oemId) ,2);
                }
            }
        };
        adapter.setForumListener(mListListener);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll re-evaluates whether the floating tab strip should be shown, based
                // only on the first visible item index.
                refreshTabHoverVisivbility(firstVisibleItem);
            }
        });
    }

    private void initListHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_gift_package_header, null);
        oemIcon = (RoundedImageView) headerView.findViewById(R.id.oemIcon);
        oemName = (TextView) headerView.findViewById(R.id.oemName);
        oemDesc = (TextView) headerView.findViewById(R.id.oemDesc);
        // The header is added before setAdapter is called in initListView, as older ListView
        // versions require.
        listView.addHeaderView(headerView);
    }

    @TargetApi(12)
    private void initActionBar() {

        // The left back button and left title are hidden in favour of the back-to-game icon and a
        // centered title. The title comes from the "title" argument and defaults to an empty
        // string.
        this.back_image.setVisibility(View.GONE);
        this.layout_title.setVisibility(View.GONE);
        this.backToGame.setVisibility(View.VISIBLE);
        this.forum_title_center.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionBarTitle = (String) bundle.getCharSequence("title", "");
            this.forum_title_center.setText(actionBarTitle);
        }


    }
    void back_image(){}


    void showToast(String s) {
        // Goes through mHandler so loader threads can call it. The text travels in msg.obj to
        // showToastOnUiThread.
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_TOAST;
        msg.obj = s;
        msg.sendToTarget();
    }

    @UiThread
    void showToastOnUiThread(String msg) {
        ToastUtils.getInstance(mContext).showToastSystem(msg);
    }

    private void clearMemory()
    {
        // Empties the rows and drops the handler and refresh-listener references held by this
        // fragment.
        if(listData != null) {
            listData.clear();
        }
        mHandler = null;
        listViewRefreshListener = null;
    }

    @UiThread
    void stopXlistRefreshAndLoadMore(){
        // Every call queues its own STOP_LISTVIEW message two seconds later, so several calls in
        // one load produce several stops. Repeated stops change nothing further once the list is
        // idle.
        mHandler.sendEmptyMessageDelayed(STOP_LISTVIEW, 2000);
    }

    private void loadSrvData(){
        // The first load is simply a refresh of the selected tab, page 1.
        refreshCurrentTabData();
    }



    /**
     * Returns true when a page request should be skipped. pageLoading uses -1 for "no more pages",
     * 0 for idle, and n for "page n in flight". For example, refreshCurrentTabData sets
     * pageLoading to 0 and asks for page 1: since 1 != 0, pageLoading becomes 1 and the call
     * returns false, so the load runs. A second request for page 2 while pageLoading is already 2
     * returns true and is dropped.
     */
    boolean validate(DataBean bean, int page) {
        boolean ret = false;
        if(bean == null)
        {
            // A null bean returns false, so the caller goes on to load. Only the first such call
            // switches the gate; a later null bean falls through and also returns false.
            if(initTabFinished == 0 || initTabFinished == -1) {
                initTabFinished = 1;
                return false;
            }
        }
        else
        {
            if(initTabFinished != 0) {
                return true;
            }
            // A tab already at its last page is skipped, and the gesture is still stopped so the
            // pull-to-load indicator closes.
            if(bean.pageLoading == -1) {
                stopXlistRefreshAndLoadMore();
                ret = true;
            } else if(page == bean.pageLoading) {
                ret = true;
            } else {
                bean.pageLoading = page;
                bean.pageLoading = page;
                ret = false;
            }
        }
        return ret;
    }

    boolean isNotMore(List<OemBean.OemOemBean> objs) {
        boolean ret = false;
        if(objs == null || objs.size() == 0) {
            ret = true;
        }
        if(ret) {
            stopXlistRefreshAndLoadMore();
        }
        return ret;
    }

    /**
     * Restarts the selected tab from page 1. Resetting pageLoading to 0 guarantees that validate
     * sees a different page and lets the request through, even if an earlier page is still in
     * flight.
     */
    void refreshCurrentTabData() {
        if(sourceData == null) {
            return;
        }
        if(position < sourceData.size()) {
            DataBean bean  = sourceData.get(position);
            if(bean != null) {
                bean.pageCount = 0;
                bean.pageLoading = 0;
                this.loadForumPostsData(bean, 1);
            }
        }
    }

    /**
     * The next page number is pageCount + 1. For example, after pages 1 and 2 have loaded,
     * pageCount is 2, so page 3 is requested. A tab marked -1 only stops the gesture.
     */
    void pullLoadCurrentTabData() {
        if(sourceData == null) {
            return;
        }
        if(position < sourceData.size()) {
            DataBean bean = sourceData.get(position);
            if(bean.pageLoading == -1) {
                stopXlistRefreshAndLoadMore();
                return;
            }
            this.loadForumPostsData(bean, bean.pageCount + 1);
        }
    }


    /**
     * Each call starts a new thread. The tab type chooses between the paged list endpoint and the
     * single-page box endpoint, and a bean with any other type does nothing.
     */
    void loadForumPostsData(final DataBean bean, final int page) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                if(bean.tabType == GiftTabBean.Type.TAB_TYPE_GIFT) {
                    loadGiftListInBackground(bean, page);
                } else if(bean.tabType == GiftTabBean.Type.TAB_TYPE_BOX) {
                    loadGiftBoxInBackground(bean, page);
                }
            }
        });
        th.start();
    }

    void loadGiftListInBackground(final DataBean bean, final int page) {
        if(NetWorkUtils.isNetworkConnected(mContext)){
            // A true result from validate means a duplicate or finished page, so the thread
            // returns without a request. The finally block below is not reached on this path.
            if(validate(bean, page)) {
                if(!NetWorkUtils.isNetworkConnected(mContext)) {
                    stopXlistRefreshAndLoadMore();
                }
                return;
            }
        } else {
            showToast(getString(R.string.net_connect_failed));
            // 加载错误界面(网络不给力)
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            stopXlistRefreshAndLoadMore();
            return;
        }

        OemResponse<OemData.OemGetOmeByGameIdData> response = null;
        OemData.OemGetOmeByGameIdData data = null;
        try
        {
            OemRequestBean.GetOemByGameIdRequestBean request = new OemRequestBean.GetOemByGameIdRequestBean();
            // Logged-out users are sent with uid 0 and an empty token. The device id and app key
            // are added in either case.
            AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
            RequestBeanUtil.getInstance(mContext);
            String deviceId = RequestBeanUtil.getImei();

            int uid = 0;
            String token = "";
            String adIdStr = MetaUtils.getQdCode(mContext);
            // The channel code is sent as an int. An empty value becomes 0, and a non-numeric
            // value throws, which the catch below turns into the failed-others state.
            int adId = StringUtils.isEmpty(adIdStr) ? 0 : Integer.parseInt(adIdStr);
            String maxId = "";
            String count = ForumUtil.limit + "";
            if(ForumUtil.isLogined(mContext)) {
                uid = accountBean.getUid();
                token = accountBean.getToken();
            }
            List<OemBean.OemOemBean> oems = (List<OemBean.OemOemBean>) bean.data;
            // For pages after the first, the last cached pack id is sent as max_id, a cursor for
            // the next batch. Page 1 sends an empty max_id so the server starts from the top.
            if(oems != null && oems.size() > 0  && page != 1) {
                maxId = oems.get(oems.size() - 1).getOemId();
            }
            request.setUid(uid + "");
            request.setToken(token);
            request.setImei(deviceId);
            request.setAd_id(adId);
            request.setMax_id(maxId);
            request.setCount(count);
            request.setApp_key(PPayCenter.getAppKey());

            response = rpcOemClient.getOmeByGameId(request.getParams());
            if (response != null) {
                data = response.getData();
                OemData.OemGetOmeByGameIdUserInfoData userInfo = null;
                List<OemBean.OemOemBean> pageOems = null;
                // is_success arrives as a string and is read with Boolean.parseBoolean, so only
                // "true", ignoring case, counts as success.
                if(data != null && Boolean.parseBoolean(data.getIs_success())){
                    userInfo = data.getUser_info();
                    pageOems = userInfo == null ? null :  userInfo.getOem_arr();
                    gameInfo = userInfo == null ? null : userInfo.getGame_arr();
                    // Merging happens before the emptiness check, so the rows are rebuilt even
                    // when this page is empty.
                    processGiftList(bean, page, pageOems);
                    if(data == null || isNotMore(pageOems)) {
                        // An empty page marks the tab as finished. On page 1 the no-record state
                        // keeps the current screen instead of switching to an error view.
                        bean.pageLoading = -1;
                        if(page == 1) {
                            changeLoadingState(ForumLoadingView.LOADING_FAILED_NO_REC);
                        }
                        stopXlistRefreshAndLoadMore();
                        return;
                    } else {
                        bean.pageCount = page;
                        // A short page ends paging. For example, with ForumUtil.limit at 20, a
                        // page of 12 sets pageLoading to -1 so later pull-loads stop, while a full
                        // page of 20 sets it to 0 so the next page can be fetched.
                        bean.pageLoading = pageOems.size() < ForumUtil.limit ? -1 : 0;
                        changeLoadingState(ForumLoadingView.LOADING_SUCCESS);
                    }
                } else {
                    // 加载错误界面
                    changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
                    String error = "加载失败";
                    if(data != null && StringUtils.isNotEmpty(data.getError_msg())) {
                        error = data.getError_msg();
                    }
                    showToast(error);
                    return;
                }
            } else {
                // 加载错误界面
                changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
            }
        }
        catch (Exception e)
        {
            // 加载错误界面
            changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
            e.printStackTrace();
        }
        finally
        {
            // The finally block runs after every path past validate, returns included. It frees
            // the in-flight slot unless the tab reached its end, so a failed page can be requested
            // again.
            if(bean.pageLoading != -1) {
                bean.pageLoading = 0;
            }
            stopXlistRefreshAndLoadMore();
        }
    }

    /**
     * Merges one page into the tab's list. A null or empty batch changes nothing, even for page 1,
     * so a refresh that returns nothing keeps the old rows. Page 1 with items replaces the list.
     * Synchronized like notifyAdapterDataChangedOnUiThread, which reads the list while
     * rebuilding rows.
     */
    private synchronized void processGiftList(DataBean bean, int page, List<OemBean.OemOemBean> obj) {
        // bean.data is the live list, so the clear and addAll below change the tab's cache
        // directly.
        List<OemBean.OemOemBean> oems = (List<OemBean.OemOemBean>) bean.data;
        if(oems == null) {
            oems = new ArrayList<>();
        }
        if(obj != null && obj.size() != 0) {
            if (page == 1) {
                oems.clear();
                bean.pageCount = 1;
            }
            oems.addAll(obj);
        }
        // The rows rebuild after every merge, including empty ones, so the empty-state row appears
        // when the tab has no items.
        stopXlistRefreshAndLoadMore();
        notifyAdapterDataChanged();
    }


    /**
     * Same gating and error handling as loadGiftListInBackground, but for the user's received
     * codes.
     */
    void loadGiftBoxInBackground(final DataBean bean, final int page) {
        if(NetWorkUtils.isNetworkConnected(mContext)){
            if(validate(bean, page)) {
                if(!NetWorkUtils.isNetworkConnected(mContext)) {
                    stopXlistRefreshAndLoadMore();
                }
                return;
            }
        } else {
            showToast(getString(R.string.net_connect_failed));
            // 加载错误界面(网络不给力)
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            stopXlistRefreshAndLoadMore();
            return;
        }

        OemResponse<OemData.OemMyOemListData> response = null;
        OemData.OemMyOemListData data = null;
        try
        {
            OemRequestBean.MyOemListRequestBean request = new OemRequestBean.MyOemListRequestBean();
            AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
            RequestBeanUtil.getInstance(mContext);
            String deviceId = RequestBeanUtil.getImei();

            int uid = 0;
            String token = "";
            if(ForumUtil.isLogined(mContext)) {
                uid = accountBean.getUid();
                token = accountBean.getToken();
            }
            request.setUid(uid + "");
            request.setToken(token);
            request.setImei(deviceId);
            request.setApp_key(PPayCenter.getAppKey());

            // No max_id or count is sent: the box is fetched as one batch.
            response = rpcOemClient.myOemList(request.getParams());
            if (response != null) {
                data = response.getData();
                OemData.OemMyOemListUserInfoData userInfo = null;
                List<OemBean.OemOemBean> pageOems = null;
                if(data != null && Boolean.parseBoolean(data.getIs_success())){
                    userInfo = data.getUser_info();
                    pageOems = userInfo == null ? null :  userInfo.getMy_oem_list();
                    gameInfo = userInfo == null ? null : userInfo.getGame_arr();
                    processGiftBox(bean, page, pageOems);
                    if(data == null || isNotMore(pageOems)) {
                        bean.pageLoading = -1;
                        if(page == 1) {
                            changeLoadingState(ForumLoadingView.LOADING_FAILED_NO_REC);
                        }
                        stopXlistRefreshAndLoadMore();
                        return;
                    } else {
                        bean.pageCount = page;
                        // Any non-empty box response ends paging, so pull-to-load on this tab only
                        // stops the gesture. Refreshing resets the tab and fetches it again.
                        bean.pageLoading = -1;
                        changeLoadingState(ForumLoadingView.LOADING_SUCCESS);
                    }
                } else {
                    // 加载错误界面
                    changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
                    String error = "加载失败";
                    if(data != null && StringUtils.isNotEmpty(data.getError_msg())) {
                        error = data.getError_msg();
                    }
                    showToast(error);
                    return;
                }
            } else {
                // 加载错误界面
                changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
            }
        }
        catch (Exception e)
        {
            // 加载错误界面
            changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);

            e.printStackTrace();
        }
        finally
        {
            if(bean.pageLoading != -1) {
                bean.pageLoading = 0;
            }
            stopXlistRefreshAndLoadMore();
        }
    }

    /**
     * Same merge rule as processGiftList: page 1 with items replaces the list, and an empty batch
     * leaves the list as it was.
     */
    private synchronized void processGiftBox(DataBean bean, int page, List<OemBean.OemOemBean> obj) {
        List<OemBean.OemOemBean> oems = (List<OemBean.OemOemBean>) bean.data;
        if(oems == null) {
            oems = new ArrayList<>();
        }
        if(obj != null && obj.size() != 0) {
            if (page == 1) {
                oems.clear();
                bean.pageCount = 1;
            }
            oems.addAll(obj);
        }
        stopXlistRefreshAndLoadMore();
        notifyAdapterDataChanged();
    }

    @UiThread
    void changeLoadingState(int state) {  // 设置加载数据时界面UI状态
        // Both failure images are reset on every call. The failed-others branch overrides them
        // afterwards, so its changes must come after these two lines.
        loadingView.setFailedReloadingRes(R.drawable.papasdk_reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.papasdk_set_net_butn);
        if (state == ForumLoadingView.LOADING_FAILED_NETWORK) {
            // For a network failure, reload retries loading() and the event button opens the
            // system wireless settings.
            loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                @Override
                public void onReloading() {
                    loading();
                }

                @Override
                public void onEvent(View v) {
                    super.onEvent(v);
                    // 打开网络设置
                    ForumUtil.goWirelessSettings(v.getContext());
                }
            });
            loadingView.reset();
            loadingView.change(ForumLoadingView.LOADING_FAILED_NETWORK);
        } else if(state == ForumLoadingView.LOADING_FAILED_NO_REC) {
            // 无记录时保持当前界面
        } else if(state == ForumLoadingView.LOADING_FAILED_OTHERS) {
            // Failed-others reuses the no-record layout with a failure message. Retry is wired to
            // the view whose id is setNetwork, which calls loading(); onReloading only calls the
            // base method.
            loadingView.reset();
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
                    if(id == R.id.setNetwork) {
                        loading();
                    }
                }
            });
            // The images are set after reset() and change(), so reset() does not restore the
            // defaults over them.
            loadingView.setReloadingVisibility(View.VISIBLE);
            loadingView.setFailedImgVisibility(View.VISIBLE);
            loadingView.setFailedImgRes(R.drawable.papasdk_btn_refresh);
            loadingView.setFailedReloadingRes(R.drawable.papasdk_icon_no_rec);
        } else if(state == ForumLoadingView.LOADING) {
            loadingView.change(ForumLoadingView.LOADING);
        } else if(state == ForumLoadingView.LOADING_SUCCESS) {
            loadingView.change(ForumLoadingView.LOADING_SUCCESS);
        }
    }

    boolean isNetWorkConnected() {
        // 没有网络
        boolean ret = false;
        // On failure this also shows the network error state and schedules the list stop, so
        // callers only need to return.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ret = false;
            showToast(getString(R.string.net_connect_failed));

            // 加载错误界面(网络不给力)
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            stopXlistRefreshAndLoadMore();
        } else {
            ret = true;
        }
        return ret;
    }


    /**
     * Only queues NOTIFY_DATA_CHANGED, so loader threads can request a rebuild without touching
     * the views.
     */
    synchronized void notifyAdapterDataChanged() {
        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
    }

    synchronized void notifyAdapterDataChangedOnUiThread() {
        if(listData == null) {
            listData = new ArrayList<>();
        }
        // Rows are rebuilt from scratch each time, so this order decides the layout. The tab row
        // is added first, then the content rows for the selected tab, and finally NOTIFY_ADAPTER
        // hands the list to the adapter.
        listData.clear();
        // These two only queue messages, so the header and box label update after this rebuild
        // finishes.
        refreshForumView();
        refreshMyBoxCount();
        setForumTabs();
        initTabHover();
        setListMain();
        mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
    }

    private void setListMain() {
        // getCurrentDataBean never returns null. Its fallback bean has no tab type, so neither
        // branch matches and no content rows are added.
        DataBean dataBean = getCurrentDataBean();
        if (dataBean.tabType == GiftTabBean.Type.TAB_TYPE_GIFT) {
            List<OemBean.OemOemBean> oems = (List<OemBean.OemOemBean>) dataBean.data;
            setForumPostViewsData(oems);
        } else if (dataBean.tabType == GiftTabBean.Type.TAB_TYPE_BOX) {
            List<OemBean.OemOemBean> oems = (List<OemBean.OemOemBean>) dataBean.data;
            setGiftBoxViewsData(oems);
        }
    }

    private void setForumPostViewsData(List<OemBean.OemOemBean> obj) {
        // An empty or missing list adds a single empty-state row with type 1 and a hint message.
        if(obj == null || obj.size() == 0) {
            String msg = "还没有可领礼包哦~";
            setLoadingViewData(1, msg);
        } else {
            boolean showHeader = true;
            for (int i = 0; i < obj.size(); i++) {
                OemBean.OemOemBean bean = obj.get(i);
                String oemType = bean.getOem_type();
                // Packs with an empty oem_type are skipped. Type "5" is shown only when the
                // preference isShowPapaGift allows it. showHeader is true only for the first row
                // actually added, so skipped packs do not take the divider.
                if(StringUtils.isNotEmpty(oemType)) {
                    if(oemType.equals("5")) {
                        if(!prefDef.isShowPapaGift()) {
                            continue;
                        }
                        setPostViewData(showHeader, bean);
                        showHeader = false;
                    } else {
                        setPostViewData(showHeader, bean);
                        showHeader = false;
                    }
                }
            }
        }
    }

    private void setPostViewData(boolean showDivider, OemBean.OemOemBean bean) {
        // Wraps one pack as a GIFT_ITEM row. The flag goes into the GiftItem built here.
        GiftAdapter.ViewBean viewBean = new GiftAdapter.ViewBean(GiftAdapter.ViewType.GIFT_ITEM,
                new GiftAdapter.ViewBean.GiftItem(showDivider, bean));
        listData.add(viewBean);
    }

    private void setLoadingViewData(int type, String msg) {
        GiftAdapter.ViewBean viewBean = new GiftAdapter.ViewBean(GiftAdapter.ViewType.GIFT_LOADING_UI,
                new GiftAdapter.ViewBean.GiftLoadingUi(type, msg));
        listData.add(viewBean);
    }

    private void setGiftBoxViewsData(List<OemBean.OemOemBean> obj) {
        if(obj == null || obj.size() == 0) {
            String msg = "您还没有领取过礼包哦~";
            setLoadingViewData(1, msg);
        } else {
            // Every received code becomes a package row, with the divider flag set only on the
            // first one.
            for (int i = 0; i < obj.size(); i++) {
                OemBean.OemOemBean bean = obj.get(i);
                setGiftBoxViewData(i == 0, bean);
            }
        }
    }

    private void setGiftBoxViewData(boolean showDivider, OemBean.OemOemBean bean) {
        GiftAdapter.ViewBean viewBean = new GiftAdapter.ViewBean(GiftAdapter.ViewType.GIFT_PACKAGE_ITEM,
                new GiftAdapter.ViewBean.GiftPackageItem(showDivider, bean));
        listData.add(viewBean);
    }

    @UiThread
    void notifyAdapter() {
        // The adapter receives the same list object the rebuild fills.
        adapter.setItems(listData);
        adapter.notifyDataSetChanged();
    }

    void refresCdkNum() {
        // Filled in order with the total count and then the weekly count. Each defaults to "0"
        // when gameInfo or its field is empty.
        String desc = "礼包总数%s款，本周新增%s款";
        String weekly = "0";
        String count = "0";
        if(gameInfo != null) {
            if(StringUtils.isNotEmpty(gameInfo.getOem_count())) {
                count = gameInfo.getOem_count();
            }
            if(StringUtils.isNotEmpty(gameInfo.getNew_add_oem_count())) {
                weekly = gameInfo.getNew_add_oem_count();
            }
        }
        desc = String.format(desc, count, weekly);

        SpannableString ss = new SpannableString(desc);
        // For example, with a total of "35" and a weekly count of "4", indexOf finds "35" and
        // lastIndexOf finds "4", and each span covers just those characters.
        int start = desc.indexOf(count + "");
        int end = start + (count + "").length();
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = desc.lastIndexOf(weekly + "");
        end = start + (weekly + "").length();
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e34606")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oemDesc.setText(ss);
    }

    /**
     * Set while a delete request runs. A second delete that starts in that window returns at once;
     * the finally block clears the flag.
     */
    boolean oemDeleting = false;
    void deleteOem(final String cdkId) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteOemInBackground(cdkId);
            }
        });
        th.start();
    }

    void deleteOemInBackground(String cdkId) {
        if(NetWorkUtils.isNetworkConnected(mContext)){
            // The flag check and set are not atomic, but each delete comes from the single confirm
            // dialog's button.
            if(oemDeleting) {
                return;
            }
            oemDeleting = true;
        } else {
            showToast(getString(R.string.net_connect_failed));
            stopXlistRefreshAndLoadMore();
            return;
        }

        OemResponse<OemData.OemDelCdkData> response = null;
        OemData.OemDelCdkData data = null;
        try
        {
            OemRequestBean.DelCdkRequestBean request = new OemRequestBean.DelCdkRequestBean();
            AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
            RequestBeanUtil.getInstance(mContext);
            String deviceId = RequestBeanUtil.getImei();

            int uid = 0;
            String token = "";
            if(ForumUtil.isLogined(mContext)) {
                uid = accountBean.getUid();
                token = accountBean.getToken();
            }
            request.setId(cdkId + "");
            request.setUid(uid + "");
            request.setToken(token);
            request.setImei(deviceId);
            request.setApp_key(PPayCenter.getAppKey());

            // cdkId is the code record id that the adapter passes to onOemDelete.
            response = rpcOemClient.delCdk(request.getParams());
            String failMsg = "礼包删除失败";
            String successMsg = "礼包删除成功";
            if (response != null) {
                data = response.getData();
                if(data != null && Boolean.parseBoolean(data.getIs_success())){
                    showToast(successMsg);
                    // Only a confirmed server success removes the row locally. Failures keep the
                    // row and show a toast.
                    notifyOemDeleted(cdkId);
                } else {
                    showToast(failMsg);
                }
            } else {
                showToast(failMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The flag is released even after an exception, so a later delete can run.
            oemDeleting = false;
            stopXlistRefreshAndLoadMore();
        }
    }

    private void notifyOemDeleted(String cdkId) {
        List<OemBean.OemOemBean> oems = getGiftBoxOems();
        for(OemBean.OemOemBean oem : oems) {
            // The loop breaks right after remove, so the for-each iterator is never advanced over
            // the modified list.
            if(oem.getCdk_id().equals(cdkId + "")) {
                oems.remove(oem);
                notifyAdapterDataChanged();
                break;
            }
        }
    }

    /**
     * Returns the live box list when sourceData has a box entry, so removals change the cache.
     * Otherwise it returns a new empty list that is not stored anywhere.
     */
    private List<OemBean.OemOemBean> getGiftBoxOems() {
        List<OemBean.OemOemBean> ret = new ArrayList<>();
        for(int i = 0; i < sourceData.size(); i ++) {
            if(sourceData.get(i).tabType == GiftTabBean.Type.TAB_TYPE_BOX) {
                ret = (List<OemBean.OemOemBean>) sourceData.get(i).data;
            }
        }
        return ret;
    }

    private List<OemBean.OemOemBean> getGiftListOems() {
        List<OemBean.OemOemBean> ret = new ArrayList<>();
        for(int i = 0; i < sourceData.size(); i ++) {
            if(sourceData.get(i).tabType == GiftTabBean.Type.TAB_TYPE_GIFT) {
                ret = (List<OemBean.OemOemBean>) sourceData.get(i).data;
            }
        }
        return ret;
    }

    private OemConfirmDialog confirmDialog;

    void showDeleteOemConfirm(final String cdkId) {
        // One dialog is reused. A tap while it is already showing is ignored, so only one delete
        // can be pending confirmation.
        if(confirmDialog == null) {
            confirmDialog = new OemConfirmDialog(mContext);
        }
        if(!confirmDialog.isShowing()) {
            confirmDialog.showConfirmDeleteOem(cdkId);
        }
    }

    class OemConfirmDialog extends ForumDialog {

        public OemConfirmDialog(Context context) {
            super(context);
            // The negative button only dismisses. The positive action is set per call in
            // showConfirmDeleteOem.
            initWithContext(context);
        }

        private void initWithContext(Context context) {
            setPositiveText("确定");
            setNegativeText("取消");
            setContentVisibility(View.GONE);
            setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OemConfirmDialog.this.dismiss();
                }
            });
        }

        public void showConfirmDeleteOem(final String cdkId) {
            setTitle("确定要删除礼包？");
            // The listener is replaced on every show, so the dialog always deletes the code it was
            // last opened for.
            setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteOem(cdkId);
                    OemConfirmDialog.this.dismiss();
                }
            });
            this.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying OemDetailActivity's result code are handled. Their JSON extra
        // "receivedOemDetail" goes through mHandler to refreshOemDetailOnUiThread.
        if (resultCode == OemDetailActivity.RESULT_CODE_OEMDETAIL) {
            if(data == null) {
                return;
            }
            String receivedOemDetailStr = data.getStringExtra("receivedOemDetail");
            refreshOemDetail(receivedOemDetailStr);
        }
    }

    private void refreshOemDetail(String receivedOemDetailStr) {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_OEM_DETAIL;
        msg.obj = receivedOemDetailStr;
        msg.sendToTarget();
    }

    private void refreshOemDetailOnUiThread(String s) {
        // An empty or missing extra means nothing changed on the detail screen.
        if(StringUtils.isEmpty(s)) {
            return;
        }
        OemBean.OemDetailBean oemDetailBean = JsonMapper.getInstance().fromJson(s, new TypeToken<OemBean.OemDetailBean>() {}.getType());
        if(oemDetailBean.isReceive()) {
            List<OemBean.OemOemBean> oems = getGiftListOems();
            for(int j = 0; oems != null && j < oems.size(); j++) {
                OemBean.OemOemBean giftBean = oems.get(j);
                // Only the first matching pack that is not yet marked received is updated. The
                // code is copied from the detail, and the user's gift count goes up by one.
                if(giftBean.getOemId().equals(oemDetailBean.getId()) && !giftBean.isReceive()) {
                    giftBean.setReceive(true);
                    giftBean.setCdk_code(oemDetailBean.getCdk_code());
                    if(gameInfo != null) {
                        if(StringUtils.isNotEmpty(gameInfo.getMyGiftCount())) {
                            // For example, a count of "2" becomes "3", and an empty count becomes
                            // "1". The box tab label picks this up during the rebuild.
                            gameInfo.setMyGiftCount(Integer.parseInt(gameInfo.getMyGiftCount()) + 1 +"");
                        } else {
                            gameInfo.setMyGiftCount("1");
                        }
                    }
                    notifyAdapterDataChanged();
                    return;
                }
            }
        }
    }

    void setForumTabs() {
        // With fewer than two tabs no tab row is added, and relocateListTabScroll returns under
        // the same condition.
        if(tabBeans == null || tabBeans.size() < 2) {
            return;
        }

        SlidingTabGiftLayout.OnForumSlidingTabListener slidingTabListener = new SlidingTabGiftLayout.OnForumSlidingTabListener() {
            @Override
            public void onItemClick(int position) {
                Logger.log("GiftAdapter", "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
                setSelectTabEvent(position);
            }

            @Override
            public void onScroll(int position, int offset, int scrollX) {
                Logger.log("GiftAdapter", "setOnForumSlidingTabListener", "onScroll", "position=" + position, "offset=" + offset, "scrollX=" + scrollX);
                // The in-list strip records scroll only while the floating strip is hidden, and
                // the floating strip records it only while it is shown, so the visible strip
                // always drives the shared state.
                if(tabHover.getVisibility() != View.VISIBLE) {
                    setCurrentScroll(position, offset, scrollX);
                }
            }
        };
        GiftAdapter.ViewBean viewBean = new GiftAdapter.ViewBean(GiftAdapter.ViewType.GIFT_TAB,
                new GiftAdapter.ViewBean.GiftTab(tabBeans, slidingTabListener, position, offset, scrollX));
        listData.add(viewBean);
    }

    @UiThread
    void initTabHover()
    {
        // Nothing is reset while the floating strip is on screen, so a rebuild does not disturb
        // the strip the user is touching.
        if(tabHover.getVisibility() == View.VISIBLE) { return; }

        if(tabBeans!= null && tabBeans.size() <= tabExpandThreshold) {
            tabHover.setShouldExpand(true);
        }
        else {
            tabHover.setShouldExpand(false);
        }
        tabHover.setOnForumSlidingTabListener(new SlidingTabGiftLayout.OnForumSlidingTabListener() {
            @Override
            public void onItemClick(int position) {
                Logger.log(TAG, "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
                setSelectTabEvent(position);
            }

            @Override
            public void onScroll(int position, int offset, int scrollX) {
                Logger.log(TAG, "setOnForumSlidingTabListener", "onScroll", "position=" + position, "offset=" + offset, "scrollX=" + scrollX);
                if(tabHover.getVisibility() == View.VISIBLE) {
                    setCurrentScroll(position, offset, scrollX);
                }
            }
        });
        tabHover.setItem(tabBeans);
        tabHover.notifyDataSetChanged();
        // Scrolls to the selected tab first, then applies the saved horizontal offset.
        tabHover.scrollToChild(position, 0);
        tabHover.scrollTo(this.scrollX, 0);
        tabHover.postInvalidate();
    }

    void refreshTabHoverVisivbility(int firstVisibleItem) {

        // Item index 2 is the same boundary setSelectTabEvent scrolls back to. At or past it the
        // floating strip is shown and moved to the saved scroll; before it the strip is hidden so
        // only the in-list tab row shows.
        if(firstVisibleItem >= 2)
        {
            // 设置头部切换条是否显示
            if (tabBeans != null && tabBeans.size() > 1) {
                if (tabHover.getVisibility() != View.VISIBLE) { // 悬浮显示
                    // 设置状态重置
                    tabHover.setVisibility(View.VISIBLE);

                    relocateHoverTabScroll();
                }
            }
        }
        else
        {
            if(tabHover.getVisibility() == View.VISIBLE) {
                tabHover.setVisibility(View.GONE);
            }
        }
    }

    void setSelectTabEvent(int position) {
        // position is changed first, so getCurrentDataBean and the rebuild below use the newly
        // selected tab.
        this.position = position;
        this.tabHover.scrollToChild(this.position, 0);

        DataBean dataBean = getCurrentDataBean();
        int lastPosition = dataBean.firstVisiblePosition;
        int lastPositionScrollY = dataBean.firstVisiblePositionTopY;

        boolean isRefreshFirstPage = false;
        // All three branches do the same thing: a tab with no cached items is reset to idle so its
        // first page can load.
        if (dataBean.tabType == GiftTabBean.Type.TAB_TYPE_GIFT) {
            List<OemBean.OemOemBean> bean = (List<OemBean.OemOemBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
                dataBean.pageLoading = 0;
            }
        } else if (dataBean.tabType == GiftTabBean.Type.TAB_TYPE_BOX) {
            List<OemBean.OemOemBean> bean = (List<OemBean.OemOemBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
                dataBean.pageLoading = 0;
            }
        }
        else {
            List<OemBean.OemOemBean> bean = (List<OemBean.OemOemBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
                dataBean.pageLoading = 0;
            }
        }
        if (isRefreshFirstPage) {
            // Goes through the refresh listener, so the network check applies. The header spinner
            // is shown only when a refresh is not already visible.
            listViewRefreshListener.onRefresh();
            if (!listView.isRefreshing()) {
                listView.showHeaderLoading();
            }
        } else {
            // For a tab with cached items the rows are rebuilt. If the list is scrolled past item
            // 2, it jumps back to item 2, or to the tab's saved first visible item when that is
            // greater than 2. For example, a saved position of 0 lands on item 2 at offset 0.
            int currentPosition = this.listView.getFirstVisiblePosition();
            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
            if (currentPosition > 2) {
                if(lastPosition <= 2) {
                    this.listView.setSelectionFromTop(2, 0);
                } else {
                    this.listView.setSelectionFromTop(lastPosition, lastPositionScrollY);
                }
            }
        }
    }

    /**
     * Records the strip state, then mirrors it onto whichever strip is not driving the scroll.
     */
    void setCurrentScroll(int position, int offset, int scrollX)
    {
        this.position = position;
        this.offset = offset;
        this.scrollX = scrollX;
        refreshTabState();
    }

    @UiThread
    void relocateHoverTabScroll()
    {
        this.tabHover.scrollToChild(this.position, this.offset);
        this.tabHover.scrollTo(this.scrollX, 0);
        this.tabHover.postInvalidate();
    }

    void relocateListTabScroll() {
        if(tabBeans == null || tabBeans.size() < 2) {
            return;
        }
        int tabPosition = 0;
        // Assumes the tab row is at index 0, as notifyAdapterDataChangedOnUiThread puts it there.
        // The adapter then picks up the updated values through the row object.
        GiftAdapter.ViewBean viewBean = listData.get(tabPosition);
        if (viewBean.getType() == GiftAdapter.ViewType.GIFT_TAB) {
            GiftAdapter.ViewBean.GiftTab forumTab = (GiftAdapter.ViewBean.GiftTab)viewBean.getObj();
            if(forumTab.position != this.position || forumTab.offset != this.offset || forumTab.scrollX != this.scrollX) {
                forumTab.position = this.position;
                forumTab.offset = this.offset;
                forumTab.scrollX = this.scrollX;
            }
        }
    }

    void refreshTabState() {
        // 设置头部切换条是否显示
        if(this.tabHover.getVisibility() == View.VISIBLE) {
            // While the floating strip is visible, the in-list row is synced; otherwise the
            // floating strip is moved to match.
            this.relocateListTabScroll();
        } else {
            this.relocateHoverTabScroll();
        }
    }

    DataBean getCurrentDataBean() {
        // Returns a new empty bean rather than null when sourceData is missing or position is out
        // of range, so callers can read its fields without checks.
        DataBean ret = new DataBean();
        if(sourceData != null && position < sourceData.size()) {
            ret = sourceData.get(position);
        }

        return ret;
    }

    class DataBean {
        public GiftTabBean.Type tabType;
        /**
         * Holds a List of OemBean.OemOemBean for both tab types, cast where it is read.
         */
        public Object data;
        public Object data1;
        /**
         * pageCount is the last page merged. pageLoading is -1 when no more pages remain, 0 when
         * idle, and otherwise the page currently being fetched.
         */
        public int pageCount;
        public int pageLoading;
        /**
         * Saved scroll position used by setSelectTabEvent when returning to this tab.
         */
        public int firstVisiblePosition;
        public int firstVisiblePositionTopY;
    }

    void changeListViewFooterState(boolean add, boolean refreshing, String errorMsg){
        Message msg = mHandler.obtainMessage();
        msg.what = CHANGE_LIST_VIEW_FOOTER_STATE;
        // Booleans travel as 1 or 0 in arg1 and arg2 so the footer can be changed from any thread.
        msg.arg1 = add ? 1 : 0;
        msg.arg2 = refreshing ? 1 : 0;
        msg.obj = errorMsg;
        msg.sendToTarget();
    }

    void footerLoading() {
        changeListViewFooterState(true, true, "");
    }

    void footerRemove() {
        changeListViewFooterState(false, true, "");
    }

    void footerNoMore() {
        // 无更多数据提示
        changeListViewFooterState(true, false, "");
    }

    void footerFailed() {
        // Queues the footer in its non-refreshing state with an empty message, then sets the error
        // layout's children and a retry click that calls loading().
        changeListViewFooterState(true, false, "");

        View loadingErrorV = listFooterLoadingView.findViewById(R.id.loadingFailLayout);
        ImageView relodingimag = (ImageView) loadingErrorV.findViewById(R.id.relodingimag);
        ImageView lodingBackImage = (ImageView) loadingErrorV.findViewById(R.id.lodingBackImage);
        ImageView setNetwork = (ImageView) loadingErrorV.findViewById(R.id.setNetwork);
        TextView failedMessage = (TextView) loadingErrorV.findViewById(R.id.failedMessage);
        TextView setting = (TextView) loadingErrorV.findViewById(R.id.setting);

        relodingimag.setVisibility(View.VISIBLE);
        lodingBackImage.setVisibility(View.VISIBLE);
        setNetwork.setVisibility(View.VISIBLE);
        failedMessage.setVisibility(View.VISIBLE);
        setting.setVisibility(View.GONE);

        // 再次显示
        loadingView.setReloadingVisibility(View.VISIBLE);
        loadingView.setFailedImgVisibility(View.VISIBLE);

        failedMessage.setText("加载失败，再试试吧~");
        relodingimag.setImageResource(R.drawable.papasdk_icon_no_rec);
        setNetwork.setImageResource(R.drawable.papasdk_btn_refresh);
        setNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading();
            }
        });
    }

    void changeListViewFooterStateOnUiThread(boolean add, boolean refreshing, String errorMsg){

        // When add is false the footer is only detached. Otherwise exactly one of the loading
        // layout or the error layout is made visible before the footer is attached.
        if(listFooterLoadingView == null) {
            return;
        }
        if(!add) {
            listView.removeFooterView(listFooterLoadingView);
            return;
        }
        View loadingV = listFooterLoadingView.findViewById(R.id.loadingLayout);
        View loadingErrorV = listFooterLoadingView.findViewById(R.id.loadingFailLayout);

        loadingV.setVisibility(View.GONE);
        loadingErrorV.setVisibility(View.GONE);

        if(refreshing) {
            loadingV.setVisibility(View.VISIBLE);
        } else {
            loadingErrorV.setVisibility(View.VISIBLE);

            // In the error layout every child is hidden first, so only the message text shows, set
            // to errorMsg.
            for(int i = 0; i < ((ViewGroup)loadingErrorV).getChildCount(); i++) {
                View child = ((ViewGroup)loadingErrorV).getChildAt(i);
                child.setVisibility(View.GONE);
            }
            TextView failedMessage = (TextView) loadingErrorV.findViewById(R.id.failedMessage);
            failedMessage.setVisibility(View.VISIBLE);
            failedMessage.setText(errorMsg);
        }

        listView.addFooterView(listFooterLoadingView);
    }

    Animation getRefreshAnimation() {
        Animation refreshAnim = AnimationUtils.loadAnimation(mContext, R.anim.papasdk_rotate_repeat_papa);
        // A linear interpolator keeps the repeating rotation at a constant speed, without easing
        // at each turn.
        refreshAnim.setInterpolator(new LinearInterpolator());
        return refreshAnim;
    }

    void startRefreshAnim() {
        Animation animation = getRefreshAnimation();
        if(animation != null) {
            this.refreshImg.clearAnimation();
            this.refreshImg.startAnimation(animation);
        }
    }

    void stopRefreshAnim() {
        this.refreshImg.clearAnimation();
    }

    void refresh() {
        // The spinner on refreshImg is stopped by the STOP_LISTVIEW message that the reload
        // schedules.
        startRefreshAnim();
        doRefresh();
    }

    public void doRefresh() {
        if(!listView.isRefreshing()) {
            listView.showHeaderLoading();
        }
        // Scrolls to the top so the header loading indicator is in view. The refresh listener
        // checks the network and reloads the selected tab from page 1.
        listView.smoothScrollToPosition(0);
        listViewRefreshListener.onRefresh();
    }


    /**
     * Set while a receive request runs, so a second tap at that time returns without a request;
     * the finally block clears it.
     */
    boolean receivingCdk = false;
    private MyDialog myDialog;
    private LodingDialog dialog;

    /**
     * Handles receive requests from the adapter (eventType 0). When not logged in it only shows a
     * toast. Otherwise the loading dialog is shown before the request starts and is closed when
     * the request ends.
     */
    private Handler receiveHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Context context = mContext;
            if(ForumUtil.isLogined(context)) {
                String oemId = (String) msg.obj;
                // The loading dialog is created once and reused. It is shown before the request
                // thread starts and dismissed in that thread's finally block, or by
                // showDialogOnUiThread.
                if(dialog == null){
                    dialog = new LodingDialog(context, R.style.MyprogressDialog);
                }

                if (null != dialog && !dialog.isShowing()) {
                    dialog.showdialog();
                }

                receveCdk(oemId);
            } else {
                showToast(getString(R.string.forum_user_not_login));
            }
        };

    };

    void showDialog(final OemBean.OemOemBean data, final int what) {
        // Posted to mHandler so the dialog is built on its thread even when this is called from a
        // loader thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogOnUiThread(data, what);
            }
        });
    }

    void showDialogOnUiThread(final OemBean.OemOemBean data, int what) {
        myDialog = new MyDialog(mContext, R.style.MyDialog);
        myDialog.setContentView(R.layout.papasdk_save_code_dialog);
        Button dialog_button_cancel = (Button) myDialog.findViewById(R.id.dialog_button_cancle);
        Button dialog_button_ok = (Button) myDialog.findViewById(R.id.dialog_button_ok);
        LinearLayout layoutTop = (LinearLayout) myDialog.findViewById(R.id.layoutTop);
        LinearLayout layoutBottom = (LinearLayout) myDialog.findViewById(R.id.layoutBottom);
        TextView tip_title = (TextView) myDialog.findViewById(R.id.tip_title);
        TextView saveCodeTv = (TextView) myDialog.findViewById(R.id.saveCodeTv);
        TextView saveCodeContent = (TextView) myDialog.findViewById(R.id.saveCodeContent);
        TextView dialog_time = (TextView) myDialog.findViewById(R.id.dialog_time);
        final String cdkCode = data.getCdk_code();
        long expired = 0;
        // oem_end_time is parsed as a long for DateUtils.longToStrTime. When it is empty, expired
        // stays 0 and the time view is hidden below.
        if(StringUtils.isNotEmpty(data.getOem_end_time())) {
            expired = Long.parseLong(data.getOem_end_time());
        }
        // what 1 is the just-received layout with the top section; what 2 is the already-received
        // layout, which shows the bottom section with the expiry time.
        if (what == 1) {
            // 领号成功页面
            layoutTop.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.GONE);
            tip_title.setText("领号成功");
        }
        // 已领取页面
        else if (what == 2){
            tip_title.setText("已领取");
            layoutTop.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            dialog_time.setText(DateUtils.longToStrTime(expired));
        }
        saveCodeContent.setText(cdkCode);
        dialog_button_ok.setText("关闭");
        dialog_button_cancel.setText("下载游戏");
        // Only the close button stays visible. Its text is set and the second button is hidden.
        dialog_button_cancel.setVisibility(View.GONE);
        if(StringUtils.isEmpty(data.getOem_end_time())) {
            dialog_time.setVisibility(View.GONE);
        }
        //保存到剪切板
        saveCodeTv.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ServiceCast")
            @Override
            public void onClick(View view) {

                // Copies the code with the ClipboardManager setText method and confirms with a
                // toast that shows the copied code.
                ClipboardManager cmb = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(cdkCode);
                ToastUtils.getInstance(view.getContext()).showToastSystem(cdkCode+"已复制到剪贴板");
            }
        });
        dialog_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != myDialog && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        // The loading dialog is closed before the result dialog opens, so they do not overlap.
        if (null != myDialog && !myDialog.isShowing()) {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            myDialog.show();
        }
    }

    void receveCdk(final String oemId) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                receveCdkInBackground(oemId);
            }
        });
        th.start();
    }

    void receveCdkInBackground(String oemId) {
        // The in-progress flag is checked only when online. Offline, the loading dialog is closed
        // and a toast is shown.
        if(NetWorkUtils.isNetworkConnected(mContext)){
            if(receivingCdk) {
                return;
            }
            receivingCdk = true;
        } else {
            if (dialog != null) dialog.dismiss();
            showToast(getString(R.string.net_connect_failed));
            return;
        }

        OemResponse<OemData.OemReceiveCdkData> response = null;
        OemData.OemReceiveCdkData data = null;
        try
        {
            String failMsg = "礼包码获取失败";
            String successMsg = "礼包码获取成功";
            OemRequestBean.ReceiveCdkRequestBean request = new OemRequestBean.ReceiveCdkRequestBean();
            AccountBean accountBean = ForumUtil.getAccountBeann(mContext);
            RequestBeanUtil.getInstance(mContext);
            String deviceId = RequestBeanUtil.getImei();

            int uid = 0;
            String token = "";
            if(ForumUtil.isLogined(mContext)) {
                uid = accountBean.getUid();
                token = accountBean.getToken();
            }
            request.setUid(uid + "");
            request.setToken(token);
            request.setImei(deviceId);
            request.setOem_id(oemId);
            request.setApp_key(PPayCenter.getAppKey());

            response = rpcOemClient.receiveCdk(request.getParams());
            if (response != null) {
                data = response.getData();
                OemData.OemReceiveCdkUserInfoData oemDetail = null;
                String cdkCode = "";
                // Success also requires user_info, since it carries the code and the remaining
                // stock.
                if(data != null && Boolean.parseBoolean(data.getIs_success()) && data.getUser_info() != null){
                    oemDetail = data.getUser_info();
                    processReceiveCdk(oemId ,oemDetail);
                    showToast(successMsg);
                } else {
                    // The server's error_msg is preferred over the generic failure text when it is
                    // present.
                    String errorMsg = data == null ? null : data.getError_msg();
                    if(StringUtils.isEmpty(errorMsg)) {
                        errorMsg = failMsg;
                    }
                    showToast(errorMsg);
                }
            } else {
                showToast(failMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Always releases the in-progress flag and closes the loading dialog, including after
            // exceptions.
            receivingCdk = false;
            if (dialog != null) dialog.dismiss();
        }
    }

    private void processReceiveCdk(String oemId, OemData.OemReceiveCdkUserInfoData data) {
        try{

            String cdkCode = data.getCdk_code();
            String surplusCount = data.getSurplusCount();

            // When several entries had the gift type, the last one would be used.
            DataBean dataBean = null;
            if(this.sourceData != null) {
                for (int i = 0; i < this.sourceData.size(); i++) {
                    if (this.sourceData.get(i).tabType == GiftTabBean.Type.TAB_TYPE_GIFT) {
                        dataBean = this.sourceData.get(i);
                    }
                }
            }
            List<OemBean.OemOemBean> oemOemBeanList = null;
            if(dataBean.data == null) {
                return;
            }
            oemOemBeanList = (List<OemBean.OemOemBean>) dataBean.data;

            for(final OemBean.OemOemBean oemOemBean : oemOemBeanList) {
                if(!oemOemBean.getOemId().equals(oemId)) {
                    continue;
                }
                // Remaining stock and the code are applied only when present. A pack is marked
                // received only when a code came back.
                if(StringUtils.isNotEmpty(surplusCount)) {
                    oemOemBean.setSurplus_amount(surplusCount);
                }
                if(StringUtils.isNotEmpty(cdkCode)) {
                    oemOemBean.setReceive(true);
                    oemOemBean.setCdk_code(cdkCode);
                }
                // Posted twice, first by this post and again inside showDialog, so the success
                // dialog opens after the messages already queued.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(oemOemBean, 1);
                    }
                });
            }
            // Rebuilds the rows so the updated stock and received state show in the list.
            refreshDetail();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void refreshDetail() {
        notifyAdapterDataChanged();
    }

    private OemBean.OemOemBean getOemOemBeanById(String id) {
        OemBean.OemOemBean ret = null;
        DataBean dataBean = null;
        if(this.sourceData != null) {
            for (int i = 0; i < this.sourceData.size(); i++) {
                if (this.sourceData.get(i).tabType == GiftTabBean.Type.TAB_TYPE_GIFT) {
                    dataBean = this.sourceData.get(i);
                }
            }
        }
        // Returns null when there is no gift tab or no pack with this id.
        if(dataBean ==null || dataBean.data == null) {
            return ret;
        }
        List<OemBean.OemOemBean> oemOemBeanList = (List<OemBean.OemOemBean>) dataBean.data;

        for(final OemBean.OemOemBean oemOemBean : oemOemBeanList) {
            if(!oemOemBean.getOemId().equals(id)) {
                continue;
            }
            ret = oemOemBean;
            break;
        }
        return ret;
    }



    /**
     * Describes one tab: a display name, the enum Type, and the type's string name, which is
     * copied into tab_type.
     */
    public static class GiftTabBean {
        private String tab_type;
        private String tab_name; //tab标题文字
        private Type type; //礼包或存号箱
        /**
         * Each type pairs a string name with two drawable ids used for its tab.
         */
        public enum Type {
            TAB_TYPE_GIFT("gift_list", new int[]{R.drawable.papasdk_f_tab_new_gift_normal,R.drawable.papasdk_f_tab_new_gift_selected}), // 礼包
            TAB_TYPE_BOX("gift_box", new int[]{R.drawable.papasdk_f_tab_gift_box_normal, R.drawable.papasdk_f_tab_gift_box_selected}); //存号箱

            String name;
            int[] tabResIds;
            Type(String name, int[] tabResIds) {
                this.name = name;
                this.tabResIds = tabResIds;
            }

            public String getName() {
                return name;
            }

            public int[] getTabResIds() {
                return this.tabResIds;
            }
        }

        public String getTab_type() {
            return tab_type;
        }

        public void setTab_type(String tab_type) {
            this.tab_type = tab_type;
        }

        public String getTab_name() {
            return tab_name;
        }

        public void setTab_name(String tab_name) {
            this.tab_name = tab_name;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }
    }
}
