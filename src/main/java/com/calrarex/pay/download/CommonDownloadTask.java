/*
 * Downloads one game file over HTTP into downloadPath plus fileName, resuming from the bytes
 * already on disk, and reports its state as Messages to the handler. Each of up to three attempts
 * first probes the URL to check the response code, content type and length against expectSize. It
 * then opens a second connection with a Range header and writes from the current file length.
 * Progress is posted about every half second, and cancel sets a flag that ends the copy with
 * STATUS_STOP.
 */
package com.calrarex.pay.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.utils.FileUtil;
import com.calrarex.pay.utils.UtilsMy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 游戏更新下载类
 *
 */
public class CommonDownloadTask implements Runnable {
	String percent;
	String speed;
	//下载游戏的状态
	public static final int STATUS_FINISH = 1;
	public static final int STATUS_STOP = 3;
	public static final int STATUS_ERROR = 4;
	public static final int STATUS_PROGRESS = 5;
	public static final int STATUS_START = 2;
	private String gameId;//下载游戏的id
	private String url;
	private String fileName;//下载的游戏的名称
	private String downloadPath;//游戏的下载路径
	private long expectSize;//下载的游戏的预期大小
	private File file;
	private Handler handler;
	/**
	 * Set through cancel from another thread and read by the worker; the atomic type makes the
	 * change visible across threads.
	 */
	private AtomicBoolean stopFlag = new AtomicBoolean(false);//取消下载的标志
	private HttpURLConnection connection;
	private HttpURLConnection downloadConnection;
	private RandomAccessFile out = null;
	private InputStream in = null;
	private long curSize;
	/**
	 * Counts the attempts left: every rejected response, exception or short read spends one, and
	 * when it reaches 0 the task reports STATUS_ERROR.
	 */
	int tryCount=3;

	private long actualSize;

