package com.calrarex.pay.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.IntentDataMain;
import com.calrarex.pay.pa.dto.SdkMainBean;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static singleton; the Context passed to getInstance() is kept in a static field and is what
 * getMainTabs() uses to read preferences.
 */
public class IntentUtil {
	/**
	 * Overwritten on every getInstance() call, so it always holds the most recently passed
	 * Context.
	 */
	private static Context mContext;
	final static String PREFIX_PACONTENT = "pacontent://";
	final static String PREFIX_PAHTTP = "pahttp://";
	final static String PREFIX_HTTP = "http";

	/**
	 * Fixed set of built-in tab icons; each constant carries a two-element array of main-screen
	 * drawables, one shortcut drawable, and a two-element array of shortcut drawables. In every
	 * constant the name string equals the constant's own identifier, so name() and getName()
	 * return the same text.
	 */
	public enum MainShortcutIcon {
		account("account", new int[]{
				R.drawable.papasdk_mg_main_account_normal,
				R.drawable.papasdk_mg_main_account_selected},
				R.drawable.papasdk_account_papa,
				new int[]{
						R.drawable.papasdk_account_normal_papa,
						R.drawable.papasdk_account_pressed_papa
				}),
		gift("gift", new int[]{
				R.drawable.papasdk_mg_main_gift_normal,
				R.drawable.papasdk_mg_main_gift_selected,
		},
				R.drawable.papasdk_gift_papa,
				new int[]{
						R.drawable.papasdk_gift_normal_papa,
						R.drawable.papasdk_gift_pressed_papa
				}
				),
		forum("forum", new int[]{
				R.drawable.papasdk_mg_main_forum_normal,
				R.drawable.papasdk_mg_main_forum_selected,

		},
				R.drawable.papasdk_community_papa,
				new int[]{
						R.drawable.papasdk_community_normal_papa,
						R.drawable.papasdk_community_pressed
				}),
		activityx("activityx", new int[]{
				R.drawable.papasdk_mg_main_activity_normal,
				R.drawable.papasdk_mg_main_activity_selected},
				R.drawable.papasdk_activity_papa,
				new int[]{
						R.drawable.papasdk_activity_normal_papa,
						R.drawable.papasdk_activity_pressed_papa
				}),
		raiders("raiders", new int[]{
				R.drawable.papasdk_mg_main_strategy_normal,
				R.drawable.papasdk_mg_main_strategy_selected,
		},
				R.drawable.papasdk_strategy_papa,
				new int[]{
						R.drawable.papasdk_strategy_normal_papa,
						R.drawable.papasdk_strategy_pressed_papa,
				}
				),
		customer("customer", new int[]{
				R.drawable.papasdk_mg_main_customer_normal,
				R.drawable.papasdk_mg_main_customer_selected
		},
				R.drawable.papasdk_customer_papa,
				new int[]{
						R.drawable.papasdk_customer_normal_papa,
						R.drawable.papasdk_customer_pressed_papa,
				}
				),
		help("help", new int[]{
				R.drawable.papasdk_mg_main_help_normal,
				R.drawable.papasdk_mg_main_help_selected,
		},
				R.drawable.papasdk_help_papa,
				new int[]{
						R.drawable.papasdk_help_normal_papa,
						R.drawable.papasdk_help_pressed_papa
				}
				),
		consulting("consulting", new int[]{
				R.drawable.papasdk_mg_main_consulting_normal,
				R.drawable.papasdk_mg_main_consulting_selected,
		},
				R.drawable.papasdk_consulting_papa,
				new int[]{
						R.drawable.papasdk_consulting_normal_papa,
						R.drawable.papasdk_consulting_pressed_papa
				}),
		news("news", new int[]{
				R.drawable.papasdk_mg_main_news_normal,
				R.drawable.papasdk_mg_main_news_selected
		},
				R.drawable.papasdk_news_papa,
				new int[]{
						R.drawable.papasdk_news_normal_papa,
						R.drawable.papasdk_news_pressed_papa
				}),
		funny("funny", new int[]{
				R.drawable.papasdk_mg_main_funny_normal,
				R.drawable.papasdk_mg_main_funny_selected,
		},
				R.drawable.papasdk_funny_papa,
				new int[]{
						R.drawable.papasdk_funny_normal_papa,
						R.drawable.papasdk_funny_pressed_papa,
				}),
		lottery("lottery", new int[]{
				R.drawable.papasdk_mg_main_lottery_normal,
				R.drawable.papasdk_mg_main_lottery_selected
		},
				R.drawable.papasdk_lottery_papa,
				new int[]{
						R.drawable.papasdk_lottery_normal_papa,
						R.drawable.papasdk_lottery_pressed_papa,
				}
				),
		live("live", new int[]{
				R.drawable.papasdk_mg_main_live_normal,
				R.drawable.papasdk_mg_main_live_selected,
		},
				R.drawable.papasdk_live_papa,
				new int[]{
						R.drawable.papasdk_live_normal_papa,
						R.drawable.papasdk_live_pressed_papa
				});

