/*
 * Request beans for forum actions. The praise and follow beans build their parameter maps the same
 * way as the account requests: copy the fields as text, add RPCClient.VERSION_2, then sign the map
 * as it stands. The remaining beans only store values through setters and have no getParams of
 * their own.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * Forum requests; getParams() is the signed form sent by RpcForumClient.
 */
public class ForumRequestBean {

    /**
     * All four fields are set separately; pid and uid default to 0, which getParams would send as
     * "0".
     */
    public static class ForumPostsPraiseRequestBean {
        private int pid;
        private int uid;
        private String token;
        private String device_id;

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            // ints become text by concatenation, so pid 57 goes out as "57".
            maps.put("pid", pid + "");
            maps.put("uid", uid + "");
            maps.put("token", token);
            maps.put("device_id", device_id);
            maps.put("version", RPCClient.VERSION_2);
            // sign comes last so it covers pid, uid, token, device_id and version; a key put after
            // it would go out unsigned.
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }

    /**
     * Values come only through the constructor and there are no setters, so a built instance
     * always yields the same fields from getParams.
     */
    public static class ForumFollowRequestBean {
        private int fid;
        private int uid;
        private String token;
        private String device_id;

        /**
         * Argument order is fid, uid, token, device_id; fid and uid are both int, so swapping them
         * compiles without complaint.
         */
        public ForumFollowRequestBean(int fid, int uid, String token, String device_id) {
            this.fid = fid;
            this.uid = uid;
            this.token = token;
            this.device_id = device_id;
        }

        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("fid", fid + "");
            maps.put("uid", uid + "");
            maps.put("token", token);
            maps.put("device_id", device_id);
            maps.put("version", RPCClient.VERSION_2);
            // Signed over fid, uid, token, device_id and version, like the praise bean.
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }

    /**
     * Holds fid and help through setters; both default to 0 when not set.
     */
    public static class ForumPostsSubmitRequestBean {
        private int fid;
        private int help;

        public void setFid(int fid) {
            this.fid = fid;
        }

        public void setHelp(int help) {
            this.help = help;
        }
    }

    /**
     * Same four fields as the praise bean, each set separately, but nothing here builds a map from
     * them.
     */
    public static class ForumPostsDeleteRequestBean {
        private int pid;
        private int uid;
        private String token;
        private String device_id;

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }

    public static class ForumPostsCommentRequestBean {
        private int pid;
        private String message;
        private int uid;
        private String token;
        /**
         * images keeps the very list passed to setImages, not a copy, so later changes to that
         * list show up here.
         */
        private List<String> images;

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }

    /**
     * Reply request carrying both rid and pid with the message, uid and token, each stored by its
     * own setter.
     */
    public static class ForumCommentReplyRequestBean {
        private int rid;
        private int pid;
        private String message;
        private int uid;
        private String token;

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Holds rid, uid and token; the ints default to 0 if their setters are never called.
     */
    public static class ForumCommentReplyDeleteRequestBean {
        private int rid;
        private int uid;
        private String token;

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Holds pid, uid and token, the same shape as the reply delete bean but keyed by pid instead
     * of rid.
     */
    public static class ForumCommentDeleteRequestBean {
        private int pid;
        private int uid;
        private String token;

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Carries pid and rid together with uid, token and device_id; every field has only a setter.
     */
    public static class ForumPostsHelpSolveRequestBean {
        private int pid;
        private int rid;
        private int uid;
        private String token;
        private String device_id;

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
}
