package com.calrarex.pay.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * VideoView that knows whether its video is prepared, can be reset for another path, works with
 * widget.video.MediaController (a tap shows or hides it) and switches to full screen (landscape).
 */
public class MyVideoView extends VideoView implements MediaController.MediaPlayerControl {

    public interface OnScreenChangedListener {
        /**
         * Called before the orientation changes; true means the listener handled it and the view
         * leaves the orientation alone.
         */
        boolean onScreenChanged(boolean fullscreen);
    }

    private boolean prepared;
    private boolean fullScreen;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private OnScreenChangedListener screenChangedListener;

    public MyVideoView(Context context) {
        super(context);
        init();
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        prepared = false;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        prepared = false;
        super.stopPlayback();
    }

    /**
     * Stops and forgets the video, so that nothing is prepared again until the next setVideoPath.
     */
    public void reset() {
        stopPlayback();
        setVideoURI(null);
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    public void setScreenChangedListener(OnScreenChangedListener l) {
        screenChangedListener = l;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Tells the listener first; unless it handles the change, the activity turns to landscape
     * (full screen) or portrait.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (screenChangedListener != null && screenChangedListener.onScreenChanged(fullScreen)) {
            return;
        }
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(fullScreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
            if (mediaController.getVisibility() == View.VISIBLE) {
                mediaController.setVisibility(View.GONE);
            } else {
                mediaController.show();
            }
        }
        return super.onTouchEvent(ev);
    }
}
