package com.calrarex.pay.widget.album.lib;

/**
 * 相册目录：目录路径、第一张图片路径、图片数量
 */
public class ImageFolder {

    private String dir;
    private String firstImagePath;
    private int count;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
