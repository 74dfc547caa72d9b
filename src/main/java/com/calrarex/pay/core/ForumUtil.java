/*
 * Forum helper for an Android client. Static methods render post text with tag and icon spans,
 * format counts, size lists nested in scroll views, build logged-in request beans from stored
 * account data, convert forum DTOs to and from JSON, and start screens through intents. The
 * singleton instance tracks image compression jobs: compressImage hands a source path to
 * notifyCompressSate, which moves it through states 0 (queued), 1 (success), 2 (fail) and 3
 * (removed) in compressState and compressMap. Once every tracked state is 1 or 2, registered
 * CompressListeners receive both maps. The same instance fans ForumObserver callbacks out through
 * the nofity methods, and a static context list lets backToGame finish every registered activity.
 */
package com.calrarex.pay.core;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.OemDetailActivity;
import com.calrarex.pay.pa.activity.OemListActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.activity.ShareWebBackDirectActivity;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBannerBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumExtBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumPostsBean;
import com.calrarex.pay.pa.dto.ForumBean.ForumProfilePostUserInfoBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumData.ForumForumWelcomeData;
import com.calrarex.pay.pa.dto.ForumData.ForumForumWelcomePostsData;
import com.calrarex.pay.pa.dto.ForumData.ForumPostsPraiseData;
import com.calrarex.pay.pa.dto.ForumData.ForumPostsSubmitData;
import com.calrarex.pay.pa.dto.ForumData.ForumProfilePostsData;
import com.calrarex.pay.pa.dto.ForumData.ForumProfileUnreadMessageCountData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumCommentDeleteRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumCommentReplyDeleteRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumCommentReplyRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumPostsCommentRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumPostsDeleteRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumPostsHelpSolveRequestBean;
import com.calrarex.pay.pa.dto.ForumRequestBean.ForumPostsPraiseRequestBean;
import com.calrarex.pay.pa.dto.OemBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.widget.VerticalImageSpan;
import com.calrarex.pay.widget.photoviewer.ImagePagerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.bither.util.JpegOptimizer;
import net.bither.util.NativeUtil;

public class ForumUtil {

    /**
     * Created on the first getInstance call. Compression maps, compression listeners and forum
     * observers live on this one object, so every caller must reach it through getInstance to
     * share that state.
     */
    private static ForumUtil instance;

    /**
     * Lazy creation with no locking, so the first call should come from a single thread, normally
     * the UI thread.
     */
    public static ForumUtil getInstance(){
        if(instance == null){
            instance = new ForumUtil();
        }
        return instance;
    }

    static String TAG = ForumUtil.class.getSimpleName();

    /**
     * 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes.
     */
    public static int  interval4RefreshWelcomeFragment = 20 * 60 * 1000;// 毫秒

    public static int  limit = 10;// 加载数量限制
    public static int preloadCount = 2; // 提前加载消息数量
    public static int threshold = 2;// 缓存最小数量，超过最小数量才触发加载

    /**
     * Byte ceiling that a compressed upload must fall below. Every compression path compares
     * measured file sizes against it to choose between success, retry and failure.
     */
    public static long UPLOAD_PIC_LIMIT_SIZE_UPPER = 314572L;
    public static long UPLOAD_PIC_LIMIT_SIZE_LOWER = 104857L;
    /**
     * Encoding format used by saveRevitionImage when it writes a downsampled bitmap.
     */
    public static Bitmap.CompressFormat UPLOAD_PIC_FORMATE = Bitmap.CompressFormat.JPEG;

    /**
     * Reads the id from PALoginActivity.bbs_id and returns 0 when it is empty or null. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException, which propagates to
     * the caller.
     */
    public static int getForumId(){
        int ret = 0;
        String forumId = PALoginActivity.bbs_id;
        if(StringUtils.isNotEmpty(forumId)){
            ret = Integer.parseInt(forumId);
        }

        return ret;
    }


    /**
     * Contexts that backToGame finishes together. The list is created on the first putBackToGame
     * call and stays null until then.
     */
    public static List<Context> contexts;
    public Context context;

    /**
     * Appends without checking for duplicates, so a context registered twice is also listed twice.
     */
    public static void putBackToGame(Context context){
        if(contexts == null){
            contexts = new ArrayList<>();
        }

        contexts.add(context);
    }

    /**
     * Removes one occurrence of the context. A null or empty list is ignored.
     */
    public static void removeBackToGame(Context context){
        if(contexts == null || contexts.size() == 0){
            return;
        }

        if(contexts.contains(context)){
            contexts.remove(context);
        }
    }

    /**
     * Calls finish on each registered Activity and skips other Context types. The list itself is
     * left unchanged, so entries are cleared only through removeBackToGame.
     */
    public static void backToGame(){
        if(contexts == null || contexts.size() == 0){
            return;
        }

        for(int i = 0 ; i < contexts.size() ; i++){
            Context context = contexts.get(i);
            if(context instanceof Activity){
                ((Activity) context).finish();
            }
        }
    }




    public static int FORUM_ICON_ROUND = 6;

    // 将meaasge设置到tv控件里，如果不为空就显示实际值，否则就显示应该显示的原始值
    public static void setTextViewValue(TextView textView,String value, String defValue){
        // The literal string "null" counts as empty too, so a value that was stringified from null
        // shows defValue instead.
        if(!StringUtils.isEmpty(value) && !value.equals("null")){
            textView.setText(value);
        }else{
            textView.setText(defValue);
        }
    }


