/*
 * Starts runnables either on a fresh Thread per call, optionally named, or on one shared pool that
 * executeNormalTask creates on first use.
 */
package com.renledex.xiangshui.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 开启线程工具类
 *
 */
public class ThreadUtils {

	/**
	 * With the SynchronousQueue below, this bound means each task is handed straight to an idle
	 * thread or to a new one, never queued.
	 */
	private static final int NORMAL_POOL_SIZE = Integer.MAX_VALUE;
	private static ExecutorService normalTask;

	private ThreadUtils() {
	}

	public static Thread startThread(Runnable task) {
		Thread thread = new Thread(task);
		thread.start();
		return thread;
	}

	public static Thread startThread(Runnable task, String threadName) {
		Thread thread = new Thread(task, threadName);
		thread.start();
		return thread;
	}

	/**
	 * 执行普通任务，不与其他普通任务集中在相同线程
	 */
	public static synchronized void executeNormalTask(Runnable task) {
		// Synchronized, so two threads calling this at once cannot each build a pool.
		if (normalTask == null) {
			// One core thread stays alive; extra threads have a keep-alive of 0 seconds, so they
			// end once idle.
			normalTask = new ThreadPoolExecutor(1, NORMAL_POOL_SIZE, 0L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}
		normalTask.execute(task);
	}

}
