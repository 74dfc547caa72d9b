/*
 * Typed payloads for the gift answers, each meant to be the T inside OemResponse. Most answers
 * pair the is_success text with an error message and a user_info object whose type depends on the
 * call: a game's gift list, the user's own list, a gift's detail or a claimed code. Since
 * is_success is text, compare it with "true".equals(...) so that a null value counts as failure.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * data of the gift answers; is_success is "true"/"false" text.
 */
public class OemData {

    /**
     * Answer listing one game's gifts, with the gift entries and a game summary inside user_info.
     */
    public static class OemGetOmeByGameIdData {
        private String is_success;
        private String error_msg;
        private OemGetOmeByGameIdUserInfoData user_info;

        public String getIs_success() {
            return is_success;
        }

        public String getError_msg() {
            return error_msg;
        }

        public OemGetOmeByGameIdUserInfoData getUser_info() {
            return user_info;
        }
    }

    public static class OemGetOmeByGameIdUserInfoData {
        private List<OemBean.OemOemBean> oem_arr;
        /**
         * game_arr holds a single OemGameBean, not a list, even though oem_arr beside it is a
         * list.
         */
        private OemBean.OemGameBean game_arr;

        public List<OemBean.OemOemBean> getOem_arr() {
            return oem_arr;
        }

        public OemBean.OemGameBean getGame_arr() {
            return game_arr;
        }
    }

    /**
     * Answer for the user's own gifts, built the same way as the game answer but with the list
     * under my_oem_list.
     */
    public static class OemMyOemListData {
        private String is_success;
        private String error_msg;
        private OemMyOemListUserInfoData user_info;

        public String getIs_success() {
            return is_success;
        }

        public String getError_msg() {
            return error_msg;
        }

        public OemMyOemListUserInfoData getUser_info() {
            return user_info;
        }
    }

    public static class OemMyOemListUserInfoData {
        private List<OemBean.OemOemBean> my_oem_list;
        private OemBean.OemGameBean game_arr;

        public List<OemBean.OemOemBean> getMy_oem_list() {
            return my_oem_list;
        }

        public OemBean.OemGameBean getGame_arr() {
            return game_arr;
        }
    }

    /**
     * The delete answer carries only the flag, with no message and no user_info.
     */
    public static class OemDelCdkData {
        private String is_success;

        public String getIs_success() {
            return is_success;
        }
    }

    /**
     * The detail answer has no error_msg, and user_info is the OemDetailBean itself.
     */
    public static class OemGetOemDetailData {
        private String is_success;
        private OemBean.OemDetailBean user_info;

        public String getIs_success() {
            return is_success;
        }

        public OemBean.OemDetailBean getUser_info() {
            return user_info;
        }
    }

    public static class OemReceiveCdkData {
        private String is_success;
        private String error_msg;
        private OemReceiveCdkUserInfoData user_info;

        public String getIs_success() {
            return is_success;
        }

        public String getError_msg() {
            return error_msg;
        }

        public OemReceiveCdkUserInfoData getUser_info() {
            return user_info;
        }
    }

    /**
     * Holds the claimed code and the remaining count after a claim, both as text.
     */
    public static class OemReceiveCdkUserInfoData {
        private String cdk_code;
        private String surplus_count;

        public String getCdk_code() {
            return cdk_code;
        }

        public String getSurplusCount() {
            return surplus_count;
        }
    }
}