		String name;
		int[] mainIconIds;
		int shortcutSelector;
		int[] shortIcons;

		MainShortcutIcon(String name, int[] mainIconIds,int shortcutSelector, int[] shortIcons) {
			this.name = name;
			this.mainIconIds = mainIconIds;
			this.shortIcons = shortIcons;
			this.shortcutSelector = shortcutSelector;
		}

		public String getName() {
			return name;
		}

		public int[] getMainIconIds() {
			return mainIconIds;
		}

		public int getShortcutSelector() {
			return shortcutSelector;
		}

		public int[] getShortIconsSelector() {
			return shortIcons;
		}
	}


	/**
	 * Tab entry whose fields come from the SdkMainBean JSON, plus a built-in icon that
	 * getMainTabs() attaches only for predefined entries.
	 */
	public static class MainTabBean extends SdkMainBean {

		MainShortcutIcon mainShortcutIcon;

		public MainShortcutIcon getMainShortcutIcon() {
			return mainShortcutIcon;
		}

		public void setMainShortcutIcon(MainShortcutIcon mainShortcutIcon) {
			this.mainShortcutIcon = mainShortcutIcon;
		}

		/**
		 * Only the type "predefine" gives true; "customize", null and any other value give false.
		 */
		public boolean isPredefine() {
			boolean result = false;
			if ("customize".equals(getType())) {
				result = false;
			} else if ("predefine".equals(getType())) {
				result = true;
			}
			return result;
		}

		/**
		 * Linear search over the enum by its name string; returns null for an empty name or when
		 * nothing matches, e.g. "gift" gives MainShortcutIcon.gift and "shop" gives null.
		 */
		public static MainShortcutIcon getPredefineIconByName(String name) {
			MainShortcutIcon result = null;
			if (StringUtils.isEmpty(name)) {
				return null;
			}
			for (int i = 0; i < MainShortcutIcon.values().length; i++) {
				if (name.equals(MainShortcutIcon.values()[i].getName())) {
					result = MainShortcutIcon.values()[i];
					break;
				}
			}
			return result;
		}

	}

	/**
	 * The context argument replaces the stored one even when the instance already exists, so later
	 * getMainTabs() calls read preferences through this context.
	 */
	public static IntentUtil getInstance(Context ctx) {
		mContext = ctx;
		if (instance == null)
			instance = new IntentUtil();
		return instance;
	}

	private static IntentUtil instance;

