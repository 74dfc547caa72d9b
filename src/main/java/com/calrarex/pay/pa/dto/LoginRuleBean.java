/*
 * Rules for whether the player may play and may pay. For each blocked case they carry a guide
 * title, content, button text and link. The object is read only through getters.
 */
package com.calrarex.pay.pa.dto;

/**
 * play_game / pay_game: 1 = blocked (show the guide), 2 = allowed.
 */
public class LoginRuleBean {
    private int play_game;
    private int pay_game;
    private int autonym;
    /**
     * These four values belong to the play block and apply when play_game is 1.
     */
    private String play_guide_title;
    private String play_guide_content;
    private String play_guide_btn_copywriting;
    private String play_guide_url;
    /**
     * These four are the same set for the pay block and apply when pay_game is 1.
     */
    private String pay_guide_title;
    private String pay_guide_content;
    private String pay_guide_btn_copywriting;
    private String pay_guide_url;

    /**
     * The int is returned as received. Values other than 1 or 2 are not checked or mapped here.
     */
    public int getPlay_game() {
        return play_game;
    }

    public int getPay_game() {
        return pay_game;
    }

    public int getAutonym() {
        return autonym;
    }

    public String getPlay_guide_title() {
        return play_guide_title;
    }

    public String getPlay_guide_content() {
        return play_guide_content;
    }

    public String getPlay_guide_btn_copywriting() {
        return play_guide_btn_copywriting;
    }

    public String getPlay_guide_url() {
        return play_guide_url;
    }

    public String getPay_guide_title() {
        return pay_guide_title;
    }

    public String getPay_guide_content() {
        return pay_guide_content;
    }

    public String getPay_guide_btn_copywriting() {
        return pay_guide_btn_copywriting;
    }

    public String getPay_guide_url() {
        return pay_guide_url;
    }
}
