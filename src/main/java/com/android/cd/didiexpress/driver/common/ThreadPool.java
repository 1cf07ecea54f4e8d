package com.android.cd.didiexpress.driver.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs on worker threads and hands each result to the job on the main thread.
 */
public class ThreadPool {

	/**
	 * A cached pool makes a thread for each job when none is idle, with no upper limit.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public <T> void execute(final Job<T> job) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// If run() throws, the exception stays on the worker thread and onJobDone is never
				// called.
				final T result = job.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						job.onJobDone(result);
					}
				});
			}
		});
	}

	public interface Job<T> {
		/** Runs on a worker thread. */
		T run();

		/** Runs on the main thread with what run() returned. */
		void onJobDone(T t);
	}
}
