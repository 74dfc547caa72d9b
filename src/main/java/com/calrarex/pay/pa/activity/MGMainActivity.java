package com.calrarex.pay.pa.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.FragmentCallBack;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户中心：底部tab栏 + tab页面（礼包、活动/社区、H5页面）
 * 启动参数 "key" 为tab下标（String）
 */
public class MGMainActivity extends FragmentActivity implements FragmentCallBack {

    /**
     * 关闭时是否重新打开悬浮窗，退出登录前置为false
     */
    public static boolean showFloatWindow = true;

    /**
     * 账号tab上的消息红点，没有账号tab时为null
     */
    public static View bigCenterRound;

    LinearLayout tabLayout;

    List<IntentUtil.MainTabBean> mainTabs;
    List<View> tabViews = new ArrayList<>();
    List<View> redDots = new ArrayList<>();
    int currentTab = -1;
    private static int openCount = 0;
    int requestedOrientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.id.bottom（布局最底部）是ActivityFragment弹出菜单的锚点
        setContentView(R.layout.papasdk_mg_main);
        tabLayout = (LinearLayout) findViewById(R.id.mg_main_tabs);
        showFloatWindow = true;
        openCount++;
        ForumUtil.putBackToGame(this);

        mainTabs = IntentUtil.getInstance(this).getMainTabs();
        if (mainTabs.isEmpty()) {
            finish();
            return;
        }
        initTabs();

