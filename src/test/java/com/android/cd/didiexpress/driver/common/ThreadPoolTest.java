/*
 * Checks that ThreadPool.execute runs a job's run() on a thread other than the main looper's, then
 * hands run()'s result to onJobDone on the main looper's thread.
 */
package com.android.cd.didiexpress.driver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

	@Test
	public void runsOffTheMainThreadAndDeliversOnIt() throws Exception {
		// Atomic references carry the values set on the worker and main threads back to the
		// assertions.
		final AtomicReference<Thread> runThread = new AtomicReference<Thread>();
		final AtomicReference<Thread> doneThread = new AtomicReference<Thread>();
		final AtomicReference<String> result = new AtomicReference<String>();
		new ThreadPool().execute(new ThreadPool.Job<String>() {
			@Override
			public String run() {
				runThread.set(Thread.currentThread());
				return "done";
			}

			@Override
			public void onJobDone(String t) {
				doneThread.set(Thread.currentThread());
				result.set(t);
			}
		});
		// The main looper is idled by hand every 10 ms so a posted onJobDone can run; after 5
		// seconds without a result, result stays null and the first assert fails.
		long end = System.currentTimeMillis() + 5000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("done", result.get());
		Thread main = Looper.getMainLooper().getThread();
		assertNotSame(main, runThread.get());
		assertSame(main, doneThread.get());
	}
}
