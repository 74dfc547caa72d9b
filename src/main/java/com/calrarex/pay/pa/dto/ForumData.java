/*
 * Response payloads for forum calls, each a static nested class; only the plate and follow
 * payloads declare fields.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * data of the forum answers.
 */
public class ForumData {

    /**
     * A forum plate: the forum itself, its tabs, and two post lists kept apart, top_list and
     * posts_list. Both lists use the same ForumPostsBean type, so one handler can treat entries
     * from either list alike.
     */
    public static class ForumForumPlateData {
        private ForumBean forum;
        private List<ForumBean.ForumTabBean> tab_list;
        private List<ForumBean.ForumPostsBean> posts_list;
        private List<ForumBean.ForumPostsBean> top_list;

        public ForumBean getForum() {
            return forum;
        }

        public List<ForumBean.ForumTabBean> getTab_list() {
            return tab_list;
        }

        public List<ForumBean.ForumPostsBean> getPosts_list() {
            return posts_list;
        }

        public List<ForumBean.ForumPostsBean> getTop_list() {
            return top_list;
        }
    }

    /**
     * Carries one follow flag, read through isFollow().
     */
    public static class ForumForumFollowData {
        private boolean follow;

        public boolean isFollow() {
            return follow;
        }
    }

    public static class ForumPostsPraiseData {
    }

    public static class ForumForumWelcomeData {
    }

    public static class ForumForumWelcomePostsData {
    }

    public static class ForumPostsSubmitData {
    }

    public static class ForumProfilePostsData {
    }

    public static class ForumProfileUnreadMessageCountData {
    }
}
