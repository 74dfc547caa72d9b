package com.calrarex.pay.pa.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.ForumDialog;
import com.calrarex.pay.widget.ForumPopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子功能菜单：删除（仅本人帖子）、收藏/取消收藏、精华/取消精华、回复、举报、取消
 * 删除、收藏、精华由菜单自己请求服务器，结果通过IForumExtFuncListener回调
 */
public class ForumExtFuncPopWindow extends ForumPopupWindow implements View.OnClickListener {

    public interface IForumExtFuncListener {
        void onDelete(int pid, boolean success);

        void onCancel();

        void onFavorite(ForumBean.ForumPostsBean bean);

        void onBest(ForumBean.ForumPostsBean bean);

        void onReply(int pid);

        void onReport(ForumBean.ForumPostsBean bean);
    }

    Context mContext;
    IForumExtFuncListener mListener;
    ForumBean.ForumPostsBean mBean;
    RpcForumClient rpcForumClient = new RpcForumClient();
    Handler mHandler = new Handler(Looper.getMainLooper());

    TextView delete;
    TextView favorite;
    TextView best;
    ForumDialog deleteDialog;

    public ForumExtFuncPopWindow(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_forum_ext_func_popwindow, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        delete = (TextView) view.findViewById(R.id.forumExtFuncDelete);
        favorite = (TextView) view.findViewById(R.id.forumExtFuncFavorite);
        best = (TextView) view.findViewById(R.id.forumExtFuncBest);
        delete.setOnClickListener(this);
        favorite.setOnClickListener(this);
        best.setOnClickListener(this);
        view.findViewById(R.id.forumExtFuncReply).setOnClickListener(this);
        view.findViewById(R.id.forumExtFuncReport).setOnClickListener(this);
        view.findViewById(R.id.forumExtFuncCancel).setOnClickListener(this);
    }

    public void setForumExtFuncListener(IForumExtFuncListener listener) {
        mListener = listener;
    }

    public void show(View anchor, ForumBean.ForumPostsBean bean) {
        if (bean == null || anchor == null) {
            return;
        }
        mBean = bean;
        delete.setVisibility(ForumUtil.isMyPosts(mContext, bean) ? View.VISIBLE : View.GONE);
        favorite.setText(bean.is_favorite() ? "取消收藏" : "收藏");
        best.setText(bean.getBest() > 0 ? "取消精华" : "设为精华");
        if (isShowing()) {
            dismiss();
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        clearBackground();
    }

    @Override
    public void onClick(View v) {
        final ForumBean.ForumPostsBean bean = mBean;
        int id = v.getId();
        dismiss();
        if (bean == null) {
            return;
        }
        if (id == R.id.forumExtFuncCancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
        } else if (id == R.id.forumExtFuncReply) {
            if (mListener != null) {
                mListener.onReply(bean.getPid());
            }
        } else if (id == R.id.forumExtFuncReport) {
            if (mListener != null) {
                mListener.onReport(bean);
            }
        } else if (!ForumUtil.isLogined(mContext)) {
            ToastUtils.getInstance(mContext).showToastSystem(mContext.getString(R.string.forum_user_not_login));
        } else if (id == R.id.forumExtFuncDelete) {
            showDeleteConfirm(bean);
        } else if (id == R.id.forumExtFuncFavorite) {
            favorite(bean);
        } else if (id == R.id.forumExtFuncBest) {
            best(bean);
        }
    }

    void showDeleteConfirm(final ForumBean.ForumPostsBean bean) {
        if (deleteDialog == null) {
            deleteDialog = new ForumDialog(mContext);
            deleteDialog.setPositiveText("确定");
            deleteDialog.setNegativeText("取消");
            deleteDialog.setContentVisibility(View.GONE);
            deleteDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        deleteDialog.setTitle("确定要删除帖子？");
        deleteDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                delete(bean.getPid());
            }
        });
        deleteDialog.show();
    }

    void delete(final int pid) {
        final Map<String, String> params = getPostParams(pid);
        new Thread() {
            @Override
            public void run() {
                int error = errorOf(rpcForumClient.deleteForumPosts(signed(params)));
                notifyDelete(pid, error == 0);
            }
        }.start();
    }

    void notifyDelete(final int pid, final boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDelete(pid, success);
                }
            }
        });
    }

    void favorite(final ForumBean.ForumPostsBean bean) {
        final boolean toFavorite = !bean.is_favorite();
        final Map<String, String> params = getPostParams(bean.getPid());
        params.put("favorite", toFavorite ? "1" : "0");
        new Thread() {
            @Override
            public void run() {
                int error = errorOf(rpcForumClient.favoriteForumPosts(signed(params)));
                final boolean success = error == 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            ToastUtils.getInstance(mContext).showToastSystem("操作失败");
                            return;
                        }
                        bean.setIs_favorite(toFavorite);
                        ToastUtils.getInstance(mContext).showToastSystem(toFavorite ? "收藏成功" : "已取消收藏");
                        if (mListener != null) {
                            mListener.onFavorite(bean);
                        }
                    }
                });
            }
        }.start();
    }

    void best(final ForumBean.ForumPostsBean bean) {
        final int toBest = bean.getBest() > 0 ? 0 : 1;
        final Map<String, String> params = getPostParams(bean.getPid());
        params.put("best", toBest + "");
        new Thread() {
            @Override
            public void run() {
                int error = errorOf(rpcForumClient.bestForumPosts(signed(params)));
                final boolean success = error == 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            ToastUtils.getInstance(mContext).showToastSystem("操作失败");
                            return;
                        }
                        bean.setBest(toBest);
                        ToastUtils.getInstance(mContext).showToastSystem(toBest > 0 ? "已设为精华" : "已取消精华");
                        if (mListener != null) {
                            mListener.onBest(bean);
                        }
                    }
                });
            }
        }.start();
    }

    Map<String, String> getPostParams(int pid) {
        Map<String, String> params = new HashMap<>();
        params.put("pid", pid + "");
        params.put("uid", ForumUtil.getUserId(mContext) + "");
        params.put("token", ForumUtil.getUserToken(mContext));
        params.put("device_id", RequestBeanUtil.getImei());
        return params;
    }

    Map<String, String> signed(Map<String, String> params) {
        params.put("version", RPCClient.VERSION_2);
        params.put("sign", MD5Utils.getAccountSign(params));
        return params;
    }

    /**
     * The answer's forum error, -1 when there is none (RpcForumClient answers null on any
     * failure); ForumUtil.checkError sees it on the main thread.
     */
    int errorOf(ForumResponse<?> response) {
        int error = response == null ? -1 : response.getError();
        checkError(error);
        return error;
    }

    void checkError(final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ForumUtil.checkError(mContext, error);
            }
        });
    }
}
