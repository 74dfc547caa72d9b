/*
 * Groups two nested classes, neither of which declares any members.
 */
package com.calrarex.pay.pa.dto;

public class ForumBannerBean {

    public static class ForumBannerDataBannerCellBean {
    }

    public static class ForumBannerMessagesData {
    }
}
