/*
 * Forum response beans: ForumBean describes one forum, and its nested classes describe posts with
 * their media, tabs, members, game info, comment replies and gifts. Most fields are read-only and
 * filled from outside. The few setters (follow state, follow count, praise, best, favorite, ids,
 * forum name) let a caller change an object in place after it is built. Paired fields such as
 * is_follow and follow_count are independent, so changing one never updates the other.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * Forum (fid, follow state, counts) and its nested beans; times are in seconds.
 */
public class ForumBean {
    private int fid;
    private boolean is_follow;
    private String name;
    private int users;
    private int posts;
    private int follow_count;
    private String description;
    private String icon_src;
    /**
     * Seconds, like every time here; multiply by 1000 before handing it to a millisecond API, so
     * 90 becomes 90000.
     */
    private long follow_time;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public boolean is_follow() {
        return is_follow;
    }

    /**
     * Changing the follow flag leaves follow_count as it was, so a caller toggling follow must
     * also adjust the count with setFollow_count, for example from 10 to 11.
     */
    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public String getName() {
        return name;
    }

    public int getUsers() {
        return users;
    }

    public int getPosts() {
        return posts;
    }

    public int getFollow_count() {
        return follow_count;
    }

    /**
     * Stores any int as given, including values below 0.
     */
    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_src() {
        return icon_src;
    }

    public long getFollow_time() {
        return follow_time;
    }

    /**
     * One post as listed in a forum; praise, view and commit are plain ints, and the is_* and
     * attach_* booleans are flags, all filled from outside except those with setters.
     */
    public static class ForumPostsBean {
        private int pid;
        private int fid;
        private int uid;
        private int praise;
        private int best;
        private int first;
        private int help;
        private int forum_auth;
        private int view;
        private int commit;
        /**
         * help_money is text, not a number, so any arithmetic on it needs parsing first.
         */
        private String help_money;
        /**
         * Seconds, like the forum's follow_time.
         */
        private long add_time;
        private String fname;
        private String subject;
        private String message;
        private String avatar_src;
        private String nickname;
        /**
         * Stored as its own string; nothing here combines it with the paths in rs_list.
         */
        private String cdn_url;
        private boolean is_praise;
        private boolean is_favorite;
        private boolean attach_pic;
        private boolean attach_video;
        /**
         * Has no initializer, so it stays null until filled; check it before looping.
         */
        private List<ResBean> rs_list;

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public int getUid() {
            return uid;
        }

        public int getPraise() {
            return praise;
        }

        public void setPraise(int praise) {
            this.praise = praise;
        }

        public int getBest() {
            return best;
        }

        /**
         * Overwrites best with any int; nothing here limits it to particular values.
         */
        public void setBest(int best) {
            this.best = best;
        }

        public int getFirst() {
            return first;
        }

        public int getHelp() {
            return help;
        }

        public int getForum_auth() {
            return forum_auth;
        }

        public int getView() {
            return view;
        }

        public int getCommit() {
            return commit;
        }

        public String getHelp_money() {
            return help_money;
        }

        public long getAdd_time() {
            return add_time;
        }

        public String getFname() {
            return fname;
        }

        /**
         * The only setter for a text field on a post.
         */
        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getSubject() {
            return subject;
        }

        public String getMessage() {
            return message;
        }

        public String getAvatar_src() {
            return avatar_src;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCdn_url() {
            return cdn_url;
        }

        public boolean is_praise() {
            return is_praise;
        }

        /**
         * Like the follow pair, setIs_praise and setPraise are independent; flipping the flag does
         * not change the count.
         */
        public void setIs_praise(boolean is_praise) {
            this.is_praise = is_praise;
        }

        public boolean is_favorite() {
            return is_favorite;
        }

        /**
         * Overwrites the favorite flag only; this bean has no favorite count to keep in step.
         */
        public void setIs_favorite(boolean is_favorite) {
            this.is_favorite = is_favorite;
        }

        public boolean isAttach_pic() {
            return attach_pic;
        }

        public boolean isAttach_video() {
            return attach_video;
        }

        public List<ResBean> getRs_list() {
            return rs_list;
        }

        /**
         * One media entry of a post, holding type, thumb and raw as plain strings with no setters.
         */
        public static class ResBean {
            private String type;
            private String thumb;
            private String raw;

            public String getType() {
                return type;
            }

            public String getThumb() {
                return thumb;
            }

            public String getRaw() {
                return raw;
            }
        }

        /**
         * Read-only name and color pair; GameTagInfo has the same pair plus an id.
         */
        public static class TagInfo {
            private String name;
            private String color;

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }
        }
    }

