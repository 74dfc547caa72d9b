/*
 * Shows a forum's activity tab as a pull-to-refresh list of posts with a floating video player
 * above it. Setup runs in onCreateView: afterViews reads the intent and arguments, builds the
 * header and list, then loading() seeds sourceData with one DataBean and starts a worker thread
 * that fetches a page through RpcForumClient. Workers store posts in the DataBean at index
 * position and post message codes to mHandler, which rebuilds listData (the flat row list the
 * ForumAdapter draws) and switches the loading view on the main thread. Follow and praise change
 * local beans before their requests and flip them back on failure, and leaving through back
 * returns the followed-forum list as the activity result. Video commands travel as Bundles holding
 * a MediaCmd name plus string params through callbackPlayVideo, which scroll events also use to
 * keep the player over its row.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.calrarex.pay.R;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.callback.FragmentCallBack;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ExtBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.IXListViewLoadMore;
import com.calrarex.pay.widget.IXListViewRefreshListener;
import com.calrarex.pay.widget.RoundedImageView;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.XListView;
import com.calrarex.pay.widget.video.MediaController;
import com.calrarex.pay.widget.video.MyVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnScrollListener itself, so one scroll callback can save each tab's scroll spot, show
 * or hide the hover tab strip and move the floating video container along with the row it belongs
 * to.
 */
