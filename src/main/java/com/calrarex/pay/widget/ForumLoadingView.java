/*
 * Overlays a loading panel and a load-failed panel on the layout's other children and switches
 * between those panels and the main content. Every public setter and change() only posts a message
 * to mHandler. The Handler applies the view updates later, one at a time and in posting order, on
 * the thread whose Looper it was bound to at construction. change() maps a reason code to
 * loadingState, posts the matching failed-panel text, image and visibility updates, and then posts
 * one message that shows the loading panel, the failed panel or the main content.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.pay.R;

public class ForumLoadingView extends RelativeLayout {
	public static final int LOADING = 1;
	public static final int LOADING_SUCCESS = 2;
	/**
	 * LOADING_FAILED_OTHERS is tested as a bit: any reason with the 16 bit set, such as 16 or 48,
	 * takes the generic failure path, while 9 and 10 lack that bit and have their own branches.
	 */
	public static final int LOADING_FAILED = 4;
	public static final int LOADING_FAILED_NETWORK = 9;
	public static final int LOADING_FAILED_NO_REC = 10;
	public static final int LOADING_FAILED_OTHERS = 16;
	
	protected int loadingState = LOADING;

	/**
	 * Each constant's ordinal() is used as Message.what; both posting and handling call ordinal(),
	 * so reordering the constants stays consistent but changes the numbers.
	 */
	enum HandleId {
		LOADING,
		LOADING_SUCCESS,
		LOADING_FAILED,
		SET_RELOADING_VISIBILITY,
		SET_FAILED_IMG_VISIBILITY,
		SET_FAILED_IMG_RES,
		SET_FAILED_RELOADING_RES,
		SET_FAILED_MSG
	}
	
	/**
	 * The methods have empty bodies, so a subclass overrides only the callbacks it needs; onShow
	 * receives true when the main content is shown and false when a panel covers it.
	 */
	public abstract static class ForumLoadingStateListener {
		public void onShow(boolean isShowMain) {}
		public void onReloading() {}
		public void onEvent(View view) {}
	}
	
	private Context mContext;
	private ForumLoadingStateListener mListener;
	
	private Handler mHandler;
	
	private View loadingMainV;
	private View loadingFailedMainV;
	private ImageView loadingFailedReloadingV;
	private TextView loadingFailedMsgV;
	private View loadingFailedDividerV;
	private ImageView loadingFailedImgV;

	public ForumLoadingView(Context context) {
		super(context);
		initWithContext(context);
	}
	
	public ForumLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public ForumLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	
	// init
	
	private void initWithContext(Context context) {
		mContext = context;

		{
			// Inflating with a null parent drops the layout params of the XML root, which is why
			// MATCH_PARENT params are set on both views after they are added.
			View loadingView = LayoutInflater.from(context).inflate(R.layout.papasdk_loding_layout_include, null);
			loadingMainV = loadingView.findViewById(R.id.loding_layout);

			View loadingFailedView = LayoutInflater.from(context).inflate(R.layout.papasdk_failed_layout_include, null);
			loadingFailedMainV = loadingFailedView.findViewById(R.id.loding_faile);
			loadingFailedReloadingV = (ImageView) loadingFailedView.findViewById(R.id.relodingimag);
			loadingFailedMsgV = (TextView) loadingFailedView.findViewById(R.id.failedMessage);
			loadingFailedDividerV = loadingFailedView.findViewById(R.id.lodingBackImage);
			loadingFailedImgV = (ImageView) loadingFailedView.findViewById(R.id.setNetwork);

			addView(loadingView);
			addView(loadingFailedView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loadingView.setLayoutParams(params);
			loadingFailedView.setLayoutParams(params);

			// Both panels start hidden, so until change() runs only the other children are
			// visible.
			loadingMainV.setVisibility(View.GONE);
			loadingFailedMainV.setVisibility(View.GONE);

			loadingFailedImgV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
				
			});
			
			loadingFailedReloadingV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null) {
						mListener.onReloading();
					}
				}
			});

			// This replaces the empty listener set on the same view above, so a click on the
			// failed image reaches the listener's onEvent.
			loadingFailedImgV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mListener != null) {
						mListener.onEvent(v);
					}
				}
			});

		}

		{
			// The no-argument Handler binds to the Looper of the thread running the constructor,
			// so the view calls below run on that thread even when the public methods are called
			// from another one.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						int id = msg.what;

						if (id == HandleId.LOADING.ordinal()) {
							showLoading();
						} else if (id == HandleId.LOADING_FAILED.ordinal()) {
							showLoadingFailed();
						} else if (id == HandleId.LOADING_SUCCESS.ordinal()) {
							showMain(true);
						} else if (id == HandleId.SET_FAILED_IMG_VISIBILITY.ordinal()) {
							int visibility = msg.arg1;
							setFailedImgVisibilityP(visibility);
						} else if (id == HandleId.SET_RELOADING_VISIBILITY.ordinal()) {
							int visibility = msg.arg1;
							setReloadingVisibilityP(visibility);
						} else if (id == HandleId.SET_FAILED_IMG_RES.ordinal()) {
							setFailedImgResP(msg.arg1);
						} else if (id == HandleId.SET_FAILED_RELOADING_RES.ordinal()) {
							setFailedReloadingResP(msg.arg1);
						} else if (id == HandleId.SET_FAILED_MSG.ordinal()) {
							setFailedMsgP((String) msg.obj);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
	}
	
	// private interface

	// update UI
	private void showLoading() {
		loadingMainV.setVisibility(View.VISIBLE);
		loadingFailedMainV.setVisibility(View.GONE);
		showMain(false);
	}

	private void showLoadingFailed() {
		loadingMainV.setVisibility(View.GONE);
		loadingFailedMainV.setVisibility(View.VISIBLE);
		showMain(false);
	}

	/**
	 * The panels are hidden only when the main content is shown; when it is hidden, they keep the
	 * visibility just set by showLoading or showLoadingFailed, and every other child gets the
	 * requested visibility.
	 */
	private void showMain(boolean isShow) {
		int visibility = isShow ? View.VISIBLE : View.GONE;
		
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child == loadingMainV || child == loadingFailedMainV) {
				if(isShow) {
					child.setVisibility(View.GONE);
				}
			} else {
				child.setVisibility(visibility);
			}
		}
		
		if(mListener != null) {
			mListener.onShow(isShow);
		}
	}
	
	// update failed view
	private void setFailedMsgP(String message) {
		if(loadingFailedMsgV != null) {
			loadingFailedMsgV.setText(message);
		}
	}

	private void setFailedImgResP(int resId) {
		try {
			loadingFailedImgV.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFailedReloadingResP(int resId) {
		try {
			loadingFailedReloadingV.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setFailedImgVisibilityP(int visibility) {
		// Any value other than VISIBLE, including INVISIBLE, becomes GONE, and the divider follows
		// the image.
		if(visibility != View.VISIBLE) {
			visibility = View.GONE;
		}

		loadingFailedDividerV.setVisibility(visibility);
		loadingFailedImgV.setVisibility(visibility);
	}
	
	private void setReloadingVisibilityP(int visibility) {
		// Only GONE hides the reload button; INVISIBLE or any other value shows it.
		loadingFailedReloadingV.setVisibility(visibility == View.GONE ? View.GONE : View.VISIBLE);
	}
	
	// public interface
	
	public void setFailedImgVisibility(int visibility) {
		Message message = mHandler.obtainMessage();
		message.what = HandleId.SET_FAILED_IMG_VISIBILITY.ordinal();
		message.arg1 = visibility;
		message.sendToTarget();
	}
	
	public void setReloadingVisibility(int visibility) {
		Message message = mHandler.obtainMessage();
		message.what = HandleId.SET_RELOADING_VISIBILITY.ordinal();
		message.arg1 = visibility;
		message.sendToTarget();
	}

	public void setFailedImgRes(int resId) {
		Message message = mHandler.obtainMessage();
		message.what = HandleId.SET_FAILED_IMG_RES.ordinal();
		message.arg1 = resId;
		message.sendToTarget();
	}
	
	public void setFailedReloadingRes(int resId) {
		Message message = mHandler.obtainMessage();
		message.what = HandleId.SET_FAILED_RELOADING_RES.ordinal();
		message.arg1 = resId;
		message.sendToTarget();
	}
	
	public void setFailedMsg(String message) {
		Message msg = mHandler.obtainMessage();
		msg.what = HandleId.SET_FAILED_MSG.ordinal();
		msg.obj = message;
		msg.sendToTarget();
	}
	
	public void change(int failedReason) {
		// These defaults are posted first so that a branch below can override them: for reason 10,
		// the later GONE message for the reload button is handled after this VISIBLE one and wins.
		setFailedImgVisibility(View.VISIBLE);
		setReloadingVisibility(View.VISIBLE);
		
		// once loaded successfully, the state stays until reset()
		if(loadingState == LOADING_SUCCESS) {
			return;
		} else if(failedReason == LOADING_SUCCESS) {
			loadingState = LOADING_SUCCESS;
		} else if(failedReason == LOADING) {
			loadingState = LOADING;
		} else if(failedReason == LOADING_FAILED_NETWORK) {
			loadingState = LOADING_FAILED_NETWORK;
			setFailedMsg("网络连接失败，再试试吧~");
			setFailedImgRes(R.drawable.papasdk_set_net_butn);
		} else if(failedReason == LOADING_FAILED_NO_REC) {
			loadingState = LOADING_FAILED_NO_REC;
			setReloadingVisibility(View.GONE);
			setFailedImgRes(R.drawable.papasdk_forum_see_more);
		} else if((failedReason & LOADING_FAILED_OTHERS) == LOADING_FAILED_OTHERS) {
			// The state is OR-ed, not replaced: from LOADING (1), a reason of 16 gives 17, which
			// matches neither LOADING nor LOADING_SUCCESS and so shows the failed panel. A reason
			// that matches no branch, such as 4 or 0, leaves the state unchanged and only re-posts
			// the current view.
			loadingState |= failedReason;
			setFailedMsg("加载失败，再试试吧~");
			setFailedImgVisibility(View.GONE);
		}
		
		// Every state other than 1 and 2 (such as 9, 10 or 17) is collapsed into the failed view.
		// For example, change(9) from LOADING sets the state to 9, posts the network message and
		// image, then posts HandleId.LOADING_FAILED, which runs showLoadingFailed.
		int loadingViewState = 0;
		if(loadingState == LOADING) {
			loadingViewState = LOADING;
		} else if(loadingState == LOADING_SUCCESS) {
			loadingViewState = LOADING_SUCCESS;
		} else {
			loadingViewState = LOADING_FAILED;
		}

		Message msg = mHandler.obtainMessage();
		if(loadingViewState == LOADING) {
			msg.what = HandleId.LOADING.ordinal();
		} else if(loadingViewState == LOADING_FAILED) {
			msg.what = HandleId.LOADING_FAILED.ordinal();
		} else if(loadingViewState == LOADING_SUCCESS) {
			msg.what = HandleId.LOADING_SUCCESS.ordinal();
		}
		msg.sendToTarget();
	}
	
	public void reset() {
		// Only the field changes and no message is posted, so the views stay as they are until the
		// next change() call, which the success check no longer blocks.
		if(loadingState != LOADING) {
			loadingState = LOADING;
		}
	}
	
	public boolean isSuccess() {
		return loadingState == LOADING_SUCCESS;
	}
	
	public void setListener(ForumLoadingStateListener l) {
		this.mListener = l;
	}

}