    public static void setViewAction(View view, final String href, final String pid){
        // A pid of "-1" marks a click target that is not a post.
        final String FLAG_NON_POSTS = "-1";
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(href)){
                    // URL
                }else if(!StringUtils.isEmpty(pid)){
                    if(!pid.equals(FLAG_NON_POSTS)){
                        // Post
                        ForumPostsBean forumPostsBean = new ForumPostsBean();
                        forumPostsBean.setPid(Integer.parseInt(pid));
                    }
                }
            }
        });
    }


    /**
     * Builds the plain-text layout that the span methods expect: each non-empty tag name plus a
     * space, in list order, then the message. For tags A and B and message "hi" the result is "A B
     * hi". A null or empty tag list returns the message unchanged.
     */
    public static String attachPostBeanTag(String message,List<ForumPostsBean.TagInfo> tagInfos){
        if(tagInfos == null || tagInfos.size() == 0) return message;
        String ret = "";
        for(int i = 0 ; i < tagInfos.size() ; i++){
            ForumPostsBean.TagInfo tagInfo = tagInfos.get(i);

            String name = tagInfo.getName();
            if(!StringUtils.isEmpty(name)){
                ret += name +" ";
            }
        }

        ret += message;
        return ret;
    }

    // Spannable设置Image的TagSpan
    public static void setPostBeanTag(TextView tv,String message,List<ForumPostsBean.TagInfo> tagInfos){
        if(tv == null || StringUtils.isEmpty(message)) return;
        if(tagInfos == null || tagInfos.size() == 0) return;

        try {
            Context mContext = tv.getContext();
            String s = "";
            SpannableString ss = null;
            s = message;
            ss = new SpannableString(s);

            for(int i = 0 ; i < tagInfos.size() ; i++){
                ForumPostsBean.TagInfo tagInfo = tagInfos.get(i);

                String name = tagInfo.getName();
                String color = tagInfo.getColor();

                if(StringUtils.isEmpty(name)) continue;

                // Only the first occurrence is used, which hits the tag prefix at the front. Two
                // tags with the same name both land on that first match. A name that is absent
                // gives start -1, so setSpan throws, the catch swallows it, and no text is set.
                int start  = s.indexOf(name);
                int end = start + name.length();

                // Appending "" turns a null color into the string "null" before it is passed to
                // the drawable factory.
                Drawable bg = TipViewUtil.getDrawableUseColor(mContext,color+"");

                ss.setSpan(generateTagSpan(bg), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            tv.setText(ss);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When ss is null, the spannable is rebuilt as the tag names followed by the TextView's
     * current text, the same layout attachPostBeanTag produces. When ss is given, offsets are
     * searched in tv.getText(), so the TextView must already show exactly the text of ss for the
     * spans to line up.
     */
    public static void setPostBeanTag(TextView tv,SpannableString ss,List<ForumPostsBean.TagInfo> tagInfos){
        if(tv == null) return;
        if(tagInfos == null || tagInfos.size() == 0) return;

        try {
            Context mContext = tv.getContext();
            String s = "";

            if(ss == null){
                for(int i = 0 ; i < tagInfos.size() ; i++){
                    ForumPostsBean.TagInfo tagInfo = tagInfos.get(i);
                    String name = tagInfo.getName();

                    if(!StringUtils.isEmpty(name)){
                        s += name +" ";
                    }
                }

                s += tv.getText().toString();
                ss = new SpannableString(s);
            }else{
                s = tv.getText().toString();
            }


            for(int i = 0 ; i < tagInfos.size() ; i++){
                ForumPostsBean.TagInfo tagInfo = tagInfos.get(i);

                String name = tagInfo.getName();
                String color = tagInfo.getColor();

                if(StringUtils.isEmpty(name)) continue;

                int start  = s.indexOf(name);
                int end = start + name.length();

                Drawable bg = TipViewUtil.getDrawableUseColor(mContext,color+"");

                ss.setSpan(generateTagSpan(bg), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            tv.setText(ss);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an ImageSpan that paints its drawable as a background behind the span's own
     * characters, then redraws those characters in white at 80% size. The span therefore keeps the
     * width of the plain text while looking like a colored badge.
     */
    public static ImageSpan generateTagSpan(final Drawable bg){
        return new ImageSpan(bg) {
            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
                Drawable drawable = getDrawable();
                Rect rect = drawable.getBounds();
                if (fontMetricsInt != null) {
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                    int fontHeight = fmPaint.bottom - fmPaint.top;
                    int drHeight = rect.bottom - rect.top;

                    // These values split the drawable height around the center so that bottom +
                    // top equals drHeight. For a drawable 40 high and a font 32 high: top = 20 - 8
                    // = 12 and bottom = 28. Ascent becomes -28 and descent 12, so the line
                    // reserves exactly 40 px for the badge.
                    int top = drHeight / 2 - fontHeight / 4;
                    int bottom = drHeight / 2 + fontHeight / 4;

                    fontMetricsInt.ascent = -bottom;
                    fontMetricsInt.top = -bottom;
                    fontMetricsInt.bottom = top;
                    fontMetricsInt.descent = top;
                }

                // The width is the advance of the covered text, not the drawable width, so the
                // following characters start where they would without the span.
                int len = Math.round(paint.measureText(text,start,end));
                return len;
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                float size = paint.getTextSize();
                Paint.FontMetrics fm = paint.getFontMetrics();
                // The badge height is the font's ascent-to-descent span, rounded up so the
                // background never clips glyphs.
                int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);



                int len = Math.round(paint.measureText(text, start, end));
                int b_right = len;
                int b_bottom = fontHeight;


                getDrawable().setBounds(0, 0, b_right, b_bottom);


                // The multiplier is fixed at 1.2 here, whereas setTextViewSpan reads it from the
                // TextView when the API level allows.
                float lineSpacingMultiplier = 1.2f;

                Drawable drawable = getDrawable();
                // The background is sized to text width by font height, so it covers exactly the
                // run of glyphs it labels.
                getDrawable().setBounds(0, 0, b_right, fontHeight);
                canvas.save();

                int transy = 0;
                int height = bottom - top;
                // marginTop centers the badge in the line box. With a multiplier above 1 the badge
                // moves up by marginTop * (multiplier - 1) to offset the extra spacing added below
                // the text. For top 0, bottom 50 and font height 30: marginTop = 10 and transy =
                // 10 - 10 * 0.2 = 8.
                int marginTop = height - drawable.getBounds().bottom;
                marginTop /= 2;

                if (lineSpacingMultiplier > 1.0f) {
                    transy = (int) (top + marginTop - marginTop * (lineSpacingMultiplier - 1.0f));
                } else {
                    transy = top + marginTop;
                }

                canvas.translate(x, transy);
                drawable.draw(canvas);//绘制Drawable
                canvas.restore();


                canvas.save();
            // The label is redrawn in white at 0.8 of the original text size on the same Paint
            // that the line uses.
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.8f);

            Paint.FontMetrics textFm = paint.getFontMetrics();
            int textHeight = (int)Math.ceil(textFm.descent - textFm.ascent);

            String s = text.subSequence(start,end).toString();
            float strWidth = paint.measureText(s);
            // Centers the smaller label horizontally on the badge. For a badge 40 wide and a label
            // 32 wide, textX = x + 4.
            float textX =  x +  (b_right  - strWidth) / 2.0f;
            // Lifts the baseline by a quarter of the height difference, using integer division.
            // For font height 30 and label height 24: (30 - 24) / 4 = 1 px.
            float textY = y - (fontHeight - textHeight)/4 ;

            canvas.drawText(s, textX, textY, paint);
                canvas.restore();
            }
        };
    }


    /**
     * Returns the spannable it sets on tv, or null when tv is null. If an exception is caught, it
     * returns whatever had been built by then. With ask set, the text becomes "[ask] <money><unit>
     * " followed by the message. The placeholder "[ask]" is shown as the ask icon and the amount
     * is colored red.
     */
    public static SpannableString setTextViewSpan(TextView tv,String message,boolean best,boolean ask,String moneyForAnswer){
        SpannableString ss = null;



        try {
            if(tv == null) return ss;

            Context mContext = tv.getContext();

            StringBuilder sb = new StringBuilder();

            float lineSpacingMultiplier = 1.2f;
            // getLineSpacingMultiplier only exists from API 16 (Jelly Bean). Older devices keep
            // the 1.2 default.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                lineSpacingMultiplier = tv.getLineSpacingMultiplier();
            }

            ImageSpan bestSpan = null;
            String iconBest = "[best]";

            ImageSpan askSpan = null;
            ForegroundColorSpan moneySpan = null;
            String iconAsk = "[ask]";
            String money = "";
            if(ask){
                Drawable askIcon = mContext.getResources().getDrawable(R.drawable.papasdk_icon_ask);
                // The icon is a square whose side equals the text size in pixels, so it matches
                // the glyph height.
                int wh = (int)tv.getTextSize();
                askIcon.setBounds(0,0,wh,wh);
                // VerticalImageSpan receives the line spacing multiplier so it can place the icon
                // vertically within a spaced line.
                askSpan = new VerticalImageSpan(askIcon,lineSpacingMultiplier);

                moneySpan = new ForegroundColorSpan(Color.parseColor("#d92a0c"));
                // The amount is followed by a currency unit label. This whole string is what the
                // red color span later searches for.
                money = moneyForAnswer +  "铜板";
                sb.append("[ask] " + money + " ");
            }


            sb.append(message);
            String s = sb.toString();
            ss = new SpannableString(s);

            if(bestSpan != null){
                String fs = iconBest;
                int start = s.indexOf(fs);
                int end = start + fs.length();
                ss.setSpan(bestSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            if(askSpan != null){

                {
                    String fs = iconAsk;
                    // The placeholder opens the built string, so indexOf finds it at 0 and the
                    // icon replaces those five characters visually.
                    int start = s.indexOf(fs);
                    int end = start + fs.length();
                    ss.setSpan(askSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                {
                    String fs = money;
                    // The first occurrence of the amount string is the one right after the
                    // placeholder, because the prefix comes before the message.
                    int start = s.indexOf(fs);
                    int end = start + fs.length();
                    ss.setSpan(moneySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }

            tv.setText(ss);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return ss;
    }


    /**
     * Rebuilds the layout with one small badge TextView per game tag. A null list returns before
     * removeAllViews, so the old badges stay. Any exception is printed and leaves whatever views
     * were added up to that point.
     */
    public static void addTipsInView(List<ForumBean.GameInfo.GameTagInfo> tipBeans,LinearLayout view, Context context ){

        try{
            if(tipBeans == null) {
                return;
            }
            view.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins of 4 px on the left and right space the badges apart. The shared params
            // object is reused for every badge.
            params.setMargins(4,0,4,0);


            for (ForumBean.GameInfo.GameTagInfo tipBean : tipBeans) {
                // Tags with a null or empty id, or with one of these listed ids, get no badge.
                if(tipBean.getId() == null || tipBean.getId().equals("")
                        || tipBean.getId().equals("44")
                        || tipBean.getId().equals("45")
                        || tipBean.getId().equals("47")
                        || tipBean.getId().equals("48")
                        ){
                    continue;
                }


                TextView tip = new TextView(context);
                tip.setLayoutParams(params);
                tip.setGravity(Gravity.CENTER);
                tip.setText(tipBean.getName()+"");
                tip.setTextColor(Color.WHITE);
                tip.setPadding(0,0,0,0);
                tip.setSingleLine(true);


                // Text size of 9 sp, on a background drawable built from the tag color.
                tip.setTextSize(9);


                tip.setBackgroundDrawable(TipViewUtil.getDrawableUseColor(context,tipBean.getColor() + ""));

                view.addView(tip);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public static void setViewAction(View view,final ForumBannerBean.ForumBannerDataBannerCellBean bean){
    }


    public static void setViewAction(View view,final IntentDateBean dataBean){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataBean == null){
                    return;
                }
            }
        });
    }

    /**
     * Shortens a count for display, truncating rather than rounding. Negative input gives "0", 0
     * to 999 is shown as is, 2560 gives "2.5K", 35800 gives "3.5W", 256000 gives "25W", and
     * anything from 1,000,000 up gives "99W+". The W unit stands for ten thousand, so 3.5W means
     * 35,000.
     */
    public static String formateFraction(int num){
        String ret = "0";
        String dot = ".";

        if(num < 0){
            return ret;
        }else if(num < 1000){
            ret = String.valueOf(num);
        }else if(num < 10000){
            // The count is divided by 100 and its last two digits become the whole and tenths
            // parts. For 2599: exchange is 25, so the result is "2.5K".
            int exchange = num/100;
            int exDot = exchange % 10;
            int preDot = (exchange / 10) % 10;

            ret = String.valueOf(preDot + dot + exDot +"K");
        }else if(num < 100000){
            // The same digit split after dividing by 1000. For 99999: exchange is 99, so the
            // result is "9.9W".
            int exchange = num/1000;
            int exDot = exchange % 10;
            int preDot = (exchange / 10) % 10;
            ret = String.valueOf(preDot + dot + exDot +"W");
        }else if(num < 1000000){
            int exchange = num/10000;
            ret = String.valueOf(exchange +"W");
        }else{
            ret = "99W+"; // 缺省情况
        }


        return ret;
    }


    // 测量ScrollView嵌套ListView的高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null){
            return;
        }

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        setListViewHeight(listView,height);
    }



    /**
     * Fills one of two format resources, depending on whether a reply target exists, and colors
     * the names blue. The second name is searched only after the end of the first, so when from
     * and to are the same name each still gets its own span. from, msg and the resource text must
     * produce a string that contains the names.
     */
    public static void setCommentReplyText(TextView textView,String from,String to,String msg){
        Context context = textView.getContext();
        String str = "";
        int[] startIndex = new int[1];
        int[] endIndex = new int[1];
        if(!StringUtils.isEmpty(to)){
            startIndex = new int[2];
            endIndex = new int[2];
            str = context.getString(R.string.f_comment_content_2,from,to,msg);
            startIndex[0] = str.indexOf(from);
            endIndex[0] = startIndex[0] + from.length();

            String strNonFrom = str.substring(endIndex[0]);
            startIndex[1] = endIndex[0] + strNonFrom.indexOf(to);
            endIndex[1] = startIndex[1] + to.length();
        }else{
            str = context.getString(R.string.f_comment_content_1,from,msg);
            startIndex[0] = str.indexOf(from);
            endIndex[0] = startIndex[0] + from.length();
        }

        SpannableString ss = new SpannableString(str);

        for(int i = 0 ; i < startIndex.length ; i++){
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2a72cb")), startIndex[i], endIndex[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(ss);
    }


    /**
     * Picks the format resource by message type. Only "reply" colors a name. For the other types
     * the index arrays stay at 0, so the loop adds an empty span at position 0. An unknown type
     * leaves an empty string, and a null type throws NullPointerException on equals.
     */
    public static void setProfileMessageText(TextView textView,String type,String to,String msg){
        Context context = textView.getContext();
        String str = "";
        int[] startIndex = new int[1];
        int[] endIndex = new int[1];


        if(type.equals("praise") || type.equals("bestanswer") || type.equals("best")){
            str = context.getString(R.string.profile_message_item_content_praise,msg);
        }else if(type.equals("comment")){
            str = context.getString(R.string.profile_message_item_content_comment,msg);
        }else if(type.equals("reply")){
            str = context.getString(R.string.profile_message_item_content_reply,to,msg);
            startIndex[0] = str.indexOf(to);
            endIndex[0] = startIndex[0] + to.length();
        }

        SpannableString ss = new SpannableString(str);

        for(int i = 0 ; i < startIndex.length ; i++){
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2a72cb")), startIndex[i], endIndex[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(ss);
    }



    /**
     * The ListView must already have layout params, for example from inflation or addView, because
     * getLayoutParams returns null before then.
     */
    public static void setListViewHeight(ListView listView,int height){
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }


    /**
     * The list is copied to an array when the image is clicked, not when the listener is set, so
     * later changes to rawList are seen. For an empty or null list no listener is installed, and
     * any earlier one stays.
     */
    public static void setShowLargeImagePreviwer(ImageView img,final int imgIndex,final List<String> rawList){
        if(rawList == null || rawList.size() == 0){
            return;
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strArr = new String[rawList.size()];
                rawList.toArray(strArr);
                goImagePagerActivity(v.getContext(),imgIndex,strArr);
            }
        });
    }








    /**
     * Source path to state code: 0 queued, 1 success, 2 fail. Entries are added together with
     * compressMap and removed together with it in state 3. Hashtable locks each single call, not
     * sequences of calls.
     */
    public Hashtable<String,Integer> compressState = new Hashtable<String,Integer>(); // src,compressState
    /**
     * Source path to the compressed destination file. Each destination sits in its own timestamped
     * folder so that state 3 can delete that folder as a whole.
     */
    public Hashtable<String,String> compressMap = new Hashtable<String,String>(); // src,target
    /**
     * Stores context on the shared instance, then either starts the job for path (state 0) or
     * cancels it (state 3). The Bitmap re-encode branch of state 0 runs entirely on the calling
     * thread.
     */
    public void compressImage(Context context,final String path,final boolean addTask){

        Logger.log( "compressImage-->start notify task.." + path + " addTask=" + (addTask ? true:false));
        this.context = context;

            if(addTask){
                notifyCompressSate(path,0);
            }else{
                notifyCompressSate(path,3);
            }

        Logger.log( "compressImage-->finish notify task.." + path + " addTask=" + (addTask ? true:false));

    }

    /**
     * Central state machine for compression. The first step records the new state only for sources
     * that are already tracked, so a 1 or 2 for an unknown source changes nothing and notifies
     * nobody.
     */
    public void notifyCompressSate(String src,int state){

        Logger.log("notifyCompressSate-->start notifyCompressSate.." + src + " state="+state);
        if(compressMap.containsKey(src)){
            compressState.put(src,state);
        }
        if(state == 0){
            if(!compressMap.containsKey(src)){
                // 将目标存到map 后续压缩完成后缓存压缩后的图片使用
                String destPath = getMGCacheForumImageDir() + "/"+ System.currentTimeMillis() +"/" + StringUtils.getNameNoExt(src) + ".jpg";
                new File(destPath).getParentFile().mkdirs();
                Logger.log( "notifyCompressSate-->put target to map.. destPath="+destPath+"");
                compressMap.put(src,destPath);
                compressState.put(src,0);


                // 检测是否满足需要压缩的条件
                {
                    int quality = 40;
                    try {
                        long size = getFileSize(new File(src));
                        Logger.log( "notifyCompressSate-->src file size="+size);
                        // Sources smaller than the upload ceiling plus this fixed margin are
                        // re-encoded through Bitmap. Larger ones go to the native encoder starting
                        // at quality 40.
                        long useSystemThreshold = (long)(UPLOAD_PIC_LIMIT_SIZE_UPPER + 734003.2);
                        if(size < useSystemThreshold){
                            Logger.log( "notifyCompressSate-->use system compress tool..");
                            quality = 100;

                            // Each pass lowers quality by 10, re-encodes the whole source into
                            // destPath and measures it again. For a 400,000-byte source: quality
                            // 90 gives, say, 350,000, then 80 gives 300,000, which is under the
                            // ceiling, so the loop ends. When quality has dropped to 10 and the
                            // file is still too big, state 2 is reported and the loop breaks.
                            while(size > UPLOAD_PIC_LIMIT_SIZE_UPPER){
                                Logger.log( "notifyCompressSate-->system compress tool start..","quality="+quality + " size="+size);
                                if(quality > 10){
                                    quality -= 10;
                                    PictureUtil.saveBitmap2File(PictureUtil.getimage(src),destPath,quality);
                                    size = getFileSize(new File(destPath));
                                }else {
                                    Logger.log( "notifyCompressSate-->system compress tool start..","result=fail");
                                    notifyCompressSate(src,2);// fail
                                    break;
                                }

                            }
                            // A source already at or below the ceiling skips the loop with quality
                            // still 100, so it is copied at full quality here to make sure the
                            // destination file exists.
                            if(quality == 100){
                                PictureUtil.saveBitmap2File(PictureUtil.getimage(src),destPath,quality);
                            }
                            // After a failed loop the size is still above the ceiling, so this
                            // branch is skipped and only one outcome is reported.
                            if(size <= UPLOAD_PIC_LIMIT_SIZE_UPPER){
                                Logger.log( "notifyCompressSate-->system compress tool start..","result=success");
                                notifyCompressSate(src,1); // success
                            }
                        }else{
                            Logger.log( "notifyCompressSate-->use jpegbither compress tool..");
                            quality = 40;
                            doNativeCompress(src,destPath, quality);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyCompressSate(src,2); // fail
                    }
                }

            }else{
                // When a job for this source already exists, its folder and map entries are
                // removed first, and then the job is re-queued with a fresh timestamped
                // destination.
                notifyCompressSate(src,3); // delete
                notifyCompressSate(src,0); // 重新添加压缩任务
            }

        }else if(state == 1 || state == 2){
            // A finished state triggers listener notification only if the source is still tracked,
            // and pullCompressState then checks every entry.
            if(compressMap.containsKey(src)){
                pullCompressState();
            }
        }else if(state == 3){
            // 删除压缩队列缓存数据
            // 如果不存在压缩队列，说明任务已经完成，所以删除操作可忽略了;
            if(compressMap.containsKey(src)){
                // The whole timestamp folder is deleted, not just the file, so a cancelled job
                // leaves no empty directories behind.
                String destPath = compressMap.get(src);
                File file = new File(destPath);
                if(file.getParentFile().exists()){
                    deleteDir(file.getParentFile());
                }
                compressMap.remove(src);
                compressState.remove(src);
            }
        }

        Logger.log("notifyCompressSate-->finished notifyCompressSate.." + src + " state="+state);
    }

    /**
     * Listeners are called only when every tracked job is done. Each finishing job re-checks, so
     * the notification fires on the last one.
     */
    public void pullCompressState(){
        Boolean allState = checkAllTaskState();
        if(allState){
            notifyAllTaskFinished(allState,compressMap,compressState);
        }
    }

    /**
     * The live maps are passed, not copies, so listeners see any later changes and can also modify
     * them.
     */
    private void notifyAllTaskFinished(Boolean allFinished,Map<String,String> compressMap,Map<String,Integer> compressState) {
        if(mCompressListener != null ){
            Iterator<CompressListener> iterator = mCompressListener.iterator();
            while (iterator.hasNext()){
                CompressListener listener = iterator.next();
                listener.onCompress(allFinished,compressMap,compressState);
            }
        }
    }

    /**
     * Returns true when no job is tracked or when every state is 1 or 2. The first 0 stops the
     * scan with false. For example, {a:1, b:0} gives false and {a:1, b:2} gives true.
     */
    public Boolean checkAllTaskState(){
        boolean ret = true;

        Iterator<Map.Entry<String,Integer>> iterator = compressState.entrySet().iterator();

        if(iterator.hasNext()){
            while(iterator.hasNext()){
                int state = iterator.next().getValue();
                if(state == 1 || state == 2){
                    ret = true;
                }else {
                    ret = false;
                    break;
                }
            }
        }else {
            ret = true;
        }

        return ret;
    }


    /**
     * Native JPEG encode with a step-down retry. On success the output is measured: under the
     * ceiling reports state 1. Otherwise, if quality is above 30, it retries with quality lowered
     * by 10, else it reports state 2. Starting from 40 that means an attempt at 40, then at 30,
     * then failure. Any exception also reports state 2.
     */
    public void doNativeCompress(final String src,final String destPath,final Integer quality){

        Logger.log("doNativeCompress-->start compress.." + src);
        boolean optim = true;
        try {
            NativeUtil.compressImage(src,
                    destPath,
                    quality,
                    optim,
                    new NativeUtil.NativeCompressListener() {
                        @Override
                        public void onSuccess(String src) {
                            // State changes inside the callbacks are keyed on the src the callback
                            // receives, which shadows the outer parameter.
                            Logger.log("doNativeCompress-->onSuccess==>finish compress.. success ",src);
                            long size = 0;
                            try {

                                size = getFileSize(new File(destPath));
                                if(size < UPLOAD_PIC_LIMIT_SIZE_UPPER){
                                    Logger.log("doNativeCompress-->finish compress.. success. size="+size);
                                    notifyCompressSate(src,1); // success
                                }else{
                                    if(quality - 10 > 20){
                                        int newQuality = quality;
                                        // Ten single decrements lower the quality by exactly 10.
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;
                                        newQuality -- ;

                                        Logger.log("doNativeCompress-->re-compress.. size="+size," newQuality="+newQuality," newInt="+quality);

                                        doNativeCompress(src,destPath, newQuality);
                                    }else{
                                        Logger.log("doNativeCompress-->finish compress.. fail. size="+size);
                                        notifyCompressSate(src,2); // fail
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyCompressSate(src,2); // fail
                            }
                        }

                        @Override
                        public void onFailed(String src) {
                            Logger.log("doNativeCompress-->onFailed==>finish compress.. fail");
                            notifyCompressSate(src,2); // fail
                        }
                    });

        }catch (Exception ex){
            ex.printStackTrace();
            notifyCompressSate(src,2); // fail
        }
    }


    // 压缩图片
    public void doCompress(Context context, final String src, final String destDir, final int quality ){
        // The jpegoptim binary is unpacked into the app's private files directory on first use and
        // reused afterwards.
        String tool =  context.getFilesDir() +"/" + "jpegoptim";
        if(!new File(tool).exists()){
            JpegOptimizer.extract(context,tool);
        }


        File destDirFile = new File(destDir);
        if(!destDirFile.exists()){
            destDirFile.mkdirs();
        }


        boolean preserve = true;
        int threshold = 1;
        JpegOptimizer optimizer = new JpegOptimizer(tool, src, destDir  ,threshold, quality, preserve);
        JpegOptimizer.OptimResultHandler optimHandler = new JpegOptimizer.OptimResultHandler() {
            @Override
            public void onResult(boolean optimized, String msg) {
                Logger.log("OptimResultHandler-->msg:" + msg);
                if (optimized) {
                    // The optimizer result is read as comma-separated fields: field 0 is the
                    // source path and field 5 is compared with the ceiling as a byte size. Success
                    // requires exactly 8 fields.
                    String[] results = msg.split(",");
                    String src = results[0];
                    String dest  = destDir + "/" + new File(src).getName();

                    if(results.length == 8 && Integer.parseInt(results[5]) < UPLOAD_PIC_LIMIT_SIZE_UPPER){
                        optimSuccess(src );
                    }else{
                        if(quality > 10){
                            int newQuality = 10;
                            // An overshoot under 1 MiB lowers quality by 5, a larger one by 10.
                            // For quality 40 and 500,000 bytes the overshoot is about 185,000
                            // bytes, so the next try uses 35.
                            if((Integer.parseInt(results[5]) - UPLOAD_PIC_LIMIT_SIZE_UPPER) < 1024 * 1024){
                                newQuality = quality - 5;
                            }else{
                                newQuality = quality - 10;
                            }
                            doCompress(context,src, destDir, newQuality );
                        }else{
                            // Once quality is at 10 or below, the result is passed on as a
                            // success, and checkSizeAndResizeImage then decides the final state
                            // from the real file size.
                            optimSuccess(src );
                        }
                    }

                } else {
                    optimFailure(src);
                }
            }

            // Reports success first, then re-checks the destination recorded in compressMap. That
            // check may report success again or overwrite the state with a failure.
            private void optimSuccess( String src) {
                Logger.log("OptimResultHandler-->optimSuccess");
                notifyCompressSate(src,1); // success
                if(compressMap.containsKey(src)){
                    checkSizeAndResizeImage(src,compressMap.get(src));
                }
            }

            void optimFailure(String src) {
                Logger.log("OptimResultHandler-->optimFailure");
                notifyCompressSate(src,2); // fail
            }
        };
        optimizer.doOptim(optimHandler);
    }

    /**
     * Measures the tracked destination. If it is still at or above the ceiling, the source is
     * re-encoded with PictureUtil's default settings and measured again, reporting 1 or 2
     * accordingly. Errors are only printed.
     */
    private void checkSizeAndResizeImage(String src, String destPath) {
        try {
            if(compressMap.containsKey(src)){
                long size = getFileSize(new File(destPath));
                if(size < UPLOAD_PIC_LIMIT_SIZE_UPPER){
                    notifyCompressSate(src,1); // success
                }else {
                    PictureUtil.saveBitmap2File(PictureUtil.getimage(src),destPath);
                    if(getFileSize(new File(destPath)) < UPLOAD_PIC_LIMIT_SIZE_UPPER){
                        notifyCompressSate(src,1); // success
                    }else{
                        notifyCompressSate(src,2); // fail
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes depth-first, removing children before their parent. It stops at the first child that
     * cannot be deleted and returns false, leaving the rest in place. For a plain file it just
     * deletes the file.
     */
    public static boolean deleteDir(File dir) {
        Logger.log("deleteDir-->start delete dir " + dir + " ...");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                Logger.log("deleteDir-->delete dir sub file " + children[i] + " ...");
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {

                    return false;
                }

            }
        }

        Logger.log("deleteDir-->finished delete dir " + dir + " ...");
        // 目录此时为空，可以删除
        return dir.delete();
    }


    // ---------------------------------------------------------
    public interface ImageOptimListener{
        void optimFinished(List<String> optimedImages);
    }


    /**
     * Created on the first addCompressListener call. Adding the same listener twice has no effect,
     * and removal ignores unknown listeners.
     */
    List<CompressListener> mCompressListener;
    public interface CompressListener{
        void onCompress(Boolean allFinished, Map<String, String> compressMap, Map<String, Integer> compressState);
    }

    public void addCompressListener(CompressListener l){
        if(mCompressListener == null){
            mCompressListener = new ArrayList<>();
        }

        if(!mCompressListener.contains(l)){
            mCompressListener.add(l);
        }
    }

    public void removeCompressListener(CompressListener l){
        if(mCompressListener == null || !mCompressListener.contains(l)){
            return;
        }

        mCompressListener.remove(l);
    }



    /**
     * Opens url with whatever app handles ACTION_VIEW for it. startActivity throws
     * ActivityNotFoundException when no app can handle it.
     */
    public static void goSysBrowser(Context context,String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 计算图片压缩率
     * @param size
     * @return
     */
    private static int calculateOptimQuality(long size) {
        int ret = 100;

        float maxThreshold =  UPLOAD_PIC_LIMIT_SIZE_UPPER; // 压缩目标 值约为300K
        float MB = 1024 * 1024;

        float diff = size - maxThreshold;
        if(diff < MB){
            ret -= 20;
        }else {
            ret -= 80;
        }

        // 为了有压缩作用 最小压缩后图片尺寸为 5%
        if(ret < 1){
            ret = 100 - 95; // 5
        }

        return ret;
    }

    /**
     * True once no value in the map is empty. An empty map counts as finished.
     */
    private static boolean isOptimFinished(HashMap<String, String> map){
        Collection<String> collection = map.values();

        Iterator<String> iterator = collection.iterator();
        while (iterator.hasNext()){
            String value = iterator.next();
            if(StringUtils.isEmpty(value)){
                return false;
            }
        }

        return true;
    }

    /**
     * Returns results in the same order as srcImages by looking each one up under its name without
     * extension. A missing key adds null, and two sources with the same base name share one entry.
     */
    private static void notifyOptimFinished(List<String> srcImages , HashMap<String, String> tempHash,ImageOptimListener optimListener ){
        List<String> optimedImages = new ArrayList<>();
        for(int j = 0 ; j < srcImages.size() ; j++){
            String optimedImage = tempHash.get(StringUtils.getNameNoExt(srcImages.get(j)));
            optimedImages.add(optimedImage);
        }

        optimListener.optimFinished(optimedImages);
    }


    // 图片压缩处理
    private static void saveOptimizedImage(final Context context , final String src, final String destDir,final int quality,final List<String> srcImages , final HashMap<String, String> tempHash, final ImageOptimListener optimListener) {
        String tool =  context.getFilesDir() +"/" + "jpegoptim";
        if(!new File(tool).exists()){
            JpegOptimizer.extract(context,tool);
        }

        boolean preserve = true;
        int threshold = 1;
        JpegOptimizer optimizer = new JpegOptimizer(tool, src, destDir  ,threshold, quality, preserve);
        JpegOptimizer.OptimResultHandler optimHandler = new JpegOptimizer.OptimResultHandler() {
            @Override
            public void onResult(boolean optimized, String msg) {
                Logger.log("OptimResultHandler-->msg:" + msg);
                if (optimized) {
                    String[] results = msg.split(",");
                    String src = results[0];

                    // 判断压缩后图片尺寸是否低于最大值
                    if(results.length == 8 && Integer.parseInt(results[5]) < UPLOAD_PIC_LIMIT_SIZE_UPPER){ // size

                        String dest  = destDir + "/" + new File(src).getName();
                        optimSuccess(src , dest);
                    } else{
                        if(quality > 10){
                            int newQuality = 10;
                            if((Integer.parseInt(results[5]) - UPLOAD_PIC_LIMIT_SIZE_UPPER) < 1024 * 1024){
                                newQuality = quality - 5;
                            }else{
                                newQuality = quality - 10;
                            }
                            saveOptimizedImage(context,src,destDir,newQuality, srcImages , tempHash, optimListener);
                        }else{
                            optimFailure();
                        }
                    }

                } else {
                    optimFailure();
                }
            }

            private void optimSuccess( String src, final String dest) {
                Logger.log("OptimResultHandler-->optimSuccess" );
                tempHash.put(StringUtils.getNameNoExt(src),dest);

                if(isOptimFinished(tempHash) && optimListener != null){
                    notifyOptimFinished(srcImages , tempHash,optimListener);
                }
            }

            void optimFailure() {
                Logger.log("OptimResultHandler-->optimFailure");
            }
        };
        optimizer.doOptim(optimHandler);
    }







    // 按采样率缩小图片并保存
    public static void saveRevitionImage(String path, String outPath, int inSampleSize) {
        if (path != null) {
            FileOutputStream fos = null;
            try {
                Bitmap bm = PictureUtil.revitionImageSize(path, inSampleSize);
                if (bm != null) {
                    fos = new FileOutputStream(outPath);
                    bm.compress(UPLOAD_PIC_FORMATE, 100, fos);
                } else if (inSampleSize > 1) {
                    // If decoding returns null, it tries again with a sample size one lower, down
                    // to 1.
                    saveRevitionImage(path, outPath, inSampleSize - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Size comes from available() on a fresh stream. A missing file is created empty and reported
     * as 0 bytes, so a destination that was never written counts as under the ceiling wherever
     * this is used.
     */
    public static long getFileSize(File file) throws Exception
    {
        long size = 0;
        if (file.exists()){
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        else{
            file.createNewFile();
        }
        return size;
    }


    /**
     * Forum image cache under external storage, in a dot-prefixed folder, created on demand.
     * Compression jobs put their timestamped folders here.
     */
    public static File getMGCacheForumImageDir(){
        File dir = new File(Environment.getExternalStorageDirectory(), "MG/.cache/" + getForumImageDirName());
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Tab icon cache folder. loadLocalTabImage, existTabImage and the download task all derive
     * file names here from the URL's file name.
     */
    public static File getMGCacheTabImageDir(){
        File dir = new File(Environment.getExternalStorageDirectory(), "MG/.cache/tab");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }


    public static String getForumImageDirName(){
        return "forum_image";
    }



    /**
     * Uses the legacy text clipboard API and shows a system toast confirming the copy. A null
     * context does nothing.
     */
    public static void copyToClickBoard(Context context,String s){
        Logger.log("copyToClickBoard method called.","content="+s);
        if(context == null) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(s);


        {
            ToastUtils.getInstance(context).showToastSystem("复制成功");
        }
    }


    public static void downloadTabImage(String url){

    }


    /**
     * Loads the cached file for url into the view with Glide. If the file is missing, only the
     * placeholder is shown.
     */
    public static void loadLocalTabImage(ImageView view,int placeholder, String url){

        if(view == null) return;
        Context context = view.getContext();

        String outPath = getMGCacheTabImageDir() + "/" +StringUtils.getFileName(url);
        File destFile = new File(outPath);

        Glide.with(context).load(destFile).placeholder(placeholder).into(view);
    }




    /**
     * Returns an unstarted AsyncTask that downloads the URL given as its first execute parameter,
     * decodes it and writes it into the tab cache under the URL's file name.
     */
    private static AsyncTask generateSaveImageTask(){

        return  new AsyncTask(){
            String url;
            @Override
            protected Object doInBackground(Object[] params) {
                url = (String)params[0];

                saveBitmapToFile(getBitmap(url) , url);

                return null;
            }

            private Bitmap getBitmap(String url) {
                Bitmap ret = null;
                try {
                    ret =  BitmapFactory.decodeStream(getImageStream(url));
                }catch (Exception ex){
                    ex.printStackTrace();
                }


                return ret;
            }

            // Connect timeout of 5 seconds. Only HTTP 200 yields a stream; any other code returns
            // null.
            public  InputStream getImageStream(final String path) throws Exception{
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                if(conn.getResponseCode() == 200){
                    return conn.getInputStream();
                }
                return null;
            }

            // Creates the cache folder if needed and writes the bitmap only when decoding
            // succeeded. All exceptions are swallowed.
            private void saveBitmapToFile(Bitmap bitmap , String s) {
                try {
                    String outPath = getMGCacheTabImageDir() + "/" +StringUtils.getFileName(s);
                    File destFile = new File(outPath);

                    if(!destFile.getParentFile().exists()){
                        destFile.getParentFile().mkdirs();
                    }

                    if(bitmap != null){

                        PictureUtil.saveBitmap2File(bitmap,outPath);
                        save2ContentResolver(outPath,destFile.getName());
                    }
                }catch (Exception ex){

                }
            }

            void save2ContentResolver(String filePath,String name){
                Context context = null;
                if(context == null) return;
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues(7);
                values.put(MediaStore.Images.Media.TITLE, name);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, filePath);
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        };


    }




    /**
     * True when the tab cache already holds a file named after the URL's file name.
     */
    public static boolean existTabImage(String url){
        boolean result = false;
        String outPath = getMGCacheTabImageDir() + "/" +StringUtils.getFileName(url);
        File destFile = new File(outPath);

        result = destFile.exists();

        return result;
    }




    /**
     * Returns an empty string when there is no stored account or its token is empty.
     */
    public static String getUserToken(Context context){
        AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();

        if(accountBean == null || StringUtils.isEmpty(accountBean.getToken())){
            return "";
        }

        return accountBean.getToken();
    }

    /**
     * A stored account without a token counts as logged out and returns -1, the same test that
     * isLogined uses.
     */
    public static int getUserId(Context context){

        AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();

        if(accountBean == null || StringUtils.isEmpty(accountBean.getToken())){
            return -1;
        }

        return accountBean.getUid();
    }

    /**
     * Returns null instead of an account whose token is empty.
     */
    public static AccountBean getAccountBeann(Context context){
        AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();

        if(accountBean == null || StringUtils.isEmpty(accountBean.getToken())){
            return null;
        }

        return accountBean;
    }

    // 判断是否已经登录
    public static boolean isLogined(Context context){
        AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
        if(accountBean == null || StringUtils.isEmpty(accountBean.getToken())){
            return false;
        }
        return true;
    }

    /**
     * Code 701 shows a toast saying login verification failed and asking the user to log in again.
     * The code is returned unchanged so callers can keep branching on it.
     */
    public static int checkError(Context context,int error){
        if(error == 701){
            ToastUtils.getInstance(context).showToastSystem("登录验证失败，请重新登录");
        }
        return error;
    }




    // 判断根据pid 和自己信息判断贴子是否属于本人
    public static boolean isMyPosts(Context context,ForumPostsBean postsBean){
        if(postsBean == null || postsBean.getUid() != ForumUtil.getUserId(context)){
            return false;
        }

        return true;
    }


    /**
     * Each request builder below returns null when nobody is logged in, so callers must check for
     * null before sending. This one and the help-solve builder also attach the device id from
     * RequestBeanUtil.
     */
    public static ForumPostsDeleteRequestBean getForumPostsDeleteParam(Context context,int pid){
        if(isLogined(context)){
            ForumPostsDeleteRequestBean forumPostsDeleteRequestBean = new ForumPostsDeleteRequestBean();
            forumPostsDeleteRequestBean.setPid(pid);
            forumPostsDeleteRequestBean.setUid(ForumUtil.getUserId(context));
            forumPostsDeleteRequestBean.setToken(ForumUtil.getUserToken(context));
            forumPostsDeleteRequestBean.setDevice_id(RequestBeanUtil.getInstance(context).getImei());
            return forumPostsDeleteRequestBean;
        }

        return null;
    }


    public static ForumPostsCommentRequestBean getForumPostsCommentParam(Context context,int pid,String message, List<String> images){
        if(isLogined(context)){
            ForumPostsCommentRequestBean forumPostsCommentRequestBean = new ForumPostsCommentRequestBean();
            forumPostsCommentRequestBean.setPid(pid);
            forumPostsCommentRequestBean.setMessage(message);
            forumPostsCommentRequestBean.setUid(ForumUtil.getUserId(context));
            forumPostsCommentRequestBean.setToken(ForumUtil.getUserToken(context));
            forumPostsCommentRequestBean.setImages(images);
            return forumPostsCommentRequestBean;
        }

        return null;
    }


    public static ForumCommentReplyRequestBean getForumCommentReplyRequestParam(Context context,int pid,String message,int rid){
        if(isLogined(context)){
            ForumCommentReplyRequestBean forumCommentReplyRequestBean = new ForumCommentReplyRequestBean();
            forumCommentReplyRequestBean.setRid(rid);
            forumCommentReplyRequestBean.setPid(pid);
            forumCommentReplyRequestBean.setMessage(message);
            forumCommentReplyRequestBean.setUid(ForumUtil.getUserId(context));
            forumCommentReplyRequestBean.setToken(ForumUtil.getUserToken(context));
            return forumCommentReplyRequestBean;
        }

        return null;
    }

    public static ForumPostsPraiseRequestBean getForumPostsPraiseRequestParam(Context context,int pid){
        if(isLogined(context)){
            ForumPostsPraiseRequestBean bean = new ForumPostsPraiseRequestBean();
            bean.setPid(pid);
            bean.setUid(ForumUtil.getUserId(context));
            bean.setToken(ForumUtil.getUserToken(context));
            return bean;
        }

        return null;
    }

    public static ForumCommentReplyDeleteRequestBean getForumCommentReplyDeleteParam(Context context,int rid){
        if(isLogined(context)){
            ForumCommentReplyDeleteRequestBean forumCommentReplyDeleteRequestBean = new ForumCommentReplyDeleteRequestBean();
            forumCommentReplyDeleteRequestBean.setRid(rid);
            forumCommentReplyDeleteRequestBean.setUid(ForumUtil.getUserId(context));
            forumCommentReplyDeleteRequestBean.setToken(ForumUtil.getUserToken(context));
            return forumCommentReplyDeleteRequestBean;
        }

        return null;
    }

    public static ForumCommentDeleteRequestBean getForumCommentDeleteParam(Context context,int pid){
        if(isLogined(context)){
            ForumCommentDeleteRequestBean forumCommentReplyRequestBean = new ForumCommentDeleteRequestBean();
            forumCommentReplyRequestBean.setPid(pid);
            forumCommentReplyRequestBean.setUid(ForumUtil.getUserId(context));
            forumCommentReplyRequestBean.setToken(ForumUtil.getUserToken(context));
            return forumCommentReplyRequestBean;
        }

        return null;
    }


    public static ForumPostsHelpSolveRequestBean getForumPostsHelpSolveParam(Context context, int pid, int rid){
        if(isLogined(context)){
            ForumPostsHelpSolveRequestBean requestBean  = new ForumPostsHelpSolveRequestBean();
            requestBean.setPid(pid);
            requestBean.setRid(rid);
            requestBean.setUid(ForumUtil.getUserId(context));
            requestBean.setToken(ForumUtil.getUserToken(context));
            requestBean.setDevice_id(RequestBeanUtil.getInstance(context).getImei());
            return requestBean;
        }

        return null;
    }






    // ---------------Json转化
    public static String convert(ForumBannerBean.ForumBannerMessagesData data){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(data);
        return ret;
    }

    public static String convert(ForumForumWelcomeData data){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(data);
        return ret;
    }


    public static String convert(ForumForumWelcomePostsData data){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(data);
        return ret;
    }

    public static String convert(ForumProfilePostsData data){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(data);
        return ret;
    }

    public static String convert(ForumProfileUnreadMessageCountData data){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(data);
        return ret;
    }

    public static String convert(ForumPostsPraiseData data){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(data);
        return ret;
    }

    public static String convert(ForumPostsPraiseRequestBean bean){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(bean);
        return ret;
    }

    public static String convert(ForumBean bean){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(bean);
        return ret;
    }

    public static String convert(List<ForumBean> bean){
        String ret = "";
        ret = JsonMapper.nonDefaultMapper().toJson(bean);
        return ret;
    }

    // bean转化
    public static ForumBannerBean.ForumBannerMessagesData convert2ForumForumWelcomeBannerData(String arg){
        ForumBannerBean.ForumBannerMessagesData ret = null;
        // A Gson TypeToken subclass keeps the full generic type at runtime, which a plain class
        // literal would lose for the List results below.
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumBannerBean.ForumBannerMessagesData>() {}.getType());
        return ret;
    }

    public static ForumData.ForumForumWelcomeData convert2ForumForumWelcomeData(String arg){
        ForumData.ForumForumWelcomeData ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumData.ForumForumWelcomeData>() {}.getType());
        return ret;
    }


    public static ForumData.ForumForumWelcomePostsData convert2ForumForumWelcomePostsData(String arg){
        ForumData.ForumForumWelcomePostsData ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumData.ForumForumWelcomePostsData>() {}.getType());
        return ret;
    }
    public static ForumData.ForumProfileUnreadMessageCountData convert2ForumProfileUnreadMessageCountData(String arg){
        ForumData.ForumProfileUnreadMessageCountData ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumData.ForumProfileUnreadMessageCountData>() {}.getType());
        return ret;
    }

    public static ForumData.ForumProfilePostsData convert2ForumProfilePostsData(String arg){
        ForumData.ForumProfilePostsData ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumData.ForumProfilePostsData>() {}.getType());
        return ret;
    }

    public static ForumData.ForumPostsPraiseData convert2ForumPostsPraiseData(String arg){
        ForumData.ForumPostsPraiseData ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumData.ForumPostsPraiseData>() {}.getType());
        return ret;
    }

    public static ForumPostsPraiseRequestBean convert2ForumPostsPraiseRequestBean(String arg){
        ForumPostsPraiseRequestBean ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<ForumPostsPraiseRequestBean>() {}.getType());
        return ret;
    }



    public static List<ForumBean> convert2ForumBeanList(String arg){
        List<ForumBean> ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<List<ForumBean>>() {}.getType());
        return ret;
    }

    public static List<ForumExtBean> convert2ForumExtBean(String arg){
        List<ForumExtBean> ret = null;
        ret = JsonMapper.getInstance().fromJson(arg,new TypeToken<List<ForumExtBean>>() {}.getType());
        return ret;
    }


    // -----------------------------------------------

    private LinkedList<ForumObserver> mObservers;

    /**
     * Callback set for forum events. The empty ForumObserver subclass lets listeners override only
     * the callbacks they need.
     */
    abstract  private static class AForumObserver {
        public abstract void onForumAll(List<ForumBean> forums);
        public abstract void onProfileGetUnreadMessageCount(int count);
        public abstract void onSubmitForumPostsSuccess(ForumPostsSubmitData data);
        public abstract void onSubmitForumPostsFailure(int statusCode);
        public abstract void onProfilePostsUserInfo(ForumProfilePostUserInfoBean bean);
    }

    public static class ForumObserver extends AForumObserver{
        @Override
        public void onForumAll(List<ForumBean> forums) {

        }

        @Override
        public void onProfileGetUnreadMessageCount(int count) {

        }

        @Override
        public void onSubmitForumPostsSuccess(ForumPostsSubmitData data) {

        }

        @Override
        public void onSubmitForumPostsFailure(int statusCode) {

        }

        @Override
        public void onProfilePostsUserInfo(ForumProfilePostUserInfoBean bean) {

        }
    }

    /**
     * The list is created on first use and duplicates are ignored. Adding or removing observers
     * from inside a callback would throw ConcurrentModificationException, because the nofity loops
     * iterate the list with for-each.
     */
    public void addObserver(ForumObserver observer) {
        if(mObservers == null){
            mObservers = new LinkedList<>();
        }
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(ForumObserver observer) {

        if(mObservers == null){
            return;
        }

        mObservers.remove(observer);
    }


    /**
     * Calls observers in the order they were registered. The call does nothing before the first
     * addObserver.
     */
    public void nofityOnForumAll(List<ForumBean> forums) {
        if(mObservers == null){
            return;
        }
        for (ForumObserver observer : mObservers) {
            observer.onForumAll(forums);
        }
    }
    // 获取用户资料成功
    public void nofityOnProfilePostsUserInfo( ForumProfilePostUserInfoBean bean) {
        if(mObservers == null){
            return;
        }
        for (ForumObserver observer : mObservers) {
            observer.onProfilePostsUserInfo(bean);
        }
    }


    public void nofityOnProfileGetUnreadMessageCount(int count) {
        if(mObservers == null){
            return;
        }
        for (ForumObserver observer : mObservers) {
            observer.onProfileGetUnreadMessageCount(count);
        }
    }


    public void nofityOnSubmitForumPostsSuccess(ForumData.ForumPostsSubmitData data) {
        if(mObservers == null){
            return;
        }
        for (ForumObserver observer : mObservers) {
            observer.onSubmitForumPostsSuccess(data);
        }
    }

    public void nofityOnSubmitForumPostsFailure( int statusCode) {
        if(mObservers == null){
            return;
        }
        for (ForumObserver observer : mObservers) {
            observer.onSubmitForumPostsFailure(statusCode);
        }
    }


    public static void goMyAccountCenterActivity(Context context){

    }

    public static void saveForumPostsPraiseRequestResult(ForumPostsPraiseRequestBean request,ForumPostsPraiseData data){

    }


    /**
     * Fills a share bean with fixed default title and text, and gives all five share targets one
     * URL. That URL joins the forum root with the share path, the pid, and an MD5 hash of the
     * device id, so the raw id never appears in the link.
     */
    public static void sharePost(Context context, int pid) {
        ShareBean shareBean = new ShareBean();

        shareBean.setTitle("悟饭游戏厅");
        shareBean.setText("最好用的联机模拟器");



        String urlDest = "/forum/posts/share_detail?pid=%d&device_id=%s";
        String shareUrl = RPCClient.PAPA_FORUM_ROOT_ROOT + String.format(urlDest,pid,MD5Utils.stringToMD5(RequestBeanUtil.getInstance(context).getImei()));

        shareBean.setQqUrl(shareUrl);
        shareBean.setqZoneShareUrl(shareUrl);
        shareBean.setWechatFriendUrl(shareUrl);
        shareBean.setWechatShareUrl(shareUrl);
        shareBean.setWeiboShareUrl(shareUrl);
    
    }

    /**
     * Derives share data from the post's HTML body: the first text block becomes the description
     * and the first image, prefixed with the post's CDN URL, becomes the thumbnail. A missing
     * image falls back to ShareBean.imageUrl. Title and text are cut to 100 characters, after
     * which a non-empty subject replaces the title, so the subject itself is not shortened.
     */
    public static void sharePost(Context context,ForumPostsBean bean){
        if(bean == null) return;

        ShareBean shareBean = new ShareBean();

        String titleDefalt = "悟饭游戏厅";
        String textDefault= "最好用的联机模拟器";
        String title = titleDefalt;
        String text = textDefault ;
        String imgUrl = "";


        // 解析HTML
        // 分享描述取第一段文本，分享缩略图取第一张图片
        try {

            if((!StringUtils.isEmpty(bean.getMessage())
                    && HtmlDocUtil.isPostDoc(bean.getMessage()))){
                List<HtmlDocUtil.PostDetail> details = HtmlDocUtil.getPostDetail(bean.getMessage());
                for (int i = 0; i < details.size(); i++) {
                    HtmlDocUtil.PostDetail detail = details.get(i);


                    // Scanning stops once both a description and an image have been found. Later
                    // blocks are ignored.
                    if(!text.equals(textDefault) && StringUtils.isNotEmpty(imgUrl)){
                        break;
                    }
                    if (detail.type == HtmlDocUtil.PostDetail.Type.Text) {
                        if(text.equals(textDefault)){
                            text = ((HtmlDocUtil.PostText) detail.getContent()).getText();
                        }


                    } else if (detail.type == HtmlDocUtil.PostDetail.Type.Image) {
                        HtmlDocUtil.PostImage postImage = (HtmlDocUtil.PostImage)detail.getContent();

                        if(StringUtils.isEmpty(imgUrl)){
                            imgUrl = bean.getCdn_url() + postImage.getImgUrl();

                        }



                    }else if (detail.type == HtmlDocUtil.PostDetail.Type.Video) {
                    }


                }


            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(StringUtils.isEmpty(imgUrl)){
            imgUrl = ShareBean.imageUrl;
        }


        if(title.length() > 100){
            title = title.substring(0,100);
        }

        shareBean.setTitle(title);


        if(text.length() > 100){
            text = text.substring(0,100);
        }
        shareBean.setText(text);

        if(StringUtils.isNotEmpty(bean.getSubject())){
            shareBean.setTitle(bean.getSubject());
        }
        shareBean.setImageUrl(imgUrl);




        String urlDest = "/forum/posts/share_detail?pid=%d&device_id=%s";
        String shareUrl = RPCClient.PAPA_FORUM_ROOT_ROOT + String.format(urlDest,bean.getPid(),MD5Utils.stringToMD5(RequestBeanUtil.getInstance(context).getImei()));

        shareBean.setQqUrl(shareUrl);
        shareBean.setqZoneShareUrl(shareUrl);
        shareBean.setWechatFriendUrl(shareUrl);
        shareBean.setWechatShareUrl(shareUrl);
        shareBean.setWeiboShareUrl(shareUrl);

    }

    public static void goForumActivity(Context context, ForumBean forumBean){
    }


    public static void goShareWebActivity(Context context,IntentDateBean bean){
        Intent intent = new Intent(context,ShareWebActivity.class);
        // CLEAR_TOP reuses an existing instance in the task and finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_intentdate", bean);
        context.startActivity(intent);
    }


    /**
     * Opens the main system settings screen.
     */
    public static void goWirelessSettings(Context context) {
        Intent intent = null;
            intent = new Intent(Settings.ACTION_SETTINGS);

        context.startActivity(intent);
    }


    public static void goImagePagerActivity(Context context,int position,String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The pager reads the URL array and the start position from these extra keys.
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    public static void goShareWebBackDirectActivity(Context context,String link_type_val) {
        IntentDateBean bean = new IntentDateBean();
        // Link type 4 with the caller's value, plus a fixed display label, travels as the intent's
        // date-bean extra.
        bean.setLink_type(4);
        bean.setObject("悟饭视频");
        bean.setLink_type_val(link_type_val);
        Intent intent = new Intent(context, ShareWebBackDirectActivity.class);
        intent.putExtra("key_intentdate", bean);
        context.startActivity(intent);
    }

    public static void goForumGiftPackageActivity(Context context){
        Intent intent = new Intent(context,OemListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The bean travels as a JSON string extra. context must be an Activity because of the cast,
     * and the result arrives with request code 1.
     */
    public static void goOemDetailActivity(Context context, OemBean.OemDetailBean bean) {
        Intent intent = new Intent(context, OemDetailActivity.class);
        String ret = JsonMapper.nonDefaultMapper().toJson(bean);
        intent.putExtra("key_oem_detail",ret);
        ((Activity)context).startActivityForResult(intent, 1);
    }

    /**
     * Tab 4 is routed through goForum. Any other tab starts the main activity with the tab number
     * passed as a string extra under "key", clearing the activities above it.
     */
    public static void goMGMainActivity(Context context,int tab){

        if(tab == 4){
            goForum(context);
        }else{
            Intent intent = new Intent(context,MGMainActivity.class);
            intent.putExtra("key",tab+"");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }


    /**
     * Hands an in-app content URI that selects the forum screen to IntentUtil.
     */
    public static void goForum(Context context){
        IntentUtil.getInstance(context).start(context,"pacontent://main?content=forum");
    }


}
