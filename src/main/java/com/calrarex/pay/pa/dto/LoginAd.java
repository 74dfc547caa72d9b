/*
 * Login advertisement settings read back through getters. They give an id, how many times and for
 * how many milliseconds to show the ad, a close image, a jump URL, and horizontal and vertical
 * images.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;

public class LoginAd implements Serializable {
    private int sk_id;
    private int show_num;
    private int show_millisecond;
    private String close_img;
    private String jump_url;
    private String horizontal_img;
    private String vertical_img;

    public int getSk_id() {
        return sk_id;
    }

    public int getShow_num() {
        return show_num;
    }

    public int getShow_millisecond() {
        return show_millisecond;
    }

    public String getClose_img() {
        return close_img;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getHorizontal_img() {
        return horizontal_img;
    }

    public String getVertical_img() {
        return vertical_img;
    }

    /**
     * Fixing the value at 1 keeps the serialized form readable across compatible edits. Without
     * it, Java computes an id from the class shape, and that id changes with the class.
     */
    private static final long serialVersionUID = 1L;
}
