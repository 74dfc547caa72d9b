/*
 * Cuts a post's HTML at each img or video tag. The text between tags becomes Text blocks with the
 * markup stripped. Images become Image blocks holding a PostImage, and videos become Video blocks
 * holding the bare src String. Callers therefore cast getContent according to type. isPostDoc
 * decides whether a string holds any tag at all.
 */
package com.calrarex.pay.core;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a post's HTML into its text, image and video blocks, in page order.
 */
public class HtmlDocUtil {
    /**
     * Group 1 is the tag name and group 2 the src value. A src must be quoted with single or
     * double quotes; an unquoted one does not match, and that tag is stripped as part of the
     * surrounding text.
     */
    private static final Pattern MEDIA = Pattern.compile(
            "<(img|video)\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * A tag here is a less-than sign followed by a letter, slash or exclamation mark. So "<p>"
     * counts as a tag, while "a < b" does not.
     */
    private static final Pattern TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");

    public static boolean isPostDoc(String html) {
        // A null string returns false, so callers can use this check before getPostDetail, which
        // needs a non-null string.
        return html != null && TAG.matcher(html).find();
    }

    public static List<PostDetail> getPostDetail(String html) {
        List<PostDetail> list = new ArrayList<PostDetail>();
        // A null html throws here.
        Matcher m = MEDIA.matcher(html);
        int last = 0;
        while (m.find()) {
            // The text from the end of the previous media tag up to the start of this one.
            addText(list, html.substring(last, m.start()));
            if ("img".equalsIgnoreCase(m.group(1))) {
                list.add(new PostDetail(PostDetail.Type.Image, new PostImage(m.group(2))));
            } else {
                // The video content is the raw src String and is not wrapped in a holder object.
                list.add(new PostDetail(PostDetail.Type.Video, m.group(2)));
            }
            last = m.end();
        }
        // Text after the last media tag, or the whole document when it has no media tags.
        addText(list, html.substring(last));
        return list;
    }

    private static void addText(List<PostDetail> list, String part) {
        // Html.fromHtml strips tags and decodes entities. A part that is empty after trimming adds
        // no block, so "<p> </p>" between two images yields nothing.
        String text = Html.fromHtml(part).toString().trim();
        if (text.length() > 0) {
            list.add(new PostDetail(PostDetail.Type.Text, new PostText(text)));
        }
    }

    public static class PostDetail {
        public enum Type {Text, Image, Video}

        public Type type;
        /**
         * Holds a PostText, a PostImage or a String, depending on type.
         */
        private Object content;

        PostDetail(Type type, Object content) {
            this.type = type;
            this.content = content;
        }

        public Object getContent() {
            return content;
        }
    }

    public static class PostText {
        private String text;

        PostText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class PostImage {
        private String imgUrl;

        PostImage(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
