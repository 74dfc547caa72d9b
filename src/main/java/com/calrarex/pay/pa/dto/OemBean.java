/*
 * Groups three nested beans for gift data: one gift as it appears in a list, one gift's detail
 * view, and a per-game summary. Most values, including counts, amounts and end times, are held as
 * strings, so callers parse them. Only a few fields have setters: the code, the remaining amount
 * or count, the received flag, my_oem and the detail id. Those are the values client code may
 * change after parsing; the rest are read-only.
 */
package com.calrarex.pay.pa.dto;

/**
 * Gift beans; oem_type "1".."5" ("5" = companion-app gift), oem_end_time in seconds.
 */
public class OemBean {

    /**
     * One gift entry. OemData uses it both for a game's gift list and for the user's own list.
     */
    public static class OemOemBean {
        private String oem_icon;
        private String oem_name;
        private String oem_title;
        private String oem_type;
        private String surplus_amount;
        private String oem_id;
        private String land_page_url;
        private String cdk_code;
        private String cdk_id;
        /**
         * This is seconds as text. Multiply by 1000 before comparing with millisecond clocks such
         * as System.currentTimeMillis; for example, "1700" seconds becomes 1700000 ms.
         */
        private String oem_end_time;
        /**
         * receive and expire are real booleans, unlike the text is_success flags in OemData.
         */
        private boolean receive;
        private boolean expire;

        public String getOem_icon() {
            return oem_icon;
        }

        public String getOem_name() {
            return oem_name;
        }

        public String getOem_title() {
            return oem_title;
        }

        public String getOem_type() {
            return oem_type;
        }

        public String getSurplus_amount() {
            return surplus_amount;
        }

        public void setSurplus_amount(String surplus_amount) {
            this.surplus_amount = surplus_amount;
        }

        /**
         * The getter is named getOemId, while the field keeps the oem_id spelling.
         */
        public String getOemId() {
            return oem_id;
        }

        public String getLand_page_url() {
            return land_page_url;
        }

        public String getCdk_code() {
            return cdk_code;
        }

        /**
         * Together with setReceive, this lets a claimed code be stored on the entry already in a
         * list without fetching it again.
         */
        public void setCdk_code(String cdk_code) {
            this.cdk_code = cdk_code;
        }

        public String getCdk_id() {
            return cdk_id;
        }

        public String getOem_end_time() {
            return oem_end_time;
        }

        public boolean isReceive() {
            return receive;
        }

        public void setReceive(boolean receive) {
            this.receive = receive;
        }

        public boolean isExpire() {
            return expire;
        }
    }

    /**
     * Detail view of a single gift, used as the user_info of OemGetOemDetailData.
     */
    public static class OemDetailBean {
        private String id;
        private String oem_name;
        private String oem_end_time;
        private String oem_content;
        private String oem_use_method;
        private String oem_type;
        private String oem_icon;
        private String my_oem;
        private String surplus_count;
        private String cdk_code;
        private String url;
        private String papa_money_num;
        private boolean receive;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOem_name() {
            return oem_name;
        }

        public String getOem_end_time() {
            return oem_end_time;
        }

        public String getOem_content() {
            return oem_content;
        }

        public String getOem_use_method() {
            return oem_use_method;
        }

        public String getOem_type() {
            return oem_type;
        }

        public String getOem_icon() {
            return oem_icon;
        }

        public String getMy_oem() {
            return my_oem;
        }

        public void setMy_oem(String my_oem) {
            this.my_oem = my_oem;
        }

        /**
         * The getter and setter use camel case around the surplus_count field.
         * OemReceiveCdkUserInfoData exposes a value of the same name.
         */
        public String getSurplusCount() {
            return surplus_count;
        }

        public void setSurplusCount(String surplus_count) {
            this.surplus_count = surplus_count;
        }

        public String getCdk_code() {
            return cdk_code;
        }

        public void setCdk_code(String cdk_code) {
            this.cdk_code = cdk_code;
        }

        public String getUrl() {
            return url;
        }

        public String getPapa_money_num() {
            return papa_money_num;
        }

        public boolean isReceive() {
            return receive;
        }

        public void setReceive(boolean receive) {
            this.receive = receive;
        }
    }

    /**
     * Per-game summary. Both list answers in OemData use it as game_arr, which is a single object
     * despite the name.
     */
    public static class OemGameBean {
        private String game_icon;
        private String game_name;
        /**
         * The counts are strings, so they need parsing before any arithmetic. setMyGiftCount lets
         * the client update the user's count in place.
         */
        private String my_gift_count;
        private String oem_count;
        private String new_add_oem_count;

        public String getGame_icon() {
            return game_icon;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getMyGiftCount() {
            return my_gift_count;
        }

        public void setMyGiftCount(String my_gift_count) {
            this.my_gift_count = my_gift_count;
        }

        public String getOem_count() {
            return oem_count;
        }

        public String getNew_add_oem_count() {
            return new_add_oem_count;
        }
    }
}