        int index = 0;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("currentTab", 0);
        } else {
            try {
                index = Integer.parseInt(getIntent().getStringExtra("key"));
            } catch (Exception e) {
                index = 0;
            }
        }
        if (index < 0 || index >= mainTabs.size()) {
            index = 0;
        }
        selectTab(index);
        refreshRedDot();
    }

    private void initTabs() {
        LayoutInflater inflater = LayoutInflater.from(this);
        bigCenterRound = null;
        for (int i = 0; i < mainTabs.size(); i++) {
            IntentUtil.MainTabBean tab = mainTabs.get(i);
            View item = inflater.inflate(R.layout.papasdk_mg_main_tab_item, tabLayout, false);
            TextView name = (TextView) item.findViewById(R.id.mg_main_tab_name);
            name.setText(tab.getName());
            View redDot = item.findViewById(R.id.mg_main_tab_red_dot);
            redDot.setVisibility(View.GONE);
            if (bigCenterRound == null && "account".equals(tab.getIcon())) {
                bigCenterRound = redDot;
            }
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            tabLayout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(item);
            redDots.add(redDot);
        }
        if (mainTabs.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private IntentUtil.MainShortcutIcon getTabIcon(IntentUtil.MainTabBean tab) {
        IntentUtil.MainShortcutIcon icon = tab.getMainShortcutIcon();
        if (icon == null) {
            icon = IntentUtil.MainTabBean.getPredefineIconByName(tab.getIcon());
        }
        return icon;
    }

    private void refreshTabState() {
        for (int i = 0; i < tabViews.size(); i++) {
            View item = tabViews.get(i);
            boolean selected = i == currentTab;
            item.setSelected(selected);
            TextView name = (TextView) item.findViewById(R.id.mg_main_tab_name);
            name.setTextColor(getResources().getColor(selected
                    ? R.color.papasdk_mg_main_tab_text_selected : R.color.papasdk_mg_main_tab_text));
            ImageView iconView = (ImageView) item.findViewById(R.id.mg_main_tab_icon);
            IntentUtil.MainShortcutIcon icon = getTabIcon(mainTabs.get(i));
            if (icon != null) {
                iconView.setImageResource(icon.getMainIconIds()[selected ? 1 : 0]);
            } else {
                String iconUrl = mainTabs.get(i).getIcon();
                if (StringUtils.isNotEmpty(iconUrl) && iconUrl.startsWith("http") && iconView.getDrawable() == null) {
                    ImageLoader.load(iconView, iconUrl);
                }
            }
        }
    }

    void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentTab >= 0) {
            Fragment old = fm.findFragmentByTag(getTabTag(currentTab));
            if (old != null) {
                ft.hide(old);
            }
        }
        Fragment fragment = fm.findFragmentByTag(getTabTag(index));
        if (fragment == null) {
            fragment = createTabFragment(mainTabs.get(index));
            ft.add(R.id.mg_main_container, fragment, getTabTag(index));
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        currentTab = index;
        refreshTabState();
    }

    private String getTabTag(int index) {
        return "mg_main_tab_" + index;
    }

    /**
     * action "pacontent://main?content=xxx"：gift 礼包，forum/activityx 活动列表，
     * 其他为H5页面（content为链接时直接打开）
     */
    Fragment createTabFragment(IntentUtil.MainTabBean tab) {
        String content = null;
        String tabId = null;
        String action = tab.getAction();
        if (StringUtils.isNotEmpty(action)) {
            Map<String, String> params = IntentUtil.getInstance(this).getActionParams(action);
            if (params != null) {
                content = params.get("content");
                tabId = params.get("tab_id");
            }
        }
        if (StringUtils.isEmpty(content)) {
            content = tab.getIcon();
        }
        if (content == null) {
            content = "";
        }
        String title = tab.getName() == null ? "" : tab.getName();
        Bundle args = new Bundle();
        Fragment fragment;
        if (content.equals("gift")) {
            fragment = new GiftMainFragment();
            args.putString("title", title);
        } else if (content.equals("forum") || content.equals("activityx")) {
            fragment = new ActivityFragment();
            if (tabId == null) {
                tabId = content.equals("activityx") ? ForumBean.ForumTabBean.Type.TAB_TYPE_ACTIVITY.getName() : "";
            }
            args.putString("title", title);
            args.putString("tab_id", tabId);
        } else {
            fragment = new CommonWebFragment();
            String url;
            if (content.startsWith("http")) {
                url = content;
                try {
                    url = URLDecoder.decode(content, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                url = RPCClient.PAPA_ACCOUNTROOT + "/static/userCenter/" + content + ".html";
            }
            args.putString(CommonWebFragment.KEY_FIRST_URL, url);
            args.putString(CommonWebFragment.KEY_ACTION_BAR_TITLE, title);
            args.putInt(CommonWebFragment.KEY_ACTION_BAR_TYPE, 0);
        }
        fragment.setArguments(args);
        return fragment;
    }

    Fragment getCurrentFragment() {
        if (currentTab < 0) {
            return null;
        }
        return getSupportFragmentManager().findFragmentByTag(getTabTag(currentTab));
    }

    /**
     * 按BuoyBean的未读数刷新各tab红点，账号tab还显示消息红点
     */
    public void refreshRedDot() {
        PrefUtil prefUtil = PrefUtil.getInstance(this);
        for (int i = 0; i < redDots.size(); i++) {
            View redDot = redDots.get(i);
            boolean show = prefUtil.isShowUnreadIcon(mainTabs.get(i).getIcon());
            if (redDot == bigCenterRound && PALoginActivity.showMsgPoint) {
                show = true;
            }
            redDot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTab", currentTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragment发起的请求已由父类分发，这里只转发Activity发起的（礼包详情、网页选文件）
        if ((requestCode >> 16) != 0) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof GiftMainFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof CommonWebFragment) {
                ((CommonWebFragment) fragment).setOnactivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof CommonWebFragment && ((CommonWebFragment) fragment).onKeydown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callbackPlayVideo(Bundle arg) {
        if (arg == null) {
            return;
        }
        String cmd = arg.getString(ActivityFragment.KEY_MEDIACMD);
        if (!ActivityFragment.MediaCmd.CMD_FULLSCREEN.name().equals(cmd)) {
            return;
        }
        String[] params = arg.getStringArray(ActivityFragment.KEY_MEDIACMDPARAMS);
        boolean fullScreen = params != null && params.length > 0 && Boolean.parseBoolean(params[0]);
        if (fullScreen) {
            requestedOrientationBeforeFullScreen = getRequestedOrientation();
            tabLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (mainTabs.size() >= 2) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(requestedOrientationBeforeFullScreen);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ForumUtil.removeBackToGame(this);
        if (redDots.contains(bigCenterRound)) {
            bigCenterRound = null;
        }
        openCount--;
        // 用户中心关闭后恢复悬浮窗（CLEAR_TOP重建时新页面还在，不恢复）
        if (showFloatWindow && openCount == 0 && isFinishing()) {
            startService(new Intent(this, FloatWindowService.class));
        }
    }
}
