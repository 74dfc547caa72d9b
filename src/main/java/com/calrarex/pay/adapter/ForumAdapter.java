/*
 * Adapts a flat list of typed ViewBean entries into the rows of a list widget: forum post parts,
 * ad posts, comments with their replies, member sections, gift-code rows and a sliding tab strip.
 * getView reads each entry's type and calls the matching binder. On first use a binder inflates a
 * layout and stores the looked-up children in a ViewHolder tag. Each bind then fills those
 * children from the entry's payload inside a try block, so a bad payload leaves one row partly
 * bound instead of crashing the list. User actions go to the IForumListener set with
 * setForumListener, either directly through the small setOn helpers or through two reusable popup
 * windows. Image boxes are sized from screen metrics that are computed lazily and cached in
 * fields, and sizes measured from loaded bitmaps are cached per URL so later binds of the same
 * image skip the measuring target.
 */
package com.calrarex.pay.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.CommentHeader;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.CommentImage;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.CommentMessage;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.CommentMessageReply;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.ForumTab;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.GiftItem;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.GiftPackageItem;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.MemberHeader;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.MemberItem;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.MemberModerators;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.MemberMy;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostAdFooter;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostAdHeader;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostAdImage1;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostAdImage2;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostAdSubject;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostFooter;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostGame;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostHeader;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostImage;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostImageThumbnail;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostMessage;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostSubject;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostTop;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostVideo;
import com.calrarex.pay.adapter.ForumAdapter.ViewBean.PostVideoThumbnail;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.CommentHeaderViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.CommentImageViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.CommentMessageReplyViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.CommentMessageViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.ForumTabViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.ForumTopViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.GiftItemViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.GiftPackageItemViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.MemberHeaderViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.MemberItemViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.MemberModeratorsViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.MemberMyViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostFooterViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostGameViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostHeaderViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostImageThumbnailViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostImageViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostMessageViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostSubjectViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostVideoThumbnailViewHolder;
import com.calrarex.pay.adapter.ForumAdapter.ViewHolder.PostVideoViewHolder;
import com.calrarex.pay.core.DateUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.PapaPlugin;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumCommentReplyBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumGiftBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumPostsBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumTabBean;
import com.calrarex.pay.pa.dto.ForumBean.GameInfo;
import com.calrarex.pay.pa.dto.ForumBean.GameInfo.GameTagInfo;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.dto.OemBean.OemDetailBean;
import com.calrarex.pay.pa.dto.OemBean.OemOemBean;
import com.calrarex.pay.widget.ForumPopupWindow;
import com.calrarex.pay.widget.SlidingTabForumLayout;
import com.calrarex.pay.widget.SlidingTabForumLayout.OnForumSlidingTabListener;
import com.calrarex.pay.widget.transform.GlideRoundTransform;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Besides the item list, an adapter instance holds the lazily computed image sizes, the per-URL
 * size cache, the thumbnail layout params, the two popup windows and the listener, so all of these
 * live as long as the adapter.
 */
public class ForumAdapter extends BaseAdapter {

    /**
     * Base type for all row holders. A binder casts a recycled view's tag to its own holder
     * subclass. This works because the list recycles views only among rows of the same view type,
     * so the tag always belongs to the same binder.
     */
    public static class ViewHolder {

        /**
         * The strip is rebuilt on every bind from the ForumTab payload, including its scroll
         * position.
         */
        public static class ForumTabViewHolder extends ViewHolder {
            public SlidingTabForumLayout tabs;
        }

        public static class WelcomeAdblockViewHolder extends ViewHolder {
            public ImageView img1;
            public ImageView img2;
            public ImageView img3;
            public ImageView img4;
            public TextView adTitle;
        }

        /**
         * Shared by the post header and the ad header binders, which inflate the same header
         * layout and fill the same children.
         */
        public static class PostHeaderViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nicknameV;
            public TextView addTimeV;
            public ImageView stickieV;
            public View dividerV;
            /**
             * Container for the delete control; the post header binder keeps it hidden and
             * attaches the delete listener to it.
             */
            public RelativeLayout forumExtFuncV;
            public ImageView moderatorV;

            /**
             * Visible only when the payload's solveFlag equals 1.
             */
            public ImageView flagBestAnswerV;
        }

        /**
         * Shared by the post subject and ad subject binders; the ad binder hides bestV once at
         * inflation.
         */
        public static class PostSubjectViewHolder extends ViewHolder {
            public TextView subjectV;
            public ImageView bestV;
        }

        public static class PostMessageViewHolder extends ViewHolder {
            public TextView messageV;
        }

        /**
         * imgV is resized either from the per-URL size cache or by the measuring image target
         * before the bitmap is shown.
         */
        public static class PostImageViewHolder extends ViewHolder {
            public ImageView imgV;
            public TextView imgTagGifV;
        }

        /**
         * Used by full-size video rows; coverV gets a fixed height from the video aspect ratio.
         */
        public static class PostVideoViewHolder extends ViewHolder {
            public ImageView coverV;
            public ImageView playV;
        }

        /**
         * imgContainerV holds the three thumbnail slots and the image-count label that
         * processImageThumbnailContent and processAdImageThumbnailContent fill.
         */
        public static class PostImageThumbnailViewHolder extends ViewHolder {
            public RelativeLayout imgContainerV;
            public TextView imgCountV;
        }

        /**
         * Shared by video-thumbnail rows and single-image ad rows; the ad binder hides playV
         * because those rows have no video.
         */
        public static class PostVideoThumbnailViewHolder extends ViewHolder {
            public ImageView coverV;
            public ImageView playV;
        }

        /**
         * The game binder fills icon, name, btn, size, describe and tipsLayout; the
         * download-progress views are only looked up.
         */
        public static class PostGameViewHolder extends ViewHolder {
            public ImageView icon;
            public TextView name;
            public ImageView btn;
            public TextView size;
            public TextView describe;

            public TextView appSize;
            public LinearLayout tipsLayout;
            public LinearLayout linearLayout2;
            public ProgressBar progressBar;
            public TextView lodingInfo;
            public ProgressBar progressBarZip;
            public View line;
            public View relateLayoutApp;
        }

        /**
         * Shared by post footers and ad footers. Post footers fill the four counters and name
         * fields; ad footers inflate a different layout and fill only titleV.
         */
        public static class PostFooterViewHolder extends ViewHolder {
            public TextView fnameV;
            public TextView postViewV;
            public TextView postCommentV;
            public TextView postPraiseV;

            /**
             * Set only by the ad footer binder.
             */
            public TextView titleV;
        }

        /**
         * replyV is the button that toggles the comment action popup for this comment.
         */
        public static class CommentHeaderViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nicknameV;
            public TextView addTimeV;
            public ImageView replyV;
            public TextView floorV;
            public ImageView postHostV;
            public ImageView moderatorV;

