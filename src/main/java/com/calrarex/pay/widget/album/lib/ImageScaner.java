/*
 * Finds JPEG and PNG images on external storage and reports them through an OnImageScanListener.
 * scan() runs a MediaStore query on a worker thread and groups the results by parent directory
 * into ImageFolder objects. Each folder's count comes from listing that directory on disk.
 * scan(String) either lists one directory or collects every image path. Worker threads only post
 * codes to mHandler, which calls the listener on the thread that created this object.
 */
package com.calrarex.pay.widget.album.lib;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ImageScaner {
    private final String TAG = getClass().getSimpleName();

    private static ImageScaner instance;

    private final Context mContext;

    /**
     * Message codes posted from scanning threads to mHandler. The two folder codes and the two
     * image codes pick which listener callback runs and what payload it gets.
     */
    private static final int SCAN_IMAGE = 0;
    private static final int SCANING_IMAGE = 2;
    private static final int SCAN_FOLDER = 4;
    private static final int SCANING_FOLDER = 8;

    /**
     * Directories already turned into an ImageFolder during the current scan. scan() replaces this
     * set on each run, and the worker sets it to null when it finishes.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

    /**
     * Sum of matching file counts over all folders found by the last scan(). If it is zero at the
     * end, the no-image toast is shown when the progress flag is set.
     */
    int totalCount = 0;

    private boolean showProgress = false;

    private ProgressDialog mProgressDialog;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this object and the listener runs there, not on worker threads. Messages that arrive
     * while no listener is set are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mOnImageScanListener==null){
                return;
            }
            if (msg.what == SCAN_FOLDER) {
                // Passes the mImageFloders field itself. It is the same list the worker put in
                // msg.obj unless another scan() has replaced the field in the meantime.
                mOnImageScanListener.onScanEnd(mImageFloders);
                if(totalCount == 0){
                    if(ImageScaner.this.showProgress) {
                        Toast.makeText(mContext, "没扫描到一张图片", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == SCAN_IMAGE) {
                mOnImageScanListener.onScanEnd(msg.obj);
            } else if (msg.what == SCANING_IMAGE) {
                mOnImageScanListener.onScaning(msg.obj);
            } else if (msg.what == SCANING_FOLDER) {
                mOnImageScanListener.onScaning(msg.obj);
            }
        }
    };

    private OnImageScanListener mOnImageScanListener;

    public void setOnImageScanListener(OnImageScanListener l) {
        this.mOnImageScanListener = l;
    }

    public ImageScaner(Context context) {
        mContext = context;
    }

    /**
     * Keeps the Context from the first call; later calls return the same object and ignore their
     * argument.
     */
    public static ImageScaner getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageScaner.class) {
                instance = new ImageScaner(context);
            }
        }
        return instance;
    }

    /**
     * The storage check and the optional progress dialog run on the caller's thread. onScanStart
     * fires before the worker starts, so a listener sees the start before any progress message.
     */
    public synchronized void scan() {
        if (mContext == null) {
            Log.e(TAG, "scan failed...");
            return;
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        if (showProgress) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
        }
        if (mOnImageScanListener != null) {
            mOnImageScanListener.onScanStart();
        }

        // Fresh collections for each run so a previous scan's folders are not reused. The worker
        // thread keeps adding to these fields.
        mDirPaths = new HashSet<String>();
        mImageFloders = new ArrayList<ImageFolder>();
        totalCount = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext
                        .getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" },
                        MediaStore.Images.Media.DATE_MODIFIED);

                // Rows come in ascending DATE_MODIFIED order, so the path recorded as a folder's
                // first image is the oldest matching MediaStore entry in that directory.
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    if (firstImage == null) {
                        firstImage = path;
                    }
                    File parentFile = new File(path).getParentFile();

                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolder imageFloder = null;
                    // Each directory is handled once, on its first row; e.g. rows /a/1.jpg,
                    // /a/2.jpg and /b/3.png produce two folders, /a and /b.
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        imageFloder = new ImageFolder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);

                    }

                    // The count comes from listing the directory with the extension filter, not
                    // from the number of MediaStore rows. A directory whose listing is null is
                    // skipped but stays in mDirPaths, so its later rows are skipped too.
                    if (parentFile.list(getPicFlieFilter()) == null) {
                        continue;
                    }

                    int picSize = parentFile.list(getPicFlieFilter()).length;

                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // A progress message carries one ImageFolder for onScaning.
                    Message msg = mHandler.obtainMessage();
                    msg.what = SCANING_FOLDER;
                    msg.obj = imageFloder;
                    mHandler.sendMessage(msg);
                }
                mCursor.close();

                // 释放内存
                mDirPaths = null;

                // The end message; the handler reads the list from the field, not from msg.obj.
                Message msg = mHandler.obtainMessage();
                msg.what = SCAN_FOLDER;
                msg.obj = mImageFloders;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns bare file names, not full paths, from a direct listing of dir. It returns an empty
     * list for a null, empty or unlistable directory; a non-empty result from Arrays.asList is
     * fixed-size.
     */
    public List<String> scanDir(String dir) {
        List<String> ret = new ArrayList<String>();
        if (dir != null && !dir.equals("")) {
            String[] names = new File(dir).list(getPicFlieFilter());
            if (names != null) {
                ret = Arrays.asList(names);
            }
        }
        return ret;
    }

    /**
     * With a directory, it lists it synchronously on the caller's thread and posts one SCAN_IMAGE
     * holding file names only. Without one, a worker posts each MediaStore JPEG or PNG path as
     * SCANING_IMAGE, then the whole list of full paths as SCAN_IMAGE.
     */
    public synchronized void scan(final String dir) {

        if (mOnImageScanListener != null) {
            mOnImageScanListener.onScanStart();
        }
        if (dir != null && !dir.equals("")) {
            List<String> ret = new ArrayList<String>();
            String[] names = new File(dir).list(getPicFlieFilter());
            if (names != null) {
                ret = Arrays.asList(names);
            }
            Message msg = mHandler.obtainMessage();
            msg.what = SCAN_IMAGE;
            msg.obj = ret;
            mHandler.sendMessage(msg);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                List<String> ret = new ArrayList<String>();
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext
                        .getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" },
                        MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    Message msg = mHandler.obtainMessage();
                    msg.what = SCANING_IMAGE;
                    msg.obj = path;
                    mHandler.sendMessage(msg);

                    ret.add(path);
                }
                mCursor.close();

                Message msg = mHandler.obtainMessage();
                msg.what = SCAN_IMAGE;
                msg.obj = ret;
                mHandler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * The suffix test is case-sensitive: "a.jpg" passes, while "a.JPG" and "a.gif" do not. A new
     * filter object is built on each call.
     */
    private FilenameFilter getPicFlieFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg")) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * onScanStart runs on the thread calling scan. onScaning and onScanEnd run on mHandler's
     * thread and receive an ImageFolder or List<ImageFolder> from scan(), or a path String or
     * List<String> from scan(String).
     */
    public interface OnImageScanListener {
        void onScanStart();

        void onScaning(Object object);

        void onScanEnd(Object object);
    }
}
