/*
 * Runs game downloads as CommonDownloadTask runnables on a three-thread pool and keeps each
 * registered task in a map under its game id. addTask gives each task the shared Handler, which
 * forwards the task's status messages to the single listener. Once a terminal status arrives the
 * handler drops the task from the map, so the same game id can be added again.
 */
package com.calrarex.pay.download;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 游戏下载的工厂类对下载线程池进行管理
 *
 */
public class CommonDownloadFactory {

	private List<DownloadListener> listeners = Collections
			.synchronizedList(new ArrayList<DownloadListener>());
	private Map<String, CommonDownloadTask> tasks = new ConcurrentHashMap<String, CommonDownloadTask>(
			0);
	private static CommonDownloadFactory factory;
	/**
	 * Core and maximum size are both 3, so at most three downloads run at once and later tasks
	 * wait in the unbounded queue; the keep-alive time does not apply to core threads.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 500L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private CommonDownloadFactory() {
	};

	public static CommonDownloadFactory get() {
		if (factory == null) {
			factory = new CommonDownloadFactory();
		}
		return factory;
	}

	/**
	 * 向线程池中添加下载Task
	 *
	 * @param task 下载任务
	 * @return 任务的下载地址；任务已存在时返回游戏id
	 */
	public String addTask(CommonDownloadTask task) {
		if (tasks == null) {
			return null;
		}
		if (task == null) {
			return "";
		}
		if (task.getUrl() == null || task.getUrl().equals("")) {
			return "";
		}
		String result = task.getUrl();
		// A game id already in the map returns that id instead of the URL, so a caller can tell a
		// duplicate from a newly queued task by the string that comes back.
		if (tasks.get(task.getGameId()) != null) {
			return task.getGameId();
		}
		// The handler must be set before execute, because the task's sendMsg posts through it as
		// soon as its run starts.
		task.setHandler(mHandler);

		Message msg = Message.obtain();
		msg.obj = task.getGameId();
		msg.what = CommonDownloadTask.STATUS_START;
		mHandler.sendMessage(msg);
		executor.execute(task);

		synchronized (tasks) {
			tasks.put(task.getGameId(), task);
		}
		return result;
	}



	/**
	 * 移除当前所有的线程池中的Task
	 */

	public void removeAllTask() {
		if (tasks == null) {
			return;
		}
		// ConcurrentHashMap's iterator allows removal during the loop. executor.remove only takes
		// out tasks still waiting in the queue, while cancel sets the stop flag of those already
		// running.
		for (String key : tasks.keySet()) {
			executor.remove(tasks.get(key));
			if (tasks.get(key) != null) {
				tasks.get(key).cancel();
				tasks.remove(key);
			}
		}

	}
	/**
	 * 获得当前任务的数量
	 */
	public int getTaskNumber(){
		if (tasks==null){
			return 0;
		}else{
			return tasks.size();
		}
	}
	public void removeQueryTask(String key){
		executor.remove(tasks.get(key));
	}

	/**
	 * 从队列中移除指定的任务
	 */
	public void removeTask(String key) {
		if (tasks == null) {
			return;
		}
		synchronized (tasks) {
			if(tasks.get(key) != null){
			 	tasks.get(key).cancel();
				tasks.remove(key);
			}
		}
	}
	public void clearTaskList(){
		tasks.clear();
	}

	/**
	 *暂停下载
	 */
	public synchronized void stop() {
		try
		{
			// shutdownNow interrupts the workers and discards queued tasks. A fresh pool then
			// replaces the old one so addTask keeps working, and the map is emptied without
			// calling cancel on any task.
			executor.shutdownNow();
			executor.awaitTermination(1, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e){
			e.printStackTrace();
		}finally {
			executor = new ThreadPoolExecutor(3, 3, 500L,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			if (tasks == null) {
				return;
			}
			tasks.clear();
		}
	}

	/**
	 * 取消任务
	 * @param key 游戏id
	 */
	public void cancelTask(String key) {
		// Only the stop flag is set here; the entry leaves the map once the task's STATUS_STOP
		// message reaches the handler.
		CommonDownloadTask task = tasks.get(key);
		if (task != null) {
			task.cancel();
		}
	}
	/**
	 * 清除掉线程池中所有取消的任务
	 */
	public void purgeCancelTask(){
		executor.purge();
		executor.getQueue();
	}

	public void setListener(DownloadListener listener) {
		synchronized (listeners) {
			this.listener = listener;
		}
	}

	public void removeListener(DownloadListener listener) {
		synchronized (listeners) {
			Iterator<DownloadListener> it = listeners.iterator();
			while (it.hasNext()) {
				if (listener == it.next()) {
					it.remove();
				}
			}
			if (this.listener == listener) {
				this.listener = null;
			}
		}
	}

	DownloadListener listener;

	public static interface DownloadListener {
		/**
		 * 下载开始
		 * @param url
		 */
		void onStart(String url);

		/**
		 * 等待状态
		 * @param url
		 */
		void onWait(String url);

		/**
		 * 下载进度
		 *
		 * @param progress
		 */
		void onProgress(String url, int progress, String speed);

		/**
		 * 下载完成
		 */
		void onFinish(String url);

		/**
		 * 下载异常
		 */
		void onError(String url);

		/**
		 * 下载停止
		 */
		void onStop(String url);
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs the factory, so get() must first
	 * run on a thread that has one, and every listener callback arrives on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized (listeners) {
				if (listener == null) {
					// With no listener, terminal statuses still remove the task, so the game id
					// can be added again.
					if (msg.what != CommonDownloadTask.STATUS_START && msg.what != CommonDownloadTask.STATUS_PROGRESS) {
						removeTask(msg.obj.toString());
					}
					return;
				}
				String key = msg.obj.toString();
				DownloadListener l = listener;

				if (msg.what == CommonDownloadTask.STATUS_START) {
					l.onStart(msg.obj.toString());
				} else if (msg.what == CommonDownloadTask.STATUS_ERROR) {
					l.onError(key);
					removeTask(key);
				} else if (msg.what == CommonDownloadTask.STATUS_STOP) {
					l.onStop(key);
					removeTask(key);
				} else if (msg.what == CommonDownloadTask.STATUS_FINISH) {
					l.onFinish(msg.obj.toString());
					removeTask(key);
				} else if (msg.what == CommonDownloadTask.STATUS_PROGRESS) {
					try {
						// Progress messages carry gameId;speed;percent, so an object of 7;S;45
						// calls onProgress with id 7, percent 45 and speed S. A string that fails
						// to split or parse is dropped after its stack trace is printed.
						String[] parts = msg.obj.toString().split(";");
						String gameid = parts[0];
						int percent = Integer.parseInt(parts[2]);
						String speed = parts[1];
						l.onProgress(gameid, percent, speed);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
