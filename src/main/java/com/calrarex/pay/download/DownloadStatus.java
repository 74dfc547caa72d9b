/*
 * Integer status codes for download records, the values WufunDBHelper compares against its status
 * column.
 */
package com.calrarex.pay.download;

public class DownloadStatus {
    public static final int STATUS_NORMAL = 0x00;
    public static final int STATUS_PENDING = STATUS_NORMAL + 0x01;
    public static final int STATUS_RUNNING = STATUS_NORMAL + 0x02;
    public static final int STATUS_STOPPED = STATUS_NORMAL + 0x03;
    public static final int STATUS_FINISHED = STATUS_NORMAL + 0x05;
    public static final int STATUS_FAILED = STATUS_NORMAL + 0x06;
    public static final int STATUS_DELETED = STATUS_NORMAL + 0x07;
    public static final int STATUS_PROGRESS_UPDATE = STATUS_NORMAL + 0x08;
    public static final int STATUS_UPDATE = STATUS_NORMAL + 0x09;
    public static final int STATUS_WAITING = STATUS_NORMAL + 0x0a;//判断游戏下载暂停，安装等状态
    /**
     * WufunDBHelper.findStayInstallNumber counts the table rows holding this code.
     */
    public static final int STATUS_INSTALAPK = STATUS_NORMAL + 0x0b;//应用安装界面
}
