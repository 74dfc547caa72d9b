/*
 * Holds the settings and assets for one promotional placement: display timing, layout type, award
 * type, and image, text and jump-address strings for a large view and a small title bar. Every
 * field is a primitive or a String, so Java serialization can write an instance without extra
 * handling. Each getter returns its field as stored and each setter replaces it without checks.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;

/**
 * 投放接口返回信息
 */
public class LoginAdBean implements Serializable {
    /**
     * 有规律展示
     */
    private int regularly_show;
    /**
     * 延迟关闭时间
     */
    private long delayed_close;
    /**
     * 广告展示页类型
     */
    private long show_type;
    /**
     * 投放类型
     */
    private int award_type;
    /**
     * 大横幅图片
     */
    private String big_landscape_img;
    /**
     * 大竖屏图片
     */
    private String big_portrait_img;
    /**
     * 大按钮关闭按钮图片
     */
    private String big_close_img;
    /**
     * 大图标跳转地址
     */
    private String bmg_jump_url;
    /**
     * 小标题图标
     */
    private String title_icon;
    /**
     * 小标题文案
     */
    private String title_copywriting;
    /**
     * 小标题按钮图片
     */
    private String title_btn_icon;
    /**
     * 小标题跳转地址
     */
    private String title_jump_url;
    /**
     * award_type is an int defaulting to 0; no set of allowed values is enforced here.
     */
    public int getAward_type() {
        return award_type;
    }

    public void setAward_type(int award_type) {
        this.award_type = award_type;
    }

    /**
     * show_type is a long, unlike the String show_type in BuoyBean, so the two cannot be assigned
     * to each other directly.
     */
    public long getShow_type() {
        return show_type;
    }

    public void setShow_type(long show_type) {
        this.show_type = show_type;
    }

    /**
     * regularly_show is an int, not a boolean, so any integer value can be stored.
     */
    public int getRegularly_show() {
        return regularly_show;
    }

    public void setRegularly_show(int regularly_show) {
        this.regularly_show = regularly_show;
    }

    /**
     * delayed_close is a long and defaults to 0 when unset; this class applies no unit conversion
     * to it.
     */
    public long getDelayed_close() {
        return delayed_close;
    }

    public void setDelayed_close(long delayed_close) {
        this.delayed_close = delayed_close;
    }

    public String getBig_landscape_img() {
        return big_landscape_img;
    }

    public void setBig_landscape_img(String big_landscape_img) {
        this.big_landscape_img = big_landscape_img;
    }

    public String getBig_portrait_img() {
        return big_portrait_img;
    }

    public void setBig_portrait_img(String big_portrait_img) {
        this.big_portrait_img = big_portrait_img;
    }

    public String getBig_close_img() {
        return big_close_img;
    }

    public void setBig_close_img(String big_close_img) {
        this.big_close_img = big_close_img;
    }

    /**
     * The accessor names follow the field name bmg_jump_url exactly, so they must be renamed
     * together with the field.
     */
    public String getBmg_jump_url() {
        return bmg_jump_url;
    }

    public void setBmg_jump_url(String bmg_jump_url) {
        this.bmg_jump_url = bmg_jump_url;
    }

    public String getTitle_icon() {
        return title_icon;
    }

    public void setTitle_icon(String title_icon) {
        this.title_icon = title_icon;
    }

    /**
     * Stores the title text as given, with no trimming or length limit.
     */
    public String getTitle_copywriting() {
        return title_copywriting;
    }

    public void setTitle_copywriting(String title_copywriting) {
        this.title_copywriting = title_copywriting;
    }

    public String getTitle_btn_icon() {
        return title_btn_icon;
    }

    public void setTitle_btn_icon(String title_btn_icon) {
        this.title_btn_icon = title_btn_icon;
    }

    /**
     * Defaults to null when unset, as do all the String fields.
     */
    public String getTitle_jump_url() {
        return title_jump_url;
    }

    public void setTitle_jump_url(String title_jump_url) {
        this.title_jump_url = title_jump_url;
    }
}
