/*
 * Robolectric tests that run independently of one another. One checks that the ad activity is
 * finishing after setup. One checks the device admin receiver's manifest entry and how it responds
 * to the enable and disable broadcasts. One checks FramePoster's 16 ms delay by advancing the main
 * looper step by step.
 */
package com.telrelix.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telrelix.alarmclock.activity.AdActivity;
import com.telrelix.alarmclock.helper.FramePoster;
import com.telrelix.alarmclock.receiver.MyDeviceAdminReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad screen, the device admin and the frame poster.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAdminFramePosterTest {

	/**
	 * The ad screen requests its interstitial and finishes when the load fails.
	 */
	@Test
	public void adScreenFinishesOnFailedLoad() {
		AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
		// Drains queued main-thread work, so a finish posted during setup has taken effect before
		// the check.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Declared as a device admin; the enable and disable broadcasts reach its callbacks.
	 */
	@Test
	public void deviceAdminDeclaredAndEnabledAndDisabledByBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		// Queries by action within this package only, so exactly one match means no other receiver
		// there answers ACTION_DEVICE_ADMIN_ENABLED.
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(
				new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()),
				PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ActivityInfo info = found.get(0).activityInfo;
		assertEquals(MyDeviceAdminReceiver.class.getName(), info.name);
		// The system only binds a device admin receiver that is guarded by BIND_DEVICE_ADMIN and
		// declares the admin meta-data, so both are checked.
		assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, info.permission);
		assertTrue(info.metaData.containsKey(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));

		ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
		// Explicit component intents reach the receiver directly, without going through the admin
		// framework.
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		ShadowLooper.idleMainLooper();
		// Expects one log line per broadcast, so each of the two callbacks must log exactly once
		// under the receiver's simple class name.
		assertEquals(2, ShadowLog.getLogsForTag(MyDeviceAdminReceiver.class.getSimpleName()).size());
	}

	/**
	 * A posted runnable runs on the main thread 16 ms later, not before.
	 */
	@Test
	public void postFrameRunsSixteenMillisecondsLater() {
		final AtomicBoolean ran = new AtomicBoolean();
		FramePoster.postFrame(() -> ran.set(true));
		// After 15 ms of simulated time, the 16 ms posting is not yet due.
		ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS);
		assertFalse(ran.get());
		// One more millisecond reaches 16 ms, so the runnable runs during this call.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(ran.get());
	}
}