    /**
     * tab_type can be set but has no getter; tab_name has both.
     */
    public static class ForumTabBean {
        private String tab_type;
        private String tab_name;

        public void setTab_type(String tab_type) {
            this.tab_type = tab_type;
        }

        public void setTab_name(String tab_name) {
            this.tab_name = tab_name;
        }

        public String getTab_name() {
            return tab_name;
        }

        /**
         * Each constant carries a lowercase string: getName returns "activity" or "forum_member",
         * while the built-in name() still returns the constant name, such as TAB_TYPE_ACTIVITY.
         */
        public enum Type {
            TAB_TYPE_ACTIVITY("activity"), TAB_TYPE_FORUM_MEMBER("forum_member");

            private String name;

            Type(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }

    /**
     * A forum member entry; add_time is in seconds like the other times.
     */
    public static class ForumMemberBean {
        private long add_time;
        private String avatar_src;
        private String nickname;

        public long getAdd_time() {
            return add_time;
        }

        public String getAvatar_src() {
            return avatar_src;
        }

        public String getNickname() {
            return nickname;
        }
    }

    /**
     * Game card data; game_size is text, so comparing sizes needs parsing first.
     */
    public static class GameInfo {
        private String game_name;
        private String game_desc;
        private String game_size;
        private String game_ico_remote;
        private List<GameTagInfo> game_tag_info;

        public String getGame_name() {
            return game_name;
        }

        public String getGame_desc() {
            return game_desc;
        }

        public String getGame_size() {
            return game_size;
        }

        public String getGame_ico_remote() {
            return game_ico_remote;
        }

        public List<GameTagInfo> getGame_tag_info() {
            return game_tag_info;
        }

        /**
         * Tag with id, name and color, all strings.
         */
        public static class GameTagInfo {
            private String id;
            private String name;
            private String color;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }
        }
    }

    /**
     * Wraps reply_list, which has no initializer and stays null until filled.
     */
    public static class ForumCommentBean {
        private List<ForumCommentReplyBean> reply_list;

        public List<ForumCommentReplyBean> getReply_list() {
            return reply_list;
        }
    }

    /**
     * Read-only reply entry: nickname, rnickname and message strings plus the ints rrid, rid and
     * uid.
     */
    public static class ForumCommentReplyBean {
        private String nickname;
        private String rnickname;
        private String message;
        private int rrid;
        private int rid;
        private int uid;

        public String getNickname() {
            return nickname;
        }

        public String getRnickname() {
            return rnickname;
        }

        public String getMessage() {
            return message;
        }

        public int getRrid() {
            return rrid;
        }

        public int getRid() {
            return rid;
        }

        public int getUid() {
            return uid;
        }
    }

    /**
     * Gift entry; surplus_amount is text, not a number, and the receive flag is read through
     * getReceive() rather than isReceive().
     */
    public static class ForumGiftBean {
        private String oem_icon;
        private String oem_name;
        private String oem_title;
        private String oem_type;
        private String surplus_amount;
        private String id;
        private String land_page_url;
        private boolean receive;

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

        public String getId() {
            return id;
        }

        public String getLand_page_url() {
            return land_page_url;
        }

        public boolean getReceive() {
            return receive;
        }
    }

    public static class ForumExtBean {
    }

    public static class ForumProfilePostUserInfoBean {
    }
}