	/**
	 * Never returns null: an exception stops the loop and returns the tabs built so far, which may
	 * be an empty list.
	 */
	public List<MainTabBean> getMainTabs() {
		List<MainTabBean> ret = new ArrayList<>();
		try {
			List<SdkMainBean> sdkMainBeen = PrefUtil
					.getInstance(mContext).getSdkMain();
			if (sdkMainBeen != null) {
				for (int i = 0; i < sdkMainBeen.size(); i++) {
					SdkMainBean bean = sdkMainBeen.get(i);
					// Serializing the stored bean and reading it back as a MainTabBean copies all
					// its JSON fields into the subclass type.
					String beanStr = JsonMapper.getInstance().toJson(bean);
					MainTabBean tabBean = JsonMapper.getInstance()
							.fromJson(beanStr, MainTabBean.class);
					if (tabBean.isPredefine()) {
						for (int j = 0; j < MainShortcutIcon.values().length; j++) {
							MainShortcutIcon shortcutIcon = MainShortcutIcon.values()[j];
							// Matches the stored icon against the enum identifier; a predefined
							// tab with an unknown icon keeps a null shortcut icon but is still
							// added.
							if(shortcutIcon.name().equals(bean.getIcon())){
								tabBean.setMainShortcutIcon(shortcutIcon);
								break;
							}
						}
						
					}
					ret.add(tabBean);
				}
			} else {
				// No stored tab configuration, so three defaults are used in the order gift,
				// account, forum; their positions 0, 1 and 2 become the tab keys used by
				// doGoPapaActivity() and goMGMainActivityAccount().
				MainTabBean gift = new MainTabBean();
				gift.setMainShortcutIcon(MainShortcutIcon.gift);
				gift.setType("predefine");
				gift.setName("礼包");
				gift.setIcon("gift");
				gift.setAction("pacontent://main?content=gift");
				ret.add(gift);

				MainTabBean account = new MainTabBean();
				account.setMainShortcutIcon(MainShortcutIcon.account);
				account.setType("predefine");
				account.setName("账号");
				account.setIcon("account");
				account.setAction("pacontent://main?content=account");
				ret.add(account);
				Log.e("TAG--","1111");
				MainTabBean forum = new MainTabBean();
				forum.setMainShortcutIcon(MainShortcutIcon.forum);
				forum.setType("predefine");
				forum.setName("社区");
				forum.setIcon("forum");
				forum.setAction("pacontent://main?content=forum");
				ret.add(forum);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * Links matching none of the three prefixes, and empty links, do nothing.
	 */
	public void start(Context mContext,String paurl){
		if(StringUtils.isEmpty(paurl)){
			return;
		}
		String action = "";
		if (paurl.startsWith(PREFIX_PACONTENT)) {
			action = paurl.substring(PREFIX_PACONTENT.length(), paurl.length());
			goPapaActivity(mContext, action, paurl);
		} else if (paurl.startsWith(PREFIX_PAHTTP)) {
			action = paurl.substring(PREFIX_PAHTTP.length(), paurl.length());
			String url = action;
			try {
				url = URLDecoder.decode(url, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			goShareWebActivity(mContext, url);
		} else if (paurl.startsWith(PREFIX_HTTP)) {
			int firstIndext = paurl.indexOf("&");
			if (firstIndext > 0) {
				action = paurl.substring(firstIndext);
			} else {
				action = paurl.substring(paurl.length());
			}
			String url = paurl;
			try {
				url = URLDecoder.decode(url, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			goSysBrowser(mContext, url);
		}
	}


	/**
	 * Needs a "?" in the action; "main" alone returns without navigating.
	 * "main?content=gift&typeIcon=gift" splits into target "main" and a map {content=gift,
	 * typeIcon=gift}. Text after a second "?" is ignored, since only the first two split parts are
	 * read.
	 */
	public void goPapaActivity(Context ctx, String action, String url) {
		try {
			if (StringUtils.isEmpty(action)) {
				return;
			}
			String[] linkVal = null;
			if (action.contains("?")) {
				linkVal = action.split("\\?");
			}
			if (linkVal == null) {
				return;
			}
			String link;
			String params;
			Map<String, String> kvs = null;
			if (linkVal.length > 1)
			{
			   link = linkVal[0];
			   params = linkVal[1];
			   // With "main?" the split yields a single part, so the params map stays null.
			   kvs = parsePapaParams(params);
			}
			else
			{
				link = linkVal[0];
			}
			doGoPapaActivity(ctx, url, link, kvs);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the target name; unknown names only reach the final reset of PPayCenter.sk_id.
	 */
	public void doGoPapaActivity(Context ctx, String actionUrl, String activity, Map<String, String> params) {
		if (ctx == null||StringUtils.isEmpty(activity)) {
			return;
		}
		if (activity.equals("main")) {
			// Tab 0 is the fallback when no tab matches.
			int id=0;
			for(int i=0;getMainTabs()!=null&&i<getMainTabs().size();i++){
				String jump= getMainTabs().get(i).getAction();
				String icon=getMainTabs().get(i).getIcon();
				if(jump!=null&&jump.equals(actionUrl)){
					id=i;
					break;
				}else {
					String type=params.get("typeIcon");
					if(StringUtils.isNotEmpty(type)&&StringUtils.isNotEmpty(icon)&&type.equals(icon)){
						id=i;
						break;
					}

				}
			}

			Intent intent = new Intent(ctx, MGMainActivity.class);
			// CLEAR_TOP makes an existing MGMainActivity instance come to the top of its task
			// instead of a second copy being stacked above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// MGMainActivity receives the tab index as a string extra, e.g. "1".
			intent.putExtra("key", id + "");
			ctx.startActivity(intent);

		} else if (activity.equals("forumDetial")) {
			String intentValue = params.get("content");
			if (StringUtils.isNotEmpty(intentValue)) {
				ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
				bean.setPid(Integer.parseInt(intentValue));
			}
		}
		else if(activity.equals("papaInstall")){
			String extral=params.get("extral");
			checkappNeedInstall(ctx);
			intentPapa(ctx, "", extral);

		}else if (activity.equals("startPapa")) {
			String extral=params.get("extral");
			intentPapa(ctx, "", extral);
			checkappNeedInstall(ctx);
		}
		else if (activity.equals("startPapaFromData")) {
			// "content" is a JSON IntentDateBean for intentPapa(); "extral" is the extra data
			// string; "completAccount" picks the account-completion dialog for guest accounts.
			String intentValue = params.get("content");
			String extral=params.get("extral");
			String completAccount=params.get("completAccount");
			checkappNeedInstall(ctx);
			if(StringUtils.isNotEmpty(intentValue)) {
				AccountBean accountBean=AccountUtil.getInstance(ctx).getAccountData();
				//游客账号走补全流程
				if(accountBean.getAccount_type()==2){
					if(!StringUtils.isEmpty(completAccount)&&!"0".equals(completAccount)){
						//0，普通游客；1，可以绑定手机号的游客；2，绑定qq号的的登录的游客
						if("1".equals(completAccount)){

							DialogUtils.createCompletAccountDialog(ctx,false,intentValue,extral).
									show();
						}else  if("2".equals(completAccount)){
							DialogUtils.createCompletAccountDialog(ctx,true,intentValue,extral).
									show();

						}else{
							intentPapa(ctx, intentValue, extral);

						}
					}else{
						intentPapa(ctx, intentValue, extral);

					}

				}else{
					intentPapa(ctx, intentValue, extral);

				}

			}else {
				// No content, so intentPapa() builds its default link data.
				intentPapa(ctx, "", extral);
			}
		}else if (activity.equals("startQQ")) {
			String intentValue = params.get("content");
			if(StringUtils.isNotEmpty(intentValue)) {
				try {
					// The "content" value is put into the chat URI as is; a missing handler app
					// throws, which is caught and logged.
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + intentValue + "&version=1";
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}
		else if (activity.equals("startQQGroup")) {
			String intentValue = params.get("content");
			if(StringUtils.isNotEmpty(intentValue)) {
				joinQQGroup(ctx, intentValue);
			}
		}
		// Runs after any target value, so a pending sk_id never carries over to the next link.
		PPayCenter.sk_id=0;
		
	}

	/**
	 * The group key is appended to an already URL-encoded inner URL, so it must itself be
	 * URL-safe. NEW_TASK lets this start from a non-Activity context.
	 */
	public boolean joinQQGroup(Context context, String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	/**
	 * Same parsing as goPapaActivity() but only returns the parameter map: null for an empty
	 * action, an action without "?", or nothing after it.
	 */
	public Map<String, String> getActionParams(String action){
		if (StringUtils.isEmpty(action)) {
			return null;
		}

		String link;
		String params;
		Map<String, String> kvs = null;
		try {
			String[] linkVal = null;
			if (action.contains("?")) {
				linkVal = action.split("\\?");
			}
			if (linkVal == null) {
				return null;
			}
			if (linkVal.length > 1)
			{
				link = linkVal[0];
				params = linkVal[1];
				kvs = parsePapaParams(params);
			}
			else
			{
				link = linkVal[0];
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return kvs;
	}

	/**
	 * Splits on "&" and merges each piece's map; a repeated key keeps the later value, and empty
	 * pieces from "a=1&&b=2" are skipped. Example: "content=12&extral=x" gives {content=12,
	 * extral=x}. Empty input returns null rather than an empty map.
	 */
	public Map<String, String> parsePapaParams(String params) {
		if (StringUtils.isEmpty(params)) {
			return null;
		}
		Map<String, String> ret = new HashMap<>();
		if (params.contains("&")) {
			String[] paramUnits = params.split("&");
			for (int i = 0; i < paramUnits.length; i++) {
				String units = paramUnits[i];
				Map<String, String> unitMap = parseParamUnit(units);
				if (unitMap != null) {
					ret.putAll(unitMap);
				}
			}
		} else {
			Map<String, String> unitMap = parseParamUnit(params);
			if (unitMap != null) {
				ret.putAll(unitMap);
			}
		}
		return ret;
	}

	/**
	 * Cuts each piece at "=": "a=b" gives {a=b}, "flag" gives {flag=""}, "a=" gives {a=""} because
	 * split drops the trailing empty part, and "a=b=c" keeps only "b" as the value. Values are not
	 * URL-decoded here.
	 */
	private Map<String, String> parseParamUnit(String unitKV) {
		if (StringUtils.isEmpty(unitKV)) {
			return null;
		}
		Map<String, String> ret = new HashMap<>();
		if (!unitKV.contains("&")) {
			String key = "";
			String val = "";
			if (unitKV.contains("=")) {
				String[] kvs = unitKV.split("=");
				if (kvs.length > 1) {
					key = kvs[0];
					val = kvs[1];
				} else {
					key = kvs[0];
				}
			} else {
				key = unitKV;
			}
			ret.put(key, val);
		}
		return ret;
	}

	/**
	 * Handing the URL to ACTION_VIEW lets Android choose the app that opens it; failures such as
	 * no matching app are logged and ignored.
	 */
	public void goSysBrowser(Context ctx, String url) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a plain URL in an IntentDateBean with link_type 4 and the URL as the link value, the
	 * form ShareWebActivity reads from the "key_intentdate" extra.
	 */
	public void goShareWebActivity(Context ctx, String url) {
		IntentDateBean bean = new IntentDateBean();
		bean.setLink_type(4);
		bean.setLink_type_val(url);
		goShareWebActivity(ctx, bean);
	}

	public void goShareWebActivity(Context ctx, IntentDateBean bean) {
		Intent intent = new Intent(ctx, ShareWebActivity.class);
		intent.putExtra("key_intentdate", bean);
		ctx.startActivity(intent);
	}

	/**
	 * The tab index is passed as a string extra, the same form doGoPapaActivity() uses.
	 */
	public void goMGMainActivity(Context ctx, int tab) {
		Intent intent = new Intent(ctx, MGMainActivity.class);
		intent.putExtra("key", tab + "");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	/**
	 * Opens the first tab that is both predefined and uses the "account" icon, e.g. index 1 with
	 * the default tabs; if there is none, tab 0 opens.
	 */
	public void goMGMainActivityAccount(Context ctx) {
		List<MainTabBean> mainTabs = getMainTabs();
		if (null == mainTabs) return;
		boolean intented = false;
		for (int i = 0; i < mainTabs.size(); i++) {
			MainTabBean mainTabBean = mainTabs.get(i);
			if ("account".equals(mainTabBean.getIcon()) && "predefine".equals(mainTabBean.getType())) {
				goMGMainActivity(ctx, i);
				intented = true;
				break;
			}
		}
		if (!intented) {
			goMGMainActivity(ctx,0);
		}
	}

	/**
	 * Payment handoff. When the target package is installed it is launched with link_type 3,
	 * jump_type 10 and object "payNow" or "payStart", plus the order JSON. Otherwise the bundled
	 * asset is unpacked and installed, or failing that a configured download page is opened.
	 */
	public void intentPapaAppPay(Context context, boolean isRecharge, String orderJson) {
		try {
			
			boolean isInstal = false;
			boolean hasApk=false;

			isInstal = SystemInfoUtils.isAppInstalled(context,
					"com.join.mgps.activity");
			if (!isInstal) {
				try {
					// Opening the asset and closing it at once only tests that "papadata.zip"
					// exists; an exception means it is absent.
					InputStream inputStream = context.getAssets().open(
							"papadata.zip");
					inputStream.close();
					hasApk = true;
				} catch (Exception e) {
					e.printStackTrace();
					hasApk = false;
				}
			}
		if (isInstal) {
				Intent mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setAction("com.papa.intent.activity.view.action");
				mIntent.setPackage("com.join.mgps.activity");
				mIntent.addCategory(Intent.CATEGORY_DEFAULT);
				IntentDateBean intentDateBean = new IntentDateBean();

				intentDateBean.setLink_type(3);
				intentDateBean.setJump_type(10);
				if(isRecharge){
					intentDateBean.setObject("payNow");
				}else {
					intentDateBean.setObject("payStart");
				}
				IntentDataMain intentDataMain = new IntentDataMain();
				intentDataMain.setAppkey(PPayCenter.getAppKey());
				intentDataMain.setPackageName(context.getPackageName());
				intentDataMain.setData(orderJson);
				AccountBean accountBean= AccountUtil.getInstance(context).getAccountData();
				// Guest accounts (type 2) get a toast and the account tab instead of the payment
				// launch, and the method returns before any intent is sent.
				if(accountBean.getAccount_type()==2){
					ToastUtils.getInstance(context).showToastSystem("你是游客账户不能充值，请绑定手机砖为正式账户");
					goMGMainActivityAccount(context);
					return;
				}
				intentDataMain.setAccountBean(accountBean);
				intentDataMain.setIntentDateBean(intentDateBean);
				// Two extras are sent: the whole wrapper (app key, package name, data, account,
				// link bean) as "intentDataJsonV3", and the link bean alone as "intentDataJson".
				mIntent.putExtra("intentDataJsonV3", JsonMapper.getInstance().toJson(intentDataMain));
				mIntent.putExtra("intentDataJson", JsonMapper.getInstance().toJson(intentDateBean));
				context.startActivity(mIntent);
				ToastUtils.getInstance(context).showToastSystem("正在启动悟饭游戏厅");
			}else if (hasApk) {
				PapaPlugin.unzipDataAndInstallPapa(context);
			} else {
				String appurl=MetaUtils.getDownAppUrl(context);
				if(StringUtils.isNotEmpty(appurl)) {
					// getInstance(context) here also replaces the stored static context.
					IntentUtil.getInstance(context).
							goShareWebActivity(context, appurl);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未安装悟饭游戏厅但带有安装包时，上报安装统计并清空 sk_id
	 * @param context
     */
	private void  checkappNeedInstall(Context context){
		try {

			boolean isInstal = false;
			boolean hasApk = false;

			isInstal = SystemInfoUtils.isAppInstalled(context,
					"com.join.mgps.activity");
			if (!isInstal) {
				try {
					InputStream inputStream = context.getAssets().open(
							"papadata.zip");
					inputStream.close();
					hasApk = true;
				} catch (Exception e) {
					e.printStackTrace();
					hasApk = false;
				}
			}
			if (isInstal) {
			}else if (hasApk) {
				// A zero sk_id is treated as nothing to report; the id is cleared after the check
				// whether or not a report was sent.
				if(PPayCenter.sk_id!=0){
					StatFactory.installApp(context, PPayCenter.sk_id);
				}
				PPayCenter.sk_id=0;

			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * A null extJson is sent as an empty string. A non-empty intentJson is parsed as the
	 * IntentDateBean to send; otherwise a default with link_type 3 and jump_type 1 is built.
	 * Unlike intentPapaAppPay(), guest accounts are not blocked here.
	 */
	public void intentPapa(Context context, String intentJson, String extJson) {
		try {
			if(extJson==null){
				extJson="";
			}
			boolean isInstal = false;
			boolean hasApk = false;

			isInstal = SystemInfoUtils.isAppInstalled(context,
					"com.join.mgps.activity");
			if (!isInstal) {
				try {
					InputStream inputStream = context.getAssets().open(
							"papadata.zip");
					inputStream.close();
					hasApk = true;
				} catch (Exception e) {
					e.printStackTrace();
					hasApk = false;
				}
			}
			if (isInstal) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("com.papa.intent.activity.view.action");
				intent.setPackage("com.join.mgps.activity");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				IntentDateBean intentDateBean=null;
				if(StringUtils.isNotEmpty(intentJson)) {
					intentDateBean = JsonMapper.getInstance()
							.fromJson(intentJson, IntentDateBean.class);
				}else{
					intentDateBean=new IntentDateBean();
					intentDateBean.setLink_type(3);
					intentDateBean.setJump_type(1);
				}

				IntentDataMain intentDataMain=new IntentDataMain();
				intentDataMain.setAppkey(PPayCenter.getAppKey());
				intentDataMain.setPackageName(context.getPackageName());
				intentDataMain.setData(extJson);
				AccountBean accountBean= AccountUtil.getInstance(context).getAccountData();
				intentDataMain.setAccountBean(accountBean);
				intentDataMain.setIntentDateBean(intentDateBean);
				intent.putExtra("intentDataJsonV3",JsonMapper.getInstance().toJson(intentDataMain));
				intent.putExtra("intentDataJson",JsonMapper.getInstance().toJson(intentDateBean));
				// Here the toast is shown before startActivity; intentPapaAppPay() shows it after.
				ToastUtils.getInstance(context).showToastSystem("正在启动悟饭游戏厅");
				context.startActivity(intent);
			} else if (hasApk) {
				PapaPlugin.unzipDataAndInstallPapa(context);
			} else {
				// Neither installed nor bundled: the download page is opened only when a URL is
				// configured, otherwise nothing happens.
				String appurl=MetaUtils.getDownAppUrl(context);
				if(StringUtils.isNotEmpty(appurl)) {
					IntentUtil.getInstance(context).
							goShareWebActivity(context, appurl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 是否有悟饭游戏厅 如果没有 安装悟饭游戏厅
	 * @param context
     */
	public static void firstStartInstallApp(Context context){
		try {

			boolean isInstal = false;
			boolean hasApk = false;

			// Same installed-or-bundled test as the other launch paths, with no launch, no
			// statistics and no download page.
			isInstal = SystemInfoUtils.isAppInstalled(context,
					"com.join.mgps.activity");
			if (!isInstal) {
				try {
					InputStream inputStream = context.getAssets().open(
							"papadata.zip");
					inputStream.close();
					hasApk = true;
				} catch (Exception e) {
					e.printStackTrace();
					hasApk = false;
				}
			}
			// Nothing to do when the package is already installed.
			if (isInstal) {
			}else if (hasApk) {
				PapaPlugin.unzipDataAndInstallPapa(context);

			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