public class ActivityFragment extends Fragment implements AbsListView.OnScrollListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Result code that setResult4Request hands to the host activity when the user leaves through
     * either back button.
     */
    public static final int RESULT_CODE_FORUM_INFO = 1;

    /**
     * Intent extra holding the forum as a JSON string; getIntentInfo parses it and falls back to a
     * bean carrying only ForumUtil's forum id when the extra is empty.
     */
    public static final String KEY_FORUM_BEAN = "key_forum_bean";

    /**
     * Intent extra holding the followed forums in the string form that
     * ForumUtil.convert2ForumBeanList reads.
     */
    public static final String KEY_FORUM_FOLLOWED_LIST = "key_forum_followed_list";

    public static final String KEY_FORUM_POSTS_REFRESH = "key_forum_posts_refresh";

    RelativeLayout actionbarLayout;
    RelativeLayout forumMoreFunc;
    RelativeLayout myProfileMessage;
    TextView profileMessageFlag;
    TextView profileMessageFlagNoNum;
    ImageView backToGame;
    TextView forum_title_center;

    TextView layout_title;
    ImageView back_image;
    ImageView forum_post;
    RelativeLayout refresh;
    ImageView refreshImg;

    View bottom;

    SlidingTabForumLayout tabHover;

    ForumLoadingView loadingView;
    XListView listView;

    /**
     * Forum on screen: getIntentInfo sets it, processForumInfo replaces it and the follow flow
     * changes it in place, so its fid and is_follow feed the page request, the follow request and
     * the result intent.
     */
    ForumBean forum;
    ForumBean.ForumExtBean forumExt;

    /**
     * Created in onCreate and then used from worker threads for the page, praise and follow
     * requests.
     */
    RpcForumClient rpcForumClient;


    /**
     * 下拉刷新监听
     */
    IXListViewRefreshListener listViewRefreshListener;

    /**
     * 帖子点击事件监听
     */
    ForumAdapter.IForumListener mForumPostsOnClickListener;

    /**
     * When set, its from and position values go out as receiver and plans in the page request;
     * while it is null both stay empty strings.
     */
    ExtBean extBean;
    /**
     * tabId，由跳转的地方传入
     */
    String tabId = "";

    /**
     * Draws whatever listData held at the last NOTIFY_ADAPTER message.
     */
    ForumAdapter adapter;
    /**
     * Flat adapter rows rebuilt from the current tab by notifyAdapterDataChanged; one post spans
     * several rows (header, subject, message, thumbnail, footer), so a row index is not a post
     * index. volatile makes a replaced list reference visible across threads but does nothing for
     * calls on the list itself.
     */
    volatile List<ForumAdapter.ViewBean> listData;
    /**
     * One DataBean per tab, read at index position. loading() resets it to a single entry, so
     * lookups guarded by position < size find a bean only at position 0.
     */
    volatile List<DataBean> sourceData;
    /**
     * Tab definitions shared by the hover strip and the in-list tab row; both tab paths do nothing
     * while it is null or holds fewer than two entries.
     */
    volatile List<ForumBean.ForumTabBean> tabBeans;

    /**
     * 是否包含求助信息发送入口
     */
    boolean isContainHelp;

    /**
     * tab数量不大于此值时，tab平分宽度
     */
    final int tabExpandThreshold = 4;

    /**
     * 初始化第一栏数据标志位
     */
    // 0 任务可以执行，1 任务正在执行，-1 已经执行但是发生错误了
    int initTabFinished = 0;
    boolean tabCanShow = false;
    boolean tabShouldExpand = false;

    /**
     * Fallback text setMemberModerators shows in the moderators row when tipNoModerator is empty.
     */
    final String tipNoModeratorDefault = "版主信息获取失败";

    /**
     * 没有版主 tip
     */
    volatile String tipNoModerator = "";

    /**
     * tabHover 为了兼容listView中的tab的位置
     */
    int position;
    /**
     * With position and scrollX, the last horizontal state of the tab strip; setCurrentScroll
     * stores these values and both the hover strip and the in-list tab row are repositioned from
     * them, so the two strips stay in step.
     */
    int offset;
    int scrollX;

    /**
     * The host Activity, captured in onCreate; findViews and finish cast it to Activity, so the
     * fragment must be attached to one.
     */
    Context mContext;

    /**
     * 存储已经关注的列表
     */
    List<ForumBean> followedForums;

    /**
     * Built on first use by showSendPostPopWindow and dropped by clearPostPopWindow when the
     * fragment is destroyed.
     */
    SendPostPopWindow mSendPostPopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        rpcForumClient = new RpcForumClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.papasdk_f_activity_fragment, null);

        // findViews must run before afterViews, which writes to the views it binds and sets up the
        // list that load results are delivered to.
        findViews(view);
        afterViews();

        return view;
    }

    /**
     * Binds the toolbar, list, loading and video views from the fragment layout and wires the
     * back, follow and refresh clicks.
     */
    void findViews(View view) {
        actionbarLayout = (RelativeLayout) view.findViewById(R.id.actionbarLayout);
        layout_title = (TextView) view.findViewById(R.id.layout_title);
        forum_title_center = (TextView) view.findViewById(R.id.forum_title_center);
        forum_post = (ImageView) view.findViewById(R.id.forum_post);
        back_image = (ImageView) view.findViewById(R.id.back_image);
        refresh = (RelativeLayout) view.findViewById(R.id.refresh);
        refreshImg = (ImageView) view.findViewById(R.id.refreshImg);
        tabHover = (SlidingTabForumLayout) view.findViewById(R.id.tabHover);
        loadingView = (ForumLoadingView) view.findViewById(R.id.loadingView);
        listView = (XListView) view.findViewById(R.id.papa_listView);
        forumMoreFunc = (RelativeLayout) view.findViewById(R.id.forumMoreFunc);
        myProfileMessage = (RelativeLayout) view.findViewById(R.id.myProfileMessage);
        profileMessageFlag = (TextView) view.findViewById(R.id.profileMessageFlag);
        profileMessageFlagNoNum = (TextView) view.findViewById(R.id.profileMessageFlagNoNum);
        backToGame = (ImageView) view.findViewById(R.id.backToGame);
        videoContainer = (FrameLayout) view.findViewById(R.id.videoContainer);
        videoLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
        video = (MyVideoView) view.findViewById(R.id.video);
        cover = (ImageView) view.findViewById(R.id.cover);
        play = (ImageView) view.findViewById(R.id.play);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);

        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });

        backToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image();
            }
        });

        // forumFollowBtn lives in the list header, which initHeaderView builds later in
        // afterViews, so on this first pass the field is null and this block is skipped;
        // initHeaderView attaches the same listener itself.
        if (forumFollowBtn != null) {
            forumFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forumFollowBtn();
                }
            });
        }

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // Looked up in the activity's window rather than the fragment's own layout; it anchors
        // both the send-post menu and the post menu.
        bottom = ((Activity) mContext).getWindow().findViewById(R.id.bottom);
    }

    /**
     * Order matters: getIntentInfo sets forum before anything reads it, initActionBar reads tab_id
     * into tabId through getActionBarTitle, and initViews creates the adapter and listeners before
     * loading() copies tabId into the first DataBean and starts the request.
     */
    void afterViews() {
        getIntentInfo();
        initActionBar();
        loadingView.reset();
        initViews();
        loading();
    }

    /**
     * Replaces sourceData with one DataBean whose tabType is tabId and whose data is an empty post
     * list, with both page counters at 0, so every load starts the tab over from nothing.
     */
    private void initSourceData() {
        sourceData = new ArrayList<>();
        DataBean bean = new DataBean();
        ForumBean.ForumTabBean tabBean = new ForumBean.ForumTabBean();
        tabBean.setTab_type(ForumBean.ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName());
        tabBean.setTab_name("");
        bean.tabType = tabId;
        bean.data = new ArrayList<ForumBean.ForumPostsBean>();
        sourceData.add(bean);
    }

    /**
     * Shared entry point for the first load, pull-to-refresh and the retry actions: it resets
     * sourceData, shows the spinner and, when connected, fetches page 1 on a worker thread;
     * offline it shows the network-failed view and a toast instead.
     */
    private void loading() {
        /*
        给sourceData提前分配空间，
         */
        initSourceData();

        changeLoadingState(ForumLoadingView.LOADING);

        if (NetWorkUtils.isNetworkConnected(mContext)) {
            loadSrvData();
        } else {
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            showToast(getString(R.string.net_connect_failed));
        }
    }

    private void initViews() {
        changeLoadingState(ForumLoadingView.LOADING);
        initHeaderView();
        initListView();
    }

    /**
     * 初始化视图
     */
    private void initListView() {
        /**
         * 预加载
         */
        listView.setPreLoadCount(ForumUtil.preloadCount);

        /**
         * 加载更多监听
         */
        listView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                // isNetWorkConnected already shows the toast and the failed state and stops the
                // spinners when offline, so nothing else is needed on that path.
                if (isNetWorkConnected()) {
                    pullLoadCurrentTabData();
                }
            }
        });

        /**
         * 数据刷新监听,即下拉刷新
         */
        listViewRefreshListener = new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetWorkConnected()) {
                    // A pull-down reruns the full loading() sequence, dropping every page held for
                    // the tab and starting again from page 1.
                    loading();
                }
            }
        };
        listView.setPullRefreshEnable(listViewRefreshListener);

        /**
         * 视图adapter bean初始化,添加Adapter
         */
        listData = new ArrayList<>();
        adapter = new ForumAdapter(mContext);
        listView.setAdapter(adapter);

        /**
         * 设置一些event click 事件
         */
        mForumPostsOnClickListener = new ForumAdapter.ForumListener() {
            @Override
            public void onPraise(int pid) {
                // The list row is toggled at once only for a logged-in user; praisePosts runs
                // either way and sends a logged-out user to the account screen.
                if (ForumUtil.isLogined(mContext)) refreshPraiseChanged(pid);
                praisePosts(pid);
            }

            @Override
            public void onGoForumPost(int pid) {
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(pid);
            }

            @Override
            public void onDelete(int pid) {
                // Opens the extra-functions popup for the post with this pid in the current tab;
                // the popup reports delete, favorite and best changes back through the listener
                // set in showExtPopWindow.
                showExtPopWindow(getForumPostsBeanByPid(pid));
            }

            @Override
            public void onGoForum(int fid) {
                ForumBean bean = new ForumBean();
                bean.setFid(fid);
            }

            @Override
            public void onPlayVideo(int row) {
                // row indexes listData, not the posts. That row must hold a
                // PostVideoThumbnail (type 7) for the cast to succeed.
                ForumAdapter.ViewBean viewBean = listData.get(row);

                ForumAdapter.ViewBean.PostVideoThumbnail videoBean = (ForumAdapter.ViewBean.PostVideoThumbnail) viewBean.getObj();

                // Saved so that scroll handling and isPlayPositionVisible can find the row the
                // player belongs to.
                currentPlayPosition = row;

                Bundle arg = new Bundle();
                arg.putString(KEY_MEDIACMD, MediaCmd.CMD_PLAY.name());
                // CMD_PLAY params in order: the row index as text, the video URL and the cover
                // URL; callbackPlayVideo reads them by index.
                arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{currentPlayPosition + "",
                        videoBean.videoSrc, videoBean.thumnailUrl});
                callbackPlayVideo(arg);

                // Moves the player over its row straight away instead of waiting for the next
                // scroll event.
                notifyPlayViewOffset();
            }
        };

        adapter.setForumListener(mForumPostsOnClickListener);

        // The fragment itself takes scroll events, for tab scroll memory, hover strip visibility
        // and video positioning.
        listView.setOnScrollListener(this);

    }

    /**
     * Runs on first load and again whenever processForumInfo receives forum data; back_image is
     * hidden and backToGame shown, and both lead to back_image().
     */
    private void initActionBar() {
        // 初始化 actionbar
        //导航条赋值
        forum_title_center.setVisibility(View.VISIBLE);
        forum_title_center.setText(getActionBarTitle());
        back_image.setVisibility(View.GONE);
        backToGame.setVisibility(View.VISIBLE);
    }

    /**
     * Bundle.getCharSequence with a default value needs API 12, hence the annotation. Besides
     * returning the title, it sets tabId from the tab_id argument as a side effect, so every call,
     * including the one that builds the no-records message, reads it again.
     */
    @TargetApi(12)
    private String getActionBarTitle() {
        String actionBarTitle = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionBarTitle = (String) bundle.getCharSequence("title", "");
            tabId = (String) bundle.getCharSequence("tab_id", "");
        }
        if (StringUtils.isEmpty(actionBarTitle)) {
            actionBarTitle = "";
        }
        return actionBarTitle;
    }

    /**
     * 返回按钮
     */
    void back_image() {
        setResult4Request();
        finish();
    }

    void finish() {
        ((Activity)mContext).finish();
    }

    /**
     * Parse failures are printed and swallowed. forum is created before parsing, so a throw leaves
     * it an empty bean, while followedForums may stay null until addToFollowedForums or
     * removeFromFollowedForums creates it.
     */
    public void getIntentInfo() {
        try {
            forum = new ForumBean();
            // The extra is read through getSerializableExtra and cast to String, since it holds
            // the forum as JSON text.
            String extra = (String) getActivity().getIntent().getSerializableExtra(KEY_FORUM_BEAN);
            if (StringUtils.isEmpty(extra)) {
                forum = new ForumBean();
                forum.setFid(ForumUtil.getForumId());
            } else {
                forum = JsonMapper.getInstance().fromJson(extra, new TypeToken<ForumBean>() {
                }.getType());
            }
            
            String followedForumsStr = getActivity().getIntent().getStringExtra(KEY_FORUM_FOLLOWED_LIST);
            followedForums = ForumUtil.convert2ForumBeanList(followedForumsStr);
            if (followedForums == null) {
                followedForums = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any entry with the same fid first, so following twice leaves one entry, now at the
     * end of the list.
     */
    void addToFollowedForums(ForumBean forumBean) {
        if (followedForums == null) {
            followedForums = new ArrayList<>();
        }
        removeFromFollowedForums(forumBean);
        followedForums.add(forumBean);
    }

    /**
     * Matching is by fid only and stops at the first hit; a forum not in the list leaves the list
     * unchanged.
     */
    void removeFromFollowedForums(ForumBean forumBean) {
        if (followedForums == null) {
            followedForums = new ArrayList<>();
        }

        if (followedForums.size() > 0) {
            ForumBean alreadyFollowedForum;
            for (int i = 0; i < followedForums.size(); i++) {
                alreadyFollowedForum = followedForums.get(i);
                if (alreadyFollowedForum.getFid() == forumBean.getFid()) {
                    followedForums.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the whole followed list plus this forum's fid and follow state; with forum null the
     * fid is 0 and the state false.
     */
    void setResult4Request() {
        Intent intent = new Intent();
        intent.putExtra("followedForums", ForumUtil.convert(followedForums));
        intent.putExtra("followChangedForumFid", forum != null ? forum.getFid() : 0);
        intent.putExtra("followChangedForumIsFollow", forum != null ? forum.is_follow() : false);
        getActivity().setResult(RESULT_CODE_FORUM_INFO, intent);
    }

    /**
     * 发帖
     */
    void forum_post() {
        // Posting entry: a logged-out user gets a toast and the account screen; otherwise
        // isContainHelp picks between the post-or-help menu and going straight to a normal post.
        if (forum == null) {
            return;
        }
        Context context = mContext;

        if (!ForumUtil.isLogined(context)) {
            ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
            ForumUtil.goMyAccountCenterActivity(context);
            return;
        }

        if (isContainHelp) {
            showSendPostPopWindow();

        } else {
            goSharePost(false);
        }
    }

    void goSharePost(boolean isHelp) {
        ForumRequestBean.ForumPostsSubmitRequestBean bean = new ForumRequestBean.ForumPostsSubmitRequestBean();
        bean.setFid(forum.getFid());
        bean.setHelp(isHelp ? 1 : 0);
    }

    /**
     * Popup menu with send-post, send-help and cancel rows, shown above the bottom view; any
     * choice dismisses it after acting.
     */
    class SendPostPopWindow extends ForumPopupWindow {

        public SendPostPopWindow(Context context) {
            super(context);
            initWithContext(context);
        }

        public SendPostPopWindow(Context context, View parent, int width, int height) {
            super(context, parent, width, height);
            initWithContext(context);
        }

        /**
         * Both constructors end here, so the content view, its size and the shared click listener
         * are set whichever way the popup is built.
         */
        private void initWithContext(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.papasdk_mg_forum_forum_a_send_post_popwindow, null);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            setContentView(view);
            setWidth(width);
            setHeight(height);

            View goSendPost = view.findViewById(R.id.goSendPost);
            View goSendHelp = view.findViewById(R.id.goSendHelp);
            View cancel = view.findViewById(R.id.cancel);

            // One listener serves all three rows and dismisses afterwards; cancel only dismisses.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.goSendPost) {
                        goSharePost(false);
                    } else if (id == R.id.goSendHelp) {
                        goSharePost(true);
                    } else if (id == R.id.cancel) {
                    }
                    dismiss();
                }
            };

            goSendPost.setOnClickListener(listener);
            goSendHelp.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
        }

        /**
         * 刷新发帖菜单
         */
        int refreshSendPopWindow() {
            // Returns the number of visible rows so showAsDropDown can place the menu: 2 without
            // the help row, 3 with it when isContainHelp is true.
            View goSendHelp = getContentView().findViewById(R.id.goSendHelp);
            int itemCount = 2;
            goSendHelp.setVisibility(View.GONE);

            if (isContainHelp) {
                itemCount += 1;
                goSendHelp.setVisibility(View.VISIBLE);
            }

            return itemCount;
        }

        /**
         * Opens the menu above its anchor instead of below by using a negative y offset of row
         * height times row count; e.g. with the dimension at 48px and the help row shown, yoff =
         * -48 * 3 = -144.
         */
        @Override
        public void showAsDropDown(View anchor) {
            int itemCount = refreshSendPopWindow();

            int yoff = 0;

            float itemHeight = mContext.getResources().getDimension(R.dimen.mg_forum_ext_func_item_height);

            yoff = (int) (-itemHeight * itemCount);

            super.showAsDropDown(anchor, 0, yoff);

        }
    }

    /**
     * Reuses a single popup and ignores the call while it is already on screen.
     */
    void showSendPostPopWindow() {
        if (mSendPostPopWindow != null && mSendPostPopWindow.isShowing()) {
            return;
        }

        if (mSendPostPopWindow == null) {
            mSendPostPopWindow = new SendPostPopWindow(mContext);
        }

        mSendPostPopWindow.showAsDropDown(bottom);

    }

    /**
     * Dismisses and drops both popups so neither stays on screen after the fragment; called from
     * onDestroy.
     */
    void clearPostPopWindow() {
        if (mSendPostPopWindow != null && mSendPostPopWindow.isShowing()) {
            mSendPostPopWindow.dismiss();
        }
        mSendPostPopWindow = null;

        if (extFuncPopWindow != null && extFuncPopWindow.isShowing()) {
            extFuncPopWindow.dismiss();
        }
        extFuncPopWindow = null;
    }


    /**
     * 刷新动画
     */
    Animation getRefreshAnimation() {
        // Loaded again for every refresh; the linear interpolator keeps the repeating rotation at
        // a constant speed.
        Animation refreshAnim = AnimationUtils.loadAnimation(mContext, R.anim.papasdk_rotate_repeat_papa);
        refreshAnim.setInterpolator(new LinearInterpolator());
        return refreshAnim;
    }

    /**
     * Any running rotation is cleared before the new one starts.
     */
    void startRefreshAnim() {
        Animation animation = getRefreshAnimation();
        if (animation != null) {
            refreshImg.clearAnimation();
            refreshImg.startAnimation(animation);
        }
    }

    void stopRefreshAnim() {
        refreshImg.clearAnimation();
    }

    /**
     * Toolbar refresh: spins the icon until the next STOP_LIST message and runs the same reload as
     * a pull-down.
     */
    void refresh() {
        startRefreshAnim();
        doRefresh();
    }

    /**
     * 下拉刷新
     */
    public void doRefresh() {
        // Shows the header spinner and scrolls to the top, then calls the pull-refresh listener
        // directly, which reloads only when the network is up.
        listView.showHeaderLoading();
        listView.smoothScrollToPosition(0);
        listViewRefreshListener.onRefresh();
    }

    RoundedImageView forum_icon;
    TextView forum_name;
    TextView forum_users_tv;
    TextView forum_posts_tv;
    TextView forum_follow_tv;

    ImageView forumFollowBtn;
    TextView forumDescTv;

    void initHeaderView() {
        // Binds the header views that processForumInfo fills and wires the follow button; the
        // button starts hidden, and refreshFollowStateOnUiThread only changes its image.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_activity_header, null);

        forum_icon = (RoundedImageView) headerView.findViewById(R.id.forum_icon);
        forum_name = (TextView) headerView.findViewById(R.id.forum_name);
        forum_users_tv = (TextView) headerView.findViewById(R.id.forum_users_tv);
        forum_posts_tv = (TextView) headerView.findViewById(R.id.forum_posts_tv);

        forumDescTv = (TextView) headerView.findViewById(R.id.forumDescTv);
        forum_follow_tv = (TextView) headerView.findViewById(R.id.forum_follow_tv);

        forumFollowBtn = (ImageView) headerView.findViewById(R.id.forumFollowBtn);
        forumFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forumFollowBtn();
            }
        });
        forumFollowBtn.setVisibility(View.GONE);
    }

    /**
     * Takes server forum data on the main thread: replaces forum, redraws the toolbar and header
     * counts and pushes the follow state. A null bean leaves everything as it was, and errors
     * while filling views are printed and ignored.
     */
    @UiThread
    void processForumInfo(ForumBean forumBean) {
        if (forumBean == null) {
            return;
        }

        forum = forumBean;

        try {
            /**
             * actionBar
             */
            initActionBar();

            /**
             * header
             */
            forum_name.setText(forumBean.getName() + "");
            forum_users_tv.setText(ForumUtil.formateFraction(forumBean.getUsers()));
            forum_posts_tv.setText(ForumUtil.formateFraction(forumBean.getPosts()));
            forum_follow_tv.setText(ForumUtil.formateFraction(forumBean.getFollow_count()));

            String desc = forumBean.getDescription();
            forumDescTv.setText(desc);

            if (StringUtils.isEmpty(desc)) {
                forumDescTv.setVisibility(View.GONE);
            } else {
                forumDescTv.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadAsBitmap(forum_icon, forumBean.getIcon_src());

            // Runs after forum was replaced, because refreshFollowState reads the follow count
            // from forum rather than from its argument.
            refreshFollowState(forumBean.is_follow());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callable from worker threads: the text travels to mHandler as SHOW_TOAST and is shown on the
     * handler's thread.
     */
    void showToast(String s) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_TOAST;
        msg.obj = s;
        msg.sendToTarget();
    }

    void showToastOnUiThread(String s) {
        ToastUtils.getInstance(mContext).showToastSystem(s);
    }

    /**
     * Popups are dismissed before super.onDestroy, and clearMemory empties the shared lists, so a
     * STOP_LIST or redraw message arriving late finds no tab data to render.
     */
    @Override
    public void onDestroy() {
        clearPostPopWindow();
        clearMemory();
        super.onDestroy();
    }

    private void clearMemory() {
        if (listData != null) {
            listData.clear();
        }
        if (sourceData != null) {
            sourceData.clear();
        }
        if (tabBeans != null) {
            tabBeans.clear();
        }
        if (followedForums != null) {
            followedForums.clear();
        }
    }

    /**
     * Message codes for mHandler; handleMessage maps each to one action run on the handler's
     * thread.
     */
    final int STOP_LIST = 0;
    final int RELOCATE_TAB_SCROLL = 1;
    final int CHANGE_LOADING_STATE = 2;
    final int PROCESS_FORUM_INFO = 3;
    final int NOTIFY_DATA_CHANGED = 4;
    final int NOTIFY_ADAPTER = 5;
    final int SHOW_TOAST = 6;


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Ends both list spinners and the toolbar rotation, then switches the footer to
            // no-more when the current tab's bean has pageLoading -1.
            if (msg.what == STOP_LIST) {
                listView.stopRefresh();
                listView.stopLoadMore();

                /**
                 * 停止刷新动画
                 */
                stopRefreshAnim();

                if (sourceData == null || position >= sourceData.size()) {
                    return;
                }

                DataBean bean = sourceData.get(position);

                if (bean.pageLoading == -1) {
                    listView.setNoMore();
                }

            } else if (msg.what == RELOCATE_TAB_SCROLL) {
                relocateListTabScroll();
            } else if (msg.what == CHANGE_LOADING_STATE) {
                // The requested loading state rides in arg1.
                int state = msg.arg1;
                changeLoadingStateOnUiThread(state);
            } else if (msg.what == PROCESS_FORUM_INFO) {
            } else if (msg.what == NOTIFY_DATA_CHANGED) {
                notifyAdapterDataChanged();
            } else if (msg.what == NOTIFY_ADAPTER) {
                notifyAdapterOnUiThread();
            } else if (msg.what == SHOW_TOAST) {
                showToastOnUiThread((String) msg.obj);
            }
        }
    };

    /**
     * Delays the stop by 1500 ms so the spinners stay up briefly even on a fast response; a single
     * load calls it several times, and each call queues another STOP_LIST.
     */
    void stopXlistRefreshAndLoadMore() {
        mHandler.sendEmptyMessageDelayed(STOP_LIST, 1500);
    }

    private void loadSrvData() {
        refreshCurrentTabData();
    }

    /**
     * Restarts the current tab from page 1 by zeroing its counters first; without that, validate
     * would skip the request if the tab was marked exhausted (-1) or page 1 was recorded as in
     * flight.
     */
    void refreshCurrentTabData() {
        if (sourceData == null) {
            return;
        }
        if (position < sourceData.size()) {
            DataBean bean = sourceData.get(position);
            if (bean != null) {
                bean.pageCount = 0;
                bean.pageLoading = 0;
                loadForumPostsData(bean, 1);
            }
        }
    }

    /**
     * 获取到后台板块数据
     */
    void pullLoadCurrentTabData() {
        if (sourceData == null || position >= sourceData.size()) {
            return;
        }
        // Requests the page after the last one stored, e.g. pageCount 2 asks for page 3; an
        // exhausted tab (pageLoading -1) only stops the spinners.
        DataBean bean = sourceData.get(position);
        // 没有更多数据
        if (bean.pageLoading == -1) {
            stopXlistRefreshAndLoadMore();
            return;
        }

        loadForumPostsData(bean, bean.pageCount + 1);

    }

    /**
     * Returns true when the request must be skipped. A null bean always goes ahead, setting
     * initTabFinished to 1 when it was 0 or -1. A real bean is skipped while initTabFinished is
     * nonzero, when its tab is exhausted or when the same page is already in flight; otherwise the
     * page goes into pageLoading and the load proceeds. Example: pageLoading 0 and page 2 records
     * 2, and a second call for page 2 returns true.
     */
    boolean validate(DataBean bean, int page) {
        if (bean == null) {
            if (initTabFinished == 0 || initTabFinished == -1) {
                initTabFinished = 1;
                return false;
            }
            return false;
        } else {
            if (initTabFinished != 0) {
                return true;
            }

            if (bean.pageLoading == -1) {// 没有更多数据
                stopXlistRefreshAndLoadMore();
                return true;
            }

            if (page == bean.pageLoading) {
                return true;
            }

            bean.pageLoading = page;

            bean.pageLoading = page;
        }
        return false;
    }

    /**
     * A null or empty page counts as the end of the list and also stops the spinners.
     */
    boolean isNotMore(List<Object> objs) {
        boolean ret = false;
        if (objs == null || objs.size() == 0) {
            ret = true;
        }
        if (ret) {
            stopXlistRefreshAndLoadMore();
        }
        return ret;
    }

    /**
     * Every call starts a new plain thread; overlapping calls for the same page are filtered
     * through pageLoading in validate.
     */
    void loadForumPostsData(final DataBean bean, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadForumPostsDataInBackground(bean, page);
            }
        }).start();
    }

    /**
     * Fetches one page of the forum plate for the bean's tab and merges it through
     * processNormalPost. Logged-in users send their uid and token, others 0 and an empty string;
     * the device id, app key and ForumUtil.limit go with every request. The finally block clears
     * an in-flight pageLoading (keeping -1) and queues STOP_LIST, so the spinners end on every
     * path, including a skip from validate.
     */
    @WorkerThread
    void loadForumPostsDataInBackground(DataBean bean, int page) {
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            try {

                // A skipped request still passes through finally below; the extra stop here covers
                // a network that dropped in the meantime.
                if (validate(bean, page)) {
                    if (!NetWorkUtils.isNetworkConnected(mContext)) {
                        stopXlistRefreshAndLoadMore();
                    }
                    return;
                }

                ForumResponse<ForumData.ForumForumPlateData> response = null;
                ForumData.ForumForumPlateData data = null;

                AccountBean accountBean = ForumUtil.getAccountBeann(mContext);

                /**
                 * 得到imei
                 */
                String imei = RequestBeanUtil.getInstance(mContext).getImei();

                int uid = 0;
                String sessionId = "";
                String receiver = "";
                String plans = "";

                // accountBean is read only when logged in, so a logged-out request carries uid 0
                // and an empty session.
                if (ForumUtil.isLogined(mContext)) {
                    uid = accountBean.getUid();

                    sessionId = accountBean.getToken();
                }

                if (extBean != null) {
                    receiver = extBean.getFrom();
                    plans = extBean.getPosition();
                }

                String tabType = "";
                if (bean != null && bean.tabType != null) {
                    tabType = bean.tabType;
                }

                int fid = forum.getFid();

                /**
                 * 获取 app key
                 */
                String appKey = PPayCenter.getAppKey();

                // The tab is chosen by tabType, the DataBean's copy of tabId, and the page size by
                // ForumUtil.limit.
                response = rpcForumClient.getForumPlateData2(fid, page, ForumUtil.limit, tabType, uid, sessionId, receiver, plans, imei,
                        appKey);

                // A null response puts up the generic failure view.
                if (response != null) {
                    data = response.getData();
                    ForumBean forumBean = null;
                    List<ForumBean.ForumTabBean> tabList = null;
                    Object posts = null;
                    List<ForumBean.ForumMemberBean> moderatorList = null;
                    if (data != null) {
                        forumBean = data.getForum();

                        tabList = data.getTab_list();
                        if (bean == null) {
                            return;
                        }

                        posts = data.getPosts_list();

                        // Merging runs before the emptiness check: an empty page appends nothing
                        // but still replaces the pinned list and queues a redraw.
                        processNormalPost(bean, page, (List) posts, data.getTop_list());

                        // An empty page marks the tab exhausted with pageLoading -1; on page 1
                        // that means the tab has no posts at all, so the no-records view is shown.
                        // Otherwise pageCount moves to this page, so the next pull asks for page +
                        // 1.
                        if (data == null ||  isNotMore((List) posts)) {
                            bean.pageLoading = -1;
                            stopXlistRefreshAndLoadMore();
                            if (page == 1) {
                                changeLoadingState(ForumLoadingView.LOADING_FAILED_NO_REC);
                            }
                            return;
                        } else {
                            bean.pageCount = page;
                        }

                    }

                    changeLoadingState(ForumLoadingView.LOADING_SUCCESS);

                } else {
                    changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
                }
            } catch (Exception e) {

                // After an exception, a nonzero initTabFinished becomes -1 while 0 stays 0, and
                // the generic failure view is shown.
                if (initTabFinished != 0) {
                    initTabFinished = -1;
                }

                changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
                e.printStackTrace();
            } finally {

                // pageLoading goes back to 0 unless the tab was marked exhausted, so the next
                // request for a page is not mistaken for one still in flight; a null bean resets
                // initTabFinished instead.
                if (bean != null) {
                    if (bean.pageLoading != -1) {
                        bean.pageLoading = 0;
                    }
                } else {
                    initTabFinished = 0;
                }

                stopXlistRefreshAndLoadMore();
            }
        } else {
            // Offline: a toast, the network-failed view with its settings shortcut, and stopped
            // spinners, with no request sent.
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            stopXlistRefreshAndLoadMore();
        }
    }

    /**
     * Member-tab version of processPost: page 1 with members replaces the stored list and resets
     * pageCount to 1, later pages append, and the moderator list is replaced only when the page is
     * non-empty.
     */
    private void processMember(DataBean bean, int page, List<ForumBean.ForumMemberBean> obj, List<ForumBean.ForumMemberBean> moderatorList) {
        if (bean == null) {
            return;
        }

        if (bean.data == null) {
            bean.data = new ArrayList();
        }

        List<ForumBean.ForumMemberBean> dataBean = (List) bean.data;

        if (obj != null && obj.size() != 0) {
            if (page == 1) {
                dataBean.clear();

                /**
                 * 当前页
                 */
                bean.pageCount = 1;
            }
            /**
             * 数据
             */
            dataBean.addAll(obj);
            bean.data1 = moderatorList;
        }

        /**
         * 终止加载更多操作
         */
        stopXlistRefreshAndLoadMore();

        /**
         * 刷新列表
         */
        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
    }

    /**
     * The strategy, activity, help, best and latest handlers all pass their arguments unchanged to
     * processPost.
     */
    private void processStrategyPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processActivityPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processHelpPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processBestPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    private void processLastPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        processPost(bean, page, obj);
    }

    /**
     * synchronized on the fragment like notifyAdapterDataChanged, so a worker merging a page and
     * the main thread rebuilding rows from the same lists do not interleave. Page 1 with posts
     * replaces the stored list and resets pageCount to 1; later pages append, e.g. 20 posts held
     * plus a 20-post page 2 gives 40.
     */
    private synchronized void processNormalPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj, List<ForumBean.ForumPostsBean> top_list) {
        if (bean == null) {
            return;
        }

        if (bean.data == null) {
            bean.data = new ArrayList();
        }

        /**
         * 置顶帖
         */
        bean.data1 = top_list;

        List<ForumBean.ForumPostsBean> dataBean = (List) bean.data;

        if (obj != null && obj.size() != 0) {
            if (page == 1) {
                dataBean.clear();

                /**
                 * 当前页
                 */
                bean.pageCount = 1;
            }
            /**
             * 数据
             */
            dataBean.addAll(obj);
        }

        /**
         * 终止加载更多操作
         */
        stopXlistRefreshAndLoadMore();

        /**
         * 刷新列表
         */
        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
    }

    /**
     * Same merge as processNormalPost but leaves the pinned list alone and takes no lock.
     */
    private void processPost(DataBean bean, int page, List<ForumBean.ForumPostsBean> obj) {
        if (bean == null) {
            return;
        }

        if (bean.data == null) {
            bean.data = new ArrayList();
        }

        List<ForumBean.ForumPostsBean> dataBean = (List) bean.data;

        if (obj != null && obj.size() != 0) {
            if (page == 1) {
                dataBean.clear();

                /**
                 * 当前页
                 */
                bean.pageCount = 1;
            }
            /**
             * 数据
             */
            dataBean.addAll(obj);
        }

        /**
         * 终止加载更多操作
         */
        stopXlistRefreshAndLoadMore();

        /**
         * 刷新列表
         */
        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
    }

    /**
     * Entry for worker threads: the state travels in arg1 and changeLoadingStateOnUiThread applies
     * it.
     */
    void changeLoadingState(int state) {
        Message msg = mHandler.obtainMessage();
        msg.what = CHANGE_LOADING_STATE;
        msg.arg1 = state;
        msg.sendToTarget();
    }


    /**
     * Each state reconfigures the loading view: the failure images are reset first, then the
     * branch sets the listener, message and images. Network failure reloads through loading() and
     * opens the wireless settings on its event; the no-records and other-failure views rerun
     * loading() when the view with id setNetwork is tapped.
     */
    void changeLoadingStateOnUiThread(int state) {

        loadingView.setFailedReloadingRes(R.drawable.papasdk_reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.papasdk_set_net_butn);

        //判断加载状态
        if (state == ForumLoadingView.LOADING_FAILED_NETWORK) { //网络错误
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

        } else if (state == ForumLoadingView.LOADING_FAILED_NO_REC) { //当前tab无数据
            loadingView.reset();
            loadingView.change(ForumLoadingView.LOADING_FAILED_NO_REC);
            // The message embeds the toolbar title; the getActionBarTitle call also reads tabId
            // again from the arguments.
            loadingView.setFailedMsg("没有更多" + getActionBarTitle() + "哦~");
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



        } else if (state == ForumLoadingView.LOADING_FAILED) {

            loadingView.change(ForumLoadingView.LOADING_FAILED);

        } else if (state == ForumLoadingView.LOADING_FAILED_OTHERS) { //加载失败
            // Generic failures reuse the no-records layout with their own message and the same
            // retry.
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





        } else if (state == ForumLoadingView.LOADING) { //正在加载

            loadingView.change(ForumLoadingView.LOADING);

        } else if (state == ForumLoadingView.LOADING_SUCCESS) { //显示内容
            loadingView.reset();

            loadingView.change(ForumLoadingView.LOADING_SUCCESS);
        }
    }

    /**
     * Flips the praise flag and moves the count by one on the current tab's post, e.g. 5 unpraised
     * becomes 6 praised; running it again restores 5, which is how a failed request is undone.
     * Only the first post with the pid changes.
     */
    void refreshPraiseChanged(int pid) {
        List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) sourceData.get(position).data;
        if (forumPosts == null || forumPosts.size() == 0) {
            return;
        }
        for (ForumBean.ForumPostsBean postsBean : forumPosts) {
            if (postsBean.getPid() == pid) {
                postsBean.setPraise(postsBean.is_praise() ? postsBean.getPraise() - 1 : postsBean.getPraise() + 1);
                postsBean.setIs_praise(!postsBean.is_praise());
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
                break;
            }
        }
    }

    void praisePosts(final int pid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                praisePostsInBackground(pid);
            }
        }).start();
    }

    /**
     * Sends the praise request with the device id set. A null response or nonzero error runs
     * refreshPraiseChanged once more to undo the local flip; success leaves it, and exceptions are
     * printed with the flip left in place.
     */
    @WorkerThread
    void praisePostsInBackground(int pid) {
        try {
            Context context = mContext;
            if (!ForumUtil.isLogined(context)) {
                ForumUtil.goMyAccountCenterActivity(context);
                ToastUtils.getInstance(context).showToastSystem("尚未登录，请先登录！");
                return;
            }

            ForumRequestBean.ForumPostsPraiseRequestBean request = ForumUtil.getForumPostsPraiseRequestParam(context, pid);

            /**
             * 得到imei
             */
            String imei = RequestBeanUtil.getInstance(context).getImei();

            request.setDevice_id(imei);

            ForumResponse<ForumData.ForumPostsPraiseData> response = rpcForumClient.praiseForumPosts(request.getParams());

            // A failed or refused praise undoes the change onPraise made in the list.
            if (response == null || response.getError() != 0) {
                refreshPraiseChanged(pid);
                return;
            } else {
                ForumData.ForumPostsPraiseData data = response.getData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once by showExtPopWindow and then reused; clearPostPopWindow drops it.
     */
    ForumExtFuncPopWindow extFuncPopWindow;

    /**
     * A null bean is ignored, which happens when the pid is no longer in the current tab's list.
     * The listener is attached only when the popup is first built, so its callbacks act on
     * whichever tab is current when they fire.
     */
    void showExtPopWindow(ForumBean.ForumPostsBean bean) {
        if (bean == null) {
            return;
        }

        if (extFuncPopWindow == null) {
            extFuncPopWindow = new ForumExtFuncPopWindow(mContext);
            extFuncPopWindow.setForumExtFuncListener(new ForumExtFuncPopWindow.IForumExtFuncListener() {
                @Override
                public void onDelete(int pid, boolean success) {
                    notifyDeletePost(pid, success);
                }

                // On success, removes the matching post from the current tab and queues a redraw;
                // the loop breaks right after remove so the for-each iterator is not advanced over
                // the changed list. The success toast shows even when no local post matched.
                void notifyDeletePost(int pid, boolean success) {
                    DataBean dataBean = getCurrentDataBean();
                    List<ForumBean.ForumPostsBean> forumPosts = (List<ForumBean.ForumPostsBean>) dataBean.data;
                    if (success) {
                        if (forumPosts != null && forumPosts.size() != 0) {
                            for (ForumBean.ForumPostsBean bean : forumPosts) {
                                if (bean.getPid() == pid) {
                                    forumPosts.remove(bean);
                                    stopXlistRefreshAndLoadMore();
                                    mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
                                    break;
                                }
                            }
                        }
                        ToastUtils.getInstance(mContext).showToastSystem("删除成功");
                    } else {
                        ToastUtils.getInstance(mContext).showToastSystem("删除失败");
                    }
                }


                @Override
                public void onCancel() {

                }

                @Override
                public void onFavorite(ForumBean.ForumPostsBean bean) {
                    // Copies the favorite flag from the popup's bean onto the list's own bean with
                    // that pid, so the next redraw shows it.
                    ForumBean.ForumPostsBean listBean = getForumPostsBeanByPid(bean.getPid());
                    if (listBean != null) {
                        listBean.setIs_favorite(bean.is_favorite());
                    }

                }

                @Override
                public void onBest(ForumBean.ForumPostsBean bean) {
                    // Same copy for the best marker, matched by pid in the current tab.
                    ForumBean.ForumPostsBean listBean = getForumPostsBeanByPid(bean.getPid());
                    if (listBean != null) {
                        listBean.setBest(bean.getBest());
                    }
                }

                @Override
                public void onReply(int pid) {
                }

                @Override
                public void onReport(ForumBean.ForumPostsBean bean) {
                }
            });
        }

        extFuncPopWindow.show(bottom, bean);
    }

    /**
     * Linear search of the current tab's posts; returns null when nothing matches or the tab has
     * no list.
     */
    ForumBean.ForumPostsBean getForumPostsBeanByPid(int pid) {
        ForumBean.ForumPostsBean bean = null;

        List<ForumBean.ForumPostsBean> list = (List<ForumBean.ForumPostsBean>) sourceData.get(position).data;

        if (list == null) {
            return bean;
        }

        for (ForumBean.ForumPostsBean post : list) {
            if (pid == post.getPid()) {
                return post;
            }
        }

        return bean;
    }

    /**
     * 滑动监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 列表滑动停止事件
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // When scrolling stops, the first visible row and its pixel top go into the current
            // tab's bean so setSelectTabEvent can return to the spot; e.g. row 7 scrolled 30px up
            // is stored as 7 and -30.
            int firstVisibleItem = view.getFirstVisiblePosition();

            int topY = 0;

            if (view.getChildCount() > 0) {
                View firstVisibleChild = view.getChildAt(0);

                if (firstVisibleChild != null) {
                    topY = firstVisibleChild.getTop();
                }
            }

            if (sourceData != null && sourceData.size() > position) {
                DataBean bean = sourceData.get(position);
                bean.firstVisiblePosition = firstVisibleItem;
                bean.firstVisiblePositionTopY = topY;
            }

            Logger.log(TAG, "onScrollStateChanged", "firstVisibleItem=" + firstVisibleItem, "topY=" + topY);
        }

        // Video handling sees every state change, not only idle.
        videoScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 显示隐藏固定 Hover Tab栏目
        refreshTabHoverVisivbility(firstVisibleItem);

        // Keeps the floating player aligned with its row on every scroll step.
        videoScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * 关注论坛
     */
    boolean doingForumFollow = false;

    /**
     * forum follow
     */
    void forumFollowBtn() {
        // Following needs no confirmation; unfollowing asks first through showUnFollowPrompt.
        if (forum == null) {
            return;
        }

        if (forum.is_follow()) {
            showUnFollowPrompt();
        } else {
            doForumFollow();
        }
    }


    /**
     * One dialog reused between prompts; its texts and listeners are set again each time it is
     * shown.
     */
    ForumDialog forumDialog;

    private void showUnFollowPrompt() {
        if (forumDialog == null) {
            forumDialog = new ForumDialog(mContext);
        }

        forumDialog.setPositiveText("确定");
        forumDialog.setNegativeText("取消");
        forumDialog.setContentVisibility(View.GONE);

        // The title quotes the forum name; cancel only dismisses.
        forumDialog.setTitle("取消关注\"" + forum.getName() + "\"吗？")
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forumDialog.dismiss();
                    }
                });

        forumDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs the same toggle used for following, which unfollows because
                // is_follow is currently true.
                doForumFollow();
                forumDialog.dismiss();
            }
        });

        if (!forumDialog.isShowing()) {
            forumDialog.show();
        }

    }

    /**
     * Posts to mHandler so worker threads can call it; the follow count text comes from forum at
     * run time, not from the argument.
     */
    void refreshFollowState(final boolean followed) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshFollowStateOnUiThread(followed);
            }
        });
    }

    @UiThread
    void refreshFollowStateOnUiThread(boolean followed) {
        if (followed) {
            forumFollowBtn.setImageResource(R.drawable.papasdk_forum_followed);
        } else {
            forumFollowBtn.setImageResource(R.drawable.papasdk_forum_follow);
        }

        forum_follow_tv.setText(ForumUtil.formateFraction(forum.getFollow_count()));
    }

    void doForumFollow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doForumFollowInBackground();
            }
        }).start();
    }

    /**
     * Toggles follow before the request: count and flag flip and the header updates at once, e.g.
     * 100 followers unfollowed shows 99. doingForumFollow drops taps while a request is under way
     * and is cleared in finally. The server's isFollow is then taken as the answer; error 701 and
     * other failures flip everything back, and a logged-out user is reverted before any request.
     * Offline, only a toast is shown.
     */
    @WorkerThread
    void doForumFollowInBackground() {
        Context mContext = ActivityFragment.this.mContext;
        ForumBean forumBean = forum;

        if (forumBean == null || doingForumFollow) {
            return;
        }

        if (NetWorkUtils.isNetworkConnected(mContext)) {
            doingForumFollow = true;

            if (forumBean.is_follow()) {
                forumBean.setFollow_count(forumBean.getFollow_count() - 1);
            } else {
                forumBean.setFollow_count(forumBean.getFollow_count() + 1);
            }

            forumBean.setIs_follow(!forumBean.is_follow());
            refreshFollowState(forumBean.is_follow());
            ForumResponse<ForumData.ForumForumFollowData> response = null;
            ForumRequestBean.ForumFollowRequestBean requestBean = null;
            ForumData.ForumForumFollowData data = null;
            try {
                if (!ForumUtil.isLogined(mContext)) {
                    // No request goes out, so the optimistic change above is undone.
                    forumBean.setFollow_count(forumBean.getFollow_count() + (forumBean.is_follow() ? -1 : 1));
                    forumBean.setIs_follow(!forumBean.is_follow());
                    refreshFollowState(forumBean.is_follow());
                    ForumUtil.goMyAccountCenterActivity(mContext);
                    showToast(getResources().getString(R.string.forum_user_not_login));
                    return;
                }

                /**
                 * 请求数据
                 */

                int uid = 0;
                String sessionId = "";

                AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
                if (accountBean != null) {
                    uid = accountBean.getUid();
                    sessionId = accountBean.getToken();
                }

                int fid = forumBean.getFid();

                requestBean = new ForumRequestBean.ForumFollowRequestBean(fid, uid, sessionId,
                        RequestBeanUtil.getInstance(mContext).getImei());
                response = rpcForumClient.followForum(requestBean.getParams());
                if (response != null) {
                    if (response.getError() == 0) {
                        data = response.getData();
                        // The server's reported state replaces the flag, while the count keeps the
                        // value set before the request.
                        forumBean.setIs_follow(data.isFollow());
                        refreshFollowState(forumBean.is_follow());

                        doForumFollowSuccessTip(forumBean);

                    } else if (response.getError() == 701) {
                        // 登录失效，回滚关注状态

                        if (forumBean != null) {
                            // Same reversal as above, judged from the flag as flipped before the
                            // request.
                            if (forumBean.is_follow()) {
                                forumBean.setFollow_count(forumBean.getFollow_count() - 1);
                            } else {
                                forumBean.setFollow_count(forumBean.getFollow_count() + 1);
                            }

                            forumBean.setIs_follow(!forumBean.is_follow());
                            refreshFollowState(forumBean.is_follow());
                        }
                        showToast(getResources().getString(R.string.forum_user_login_invalid));
                    } else {
                        doForumFollowErrorTip();
                    }
                } else {
                    doForumFollowErrorTip();
                }
            } catch (Exception e) {
                doForumFollowErrorTip();
                e.printStackTrace();
            } finally {
                doingForumFollow = false;
            }
        } else {
            showToast(getString(R.string.net_connect_failed));
        }
    }

    /**
     * Keeps followedForums in step with the server's answer, so the result intent set on back
     * carries the change, then queues a redraw.
     */
    void doForumFollowSuccessTip(ForumBean forumBean) {
        if (forumBean != null) {
            if (forumBean.is_follow()) {
                showToast("关注成功");
                addToFollowedForums(forumBean);
            } else {
                showToast("取消关注成功");
                removeFromFollowedForums(forumBean);
            }

            notifyAdapter();
        }
    }

    /**
     * Undoes the early toggle on the forum field: the flag is still flipped, so true means a
     * follow failed; the count drops by one and the flag returns to false, and false does the
     * opposite.
     */
    void doForumFollowErrorTip() {
        if (forum != null) {
            if (forum.is_follow()) {
                showToast("关注失败");
                forum.setFollow_count(forum.getFollow_count() - 1);
            } else {
                showToast("取消关注失败");
                forum.setFollow_count(forum.getFollow_count() + 1);
            }

            forum.setIs_follow(!forum.is_follow());
            refreshFollowState(forum.is_follow());

        }
    }

    /**
     * Per-tab state shared by worker and main threads. data holds the page list (posts, or members
     * for a member tab) and data1 the pinned posts or moderators; pageCount is the last page
     * stored, and pageLoading is the page in flight, 0 when idle and -1 once the server returned
     * an empty page.
     */
    class DataBean {
        public String tabType;
        public Object data;
        public Object data1;
        public int pageLoading;
        public int pageCount;
        // 记录页面滚动位置
        public int firstVisiblePosition;
        /**
         * Pixel top of that row, restored through setSelectionFromTop.
         */
        public int firstVisiblePositionTopY;
    }


    /**
     * Loads page 1 of the first tab without the counter reset refreshCurrentTabData does.
     */
    void initPagerInfo() {
        if (sourceData == null || sourceData.size() == 0) {
            return;
        }
        loadForumPostsData(sourceData.get(0), 1);
    }

    /**
     * 当前工具初始化载入
     */
    @UiThread
    void initTabHover() {
        // Visibility doubles as the already-set-up flag, so a call while the strip is shown
        // changes nothing. With the threshold of 4, three tabs share the width evenly while six
        // scroll.
        if (tabHover.getVisibility() == View.VISIBLE) {
            // 已经初始化过了
            return;
        }
        if (tabBeans != null && tabBeans.size() <= tabExpandThreshold) {
            tabHover.setShouldExpand(true);
        } else {
            tabHover.setShouldExpand(false);
        }
        // 设置列表点击事件
        tabHover.setOnForumSlidingTabListener(new SlidingTabForumLayout.OnForumSlidingTabListener() {
            @Override
            public void onItemClick(int position) {
                Logger.log(TAG, "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
                setSelectTabEvent(position);
            }

            @Override
            public void onScroll(int position, int offset, int scrollX) {
                Logger.log(TAG, "setOnForumSlidingTabListener", "onScroll", "position=" + position,
                        "offset=" + offset, "scrollX=" + scrollX);
                // Only the visible hover strip stores scroll state here; the in-list row's
                // listener in setForumTabs stores it only while the hover strip is hidden.
                if (tabHover.getVisibility() == View.VISIBLE) {
                    setCurrentScroll(position, offset, scrollX);
                }
            }
        });
        tabHover.setItem(tabBeans);
        tabHover.notifyDataSetChanged();

        // Restores the saved tab and horizontal scroll before the strip is next drawn.
        tabHover.scrollToChild(position, 0);
        tabHover.scrollTo(scrollX, 0);

        // 强制刷新
        tabHover.postInvalidate();
    }

    /**
     * 根据listView滚动情况显示、隐藏 Hover Tabs
     */
    void refreshTabHoverVisivbility(int firstVisibleItem) {
        // The hover strip appears once the first visible row reaches index 2 with at least two
        // tabs, and hides below that whatever the tab count; e.g. scrolling from row 1 to row 2
        // shows it and copies the saved scroll into it.
        if (firstVisibleItem >= 2) {
            if (tabBeans != null && tabBeans.size() > 1 && tabHover.getVisibility() != View.VISIBLE) {
                tabHover.setVisibility(View.VISIBLE);
                relocateHoverTabScroll();
            }
        } else {
            if (tabHover.getVisibility() == View.VISIBLE) {
                tabHover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switching tabs stops any playing video, then loads the tab when it holds no data yet, or
     * redraws from the held data and restores the spot saved by onScrollStateChanged.
     */
    void setSelectTabEvent(int position) {
        //处理刷新

        stop();

        this.position = position;

        tabHover.scrollToChild(this.position, 0);

        DataBean dataBean = getCurrentDataBean();

        int lastPosition = dataBean.firstVisiblePosition;
        int lastPositionScrollY = dataBean.firstVisiblePositionTopY;

        boolean isRefreshFirstPage = false;
        if (dataBean.tabType.equals(ForumBean.ForumTabBean.Type.TAB_TYPE_FORUM_MEMBER)) {
            List<ForumBean.ForumMemberBean> bean = (List<ForumBean.ForumMemberBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
            }
        } else {
            List<ForumBean.ForumPostsBean> bean = (List<ForumBean.ForumPostsBean>) dataBean.data;
            if (bean == null || bean.size() == 0) {
                isRefreshFirstPage = true;
            }
        }

        /**
         * 判断当前tab中是否有数据，如果有，那么直接刷新视图，
         * 如果没有，那么执行刷新并且显示刷新动画
         */
        if (isRefreshFirstPage) { // 当前列表数据为空
            listView.showPullLoad();
            listViewRefreshListener.onRefresh();
        } else {
            int currentPosition = listView.getFirstVisiblePosition();
            mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
            // 当前列表有数据
            if (currentPosition > 2) {
                if (lastPosition <= 2) {
                    listView.setSelectionFromTop(2, 0);
                } else {
                    listView.setSelectionFromTop(lastPosition, lastPositionScrollY);
                }
            }
        }
    }


    /**
     * 保存当前tab
     * 保存tab hover 滚动位置
     */
    void setCurrentScroll(int position, int offset, int scrollX) {
        // Stores the new strip state, then brings the other strip into line through
        // refreshTabState.
        this.position = position;
        this.offset = offset;
        this.scrollX = scrollX;
        refreshTabState();
    }

    /**
     * 重新定位 hoverTab scroll 滚条位置
     */
    @UiThread
    void relocateHoverTabScroll() {
        // Moves the hover strip to the saved tab and offset, then to the saved horizontal scroll.
        tabHover.scrollToChild(position, offset);
        tabHover.scrollTo(scrollX, 0);

        // 强制刷新
        tabHover.postInvalidate();
    }

    /**
     * 重新定位 listView Tab.scroll滚条位置
     */
    void relocateListTabScroll() {
        // Only row 0 of listData is checked for the tab row; when it is one, its stored position,
        // offset and scrollX are overwritten with the fragment's, and the row reads them when it
        // is next bound.
        if (tabBeans == null || tabBeans.size() < 2) {
            return;
        }
        int tabPosition = 0;
        ForumAdapter.ViewBean viewBean = listData.get(tabPosition);
        if (viewBean.getType() == ForumAdapter.ViewType.FOTUM_TAB) {
            ForumAdapter.ViewBean.ForumTab forumTab = (ForumAdapter.ViewBean.ForumTab) viewBean.getObj();
            if (forumTab.position != position || forumTab.offset != offset || forumTab.scrollX != scrollX) {
                forumTab.position = position;
                forumTab.offset = offset;
                forumTab.scrollX = scrollX;
            }
        }
    }

    /**
     * 刷新tab状态
     */
    void refreshTabState() {
        // The strip the user is not touching is brought into line: a visible hover strip updates
        // the list row, otherwise the hover strip is moved.
        if (tabHover.getVisibility() == View.VISIBLE) {
            relocateListTabScroll();
        } else {
            relocateHoverTabScroll();
        }
    }

    /**
     * Returns false offline after showing the toast and the network-failed view and stopping the
     * spinners, so callers only need to return.
     */
    boolean isNetWorkConnected() {
        boolean ret = true;
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            ret = false;
            showToast(getString(R.string.net_connect_failed));
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            stopXlistRefreshAndLoadMore();
        }
        return ret;
    }

    /**
     * Runs on the main thread from NOTIFY_DATA_CHANGED; it rebuilds listData from the current tab
     * and queues NOTIFY_ADAPTER, so the adapter receives the new rows one message later.
     */
    synchronized void notifyAdapterDataChanged() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        listData.clear();

        Logger.log("notifyAdapterDataChanged", "start load view data and refresh ...");

        /**
         * 设置视图
         */
        setListMain();

        Logger.log("notifyAdapterDataChanged", "data prepared and start notify adapter ...");

        notifyAdapter();
    }

    DataBean getCurrentDataBean() {
        DataBean ret = null;
        if (sourceData != null && position < sourceData.size()) {
            ret = sourceData.get(position);
        }
        return ret;
    }

    /**
     * Builds the normal post layout, pinned rows then posts; the footer shows no-more when the tab
     * is exhausted and pull-to-load otherwise.
     */
    private void setListMain() {
        if (sourceData == null || position >= sourceData.size()) {
            return;
        }
        DataBean bean = sourceData.get(position);
        setNormalPost((List) bean.data, (List) bean.data1);

        if (bean.pageLoading == -1) {
            setNoMore();
        } else {
            showPullLoad();
        }
    }

    @UiThread
    void showPullLoad() {
        listView.showPullLoad();
    }

    @UiThread
    void setNoMore() {
        listView.setNoMore();
    }

    /**
     * Member layout order: the reader's own entry, then moderators, then members.
     */
    private void setForumMember(List<ForumBean.ForumMemberBean> members, List<ForumBean.ForumMemberBean> moderators) {
        setMemberMy();
        setMemberModerators(moderators);
        setMemberMembers(members);
    }

    private void setStrategyPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setActivityPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setHelpPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setBestPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    private void setLastPost(List<ForumBean.ForumPostsBean> data) {
        setForumPostViewsData(data);
    }

    /**
     * Pinned rows come first, then the regular posts.
     */
    void setNormalPost(List<ForumBean.ForumPostsBean> posts, List<ForumBean.ForumPostsBean> tops) {
        setForumTopViewsData(tops);
        setForumPostViewsData(posts);
    }

    // 设置我自己在本专区中的信息
    private void setMemberMy() {
        // Adds nothing for logged-out users. The description is replaced by a fixed not-joined
        // text when the forum is not followed; the 1000L multiplier makes the product a long, so a
        // follow time like 1,500,000,000 does not overflow int.
        Context context = mContext;

        if (!ForumUtil.isLogined(context)) {
            return;
        }

        AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();

        ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.MEMBER_HEADER, new ForumAdapter.ViewBean.MemberHeader("我在本专区"));
        listData.add(headerBean);

        String desc = "";

        desc = getString(R.string.forum_t_member_fragment_member_desc, DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L), forum.getName());
        if (!forum.is_follow()) {
            desc = "还未加入本专区";
        }

        ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.MEMBER_MY, new ForumAdapter.ViewBean.MemberMy(accountBean.getAvatarSrc(),
                accountBean.getAccount(), desc, forum.is_follow(), forum.getFid()));
        listData.add(subjectBean);
    }

    /**
     * Skipped when there are no members; the header title includes the forum's follow count.
     */
    private void setMemberMembers(List<ForumBean.ForumMemberBean> members) {
        if (members == null || members.size() == 0) {
            return;
        }

        AccountUtil.getInstance(mContext).getAccountData();

        String title = getString(R.string.forum_t_member_fragment_members_title, new Object[]{forum.getFollow_count() + ""});
        ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.MEMBER_HEADER, new ForumAdapter.ViewBean.MemberHeader(title));
        listData.add(headerBean);

        for (ForumBean.ForumMemberBean bean : members) {
            String desc = "";
            desc = getString(R.string.forum_t_member_fragment_member_desc, new Object[]{DateUtils.FormatForDownloadTime(bean.getAdd_time() * 1000L) + "", forum.getName()});
            ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.MEMBER_ITEM, new ForumAdapter.ViewBean.MemberItem(bean.getAvatar_src(),
                    bean.getNickname(), desc));
            listData.add(subjectBean);
        }
    }

    /**
     * Adds the header and the moderators row even for an empty list, in which case the row shows
     * tipNoModerator or its default. Each moderator becomes a map with itemImg and itemName keys.
     */
    private void setMemberModerators(List<ForumBean.ForumMemberBean> moderators) {
        AccountUtil.getInstance(mContext).getAccountData();

        ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.MEMBER_HEADER, new ForumAdapter.ViewBean.MemberHeader("吧务管理人员"));
        listData.add(headerBean);

        String KEY_ITEM_IMG = "itemImg";
        String KEY_ITEM_NAME = "itemName";

        ArrayList<HashMap<String, Object>> data = new ArrayList<>();

        for (ForumBean.ForumMemberBean bean : moderators) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(KEY_ITEM_IMG, bean.getAvatar_src());
            map.put(KEY_ITEM_NAME, bean.getNickname());
            data.add(map);
        }

        String desc = "";
        desc = getString(R.string.forum_t_member_fragment_member_desc, new Object[]{DateUtils.FormatForDownloadTime(forum.getFollow_time() * 1000L), forum.getName()});
        ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.MEMBER_MODERATORS, new ForumAdapter.ViewBean.MemberModerators(data,
                StringUtils.isEmpty(tipNoModerator) ? tipNoModeratorDefault : tipNoModerator));
        listData.add(subjectBean);

    }

    /**
     * 设置 视图 帖子置顶列表
     */
    void setForumTopViewsData(List<ForumBean.ForumPostsBean> tops) {
        // Each pinned post becomes one POST_TOP row; a null list adds none.
        for (int i = 0; tops != null && i < tops.size(); i++) {
            setPostTopViewData(tops.get(i));
        }
    }

    /**
     * 设置 视图 帖子列表，ForumPostsBean结构
     */
    private void setForumPostViewsData(List<ForumBean.ForumPostsBean> posts) {
        // Stamps each post with this forum's fid and name before building rows, so every row
        // carries the current forum.
        if (posts == null || posts.size() == 0) {
            return;
        }

        for (int i = 0; i < posts.size(); i++) {
            ForumBean.ForumPostsBean bean = posts.get(i);
            bean.setFid(forum.getFid());
            bean.setFname(forum.getName());

            setPostViewData(bean);
        }

    }

    /**
     * Titles the row with the subject, falling back to the message when the subject is empty, and
     * flags best, picture and video.
     */
    private void setPostTopViewData(ForumBean.ForumPostsBean posts) {
        AccountUtil.getInstance(mContext).getAccountData();

        ForumAdapter.ViewBean postTopBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_TOP, new ForumAdapter.ViewBean.PostTop(posts.getPid(),
                StringUtils.isEmpty(posts.getSubject()) ? posts.getMessage() : posts.getSubject(), posts.getBest() > 0,
                posts.isAttach_pic(), posts.isAttach_video()));
        listData.add(postTopBean);
    }

    /**
     * Each post expands into 2 to 5 rows: header, optional subject, optional message, optional
     * thumbnail, footer. Example: a post with a subject, no message and two pictures yields
     * header, subject, image thumbnail and footer, four rows.
     */
    private void setPostViewData(ForumBean.ForumPostsBean posts) {
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        ForumAdapter.ViewBean headerBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_HEADER, new ForumAdapter.ViewBean.PostHeader(false,
                posts.getAvatar_src(), posts.getNickname(), posts.getAdd_time(), posts.getFirst() > 0, posts.getPid(),
                posts.getFid(), accountBean != null && posts.getUid() == accountBean.getUid(), posts.getForum_auth() == 1));
        listData.add(headerBean);

        if (posts.getSubject() != null && !StringUtils.isEmpty(posts.getSubject().trim())) {
            ForumAdapter.ViewBean subjectBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_SUBJECT, new ForumAdapter.ViewBean.PostSubject(posts.getBest() > 0,
                    posts.getSubject(), posts.getPid(), posts.getFid(), posts.getHelp() > 0, posts.getHelp_money() + ""));
            listData.add(subjectBean);
        }

        if (!StringUtils.isEmpty(posts.getMessage()) && !StringUtils.isEmpty(posts.getMessage().trim())) {
            // Without a subject, the message row takes over the best and help badges; with one,
            // the subject row shows them and the message row shows neither.
            ForumAdapter.ViewBean messageBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_MESSAGE, new ForumAdapter.ViewBean.PostMessage(
                    (posts.getSubject() == null || StringUtils.isEmpty(posts.getSubject().trim())) ? posts.getBest() > 0 : false,
                    posts.getMessage(), posts.getPid(), posts.getFid(), (posts.getSubject() == null ||
                    StringUtils.isEmpty(posts.getSubject().trim())) ? posts.getHelp() > 0 : false, posts.getHelp_money() + ""));
            listData.add(messageBean);
        }

        List<ForumBean.ForumPostsBean.ResBean> resBeans = posts.getRs_list();

        List<String> picRawList = new ArrayList<>();

        boolean isContainVideo = posts.isAttach_video();
        String videoSrc = "";
        String videoThumbnail = "";
        String actionBarTitle = "";

        // Picture raws are collected in order; only the first video resource's source and
        // thumbnail are kept.
        for (int i = 0; resBeans != null && i < resBeans.size(); i++) {
            ForumBean.ForumPostsBean.ResBean resBean = resBeans.get(i);
            if (resBean.getType().equals("pic")) {
                picRawList.add(resBean.getRaw());
            } else if (resBean.getType().equals("video")) {
                if (StringUtils.isEmpty(videoSrc)) { // 只保存一个视频地址
                    videoThumbnail = resBean.getThumb();
                    videoSrc = resBean.getRaw();
                }
            }
        }

        if (StringUtils.isNotEmpty(posts.getSubject())) {
            actionBarTitle = posts.getSubject();
        } else if (StringUtils.isNotEmpty(posts.getMessage())) {
            actionBarTitle = posts.getMessage();
        }

        // The attach_video flag chooses between one video thumbnail row and an image strip, which
        // receives all resources plus the picture raw list.
        if (isContainVideo) {
            ForumAdapter.ViewBean thumbnailBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_VIDEO_THUMBNAIL, new ForumAdapter.ViewBean.PostVideoThumbnail(videoThumbnail, videoSrc, actionBarTitle));
            listData.add(thumbnailBean);
        } else if (resBeans != null && resBeans.size() != 0) {
            ForumAdapter.ViewBean thumbnailBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_IMAGE_THUMBNAIL, new ForumAdapter.ViewBean.PostImageThumbnail(resBeans, picRawList, posts.getPid()));
            listData.add(thumbnailBean);
        }

        ForumAdapter.ViewBean footerBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.POST_FOOTER, new ForumAdapter.ViewBean.PostFooter(posts.getPid(), posts
                .getFid(), posts.getFname(), posts.getView(), posts.getCommit(), posts.getPraise(), posts.is_praise(), false));
        listData.add(footerBean);
    }

    /**
     * 更新数据视图
     */
    void notifyAdapter() {
        // Redraws go through the handler so worker threads can request them.
        mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
    }

    @UiThread
    void notifyAdapterOnUiThread() {
        adapter.setItems(listData);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置 Tab list
     */
    void setForumTabs() {
        // Builds the in-list tab row with its own listener; its scroll events are stored only
        // while the hover strip is hidden, the mirror of initTabHover's listener.
        if (tabBeans == null || tabBeans.size() < 2) {
            return;
        }

        SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener = new SlidingTabForumLayout.OnForumSlidingTabListener() {
            @Override
            public void onItemClick(int position) {
                Logger.log("ForumAdapter", "setOnForumSlidingTabListener", "onItemClick", "position=" + position);
                setSelectTabEvent(position);
            }

            @Override
            public void onScroll(int position, int offset, int scrollX) {
                Logger.log("ForumAdapter", "setOnForumSlidingTabListener", "onScroll", "position=" + position,
                        "offset=" + offset, "scrollX=" + scrollX);
                if (tabHover.getVisibility() != View.VISIBLE) {
                    setCurrentScroll(position, offset, scrollX);
                }
            }
        };

        /**
         * 列表显示
         */
        ForumAdapter.ViewBean viewBean = new ForumAdapter.ViewBean(ForumAdapter.ViewType.FOTUM_TAB, new ForumAdapter.ViewBean.ForumTab(tabBeans, slidingTabListener, position, offset, scrollX));
        listData.add(viewBean);
    }

    FragmentCallBack mFragmentCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host's video callback is taken only when the activity implements FragmentCallBack;
        // otherwise full-screen notices go nowhere.
        if (activity != null && activity instanceof FragmentCallBack) {
            mFragmentCallBack = (FragmentCallBack) activity;
        }
    }

    /**
     * Tells the host to enter or leave full screen using the same Bundle format as the local
     * commands, with the flag as text.
     */
    void notifyParentFullScreen(boolean flag) {

        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MediaCmd.CMD_FULLSCREEN.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});

        if (mFragmentCallBack != null) {
            mFragmentCallBack.callbackPlayVideo(arg);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops playback.
        if (hidden) {
            stop();
        }
    }

    /**
     * video
     */

    public static final String KEY_MEDIACMD = "key_mediacmd";
    /**
     * With KEY_MEDIACMD, the Bundle keys for video commands: the command is a MediaCmd name and
     * the params a String array whose meaning depends on the command.
     */
    public static final String KEY_MEDIACMDPARAMS = "key_mediacmd_params";

    FrameLayout videoContainer;
    RelativeLayout videoLayout;
    MyVideoView video;
    ImageView cover;
    ImageView play;
    LinearLayout loadingLayout;


    /**
     * Built on the first playVideo and reused afterwards.
     */
    MediaController mediaController;

    public enum MediaCmd {
        CMD_PLAY,
        CMD_PLAY_BACKGROUND,
        CMD_PAUSE,
        CMD_STOP,
        CMD_FULLSCREEN,
        CMD_TRANSLATE_Y
    }

    /**
     * List row of the assigned video, set to -1 by stop(); a CMD_PLAY for the same row returns
     * without doing anything.
     */
    int videoIndex;
    String videoUrl;
    String coverUrl;
    /**
     * True after fullscreen() switched to full screen in portrait; toggleFullScreen asks the video
     * view for the opposite of it.
     */
    boolean mFullScreenFlag;

    /**
     * Dispatcher for video commands. PLAY: param 0 is the row, 1 the video URL, 2 the cover URL; a
     * new row stops the old video first. PLAY_BACKGROUND with true hides and stops the player and
     * with false shows it again, only while a video is assigned. TRANSLATE_Y parses top and offset
     * and moves the container; PAUSE, STOP and FULLSCREEN call their methods.
     */
    public void callbackPlayVideo(Bundle arg) {
        if (arg == null) {
            return;
        }

        String cmd = arg.getString(KEY_MEDIACMD);

        Object[] params = (Object[]) arg.get(KEY_MEDIACMDPARAMS);

        Logger.log("callbackPlayVideo", "cmd=" + cmd, "params=" + params.toString());

        if (cmd.equals(MediaCmd.CMD_PLAY.name())) {
            String newVideoUrl = null;
            String newCoverUrl = null;
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    String val = (String) params[i];
                    if (i == 0) {
                        // A row string that is not a number throws NumberFormatException out of
                        // this method.
                        int index = Integer.parseInt(val);
                        if (index == videoIndex) {

                            return;
                        }
                        // 播放新的视频，停止上一个视频
                        stop();
                        videoIndex = index;
                    } else if (i == 1) {
                        newVideoUrl = val;
                    } else if (i == 2) {
                        newCoverUrl = val;
                    }
                }

                Logger.log("CMD_PLAY", "videoUrl=" + newVideoUrl, "coverUrl=" + newCoverUrl);
                videoContainer.setVisibility(View.VISIBLE);
                isActive = true;
                setVideoContainerParams();
                play(newVideoUrl, newCoverUrl);
            }
        } else if (cmd.equals(MediaCmd.CMD_PLAY_BACKGROUND.name())) {
            // videoIndex -1 means no video is assigned, so background toggles are ignored.
            if (videoIndex == -1) {
                return;
            }
            if (params != null) {
                String val0 = (String) params[0];
                boolean isBackground = Boolean.parseBoolean(val0);
                if (isBackground) {
                    videoContainer.setVisibility(View.GONE);
                    isActive = false;
                    stop();
                } else {
                    if (videoIndex == -1) {
                        return;
                    }
                    videoContainer.setVisibility(View.VISIBLE);
                    isActive = true;
                }
            }
        } else if (cmd.equals(MediaCmd.CMD_PAUSE.name())) {
            pause();
        } else if (cmd.equals(MediaCmd.CMD_STOP.name())) {
            stop();
        } else if (cmd.equals(MediaCmd.CMD_FULLSCREEN.name())) {
            String p1 = "false";
            String p2 = "false";
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i == 0) {
                        p1 = (String) params[0];
                    }
                    if (i == 1) {
                        p2 = (String) params[1];
                    }
                }

                boolean isFullScreen = Boolean.parseBoolean(p1);
            }
            fullscreen();

        } else if (cmd.equals(MediaCmd.CMD_TRANSLATE_Y.name())) {
            String p1 = "0";
            String p2 = "0";
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i == 0) {
                        p1 = (String) params[0];
                    }
                    if (i == 1) {
                        p2 = (String) params[1];
                    }
                }

                // Both values must be integer text; a bad value throws before the container moves.
                int top = Integer.parseInt(p1);
                int offset = Integer.parseInt(p2);

                Logger.log("CMD_TRANSLATE_Y", "top=" + top, "offset=" + offset);

                offsetContainer(top, offset);
            }
        }
    }


    /**
     * Asking again for the URL that is playing pauses it. Otherwise a prepared player on the same
     * URL rewinds and resumes, any other state resets the player, and the new URLs are stored; an
     * empty URL stops instead of playing.
     */
    void play(String newVideoUrl, String newCoverUrl) {
        if (videoUrl != null && videoUrl.equals(newVideoUrl) && video.isPlaying()) {
            pause();
            return;
        }

        if (video != null) {
            if (video.isPrepared() && videoUrl.equals(newVideoUrl)) {
                video.seekTo(0);
                resume();
            } else {
                video.reset();
            }
        }

        this.videoUrl = newVideoUrl;
        this.coverUrl = newCoverUrl;

        if (StringUtils.isEmpty(videoUrl)) {
            stop();
        } else {
            cover.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            playVideo();
        }
    }

    /**
     * Shows the cover while loading, attaches one MediaController, then either resumes a prepared,
     * paused player or sets the new path. The listeners set here start playback once prepared,
     * stop on completion or error and switch full screen on screen changes; the play button
     * resumes.
     */
    private void playVideo() {
        String url = videoUrl;
        String thumbnail = coverUrl;

        cover.setVisibility(View.VISIBLE);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.load(cover, thumbnail);

        LinearLayout loadingView = loadingLayout;

        if (mediaController == null) {
            mediaController = new MediaController(mContext);
            mediaController.ignoreFrom();

            mediaController.show();
            mediaController.setVisibility(View.VISIBLE);

            // The loading layout is hidden when the controller is first built, then shown below
            // until resume() hides it.
            loadingView.setVisibility(View.GONE);
        }

        // A video already playing is stopped before the player is switched.
        if (video.isPlaying()) {
            if (video != null) {
                video.stopPlayback();
                loadingView.setVisibility(View.GONE);
            }
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }
        }

        video.setVisibility(View.VISIBLE);

        mediaController.setAnchorView(video);
        mediaController.setMediaPlayer(video);

        video.setMediaController(mediaController);
        video.requestFocus();

        loadingView.setVisibility(View.VISIBLE);

        if (video.isPrepared() && !video.isPlaying()) {
            resume();
            Logger.log("play a last video ...");
        } else {
            video.setVideoPath(url);
            Logger.log("play a new video ...");
        }

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                resume();
            }
        });

        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                ToastUtils.getInstance(video.getContext()).showToastSystem("视频播放失败");
                return false;
            }
        });

        video.setScreenChangedListener(new MyVideoView.OnScreenChangedListener() {
            @Override
            public boolean onScreenChanged(boolean fullscreen) {
                Logger.log("onScreenChanged", "fullscreen=" + fullscreen);

                fullscreen();

                return false;
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                resume();
            }
        });
    }

    /**
     * Pauses only while playing and shows the play button so a tap can resume.
     */
    void pause() {
        if (video != null & video.isPlaying()) {
            video.pause();
            play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A prepared player starts at once with the overlays hidden; an unprepared one goes back
     * through playVideo to load.
     */
    void resume() {
        if (video != null & video.isPrepared()) {
            loadingLayout.setVisibility(View.GONE);
            cover.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            video.start();
            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }
        } else {
            playVideo();
        }
    }

    /**
     * Full teardown used by tab switches, pausing, completion, errors and backgrounding: the
     * player is rewound, stopped and reset, videoIndex becomes -1 so the same row can be played
     * again, the play button shows and the container hides. Outside portrait, full screen is
     * toggled first.
     */
    void stop() {
        if (video != null) {
            video.seekTo(0);
            video.stopPlayback();
            videoIndex = -1;

            video.reset();

            loadingLayout.setVisibility(View.GONE);

            if (mediaController != null) {
                mediaController.setVisibility(View.GONE);
            }

            play.setVisibility(View.VISIBLE);

            isActive = false;

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                toggleFullScreen();
            }
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * reset videoContainer Params
     */
    RelativeLayout.LayoutParams resetVideoContainerParams() {
        // Full-screen layout: the container and inner video fill the parent with no padding, and
        // the container's top is set back to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.setPadding(0, 0, 0, 0);
        }

        if (videoLayout == null) {
            return params;
        }

        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();

        if (videoParams != null) {
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        videoContainer.setTop(0);
        return params;
    }

    /**
     * set videoContainer Params
     */
    void setVideoContainerParams() {
        // Card layout: the inner video gets the width-based default height and the container wraps
        // it with 16dp side and 4dp vertical padding; at density 2 that is 33px and 9px, since 1
        // is added before truncation.
        if (videoLayout == null) {
            return;
        }

        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();

        if (videoParams != null) {
            videoParams.height = getVideoDefaultHeight(mContext);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        int left, right, top, bottom;

        left = right = (int) (16 * getResources().getDisplayMetrics().density + 1);
        top = bottom = (int) (4 * getResources().getDisplayMetrics().density + 1);

        if (params != null) {
            params.height = height;
            videoContainer.setPadding(left, top, right, bottom);
        }

        videoLayout.postInvalidate();
    }

    int videoDefaultHeight = 0;

    /**
     * Computed once and cached: a 1.8:1 height from the screen width less 16dp padding per side.
     * Example: 1080px at density 3 gives padding 49, width 1080 - 98 = 982, height 982 / 1.8 =
     * 545. A null context returns 0 and leaves the cache unset.
     */
    int getVideoDefaultHeight(Context context) {
        if (context == null) {
            return 0;
        }

        if (videoDefaultHeight == 0) {
            Resources res = context.getResources();
            int widthPixels = res.getDisplayMetrics().widthPixels;
            float radioDefault = 1.8f;

            int paddingLR = (int) (16 * res.getDisplayMetrics().density + 1);

            int itemWidth = widthPixels - paddingLR * 2;
            int itemHeight = (int) (itemWidth * 1f / radioDefault);

            videoDefaultHeight = itemHeight;

        }

        return videoDefaultHeight;
    }


    /**
     * frag active show flag
     */
    boolean isActive = false;

    /**
     * refresh frag active
     */
    void refreshActive() {
        // Shows or hides the container to match isActive, which callbackPlayVideo and stop() keep
        // current.
        if (isActive) {
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Last portrait position received through CMD_TRANSLATE_Y; -1 until the first one arrives.
     */
    int mTop = -1;
    int mOffsetY = -1;

    /**
     * In landscape the container is pulled up by its own top so it sits at 0; in portrait it is
     * translated by offsetY, the top of the row's list child, and top is only recorded.
     */
    void offsetContainer(int top, int offsetY) {
        boolean isLandscape;

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            int tY = videoContainer.getTop();

            ViewHelper.setTranslationY(videoContainer, -tY);
        } else {
            mTop = top;
            mOffsetY = offsetY;
            Logger.log("offsetContainer", "mTop=" + mTop, "mOffsetY=" + mOffsetY);
            ViewHelper.setTranslationY(videoContainer, mOffsetY);
        }
    }

    /**
     * notify playView fullscreen
     */
    void fullscreen() {
        boolean isLandscape;

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            mFullScreenFlag = false;
            showUserUi();
            setVideoContainerParams();

            offsetContainer(0, 0);

        } else {
            mFullScreenFlag = true;
            hideUserUi();
            resetVideoContainerParams();
        }
    }

    void toggleFullScreen() {
        if (video != null) {
            video.setFullScreen(!mFullScreenFlag);
        }
    }

    private void showUserUi() {
        notifyParentFullScreen(false);
        actionbarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        tabHover.setVisibility(View.VISIBLE);
    }

    private void hideUserUi() {
        notifyParentFullScreen(true);
        actionbarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tabHover.setVisibility(View.GONE);
    }

    /**
     * Playback stops whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        stop();
        super.onPause();
    }


    /**
     * When scrolling settles (0 is SCROLL_STATE_IDLE) the player is hidden if its row is out of
     * view and shown otherwise.
     */
    @UiThread
    void videoScrollStateChanged (AbsListView view, int scrollState) {
        if (scrollState == 0) {
            playBackground(!isPlayPositionVisible());
        }
    }

    @UiThread
    void videoScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        notifyPlayViewOffset();
    }

    /**
     * Called when the activity handles orientation changes itself; landscape hides the list and
     * tab strip and fills the screen with video, portrait restores the list, toolbar and
     * card-sized container.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listView.setVisibility(View.GONE);
            tabHover.setVisibility(View.GONE);
            resetVideoContainerParams();
            offsetContainer(0, 0);
        } else {
            listView.setVisibility(View.VISIBLE);
            actionbarLayout.setVisibility(View.VISIBLE);
            refreshTabHoverVisivbility(listView.getFirstVisiblePosition());
            setVideoContainerParams();
        }
    }

    /**
     * listData row of the video chosen in onPlayVideo, -1 when none; unlike videoIndex, stop()
     * does not reset it.
     */
    int currentPlayPosition = -1;

    /**
     * Visible means within the visible rows with two rows of slack above the first; e.g. first 10
     * and last 15 accepts rows 8 through 15.
     */
    boolean isPlayPositionVisible () {
        boolean ret = false;

        if (currentPlayPosition == -1) {
            return ret;
        }

        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();

        Logger.log("isPlayPositionVisible", "currentPlayPosition=" + currentPlayPosition,
                "firstVisibleItem=" + firstVisibleItem, "lastVisibleItem=" + lastVisibleItem);

        if (currentPlayPosition >= (firstVisibleItem - 2) && currentPlayPosition <= lastVisibleItem) {
            ret = true;
        }

        return ret;
    }

    /**
     * Maps the playing row to a child of the list and moves the container to that child's top. In
     * range, with one row of slack above, the child index is row - first + 1, e.g. row 12 with
     * first visible 10 reads child 3; out of range the player goes to the background and the raw
     * row number is used, and a missing child sends no offset.
     */
    void notifyPlayViewOffset () {
        int position = currentPlayPosition;
        if (currentPlayPosition == -1) {
            return;
        }

        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();

        Logger.log("notifyPlayViewOffset", "currentPlayPosition=" + currentPlayPosition,
                "firstVisibleItem=" + firstVisibleItem, "lastVisibleItem=" + lastVisibleItem);

        if (currentPlayPosition >= (firstVisibleItem - 1) && currentPlayPosition <= lastVisibleItem) {
            playBackground (false);
            position = currentPlayPosition - firstVisibleItem + 1;
        } else {
            playBackground (true);
        }

        View view = listView.getChildAt(position);

        if (view != null) {
            int top = actionbarLayout.getBottom();
            int top1 = listView.getTop();

            int offsetY = view.getTop();

            Bundle arg = new Bundle();
            arg.putString(KEY_MEDIACMD, MediaCmd.CMD_TRANSLATE_Y.name());
            arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{top + "", offsetY + ""});

            callbackPlayVideo(arg);
        }
    }

    /**
     * true hides and stops the player, false shows it again; the flag travels as text through
     * callbackPlayVideo.
     */
    void playBackground (boolean flag) {
        Bundle arg = new Bundle();
        arg.putString(KEY_MEDIACMD, MediaCmd.CMD_PLAY_BACKGROUND.name());
        arg.putStringArray(KEY_MEDIACMDPARAMS, new String[]{String.valueOf(flag)});

        callbackPlayVideo(arg);
    }

}
