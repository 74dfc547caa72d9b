package com.calrarex.pay.core;

import com.google.gson.annotations.SerializedName;

public class ShareBean {
    /** 没有图片时的分享图 */
    public static String imageUrl = "";

    private int from;
    private String title;
    private String text;
    @SerializedName("imageUrl")
    private String shareImageUrl;
    private String qqUrl;
    private String qZoneShareUrl;
    private String wechatFriendUrl;
    private String wechatShareUrl;
    private String weiboShareUrl;

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.shareImageUrl = imageUrl;
    }

    public void setQqUrl(String qqUrl) {
        this.qqUrl = qqUrl;
    }

    public void setqZoneShareUrl(String qZoneShareUrl) {
        this.qZoneShareUrl = qZoneShareUrl;
    }

    public void setWechatFriendUrl(String wechatFriendUrl) {
        this.wechatFriendUrl = wechatFriendUrl;
    }

    public void setWechatShareUrl(String wechatShareUrl) {
        this.wechatShareUrl = wechatShareUrl;
    }

    public void setWeiboShareUrl(String weiboShareUrl) {
        this.weiboShareUrl = weiboShareUrl;
    }
}