	public CommonDownloadTask(String url, String gameId, String fileName, String downloadPath, long expectSize) {
		this.url = url;
		this.gameId = gameId;
		this.fileName = fileName;
		this.downloadPath = downloadPath;
		this.expectSize = expectSize;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	/**
	 * @Description: 读取数据并写入文件
	 */
	private void readData() throws IOException {
		int bs = 4096;
		byte[] buffer = new byte[bs];
		int nRead = 0;
		long startTime = System.currentTimeMillis();
		long lastSize = curSize;
		// The stop flag is checked after each read, so the chunk read at that moment is never
		// written.
		while ((nRead = in.read(buffer, 0, bs)) > 0) {
			if (stopFlag.get()) {
				// 停止
				stop();
				break;
			}
			out.write(buffer, 0, nRead);
			curSize += nRead;
			long now = System.currentTimeMillis();
			long gap = now - startTime;
			if (gap > 500) {
			/* 调用函数更新进度 */
				speed = UtilsMy.FormatFileSizeForSpeed(1000 * (curSize - lastSize) / gap);
				long percentage = actualSize > 0 ? curSize * 100 / actualSize : 0;
				percent = percentage + "";
				sendMsg(STATUS_PROGRESS);
				startTime = now;
				lastSize = curSize;
			}
		}

	}

	/**
	 * @Description: 停止下载
	 */
	private void stop() {
		close();
		sendMsg(STATUS_STOP);
	}


	/**
	 * @Description: 下载
	 */
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		if (StringUtils.isEmpty(url)) {
			sendMsg(STATUS_ERROR);
			return;
		}
		FileUtil.makeDirs(downloadPath);
		// The path and name are joined with no separator, so downloadPath must end with one.
		file = new File(downloadPath + fileName);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg(STATUS_ERROR);
				return;
			}
		}

		if (stopFlag.get()) {
			// 停止
			stop();
			return;
		}
		while (tryCount > 0) {
			long range = 0;
			if (file.exists()) {
				// The current file length becomes the resume offset, so a retry after a short read
				// continues where the previous attempt stopped.
				range = file.length();
			}
			try {
				URL netUrl = new URL(url);
				connection = (HttpURLConnection) netUrl.openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestMethod("GET");
				int responseCode = connection.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					connection.disconnect();
					tryCount -= 1;
					continue;
				}
				String contentType = connection
						.getHeaderField("Content-Type");
				contentType = StringUtils.isEmpty(contentType) ? "" : contentType;
				contentType = contentType.toLowerCase();

				// A response whose type is none of the three archive types is still accepted when
				// its Content-Length equals expectSize.
				if (!contentType.equals("application/octet-stream")
						&& !contentType
						.equals("application/vnd.android.package-archive")
						&& !contentType.equals("application/zip")
						&& (expectSize != connection.getContentLength())) {
					connection.disconnect();
					tryCount -= 1;
					continue;
				}
				if(expectSize != 0 && expectSize != connection.getContentLength()){
					connection.disconnect();
					tryCount -= 1;
					continue;
				}
				actualSize = connection.getContentLength();

				// A file already as long as the server's length counts as finished without any
				// transfer, for example 5,000 bytes on disk against a Content-Length of 5,000.
				if (range == actualSize) {
					sendMsg(STATUS_FINISH);
					close();
					return;
				}
				new Thread(){
					@Override
					public void run() {
						super.run();
						if(connection != null){
							connection.disconnect();
							connection = null;
						}
					}
				}.start();

				if (stopFlag.get()) {
					stop();
					return;
				}

				downloadConnection = (HttpURLConnection) netUrl.openConnection();
				downloadConnection.setConnectTimeout(3000);
				downloadConnection.setReadTimeout(3000);
				downloadConnection.setRequestProperty("Connection", "Keep-Alive");
				downloadConnection.setRequestMethod("GET");
				// Resuming from 1,000 bytes sends bytes=1000-, so the server returns only the
				// remainder with status 206.
				if (range > 0) {
					downloadConnection.setRequestProperty("Range", "bytes=" + range
							+ "-");
				}
				responseCode = downloadConnection.getResponseCode();
				boolean isNormal = false;
				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
					case HttpURLConnection.HTTP_PARTIAL:
						String transfer_encoding = downloadConnection
								.getHeaderField("Transfer-Encoding");
						if (!TextUtils.isEmpty(transfer_encoding)
								&& transfer_encoding.equalsIgnoreCase("chunked")) {
						}
						// A 200 answer to a ranged request carries the whole body, so the partial
						// file is passed to UtilsMy.delete and writing restarts at offset 0.
						if(responseCode == HttpURLConnection.HTTP_OK && range > 0 && file.exists()){
				    	/* 服务器不支持断点续传，删除已下载的部分 */
							UtilsMy.delete(file);
							range = 0;
						}
						isNormal = true;
						break;
					case HttpURLConnection.HTTP_MOVED_TEMP:
					case HttpURLConnection.HTTP_MOVED_PERM:
					case HttpURLConnection.HTTP_SEE_OTHER:
						isNormal = false;
						break;

					default:
						isNormal = false;
				}
				if (!isNormal) {
					new Thread(){
						@Override
						public void run() {
							super.run();
							if(downloadConnection != null){
								downloadConnection.disconnect();
								downloadConnection = null;
							}
						}
					}.start();
					tryCount -= 1;
					continue;
				}
				String contentTypeConnection = downloadConnection.getHeaderField("Content-Type");
				contentTypeConnection = StringUtils.isEmpty(contentTypeConnection) ? "" : contentTypeConnection;
				contentTypeConnection = contentTypeConnection.toLowerCase();
				if (!contentTypeConnection
						.equals("application/octet-stream")
						&& !contentTypeConnection
						.equals("application/vnd.android.package-archive")
						&& !contentTypeConnection
						.equals("application/zip")
						&& expectSize != actualSize) {
					downloadConnection.disconnect();
					tryCount -= 1;
					continue;
				}

				out = new RandomAccessFile(file, "rw");
				// Writing starts at the resume offset and curSize starts there too, so progress
				// counts the bytes already on disk.
				out.seek(range);
				curSize = range;
				in = new BufferedInputStream(downloadConnection.getInputStream());
				readData();
				// A cancelled copy has already reported STATUS_STOP through stop(), so nothing
				// more is sent.
				if (stopFlag.get()) {
					return;
				}
				// A length of -1 means the server reported none, so the copy counts as complete
				// when the stream ends; otherwise the file must match actualSize exactly or the
				// attempt is spent.
				if (actualSize < 0 || file.length() == actualSize) {
					sendMsg(STATUS_FINISH);
					close();
					return;
				}
				close();
				tryCount -= 1;
			} catch (Exception e) {
				e.printStackTrace();
				close();
				tryCount -= 1;
			}
		}
		close();
		sendMsg(STATUS_ERROR);
	}

	/**
	 * @Description: 关闭游戏下载连接
	 */
	private void close() {
		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
		}

		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(downloadConnection!=null){
			try{
				downloadConnection.disconnect();
				downloadConnection=null;
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}


	public long getExpectSize() {
		return expectSize;
	}

	public void setExpectSize(long expectSize) {
		this.expectSize = expectSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 停止当前 线程
	 */
	public void cancel() {
	   stopFlag.set(true);
	}

	private void sendMsg(int status) {
		Message msg = Message.obtain();
		msg.what = status;
		if (status == STATUS_PROGRESS) {
			// Progress is encoded as gameId;speed;percent for the factory handler to split, and
			// every other status sends only the game id. The handler must already be set, which
			// CommonDownloadFactory.addTask does.
			msg.obj = gameId + ";" + speed + ";" + percent;
		} else {
			msg.obj = gameId;
		}

		handler.sendMessage(msg);
	}
}
