/*
 * Keeps tests in step with work the app runs off the main thread. waitFor polls a condition while
 * draining the main looper, awaitLoaders builds on it, and awaitBackground uses a latch instead.
 * Tests call awaitLoaders in @After so that no loader query outlives the test.
 */
package com.telrelix.alarmclock;

import static org.junit.Assert.assertTrue;

import com.telrelix.alarmclock.helper.BackgroundHandler;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for the app's own background work: loaders and receivers run on real threads.
 */
public final class TestUtil {

	private TestUtil() {
	}

	/**
	 * Runs the main looper until the condition holds, for five seconds at most.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Idling first delivers results that worker threads posted to the main looper before
			// the condition is read. The condition is checked at least once, even after the
			// deadline has passed.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the loaders' worker threads have been idle twice in a row, so that no query of
	 * this test reaches the content provider after it, when Robolectric would bind a new provider
	 * to this test's application for the next test.
	 */
	public static void awaitLoaders() {
		ThreadPoolExecutor pool;
		try {
			// The support library's loader pool is reached through its static THREAD_POOL_EXECUTOR
			// field. A missing class or field fails the test instead of skipping the wait.
			Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			field.setAccessible(true);
			pool = (ThreadPoolExecutor) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// One idle reading can fall between a task ending and a follow-up being queued, so two
		// readings 20 ms apart are required to narrow that gap.
		for (int i = 0; i < 2; i++) {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until BackgroundHandler has run what was posted before, then runs the main looper.
	 */
	public static void awaitBackground() {
		CountDownLatch latch = new CountDownLatch(1);
		// The latch counts down only when the handler reaches this task, which comes after
		// everything posted before it.
		BackgroundHandler.post(latch::countDown);
		try {
			assertTrue(latch.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}
}