            /**
             * Visible only when the comment's solveFlag equals 1.
             */
            public ImageView flagBestAnswerV;
        }

        public static class CommentMessageViewHolder extends ViewHolder {
            public TextView commentMessageV;
        }

        public static class CommentImageViewHolder extends ViewHolder {
            public ImageView imgV;
        }

        /**
         * replyContainerV is emptied and refilled by processCommentReply on each bind;
         * replyDividerV is hidden when there are no replies.
         */
        public static class CommentMessageReplyViewHolder extends ViewHolder {
            public LinearLayout replyContainerV;
            public View replyDividerV;

            public TextView replyContentV;
            public TextView replyMoreV;
        }

        /**
         * Header above a member section; only the title text is rebound.
         */
        public static class MemberHeaderViewHolder extends ViewHolder {
            public TextView sectionTitleV;
            public View dividerV;
        }

        /**
         * followV is always hidden for plain member rows.
         */
        public static class MemberItemViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nickNameV;
            public TextView descV;
            public RelativeLayout followV;
        }

        /**
         * listV keeps one ModeratorAdapter across recycles; noMoreModerator shows the payload's
         * error text when the moderator list is empty.
         */
        public static class MemberModeratorsViewHolder extends ViewHolder {
            public HListView listV;
            public TextView noMoreModerator;
        }

        /**
         * Row for the current user in the member list; the follow views are looked up at
         * inflation.
         */
        public static class MemberMyViewHolder extends ViewHolder {
            public ImageView avatarV;
            public TextView nickNameV;
            public TextView descV;
            public RelativeLayout followV;
            public ImageView followImgV;
            public ImageView followedImgV;
        }

        /**
         * Holder for a claimable gift row whose button look and listener depend on the gift type,
         * received state and remaining amount.
         */
        public static class GiftItemViewHolder extends ViewHolder {
            public ImageView icon;
            public TextView sectionTitle;
            public TextView title;
            public ImageView tag;
            public TextView giftDesc;
            public Button actionButton;
        }

        /**
         * Holder for an owned gift-code row; deleteLayout shows only when the code has expired.
         */
        public static class GiftPackageItemViewHolder extends ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView desc;
            public Button actionButton;
            public View dividerTop;

            public TextView cdkNum;
            public View deleteLayout;
        }

        /**
         * Compact row for pinned posts: subject text plus badges for best, picture and video.
         */
        public static class ForumTopViewHolder extends ViewHolder {
            public TextView subject;
            public ImageView stickie;
            public ImageView forum_post_best;
            public ImageView forum_post_pic;
            public ImageView forum_post_video;
        }
    }

    /**
     * View type ids. A BaseAdapter requires every value returned by getItemViewType to lie in the
     * range zero to getViewTypeCount minus one, so the ids run without gaps from 0 to 33.
     */
    public static class ViewType {

        public static final int FOTUM_ITEM = 0;
        public static final int FOTUM_TAB = 1;

        private static final int FOTUM_LAST_INDEX = FOTUM_TAB;

        /**
         * 1 - 0 + 1 = 2 forum types.
         */
        public static final int FOTUM_TYPE_COUNT = FOTUM_LAST_INDEX - FOTUM_ITEM + 1;

        public static final int POST_TOP = 2;
        public static final int POST_HEADER = 3;
        public static final int POST_SUBJECT = 4;
        public static final int POST_MESSAGE = 5;
        public static final int POST_IMAGE_THUMBNAIL = 6;
        public static final int POST_VIDEO_THUMBNAIL = 7;
        public static final int POST_IMAGE = 8;
        public static final int POST_VIDEO = 9;
        public static final int POST_GAME = 10;
        public static final int POST_FOOTER = 11;
        public static final int POST_PROFILE = 12;

        private static final int POST_LAST_INDEX = POST_PROFILE;

        /**
         * 12 - 2 + 1 = 11 post types.
         */
        public static final int POST_TYPE_COUNT = POST_LAST_INDEX
                - POST_TOP + 1;

        public static final int COMMENT_HEADER = 13;
        public static final int COMMENT_MESSAGE = 14;
        public static final int COMMENT_IMAGE = 15;
        public static final int COMMENT_MESSAGE_REPLY = 16;
        private static final int COMMENT_LAST_INDEX = COMMENT_MESSAGE_REPLY;
        /**
         * 16 - 13 + 1 = 4 comment types.
         */
        public static final int COMMENT_TYPE_COUNT = COMMENT_LAST_INDEX
                - COMMENT_HEADER + 1;

        public static final int MEMBER_MY = 17;
        public static final int MEMBER_MODERATORS = 18;
        public static final int MEMBER_HEADER = 19;
        public static final int MEMBER_ITEM = 20;
        private static final int MEMBER_LAST_INDEX = MEMBER_ITEM;
        /**
         * 20 - 17 + 1 = 4 member types.
         */
        public static final int MEMBER_TYPE_COUNT = MEMBER_LAST_INDEX
                - MEMBER_MY + 1;

        public static final int WELCOME_ADBLOCK = 21;
        public static final int WELCOME_FORUM_HEADER = 22;
        public static final int WELCOME_FORUM_FOOTER = 23;
        public static final int WELCOME_MY_FORUM = 24;
        public static final int WELCOME_HOT_FORUM = 25;
        public static final int WELCOME_TOPICS = 26;
        private static final int WELCOME_LAST_INDEX = WELCOME_TOPICS;
        /**
         * 26 - 21 + 1 = 6 welcome types.
         */
        public static final int WELCOME_TYPE_COUNT = WELCOME_LAST_INDEX
                - WELCOME_ADBLOCK + 1;

        public static final int GIFT_ITEM = 27;

        public static final int GIFT_PACKAGE_ITEM = 28;
        private static final int GIFT_LAST_INDEX = GIFT_PACKAGE_ITEM;
        /**
         * 28 - 27 + 1 = 2 gift types.
         */
        public static final int GIFT_TYPE_COUNT = GIFT_LAST_INDEX
                - GIFT_ITEM + 1;

        public static final int POST_AD_HEADER = 29;
        public static final int POST_AD_SUBJECT = 30;
        public static final int POST_AD_IMAGE_1 = 31;
        public static final int POST_AD_IMAGE_2 = 32;
        public static final int POST_AD_FOOTER = 33;
        private static final int POST_AD_LAST_INDEX = POST_AD_FOOTER;

        /**
         * 33 - 29 + 1 = 5 ad-post types.
         */
        public static final int POST_AD_TYPE_COUNT = POST_AD_LAST_INDEX
                - POST_AD_HEADER + 1;

        /**
         * Derived from the last ad id, giving 34, which equals the sum of the group counts. A new
         * type numbered past POST_AD_FOOTER must become the new last index here, or the list will
         * reject it.
         */
        public static final int VIEW_TYPE_COUNT = POST_AD_LAST_INDEX + 1;

    }

    /**
     * One list entry. type picks the binder in getView, and obj must be an instance of the class
     * that binder casts to, for example a PostHeader for POST_HEADER, a GiftItem for GIFT_ITEM or
     * a ForumTab for FOTUM_TAB. A mismatched payload fails at the cast inside the binder's try
     * block and the row stays unbound.
     */
    public static class ViewBean {
        /**
         * One of the ViewType ids; returned unchanged by getItemViewType.
         */
        int type;
        /**
         * Payload returned by getItem and cast by the binder.
         */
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
         * Payload for the sliding tab row. position, offset and scrollX are applied on each bind,
         * so whatever owns this object keeps the strip's scroll state across recycling.
         */
        public static class ForumTab {
            public List<ForumTabBean> tabBeans;
            public OnForumSlidingTabListener slidingTabListener;

            public int position;
            public int offset;
            public int scrollX;

            public ForumTab(List<ForumTabBean> tabBeans,
                    OnForumSlidingTabListener slidingTabListener, int position,
                    int offset, int scrollX) {
                this.tabBeans = tabBeans;
                this.slidingTabListener = slidingTabListener;

                this.position = position;
                this.offset = offset;
                this.scrollX = scrollX;
            }
        }

        /**
         * Payload for the top of a post card.
         */
        public static class PostHeader {
            public boolean removeDivider;
            public String avatarSrc;
            public String nickName;
            /**
             * Seconds; the binder multiplies by 1000 before formatting.
             */
            public long timestamps;
            public boolean isTop;
            public int pid;
            public int fid;
            /**
             * Read by no binder in this adapter.
             */
            public boolean showDelete;
            public boolean isModerator;

            /**
             * The value 1 shows the best-answer flag.
             */
            public int solveFlag;

            public PostHeader() {
            }

            public PostHeader(boolean removeDivider, String avatarSrc,
                    String nickName, long timestamps, boolean isTop, int pid,
                    int fid, boolean showDelete, boolean isModerator) {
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
        }

        /**
         * Payload for the top of an ad card; the row opens jumpUrl when tapped.
         */
        public static class PostAdHeader {
            /**
             * Must hold a decimal integer, since the binder parses it for the click statistics;
             * otherwise parsing throws and no jump listener is attached in that bind.
             */
            public String id;
            public boolean removeDivider;
            public String avatarSrc;
            public String nickName;
            public long timestamps;

            public String jumpUrl;

            public PostAdHeader(boolean removeDivider, String id,
                    String avatarSrc, String nickName, long timestamps,
                    String jumpUrl) {
                this.id = id;
                this.removeDivider = removeDivider;
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.timestamps = timestamps;
                this.jumpUrl = jumpUrl;
            }
        }

        /**
         * Payload for a post subject line.
         */
        public static class PostSubject {
            public boolean isBest;
            public String subject;
            public int pid;
            public int fid;
            public boolean isAsk;
            /**
             * Passed with isAsk to ForumUtil.setTextViewSpan, which builds the styled text.
             */
            public String askMoney;
            /**
             * Appended to the text and styled by ForumUtil before display; may be null when built
             * with the shorter constructor.
             */
            public List<ForumPostsBean.TagInfo> tagInfos;

            public PostSubject() {
            }

            public PostSubject(boolean isBest, String subject, int pid,
                    int fid, boolean isAsk, String askMoney) {
                this.isBest = isBest;
                this.subject = subject;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoney = askMoney;
            }

            public PostSubject(boolean isBest, String subject, int pid,
                    int fid, boolean isAsk, String askMoney,
                    List<ForumPostsBean.TagInfo> tagInfos) {
                this.isBest = isBest;
                this.subject = subject;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoney = askMoney;
                this.tagInfos = tagInfos;
            }
        }

        /**
         * Ad subject; an empty subject hides the row's content.
         */
        public static class PostAdSubject {
            public String id;
            public String subject;

            public String jumpUrl;

            public PostAdSubject(String id, String subject, String jumpUrl) {
                this.id = id;
                this.subject = subject;
                this.jumpUrl = jumpUrl;
            }
        }

        /**
         * Payload for a post's body text.
         */
        public static class PostMessage {
            /**
             * Forwarded as the best flag when the styled text is built.
             */
            public boolean startWithBest;
            public String message;
            public int pid;
            public int fid;
            public boolean isAsk;
            public String askMoney;
            public List<ForumPostsBean.TagInfo> tagInfos;

            public PostMessage() {
            }

            public PostMessage(boolean startWithBest, String message, int pid,
                    int fid, boolean isAsk, String askMoney) {
                this.startWithBest = startWithBest;
                this.message = message;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoney = askMoney;
            }

            public PostMessage(boolean startWithBest, String message, int pid,
                    int fid, boolean isAsk, String askMoney,
                    List<ForumPostsBean.TagInfo> tagInfos) {
                this.startWithBest = startWithBest;
                this.message = message;
                this.pid = pid;
                this.fid = fid;
                this.isAsk = isAsk;
                this.askMoney = askMoney;
                this.tagInfos = tagInfos;
            }
        }

        /**
         * One full-size post image.
         */
        public static class PostImage {
            public String imgUrl;
            /**
             * Position of this image inside imgUrlLarge, so the large previewer opens on the
             * tapped image.
             */
            int imgIndex;

            List<String> imgUrlLarge;

            public PostImage() {
            }

            public PostImage(String imgUrl, int imgIndex,
                    List<String> imgUrlLarge) {
                this.imgUrl = imgUrl;
                this.imgIndex = imgIndex;

                this.imgUrlLarge = imgUrlLarge;
            }
        }

        /**
         * Full-size video cover row; tapping reports the adapter position through onPlayVideo.
         */
        public static class PostVideo {
            public String imgUrl;
            public String videoUrl;
            public String actionBarTitle;

            public PostVideo(String imgUrl, String videoUrl,
                    String actionBarTitle) {
                this.imgUrl = imgUrl;
                this.videoUrl = videoUrl;
                this.actionBarTitle = actionBarTitle;
            }
        }

        /**
         * Up to three media thumbnails of a post.
         */
        public static class PostImageThumbnail {
            /**
             * Each entry is typed pic or video; entries after the third are not shown.
             */
            public List<ForumPostsBean.ResBean> resBeans;
            /**
             * Full-size image URLs; they drive the total-count label and the image pager.
             */
            public List<String> imgUrlLargeList;
            public int pid;

            public PostImageThumbnail(List<ForumPostsBean.ResBean> resBeans,
                    List<String> imgUrlLargeList, int pid) {
                this.resBeans = resBeans;
                this.imgUrlLargeList = imgUrlLargeList;
                this.pid = pid;
            }
        }

        /**
         * Video cover drawn at the video-thumbnail height.
         */
        public static class PostVideoThumbnail {
            public String thumnailUrl;
            public String videoSrc;
            public String actionBarTitle;

            public PostVideoThumbnail(String thumnailUrl, String videoSrc,
                    String actionBarTitle) {
                this.thumnailUrl = thumnailUrl;
                this.videoSrc = videoSrc;
                this.actionBarTitle = actionBarTitle;
            }
        }

        /**
         * Single-image ad drawn in the video layout.
         */
        public static class PostAdImage1 {
            public String id;
            public String thumnailUrl;
            public String jumpUrl;

            public PostAdImage1(String id, String thumnailUrl, String jumpUrl) {
                this.id = id;
                this.thumnailUrl = thumnailUrl;
                this.jumpUrl = jumpUrl;
            }
        }

        /**
         * Multi-image ad; only the first three non-empty URLs are drawn.
         */
        public static class PostAdImage2 {
            public String id;
            public String[] thumnailUrls;
            public String jumpUrl;

            public PostAdImage2(String id, String[] thumnailUrls, String jumpUrl) {
                this.id = id;
                this.thumnailUrls = thumnailUrls;
                this.jumpUrl = jumpUrl;
            }
        }

        /**
         * Game card payload; gameInfo must not be null, since the binder reads it without a check.
         */
        public static class PostGame {
            public ForumBean.GameInfo gameInfo;

            public PostGame(GameInfo gameInfo) {
                this.gameInfo = gameInfo;
            }
        }

        /**
         * Footer with forum name, view, comment and praise counts.
         */
        public static class PostFooter {
            public int postId;
            public String fname;
            public int viewTotal;
            public int commentTotal;
            public int praiseTotal;
            /**
             * Not read by the footer binder; taps use postId.
             */
            public int fid;
            public boolean isPraise;

            public boolean isShowFooterDivider;

            public PostFooter() {
            }

            public PostFooter(int postId, int fid, String fname, int viewTotal,
                    int commentTotal, int praiseTotal, boolean isPraise,
                    boolean isShowFooterDivider) {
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
         * Ad footer; only footTitle is displayed.
         */
        public static class PostAdFooter {
            public String id;
            public String footTitle;

            public String jumpUrl;

            public PostAdFooter(String id, String footTitle, String jumpUrl) {
                this.id = id;
                this.footTitle = footTitle;
                this.jumpUrl = jumpUrl;
            }
        }

        /**
         * Header of one comment (one floor).
         */
        public static class CommentHeader {
            public int commentId;
            public String avatarSrc;
            public String nickName;
            public long timestamps;
            public boolean isPostHost;
            /**
             * Floor number; 1 and 2 use dedicated strings and other values are formatted into a
             * general string.
             */
            public int floor;
            public boolean isModerator;

            public int solveFlag;

            /**
             * The three show flags decide which buttons the reply popup shows and so how wide it
             * is.
             */
            public boolean showAdoptBtn;

            public boolean showReport;
            public boolean showDelete;

            public CommentHeader() {
            }

            public CommentHeader(int commentId, String avatarSrc,
                    String nickName, long timestamps, boolean isPostHost,
                    int floor, boolean isModerator, int solveFlag,
                    boolean showAdoptBtn, boolean showReport, boolean showDelete) {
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
         * Comment body; the two show flags choose the buttons of the long-press action popup.
         */
        public static class CommentMessage {
            public int commentId;
            public String message;
            public String nickname;
            /**
             * Not read by this adapter.
             */
            public int uid;

            public boolean showReport;
            public boolean showDelete;

            public CommentMessage() {
            }

            public CommentMessage(int commentId, String message,
                    String nickname, int uid, boolean showReport,
                    boolean showDelete) {
                this.commentId = commentId;
                this.message = message;
                this.nickname = nickname;
                this.uid = uid;
                this.showReport = showReport;
                this.showDelete = showDelete;
            }
        }

        /**
         * Image attached to a comment; sized from the comment width rather than the full screen
         * width.
         */
        public static class CommentImage {
            public String imgUrl;
            public int imgIndex;

            public List<String> imgUrlLarge;

            public CommentImage() {
            }

            public CommentImage(String imgUrl, int imgIndex,
                    List<String> imgUrlLarge) {
                this.imgUrl = imgUrl;
                this.imgIndex = imgIndex;

                this.imgUrlLarge = imgUrlLarge;
            }
        }

        /**
         * Reply block under a comment.
         */
        public static class CommentMessageReply {
            public int commentId;
            public ForumCommentBean commentBean;

            /**
             * The values 3 and 99 let the viewer delete any reply; otherwise only their own.
             */
            public int myAuth;

            public CommentMessageReply(int commentId,
                    ForumCommentBean commentBean, int myAuth) {
                this.commentId = commentId;
                this.commentBean = commentBean;

                this.myAuth = myAuth;

            }
        }

        /**
         * Payload for a pinned-post row.
         */
        public static class PostTop {
            public int pid;
            public String subject;
            public boolean isBest;
            public boolean isAttachPic;
            public boolean isAttachVideo;

            public PostTop() {
            }

            public PostTop(int pid, String subject, boolean isBest,
                    boolean isAttachPic, boolean isAttachVideo) {
                this.pid = pid;
                this.subject = subject;
                this.isBest = isBest;
                this.isAttachPic = isAttachPic;
                this.isAttachVideo = isAttachVideo;
            }
        }

        /**
         * Section title above member rows.
         */
        public static class MemberHeader {
            public String title;

            public MemberHeader(String title) {
                this.title = title;
            }
        }

        /**
         * Plain member row.
         */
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
         * Horizontal moderator strip.
         */
        public static class MemberModerators {
            /**
             * Each map must hold the keys itemImg and itemName read by ModeratorAdapter.
             */
            public ArrayList<HashMap<String, Object>> data;
            /**
             * Shown in place of the strip when data is null or empty.
             */
            public String errorMsg;

            public MemberModerators(ArrayList<HashMap<String, Object>> data,
                    String errorMsg) {
                this.data = data;
                this.errorMsg = errorMsg;

            }
        }

        /**
         * The current user's own row in the member list.
         */
        public static class MemberMy {
            public String avatarSrc;
            public String nickName;
            public String desc;
            public boolean isFollowed;
            public int fid;

            public MemberMy(String avatarSrc, String nickName, String desc,
                    boolean isFollowed, int fid) {
                this.avatarSrc = avatarSrc;
                this.nickName = nickName;
                this.desc = desc;
                this.isFollowed = isFollowed;
                this.fid = fid;
            }
        }

        /**
         * Claimable gift row. Each constructor sets only one of bean and oemBean; when both are
         * set the binder uses bean.
         */
        public static class GiftItem {
            public boolean showSectionTitle;
            public ForumGiftBean bean;

            /**
             * Alternate source for the same fields as bean, read only when bean is null.
             */
            public OemOemBean oemBean;

            public GiftItem(boolean showSectionTitle, ForumGiftBean bean) {
                this.showSectionTitle = showSectionTitle;
                this.bean = bean;
            }

            public GiftItem(boolean showSectionTitle, OemOemBean oemBean) {
                this.showSectionTitle = showSectionTitle;
                this.oemBean = oemBean;
            }

        }

        /**
         * Gift code already owned by the user.
         */
        public static class GiftPackageItem {
            public boolean showDivider;
            public OemOemBean bean;

            public GiftPackageItem(boolean showDivider, OemOemBean bean) {
                this.showDivider = showDivider;
                this.bean = bean;
            }

        }
    }

    /**
     * Used for every inflation, resource and display-metric lookup and for both popups.
     */
    private Context mContext;
    /**
     * Backing list; created empty in the constructor and replaced in place by setItems.
     */
    private List<ViewBean> itemBeans;

    public ForumAdapter(Context mContext) {
        this.mContext = mContext;
        itemBeans = new ArrayList<ForumAdapter.ViewBean>();
    }

    @Override
    public int getCount() {
        // The list is never set to null by shown code, so the else branch is defensive.
        if (itemBeans != null) {
            return itemBeans.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the payload rather than the ViewBean, so binders can cast it directly. An
        // out-of-range position throws from the list.
        if (itemBeans != null) {
            return itemBeans.get(position).getObj();
        }
        return null;
    }

    /**
     * Returns the live list; a caller that edits it must then call notifyDataSetChanged.
     */
    public List<ViewBean> getItemBeans() {
        return itemBeans;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the argument do not
     * show. A null argument keeps the current items. No redraw is triggered here, so the caller
     * must call notifyDataSetChanged.
     */
    public void setItems(List<ViewBean> itemBeans) {
        if (itemBeans == null) {
            return;
        }
        if (this.itemBeans == null) {
            this.itemBeans = new ArrayList<ForumAdapter.ViewBean>();
        }
        this.itemBeans.clear();
        this.itemBeans.addAll(itemBeans);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the list to keep one recycling pool per type, which is what makes the holder casts
        // in the binders valid.
        return ViewType.VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the ViewBean type; must stay in step with getViewTypeCount.
        if (itemBeans != null) {
            ViewBean bean = itemBeans.get(position);
            return bean.getType();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch hands over the recycled view and returns the one the binder built or reused.
        // Binders that only return their convertView argument yield exactly what they were given.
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
            convertView = getPostImageThumbnailView(position, convertView,
                    parent);
        } else if (type == ViewType.POST_VIDEO_THUMBNAIL) {
            convertView = getPostVideoThumbnailView(position, convertView,
                    parent);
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
            convertView = getCommentMessageReplyView(position, convertView,
                    parent);
        } else if (type == ViewType.WELCOME_ADBLOCK) {
            convertView = getWelcomeAdblockView(position, convertView, parent);
        } else if (type == ViewType.WELCOME_FORUM_HEADER) {
            convertView = getWelcomeForumHeaderView(position, convertView,
                    parent);
        } else if (type == ViewType.WELCOME_FORUM_FOOTER) {
            convertView = getWelcomeForumFooterView(position, convertView,
                    parent);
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
        } else if (type == ViewType.POST_AD_HEADER) {
            convertView = getPostAdHeaderView(position, convertView, parent);
        } else if (type == ViewType.POST_AD_SUBJECT) {
            convertView = getPostAdSubjectView(position, convertView, parent);
        } else if (type == ViewType.POST_AD_IMAGE_2) {
            convertView = getPostAdImage2View(position, convertView, parent);
        } else if (type == ViewType.POST_AD_IMAGE_1) {
            convertView = getPostAdImage1View(position, convertView, parent);
        } else if (type == ViewType.POST_AD_FOOTER) {
            convertView = getPostAdFooterView(position, convertView, parent);
        }
        return convertView;
    }

    private View getWelcomeAdblockView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    private View getWelcomeTopicsView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    /**
     * Binds a claimable gift. It reads the fields from whichever bean is present, colours the
     * title by gift type, then chooses the action button's background, label and click behaviour
     * from the received state, the type and the remaining amount. Tapping the row itself always
     * opens the gift detail screen.
     */
    private View getGiftItemView(int position, View convertView,
            ViewGroup parent) {

        GiftItemViewHolder holder;

        if (convertView != null) {

            holder = (GiftItemViewHolder) convertView.getTag();
        } else {
            holder = new GiftItemViewHolder();
            // Inflating with a null root means the layout's root layout_ attributes are not
            // applied; the list supplies its own layout params.
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_welcome_item_gift_item, null);

            holder.icon = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_icon);
            holder.sectionTitle = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.sectionTitle);
            holder.title = (TextView) convertView.findViewById(com.calrarex.pay.R.id.title);
            holder.tag = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.tag);
            holder.giftDesc = (TextView) convertView.findViewById(com.calrarex.pay.R.id.giftDesc);
            holder.actionButton = (Button) convertView
                    .findViewById(com.calrarex.pay.R.id.actionButton);

            convertView.setTag(holder);
        }

        try {

            GiftItem item = (GiftItem) getItem(position);
            if (item.showSectionTitle) {
                holder.sectionTitle.setVisibility(View.VISIBLE);
            } else {
                holder.sectionTitle.setVisibility(View.GONE);
            }
            // Defaults used if the chosen bean leaves a field unset; the empty type ends the bind
            // early.
            String iconUrl = "";
            String title = "";
            String desc = "";
            String type = "";
            boolean isReceived = false;
            int amount = 0;
            String cdkIdO = "0";
            String url = "";
            ForumGiftBean giftBean = item.bean;
            OemOemBean oemBean = item.oemBean;
            // bean takes precedence over oemBean; the two getter sets differ only in the receive
            // and id getters.
            if (giftBean != null) {
                iconUrl = giftBean.getOem_icon();
                title = giftBean.getOem_name();
                desc = giftBean.getOem_title();
                type = giftBean.getOem_type();
                isReceived = giftBean.getReceive();
                // An empty surplus count reads as 0 and "12" reads as 12. A non-numeric value
                // throws NumberFormatException, which the outer catch absorbs, leaving the row
                // partly bound.
                amount = StringUtils.isEmpty(giftBean.getSurplus_amount()) ? 0
                        : Integer.parseInt(giftBean.getSurplus_amount());
                cdkIdO = giftBean.getId();
                url = giftBean.getLand_page_url();
            } else if (oemBean != null) {
                iconUrl = oemBean.getOem_icon();
                title = oemBean.getOem_name();
                desc = oemBean.getOem_title();
                type = oemBean.getOem_type();
                isReceived = oemBean.isReceive();
                amount = StringUtils.isEmpty(oemBean.getSurplus_amount()) ? 0
                        : Integer.parseInt(oemBean.getSurplus_amount());
                cdkIdO = oemBean.getOemId();
                url = oemBean.getLand_page_url();

            } else {
                // With neither bean present the reused view keeps the text and listeners of
                // whatever row it last showed.
                return convertView;
            }

            // Without a type there is nothing to base the colour or button on, so the row is left
            // as is.
            if (StringUtils.isEmpty(type)) {
                return convertView;
            }

            // Listeners below capture these final copies, since the loop variables cdkIdO, type
            // and url are reassigned.
            final String cdkId = cdkIdO;

            int iconResId = com.calrarex.pay.R.drawable.papasdk_main_normal_icon;

            Resources res = mContext.getResources();

            // The title colour is reset before the type check because a recycled view may still
            // carry the exclusive or exchange colour.
            holder.title.setText(title);
            holder.title.setTextColor(res.getColor(com.calrarex.pay.R.color.gift_type_normal));
            holder.giftDesc.setText(desc);
            // Types 3 and 4 get their own title colours; types 1 and 2 keep the normal colour.
            if (type.equals("3")) {
                holder.title.setTextColor(res.getColor(com.calrarex.pay.R.color.gift_type_exclusive));

                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_exclusive_default;
            } else if (type.equals("4")) {
                holder.title.setTextColor(res.getColor(com.calrarex.pay.R.color.gift_type_exchange));

                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_exchange_default;
            } else if (type.equals("2")) {
                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_new_gamer_default;
            } else if (type.equals("1")) {
                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_activity_default;
            }
            // The icon always comes from the URL; the local resource id chosen above is not
            // applied to the view.
            ImageLoader.loadAsBitmap(holder.icon, iconUrl);

            // Defaults used for a received gift whose type is neither 1 nor 5: received
            // background, empty label and the detail-opening listener.
            int resId = com.calrarex.pay.R.drawable.papasdk_received;
            String receiveText = "";
            android.view.View.OnClickListener mAcionListener = null;
            android.view.View.OnClickListener mButtonListener = null;

            final String oemType = type;
            final String papaUrl = url;
            // Row tap: opens the detail screen for this gift id.
            mAcionListener = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    OemBean.OemDetailBean oemDetailBean = new OemDetailBean();
                    oemDetailBean.setId(cdkId);
                    ForumUtil.goOemDetailActivity(v.getContext(),
                            oemDetailBean);

                }
            };

            // Default button action, also the detail screen; replaced below only for types 1 and
            // 5.
            mButtonListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OemBean.OemDetailBean oemDetailBean = new OemDetailBean();
                    oemDetailBean.setId(cdkId);
                    ForumUtil.goOemDetailActivity(v.getContext(),
                            oemDetailBean);
                }
            };
            // Decision table for the button. Not received, type 1 or 5 and stock above 0: claim.
            // Not received, type 1 or 5 and no stock: grey sold-out label. Not received, other
            // types: claim look but still opens detail. Received, type 1 or 5: view, reporting
            // param 1.
            if (!isReceived) {
                if (type.equals("1") || type.equals("5")) {
                    if (amount > 0) {
                        resId = com.calrarex.pay.R.drawable.papasdk_receive_orange;
                        // Type 5 uses the green claim background; type 1 keeps orange.
                        if (type.equals("5")) {
                            resId = com.calrarex.pay.R.drawable.papasdk_receive_green;
                        }

                        receiveText = "领取";
                        mButtonListener = new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Context ctx = v.getContext();

                                // Type 5 claims go through setOnReceiveCdk only when
                                // PapaPlugin.isIntallPapa reports true. Otherwise the handler
                                // records a statistic and either unpacks locally stored data or
                                // opens the gift's landing page URL in the system browser.
                                if (oemType.equals("5")) {
                                    if (PapaPlugin.isIntallPapa(ctx)) {
                                        StatFactory
                                                .clickExlusiveGiftGetIt(ctx);
                                        setOnReceiveCdk(cdkId, 0);
                                    } else {
                                        StatFactory
                                                .clickExclusiveGift(ctx);
                                        if (PapaPlugin.existPapaData(ctx)) {
                                            PapaPlugin.unzipDataAndInstallPapa(ctx);
                                        } else {
                                            IntentUtil
                                                    .getInstance(ctx)
                                                    .goSysBrowser(
                                                            ctx,
                                                            papaUrl);
                                        }
                                    }
                                } else if (oemType.equals("1")) {
                                    // Type 1 claims go straight to the listener with param 0.
                                    setOnReceiveCdk(cdkId, 0);
                                }

                            }
                        };

                    } else {
                        // Zero or negative stock: grey background and the sold-out label, while
                        // the button keeps the detail listener.
                        resId = com.calrarex.pay.R.drawable.papasdk_receive_gray;
                        receiveText = "已领完";
                    }

                } else {
                    // Other unreceived types show the claim look, but the button keeps the
                    // detail-opening listener.
                    resId = com.calrarex.pay.R.drawable.papasdk_receive_orange;
                    receiveText = "领取";

                }
            } else {
                if (type.equals("1") || type.equals("5")) {
                    resId = com.calrarex.pay.R.drawable.papasdk_receive_orange;
                    // Received type 1 or 5 gifts switch to the view label and report param 1 so
                    // the listener can show the code instead of claiming again.
                    receiveText = "查看";
                    mButtonListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            setOnReceiveCdk(cdkId, 1);
                        }
                    };
                }

            }

            // Background, label and listener are set on every bind, so a recycled button never
            // keeps the previous row's action.
            holder.actionButton.setBackgroundResource(resId);
            holder.actionButton.setText(receiveText);
            holder.actionButton.setOnClickListener(mButtonListener);

            // convertView is always non-null here, having been either recycled or inflated above.
            if (convertView != null) {
                convertView.setOnClickListener(mAcionListener);
            }

        } catch (Exception e) {
            // Any exception during binding ends up here; the row keeps whatever was set before the
            // failure.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds an owned gift code. An active code shows a copy button that puts the code on the
     * clipboard. An expired code shows a grey expired label and a delete control that reports the
     * code id through onOemDelete. Tapping the row opens the detail screen for the gift id.
     */
    private View getGiftPackageItemView(int position, View convertView,
            ViewGroup parent) {

        GiftPackageItemViewHolder holder;

        if (convertView != null) {

            holder = (GiftPackageItemViewHolder) convertView.getTag();
        } else {
            holder = new GiftPackageItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_welcome_item_gift_package_item, null);

            holder.dividerTop = convertView.findViewById(com.calrarex.pay.R.id.dividerTop);
            holder.icon = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_icon);
            holder.name = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_name);
            holder.desc = (TextView) convertView.findViewById(com.calrarex.pay.R.id.forumDescTv);

            holder.cdkNum = (TextView) convertView.findViewById(com.calrarex.pay.R.id.cdkNum);
            holder.deleteLayout = convertView.findViewById(com.calrarex.pay.R.id.deleteLayout);

            holder.actionButton = (Button) convertView
                    .findViewById(com.calrarex.pay.R.id.actionButton);

            convertView.setTag(holder);
        }

        try {

            // A null payload fails on the next line and the catch leaves the row unbound.
            GiftPackageItem item = (GiftPackageItem) getItem(position);
            if (item.showDivider) {
                holder.dividerTop.setVisibility(View.VISIBLE);
            } else {
                holder.dividerTop.setVisibility(View.GONE);
            }
            OemOemBean bean = item.bean;

            final String iconUrl = bean.getOem_icon();
            final String title = bean.getOem_name();
            final String desc = bean.getOem_title();

            final String type = bean.getOem_type();

            // Shown as text and copied as-is by the copy button.
            final String cdkCode = bean.getCdk_code();

            // Two ids are kept apart: cdkId identifies the code for deletion, oemId identifies the
            // gift for the detail screen.
            final String cdkId = bean.getCdk_id();
            final String oemId = bean.getOemId();

            final boolean isReceived = false;
            final boolean expired = bean.isExpire();

            holder.name.setText(title);
            holder.desc.setText(desc);

            holder.cdkNum.setText(cdkCode);

            int iconResId = com.calrarex.pay.R.drawable.papasdk_main_normal_icon;

            if (type.equals("3")) {
                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_exclusive_default;
            } else if (type.equals("4")) {
                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_exchange_default;
            } else if (type.equals("2")) {
                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_new_gamer_default;
            } else if (type.equals("1")) {
                iconResId = com.calrarex.pay.R.drawable.papasdk_icon_oem_activity_default;
            }
            // As in the gift item row, the icon comes only from the URL.
            ImageLoader.loadAsBitmap(holder.icon, iconUrl);

            int resId = com.calrarex.pay.R.drawable.papasdk_receive_gray;
            String receiveText = "";
            android.view.View.OnClickListener mAcionListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            };
            // Active code: orange copy button, delete control hidden.
            if (!expired) {
                resId = com.calrarex.pay.R.drawable.papasdk_receive_orange;
                receiveText = "复制";
                // The delete control's old listener from a recycled row can stay, because a GONE
                // view receives no clicks.
                holder.deleteLayout.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Delegates to ForumUtil.copyToClickBoard rather than the adapter's own
                        // clipboard helper.
                        ForumUtil.copyToClickBoard(v.getContext(), cdkCode);

                    }
                });

            } else {
                // Expired code: grey button with no action, delete control shown.
                resId = com.calrarex.pay.R.drawable.papasdk_receive_gray;
                receiveText = "已过期";
                holder.deleteLayout.setVisibility(View.VISIBLE);
                // Clearing the listener stops a recycled button from still copying a previous
                // row's code.
                holder.actionButton.setOnClickListener(null);
                // Only the delete control acts on an expired code; the listener call is skipped
                // when no listener is set.
                holder.deleteLayout.setOnClickListener(new OnClickListener() {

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

            // Row tap opens details by oemId, not by the code id.
            if (convertView != null) {
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        OemBean.OemDetailBean oemDetailBean = new OemDetailBean();
                        oemDetailBean.setId(oemId);
                        ForumUtil.goOemDetailActivity(v.getContext(),
                                oemDetailBean);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private View getWelcomeForumFooterView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    private View getWelcomeForumHeaderView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    private View getWelcomeHotForumView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    private View getWelcomeMyForumView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    /**
     * Binds the tab strip from a ForumTab payload: chooses expand or scroll mode, passes the
     * listener and tabs, rebuilds the strip and then restores the saved scroll state.
     */
    private View getForumTabView(int position, View convertView,
            ViewGroup parent) {
        ForumTabViewHolder holder;

        if (convertView != null) {

            holder = (ForumTabViewHolder) convertView.getTag();
        } else {
            holder = new ForumTabViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_forum_item_tab, null);

            holder.tabs = (SlidingTabForumLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.tabs);

            convertView.setTag(holder);
        }

        try {

            final ForumTab item = (ForumTab) getItem(position);
            // A null payload or null tab list keeps the strip as it was last bound.
            if (item == null) {
                return convertView;
            }

            if (item.tabBeans == null) {
                return convertView;
            }

            // With 4 or fewer tabs the strip expands them to fill its width; with 5 or more it
            // keeps natural widths and scrolls.
            int threshold = 4;
            if (item.tabBeans.size() <= threshold) {
                holder.tabs.setShouldExpand(true);
            } else {
                holder.tabs.setShouldExpand(false);
            }
            // The listener is set before the tabs are replaced so the rebuilt tabs report to the
            // current owner.
            holder.tabs.setOnForumSlidingTabListener(item.slidingTabListener);
            holder.tabs.setItem(item.tabBeans);
            // Rebuilds the tab children from the list just set; the scroll calls below rely on the
            // rebuilt children.
            holder.tabs.notifyDataSetChanged();

            Logger.log("ForumAdapter", "item:",

                    "position=" + item.position, "offset=" + item.offset,

                    "scrollX=" + item.scrollX);
            // scrollToChild places the selected tab using position and offset, then scrollTo
            // applies the saved absolute scrollX, which takes precedence when the two disagree.
            holder.tabs.scrollToChild(item.position, item.offset);
            holder.tabs.scrollTo(item.scrollX, 0);
            // postInvalidate queues a redraw through the view's message queue.
            holder.tabs.postInvalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private View getForumItemView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    private View getPostProfileView(int position, View convertView,
            ViewGroup parent) {

        return convertView;
    }

    /**
     * Binds the header of a post card: badges, divider, nickname colour, formatted time and
     * avatar. A tap on the row opens the post and the delete control reports the post id.
     */
    private View getPostHeaderView(int position, View convertView,
            ViewGroup parent) {
        PostHeaderViewHolder holder;

        if (convertView != null) {

            holder = (PostHeaderViewHolder) convertView.getTag();
        } else {
            holder = new PostHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_header, null);

            holder.dividerV = convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_divider);
            holder.avatarV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_avatar_src);
            holder.nicknameV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_nickname);
            holder.addTimeV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_add_time);
            holder.stickieV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_stickie);
            holder.moderatorV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_moderator);
            holder.forumExtFuncV = (RelativeLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.forumExtFunc);
            holder.flagBestAnswerV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.flagBestAnswer);
            convertView.setTag(holder);
        }

        try {

            final PostHeader item = (PostHeader) getItem(position);
            if (item == null) {
                return convertView;
            }
            // The delete control is hidden on every bind, so recycled headers never show it.
            holder.forumExtFuncV.setVisibility(View.GONE);

            // Only the exact value 1 shows the best-answer flag; any other value hides it.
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

            // Timestamps arrive in seconds; for example 1500000000 becomes 1500000000000 ms before
            // formatting.
            holder.addTimeV.setText(DateUtils
                    .FormatForDownloadTime(item.timestamps * 1000));

            if (item.isTop) {
                holder.stickieV.setVisibility(View.VISIBLE);
            } else {
                holder.stickieV.setVisibility(View.GONE);
            }

            // Both branches set colour and badge so a recycled view never keeps the moderator
            // styling.
            if (item.isModerator) {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(
                        com.calrarex.pay.R.color.f_nickname_moderator));
                holder.moderatorV.setVisibility(View.VISIBLE);
            } else {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(
                        com.calrarex.pay.R.color.f_nickname));
                holder.moderatorV.setVisibility(View.GONE);
            }

            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

            final int pid = item.pid;

            // Row tap reports onGoForumPost with the post id.
            setOnGoFurumPost(convertView, pid);

            // The delete listener reports onDelete with the same post id.
            setonDelete(holder.forumExtFuncV, pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds an ad header with the same layout as post headers but without badges; tapping opens
     * the ad's jump target.
     */
    private View getPostAdHeaderView(int position, View convertView,
            ViewGroup parent) {
        PostHeaderViewHolder holder;

        if (convertView != null) {

            holder = (PostHeaderViewHolder) convertView.getTag();
        } else {
            holder = new PostHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_header, null);

            holder.dividerV = convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_divider);
            holder.avatarV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_avatar_src);
            holder.nicknameV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_nickname);
            holder.addTimeV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_add_time);
            holder.stickieV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_stickie);
            holder.moderatorV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_moderator);
            holder.forumExtFuncV = (RelativeLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.forumExtFunc);
            holder.flagBestAnswerV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.flagBestAnswer);

            // Done once at inflation, because ad header views are recycled only among ad headers
            // and nothing ever shows these badges again.
            holder.forumExtFuncV.setVisibility(View.GONE);
            holder.flagBestAnswerV.setVisibility(View.GONE);
            holder.stickieV.setVisibility(View.GONE);
            holder.moderatorV.setVisibility(View.GONE);
            holder.nicknameV.setTextColor(mContext.getResources().getColor(
                    com.calrarex.pay.R.color.f_nickname));
            convertView.setTag(holder);
        }

        try {

            final PostAdHeader item = (PostAdHeader) getItem(position);
            if (item == null) {
                return convertView;
            }

            if (item.removeDivider) {
                holder.dividerV.setVisibility(View.GONE);
            } else {
                holder.dividerV.setVisibility(View.VISIBLE);
            }

            holder.nicknameV.setText(item.nickName);

            holder.addTimeV.setText(DateUtils
                    .FormatForDownloadTime(item.timestamps * 1000));

            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

            // A non-numeric id throws here, so the jump listener is not attached in that bind.
            final int pid = Integer.parseInt(item.id);

            // setOnJump stores the id, records the click and then starts the ad target.
            setOnJump(convertView, item.jumpUrl, pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a game card: resizes the download button, sets name and description, formats the size
     * and loads a rounded icon and tag chips.
     */
    private View getPostGameView(int position, View convertView, ViewGroup parent) {

        PostGameViewHolder holder;

        if (convertView != null) {

            holder = (PostGameViewHolder) convertView.getTag();
        } else {
            holder = new PostGameViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_game, null);

            holder.icon = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.mgListviewItemIcon);
            holder.name = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.mgListviewItemAppname);
            holder.btn = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.mgListviewItemInstall);
            holder.size = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.mgListviewItemSize);
            holder.describe = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.mgListviewItemDescribe);
            holder.linearLayout2 = (LinearLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.linearLayout2);
            holder.tipsLayout = (LinearLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.tipsLayout);
            holder.appSize = (TextView) convertView.findViewById(com.calrarex.pay.R.id.appSize);
            holder.lodingInfo = (TextView) convertView.findViewById(com.calrarex.pay.R.id.loding_info);
            holder.progressBar = (ProgressBar) convertView.findViewById(com.calrarex.pay.R.id.progressBar);
            holder.progressBarZip = (ProgressBar) convertView.findViewById(com.calrarex.pay.R.id.progressBarZip);
            holder.line = convertView.findViewById(com.calrarex.pay.R.id.line);
            holder.relateLayoutApp = convertView.findViewById(com.calrarex.pay.R.id.relateLayoutApp);

            convertView.setTag(holder);
        }
        try {

            PostGame item = (PostGame) getItem(position);

            if (item == null) {
                return convertView;
            }

            GameInfo gameInfo = item.gameInfo;
            float density = mContext.getResources().getDisplayMetrics().density;

            holder.btn.setImageResource(com.calrarex.pay.R.drawable.papasdk_download_game);
            // 60 dp rounded up by one pixel; at density 3 that is (int)(180 + 1) = 181 px.
            int width = (int) (60 * density + 1);

            // The cast requires the button's parent to be a RelativeLayout; otherwise it throws
            // and the catch leaves the card partly bound.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.btn
                    .getLayoutParams();
            params.width = width;
            holder.btn.setLayoutParams(params);

            holder.name.setText(gameInfo.getGame_name());
            holder.describe.setText(gameInfo.getGame_desc());
            // The size string is in megabytes; "12.5" becomes 12.5 × 1048576 = 13107200 bytes
            // before formatting. An empty size leaves the previous text in place.
            String gameSize = gameInfo.getGame_size();
            if (!StringUtils.isEmpty(gameSize)) {
                long appSize = (long) (Double.parseDouble(gameSize) * 1024
                        * 1024);
                holder.size.setText(StringUtils.FormatFileSize(appSize));
            }

            // Radius argument 4 is passed to GlideRoundTransform for the icon corners.
            ImageLoader.load(holder.icon, gameInfo.getGame_ico_remote(),
                    new GlideRoundTransform(mContext, 4));

            List<GameTagInfo> tipBeans = gameInfo.getGame_tag_info();

            // ForumUtil fills tipsLayout from the game's tag list.
            ForumUtil.addTipsInView(tipBeans, holder.tipsLayout, mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a post footer: divider, forum name, view and comment counts, praise state, and taps
     * that open the post or praise it.
     */
    private View getPostFooterView(int position, View convertView,
            ViewGroup parent) {
        PostFooterViewHolder holder;

        if (convertView != null) {

            holder = (PostFooterViewHolder) convertView.getTag();
        } else {
            holder = new PostFooterViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_footer, null);

            holder.fnameV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_name);
            holder.postViewV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_view);
            holder.postCommentV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_commit);
            holder.postPraiseV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_praise);

            convertView.setTag(holder);
        }
        try {

            final PostFooter item = (PostFooter) getItem(position);
            if (item == null) {
                return convertView;
            }

            // The divider is looked up on each bind because the holder does not keep it.
            if (item.isShowFooterDivider) {
                convertView.findViewById(com.calrarex.pay.R.id.post_footer_divider)
                        .setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(com.calrarex.pay.R.id.post_footer_divider)
                        .setVisibility(View.GONE);
            }

            holder.fnameV.setText(item.fname);
            // An empty forum name hides the whole container holding the name, not just the text.
            if (StringUtils.isEmpty(item.fname)) {
                ((ViewGroup) holder.fnameV.getParent())
                        .setVisibility(View.GONE);
            } else {
                ((ViewGroup) holder.fnameV.getParent())
                        .setVisibility(View.VISIBLE);
            }
            // Counts are converted to text; the "0" argument is handed to
            // ForumUtil.setTextViewValue as the fallback text.
            ForumUtil.setTextViewValue(holder.postViewV, item.viewTotal + "",
                    "0");
            ForumUtil.setTextViewValue(holder.postCommentV, item.commentTotal
                    + "", "0");

            // Sets the praise icon and count from the payload.
            refreshPraiseView(convertView, item.isPraise, item.praiseTotal);

            final int pid = item.postId;

            ((View) holder.postPraiseV.getParent()).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (mForumListener != null) {
                                mForumListener.onPraise(pid);
                            }
                        }
                    });

            // Row tap opens the post.
            setOnGoFurumPost(convertView, pid);
            refreshPraiseView((View) holder.postPraiseV.getParent(), item.isPraise, item.praiseTotal);
            // Set after the earlier listener on the same container, so this handler, with its
            // animation and login check, is the one that stays.
            setOnPraise((View) holder.postPraiseV.getParent(), pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds an ad footer that only shows a title and opens the ad target when tapped.
     */
    private View getPostAdFooterView(int position, View convertView,
            ViewGroup parent) {
        PostFooterViewHolder holder;

        if (convertView != null) {

            holder = (PostFooterViewHolder) convertView.getTag();
        } else {
            holder = new PostFooterViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_ad_footer, null);

            holder.titleV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.title);

            // The ad footer never shows its divider, so it is hidden once at inflation.
            convertView.findViewById(com.calrarex.pay.R.id.post_footer_divider).setVisibility(
                    View.GONE);
            convertView.setTag(holder);
        }
        try {

            final PostAdFooter item = (PostAdFooter) getItem(position);
            if (item == null) {
                return convertView;
            }

            holder.titleV.setText(item.footTitle);

            // The id is parsed before the listener is made; a non-numeric id skips the listener.
            setOnJump(convertView, item.jumpUrl, Integer.parseInt(item.id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a full-width post image. A size cached for this URL is applied directly and the image
     * loaded plainly. Otherwise the measuring target sizes the view from the decoded bitmap and
     * stores that size for next time. Either way a tap opens the large previewer at this image's
     * index.
     */
    private View getPostImageView(int position, View convertView,
            ViewGroup parent) {
        PostImageViewHolder holder;

        if (convertView != null) {

            holder = (PostImageViewHolder) convertView.getTag();
        } else {
            holder = new PostImageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_image, null);

            holder.imgV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.img);
            holder.imgTagGifV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.img_tag_gif);
            convertView.setTag(holder);
        }
        try {

            final PostImage item = (PostImage) getItem(position);

            if (item == null) {
                return convertView;
            }

            // imageParams is a Hashtable, which throws NullPointerException on a null key once it
            // exists, so a null URL ends this bind in the catch.
            ImageParam p = getParam(item.imgUrl);
            if (p != null) {
                // Width and height come from an earlier setResource for the same URL.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        p.width, p.height);
                holder.imgV.setLayoutParams(params);
                ImageLoader.load(holder.imgV, item.imgUrl);

            } else {
                // First display of this URL: the target reserves the default height while loading,
                // then sizes the view from the bitmap's ratio.
                displayImage(item.imgUrl,
                        getPostImageViewTarget(item.imgUrl, holder.imgV));
            }

            // Gives the previewer the index and the list of large URLs.
            ForumUtil.setShowLargeImagePreviwer(holder.imgV, item.imgIndex,
                    item.imgUrlLarge);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a full-size video cover with a fixed height from the 9:5 ratio, stretched to fill, and
     * reports the row position when tapped.
     */
    private View getPostVideoView(int position, View convertView,
            ViewGroup parent) {
        PostVideoViewHolder holder;

        if (convertView != null) {

            holder = (PostVideoViewHolder) convertView.getTag();
        } else {
            holder = new PostVideoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_video, null);

            holder.coverV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.play);

            convertView.setTag(holder);
        }

        try {

            final PostVideo item = (PostVideo) getItem(position);

            if (item == null) {
                return convertView;
            }
            // Computed once per adapter from screen width; see defaultHeight for the numbers.
            int itemHeight = getDefaultHeightOfPostVideo();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, itemHeight);
            holder.coverV.setLayoutParams(params);

            String url = item.videoUrl;
            String thumbnail = item.imgUrl;

            if (holder.coverV != null) {
                // FIT_XY fills the fixed box regardless of the cover's own ratio.
                holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.load(holder.coverV, thumbnail);
            }

            // Position is passed as text and parsed back to int when tapped.
            setOnGoPostVideoPlayer(holder.coverV, url, position + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a row of up to three post thumbnails and opens the post when the row is tapped.
     */
    private View getPostImageThumbnailView(int position, View convertView,
            ViewGroup parent) {
        PostImageThumbnailViewHolder holder;

        if (convertView != null) {

            holder = (PostImageThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostImageThumbnailViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_image_thumbnail, null);
            holder.imgContainerV = (RelativeLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_media_container);
            holder.imgCountV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.images_count);
            convertView.setTag(holder);
        }
        try {

            final PostImageThumbnail item = (PostImageThumbnail) getItem(position);
            if (item == null) {
                return convertView;
            }

            // Thumbnail taps open the image pager; taps on the rest of the row open the post.
            processImageThumbnailContent(holder.imgContainerV, item);

            int pid = item.pid;

            setOnGoFurumPost(convertView, pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a multi-image ad using the thumbnail layout; both the row and each thumbnail open the
     * ad target.
     */
    private View getPostAdImage2View(int position, View convertView,
            ViewGroup parent) {
        PostImageThumbnailViewHolder holder;

        if (convertView != null) {

            holder = (PostImageThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostImageThumbnailViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_image_thumbnail, null);
            holder.imgContainerV = (RelativeLayout) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_media_container);
            holder.imgCountV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.images_count);
            convertView.setTag(holder);
        }
        try {

            final PostAdImage2 item = (PostAdImage2) getItem(position);
            if (item == null) {
                return convertView;
            }

            processAdImageThumbnailContent(holder.imgContainerV, item);

            // Parsed before the row listener is set, so a bad id leaves the row without a jump
            // listener.
            final int id = Integer.parseInt(item.id);

            setOnJump(convertView, item.jumpUrl, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a video cover like the full-size video row, but at the video-thumbnail height.
     */
    private View getPostVideoThumbnailView(int position, View convertView,
            ViewGroup parent) {
        PostVideoThumbnailViewHolder holder;

        if (convertView != null) {

            holder = (PostVideoThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostVideoThumbnailViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_video, null);

            holder.coverV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.play);

            convertView.setTag(holder);
        }

        try {

            final PostVideoThumbnail item = (PostVideoThumbnail) getItem(position);

            if (item == null) {
                return convertView;
            }
            // Video thumbnails use their own cached height, computed from the same 9:5 ratio as
            // full videos.
            int itemHeight = getDefaultHeightOfPostVideoThumbnail();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, itemHeight);
            holder.coverV.setLayoutParams(params);

            String url = item.videoSrc;
            String thumbnail = item.thumnailUrl;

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
     * Binds a single-image ad inside the video layout: play icon hidden, cover stretched to the
     * thumbnail height, and a tap on the cover or the row opening the ad target.
     */
    private View getPostAdImage1View(int position, View convertView,
            ViewGroup parent) {
        PostVideoThumbnailViewHolder holder;

        if (convertView != null) {

            holder = (PostVideoThumbnailViewHolder) convertView.getTag();
        } else {
            holder = new PostVideoThumbnailViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_video, null);

            holder.coverV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.cover);
            holder.playV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.play);

            convertView.setTag(holder);
        }

        try {

            final PostAdImage1 item = (PostAdImage1) getItem(position);

            if (item == null) {
                return convertView;
            }
            int itemHeight = getDefaultHeightOfPostVideoThumbnail();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, itemHeight);
            holder.coverV.setLayoutParams(params);

            // The layout shows a play icon; ads have no video, so it is hidden once and stays
            // hidden across recycles.
            if (holder.playV != null && holder.playV.getVisibility() != View.GONE) {
                holder.playV.setVisibility(View.GONE);
            }
            String thumbnail = item.thumnailUrl;

            if (holder.coverV != null) {
                holder.coverV.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.load(holder.coverV, thumbnail);
            }

            final int id = Integer.parseInt(item.id);
            // Both the cover and the row get the jump listener so a tap anywhere on the card opens
            // the ad.
            setOnJump(holder.coverV, item.jumpUrl, id);

            setOnJump(convertView, item.jumpUrl, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the post body as styled text and opens the post when tapped.
     */
    private View getPostMessageView(int position, View convertView,
            ViewGroup parent) {
        PostMessageViewHolder holder;

        if (convertView != null) {

            holder = (PostMessageViewHolder) convertView.getTag();
        } else {
            holder = new PostMessageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_message, null);

            holder.messageV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_message);

            convertView.setTag(holder);
        }

        try {

            PostMessage item = (PostMessage) getItem(position);

            if (item == null) {
                return convertView;
            }
            // setCustomTextView builds and applies the spans for best, question reward and tags.
            setCustomTextView(holder.messageV, item.message, item.startWithBest,
                    item.isAsk, item.askMoney, item.tagInfos);

            int pid = item.pid;

            setOnGoFurumPost(convertView, pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the post subject with its best badge and styled text and opens the post when tapped.
     */
    private View getPostSubjectView(int position, View convertView,
            ViewGroup parent) {
        PostSubjectViewHolder holder;

        if (convertView != null) {

            holder = (PostSubjectViewHolder) convertView.getTag();
        } else {
            holder = new PostSubjectViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_subject, null);

            holder.bestV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.forum_post_best);
            holder.subjectV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_subject);

            convertView.setTag(holder);
        }

        try {

            PostSubject item = (PostSubject) getItem(position);
            if (item == null) {
                return convertView;
            }
            // Set on every bind because recycled subject rows may carry the badge from another
            // post.
            holder.bestV.setVisibility(item.isBest ? View.VISIBLE : View.GONE);

            // The same best flag also goes into the text styling.
            setCustomTextView(holder.subjectV, item.subject, item.isBest,
                    item.isAsk, item.askMoney, item.tagInfos);
            int pid = item.pid;

            setOnGoFurumPost(convertView, pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds an ad subject as plain text, hiding the row when the subject is empty, and opens the
     * ad target when tapped.
     */
    private View getPostAdSubjectView(int position, View convertView,
            ViewGroup parent) {
        PostSubjectViewHolder holder;

        if (convertView != null) {

            holder = (PostSubjectViewHolder) convertView.getTag();
        } else {
            holder = new PostSubjectViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_post_item_subject, null);

            holder.bestV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.forum_post_best);
            holder.subjectV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_subject);
            // Ad subjects never show the best badge; it is hidden once at inflation.
            if (holder.bestV != null) {
                holder.bestV.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }

        try {

            PostAdSubject item = (PostAdSubject) getItem(position);

            if (item == null) {
                return convertView;
            }

            if (holder.subjectV != null) {

                holder.subjectV.setText(item.subject);
            }

            // An empty subject hides the whole row view.
            if (StringUtils.isEmpty(item.subject)) {
                convertView.setVisibility(View.GONE);
            } else {

                // A recycled view hidden for an empty subject must be shown again when this
                // subject has text.
                if (convertView.getVisibility() != View.VISIBLE) {
                    convertView.setVisibility(View.VISIBLE);
                }
            }
            // Parsing comes after the text is set, so a bad id keeps the text and skips only the
            // listener.
            final int id = Integer.parseInt(item.id);

            setOnJump(convertView, item.jumpUrl, id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a pinned-post row: subject text plus best, picture and video badges, each shown or
     * hidden on every bind.
     */
    private View getPostTopView(int position, View convertView, ViewGroup parent) {

        ForumTopViewHolder holder = null;

        // Unlike the other binders, inflation also sits inside the try block, so a failure while
        // inflating returns the given convertView.
        try {

            if (convertView != null) {

                holder = (ForumTopViewHolder) convertView.getTag();
            } else {
                holder = new ForumTopViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        com.calrarex.pay.R.layout.papasdk_f_post_item_top, null);

                holder.subject = (TextView) convertView
                        .findViewById(com.calrarex.pay.R.id.forum_post_subject);

                holder.stickie = (ImageView) convertView
                        .findViewById(com.calrarex.pay.R.id.forum_post_stickie);

                holder.forum_post_best = (ImageView) convertView
                        .findViewById(com.calrarex.pay.R.id.forum_post_best);

                holder.forum_post_pic = (ImageView) convertView
                        .findViewById(com.calrarex.pay.R.id.forum_post_pic);

                holder.forum_post_video = (ImageView) convertView
                        .findViewById(com.calrarex.pay.R.id.forum_post_video);

                convertView.setTag(holder);
            }

            PostTop item = (PostTop) getItem(position);
            if (item == null) {
                return convertView;
            }

            // An empty subject hides the text view rather than showing blank space.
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

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ForumPostsBean bean = new ForumPostsBean();
                    bean.setPid(pid);

                }
            });
        } catch (Exception e) {

            e.printStackTrace();

        }

        return convertView;
    }

    /**
     * Binds a comment header: best-answer flag, nickname with moderator colour, time, avatar, host
     * badge and floor label. A tap on the row cancels a pending reply, and the reply button
     * toggles the action popup.
     */
    private View getCommentHeaderView(int position, View convertView,
            ViewGroup parent) {

        CommentHeaderViewHolder holder;

        if (convertView != null) {

            holder = (CommentHeaderViewHolder) convertView.getTag();
        } else {
            holder = new CommentHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_comment_item_header, null);

            holder.avatarV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.comment_avatar_src);
            holder.nicknameV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.comment_nickname);
            holder.addTimeV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.comment_add_time);
            holder.replyV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.comment_reply);
            holder.floorV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.comment_floor);
            holder.postHostV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_host);
            holder.moderatorV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.forum_post_moderator);
            holder.flagBestAnswerV = (ImageView) convertView
                    .findViewById(com.calrarex.pay.R.id.flagBestAnswer);

            convertView.setTag(holder);
        }

        try {

            final CommentHeader item = (CommentHeader) getItem(position);
            if (item == null) {
                return convertView;
            }

            // As in post headers, only the value 1 shows the flag.
            if (item.solveFlag == 1) {
                holder.flagBestAnswerV.setVisibility(View.VISIBLE);
            } else {
                holder.flagBestAnswerV.setVisibility(View.GONE);
            }

            holder.nicknameV.setText(item.nickName);
            // Seconds are converted to milliseconds before formatting.
            holder.addTimeV.setText(DateUtils
                    .FormatForDownloadTime(item.timestamps * 1000));
            ImageLoader.loadAsBitmap(holder.avatarV, item.avatarSrc);

            if (item.isPostHost) {
                holder.postHostV.setVisibility(View.VISIBLE);
            } else {
                holder.postHostV.setVisibility(View.GONE);
            }

            if (item.isModerator) {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(
                        com.calrarex.pay.R.color.f_nickname_moderator));
                holder.moderatorV.setVisibility(View.VISIBLE);
            } else {
                holder.nicknameV.setTextColor(mContext.getResources().getColor(
                        com.calrarex.pay.R.color.f_nickname));
                holder.moderatorV.setVisibility(View.GONE);
            }

            String floorStr = "";
            // Floor 1 and floor 2 use their own strings; any other floor, for example 5, is
            // formatted into the general floor string with that number.
            if (item.floor == 1) {
                floorStr = mContext.getResources().getString(
                        com.calrarex.pay.R.string.f_floor_1st);
            } else if (item.floor == 2) {
                floorStr = mContext.getResources().getString(
                        com.calrarex.pay.R.string.f_floor_2nd);
            } else {
                floorStr = mContext.getResources().getString(
                        com.calrarex.pay.R.string.f_floor, item.floor);
            }
            holder.floorV.setText(floorStr);

            // The row tap clears any reply in progress through onReplyCancel.
            setOnCommentReplyCancel(convertView);
            // The reply button opens or closes the comment action popup anchored to itself.
            setOnCommentReply(holder.replyV, item);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds comment text; tapping the row cancels a reply and long-pressing the text opens the
     * comment action popup.
     */
    private View getCommentMessageView(int position, View convertView,
            ViewGroup parent) {

        CommentMessageViewHolder holder;

        if (convertView != null) {

            holder = (CommentMessageViewHolder) convertView.getTag();
        } else {
            holder = new CommentMessageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_comment_item_message, null);

            holder.commentMessageV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.comment_message);
            convertView.setTag(holder);
        }

        try {

            final CommentMessage item = (CommentMessage) getItem(position);
            if (item == null) {
                return convertView;
            }
            holder.commentMessageV.setText(item.message);

            setOnCommentReplyCancel(convertView);
            // The long press goes on the text view, so the row's tap-to-cancel listener stays on
            // the row.
            setOnCommentLongClick(holder.commentMessageV, item);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a comment image. A cached size is applied with vertical margins; otherwise the
     * measuring target sizes the image from the comment width. A tap opens the large previewer.
     */
    private View getCommentImageView(int position, View convertView,
            ViewGroup parent) {
        CommentImageViewHolder holder;

        if (convertView != null) {

            holder = (CommentImageViewHolder) convertView.getTag();
        } else {
            holder = new CommentImageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_f_comment_item_image, null);

            holder.imgV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.comment_img);
            convertView.setTag(holder);
        }
        try {

            final CommentImage item = (CommentImage) getItem(position);
            if (item == null) {
                return convertView;
            }
            if (holder.imgV != null) {
                ImageView imageView = holder.imgV;
                // Cached by URL just like post images, but sized against the comment width.
                ImageParam p = getParam(item.imgUrl);
                if (p != null) {

                    final android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                            p.width, p.height);
                    // 4 dp top and bottom margin; at density 3 that is 12 px.
                    int marginTB = 4;
                    int margin = (int) (marginTB * mContext.getResources()
                            .getDisplayMetrics().density);
                    params.setMargins(0, margin, 0, margin);
                    imageView.setLayoutParams(params);
                    ImageLoader.load(imageView, item.imgUrl);

                } else {
                    // Comment images start at the comment width with the 3:2 default height until
                    // the bitmap arrives.
                    displayImage(item.imgUrl,
                            getCommentImageViewTarget(item.imgUrl, imageView));
                }

                ForumUtil.setShowLargeImagePreviwer(imageView, item.imgIndex,
                        item.imgUrlLarge);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the replies under a comment: clears the container when there are none, otherwise
     * rebuilds it in the collapsed state.
     */
    private View getCommentMessageReplyView(int position, View convertView,
            ViewGroup parent) {

        try {
            CommentMessageReplyViewHolder holder;

            if (convertView != null) {

                holder = (CommentMessageReplyViewHolder) convertView.getTag();
            } else {
                holder = new CommentMessageReplyViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        com.calrarex.pay.R.layout.papasdk_f_comment_item_reply, null);
                holder.replyContainerV = (LinearLayout) convertView
                        .findViewById(com.calrarex.pay.R.id.comment_reply_container);
                holder.replyDividerV = convertView.findViewById(com.calrarex.pay.R.id.comment_reply_divider);
                holder.replyContentV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.comment_reply_content);
                holder.replyMoreV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.comment_reply_more);

                convertView.setTag(holder);
            }

            CommentMessageReply item = (CommentMessageReply) getItem(position);
            if (item == null) {
                return convertView;
            }

            // Without a comment bean the container keeps the replies of whatever comment this view
            // showed last.
            if (item.commentBean == null) {
                return convertView;
            }

            List<ForumCommentReplyBean> reply_list = item.commentBean
                    .getReply_list();
            // Removing the children matters, since a recycled container may still hold another
            // comment's replies.
            if (reply_list == null || reply_list.size() == 0) {
                holder.replyDividerV.setVisibility(View.GONE);
                holder.replyContainerV.removeAllViews();

            } else {
                holder.replyDividerV.setVisibility(View.VISIBLE);
                // Every bind starts collapsed (hideMore true), even if the user had expanded this
                // comment before the view scrolled away.
                processCommentReply(holder.replyContainerV, item, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the section title above a group of members.
     */
    private View getMemberHeaderView(int position, View convertView,
            ViewGroup parent) {
        MemberHeaderViewHolder holder;

        if (convertView != null) {

            holder = (MemberHeaderViewHolder) convertView.getTag();
        } else {
            holder = new MemberHeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_forum_t_member_item_header, null);

            holder.dividerV = convertView.findViewById(com.calrarex.pay.R.id.dividerTop);
            holder.sectionTitleV = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.sectionTitle);

            convertView.setTag(holder);
        }

        try {

            final MemberHeader item = (MemberHeader) getItem(position);
            if (item == null) {
                return convertView;
            }

            String title = item.title;

            holder.sectionTitleV.setText(title);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds a plain member row with avatar, nickname and description; the follow control is always
     * hidden.
     */
    private View getMemberItemView(int position, View convertView,
            ViewGroup parent) {
        MemberItemViewHolder holder;

        if (convertView != null) {

            holder = (MemberItemViewHolder) convertView.getTag();
        } else {
            holder = new MemberItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_forum_t_member_item, null);

            holder.avatarV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.avatar);
            holder.nickNameV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.nickName);
            holder.descV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.desc);
            holder.followV = (RelativeLayout) convertView.findViewById(com.calrarex.pay.R.id.follow);

            convertView.setTag(holder);
        }
        try {

            final MemberItem item = (MemberItem) getItem(position);
            if (item == null) {
                return convertView;
            }

            // Concatenating with an empty string turns a null avatar URL into the text "null"
            // before it reaches the loader.
            ImageLoader.loadAsBitmap(holder.avatarV,
                    item.avatarSrc + "");

            holder.nickNameV.setText(item.nickName);
            holder.descV.setText(item.desc);

            holder.followV.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Adapter for the horizontal moderator strip. It is an inner class so it can inflate with the
     * outer adapter's context.
     */
    public class ModeratorAdapter extends BaseAdapter {

        /**
         * Keys that every map in data must carry for the avatar URL and the nickname.
         */
        final String KEY_ITEM_IMG = "itemImg";
        final String KEY_ITEM_NAME = "itemName";

        /**
         * Holds the caller's list without copying it.
         */
        private ArrayList<HashMap<String, Object>> data;

        public ArrayList<HashMap<String, Object>> getData() {
            return data;
        }

        public void setData(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            if (data == null) {
                return null;
            }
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
                    convertView = LayoutInflater
                            .from(mContext)
                            .inflate(
                                    com.calrarex.pay.R.layout.papasdk_mg_forum_forum_t_member_item_moderators_item,
                                    null);
                    holder.img = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.itemImg);
                    holder.name = (TextView) convertView.findViewById(com.calrarex.pay.R.id.itemName);

                    convertView.setTag(holder);
                }

                // Each item is one moderator map; a missing key yields null for that field.
                final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

                String avatarSrc = (String) map.get(KEY_ITEM_IMG);
                String nickName = (String) map.get(KEY_ITEM_NAME);

                ImageLoader.loadAsBitmap(holder.img,
                        avatarSrc);
                holder.name.setText(nickName);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Per-cell holder; noMoreModerator is declared but not looked up.
         */
        class ModeratorViewHolder {
            public ImageView img;
            public TextView name;
            public TextView noMoreModerator;

        }

    }

    /**
     * Binds the moderator strip: shows the error text when there are no moderators, otherwise
     * reuses or creates the strip's adapter and hands it the list.
     */
    private View getMemberModeratorsView(int position, View convertView,
            ViewGroup parent) {
        MemberModeratorsViewHolder holder;

        if (convertView != null) {

            holder = (MemberModeratorsViewHolder) convertView.getTag();
        } else {
            holder = new MemberModeratorsViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_forum_t_member_item_moderators, null);

            holder.listV = (HListView) convertView.findViewById(com.calrarex.pay.R.id.list);
            holder.noMoreModerator = (TextView) convertView
                    .findViewById(com.calrarex.pay.R.id.noMoreModerator);

            convertView.setTag(holder);
        }
        try {

            final MemberModerators item = (MemberModerators) getItem(position);
            // A null payload throws here and the catch leaves the row unbound.
            if (item.data == null || item.data.size() == 0) {
                holder.listV.setVisibility(View.GONE);
                holder.noMoreModerator.setVisibility(View.VISIBLE);
                holder.noMoreModerator.setText(item.errorMsg);
            } else {
                holder.listV.setVisibility(View.VISIBLE);
                holder.noMoreModerator.setVisibility(View.GONE);

                // Reused across recycles so the strip keeps one adapter and is only given new
                // data.
                ModeratorAdapter adapter = (ModeratorAdapter) holder.listV
                        .getAdapter();

                if (adapter == null) {

                    adapter = new ModeratorAdapter();
                    holder.listV.setAdapter(adapter);

                }
                adapter.setData(item.data);
                // Data is replaced before the notify so the strip redraws with the new list.
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Binds the current user's member row with avatar, nickname and description.
     */
    private View getMemberMyView(int position, View convertView,
            ViewGroup parent) {
        MemberMyViewHolder holder;

        if (convertView != null) {

            holder = (MemberMyViewHolder) convertView.getTag();
        } else {
            holder = new MemberMyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_forum_t_member_item_my, null);

            holder.avatarV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.avatar);
            holder.nickNameV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.nickName);
            holder.descV = (TextView) convertView.findViewById(com.calrarex.pay.R.id.desc);
            holder.followV = (RelativeLayout) convertView.findViewById(com.calrarex.pay.R.id.follow);
            holder.followImgV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.followImg);
            holder.followedImgV = (ImageView) convertView.findViewById(com.calrarex.pay.R.id.followedImg);
            convertView.setTag(holder);
        }
        try {

            final MemberMy item = (MemberMy) getItem(position);
            if (item == null) {
                return convertView;
            }

            ImageLoader.loadAsBitmap(holder.avatarV,  item.avatarSrc + "");

            holder.nickNameV.setText(item.nickName);
            holder.descV.setText(item.desc);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Builds a SimpleAdapter that maps the itemImg and itemName keys of each map onto the
     * moderator cell's image and name views.
     */
    private SimpleAdapter getModeratorAdapter(
            ArrayList<HashMap<String, Object>> data) {
        String KEY_ITEM_IMG = "itemImg";
        String KEY_ITEM_NAME = "itemName";
        SimpleAdapter simperAdapter = new SimpleAdapter(mContext, data,
                com.calrarex.pay.R.layout.papasdk_mg_forum_forum_t_member_item_moderators_item,
                new String[] { KEY_ITEM_IMG, KEY_ITEM_NAME }, new int[] {
                        com.calrarex.pay.R.id.itemImg,
                        com.calrarex.pay.R.id.itemName }) {

        };
        return simperAdapter;
    }

    /**
     * Sets a click handler that stores id in PPayCenter.sk_id, records a click statistic for it
     * and starts the intent string through IntentUtil. A null view is ignored.
     */
    void setOnJump(View view, final String intent, final int id) {

        if (view == null) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                // The shared static id is set before the statistic and navigation calls run.
                PPayCenter.sk_id = id;
                StatFactory.clickbbs(ctx, id);
                IntentUtil.getInstance(ctx).start(ctx, intent);
            }
        });
    }

    /**
     * Target for post images: full width and the 3:2 default height while loading.
     */
    ImageViewTarget<Bitmap> getPostImageViewTarget(final String url, ImageView view) {

        return getImageTarget(url, view, LayoutParams.MATCH_PARENT,
                getDefaultHeightOfPostImage(), DEFAULT_ASPACT_RATIO_POST_IMAGE);
    }

    /**
     * Target for videos: full width and the 9:5 default height while loading.
     */
    ImageViewTarget<Bitmap> getPostVideoViewTarget(final String url, ImageView view) {

        return getImageTarget(url, view, LayoutParams.MATCH_PARENT,
                getDefaultHeightOfPostVideo(), DEFAULT_ASPACT_RATIO_POST_VIDEO);
    }

    /**
     * Target for comment images: comment width and the comment default height while loading.
     */
    ImageViewTarget<Bitmap> getCommentImageViewTarget(final String url,
            ImageView view) {

        return getImageTarget(url, view, getDefaultWidthOfComment(),
                getDefaultHeightOfCommentImage(),
                DEFAULT_ASPACT_RATIO_COMMENT_IMAGE);
    }

    /**
     * Each default size uses -1 as not computed yet and is measured once from the display on first
     * request.
     */
    public int getDefaultHeightOfCommentImage() {
        if (defaultHeightOfCommentImage == -1) {
            defaultHeightOfCommentImage = defaultHeight(mContext,
                    DEFAULT_ASPACT_RATIO_COMMENT_IMAGE);
        }
        return defaultHeightOfCommentImage;
    }

    public int getDefaultHeightOfPostImage() {
        if (defaultHeightOfPostImage == -1) {
            defaultHeightOfPostImage = defaultHeight(mContext,
                    DEFAULT_ASPACT_RATIO_POST_IMAGE);
        }
        return defaultHeightOfPostImage;
    }

    public int getDefaultHeightOfPostVideo() {
        if (defaultHeightOfPostVideo == -1) {
            defaultHeightOfPostVideo = defaultHeight(mContext,
                    DEFAULT_ASPACT_RATIO_POST_VIDEO);
        }
        return defaultHeightOfPostVideo;
    }

    public int getDefaultHeightOfPostImageThumbnail() {
        return defaultHeightOfPostImageThumbnail;
    }

    public int getDefaultHeightOfPostVideoThumbnail() {
        if (defaultHeightOfPostVideoThumbnail == -1) {
            defaultHeightOfPostVideoThumbnail = defaultHeight(mContext,
                    DEFAULT_ASPACT_RATIO_POST_VIDEO_THUMBNAIL);
        }
        return defaultHeightOfPostVideoThumbnail;
    }

    /**
     * Screen width minus a 16 dp padding and a 30 dp avatar column, each rounded up by one pixel.
     * At 1080 px and density 3: 1080 - 49 - 91 = 940 px. Cached after the first call.
     */
    public int getDefaultWidthOfComment() {
        if (defaultWidthOfComment == -1) {
            Context context = mContext;
            Resources res = context.getResources();
            int widthPixels = res.getDisplayMetrics().widthPixels;
            float density = context.getResources().getDisplayMetrics().density;
            int avatarPlaceHolder = (int) (30 * density + 1);
            int paddingLR = (int) (16 * density + 1);
            int itemWidth = widthPixels - paddingLR - avatarPlaceHolder;

            defaultWidthOfComment = itemWidth;
        }
        return defaultWidthOfComment;
    }

    /**
     * Ratios are width over height; a 3:2 image is 1.5 times as wide as it is tall.
     */
    private final float DEFAULT_ASPACT_RATIO_COMMENT_IMAGE = 3 / 2f;

    private final float DEFAULT_ASPACT_RATIO_POST_IMAGE = 3 / 2f;

    private final float DEFAULT_ASPACT_RATIO_POST_VIDEO = 9 / 5f;

    private final float DEFAULT_ASPACT_RATIO_POST_IMAGE_THUMBNAIL = 1f;

    private final float DEFAULT_ASPACT_RATIO_POST_VIDEO_THUMBNAIL = 9 / 5f;

    /**
     * Cached pixel sizes; -1 marks a size not yet computed.
     */
    private int defaultHeightOfCommentImage = -1;

    private int defaultHeightOfPostImage = -1;

    private int defaultHeightOfPostVideo = -1;

    private int defaultHeightOfPostImageThumbnail = -1;

    private int defaultHeightOfPostVideoThumbnail = -1;

    private int defaultWidthOfComment = -1;

    /**
     * Appends the tag text to the message, builds spans for best, question and reward, then
     * applies the tag spans on the same text. The steps run in this order because the tag spans
     * are laid over the text built in the first two steps.
     */
    private void setCustomTextView(final TextView tv, final String message,
            boolean best, boolean ask, String moneyForAnswer,
            List<ForumPostsBean.TagInfo> tagInfos) {
        String messageWithTag = ForumUtil.attachPostBeanTag(message, tagInfos);
        SpannableString ss = null;

        ss = ForumUtil.setTextViewSpan(tv, messageWithTag, best, ask,
                moneyForAnswer);

        ForumUtil.setPostBeanTag(tv, ss, tagInfos);

    }

    /**
     * Fills the three thumbnail slots from the post's resources. A pic entry opens the image
     * pager, and a video entry shows its cover. Slots past the last resource are hidden, and a
     * total-count label appears when more than three images exist. With no resources the whole
     * container is hidden.
     */
    private void processImageThumbnailContent(RelativeLayout container,
            PostImageThumbnail item) {
        // A null resBeans list throws here and the caller's catch absorbs it.
        if (item == null || item.resBeans.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        List<String> raw_pic_list = item.imgUrlLargeList;

        // Thumbnail size is computed once per adapter and reused for every row.
        if (imageThumbnailParams == null) {

            imageThumbnailParams = getThumbnailItemParam();
        }

        List<String> imgRawList = item.imgUrlLargeList;

        TextView count = (TextView) container
                .findViewById(com.calrarex.pay.R.id.images_count);
        // Counts large images, not resources; with 7 images the label reads 7 in total, while
        // three or fewer hide the label.
        if (imgRawList != null && imgRawList.size() > 3) {
            count.setVisibility(View.VISIBLE);
            count.setText("共" + imgRawList.size() + "张");
        } else {
            count.setVisibility(View.GONE);
        }

        // The three slot ids in display order.
        int[] imgIds = new int[] { com.calrarex.pay.R.id.img_m_1, com.calrarex.pay.R.id.img_m_2,
                com.calrarex.pay.R.id.img_m_3 };

        int videoCount = 0;

        // Worked example of the index mapping: resources [video, pic, pic] give the pics at slots
        // 1 and 2 the pager indexes 0 and 1.
        for (int i = 0; i < 3; i++) {
            ImageView img = (ImageView) container.findViewById(imgIds[i]);

            // Hiding unused slots matters because recycled containers may still show a previous
            // post's images.
            if (i >= item.resBeans.size()) {
                img.setVisibility(View.GONE);
            } else {
                ForumPostsBean.ResBean resBean = item.resBeans.get(i);
                if (resBean.getType().equals("pic")) {
                    // image index skips the videos shown before it
                    setImageThumb(img, i, resBean.getThumb(), i - videoCount,
                            imgRawList);
                } else if (resBean.getType().equals("video")) {
                    videoCount++;
                    // Video thumbnails show only the cover; their raw URL is handed to
                    // setVideoThumb.
                    setVideoThumb(img, i, resBean.getThumb(), resBean.getRaw());
                }

            }
        }

    }

    /**
     * Fills up to three ad thumbnails. Each non-empty URL is drawn and then given the ad jump
     * listener; empty URLs hide their slot, and more than three URLs show the count label.
     */
    private void processAdImageThumbnailContent(
            RelativeLayout container, PostAdImage2 item) {
        if (item == null || item.thumnailUrls == null
                || item.thumnailUrls.length == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);

        int size = item.thumnailUrls.length;

        // Arrays.asList gives a fixed-size list view over the same array.
        List<String> raw_pic_list = Arrays.asList(item.thumnailUrls);

        if (imageThumbnailParams == null) {

            imageThumbnailParams = getThumbnailItemParam();
        }

        List<String> imgRawList = Arrays.asList(item.thumnailUrls);

        TextView count = (TextView) container
                .findViewById(com.calrarex.pay.R.id.images_count);
        if (imgRawList != null && imgRawList.size() > 3) {
            count.setVisibility(View.VISIBLE);
            count.setText("共" + imgRawList.size() + "张");
        } else {
            count.setVisibility(View.GONE);
        }

        int[] imgIds = new int[] { com.calrarex.pay.R.id.img_m_1, com.calrarex.pay.R.id.img_m_2,
                com.calrarex.pay.R.id.img_m_3 };

        for (int i = 0; i < 3; i++) {
            ImageView img = (ImageView) container.findViewById(imgIds[i]);

            // Slots beyond the URL count are hidden.
            if (i >= size) {
                img.setVisibility(View.GONE);
            } else {

                String url = raw_pic_list.get(i);
                if (StringUtils.isNotEmpty(url)) {
                    setImageThumb(img, i, url, i, imgRawList);
                    // Set after setImageThumb, so it replaces the pager listener and a tap on an
                    // ad thumbnail opens the ad target.
                    setOnJump(img, item.jumpUrl, Integer.parseInt(item.id));

                } else {
                    img.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Shared thumbnail size, computed on first use by whichever of the thumbnail helpers runs
     * first.
     */
    LinearLayout.LayoutParams imageThumbnailParams;

    /**
     * Draws one image thumbnail in slot showIndex with the shared size, cropped to fill. A tap
     * opens the image pager at imgIndex over rawPicList. An empty URL hides the slot.
     */
    void setImageThumb(ImageView img, int showIndex, final String url,
            final int imgIndex, final List<String> rawPicList) {

        if (imageThumbnailParams == null) {

            imageThumbnailParams = getThumbnailItemParam();
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        // 6 dp gap; at density 3 it is 18 px, applied as a left margin on every slot but the
        // first.
        int spacing = (int) (6 * density);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                imageThumbnailParams.width, imageThumbnailParams.height);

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

            // The list is copied into an array at tap time, so it reflects the list's contents
            // then.
            img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String[] strArr = new String[rawPicList.size()];
                    rawPicList.toArray(strArr);
                    ForumUtil.goImagePagerActivity(v.getContext(), imgIndex,
                            strArr);
                }
            });
        } else {

            img.setVisibility(View.GONE);

        }

    }

    /**
     * Same sizing and margins as setImageThumb, but for a video cover; href is not used by the tap
     * handler.
     */
    void setVideoThumb(ImageView img, int showIndex, final String url,
            final String href) {

        if (imageThumbnailParams == null) {

            imageThumbnailParams = getThumbnailItemParam();
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        int spacing = (int) (6 * density);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                imageThumbnailParams.width, imageThumbnailParams.height);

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

            img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } else {

            img.setVisibility(View.GONE);

        }
    }

    /**
     * Computes the square thumbnail size: one third of the screen width after two 16 dp paddings
     * and two 6 dp gaps, then clamped. At 1080 px and density 3: (1080 - 96 - 36) / 3 = 316, which
     * is below the 480 lower limit, so it stays 316.
     */
    LinearLayout.LayoutParams getThumbnailItemParam() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        float density = dm.density;
        int widthPixels = dm.widthPixels;

        int thresholdUpper = (int) (210 * density);
        int thresholdLower = (int) (160 * density);
        float spacing = 6 * density;
        float padding = 16 * density;

        Log.v("papasdk", "widthPixels=" + widthPixels
                + " 2f*padding= " + (2f * padding) + "  2f*spacing * density="
                + (2f * spacing * density) + "   all="
                + ((widthPixels) - 2f * padding - 2f * spacing * density));

        // Float arithmetic is cast down once at the end, so fractions are dropped only after
        // dividing by three.
        int itemWidth = (int) ((widthPixels - 2f * padding - 2f * spacing) / 3f);
        int itemHeight = itemWidth;
        // Above 210 dp the width is capped at 210 dp. Above 160 dp it drops to 160 dp. Example at
        // density 2 and 1080 px: (1080 - 64 - 24) / 3 = 330, which exceeds 320, so it becomes 320.
        if (itemWidth > thresholdUpper) {
            itemWidth = thresholdUpper;
            itemHeight = itemWidth;
        } else if (itemWidth > thresholdLower) {
            itemWidth = thresholdLower;
            itemHeight = itemWidth;
        }

        int parentWidth = 0;
        int parentHeight = LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                itemWidth, itemHeight);
        return cParams;

    }

    /**
     * Looks up the praise text and icon under parent, so it works on either the whole footer or
     * the praise container; the count text is the same in both branches and only the icon differs.
     */
    private void refreshPraiseView(View parent, boolean like, int count) {
        TextView praise = (TextView) parent
                .findViewById(com.calrarex.pay.R.id.forum_post_praise);
        ImageView praiseIcon = (ImageView) parent
                .findViewById(com.calrarex.pay.R.id.forum_post_praise_icon);
        if (like) {
            praiseIcon.setImageResource(com.calrarex.pay.R.drawable.papasdk_like);
            praise.setText(count + "");
        } else {
            praiseIcon.setImageResource(com.calrarex.pay.R.drawable.papasdk_unlike);
            praise.setText(count + "");
        }
    }

    /**
     * Rebuilds the reply list inside parent. It runs one pass beyond the last reply to place
     * either the show-more row or the collapse row. Tapping that row calls this method again with
     * the opposite hideMore. Replies get tap-to-reply and long-press actions, with delete shown to
     * privileged users or the reply's author.
     */
    private void processCommentReply(final View parent,
            CommentMessageReply commentMessageReply, boolean hideMore) {

        int cid = commentMessageReply.commentId;

        final ForumCommentBean forumCommentBean = commentMessageReply.commentBean;
        List<ForumCommentReplyBean> reply_list = forumCommentBean
                .getReply_list();

        ((LinearLayout) parent).removeAllViews();
        // while collapsed, replies from morePosition on are replaced by a "more" row
        int morePosition = 3;
        // Example with 5 replies collapsed: passes 0-2 add replies, pass 3 adds the more row with
        // 5 - 3 = 2, passes 4 and 5 add nothing. Expanded: passes 0-4 add replies and pass 5 adds
        // the collapse row. With 3 replies, pass 3 adds nothing.
        for (int i = 0; i < reply_list.size() + 1; i++) {
            // Collapsed passes after the more row are skipped before any view is inflated.
            if (!(i > morePosition && hideMore)) {

                View view = LayoutInflater.from(mContext).inflate(
                        com.calrarex.pay.R.layout.papasdk_comment_reply_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);

                TextView content = (TextView) view.findViewById(com.calrarex.pay.R.id.comment_reply_content);
                TextView more = (TextView) view.findViewById(com.calrarex.pay.R.id.comment_reply_more);

                int size = reply_list.size();
                // Only when expanded does the loop reach this pass, since collapsed passes past
                // morePosition were skipped above.
                if (i == size && size > morePosition) {
                    content.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);
                    more.setText("收起");
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            processCommentReply(parent, commentMessageReply, true);
                        }
                    });
                } else if (i == morePosition && hideMore && size > morePosition) {
                    // The more row shows how many replies are hidden and expands the list when
                    // tapped.
                    content.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);
                    more.setText(more.getResources().getString(
                            com.calrarex.pay.R.string.f_comment_content_more,
                            size - morePosition));

                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            processCommentReply(parent, commentMessageReply, false);
                        }
                    });

                } else {
                    // The inflated view is dropped by continue, so nothing is added for this pass.
                    if (i >= reply_list.size() || (i >= morePosition && hideMore)) {
                        continue;
                    }
                    ForumCommentReplyBean item = reply_list.get(i);
                    String fromName = item.getNickname();
                    String toName = item.getRnickname();

                    // A zero rrid means the reply answers the comment itself, so no target name is
                    // shown.
                    if (item.getRrid() == 0) {
                        toName = "";
                    }
                    String msg = item.getMessage();

                    content.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                    ForumUtil.setCommentReplyText(content, fromName,
                            toName, msg);
                    int rid = item.getRid();
                    int ruid = item.getUid();
                    String rNickname = item.getNickname();
                    // A tap on the reply starts a reply to it, carrying the comment id, reply id
                    // and author nickname.
                    setOnCommentReplyReply(view, cid, rid, rNickname);

                    AccountBean accountBean = AccountUtil.getInstance(
                            mContext).getAccountData();
                    int myAuth = commentMessageReply.myAuth;
                    // The uid is turned into a string and parsed back to an int; the parse throws
                    // if the text is not an integer.
                    boolean isMyReply = accountBean != null
                            && ruid == Integer.parseInt((accountBean
                                    .getUid() + ""));

                    // Delete shows for myAuth 3 or 99 or the viewer's own reply. Report shows only
                    // for replies by other users.
                    boolean showDelete = (myAuth == 3 || myAuth == 99 || isMyReply);

                    boolean showReport = !isMyReply;

                    setOnCommentReplyLongClick(view, showDelete,
                            showReport, cid, rid, rNickname);

                }

                ((LinearLayout) parent).addView(view);
            }

        }
    }

    /**
     * Starts a load through ImageLoader into the given target; nothing is loaded when the loader
     * returns no request builder.
     */
    private void displayImage(final String url, Target target) {

        BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = ImageLoader
                .load(mContext, url);
        if (drawableTypeRequest == null) {
            return;
        }

        drawableTypeRequest.into(target);

    }

    /**
     * Width and height in pixels of an image view as last sized by the measuring target.
     */
    public class ImageParam {
        public int width;
        public int height;
    }

    /**
     * Size cache keyed by image URL, created on first put; being a Hashtable, it rejects null keys
     * and values.
     */
    Hashtable<String, ImageParam> imageParams;

    void addParam(String key, ImageParam value) {
        if (imageParams == null) {
            imageParams = new Hashtable<String, ForumAdapter.ImageParam>();
        }
        imageParams.put(key, value);
    }

    /**
     * Returns null before anything is cached or when this URL has not been measured.
     */
    ImageParam getParam(String key) {
        if (imageParams == null) {
            return null;
        }
        return imageParams.get(key);
    }

    private Options getImageOptionsFromCache(String s) {
        return null;
    }

    /**
     * Sizes view to the image's ratio at the given width. For a full-width request the width is
     * the screen minus two paddings. The height is width × rawHeight / rawWidth. Example at 1080
     * px and density 3 with a 400 × 300 bitmap: width 982, height 982 × 0.75 = 736. Returns null
     * when there is no bitmap.
     */
    private ViewGroup.LayoutParams setImageParam(final String s,
            View view, Bitmap bitmap, final int width,
            final float aspectRadio) {
        int rawWidth = -2;
        int rawHeight = -1;

        // With no cached options the bitmap's own dimensions are used.
        Options options = getImageOptionsFromCache(s);
        if (options != null) {
            rawHeight = options.outHeight;
            rawWidth = options.outWidth;

        } else {

            if (bitmap != null) {
                rawWidth = bitmap.getWidth();
                rawHeight = bitmap.getHeight();
            } else {
                return null;
            }
        }

        Context context = view.getContext();
        Resources res = context.getResources();
        int widthPixels = res.getDisplayMetrics().widthPixels;
        float radioDefault = aspectRadio;
        float density = res.getDisplayMetrics().density;
        int paddingLR = (int) (16 * density + 1);

        int itemWidth = 0;

        if (width == LayoutParams.MATCH_PARENT) {
            // For a match-parent request, 1080 - 2 × 49 = 982 px at density 3.
            itemWidth = widthPixels - paddingLR * 2;
        } else {
            itemWidth = width;
        }

        int itemHeight = (int) (1.0f * itemWidth / radioDefault);

        float ratio = 1.0f * rawHeight / rawWidth;

        // The bitmap's own height-to-width ratio sets the final height.
        itemHeight = (int) (1.0f * itemWidth * ratio);

        ViewGroup.LayoutParams params = view
                .getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        // view.setMinimumHeight(0) removes the placeholder minimum set in onLoadStarted so short
        // images are not padded.
        if (view != null) {
            view.setMinimumHeight(0);
            view.setLayoutParams(params);
        }
        
        return params;

    }

    /**
     * Returns an image target that reserves a minimum height while loading. On arrival it sizes
     * the view to the bitmap's ratio, shows the bitmap and caches the resulting size under url, so
     * the next bind of that URL takes the cached path.
     */
    ImageViewTarget<Bitmap> getImageTarget(final String url,
            ImageView imageView, final int defaultWidth, final int minHeight,
            final float aspectRadio) {
        return new ImageViewTarget<Bitmap>(imageView) {
            // Before the bitmap arrives the view gets the default minimum height so the row does
            // not collapse to zero.
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (view == null) {
                    return;
                }

                ImageView imageV = view;
                imageV.setMinimumHeight(minHeight);

                ViewGroup.LayoutParams params = imageV.getLayoutParams();
                params.width = defaultWidth;

            }

            @Override
            protected void setResource(Bitmap bitmap) {
                try {
                    ImageView imageV = view;
                    ViewGroup.LayoutParams params = setImageParam(url, imageV, bitmap,
                            defaultWidth, aspectRadio);
                    imageV.setImageBitmap(bitmap);

                    if (params != null) {
                        ImageParam p = new ImageParam();
                        p.width = params.width;
                        p.height = params.height;
                        // Caching by URL lets the binders apply this size straight away next time
                        // and skip the target.
                        addParam(url, p);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };
    }

    /**
     * Default height for a full-width box of the given ratio. At 1080 px and density 3 the width
     * is 1080 - 98 = 982. For 3:2 the height is 982 / 1.5 = 654; for 9:5 it is 982 / 1.8 = 545. A
     * null context gives 0.
     */
    private int defaultHeight(Context context, float aspectRadio) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int widthPixels = res.getDisplayMetrics().widthPixels;
        float density = res.getDisplayMetrics().density;
        float radioDefault = aspectRadio;
        int paddingLR = (int) (16 * density + 1);

        int itemWidth = widthPixels - paddingLR * 2;
        int itemHeight = (int) (1.0f * itemWidth / radioDefault);

        return itemHeight;

    }

    /**
     * Puts the text on the system clipboard.
     */
    void copyToClickBoard(Context context, String s) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(s);
    }

    /**
     * Shows a system toast through ToastUtils.
     */
    @UiThread
    void showToast(String msg) {
        ToastUtils.getInstance(mContext).showToastSystem(msg);
    }

    /**
     * Null until setForumListener is called; every call site checks for null first.
     */
    IForumListener mForumListener;

    /**
     * 初始化及事件响应---------------------------------------------------
     */

    public class CommentReplyPopWindow extends ForumPopupWindow implements
            OnClickListener {
        /**
         * Id of the button tapped in the popup; dismiss reads it to decide which callback runs,
         * and 0 means none.
         */
        int mEventId;

        /**
         * The reply button the popup was last shown under; its tag records whether the popup is
         * open from it.
         */
        View anchorView;

        int cid;

        String cNickname;

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public String getcNickname() {
            return cNickname;
        }

        public void setcNickname(String cNickname) {
            this.cNickname = cNickname;
        }

        /**
         * Inflates the action bar and sizes it to 280 × 34 dp, rounded up by one pixel, without
         * taking focus.
         */
        public CommentReplyPopWindow(Context context) {
            super(context);
            View view = LayoutInflater
                    .from(mContext)
                    .inflate(
                            com.calrarex.pay.R.layout.papasdk_mg_forum_forum_post_a_comment_reply_popwindow,
                            null);
            float density = mContext.getResources().getDisplayMetrics().density;
            int width = (int) (280 * density + 1);
            int height = (int) (34 * density + 1);
            setContentView(view);
            setWidth(width);
            setHeight(height);
            setAnimationStyle(com.calrarex.pay.R.style.animationCommentReplyPop);

            setEvent(view);

            setFocusable(false);
        }

        /**
         * Every button records its id, clears the anchor's open tag and then dismisses. The id
         * must be set before the dismiss because dismiss is where the action is sent.
         */
        private void setEvent(View view) {
            View resolve = view.findViewById(com.calrarex.pay.R.id.resolve);
            View report = view.findViewById(com.calrarex.pay.R.id.report);
            View reply = view.findViewById(com.calrarex.pay.R.id.reply);
            View delete = view.findViewById(com.calrarex.pay.R.id.delete);
            OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEventId = v.getId();
                    anchorView.setTag(false);
                    // mPopWindow is the adapter's single instance, created in
                    // showCommentReplyPopWindow, so this dismisses this same window.
                    mPopWindow.dismiss();
                }
            };

            resolve.setOnClickListener(listener);
            report.setOnClickListener(listener);
            reply.setOnClickListener(listener);
            delete.setOnClickListener(listener);

        }

        /**
         * mEventId is cleared after showing so an outside dismissal does not repeat the previous
         * button's action.
         */
        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            anchorView = anchor;
            super.showAsDropDown(anchor, xoff, yoff);
            clearBackground();
            mEventId = 0;
        }

        /**
         * After the base dismiss, the anchor becomes clickable again and the recorded button is
         * mapped to a callback: resolve, report, reply or delete.
         */
        @Override
        public void dismiss() {
            super.dismiss();

            if (anchorView != null) {
                anchorView.setClickable(true);
                anchorView.setFocusable(true);
            }

            if (mEventId == com.calrarex.pay.R.id.resolve) {
                if (mForumListener != null) {
                    mForumListener.onCommentHelpSolve(cid);
                }
            } else if (mEventId == com.calrarex.pay.R.id.report) {
                if (mForumListener != null) {
                    mForumListener.onReport();
                }
            } else if (mEventId == com.calrarex.pay.R.id.reply) {
                if (mForumListener != null) {
                    mForumListener.onCommentReply(cid, cNickname);
                }
            } else if (mEventId == com.calrarex.pay.R.id.delete) {
                if (mForumListener != null) {
                    mForumListener.onCommentDelete(cid);
                }
            }

        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Single reply popup reused for all comments; it is created on first use.
     */
    CommentReplyPopWindow mPopWindow;
    /**
     * Set by the popup's touch interceptor when a touch lands outside both the popup and its
     * anchor; setOnCommentReply reads it to decide whether the next tap reopens the popup.
     */
    boolean isOutSideClose = false;

    /**
     * Shows the action bar for one comment, left of the anchor and vertically centred on it. Its
     * width shrinks by one 68 dp slot for each hidden button.
     */
    private void showCommentReplyPopWindow(View view, CommentHeader item) {
        if (item == null) {
            return;
        }
        // An open popup is closed first so it can be moved to the new anchor.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }

        if (mPopWindow == null) {
            mPopWindow = new CommentReplyPopWindow(mContext);

        }
        mPopWindow.setCid(item.commentId);
        mPopWindow.setcNickname(item.nickName);

        float density = mContext.getResources().getDisplayMetrics().density;
        int width = (int) (280 * density + 1);
        int height = (int) (34 * density + 1);
        // One button slot is 68 dp, rounded up by one pixel; four slots add up to roughly the 280
        // dp full width.
        int itemWidth = (int) (68 * density + 1);

        if (item.showAdoptBtn) {

            mPopWindow.getContentView()
                    .findViewById(com.calrarex.pay.R.id.resolve)
                    .setVisibility(View.VISIBLE);
        } else {

            mPopWindow.getContentView()
                    .findViewById(com.calrarex.pay.R.id.resolve)
                    .setVisibility(View.GONE);
            // Example at density 3: full width 841 px and slot 205 px; hiding resolve and delete
            // leaves 841 - 410 = 431 px.
            width -= itemWidth;

        }

        if (item.showReport) {
            mPopWindow.getContentView().findViewById(com.calrarex.pay.R.id.report)
                    .setVisibility(View.VISIBLE);
        } else {
            mPopWindow.getContentView().findViewById(com.calrarex.pay.R.id.report)
                    .setVisibility(View.GONE);
            width -= itemWidth;
        }

        if (item.showDelete) {
            mPopWindow.getContentView().findViewById(com.calrarex.pay.R.id.delete)
                    .setVisibility(View.VISIBLE);
        } else {
            mPopWindow.getContentView().findViewById(com.calrarex.pay.R.id.delete)
                    .setVisibility(View.GONE);
            width -= itemWidth;
        }

        mPopWindow.setWidth(width);

        // Moving left by the popup's full width puts its right edge at the anchor's left edge.
        int xoff = mPopWindow.getWidth();
        int yoff = mPopWindow.getHeight();

        xoff = -xoff;
        if (yoff == 0) {
            yoff = height;
        }
        // Example: popup 103 px tall and anchor 90 px gives -(51 + 45) = -96, moving the popup up
        // from below the anchor so the centres line up.
        yoff = -(yoff / 2 + view.getMeasuredHeight() / 2);

        mPopWindow.showAsDropDown(view, xoff, yoff);

        // The interceptor never consumes touches; it only flags outside taps that did not hit the
        // anchor.
        mPopWindow.setTouchInterceptor(new OnTouchListener() {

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
     * True only when the touch falls outside the popup's content view; a missing window, event or
     * content view gives false.
     */
    private boolean checkOutSideTouch(PopupWindow w, MotionEvent ev) {
        if (w != null && ev != null) {
            View v = w.getContentView();
            if (v == null) {
                return false;
            }

            return !checkViewTouch(v, ev);
        } else {
            return false;
        }
    }

    /**
     * Compares raw screen coordinates with the view's screen rectangle. The comparisons are
     * strict, so a touch on an edge pixel counts as outside.
     */
    private boolean checkViewTouch(View v, MotionEvent ev) {
        if (v == null) {
            return false;
        }
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        int tx = (int) ev.getRawX();
        int ty = (int) ev.getRawY();
        if (xy[0] < tx && xy[1] < ty && tx < xy[0] + v.getWidth()
                && ty < xy[1] + v.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Long-press action popup for comments and replies. The caller sets the ids, event kind and
     * button visibility and then shows it. A tap sends the matching callback and the dismiss that
     * follows clears the ids.
     */
    public class ForumCommentFuncWindow extends ForumPopupWindow implements
            OnClickListener {
        int cid; // comment id

        int rid; // reply id

        String nickname;

        /**
         * Event kinds select which callback each button sends; comments use cid, replies use rid.
         */
        public static final int EVENT_FOR_COMMENT = 1;
        public static final int EVENT_FOR_REPLY = 2;
        public static final int EVENT_FOR_REPLY_REPLY = 3;
        int eventFlag;

        View delete;
        View divider1;
        View comment;
        View divider2;
        View report;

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

        /**
         * Attributes are applied before the views are inflated and the content set.
         */
        public ForumCommentFuncWindow(Context context) {
            super(context);
            setupAttrs();
            initViews();
        }

        void setupAttrs() {
            // Animation style 0 disables the show and hide animation.
            setAnimationStyle(0);
            setFocusable(false);
        }

        private void initViews() {
            View view = LayoutInflater.from(mContext).inflate(
                    com.calrarex.pay.R.layout.papasdk_mg_forum_popupwindow_layout, null);

            delete = view.findViewById(com.calrarex.pay.R.id.btn_forum_comment_delete);
            divider1 = view.findViewById(com.calrarex.pay.R.id.divider_forum_comment_1);
            comment = view.findViewById(com.calrarex.pay.R.id.btn_forum_comment);
            divider2 = view.findViewById(com.calrarex.pay.R.id.divider_2);
            report = view.findViewById(com.calrarex.pay.R.id.btn_forum_report);

            delete.setOnClickListener(this);
            comment.setOnClickListener(this);
            report.setOnClickListener(this);

            setContentView(view);
            setWidth(LayoutParams.WRAP_CONTENT);
            setHeight(LayoutParams.WRAP_CONTENT);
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
         * divider1 follows the delete button's visibility so no stray divider is left when delete
         * is hidden.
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
         * divider2 follows the report button in the same way.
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
         * Comment taps reply to the comment; reply taps reply to the reply using both ids.
         */
        void onComment() {
            if (mForumListener == null) {
                return;
            }
            if (eventFlag == EVENT_FOR_COMMENT) {
                mForumListener.onCommentReply(cid, nickname);
            } else if (eventFlag == EVENT_FOR_REPLY) {
                mForumListener.onReplyReply(cid, rid, nickname);
            } else if (eventFlag == EVENT_FOR_REPLY_REPLY) {

            }
        }

        /**
         * Deletion for comments uses cid; for replies it uses rid.
         */
        void onDelete() {
            if (mForumListener == null) {
                return;
            }
            if (eventFlag == EVENT_FOR_COMMENT) {
                mForumListener.onCommentDelete(cid);
            } else if (eventFlag == EVENT_FOR_REPLY) {
                mForumListener.onReplyDelete(rid);
            } else if (eventFlag == EVENT_FOR_REPLY_REPLY) {

            }
        }

        /**
         * Report uses cid for comments and rid for replies.
         */
        void onReport() {
            if (mForumListener == null) {
                return;
            }
            if (eventFlag == EVENT_FOR_COMMENT) {
                mForumListener.onCommentReport(cid);
            } else if (eventFlag == EVENT_FOR_REPLY) {
                mForumListener.onReplyReport(rid);
            } else if (eventFlag == EVENT_FOR_REPLY_REPLY) {

            }
        }

        /**
         * Places the popup above the anchor: up by the anchor height plus 40 dp. At density 3 with
         * a 120 px anchor the offset is -120 - 121 = -241.
         */
        @Override
        public void showAsDropDown(View anchor) {
            float density = mContext.getResources().getDisplayMetrics().density;
            int yoff = -1 * anchor.getMeasuredHeight()
                    - (int) (40 * density + 1);
            showAsDropDown(anchor, 0, yoff);

            clearBackground();
        }

        /**
         * Ids and nickname are cleared on every close so a reused window never sends stale ids.
         */
        @Override
        public void dismiss() {
            super.dismiss();

            this.cid = 0;
            this.rid = 0;
            this.nickname = "";
        }

        /**
         * The callback runs before dismiss, which matters because dismiss clears cid, rid and
         * nickname.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.calrarex.pay.R.id.btn_forum_comment_delete) {
                onDelete();
            } else if (id == com.calrarex.pay.R.id.btn_forum_comment) {
                onComment();
            } else if (id == com.calrarex.pay.R.id.btn_forum_report) {
                onReport();
            }
            dismiss();
        }

    }

    /**
     * Single long-press popup reused for all comments and replies.
     */
    ForumCommentFuncWindow mCommentPopWindow;

    /**
     * Configures and shows the long-press popup. The ids, event kind and button visibility are set
     * before showAsDropDown, and an empty nickname is stored as an empty string.
     */
    void showCommentPopWindow(View v, int eventFlag, boolean showDelete,
            boolean showReport, int cid, int rid, String nickname) {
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
        mCommentPopWindow.showAsDropDown(v);

    }

    /**
     * 设置回调----------------------------------------------------
     */
    public void setForumListener(IForumListener l) {
        // Replaces any previous listener; pass null to stop callbacks.
        mForumListener = l;
    }

    /**
     * 回调接口-----------------------------------------------------------------
     */
    public static interface IForumListener {

        void onPraise(int pid);

        void onDelete(int pid);

        void onReport();

        /**
         * Receives the adapter position of the tapped video row.
         */
        void onPlayVideo(int position);

        /**
         * Reply long presses pass the owning comment's id as the second argument.
         */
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

        void onOemDelete(String cdkId);

        /**
         * param is 0 for a claim and 1 for viewing an already received code.
         */
        void onReceiveCdk(String cdkId, int param);
    }

    /**
     * No-op implementation, so a caller can subclass it and override only the callbacks it needs.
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
        public void onGoForumPost(int fid) {
        }

        @Override
        public void onGoForum(int fid) {

        }

        @Override
        public void onOemDelete(String cdkId) {
        }

        @Override
        public void onReceiveCdk(String cdkId, int param) {

        }

    }

    /**
     * Row tap opens a post through onGoForumPost when a listener is set.
     */
    public void setOnGoFurumPost(View v, final int pid) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onGoForumPost(pid);
                }
            }
        });
    }

    public void setOnGoFurum(View v, final int fid) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onGoForum(fid);
                }
            }
        });
    }

    /**
     * Reports onDelete with the given id when tapped.
     */
    public void setonDelete(View v, final int fid) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onDelete(fid);
                }
            }
        });
    }

    /**
     * Every tap plays the scale animation on the praise icon. Then, if a listener is set and the
     * user is not logged in, a login toast is shown instead of calling onPraise. The view must
     * contain the praise icon id or the lookup returns null.
     */
    public void setOnPraise(View v, final int pid) {

        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation scaleAnim = AnimationUtils.loadAnimation(mContext,
                        com.calrarex.pay.R.anim.papasdk_scale_reset_papa);
                View view = v
                        .findViewById(com.calrarex.pay.R.id.forum_post_praise_icon);
                view.startAnimation(scaleAnim);

                if (mForumListener != null) {

                    Context context = v.getContext();

                    if (!ForumUtil.isLogined(context)) {

                        ToastUtils.getInstance(context).showToastSystem(
                                "用户未登录，请登录");

                        return;
                    }
                    mForumListener.onPraise(pid);
                }
            }
        });
    }

    /**
     * The position text is parsed to an int at tap time and sent through onPlayVideo; a null view
     * is ignored.
     */
    public void setOnGoPostVideoPlayer(View v, String videoSrc,
            final String position) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int playPosition = Integer.parseInt(position);
                if (mForumListener != null) {
                    mForumListener.onPlayVideo(playPosition);
                }
            }
        });
    }

    /**
     * Tap on a comment row tells the listener to cancel a pending reply.
     */
    public void setOnCommentReplyCancel(View v) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onReplyCancel();
                }
            }
        });
    }

    /**
     * Toggles the reply popup with the button's tag. The first tap shows it and sets the tag true.
     * A second tap on the same button only sets the tag false, unless an outside touch closed the
     * popup, in which case it reopens. A popup button tap clears the tag, so the next tap reopens.
     */
    public void setOnCommentReply(View v, final CommentHeader item) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.log("v.setOnClickListener");
                // When moving to another comment, the previous anchor's tag is cleared so that
                // button reopens on its next tap.
                if (mPopWindow != null && mPopWindow.anchorView != null
                        && mPopWindow.anchorView != v) {
                    mPopWindow.anchorView.setTag(false);
                }

                boolean isClicked = false;

                if (v.getTag() == null) {
                    v.setTag(true);
                } else {
                    isClicked = (boolean) v.getTag();
                }

                // isOutSideClose is reset after reopening so only a fresh outside touch counts.
                if (isClicked && !isOutSideClose) {
                    v.setTag(false);
                } else {
                    showCommentReplyPopWindow(v, item);
                    v.setTag(true);
                    isOutSideClose = false;
                }
            }
        });
    }

    /**
     * Long press reports the comment, then opens the action popup with reply id 0; returning true
     * consumes the press so no click follows.
     */
    public void setOnCommentLongClick(View v, final CommentMessage item) {
        v.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onCommentLongClick(v, item.commentId);
                }
                showCommentPopWindow(v, ForumCommentFuncWindow.EVENT_FOR_COMMENT,
                        item.showDelete, item.showReport, item.commentId, 0,
                        item.nickname);
                return true;
            }
        });
    }

    /**
     * Tap on a reply starts a reply to it with the comment id, reply id and author nickname.
     */
    public void setOnCommentReplyReply(View v, final int cid, final int rid,
            final String rNickname) {
        Logger.log("setOnCommentReplyReply", "cid=" + cid + " rid=" + rid
                + " rNickname=" + rNickname);
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForumListener != null) {

                    mForumListener.onReplyReply(cid, rid, rNickname);
                }
            }
        });
    }

    /**
     * Long press on a reply reports the comment id, then opens the action popup for the reply with
     * the computed delete and report visibility.
     */
    public void setOnCommentReplyLongClick(View v,
            final boolean showDelete, final boolean showReport,
            final int cid, final int rid, final String nickname) {
        v.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mForumListener != null) {
                    mForumListener.onReplyLongClick(v, cid);
                }

                showCommentPopWindow(v, ForumCommentFuncWindow.EVENT_FOR_REPLY,
                        showDelete, showReport, cid, rid, nickname);

                return true;
            }
        });
    }

    /**
     * Forwards a claim (0) or view (1) request for a gift code to the listener, if one is set.
     */
    public void setOnReceiveCdk(String cdkId, int param) {
        if (mForumListener != null) {
            mForumListener.onReceiveCdk(cdkId, param);
        }
    }

}
