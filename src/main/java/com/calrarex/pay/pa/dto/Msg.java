/*
 * Carries the unread message count and one nested Message describing what to show after login.
 * Both are read only through getters.
 */
package com.calrarex.pay.pa.dto;

/**
 * Unread count and the message to show after login (show_type 2 = H5; is_test "2" = forced).
 */
public class Msg {
    /**
     * The count arrives as a String, so callers parse it themselves. A null or non-numeric value
     * is not handled here.
     */
    private String unread_count;
    private Message message;

    public String getUnread_count() {
        return unread_count;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {
        /**
         * show_type is an int but is_test is a String. Check is_test against "2" with equals, not
         * ==.
         */
        private int show_type;
        private String h5_url;
        private String title;
        private String is_test;
        private String id;
        /**
         * This sk_id is an int, the same type as the sk_id in LoginAd.
         */
        private int sk_id;
        private String rich_text;
        private String rbtn_copywriting;
        private String url_v23;

        public int getShow_type() {
            return show_type;
        }

        public String getH5_url() {
            return h5_url;
        }

        public String getTitle() {
            return title;
        }

        public String getIs_test() {
            return is_test;
        }

        public String getId() {
            return id;
        }

        public int getSk_id() {
            return sk_id;
        }

        public String getRich_text() {
            return rich_text;
        }

        public String getRbtn_copywriting() {
            return rbtn_copywriting;
        }

        public String getUrl_v23() {
            return url_v23;
        }
    }
}
