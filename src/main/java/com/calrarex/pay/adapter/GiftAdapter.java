/*
 * Renders one ListView of mixed rows from a list of ViewBean entries, each pairing a ViewType code
 * with a payload object: forum and gift tab strips, the parts of a post, comments and their
 * replies, member sections, gift and held-gift entries, and a loading footer. getView switches on
 * the code and hands off to a per-type builder. Each builder inflates its layout on first use,
 * caches the child views in a ViewHolder stored as the row's tag, and then rebinds the fields from
 * the payload so a recycled row does not show the previous row's state. Most taps, long presses
 * and popup buttons are passed on as ids to the single IForumListener given to setForumListener,
 * and each such call is skipped while no listener is set. Beyond the row list, the shared state is
 * a per-URL cache of measured image sizes, lazily computed default image sizes, and two popup
 * windows that are created once and reused for every comment.
 */
package com.calrarex.pay.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.calrarex.pay.R;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.activity.GiftMainFragment;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.SlidingTabGiftLayout;
import com.calrarex.pay.widget.transform.GlideRoundTransform;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
    /**
     * Row model: entry i is list position i. Each entry's getType selects the builder in getView,
     * and its getObj is the payload that builder casts, so the two must agree. A mismatched
     * payload throws ClassCastException inside the builder's try, and the row comes back without
     * fresh data.
     */
    private List<ViewBean> itemBeans;
    private Context mContext;

    /**
     * Keeps the Context for inflating every row layout, reading resources and display metrics, and
     * building the two comment popups. The row list starts empty, so getCount is 0 until setItems
     * is called.
     */
    public GiftAdapter(Context context) {
        mContext = context;
        itemBeans = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (itemBeans != null) {
            return itemBeans.size();
        }
        return 0;
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it reach the adapter, but
     * the list only redraws after the caller calls notifyDataSetChanged.
     */
    public List<ViewBean> getItemBeans() {
        return itemBeans;
    }

    /**
     * Replaces the rows with the entries of the given list, copied into the adapter's own list. A
     * null argument is ignored and the current rows stay. The ListView is not notified here, so
     * callers must call notifyDataSetChanged afterwards for the change to show.
     */
    public void setItems(List<ViewBean> items) {
        if (items == null) return;
        if (itemBeans == null) {
            itemBeans = new ArrayList<>();
        }
        itemBeans.clear();
        itemBeans.addAll(items);
    }

    /**
     * Returns the payload, not the ViewBean; every builder casts it to its own ViewBean nested
     * class. A position outside 0..size-1 throws IndexOutOfBoundsException from the list.
     */
    @Override
    public Object getItem(int position) {
        if (itemBeans != null) {
            return itemBeans.get(position).getObj();
        }
        return null;
    }

    /**
     * Ids are plain positions, so the same id can name a different row after setItems.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must stay one more than the highest code in ViewType. ListView sizes its recycler by this
     * count and expects every type code to be below it; with the current codes that is 31 (codes 0
     * through 30).
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.VIEW_TYPE_COUNT;
    }

    /**
     * Feeds the recycler. ListView only offers a convertView that was built for the same code,
     * which lets each builder cast getTag to its own holder class without checking. The -1
     * fallback is AdapterView's ignore value, and rows with it are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        if (itemBeans != null) {
            ViewBean bean = itemBeans.get(position);
            return bean.getType();
        }
        return -1;
    }

    /**
     * Dispatches on the row's type code. Each branch returns either a newly inflated view or the
     * recycled one with fresh data. A code that matches no branch gets convertView back exactly as
     * it was passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == ViewType.POST_TOP) {
            convertView = getPostTopView(position, convertView, parent);
        } else if (type == ViewType.POST_HEADER) {
            convertView = getPostHeaderView(position, convertView, parent);
        } else if (type == ViewType.POST_SUBJECT) {
            convertView = getPostSubjectView(position, convertView, parent);
        } else if (type == ViewType.POST_MESSAGE) {
            convertView = getPostMessageView(position, convertView, parent);
        } else if (type == ViewType.POST_IMAGE_THUMBNAIL) {
            convertView = getPostImageThumbnailView(position, convertView, parent);
        } else if (type == ViewType.POST_VIDEO_THUMBNAIL) {
            convertView = getPostVideoThumbnailView(position, convertView, parent);
        } else if (type == ViewType.POST_IMAGE) {
            convertView = getPostImageView(position, convertView, parent);
        } else if (type == ViewType.POST_VIDEO) {
            convertView = getPostVideoView(position, convertView, parent);
        } else if (type == ViewType.POST_GAME) {
            convertView = getPostGameView(position, convertView, parent);
        } else if (type == ViewType.POST_FOOTER) {
            convertView = getPostFooterView(position, convertView, parent);
        } else if (type == ViewType.POST_PROFILE) {
            convertView = getPostProfileView(position, convertView, parent);
        } else if (type == ViewType.FOTUM_ITEM) {
            convertView = getForumItemView(position, convertView, parent);
        } else if (type == ViewType.GIFT_TAB) {
            convertView = getGiftTabView(position, convertView, parent);
        } else if (type == ViewType.GIFT_LOADING_UI) {
            convertView = getGiftLoadingUiView(position, convertView, parent);
        } else if (type == ViewType.FOTUM_TAB) {
            convertView = getForumTabView(position, convertView, parent);
        } else if (type == ViewType.MEMBER_MY) {
            convertView = getMemberMyView(position, convertView, parent);
        } else if (type == ViewType.MEMBER_MODERATORS) {
            convertView = getMemberModeratorsView(position, convertView, parent);
        } else if (type == ViewType.MEMBER_HEADER) {
            convertView = getMemberHeaderView(position, convertView, parent);
        } else if (type == ViewType.MEMBER_ITEM) {
            convertView = getMemberItemView(position, convertView, parent);
        } else if (type == ViewType.COMMENT_HEADER) {
            convertView = getCommentHeaderView(position, convertView, parent);
        } else if (type == ViewType.COMMENT_MESSAGE) {
            convertView = getCommentMessageView(position, convertView, parent);
        } else if (type == ViewType.COMMENT_IMAGE) {
            convertView = getCommentImageView(position, convertView, parent);
        } else if (type == ViewType.COMMENT_MESSAGE_REPLY) {
            convertView = getCommentMessageReplyView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_ADBLOCK) {
            convertView = getWelcomeAdblockView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_FORUM_HEADER) {
            convertView = getWelcomeForumHeaderView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_FORUM_FOOTER) {
            convertView = getWelcomeForumFooterView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_MY_FORUM) {
            convertView = getWelcomeMyForumView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_HOT_FORUM) {
            convertView = getWelcomeHotForumView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_TOPICS) {
            convertView = getWelcomeTopicsView(position, convertView, parent);
        } else if (type == ViewType.GIFT_ITEM) {
            convertView = getGiftItemView(position, convertView, parent);
        } else if (type == ViewType.GIFT_PACKAGE_ITEM) {
            convertView = getGiftPackageItemView(position, convertView, parent);
        }

        return convertView;
    }

    private View getWelcomeAdblockView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    private View getWelcomeTopicsView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Builds a gift row from either a ForumGiftBean or an OemOemBean payload. The action button's
     * look and action come from three inputs: the type code string, whether the gift was already
     * received, and the surplus amount. Once binding finishes, a tap on the row opens the gift
     * detail screen whatever the button does.
     */
    private View getGiftItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder.GiftItemViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.GiftItemViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.GiftItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_welcome_item_gift_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.forum_icon);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.sectionTitle);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tag = (ImageView) convertView.findViewById(R.id.tag);
            holder.giftDesc = (TextView) convertView.findViewById(R.id.giftDesc);
            holder.actionButton = (Button) convertView.findViewById(R.id.actionButton);
            convertView.setTag(holder);
        }
        try {
            // The cast and every field read sit inside the try. A wrong payload, a null field or
            // an amount that cannot be parsed is caught there, and the row keeps whatever it
            // showed from its last bind instead of crashing the list.
            final ViewBean.GiftItem item = (ViewBean.GiftItem) getItem(position);

            if (item.showSectionTitle) {
                holder.sectionTitle.setVisibility(View.VISIBLE);
            } else {
                holder.sectionTitle.setVisibility(View.GONE);
            }

            String iconUrl = "";
            String title = "";
            String desc = "";
            final String type;
            boolean isReceived = false;
            int amount = 0;
            String cdkIdO = "0";
            String url = "";
            // The forum gift bean takes precedence when both are set; each GiftItem constructor
            // fills only one of them. With neither set, the view is returned with only the section
            // title updated.
            ForumBean.ForumGiftBean giftBean = item.bean;
            OemBean.OemOemBean oemBean = item.oemBean;
            if (giftBean != null) {
                iconUrl = giftBean.getOem_icon();
                title = giftBean.getOem_name();
                desc = giftBean.getOem_title();
                type = giftBean.getOem_type();
                isReceived = giftBean.getReceive();
                // The surplus amount arrives as a string. Empty becomes 0, "12" becomes 12, and a
                // non-numeric value throws NumberFormatException, which the catch below handles.
                // Only types "1" and "5" use this count when choosing the button.
                amount = StringUtils.isEmpty(giftBean.getSurplus_amount()) ? 0 : Integer.parseInt(giftBean.getSurplus_amount());
                cdkIdO = giftBean.getId();
                url = giftBean.getLand_page_url();
            } else if (oemBean != null) {
                iconUrl = oemBean.getOem_icon();
                title = oemBean.getOem_name();
                desc = oemBean.getOem_title();
                type = oemBean.getOem_type();
                isReceived = oemBean.isReceive();
                amount = StringUtils.isEmpty(oemBean.getSurplus_amount()) ? 0 : Integer.parseInt(oemBean.getSurplus_amount());
                cdkIdO = oemBean.getOemId();
                url = oemBean.getLand_page_url();
            } else {
                return convertView;
            }

            // A missing type code stops binding after the section title, before the title,
            // description and button are touched.
            if (StringUtils.isEmpty(type)) {
                return convertView;
            }

            if (StringUtils.isEmpty(desc)) {
                desc = "";
            }

            // Effectively final copies, so the click listeners created below can capture the id
            // and the landing-page URL.
            final String cdkId = cdkIdO;
            final String papaUrl = url;

            int iconResId = R.drawable.papasdk_main_normal_icon;
            final Resources res = mContext.getResources();

            holder.title.setText(title);
            // The title colour is reset to the normal colour on every bind before the type check.
            // Without this, a recycled row that last showed type "3" or "4" would keep that
            // colour.
            holder.title.setTextColor(res.getColor(R.color.gift_type_normal));
            holder.giftDesc.setText(StringUtils.toDBC(desc));

            if (type.equals("3")) {
                holder.title.setTextColor(res.getColor(R.color.gift_type_exclusive));
                iconResId = R.drawable.papasdk_icon_oem_exclusive_default;
            } else if (type.equals("4")) {
                holder.title.setTextColor(res.getColor(R.color.gift_type_exchange));
                iconResId = R.drawable.papasdk_icon_oem_exchange_default;
            } else if (type.equals("2")) {
                iconResId = R.drawable.papasdk_icon_oem_new_gamer_default;
            } else if (type.equals("1") || type.equals("5")) {
                iconResId = R.drawable.papasdk_icon_oem_activity_default;
            }

            ImageLoader.loadAsBitmap(holder.icon, iconUrl);

            // Defaults that remain when no branch below overrides them. A received gift whose type
            // is neither "1" nor "5" shows the received drawable with an empty label.
            int resId = R.drawable.papasdk_received;
            String receiveText = "";
            View.OnClickListener mAcionListener = null;

            // Row tap action: opens the gift detail screen with an OemDetailBean that has only its
            // id filled in.
            mAcionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OemBean.OemDetailBean oemDetailBean = new OemBean.OemDetailBean();
                    oemDetailBean.setId(cdkId);
                    ForumUtil.goOemDetailActivity(v.getContext(), oemDetailBean);
                }
            };

            //set onclick
            View.OnClickListener mButtonListener = null;
            // Starts as the same detail-opening action. The branches below replace it only for
            // types "1" and "5", so for every other type the button behaves like a tap on the row.
            mButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OemBean.OemDetailBean oemDetailBean = new OemBean.OemDetailBean();
                    oemDetailBean.setId(cdkId);
                    ForumUtil.goOemDetailActivity(v.getContext(), oemDetailBean);
                }
            };

            // Button decision table. Not received, type other than 1/5: orange, receive label,
            // opens detail. Not received, type 1 or 5, amount above 0: orange (green for 5),
            // receive label, claims. Not received, type 1/5, amount 0 or less: gray, sold-out
            // label, opens detail. Received, type 1 or 5: orange, view label, calls
            // setOnReceiveCdk with 1. Received, other types: received drawable, no label, opens
            // detail.
            if (!isReceived) {
                if (!(type.equals("1") || type.equals("5"))) {
                    resId = R.drawable.papasdk_receive_orange;
                    receiveText = "领取";
                } else {
                    if (amount > 0) {
                        resId = R.drawable.papasdk_receive_orange;
                        if (type.equals("5")) {
                            resId = R.drawable.papasdk_receive_green;
                        }
                        receiveText = "领取";
                        // Claim action. It reads type again at click time from the captured final
                        // string. Type "1" claims at once through setOnReceiveCdk(cdkId, 0).
                        mButtonListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context ctx = v.getContext();
                                // Type "5" claims only when PapaPlugin.isIntallPapa reports true.
                                // Otherwise it calls PapaPlugin.unzipDataAndInstallPapa when
                                // PapaPlugin.existPapaData is true, or opens the landing-page URL
                                // in the system browser. Each of the two outcomes first records
                                // its own StatFactory event.
                                if (type.equals("5")) {
                                    if (PapaPlugin.isIntallPapa(ctx)) {
                                        StatFactory.clickExlusiveGiftGetIt(ctx);
                                        setOnReceiveCdk(cdkId, 0);
                                    } else {
                                        StatFactory.clickExclusiveGift(ctx);
                                        if (PapaPlugin.existPapaData(ctx)) {
                                            PapaPlugin.unzipDataAndInstallPapa(ctx);
                                        } else {
                                            IntentUtil.getInstance(ctx).goSysBrowser(ctx, papaUrl);
                                        }
                                    }
                                } else if (type.equals("1")) {
                                    setOnReceiveCdk(cdkId, 0);
                                }
                            }
                        };
                    } else {
                        // An exhausted gift keeps the detail-opening button action set above, so
                        // tapping the gray button still opens the detail screen.
                        resId = R.drawable.papasdk_receive_gray;
                        receiveText = "已领完";
                    }
                }
            } else {
                // Param 1, against 0 on the claim path, tells the listener that this is a look at
                // a code that was already received.
                if (type.equals("1") || type.equals("5")) {
                    resId = R.drawable.papasdk_receive_orange;
                    receiveText = "查看";
                    mButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setOnReceiveCdk(cdkId, 1);
                        }
                    };
                }
            }

            // Background, label and listener are set on every completed bind, which overwrites
            // whatever a recycled row carried.
            holder.actionButton.setBackgroundResource(resId);
            holder.actionButton.setText(receiveText);
            holder.actionButton.setOnClickListener(mButtonListener);

            // The row listener is set only when binding gets this far. A row that returned early
            // above keeps any row listener from its previous bind.
            if (convertView != null) {
                convertView.setOnClickListener(mAcionListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds a row for a gift the user already holds, showing its name, title and the code string
     * itself. Binding branches on isExpire alone: a live code gets a copy button, and an expired
     * one gets a gray label and a delete area.
     */
    private View getGiftPackageItemView(int position, View convertView, ViewGroup parent) {

        ViewHolder.GiftPackageItemViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.GiftPackageItemViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.GiftPackageItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_welcome_item_gift_package_item, null);
            holder.dividerTop = convertView.findViewById(R.id.dividerTop);
            holder.icon = (ImageView) convertView.findViewById(R.id.forum_icon);
            holder.name = (TextView) convertView.findViewById(R.id.forum_name);
            holder.desc = (TextView) convertView.findViewById(R.id.forumDescTv);
            holder.cdkNum = (TextView) convertView.findViewById(R.id.cdkNum);
            holder.deleteLayout = convertView.findViewById(R.id.deleteLayout);
            holder.actionButton = (Button) convertView.findViewById(R.id.actionButton);
            convertView.setTag(holder);
        }
        try {
            ViewBean.GiftPackageItem item = (ViewBean.GiftPackageItem) getItem(position);

            if (item.showDivider) {
                holder.dividerTop.setVisibility(View.VISIBLE);
            } else {
                holder.dividerTop.setVisibility(View.GONE);
            }

            // There is no null check on the bean or its type. A null bean or type code throws
            // inside the try and leaves the row as last bound.
            OemBean.OemOemBean bean = item.bean;
            String iconUrl = bean.getOem_icon();
            String title = bean.getOem_name();
            String desc = bean.getOem_title();
            String type = bean.getOem_type();
            final String cdkCode = bean.getCdk_code();
            final String cdkId = bean.getCdk_id();
            final String oemId = bean.getOemId();
            boolean isReceived = false;
            boolean expired = bean.isExpire();

            holder.name.setText(title);
            holder.desc.setText(desc);
            holder.cdkNum.setText(cdkCode);
            int iconResId;

            iconResId = R.drawable.papasdk_main_normal_icon;
            if (type.equals("3")) {
                iconResId = R.drawable.papasdk_icon_oem_exclusive_default;
            } else if (type.equals("4")) {
                iconResId = R.drawable.papasdk_icon_oem_exchange_default;
            } else if (type.equals("2")) {
                iconResId = R.drawable.papasdk_icon_oem_new_gamer_default;
            } else if (type.equals("1")) {
                iconResId = R.drawable.papasdk_icon_oem_activity_default;
            }

            ImageLoader.loadAsBitmap(holder.icon, iconUrl);

            int resId = R.drawable.papasdk_receive_gray;
            String receiveText = "";
            View.OnClickListener mAcionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            // Both branches set every listener and visibility they depend on, because rows are
            // recycled between live and expired codes. Clearing the button listener in the expired
            // branch stops an old copy action from carrying over to an expired row.
            if (!expired) {
                resId = R.drawable.papasdk_receive_orange;
                receiveText = "复制";
                holder.deleteLayout.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForumUtil.copyToClickBoard(v.getContext(), cdkCode);
                    }
                });
            } else {
                resId = R.drawable.papasdk_receive_gray;
                receiveText = "已过期";
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(null);
                // Deletion is left to the listener, which gets the cdk id (not the oem id used for
                // the detail screen). The adapter removes nothing itself.
                holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mForumListener != null) {
                            mForumListener.onOemDelete(cdkId);
                        }
                    }
                });
            }

            holder.actionButton.setBackgroundResource(resId);
            holder.actionButton.setText(receiveText);
            if (convertView != null) {
                // A tap on the row opens the detail screen keyed by oemId, whether or not the code
                // has expired.
                convertView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OemBean.OemDetailBean oemDetailBean = new OemBean.OemDetailBean();
                                oemDetailBean.setId(oemId);
                                ForumUtil.goOemDetailActivity(v.getContext(), oemDetailBean);
                            }
                        }
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    private View getWelcomeForumFooterView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    private View getWelcomeForumHeaderView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    private View getWelcomeHotForumView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    private View getWelcomeMyForumView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Binds the horizontal forum tab strip. The payload carries both the tab list and the strip's
     * last scroll state, so each rebind restores where the user had scrolled instead of going back
     * to the start.
     */
    private View getForumTabView(int position, View convertView, ViewGroup parent) {

        ViewHolder.ForumTabViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.ForumTabViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.ForumTabViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_forum_item_tab, null);
            holder.tabs = (SlidingTabForumLayout) convertView.findViewById(R.id.tabs);
            convertView.setTag(holder);
        }
        try {
            ViewBean.ForumTab item = (ViewBean.ForumTab) getItem(position);
            if (item == null) return convertView;
            if (item.tabBeans == null) return convertView;

            // Tabs stretch to fill the width only when there are few of them: 3 or 4 tabs expand,
            // while 5 or more keep their own width and scroll.
            int threshold = 4;
            if (item.tabBeans.size() <= threshold) {
                holder.tabs.setShouldExpand(true);
            } else {
                holder.tabs.setShouldExpand(false);
            }

            // Listener and items are applied and notifyDataSetChanged is called before the two
            // scroll calls. The saved child position and offset go in first, then scrollX as an
            // absolute horizontal View.scrollTo, so scrollX decides the final pixel position;
            // postInvalidate then requests a redraw.
            holder.tabs.setOnForumSlidingTabListener(item.slidingTabListener);
            holder.tabs.setItem(item.tabBeans);
            holder.tabs.notifyDataSetChanged();
            Logger.log("ForumAdapter", "item:",
                    "position=" + item.position,
                    "offset=" + item.offset,
                    "scrollX=" + item.scrollX);
            holder.tabs.scrollToChild(item.position, item.offset);
            holder.tabs.scrollTo(item.scrollX, 0);
            holder.tabs.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Same flow as getForumTabView, with the gift tab strip and the GiftTab payload: expand when
     * there are 4 tabs or fewer, then restore the saved child position, offset and scrollX.
     */
    private View getGiftTabView(int position, View convertView, ViewGroup parent) {

        ViewHolder.GiftTabViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder.GiftTabViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.GiftTabViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_gift_item_tab, null);
            holder.tabs = (SlidingTabGiftLayout) convertView.findViewById(R.id.tabs);
            convertView.setTag(holder);
        }
        try {
            ViewBean.GiftTab item = (ViewBean.GiftTab) getItem(position);
            if (item == null) return convertView;
            if (item.tabBeans == null) return convertView;

            int threshold = 4;
            if (item.tabBeans.size() <= threshold) {
                holder.tabs.setShouldExpand(true);
            } else {
                holder.tabs.setShouldExpand(false);
            }

            holder.tabs.setOnForumSlidingTabListener(item.slidingTabListener);
            holder.tabs.setItem(item.tabBeans);
            holder.tabs.notifyDataSetChanged();
            Logger.log("ForumAdapter", "item:",
                    "position=" + item.position,
                    "offset=" + item.offset,
                    "scrollX=" + item.scrollX);
            holder.tabs.scrollToChild(item.position, item.offset);
            holder.tabs.scrollTo(item.scrollX, 0);
            holder.tabs.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Footer row for paged loading. Every child is hidden first so a recycled footer never shows
     * its previous state. Then type 0 shows the loading layout, and type 1 shows the failure
     * layout, with the message only when it is not empty. Types 2 and 3, and any other value,
     * leave everything hidden.
     */
    private View getGiftLoadingUiView(int position, View convertView, ViewGroup parent) {

        ViewHolder.GiftLoadingUiViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.GiftLoadingUiViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.GiftLoadingUiViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_list_loading_footer, null);
            holder.loadingV = convertView.findViewById(R.id.loadingLayout);
            holder.loadingFailV = convertView.findViewById(R.id.loadingFailLayout);
            holder.relodingimag = (ImageView) convertView.findViewById(R.id.relodingimag);
            holder.lodingBackImage = (ImageView) convertView.findViewById(R.id.lodingBackImage);
            holder.setNetwork = (ImageView) convertView.findViewById(R.id.setNetwork);
            holder.failedMessage = (TextView) convertView.findViewById(R.id.failedMessage);
            holder.setting = (TextView) convertView.findViewById(R.id.setting);
            convertView.setTag(holder);
        }
        try {
            ViewBean.GiftLoadingUi item = (ViewBean.GiftLoadingUi) getItem(position);
            if (item == null) return convertView;

            String msg = item.msg;

            holder.loadingV.setVisibility(View.GONE);
            holder.loadingFailV.setVisibility(View.GONE);
            holder.relodingimag.setVisibility(View.GONE);
            holder.lodingBackImage.setVisibility(View.GONE);
            holder.setNetwork.setVisibility(View.GONE);
            holder.failedMessage.setVisibility(View.GONE);
            holder.setting.setVisibility(View.GONE);
            holder.setNetwork.setImageResource(R.drawable.papasdk_btn_refresh);
            holder.relodingimag.setImageResource(R.drawable.papasdk_icon_no_rec);

            if (item.type == 0) {
                holder.loadingV.setVisibility(View.VISIBLE);
            } else if (item.type == 1) {
                holder.loadingFailV.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(msg)) {
                    holder.failedMessage.setVisibility(View.VISIBLE);
                    holder.failedMessage.setText(msg);
                }
            } else if (item.type == 2) {
            } else if (item.type == 3) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private View getForumItemView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    private View getPostProfileView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Binds the author line of a post: nickname, time, avatar, pinned and moderator marks. The
     * extension area is hidden on every bind, and a tap anywhere on the row reports the post id
     * through onGoForumPost.
     */
    private View getPostHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostHeaderViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostHeaderViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_header, null);
            holder.dividerV = convertView.findViewById(R.id.forum_post_divider);
            holder.avatarV = (ImageView) convertView.findViewById(R.id.forum_post_avatar_src);
            holder.nicknameV = (TextView) convertView.findViewById(R.id.forum_post_nickname);
            holder.addTimeV = (TextView) convertView.findViewById(R.id.forum_post_add_time);
            holder.stickieV = (ImageView) convertView.findViewById(R.id.forum_post_stickie);
            holder.moderatorV = (ImageView) convertView.findViewById(R.id.forum_post_moderator);
            holder.forumExtFuncV = (RelativeLayout) convertView.findViewById(R.id.forumExtFunc);
            holder.flagBestAnswerV = (ImageView) convertView.findViewById(R.id.flagBestAnswer);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostHeader item = (ViewBean.PostHeader) getItem(position);
            if (item == null) return convertView;

            holder.forumExtFuncV.setVisibility(View.GONE);

            // Only solveFlag 1 shows the best-answer flag; 0 or any other value hides it.
            if (item.solveFlag == 1) {
                holder.flagBestAnswerV.setVisibility(View.VISIBLE);
            } else {
                holder.flagBestAnswerV.setVisibility(View.GONE);
            }

            if (item.removeDivider) {
                holder.dividerV.setVisibility(View.GONE);
            } else {
                holder.dividerV.setVisibility(View.VISIBLE);
            }

            holder.nicknameV.setText(item.nickName);
            // timestamps is multiplied by 1000 before formatting, so it is read as seconds:
            // 1500000000 becomes 1500000000000 milliseconds. The field is a long, so the product
            // cannot overflow an int.
            holder.addTimeV.setText(DateUtils.FormatForDownloadTime(item.timestamps * 1000));

            if (item.isTop) {
                holder.stickieV.setVisibility(View.VISIBLE);
            } else {
                holder.stickieV.setVisibility(View.GONE);
            }

            // Moderator rows change both the nickname colour and the badge. The else branch puts
            // back the normal colour for recycled rows.
            if (item.isModerator) {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname_moderator));
                holder.moderatorV.setVisibility(View.VISIBLE);
            } else {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname));
                holder.moderatorV.setVisibility(View.GONE);
            }

            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

            final int pid = item.pid;
            setOnGoFurumPost(convertView, pid);

            // forum ext func: delete
            setonDelete(holder.forumExtFuncV, pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds an embedded game card: name, description, size, icon and tag chips. The download
     * button's width is forced to 60dp on every bind.
     */
    private View getPostGameView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostGameViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostGameViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostGameViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_game, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.mgListviewItemIcon);
            holder.name = (TextView) convertView.findViewById(R.id.mgListviewItemAppname);
            holder.btn = (ImageView) convertView.findViewById(R.id.mgListviewItemInstall);
            holder.size = (TextView) convertView.findViewById(R.id.mgListviewItemSize);
            holder.describe = (TextView) convertView.findViewById(R.id.mgListviewItemDescribe);
            holder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            holder.tipsLayout = (LinearLayout) convertView.findViewById(R.id.tipsLayout);
            holder.appSize = (TextView) convertView.findViewById(R.id.appSize);
            holder.lodingInfo = (TextView) convertView.findViewById(R.id.loding_info);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBarZip = (ProgressBar) convertView.findViewById(R.id.progressBarZip);
            holder.line = convertView.findViewById(R.id.line);
            holder.relateLayoutApp = convertView.findViewById(R.id.relateLayoutApp);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostGame item = (ViewBean.PostGame) getItem(position);
            if (item == null) return convertView;

            final ForumBean.GameInfo gameInfo = item.gameInfo;

            holder.btn.setImageResource(R.drawable.papasdk_download_game);
            // dp to px with +1 before truncation: at density 3, (int)(180 + 1.0) = 181 px, and at
            // density 2 it is 121 px. The holder's existing RelativeLayout params are edited and
            // set back so the new width takes effect.
            int width = (int) (60 * mContext.getResources().getDisplayMetrics().density + 1.0f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btn.getLayoutParams();
            params.width = width;
            holder.btn.setLayoutParams(params);

            holder.name.setText(gameInfo.getGame_name());
            holder.describe.setText(gameInfo.getGame_desc());

            // The game size is a decimal count of megabytes: "12.5" becomes 12.5 × 1024 × 1024 =
            // 13107200 bytes before StringUtils.FormatFileSize. An empty size leaves the label as
            // it was on the previous bind. A non-numeric size throws NumberFormatException into
            // the catch.
            String gameSize = gameInfo.getGame_size();
            if (!StringUtils.isEmpty(gameSize)) {
                double appSizeDouble = Double.parseDouble(gameSize);
                long appSize = (long) (appSizeDouble * 1024 * 1024);
                String strSize = StringUtils.FormatFileSize(appSize);
                holder.size.setText(strSize);
            }

            ImageLoader.load(holder.icon, gameInfo.getGame_ico_remote(), new GlideRoundTransform(mContext, 4));

            List<ForumBean.GameInfo.GameTagInfo> tipBeans = gameInfo.getGame_tag_info();
            // Tag chips are rebuilt into tipsLayout by ForumUtil.addTipsInView from the game's tag
            // list.
            ForumUtil.addTipsInView(tipBeans, holder.tipsLayout, mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the post footer: forum name, view and comment counts, and the praise control. A tap on
     * the row opens the post, and a tap on the praise area goes through setOnPraise.
     */
    private View getPostFooterView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostFooterViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostFooterViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostFooterViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_footer, null);
            holder.fnameV = (TextView) convertView.findViewById(R.id.forum_name);
            holder.postViewV = (TextView) convertView.findViewById(R.id.forum_post_view);
            holder.postCommentV = (TextView) convertView.findViewById(R.id.forum_post_commit);
            holder.postPraiseV = (TextView) convertView.findViewById(R.id.forum_post_praise);
            convertView.setTag(holder);
        }
        try {

            final ViewBean.PostFooter item = (ViewBean.PostFooter) getItem(position);
            if (item == null) return convertView;

            // The divider is looked up by id on every bind, because the holder does not cache it.
            if (item.isShowFooterDivider) {
                convertView.findViewById(R.id.post_footer_divider).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.post_footer_divider).setVisibility(View.GONE);
            }

            holder.fnameV.setText(item.fname);
            // When the forum name is empty, its whole parent group is hidden, not just the text.
            if (StringUtils.isEmpty(item.fname)) {
                ((ViewGroup) holder.fnameV.getParent()).setVisibility(View.GONE);
            } else {
                ((ViewGroup) holder.fnameV.getParent()).setVisibility(View.VISIBLE);
            }

            ForumUtil.setTextViewValue(holder.postViewV, item.viewTotal + "", "0");
            ForumUtil.setTextViewValue(holder.postCommentV, item.commentTotal + "", "0");
            refreshPraiseView(convertView, item.isPraise, item.praiseTotal);

            final int pid = item.postId;
            ((View) holder.postPraiseV.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mForumListener != null) {
                        mForumListener.onPraise(pid);
                    }
                }
            });
            setOnGoFurumPost(convertView, pid);
            refreshPraiseView(((View) holder.postPraiseV.getParent()), item.isPraise, item.praiseTotal);

            // setOnPraise puts its own listener on the same praise parent that was given one a few
            // lines above, and a View keeps only one click listener. A tap on the praise area
            // therefore plays the scale animation and checks login before onPraise is called.
            setOnPraise(((View) holder.postPraiseV.getParent()), pid);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shows one full-width post image. If an earlier load cached a size for this URL, the
     * ImageView is sized up front and loaded directly. Otherwise a custom target sizes the view
     * from the decoded bitmap and caches that size, so later binds of the same URL get the right
     * height before the image arrives.
     */
    private View getPostImageView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostImageViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostImageViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostImageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_image, null);
            holder.imgV = (ImageView) convertView.findViewById(R.id.img);
            holder.imgTagGifV = (TextView) convertView.findViewById(R.id.img_tag_gif);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostImage item = (ViewBean.PostImage) getItem(position);
            if (item == null) return convertView;

            ImageParam p = getParam(item.imgUrl);
            if (p != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(p.width, p.height);
                holder.imgV.setLayoutParams(params);
                ImageLoader.load(holder.imgV, item.imgUrl);
            } else {
                // First load of this URL: the placeholder minimum height comes from
                // getDefaultHeightOfPostImage (full width / 1.5) until the bitmap arrives.
                displayImage(item.imgUrl, getPostImageViewTarget(item.imgUrl, holder.imgV));
            }

            //可点击查看大图
            ForumUtil.setShowLargeImagePreviwer(holder.imgV, item.imgIndex, item.imgUrlLarge);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shows a video cover at full width, with a fixed height from the 1.8 ratio. FIT_XY stretches
     * the cover to fill that box whatever its own proportions. A tap on the cover reports this
     * row's list position through onPlayVideo.
     */
    private View getPostVideoView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostVideoViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostVideoViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostVideoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_video, null);
            holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostVideo item = (ViewBean.PostVideo) getItem(position);
            if (item == null) return convertView;

            int itemHeight = getDefaultHeightOfPostVideo();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
            holder.coverV.setLayoutParams(params);

            final String url = item.videoUrl;
            final String thumbnail = item.imgUrl;

            if (holder.coverV != null) {
                holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.load(holder.coverV, thumbnail);
            }

            // The position is passed as a string and parsed back at click time, so the listener
            // gets the adapter position: "7" becomes 7.
            setOnGoPostVideoPlayer(holder.coverV, url, position + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Shows up to three thumbnails of a post's pictures and videos. Their layout and click wiring
     * live in processImageThumbnailContent, and a tap elsewhere on the row opens the post.
     */
    private View getPostImageThumbnailView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostImageThumbnailViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostImageThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostImageThumbnailViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_image_thumbnail, null);
            holder.imgContainerV = (RelativeLayout) convertView.findViewById(R.id.forum_post_media_container);
            holder.imgCountV = (TextView) convertView.findViewById(R.id.images_count);
            convertView.setTag(holder);
        }

        try {
            final ViewBean.PostImageThumbnail item = (ViewBean.PostImageThumbnail) getItem(position);
            if (item == null) return convertView;

            processImageThumbnailContent(holder.imgContainerV, item);

            int pid = item.pid;
            setOnGoFurumPost(convertView, pid);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Like getPostVideoView but for video thumbnails: the same layout and play wiring, with the
     * height from the thumbnail default (also full width / 1.8).
     */
    private View getPostVideoThumbnailView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostVideoThumbnailViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostVideoThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostVideoThumbnailViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_video, null);
            holder.coverV = (ImageView) convertView.findViewById(R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(R.id.play);

            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostVideoThumbnail item = (ViewBean.PostVideoThumbnail) getItem(position);
            if (item == null) return convertView;

            int itemHeight = getDefaultHeightOfPostVideoThumbnail();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
            holder.coverV.setLayoutParams(params);

            final String url = item.videoSrc;
            final String thumbnail = item.thumnailUrl;

            if (holder.coverV != null) {
                holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.load(holder.coverV, thumbnail);
            }

            setOnGoPostVideoPlayer(holder.coverV, url, position + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a post body. The text styling is built by setCustomTextView, and a tap opens the post.
     */
    private View getPostMessageView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostMessageViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostMessageViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostMessageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_message, null);
            holder.messageV = (TextView) convertView.findViewById(R.id.forum_post_message);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostMessage item = (ViewBean.PostMessage) getItem(position);
            if (item == null) return convertView;

            setCustomTextView(holder.messageV, item.message, item.startWithBest, item.isAsk, item.askMoney, item.tagInfos);

            int pid = item.pid;
            setOnGoFurumPost(convertView, pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Builds styled post text in three steps whose order matters. Tag text is attached to the raw
     * message, ForumUtil.setTextViewSpan then builds the span for the best, ask and moneyForAnswer
     * options from that combined text, and only then does ForumUtil.setPostBeanTag apply the tags
     * to that span and the TextView. Subjects and messages both use this routine.
     */
    private void setCustomTextView(TextView tv, String message, boolean best, boolean ask, String moneyForAnswer, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
        String messageWithTag = ForumUtil.attachPostBeanTag(message, tagInfos);
        SpannableString ss = null;
        ss = ForumUtil.setTextViewSpan(tv, messageWithTag, best, ask, moneyForAnswer);
        ForumUtil.setPostBeanTag(tv, ss, tagInfos);
    }

    /**
     * Binds a post subject with the same styling as messages, passing isBest where messages pass
     * startWithBest.
     */
    private View getPostSubjectView(int position, View convertView, ViewGroup parent) {
        ViewHolder.PostSubjectViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.PostSubjectViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.PostSubjectViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_subject, null);
            holder.bestV = (ImageView) convertView.findViewById(R.id.forum_post_best);
            holder.subjectV = (TextView) convertView.findViewById(R.id.forum_post_subject);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.PostSubject item = (ViewBean.PostSubject) getItem(position);
            if (item == null) return convertView;

            setCustomTextView(holder.subjectV, item.subject, item.isBest, item.isAsk, item.askMoney, item.tagInfos);

            int pid = item.pid;
            setOnGoFurumPost(convertView, pid);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Compact pinned-post row: the subject plus best, picture and video badges, each shown or
     * hidden on every bind. Unlike the other builders, the holder setup here is also inside the
     * try.
     */
    private View getPostTopView(int position, View convertView, ViewGroup parent) {
        ViewHolder.ForumTopViewHolder holder = null;
        try {
            if (convertView != null) {
                holder = (ViewHolder.ForumTopViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder.ForumTopViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_post_item_top, null);
                holder.subject = (TextView) convertView.findViewById(R.id.forum_post_subject);
                holder.stickie = (ImageView) convertView.findViewById(R.id.forum_post_stickie);
                holder.forum_post_best = (ImageView) convertView.findViewById(R.id.forum_post_best);
                holder.forum_post_pic = (ImageView) convertView.findViewById(R.id.forum_post_pic);
                holder.forum_post_video = (ImageView) convertView.findViewById(R.id.forum_post_video);
                convertView.setTag(holder);
            }

            final ViewBean.PostTop item = (ViewBean.PostTop) getItem(position);
            if (item == null) return convertView;


            // An empty subject hides the text view entirely. Otherwise it is made visible again
            // for recycled rows.
            if (StringUtils.isEmpty(item.subject)) {
                holder.subject.setVisibility(View.GONE);
            } else {
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(item.subject);
            }

            if (item.isBest) {
                holder.forum_post_best.setVisibility(View.VISIBLE);
            } else {
                holder.forum_post_best.setVisibility(View.GONE);
            }

            if (item.isAttachPic) {
                holder.forum_post_pic.setVisibility(View.VISIBLE);
            } else {
                holder.forum_post_pic.setVisibility(View.GONE);
            }

            if (item.isAttachVideo) {
                holder.forum_post_video.setVisibility(View.VISIBLE);
            } else {
                holder.forum_post_video.setVisibility(View.GONE);
            }

            final int pid = item.pid;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                    bean.setPid(pid);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a comment's header: author, time, avatar, host and moderator badges, floor label, and
     * the reply icon that toggles the action popup. A tap elsewhere on the header reports
     * onReplyCancel.
     */
    private View getCommentHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder.CommentHeaderViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.CommentHeaderViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.CommentHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_comment_item_header, null);
            holder.avatarV = (ImageView) convertView.findViewById(R.id.comment_avatar_src);
            holder.nicknameV = (TextView) convertView.findViewById(R.id.comment_nickname);
            holder.addTimeV = (TextView) convertView.findViewById(R.id.comment_add_time);
            holder.replyV = (ImageView) convertView.findViewById(R.id.comment_reply);
            holder.floorV = (TextView) convertView.findViewById(R.id.comment_floor);
            holder.postHostV = (ImageView) convertView.findViewById(R.id.forum_post_host);
            holder.moderatorV = (ImageView) convertView.findViewById(R.id.forum_post_moderator);
            holder.flagBestAnswerV = (ImageView) convertView.findViewById(R.id.flagBestAnswer);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.CommentHeader item = (ViewBean.CommentHeader) getItem(position);
            if (item == null) return convertView;

            if (item.solveFlag == 1) {
                holder.flagBestAnswerV.setVisibility(View.VISIBLE);
            } else {
                holder.flagBestAnswerV.setVisibility(View.GONE);
            }


            holder.nicknameV.setText(item.nickName);
            // Same seconds-to-milliseconds conversion as the post header.
            holder.addTimeV.setText(DateUtils.FormatForDownloadTime(item.timestamps * 1000));
            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

            if (item.isPostHost) {
                holder.postHostV.setVisibility(View.VISIBLE);
            } else {
                holder.postHostV.setVisibility(View.GONE);
            }

            if (item.isModerator) {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname_moderator));
                holder.moderatorV.setVisibility(View.VISIBLE);
            } else {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(R.color.f_nickname));
                holder.moderatorV.setVisibility(View.GONE);
            }

            String floorStr = "";
            // Floors 1 and 2 use their own strings. Any other value, including 0 or a negative
            // one, is formatted into R.string.f_floor; floor 5 fills that string with 5.
            if (item.floor == 1) {
                floorStr = mContext.getResources().getString(R.string.f_floor_1st);
            } else if (item.floor == 2) {
                floorStr = mContext.getResources().getString(R.string.f_floor_2nd);
            } else {
                floorStr = mContext.getResources().getString(R.string.f_floor, item.floor);
            }
            holder.floorV.setText(floorStr);

            setOnCommentReplyCancel(convertView);
            // The listener captures this bind's item, so a recycled header opens the popup for the
            // comment it now shows.
            setOnCommentReply(holder.replyV, item);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a comment's text. A tap on the row reports onReplyCancel, and a long press on the text
     * opens the comment action popup for this comment.
     */
    private View getCommentMessageView(int position, View convertView, ViewGroup parent) {
        ViewHolder.CommentMessageViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.CommentMessageViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.CommentMessageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_comment_item_message, null);
            holder.commentMessageV = (TextView) convertView.findViewById(R.id.comment_message);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.CommentMessage item = (ViewBean.CommentMessage) getItem(position);
            if (item == null) return convertView;

            holder.commentMessageV.setText(item.message);
            setOnCommentReplyCancel(convertView);
            setOnCommentLongClick(holder.commentMessageV, item);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Shows a comment image with the same split as post images: a cached size, or a target that
     * measures on load. Here the image is sized to the comment width, and the cached path also
     * adds vertical margins.
     */
    private View getCommentImageView(int position, View convertView, ViewGroup parent) {
        ViewHolder.CommentImageViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.CommentImageViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.CommentImageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_comment_item_image, null);
            holder.imgV = (ImageView) convertView.findViewById(R.id.comment_img);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.CommentImage item = (ViewBean.CommentImage) getItem(position);
            if (item == null) return convertView;


            if (holder.imgV != null) {
                ImageView imageView = holder.imgV;

                ImageParam p = getParam(item.imgUrl);
                if (p != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(p.width, p.height);
                    // Margin in px, truncated without the +1 used elsewhere: at density 2.75, 4dp
                    // gives (int)11.0 = 11.
                    int margin = (int) (4 * mContext.getResources().getDisplayMetrics().density);
                    params.setMargins(0, margin, 0, margin);
                    imageView.setLayoutParams(params);
                    ImageLoader.load(imageView, item.imgUrl);
                } else {
                    // On first load the target's width is getDefaultWidthOfComment. The
                    // placeholder minimum height comes from getDefaultHeightOfCommentImage, which
                    // is the full-width box divided by 1.5.
                    displayImage(item.imgUrl, getCommentImageViewTarget(item.imgUrl, imageView));
                }

                ForumUtil.setShowLargeImagePreviwer(imageView, item.imgIndex, item.imgUrlLarge);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Renders the reply list under a comment into a container of rows inflated one by one. Each
     * bind rebuilds the list collapsed, so an expanded list closes again when its row is recycled.
     */
    private View getCommentMessageReplyView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder.CommentMessageReplyViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder.CommentMessageReplyViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder.CommentMessageReplyViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_f_comment_item_reply, null);
                holder.replyContainerV = (LinearLayout) convertView.findViewById(R.id.comment_reply_container);
                holder.replyDividerV = convertView.findViewById(R.id.comment_reply_divider);
                holder.replyContentV = (TextView) convertView.findViewById(R.id.comment_reply_content);
                holder.replyMoreV = (TextView) convertView.findViewById(R.id.comment_reply_more);
                convertView.setTag(holder);
            }


            final ViewBean.CommentMessageReply item = (ViewBean.CommentMessageReply) getItem(position);
            if (item == null) return convertView;


            if (item.commentBean == null) return convertView;

            List<ForumBean.ForumCommentReplyBean> replyList = item.commentBean.getReply_list();
            // With no replies the container is emptied, so a recycled row shows none of the
            // previous comment's replies.
            if (replyList == null || replyList.size() == 0) {
                holder.replyDividerV.setVisibility(View.GONE);
                holder.replyContainerV.removeAllViews();
            } else {
                holder.replyDividerV.setVisibility(View.VISIBLE);
                // Passing true makes each rebind start collapsed, with at most three replies
                // followed by a more row.
                processCommentReply(holder.replyContainerV, item, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Section title row for the member list; only the title text is rebound.
     */
    private View getMemberHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder.MemberHeaderViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.MemberHeaderViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.MemberHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_t_member_item_header, null);
            holder.dividerV = convertView.findViewById(R.id.dividerTop);
            holder.sectionTitleV = (TextView) convertView.findViewById(R.id.sectionTitle);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.MemberHeader item = (ViewBean.MemberHeader) getItem(position);
            if (item == null) return convertView;

            String title = item.title;
            holder.sectionTitleV.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Member row: avatar, nickname and description. The follow control is hidden on every bind.
     */
    private View getMemberItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder.MemberItemViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.MemberItemViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.MemberItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_t_member_item, null);
            holder.avatarV = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nickNameV = (TextView) convertView.findViewById(R.id.nickName);
            holder.descV = (TextView) convertView.findViewById(R.id.desc);
            holder.followV = (RelativeLayout) convertView.findViewById(R.id.follow);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.MemberItem item = (ViewBean.MemberItem) getItem(position);
            if (item == null) return convertView;

            // Appending "" turns a null avatarSrc into the text "null", so the loader always gets
            // a string.
            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc + "");
            holder.nickNameV.setText(item.nickName);
            holder.descV.setText(item.desc);
            holder.followV.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Hosts a horizontal list of moderators inside one row. When there is data, the nested
     * HListView keeps its first ModeratorAdapter across binds and only that adapter's data is
     * swapped and refreshed. With no data the list is hidden and errorMsg is shown in its place.
     */
    private View getMemberModeratorsView(int position, View convertView, ViewGroup parent) {
        ViewHolder.MemberModeratorsViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.MemberModeratorsViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.MemberModeratorsViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_t_member_item_moderators, null);
            holder.listV = (HListView) convertView.findViewById(R.id.list);
            holder.noMoreModerator = (TextView) convertView.findViewById(R.id.noMoreModerator);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.MemberModerators item = (ViewBean.MemberModerators) getItem(position);

            // Missing or empty data swaps the list for the message view. Both visibilities are set
            // in both branches because the row may be recycled.
            if (item.data == null || item.data.size() == 0) {
                holder.listV.setVisibility(View.GONE);
                holder.noMoreModerator.setVisibility(View.VISIBLE);
                holder.noMoreModerator.setText(item.errorMsg);
            } else {
                holder.listV.setVisibility(View.VISIBLE);
                holder.noMoreModerator.setVisibility(View.GONE);

                // The cast relies on the nested list's adapter having been set here. Reusing it
                // avoids creating a new adapter on every bind.
                ModeratorAdapter adapter = (ModeratorAdapter) holder.listV.getAdapter();
                if (adapter == null) {
                    adapter = new ModeratorAdapter();
                    holder.listV.setAdapter(adapter);
                }
                adapter.setData(item.data);
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Adapter for the moderator strip. Its rows are HashMaps keyed by KEY_ITEM_IMG and
     * KEY_ITEM_NAME, so whatever builds MemberModerators.data must use those exact keys. setData
     * keeps the caller's list object itself.
     */
    public class ModeratorAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> data;

        public ArrayList<HashMap<String, Object>> getData() {
            return data;
        }

        public void setData(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            if (data == null) return 0;
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            if (data == null) return null;
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ModeratorViewHolder holder;
                if (convertView != null) {
                    holder = (ModeratorViewHolder) convertView.getTag();
                } else {
                    holder = new ModeratorViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_t_member_item_moderators_item, null);
                    holder.img = (ImageView) convertView.findViewById(R.id.itemImg);
                    holder.name = (TextView) convertView.findViewById(R.id.itemName);
                    convertView.setTag(holder);
                }

                // Values are cast to String. A non-String value under either key throws
                // ClassCastException, and the cell is left unbound.
                HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
                String avatarSrc = (String) item.get(KEY_ITEM_IMG);
                String nickName = (String) item.get(KEY_ITEM_NAME);

                ImageLoader.loadAsBitmap(holder.img, avatarSrc);
                holder.name.setText(nickName);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        final String KEY_ITEM_IMG = "itemImg";
        final String KEY_ITEM_NAME = "itemName";

        class ModeratorViewHolder {
            public ImageView img;
            public TextView name;
            public TextView noMoreModerator;
        }
    }

    /**
     * Binds the current user's member card: avatar, nickname and description.
     */
    private View getMemberMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder.MemberMyViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder.MemberMyViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder.MemberMyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_t_member_item_my, null);
            holder.avatarV = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nickNameV = (TextView) convertView.findViewById(R.id.nickName);
            holder.descV = (TextView) convertView.findViewById(R.id.desc);
            holder.followV = (RelativeLayout) convertView.findViewById(R.id.follow);
            holder.followImgV = (ImageView) convertView.findViewById(R.id.followImg);
            holder.followedImgV = (ImageView) convertView.findViewById(R.id.followedImg);
            convertView.setTag(holder);
        }

        try {

            final ViewBean.MemberMy item = (ViewBean.MemberMy) getItem(position);
            if (item == null) return convertView;

            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc + "");
            holder.nickNameV.setText(item.nickName);
            holder.descV.setText(item.desc);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private SimpleAdapter getModeratorAdapter(ArrayList<HashMap<String, Object>> data) {
        final String KEY_ITEM_IMG = "itemImg";
        final String KEY_ITEM_NAME = "itemName";
        SimpleAdapter simperAdapter = new SimpleAdapter(
                mContext, data,
                R.layout.papasdk_mg_forum_forum_t_member_item_moderators_item,
                new String[]{KEY_ITEM_IMG, KEY_ITEM_NAME},
                new int[]{R.id.itemImg, R.id.itemName}) {
        };
        return simperAdapter;
    }


    /**
     * Pixel size an image view was given once its bitmap loaded, kept per URL.
     */
    public class ImageParam {
        public int width;
        public int height;
    }

    /**
     * Cache from image URL to measured ImageParam. It is created on the first addParam and filled
     * only from getImageTarget's setResource, and it lives as long as the adapter because this
     * class has no call that clears it.
     */
    Hashtable<String, ImageParam> imageParams;

    /**
     * Hashtable rejects null keys and values, so a null URL throws NullPointerException here; the
     * only caller wraps this call in a try.
     */
    void addParam(String key, ImageParam value) {
        if (imageParams == null) {
            imageParams = new Hashtable<>();
        }
        imageParams.put(key, value);
    }

    /**
     * Returns null both before the first add and for a URL not yet seen, and callers take null to
     * mean "measure on load". Once the table exists, a null key throws NullPointerException, as
     * Hashtable does.
     */
    ImageParam getParam(String key) {
        if (imageParams == null) {
            return null;
        }
        ImageParam p = imageParams.get(key);
        return p;
    }

    /**
     * Target for post images: full width, with the placeholder height from the 1.5 post-image
     * ratio.
     */
    ImageViewTarget<Bitmap> getPostImageViewTarget(String url, ImageView view) {
        return getImageTarget(url, view, ViewGroup.LayoutParams.MATCH_PARENT, getDefaultHeightOfPostImage(), DEFAULT_ASPACT_RATIO_POST_IMAGE);
    }

    ImageViewTarget<Bitmap> getPostVideoViewTarget(String url, ImageView view) {
        return getImageTarget(url, view, ViewGroup.LayoutParams.MATCH_PARENT, getDefaultHeightOfPostVideo(), DEFAULT_ASPACT_RATIO_POST_VIDEO);
    }

    /**
     * Target for comment images: the fixed comment width, with the placeholder height from the 1.5
     * comment-image ratio.
     */
    ImageViewTarget<Bitmap> getCommentImageViewTarget(String url, ImageView view) {
        return getImageTarget(url, view, getDefaultWidthOfComment(), getDefaultHeightOfCommentImage(), DEFAULT_ASPACT_RATIO_COMMENT_IMAGE);
    }

    private BitmapFactory.Options getImageOptionsFromCache(String url) {
        return null;
    }


    /**
     * Sizes view to the image's proportions at a given width and returns the params it applied.
     * Width is the screen width minus 16dp padding on each side for MATCH_PARENT, or else the
     * width passed in; height is width × rawHeight / rawWidth. Example: a 1080 px screen at
     * density 3 gives 1080 − 2 × 49 = 982, and an 800 × 600 bitmap then gets 982 × 0.75 = 736 px.
     */
    private ViewGroup.LayoutParams setImageParam(String url, View view, Bitmap bitmap, int width, float aspectRadio) {

        int rawHeight = -1;
        int rawWidth = -2;
        BitmapFactory.Options options = getImageOptionsFromCache(url);
        if (options != null) {
            rawHeight = options.outHeight;
            rawWidth = options.outWidth;
        } else {
            // With no cached options and no bitmap there is nothing to measure, so null is
            // returned and the caller skips caching.
            if (bitmap == null) {
                return null;
            }
            rawWidth = bitmap.getWidth();
            rawHeight = bitmap.getHeight();
        }

        Context context = view.getContext();
        Resources res = context.getResources();
        int widthPixels = res.getDisplayMetrics().widthPixels;

        final float radioDefault = aspectRadio;
        int paddingLR = (int) (16 * res.getDisplayMetrics().density + 1.0f);

        int itemWidth = ((width == ViewGroup.LayoutParams.MATCH_PARENT)) ? (widthPixels - paddingLR * 2) : (width);
        int itemHeight = (int) (1.0f * itemWidth / radioDefault);

        // Float division keeps the ratio exact. A 400 × 800 bitmap gives 2.0, so at a 940 px
        // comment width the view becomes 1880 px tall.
        float ratio = 1.0f * rawHeight / rawWidth;
        itemHeight = (int) (1.0f * itemWidth * ratio);
        // The view's existing params object is modified and set back, which keeps whatever layout
        // params class its parent needs (RelativeLayout or LinearLayout).
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        if (view != null) {
            // The minimum height is cleared because onLoadStarted raised it for the placeholder;
            // left in place, it would stop a short image from shrinking the view.
            view.setMinimumHeight(0);
            view.setLayoutParams(params);
        }
        return params;
    }

    /**
     * Creates a Glide ImageViewTarget that reserves space while loading and resizes the view to
     * the real image when it arrives. minHeight is the placeholder height, defaultWidth is either
     * MATCH_PARENT or a pixel width, and aspectRadio is only passed on to setImageParam.
     */
    ImageViewTarget<Bitmap> getImageTarget(final String url, ImageView imageView, final int defaultWidth, final int minHeight, final float aspectRadio) {
        return new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (view == null) {
                    return;
                }
                ImageView imageV = view;
                // While loading, the view keeps at least minHeight, so the row does not collapse
                // to zero and then jump when the image arrives. The width is written into the
                // existing params object in place.
                imageV.setMinimumHeight(minHeight);
                ViewGroup.LayoutParams params = imageV.getLayoutParams();
                params.width = defaultWidth;
            }

            @Override
            protected void setResource(Bitmap bitmap) {
                try {
                    ImageView imageV = view;
                    // Sizing happens before setImageBitmap, so the bitmap is drawn into its final
                    // box. On success the applied size is cached under the URL, so the next bind
                    // of that URL takes the direct-load path with the view already sized.
                    ViewGroup.LayoutParams params = setImageParam(url, imageV, bitmap, defaultWidth, aspectRadio);
                    imageV.setImageBitmap(bitmap);
                    if (params != null) {
                        ImageParam p = new ImageParam();
                        p.width = params.width;
                        p.height = params.height;
                        GiftAdapter.this.addParam(url, p);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

    }

    /**
     * Makes a tap on v report the post id through onGoForumPost. It is used on whole rows for the
     * parts of a post.
     */
    public void setOnGoFurumPost(View v, final int pid) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onGoForumPost(pid);
                }
            }
        });
    }

    /**
     * Same pattern, reporting a forum id through onGoForum.
     */
    public void setOnGoFurum(View v, final int fid) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onGoForum(fid);
                }
            }
        });
    }

    /**
     * Same pattern, reporting the given id through onDelete; the post header passes its pid here.
     */
    public void setonDelete(View v, final int fid) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onDelete(fid);
                }
            }
        });
    }

    /**
     * Praise tap. The scale animation runs on the forum_post_praise_icon child of the tapped view
     * on every tap, so v must contain that icon. When a listener is set, a user who is not logged
     * in gets a toast and onPraise is not called.
     */
    public void setOnPraise(View v, final int pid) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation scaleAnim;
                scaleAnim = AnimationUtils.loadAnimation(mContext, R.anim.papasdk_scale_reset_papa);
                v.findViewById(R.id.forum_post_praise_icon).startAnimation(scaleAnim);
                if (mForumListener != null) {
                    Context context = v.getContext();
                    if (!ForumUtil.isLogined(context)) {
                        ToastUtils.getInstance(context).showToastSystem("用户未登录，请登录");
                        return;
                    }
                    mForumListener.onPraise(pid);
                }
            }
        });
    }

    /**
     * A null view is skipped, so callers can pass a holder field whose view was not found.
     */
    public void setOnGoPostVideoPlayer(View v, final String videoSrc, final String position) {
        if (v == null) return;
        v.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int playPosition = Integer.parseInt(position);
                        if (mForumListener != null) {
                            mForumListener.onPlayVideo(playPosition);
                        }
                    }
                }
        );
    }

    /**
     * Action popup beside a comment header with up to four buttons: resolve, report, reply and
     * delete. A button tap only records which button was pressed and then dismisses. dismiss reads
     * that id and makes the matching listener call, so every way of closing goes through the same
     * dispatch, and mEventId stays 0 unless a button was pressed.
     */
    public class CommentReplyPopWindow extends ForumPopupWindow implements View.OnClickListener {
        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        /**
         * Comment id and nickname to report. showCommentReplyPopWindow sets them before each show.
         */
        int cid;
        /**
         * View id of the button that was pressed, or 0 when the popup closes without a button
         * press; it is reset on each show.
         */
        int mEventId;

        public String getcNickname() {
            return cNickname;
        }

        public void setcNickname(String cNickname) {
            this.cNickname = cNickname;
        }

        String cNickname;

        /**
         * The reply icon the popup was last shown from. Its Boolean tag is the toggle state that
         * setOnCommentReply reads, and dismiss makes it clickable and focusable again.
         */
        View anchorView;

        @Override
        public void onClick(View v) {}


        /**
         * Inflates through the adapter's mContext rather than the context argument. The size
         * starts at 280 × 34 dp, and showCommentReplyPopWindow later narrows the width for hidden
         * buttons.
         */
        public CommentReplyPopWindow(Context context) {
            super(context);

            View view = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_forum_post_a_comment_reply_popwindow, null);

            // dp to px with +1 before truncation: at density 2, 280 dp becomes 561 px and 34 dp
            // becomes 69 px.
            int px280 = (int) (280 * mContext.getResources().getDisplayMetrics().density + 1.0f);
            int px34 = (int) (34 * mContext.getResources().getDisplayMetrics().density + 1.0f);

            setContentView(view);
            setWidth(px280);
            setHeight(px34);
            setAnimationStyle(R.style.animationCommentReplyPop);
            setEvent(view);
            setFocusable(false);
        }

        private void setEvent(View view) {
            View resolve = view.findViewById(R.id.resolve);
            View report = view.findViewById(R.id.report);
            View reply = view.findViewById(R.id.reply);
            View delete = view.findViewById(R.id.delete);

            // One listener for all four buttons. Setting the anchor's tag to false makes the next
            // tap on the reply icon open the popup again instead of being read as a second tap. It
            // dismisses through the outer field mPopWindow, which is this same window when
            // showCommentReplyPopWindow showed it.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEventId = v.getId();
                    anchorView.setTag(false);
                    mPopWindow.dismiss();
                }
            };
            resolve.setOnClickListener(listener);
            report.setOnClickListener(listener);
            reply.setOnClickListener(listener);
            delete.setOnClickListener(listener);
        }

        /**
         * The anchor is stored before showing, and mEventId is cleared after the show, so a button
         * id from an earlier show cannot reach this show's dismiss.
         */
        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            anchorView = anchor;
            super.showAsDropDown(anchor, xoff, yoff);
            clearBackground();
            mEventId = 0;
        }

        /**
         * Runs on every close. The anchor is made clickable and focusable again first, then at
         * most one listener call is made for mEventId. With no listener, or with mEventId 0,
         * nothing is reported. The reply button passes both cid and cNickname.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            if (anchorView != null) {
                anchorView.setClickable(true);
                anchorView.setFocusable(true);
            }
            if (mEventId == R.id.resolve) {
                if (mForumListener != null) {
                    mForumListener.onCommentHelpSolve(cid);
                }
            } else if (mEventId == R.id.report) {
                if (mForumListener != null) {
                    mForumListener.onReport();
                }
            } else if (mEventId == R.id.reply) {
                if (mForumListener != null) {
                    mForumListener.onCommentReply(cid, cNickname);
                }
            } else if (mEventId == R.id.delete) {
                if (mForumListener != null) {
                    mForumListener.onCommentDelete(cid);
                }
            }
        }
    }

    /**
     * One popup instance for all comment headers, created on first use.
     */
    CommentReplyPopWindow mPopWindow;
    /**
     * Set by the touch interceptor when a touch lands outside both the popup and the reply icon.
     * setOnCommentReply reads it to decide whether a tap on an icon already marked open should
     * reopen the popup, and clears it after each show.
     */
    boolean isOutSideClose = false;

    /**
     * Shows the action popup to the left of the reply icon, centred on it vertically, and sized to
     * the buttons this comment allows. A popup that is already showing is dismissed first; that
     * dismiss reports nothing unless a button had been pressed.
     */
    private void showCommentReplyPopWindow(View view, ViewBean.CommentHeader item) {
        if (item == null) return;
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        // Created lazily and then reused; its cid and nickname are overwritten for each comment
        // before showing.
        if (mPopWindow == null) {
            mPopWindow = new CommentReplyPopWindow(mContext);
        }

        mPopWindow.setCid(item.commentId);
        mPopWindow.setcNickname(item.nickName);

        // At density 2: px280 = 561, px34 = 69 and px68 = 137, each computed as (int)(dp × 2 + 1).
        int px280 = (int) (280 * mContext.getResources().getDisplayMetrics().density + 1.0f);
        int px34 = (int) (34 * mContext.getResources().getDisplayMetrics().density + 1.0f);
        int px68 = (int) (68 * mContext.getResources().getDisplayMetrics().density + 1.0f);
        int width = px280;

        // each hidden button shrinks the window by one item width
        if (item.showAdoptBtn) {
            mPopWindow.getContentView().findViewById(R.id.resolve).setVisibility(View.VISIBLE);
        } else {
            mPopWindow.getContentView().findViewById(R.id.resolve).setVisibility(View.GONE);
            width -= px68;
        }

        if (item.showReport) {
            mPopWindow.getContentView().findViewById(R.id.report).setVisibility(View.VISIBLE);
        } else {
            mPopWindow.getContentView().findViewById(R.id.report).setVisibility(View.GONE);
            width -= px68;
        }

        if (item.showDelete) {
            mPopWindow.getContentView().findViewById(R.id.delete).setVisibility(View.VISIBLE);
        } else {
            mPopWindow.getContentView().findViewById(R.id.delete).setVisibility(View.GONE);
            width -= px68;
        }

        // Example at density 2: hiding report and delete gives 561 − 2 × 137 = 287 px. Hiding all
        // three optional buttons leaves 150 px for the reply button, which this method never
        // hides.
        mPopWindow.setWidth(width);

        // xoff is the negative popup width, so the popup's right edge meets the icon's left edge.
        // yoff lifts the popup by half its height plus half the icon's height: a 69 px popup and a
        // 48 px icon give −(34 + 24) = −58, which centres the two vertically. A height of zero
        // falls back to px34.
        int xoff = mPopWindow.getWidth();
        int yoff = mPopWindow.getHeight();

        xoff = -xoff;
        yoff = -(((yoff == 0 ? px34 : yoff) / 2) + (view.getMeasuredHeight() / 2));

        mPopWindow.showAsDropDown(view, xoff, yoff);
        // The interceptor is installed after each show and never consumes events, since it returns
        // false. It only sets isOutSideClose when a touch falls outside the popup content and also
        // outside the reply icon, so a tap on the icon itself is still treated as a toggle.
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                Logger.log("mPopWindow.setTouchInterceptor", event.toString());

                if (checkOutSideTouch(mPopWindow, event)) {
                    if (!checkViewTouch(view, event)) {
                        isOutSideClose = true;
                    }
                }

                return false;

            }
        });
    }

    /**
     * True when the touch is outside the popup's content view; false when the popup, the event or
     * the content view is null.
     */
    private boolean checkOutSideTouch(PopupWindow w, MotionEvent ev) {
        if (w == null || ev == null) return false;
        View v = w.getContentView();
        if (v == null) return false;
        return !checkViewTouch(v, ev);
    }

    /**
     * Hit test in screen coordinates with strict bounds. For a view at (100, 200) sized 50 × 40, a
     * touch at (120, 210) is inside, while (100, 210) on the left edge counts as outside. A null
     * view gives false.
     */
    private boolean checkViewTouch(View v, MotionEvent ev) {
        if (v == null) {
            return false;
        }
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        int tx = (int) ev.getRawX();
        int ty = (int) ev.getRawY();
        if (xy[0] < tx && xy[1] < ty && tx < (xy[0] + v.getWidth()) && ty < (xy[1] + v.getHeight())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * A tap on v reports onReplyCancel. Comment headers and comment messages both bind it to their
     * whole row.
     */
    public void setOnCommentReplyCancel(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onReplyCancel();
                }
            }
        });
    }

    /**
     * Taps on a reply icon toggle the reply popup. The icon's tag stores a Boolean for whether the
     * popup was last opened from it. A second tap on the same icon clears the tag and returns
     * without showing, unless the popup was closed by one of its buttons or by a touch outside both
     * it and the icon.
     */
    public void setOnCommentReply(final View v, final ViewBean.CommentHeader item) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("v.setOnClickListener");
                // If the popup was last anchored to a different comment's icon, that icon's tag is
                // reset so the next tap on it opens the popup.
                if (mPopWindow != null && mPopWindow.anchorView != null && mPopWindow.anchorView != v) {
                    mPopWindow.anchorView.setTag(false);
                }
                // A null tag means this is the first tap on this icon. It is set to true but
                // isClicked stays false, so the popup opens.
                boolean isClicked = false;
                if (v.getTag() == null) {
                    v.setTag(true);
                } else {
                    isClicked = (Boolean) v.getTag();
                }
                if (isClicked && !isOutSideClose) {
                    v.setTag(false);
                    return;
                }
                // isOutSideClose is cleared after every show, so an old outside touch cannot
                // affect the next tap.
                showCommentReplyPopWindow(v, item);
                v.setTag(true);
                isOutSideClose = false;

            }
        });
    }

    /**
     * A long press on a comment's text reports onCommentLongClick, then opens the comment function
     * popup for this comment with its own delete and report flags and nickname. rid is 0 because
     * no reply is targeted. Returning true consumes the press, so no click follows it.
     */
    public void setOnCommentLongClick(View v, final ViewBean.CommentMessage item) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onCommentLongClick(v, item.commentId);
                }
                showCommentPopWindow(v, ForumCommentFuncWindow.EVENT_FOR_COMMENT, item.showDelete, item.showReport, item.commentId, 0, item.nickname);
                return true;
            }
        });
    }

    /**
     * A tap on a reply row starts a reply to that reply: onReplyReply gets the parent comment id,
     * the reply id and the reply author's nickname. The ids are logged when the row is bound.
     */
    public void setOnCommentReplyReply(View v, final int cid, final int rid, final String rNickname) {
        Logger.log("setOnCommentReplyReply", "cid=" + cid + " rid=" + rid + " rNickname=" + rNickname);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onReplyReply(cid, rid, rNickname);
                }
            }
        });
    }

    /**
     * A long press on a reply row reports onReplyLongClick with the comment id, then opens the
     * function popup in reply mode with the given flags. Returning true consumes the press.
     */
    public void setOnCommentReplyLongClick(View v, final boolean showDelete, final boolean showReport, final int cid, final int rid, final String nickname) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onReplyLongClick(v, cid);
                }

                showCommentPopWindow(v, ForumCommentFuncWindow.EVENT_FOR_REPLY, showDelete, showReport, cid, rid, nickname);
                return true;
            }
        });
    }

    /**
     * Passes on a gift claim request. param is 0 from the claim buttons and 1 from the view button
     * of a received gift. Nothing happens without a listener.
     */
    public void setOnReceiveCdk(final String cdkId, final int param) {
        if (mForumListener != null) {
            mForumListener.onReceiveCdk(cdkId, param);
        }
    }


    /**
     * One function popup shared by every comment and reply, created on the first
     * showCommentPopWindow.
     */
    ForumCommentFuncWindow mCommentPopWindow;

    /**
     * Popup with delete, comment and report buttons for a comment or a reply. Which listener call
     * a button makes depends on eventFlag, and the ids it reports come from cid and rid.
     * showCommentPopWindow must therefore set all of them before each show, and they are cleared
     * on dismiss.
     */
    public class ForumCommentFuncWindow extends ForumPopupWindow implements View.OnClickListener {


        /**
         * eventFlag values set by the caller: 1 for a comment long press, 2 for a reply long
         * press.
         */
        public static final int EVENT_FOR_COMMENT = 1;
        public static final int EVENT_FOR_REPLY = 2;
        public static final int EVENT_FOR_REPLY_REPLY = 3;

        View delete;
        View divider1;
        View comment;
        View divider2;
        View report;

        int cid;
        int rid;
        String nickname;

        int eventFlag;

        public ForumCommentFuncWindow(Context context) {
            super(context);
            setupAttrs();
            initViews();
        }


        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getEventFlag() {
            return eventFlag;
        }

        public void setEventFlag(int eventFlag) {
            this.eventFlag = eventFlag;
        }

        public View getDelete() {
            return delete;
        }

        public void setDelete(View delete) {
            this.delete = delete;
        }

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        void setupAttrs() {
            setAnimationStyle(0);
            setFocusable(false);
        }

        /**
         * Inflated with the adapter's mContext. The window wraps its content, so hiding a button
         * and its divider makes it narrower.
         */
        private void initViews() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.papasdk_mg_forum_popupwindow_layout, null);
            delete = view.findViewById(R.id.btn_forum_comment_delete);
            divider1 = view.findViewById(R.id.divider_forum_comment_1);
            comment = view.findViewById(R.id.btn_forum_comment);
            divider2 = view.findViewById(R.id.divider_2);
            report = view.findViewById(R.id.btn_forum_report);
            delete.setOnClickListener(this);
            comment.setOnClickListener(this);
            report.setOnClickListener(this);

            setContentView(view);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public void resetVisibility() {
            if (delete != null) {
                delete.setVisibility(View.VISIBLE);
            }
            if (comment != null) {
                comment.setVisibility(View.VISIBLE);
            }
            if (report != null) {
                report.setVisibility(View.VISIBLE);
            }
        }

        /**
         * divider1 follows the delete button. VISIBLE shows it, and any other value (GONE or
         * INVISIBLE) hides it with GONE.
         */
        public void setDeleteVisibility(int visibility) {
            if (delete != null) {
                delete.setVisibility(visibility);
            }
            if (visibility == View.VISIBLE) {
                divider1.setVisibility(View.VISIBLE);
            } else {
                divider1.setVisibility(View.GONE);
            }
        }

        public void setCommentVisibility(int visibility) {
            if (comment != null) {
                comment.setVisibility(visibility);
            }
        }

        /**
         * Same pairing for the report button and divider2.
         */
        void setReportVisibility(int visibility) {
            if (report != null) {
                report.setVisibility(visibility);
            }
            if (visibility == View.VISIBLE) {
                divider2.setVisibility(View.VISIBLE);
            } else {
                divider2.setVisibility(View.GONE);
            }
        }

        /**
         * In comment mode the button replies to the comment; in reply mode it replies to the
         * reply, passing cid, rid and nickname.
         */
        void onComment() {
            if (mForumListener == null) return;
            if (eventFlag == EVENT_FOR_COMMENT) {
                mForumListener.onCommentReply(cid, nickname);
            } else if (eventFlag == EVENT_FOR_REPLY) {
                mForumListener.onReplyReply(cid, rid, nickname);
            } else if (eventFlag == EVENT_FOR_REPLY_REPLY) {
            }
        }

        /**
         * Comment mode deletes by cid, and reply mode deletes by rid.
         */
        void onDelete() {
            if (mForumListener == null) return;
            if (eventFlag == EVENT_FOR_COMMENT) {
                mForumListener.onCommentDelete(cid);
            } else if (eventFlag == EVENT_FOR_REPLY) {
                mForumListener.onReplyDelete(rid);
            } else if (eventFlag == EVENT_FOR_REPLY_REPLY) {
            }
        }

        /**
         * Comment mode reports by cid, and reply mode reports by rid.
         */
        void onReport() {
            if (mForumListener == null) return;
            if (eventFlag == EVENT_FOR_COMMENT) {
                mForumListener.onCommentReport(cid);
            } else if (eventFlag == EVENT_FOR_REPLY) {
                mForumListener.onReplyReport(rid);
            } else if (eventFlag == EVENT_FOR_REPLY_REPLY) {
            }
        }

        /**
         * Places the popup above the anchor with an offset of −(anchor height + 40dp). At density
         * 3 with a 60 px anchor, 40dp is (int)(121.0) = 121 px, so yoff = −181 and the popup's top
         * sits 121 px above the anchor's top.
         */
        @Override
        public void showAsDropDown(View anchor) {
            int yoff = -1 * anchor.getMeasuredHeight() - (int) (40 * mContext.getResources().getDisplayMetrics().density + 1.0f);
            showAsDropDown(anchor, 0, yoff);
            clearBackground();
        }

        /**
         * Clearing the ids on close stops an old popup from acting on the previous comment;
         * callers must set them again before the next show.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            cid = 0;
            rid = 0;
            nickname = "";
        }

        /**
         * The action runs before dismiss because dismiss sets cid and rid to 0 and nickname to
         * empty. Reversing the order would report 0 ids.
         */
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_forum_comment_delete) {
                onDelete();
            } else if (id == R.id.btn_forum_comment) {
                onComment();
            } else if (id == R.id.btn_forum_report) {
                onReport();
            }
            dismiss();
        }
    }

    /**
     * Sets up and shows the shared function popup. The comment button is not touched here, while
     * delete and report follow the flags. A null or empty nickname is passed on as "".
     */
    void showCommentPopWindow(View v, int eventFlag, boolean showDelete, boolean showReport, int cid, int rid, String nickname) {
        if (mCommentPopWindow == null) {
            mCommentPopWindow = new ForumCommentFuncWindow(mContext);
        }

        mCommentPopWindow.setCid(cid);
        mCommentPopWindow.setRid(rid);
        mCommentPopWindow.setEventFlag(eventFlag);

        if (showDelete) {
            mCommentPopWindow.setDeleteVisibility(View.VISIBLE);
        } else {
            mCommentPopWindow.setDeleteVisibility(View.GONE);
        }
        if (showReport) {
            mCommentPopWindow.setReportVisibility(View.VISIBLE);
        } else {
            mCommentPopWindow.setReportVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(nickname)) {
            nickname = "";
        }
        mCommentPopWindow.setNickname(nickname);
        // Shows above the anchor through the overridden single-argument showAsDropDown.
        mCommentPopWindow.showAsDropDown(v);
    }


    /**
     * Fills three fixed thumbnail slots from the first three media entries, in order, and hides
     * any slot that is not used. A picture slot opens the image pager at its index among pictures
     * only. The count label appears only when there are more than 3 large images.
     */
    private void processImageThumbnailContent(RelativeLayout container, ViewBean.PostImageThumbnail item) {
        // An empty media list hides the whole container.
        if (item == null || item.resBeans.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        List<String> raw_pic_list = item.imgUrlLargeList;
        // The slot size is computed once from the display and reused for every row.
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }

        final List<String> imgRawList = item.imgUrlLargeList;

        TextView count = (TextView) container.findViewById(R.id.images_count);
        // More than 3 large images shows the total, so 5 images give the label with 5; 3 or fewer
        // hide it.
        if (imgRawList != null && imgRawList.size() > 3) {
            count.setVisibility(View.VISIBLE);
            count.setText("共" + imgRawList.size() + "张");
        } else {
            count.setVisibility(View.GONE);
        }

        final int[] imgIds = {R.id.img_m_1, R.id.img_m_2, R.id.img_m_3};
        int videoCount = 0;
        // There are always exactly three slots, img_m_1 to img_m_3; media after the third entry
        // get no slot.
        for (int i = 0; i < 3; i++) {
            final ImageView img = (ImageView) container.findViewById(imgIds[i]);

            // Slots past the end of the media list are hidden, so a recycled row with fewer items
            // shows none of the old ones.
            if (i >= item.resBeans.size()) {
                img.setVisibility(View.GONE);
                continue;
            }

            ForumBean.ForumPostsBean.ResBean resBean = item.resBeans.get(i);
            final String showImgUrl = resBean.getThumb();
            final int showIndex = i;

            //1.图片
            if (resBean.getType().equals("pic")) {
                // Index into the pictures-only list: the videos before this slot are subtracted.
                // For [video, pic, pic], the pictures in slots 1 and 2 get indexes 0 and 1.
                final int imgIndex = i - videoCount;
                setImageThumb(img, showIndex, showImgUrl, imgIndex, imgRawList);
            }
            //2.视频
            else if (resBean.getType().equals("video")) {
                // Counting videos here is what shifts the picture indexes of later slots.
                videoCount++;
                final String hrefUrl = resBean.getRaw();
                setVideoThumb(img, showIndex, showImgUrl, hrefUrl);
            }
        }

    }

    /**
     * Cached slot size from getThumbnailItemParam. Only its width and height are read; each slot
     * gets its own params object.
     */
    LinearLayout.LayoutParams imageThumbnailParams;

    /**
     * Lays out one picture slot: a fixed square size, a 6dp left margin for every slot after the
     * first, and center-crop. An empty URL hides the slot. A tap turns the full large-image list
     * into an array and opens the pager at imgIndex.
     */
    void setImageThumb(ImageView img, final int showIndex, final String url, final int imgIndex, final List<String> rawPicList) {
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        // (int)(6 × density) without rounding: 6dp at density 2.75 is 16 px.
        int spacing = (int) (6 * density);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
        if (showIndex > 0) {
            cParams.setMargins(spacing, 0, 0, 0);
        } else {
            cParams.setMargins(0, 0, 0, 0);
        }

        if (!StringUtils.isEmpty(url)) {
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(cParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(img, url);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The array is built at tap time from the captured list, so it holds whatever
                    // that list contains when the tap happens.
                    String[] strArr = new String[rawPicList.size()];
                    rawPicList.toArray(strArr);
                    ForumUtil.goImagePagerActivity(v.getContext(), imgIndex, strArr);
                }
            });
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Same size, margin, scale and visibility rules as setImageThumb, for a video slot.
     */
    void setVideoThumb(ImageView img, final int showIndex, final String url, final String href) {
        if (imageThumbnailParams == null) {
            imageThumbnailParams = getThumbnailItemParam();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int spacing = (int) (6 * density);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(imageThumbnailParams.width, imageThumbnailParams.height);
        if (showIndex > 0) {
            cParams.setMargins(spacing, 0, 0, 0);
        } else {
            cParams.setMargins(0, 0, 0, 0);
        }

        if (!StringUtils.isEmpty(url)) {
            img.setVisibility(View.VISIBLE);
            img.setLayoutParams(cParams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(img, url);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the square slot size: three slots across the screen width, minus 16dp padding on
     * each side and two 6dp gaps, then clamped. A width above 210dp becomes 210dp, a width above
     * 160dp (up to 210dp) becomes 160dp, and smaller widths stay as they are.
     */
    LinearLayout.LayoutParams getThumbnailItemParam() {

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int widthPixels = dm.widthPixels;
        int thresholdUpper = (int) (210 * density);
        int thresholdLower = (int) (160 * density);
        int spacing = (int) (6 * density);

        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density + 1.0f);
        // Example at 1080 px, density 3: padding 49, spacing 18, (1080 − 98 − 36) / 3 = 315, which
        // is below both limits (480 and 630), so slots are 315 × 315. At 2560 px, density 2: (2560
        // − 66 − 24) / 3 = 823, which is above 420, so slots become 420 × 420.
        int itemWidth = (widthPixels - padding * 2 - spacing * 2) / 3;
        int itemHeight = itemWidth;

        if (itemWidth > thresholdUpper) {
            itemWidth = thresholdUpper;
            itemHeight = thresholdUpper;
        } else if (itemWidth > thresholdLower) {
            itemWidth = thresholdLower;
            itemHeight = thresholdLower;
        }

        int parentWidth = 0;
        int parentHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        return cParams;
    }

    /**
     * Sets the like or unlike icon and the count text. parent must contain both the praise text
     * and the icon ids, because findViewById searches only its subtree.
     */
    private void refreshPraiseView(View parent, boolean like, int count) {
        TextView praise = (TextView) parent.findViewById(R.id.forum_post_praise);
        ImageView praiseIcon = (ImageView) parent.findViewById(R.id.forum_post_praise_icon);
        if (like) {
            praiseIcon.setImageResource(R.drawable.papasdk_like);
            praise.setText(count + "");
        } else {
            praiseIcon.setImageResource(R.drawable.papasdk_unlike);
            praise.setText(count + "");
        }
    }

    /**
     * Rebuilds the reply rows under a comment inside parent, which must be a LinearLayout. With
     * hideMore, replies 0 to 2 are shown followed by a more row; without it, all replies are shown
     * followed by a collapse row when there are more than 3. Each extra row calls this method
     * again with the opposite flag, so expanding and collapsing happen in place without the
     * adapter.
     */
    private void processCommentReply(final View parent, final ViewBean.CommentMessageReply commentMessageReply, boolean hideMore) {
        final int cid = commentMessageReply.commentId;
        final ForumBean.ForumCommentBean forumCommentBean = commentMessageReply.commentBean;
        List<ForumBean.ForumCommentReplyBean> reply_list = forumCommentBean.getReply_list();
        ((LinearLayout) parent).removeAllViews();

        // Traces. 5 replies with hideMore true: i 0 to 2 are replies, i 3 is the more row showing
        // 5 − 3 = 2, and i 4 and 5 are skipped. 5 replies with hideMore false: i 0 to 4 are
        // replies and i 5 is the collapse row. 2 replies: i 0 and 1 are replies and i 2 adds
        // nothing.
        int morePosition = 3;
        // one slot past the list is reserved for the collapse row
        for (int i = 0; i < reply_list.size() + 1; i++) {
            // While collapsed, nothing after the more row is added.
            if (i > morePosition && hideMore) continue;


            View view = LayoutInflater.from(mContext).inflate(R.layout.papasdk_comment_reply_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            final TextView content = (TextView) view.findViewById(R.id.comment_reply_content);
            final TextView more = (TextView) view.findViewById(R.id.comment_reply_more);

            final int size = reply_list.size();
            // Collapse row: only at the slot after the last reply, and only when there are more
            // than 3 replies. A tap rebuilds the list with hideMore true.
            if (i == size && size > morePosition) {
                content.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                more.setText("收起");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processCommentReply(parent, commentMessageReply, true);
                    }
                });
            } else if (i == morePosition && hideMore && size > morePosition) {
                content.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
                more.setText(more.getResources().getString(R.string.f_comment_content_more, size - morePosition));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processCommentReply(parent, commentMessageReply, false);
                    }
                });
            } else if (i < reply_list.size() && ((i < morePosition) || (i >= morePosition && !hideMore))) {
                final ForumBean.ForumCommentReplyBean item = reply_list.get(i);
                String fromName = item.getNickname();
                String toName = item.getRnickname();
                // An rrid of 0 leaves toName empty, so only the sender's name goes to
                // ForumUtil.setCommentReplyText; otherwise the replied-to nickname is passed as
                // well.
                if (item.getRrid() == 0) {
                    toName = "";
                }
                String msg = item.getMessage();
                content.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                ForumUtil.setCommentReplyText(content, fromName, toName, msg);

                final int rid = item.getRid();
                int ruid = item.getUid();
                final String rNickname = item.getNickname();
                setOnCommentReplyReply(view, cid, rid, rNickname);
                // Delete and report are decided per reply on each rebuild by comparing the current
                // account's uid with the reply's uid. myAuth 3 or 99 shows delete on every reply;
                // otherwise only the user's own replies get delete. Report is offered on exactly
                // the replies that are not the user's own, whatever myAuth is. With no account,
                // isMyReply is false.
                AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
                int myAuth = commentMessageReply.myAuth;
                boolean isMyReply = (accountBean != null && ruid == Integer.parseInt(accountBean.getUid() + ""));
                boolean showDelete = (myAuth == 3 || myAuth == 99 || isMyReply);
                boolean showReport = (!isMyReply);
                setOnCommentReplyLongClick(view, showDelete, showReport, cid, rid, rNickname);
            } else {
                continue;
            }

            ((LinearLayout) parent).addView(view);
        }
    }

    /**
     * Height for a full-width media box: the screen width minus 16dp padding on each side, divided
     * by the width/height ratio. At 1080 px, density 3: 1080 − 98 = 982, so ratio 1.5 gives 654
     * and ratio 1.8 gives 545. Returns 0 when there is no context.
     */
    private int defaultHeight(Context context, float aspectRadio) {
        if (context == null) return 0;
        Resources res = context.getResources();
        int widthPixels = res.getDisplayMetrics().widthPixels;

        final float radioDefault = aspectRadio;
        int paddingLR = (int) (16 * res.getDisplayMetrics().density + 1.0f);

        int itemWidth = (widthPixels - paddingLR * 2);
        int itemHeight = (int) (1.0f * itemWidth / radioDefault);
        return itemHeight;
    }

    /**
     * Loads url as a bitmap through ImageLoader into a custom target. If ImageLoader returns no
     * request builder the load is skipped, nothing calls the target, and the view keeps what it
     * showed before.
     */
    private void displayImage(String url, Target target) {
        BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = ImageLoader.load(mContext, url);
        if (drawableTypeRequest == null) return;
        drawableTypeRequest.into(target);
    }

    void copyToClickBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }

    @UiThread
    void showToast(String msg) {
        ToastUtils.getInstance(mContext).showToastSystem(msg);
    }


    /**
     * Receiver of every reported user action. It is null until setForumListener is called, and
     * each call site checks it for null.
     */
    IForumListener mForumListener;

    /**
     * Replaces any previous listener. Rows that are already bound use whichever listener is set at
     * tap time, because the handlers read this field when they run.
     */
    public void setForumListener(IForumListener l) {
        mForumListener = l;
    }

    /**
     * Empty implementation of every callback, for callers that want to override only a few.
     */
    public static class ForumListener implements IForumListener {
        @Override
        public void onPraise(int pid) {
        }

        @Override
        public void onDelete(int pid) {
        }

        @Override
        public void onReport() {
        }

        @Override
        public void onPlayVideo(int position) {
        }

        @Override
        public void onReplyLongClick(View v, int rid) {
        }

        @Override
        public void onReplyCancel() {
        }

        @Override
        public void onReplyDelete(int rid) {
        }

        @Override
        public void onReplyReport(int rid) {
        }

        @Override
        public void onReplyReply(int cid, int rid, String rNickname) {
        }

        @Override
        public void onCommentLongClick(View v, int cid) {
        }

        @Override
        public void onCommentDelete(int cid) {
        }

        @Override
        public void onCommentReply(int cid, String cNickname) {
        }

        @Override
        public void onCommentReport(int cid) {
        }

        @Override
        public void onCommentHelpSolve(int cid) {
        }

        @Override
        public void onGoForumPost(int pid) {
        }

        @Override
        public void onGoForum(int fid) {
        }

        @Override
        public void onOemDelete(final String cdkId) {
        }

        @Override
        public void onReceiveCdk(final String cdkId, final int param) {
        }
    }

    /**
     * Every action the adapter can report. Ids are passed as the row payloads give them: pid for
     * posts, cid for comments, rid for replies, fid for forums and the string cdk id for gifts.
     */
    public interface IForumListener {
        void onPraise(int pid);

        void onDelete(int pid);

        void onReport();

        void onPlayVideo(int position);

        void onReplyLongClick(View v, int rid);

        void onReplyCancel();

        void onReplyDelete(int rid);

        void onReplyReport(int rid);

        void onReplyReply(int cid, int rid, String rNickname);

        void onCommentLongClick(View v, int cid);

        void onCommentDelete(int cid);

        void onCommentReply(int cid, String cNickname);

        void onCommentReport(int cid);

        void onCommentHelpSolve(int cid);

        void onGoForumPost(int pid);

        void onGoForum(int fid);

        void onOemDelete(final String cdkId);

        void onReceiveCdk(final String cdkId, final int param);
    }

    /**
     * Row type codes in consecutive blocks: forum 0–1, post 2–12, comment 13–16, member 17–20,
     * welcome 21–26, gift 27–30. Each block starts one past the previous block's LAST_INDEX alias.
     * Adding a code means updating that block's alias, and every later block then shifts;
     * VIEW_TYPE_COUNT follows automatically.
     */
    public static class ViewType {
        public static final int FOTUM_ITEM = 0;
        public static final int FOTUM_TAB = 1;
        private static final int FOTUM_LAST_INDEX = FOTUM_TAB;
        /**
         * Each *_TYPE_COUNT is the size of its block: forum 2, post 11, comment 4, member 4,
         * welcome 6, gift 4.
         */
        public static final int FOTUM_TYPE_COUNT = FOTUM_LAST_INDEX - FOTUM_ITEM + 1;

        public static final int POST_TOP = FOTUM_LAST_INDEX + 1;
        public static final int POST_HEADER = FOTUM_LAST_INDEX + 2;
        public static final int POST_SUBJECT = FOTUM_LAST_INDEX + 3;
        public static final int POST_MESSAGE = FOTUM_LAST_INDEX + 4;
        public static final int POST_IMAGE_THUMBNAIL = FOTUM_LAST_INDEX + 5;
        public static final int POST_VIDEO_THUMBNAIL = FOTUM_LAST_INDEX + 6;
        public static final int POST_IMAGE = FOTUM_LAST_INDEX + 7;
        public static final int POST_VIDEO = FOTUM_LAST_INDEX + 8;
        public static final int POST_GAME = FOTUM_LAST_INDEX + 9;
        public static final int POST_FOOTER = FOTUM_LAST_INDEX + 10;
        public static final int POST_PROFILE = FOTUM_LAST_INDEX + 11;
        private static final int POST_LAST_INDEX = POST_PROFILE;
        public static final int POST_TYPE_COUNT = POST_LAST_INDEX - FOTUM_LAST_INDEX;

        public static final int COMMENT_HEADER = POST_LAST_INDEX + 1;
        public static final int COMMENT_MESSAGE = POST_LAST_INDEX + 2;
        public static final int COMMENT_IMAGE = POST_LAST_INDEX + 3;
        public static final int COMMENT_MESSAGE_REPLY = POST_LAST_INDEX + 4;
        private static final int COMMENT_LAST_INDEX = COMMENT_MESSAGE_REPLY;
        public static final int COMMENT_TYPE_COUNT = COMMENT_LAST_INDEX - POST_LAST_INDEX;

        public static final int MEMBER_MY = COMMENT_LAST_INDEX + 1;
        public static final int MEMBER_MODERATORS = COMMENT_LAST_INDEX + 2;
        public static final int MEMBER_HEADER = COMMENT_LAST_INDEX + 3;
        public static final int MEMBER_ITEM = COMMENT_LAST_INDEX + 4;
        private static final int MEMBER_LAST_INDEX = MEMBER_ITEM;
        public static final int MEMBER_TYPE_COUNT = MEMBER_LAST_INDEX - COMMENT_LAST_INDEX;

        public static final int WELCOME_ADBLOCK = MEMBER_LAST_INDEX + 1;
        public static final int WELCOME_FORUM_HEADER = MEMBER_LAST_INDEX + 2;
        public static final int WELCOME_FORUM_FOOTER = MEMBER_LAST_INDEX + 3;
        public static final int WELCOME_MY_FORUM = MEMBER_LAST_INDEX + 4;
        public static final int WELCOME_HOT_FORUM = MEMBER_LAST_INDEX + 5;
        public static final int WELCOME_TOPICS = MEMBER_LAST_INDEX + 6;
        private static final int WELCOME_LAST_INDEX = WELCOME_TOPICS;
        public static final int WELCOME_TYPE_COUNT = WELCOME_LAST_INDEX - MEMBER_LAST_INDEX;

        public static final int GIFT_TAB = WELCOME_LAST_INDEX + 1;
        public static final int GIFT_LOADING_UI = WELCOME_LAST_INDEX + 2;
        public static final int GIFT_ITEM = WELCOME_LAST_INDEX + 3;
        public static final int GIFT_PACKAGE_ITEM = WELCOME_LAST_INDEX + 4;
        private static final int GIFT_LAST_INDEX = GIFT_PACKAGE_ITEM;
        public static final int GIFT_TYPE_COUNT = GIFT_LAST_INDEX - WELCOME_LAST_INDEX;

        /**
         * 31: one past the highest code, as getViewTypeCount requires.
         */
        public static final int VIEW_TYPE_COUNT = GIFT_LAST_INDEX + 1;

    }

    /**
     * One list row: type is a ViewType code and obj is the matching payload class below, for
     * example POST_HEADER with PostHeader. Nothing checks that they match; getView trusts type and
     * each builder casts obj.
     */
    public static class ViewBean {
        int type;
        Object obj;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        public ViewBean(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }

        /**
         * Payload for the forum tab strip. position, offset and scrollX hold the strip's scroll
         * state so it can be restored on rebind.
         */
        public static class ForumTab {
            public List<ForumBean.ForumTabBean> tabBeans;
            public SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener;
            public int position;
            public int offset;
            public int scrollX;

            public ForumTab(List<ForumBean.ForumTabBean> tabBeans,
                            SlidingTabForumLayout.OnForumSlidingTabListener slidingTabListener,
                            int position, int offset, int scrollX) {
                this.tabBeans = tabBeans;
                this.slidingTabListener = slidingTabListener;
                this.position = position;
                this.offset = offset;
                this.scrollX = scrollX;
            }
        }

        public static class GiftTab {
            public List<GiftMainFragment.GiftTabBean> tabBeans;
            public SlidingTabGiftLayout.OnForumSlidingTabListener slidingTabListener;
            public int position;
            public int offset;
            public int scrollX;

            public GiftTab(List<GiftMainFragment.GiftTabBean> tabBeans,
                           SlidingTabGiftLayout.OnForumSlidingTabListener slidingTabListener,
                           int position, int offset, int scrollX) {
                this.tabBeans = tabBeans;
                this.slidingTabListener = slidingTabListener;
                this.position = position;
                this.offset = offset;
                this.scrollX = scrollX;
            }
        }

        /**
         * Gift row payload. Each constructor sets only one of bean and oemBean, and
         * getGiftItemView reads bean first.
         */
        public static class GiftItem {
            public boolean showSectionTitle;
            public ForumBean.ForumGiftBean bean;
            public OemBean.OemOemBean oemBean;

            public GiftItem(boolean showSectionTitle, ForumBean.ForumGiftBean bean) {
                this.showSectionTitle = showSectionTitle;
                this.bean = bean;
            }

            public GiftItem(boolean showSectionTitle, OemBean.OemOemBean oemBean) {
                this.showSectionTitle = showSectionTitle;
                this.oemBean = oemBean;
            }
        }

        /**
         * Held-gift row payload. bean must not be null, because getGiftPackageItemView reads it
         * without a check.
         */
        public static class GiftPackageItem {
            public boolean showDivider;
            public OemBean.OemOemBean bean;

            public GiftPackageItem(boolean showDivider, OemBean.OemOemBean bean) {
                this.showDivider = showDivider;
                this.bean = bean;
            }
        }

        /**
         * Post author line payload. timestamps is in seconds, since the builder multiplies it by
         * 1000, and a solveFlag of 1 shows the best-answer mark. The nine-argument constructor
         * leaves solveFlag at 0.
         */
        public static class PostHeader {
            public boolean removeDivider;
            public String avatarSrc;
            public String nickName;
            public long timestamps;
            public boolean isTop;
            public int pid;
            public int fid;
            public boolean showDelete;
            public boolean isModerator;
            public int solveFlag;

            public PostHeader() {
            }

            public PostHeader(boolean removeDivider, String avatarSrc, String nickName, long timestamps, boolean isTop, int pid, int fid, boolean showDelete, boolean isModerator) {
                this.removeDivider = removeDivider;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.isTop = isTop;
                this.pid = pid;
                this.fid = fid;
                this.showDelete = showDelete;
                this.isModerator = isModerator;
            }

            public PostHeader(boolean removeDivider, String avatarSrc, String nickName, long timestamps, boolean isTop, int pid, int fid, boolean showDelete, boolean isModerator, int solveFlag) {
                this.removeDivider = removeDivider;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.isTop = isTop;
                this.pid = pid;
                this.fid = fid;
                this.showDelete = showDelete;
                this.isModerator = isModerator;
                this.solveFlag = solveFlag;
            }
        }

        public static class PostSubject {
            public boolean isBest;
            public String subject;
            public int pid;
            public int fid;
            public boolean isAsk;
            public String askMoney;
            public List<ForumBean.ForumPostsBean.TagInfo> tagInfos;

            public PostSubject() {
            }

            public PostSubject(boolean isBest, String subject, int pid, int fid, boolean isAsk, String askMoney, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
                this.isBest = isBest;
                this.subject = subject;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoney = askMoney;
                this.tagInfos = tagInfos;
            }
        }

        public static class PostMessage {
            public boolean startWithBest;
            public String message;
            public int pid;
            public int fid;
            public boolean isAsk;
            public String askMoney;
            public List<ForumBean.ForumPostsBean.TagInfo> tagInfos;

            public PostMessage() {
            }

            public PostMessage(boolean startWithBest, String message, int pid, int fid, boolean isAsk, String askMoney, List<ForumBean.ForumPostsBean.TagInfo> tagInfos) {
                this.startWithBest = startWithBest;
                this.message = message;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoney = askMoney;
                this.tagInfos = tagInfos;
            }
        }

        public static class PostImage {
            public String imgUrl;
            int imgIndex;
            List<String> imgUrlLarge;

            public PostImage() {
            }

            public PostImage(String imgUrl, int imgIndex, List<String> imgUrlLarge) {
                this.imgUrl = imgUrl;
                this.imgIndex = imgIndex;
                this.imgUrlLarge = imgUrlLarge;
            }
        }

        public static class PostVideo {
            public String imgUrl;
            public String videoUrl;
            public String actionBarTitle;

            public PostVideo(String imgUrl, String videoUrl, String actionBarTitle) {
                this.imgUrl = imgUrl;
                this.videoUrl = videoUrl;
                this.actionBarTitle = actionBarTitle;
            }
        }

        public static class PostImageThumbnail {
            public List<ForumBean.ForumPostsBean.ResBean> resBeans;
            public List<String> imgUrlLargeList;
            public int pid;

            public PostImageThumbnail(List<ForumBean.ForumPostsBean.ResBean> resBeans, List<String> imgUrlLargeList, int pid) {
                this.resBeans = resBeans;
                this.imgUrlLargeList = imgUrlLargeList;
                this.pid = pid;
            }
        }

        public static class PostVideoThumbnail {
            public String thumnailUrl;
            public String videoSrc;
            public String actionBarTitle;

            public PostVideoThumbnail(String thumnailUrl, String videoSrc, String actionBarTitle) {
                this.thumnailUrl = thumnailUrl;
                this.videoSrc = videoSrc;
                this.actionBarTitle = actionBarTitle;
            }
        }

        public static class PostGame {
            public ForumBean.GameInfo gameInfo;

            public PostGame(ForumBean.GameInfo gameInfo) {
                this.gameInfo = gameInfo;
            }
        }

        public static class PostFooter {
            public int postId;
            public String fname;
            public int viewTotal;
            public int commentTotal;
            public int praiseTotal;
            public int fid;
            public boolean isPraise;
            public boolean isShowFooterDivider;

            public PostFooter() {
            }

            public PostFooter(int postId, int fid, String fname, int viewTotal, int commentTotal, int praiseTotal, boolean isPraise, boolean isShowFooterDivider) {
                this.postId = postId;
                this.fid = fid;
                this.fname = fname;
                this.viewTotal = viewTotal;
                this.commentTotal = commentTotal;
                this.praiseTotal = praiseTotal;
                this.isPraise = isPraise;
                this.isShowFooterDivider = isShowFooterDivider;
            }
        }

        /**
         * Comment header payload. showAdoptBtn, showReport and showDelete choose which optional
         * buttons the reply popup shows, and so how wide it is.
         */
        public static class CommentHeader {
            public int commentId;
            public String avatarSrc;
            public String nickName;
            public long timestamps;
            public boolean isPostHost;
            public int floor;
            public boolean isModerator;
            public int solveFlag;
            public boolean showAdoptBtn;
            public boolean showReport;
            public boolean showDelete;

            public CommentHeader() {
            }

            public CommentHeader(int commentId, String avatarSrc, String nickName, long timestamps, boolean isPostHost, int floor, boolean isModerator, int solveFlag, boolean showAdoptBtn, boolean showReport, boolean showDelete) {
                this.commentId = commentId;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.isPostHost = isPostHost;
                this.floor = floor;
                this.isModerator = isModerator;
                this.solveFlag = solveFlag;
                this.showAdoptBtn = showAdoptBtn;
                this.showReport = showReport;
                this.showDelete = showDelete;
            }
        }

        /**
         * Comment text payload. showDelete and showReport drive the long-press popup, and nickname
         * is passed on as the reply target.
         */
        public static class CommentMessage {
            public int commentId;
            public String message;
            public String nickname;
            public int uid;
            public boolean showReport;
            public boolean showDelete;

            public CommentMessage() {
            }

            public CommentMessage(int commentId, String message, String nickname, int uid, boolean showReport, boolean showDelete) {
                this.commentId = commentId;
                this.message = message;
                this.nickname = nickname;
                this.uid = uid;
                this.showReport = showReport;
                this.showDelete = showDelete;
            }
        }

        public static class CommentImage {
            public String imgUrl;
            public int imgIndex;
            public List<String> imgUrlLarge;

            public CommentImage() {
            }

            public CommentImage(String imgUrl, int imgIndex, List<String> imgUrlLarge) {
                this.imgUrl = imgUrl;
                this.imgIndex = imgIndex;
                this.imgUrlLarge = imgUrlLarge;
            }

        }

        /**
         * Reply list payload. myAuth 3 or 99 lets the user delete any reply in the list; other
         * values allow deleting only the user's own replies.
         */
        public static class CommentMessageReply {
            public int commentId;
            public ForumBean.ForumCommentBean commentBean;
            public int myAuth;

            public CommentMessageReply(int commentId, ForumBean.ForumCommentBean commentBean, int myAuth) {
                this.commentId = commentId;
                this.commentBean = commentBean;
                this.myAuth = myAuth;
            }

        }

        public static class PostTop {
            public int pid;
            public String subject;
            public boolean isBest;
            public boolean isAttachPic;
            public boolean isAttachVideo;

            public PostTop() {
            }

            public PostTop(int pid, String subject, boolean isBest, boolean isAttachPic, boolean isAttachVideo) {
                this.pid = pid;
                this.subject = subject;
                this.isBest = isBest;
                this.isAttachPic = isAttachPic;
                this.isAttachVideo = isAttachVideo;
            }
        }

        public static class MemberHeader {
            public String title;

            public MemberHeader(String title) {
                this.title = title;
            }
        }

        public static class MemberItem {
            public String avatarSrc;
            public String nickName;
            public String desc;

            public MemberItem(String avatarSrc, String nickName, String desc) {
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.desc = desc;
            }
        }

        /**
         * data rows are maps that use the ModeratorAdapter keys. errorMsg is shown when data is
         * null or empty.
         */
        public static class MemberModerators {
            public ArrayList<HashMap<String, Object>> data;
            public String errorMsg;

            public MemberModerators(ArrayList<HashMap<String, Object>> data, String errorMsg) {
                this.data = data;
                this.errorMsg = errorMsg;
            }
        }

        public static class MemberMy {
            public String avatarSrc;
            public String nickName;
            public String desc;
            public boolean isFollowed;
            public int fid;

            public MemberMy(String avatarSrc, String nickName, String desc, boolean isFollowed, int fid) {
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.desc = desc;
                this.isFollowed = isFollowed;
                this.fid = fid;
            }

        }

        /**
         * type 0 shows the loading layout and 1 shows the failure layout with msg; any other value
         * hides both.
         */
        public static class GiftLoadingUi {
            public int type;
            public String msg;

            public GiftLoadingUi(int type, String msg) {
                this.type = type;
                this.msg = msg;
            }

        }
    }

    /**
     * Child-view caches stored as each row's tag. Each holder class belongs to one row type, which
     * is why the builders can cast getTag without checking once ListView hands back views by type.
     */
    public static class ViewHolder {
        public static class WelcomeAdblockViewHolder extends ViewHolder {
            public TextView adTitle;
            public ImageView img1;
            public ImageView img2;
            public ImageView img3;
            public ImageView img4;
        }

        public static class GiftLoadingUiViewHolder extends ViewHolder {
            public ImageView relodingimag;
            public ImageView lodingBackImage;
            public ImageView setNetwork;
            public TextView failedMessage;
            public TextView setting;
            public View loadingV;
            public View loadingFailV;
        }


        public static class ForumTopViewHolder extends ViewHolder {
            public TextView subject;
            public ImageView stickie;
            public ImageView forum_post_best;
            public ImageView forum_post_pic;
            public ImageView forum_post_video;
        }


        public static class GiftItemViewHolder extends ViewHolder {
            public TextView sectionTitle;
            public TextView title;
            public ImageView tag;
            public TextView giftDesc;
            public Button actionButton;
            public ImageView icon;
        }

        public static class GiftPackageItemViewHolder extends ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView desc;
            public Button actionButton;
            public View dividerTop;
            public TextView cdkNum;
            public View deleteLayout;
        }

        public static class MemberHeaderViewHolder extends ViewHolder {
            public View dividerV;
            public TextView sectionTitleV;
        }

        public static class MemberItemViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nickNameV;
            public TextView descV;
            public RelativeLayout followV;
        }

        public static class MemberMyViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nickNameV;
            public TextView descV;
            public RelativeLayout followV;
            public ImageView followImgV;
            public ImageView followedImgV;
        }

        public static class MemberModeratorsViewHolder extends ViewHolder {
            public HListView listV;
            public TextView noMoreModerator;
        }

        public static class ForumTabViewHolder extends ViewHolder {
            public SlidingTabForumLayout tabs;
        }

        public static class GiftTabViewHolder extends ViewHolder {
            public SlidingTabGiftLayout tabs;
        }

        public static class PostHeaderViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nicknameV;
            public TextView addTimeV;
            public ImageView stickieV;
            public View dividerV;
            public RelativeLayout forumExtFuncV;
            public ImageView moderatorV;
            public ImageView flagBestAnswerV;
        }

        public static class PostSubjectViewHolder extends ViewHolder {
            public ImageView bestV;
            public TextView subjectV;
        }


        public static class PostMessageViewHolder extends ViewHolder {
            public TextView messageV;
        }

        public static class PostImageViewHolder extends ViewHolder {
            public ImageView imgV;
            public TextView imgTagGifV;
        }

        public static class PostVideoViewHolder extends ViewHolder {
            public ImageView playV;
            public ImageView coverV;
        }


        public static class PostImageThumbnailViewHolder extends ViewHolder {
            public TextView imgCountV;
            public RelativeLayout imgContainerV;
        }

        public static class PostVideoThumbnailViewHolder extends ViewHolder {
            public ImageView playV;
            public ImageView coverV;
        }


        public static class PostGameViewHolder extends ViewHolder {
            public ImageView icon;
            public TextView name;
            public ImageView btn;
            public TextView size;
            public TextView describe;
            public LinearLayout linearLayout2;
            public LinearLayout tipsLayout;
            public TextView appSize;
            public TextView lodingInfo;
            public ProgressBar progressBar;
            public ProgressBar progressBarZip;
            public View line;
            public View relateLayoutApp;

        }

        public static class PostFooterViewHolder extends ViewHolder {
            public TextView fnameV;
            public TextView postViewV;
            public TextView postCommentV;
            public TextView postPraiseV;
        }

        public static class CommentHeaderViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nicknameV;
            public TextView addTimeV;
            public ImageView replyV;
            public TextView floorV;
            public ImageView postHostV;
            public ImageView moderatorV;
            public ImageView flagBestAnswerV;
        }

        public static class CommentMessageViewHolder extends ViewHolder {
            public TextView commentMessageV;

        }

        public static class CommentImageViewHolder extends ViewHolder {
            public ImageView imgV;
        }

        public static class CommentMessageReplyViewHolder extends ViewHolder {
            public LinearLayout replyContainerV;
            public View replyDividerV;
            public TextView replyContentV;
            public TextView replyMoreV;
        }


    }

    /**
     * Lazily computed pixel sizes, where -1 means not yet computed. Each is based on the display
     * width at first use and is not recomputed afterwards.
     */
    private int defaultHeightOfCommentImage = -1;
    private int defaultHeightOfPostImage = -1;
    private int defaultHeightOfPostVideo = -1;
    private int defaultHeightOfPostImageThumbnail = -1;
    private int defaultHeightOfPostVideoThumbnail = -1;

    /**
     * Cached placeholder height for comment images: a full-width box at ratio 1.5.
     */
    public int getDefaultHeightOfCommentImage() {
        if (defaultHeightOfCommentImage == -1) {
            defaultHeightOfCommentImage = defaultHeight(mContext, DEFAULT_ASPACT_RATIO_COMMENT_IMAGE);
        }
        return defaultHeightOfCommentImage;
    }

    public int getDefaultHeightOfPostImage() {
        if (defaultHeightOfPostImage == -1) {
            defaultHeightOfPostImage = defaultHeight(mContext, DEFAULT_ASPACT_RATIO_POST_IMAGE);
        }
        return defaultHeightOfPostImage;
    }

    public int getDefaultHeightOfPostVideo() {
        if (defaultHeightOfPostVideo == -1) {
            defaultHeightOfPostVideo = defaultHeight(mContext, DEFAULT_ASPACT_RATIO_POST_VIDEO);
        }
        return defaultHeightOfPostVideo;
    }

    public int getDefaultHeightOfPostImageThumbnail() {
        return defaultHeightOfPostImageThumbnail;
    }

    public int getDefaultHeightOfPostVideoThumbnail() {
        if (defaultHeightOfPostVideoThumbnail == -1) {
            defaultHeightOfPostVideoThumbnail = defaultHeight(mContext, DEFAULT_ASPACT_RATIO_POST_VIDEO_THUMBNAIL);
        }
        return defaultHeightOfPostVideoThumbnail;
    }

    /**
     * Width-to-height ratios: 1.5 is 3:2 and 1.8 is 9:5. defaultHeight divides the width by them.
     */
    private final float DEFAULT_ASPACT_RATIO_COMMENT_IMAGE = 1.5f;
    private final float DEFAULT_ASPACT_RATIO_POST_IMAGE = 1.5f;
    private final float DEFAULT_ASPACT_RATIO_POST_VIDEO = 1.8f;
    private final float DEFAULT_ASPACT_RATIO_POST_IMAGE_THUMBNAIL = 1.0f;
    private final float DEFAULT_ASPACT_RATIO_POST_VIDEO_THUMBNAIL = 1.8f;

    private int defaultWidthOfComment = -1;

    /**
     * Width for comment images: the screen width minus 16dp and minus 30dp, each converted with +1
     * before truncation. At 1080 px, density 3: 1080 − 49 − 91 = 940 px. The result is cached
     * after the first call.
     */
    public int getDefaultWidthOfComment() {
        if (defaultWidthOfComment == -1) {
            Context context = mContext;
            Resources res = context.getResources();
            int widthPixels = res.getDisplayMetrics().widthPixels;
            int avatarPadding = 16;
            int padding = (int) (avatarPadding * context.getResources().getDisplayMetrics().density + 1.0f);
            int conc = (int) (30 * context.getResources().getDisplayMetrics().density + 1.0f);
            int itemWidth = (widthPixels - padding - conc);
            defaultWidthOfComment = itemWidth;
        }
        return defaultWidthOfComment;
    }
}
