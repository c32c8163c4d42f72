/*
 * Drives AlarmListFragment inside MainActivity through its package fields adapter, listView,
 * emptyView, actionMode and the two buttons. Alarms are inserted behind the list, which refreshes
 * through its loader, so tests wait on child counts. Rows are looked up by alarm id because they
 * are ordered by time. Touches are dispatched on the window so that the list's long press and the
 * sliding menu's swipe receive real event streams.
 */
package com.telrelix.alarmclock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.Alarms;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.activity.MainActivity;
import com.telrelix.alarmclock.helper.AlarmHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The alarm list hosted in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private AlarmListFragment list;

	@After
	public void awaitLoaders() {
		TestUtil.awaitLoaders();
	}

	private void showList() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (AlarmListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The loader delivers its cursor from another thread, and until then the adapter holds
		// none.
		TestUtil.waitFor(() -> list.adapter.getCursor() != null);
	}

	/**
	 * Idles first so pending adapter updates are laid out, then matches only visible children. An
	 * alarm whose row is off screen fails the lookup.
	 */
	private View row(long id) {
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.listView.getChildCount(); i++) {
			if (list.adapter.getItemId(i) == id) {
				return list.listView.getChildAt(i);
			}
		}
		throw new AssertionError("no row for alarm " + id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Touch events on the window, the first at x1, the others at x2, each held for the given time.
	 */
	private void touch(float x1, float x2, float y, long hold, int... actions) {
		// All events of the gesture share the down time taken here. Each later event carries the
		// clock as it stands after the previous hold.
		long down = SystemClock.uptimeMillis();
		for (int action : actions) {
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					action, action == MotionEvent.ACTION_DOWN ? x1 : x2, y, 0));
			// Idling for the hold moves the looper clock forward, which is what lets timed
			// callbacks such as the long press fire.
			ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * A finger held on the row past the long-press time.
	 */
	private void longPress(View row) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// Presses 10 px inside the row at half its height. The hold after DOWN is the tap timeout
		// plus the long-press timeout, with 50 ms to spare.
		touch(at[0] + 10, at[0] + 10, at[1] + row.getHeight() / 2f,
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50,
				MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	/**
	 * Whether a swipe to the right opened the sliding menu.
	 */
	private boolean swipeOpensMenu() {
		// A 190 px drag to the right, ended with CANCEL so that no click lands on the list.
		touch(10, 200, 300, 50, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL);
		return main.findViewById(R.id.menu_frame).getVisibility() == View.VISIBLE;
	}

	/**
	 * The empty view while there are no alarms, then rows by hour and minutes (not by
	 * insertion, minutes or next ring time) with their time, repeat days, label and on/off state.
	 */
	@Test
	public void listShowsAlarmsByTime() {
		showList();
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
		assertEquals(0, list.listView.getCount());

		int b = Alarms.add(context, 9, 40, 0, "b", true);
		int c = Alarms.add(context, 10, 5, 0, "c", false);
		int a = Alarms.add(context, 9, 15, 3, "a", true);
		TestUtil.waitFor(() -> list.listView.getChildCount() == 3);
		assertEquals(View.GONE, list.emptyView.getVisibility());
		assertEquals(View.VISIBLE, list.listView.getVisibility());
		// The expected order is a, b, c, although the rows were inserted as b, c, a. Mask 3 is Mon
		// and Tue. Row c at 10:05 comes after b at 9:40 despite its smaller minutes, so sorting is
		// by hour, then minutes.
		String[][] rows = { { "9:15 AM", "Mon, Tue", "a" }, { "9:40 AM", "", "b" }, { "10:05 AM", "", "c" } };
		long[] ids = { a, b, c };
		for (int i = 0; i < 3; i++) {
			View row = list.listView.getChildAt(i);
			assertEquals(ids[i], list.adapter.getItemId(i));
			assertEquals(rows[i][0], text(row, R.id.alarm_time));
			assertEquals(rows[i][1], text(row, R.id.alarm_days));
			assertEquals(rows[i][2], text(row, R.id.alarm_label_text));
			// Only the first two rows, a and b, are enabled.
			assertEquals(i < 2, ((CompoundButton) row.findViewById(R.id.alarm_switch)).isChecked());
		}
	}

	/**
	 * The row's switch turns its alarm off (its alert, the only one, cancelled) and on again
	 * (alert set, countdown toast).
	 */
	@Test
	public void rowSwitchTurnsAlarmOffAndOn() {
		showList();
		Alarms.awayFromMinuteEnd();
		// 62 minutes ahead, at a minute start, is 61 whole minutes away, hence "1 hour and 1
		// minute" in the toast.
		Calendar at = Alarms.minutesAhead(62);
		int id = Alarms.add(context, at, "x");
		TestUtil.waitFor(() -> list.listView.getChildCount() == 1);
		assertEquals(at.getTimeInMillis(), Alarms.alert(context));

		CompoundButton toggle = (CompoundButton) row(id).findViewById(R.id.alarm_switch);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Alarms.get(context, id).enabled);
		assertTrue(Alarms.alerts(context).isEmpty());
		// Neither the insert nor switching the alarm off shows a toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		toggle.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Alarms.get(context, id).enabled);
		assertEquals(at.getTimeInMillis(), Alarms.alert(context));
		assertEquals("Alarm set for 1 hour and 1 minute from now.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A long press starts multi-select ("1/3", delete shown, menu locked), a tap checks a
	 * second row ("2/3"); delete asks, Cancel keeps all, OK deletes just the checked rows, drops
	 * the snooze of one of them and re-arms the next alert on the row left.
	 */
	@Test
	public void multiSelectDeletesCheckedAlarms() {
		Calendar snooze = Alarms.minutesAhead(10);
		Calendar later = Alarms.minutesAhead(150);
		int a = Alarms.add(context, Alarms.minutesAhead(30), "a");
		int b = Alarms.add(context, Alarms.minutesAhead(90), "b");
		int c = Alarms.add(context, later, "c");
		AlarmHelper.setSnoozeAlert(context, a, snooze.getTimeInMillis());
		showList();
		// The snooze, ten minutes ahead, is earlier than any alarm, so it is the single alert set.
		assertEquals(snooze.getTimeInMillis(), Alarms.alert(context));

		longPress(row(a));
		assertEquals("1/3", list.actionMode.getTitle());
		assertEquals(View.VISIBLE, list.deleteAlarmButton.getVisibility());
		assertEquals(View.GONE, list.newAlarmButton.getVisibility());
		View rowB = row(b);
		list.listView.performItemClick(rowB, list.listView.getPositionForView(rowB), b);
		assertEquals("2/3", list.actionMode.getTitle());
		assertTrue(((CompoundButton) row(a).findViewById(R.id.alarm_check)).isChecked());
		assertFalse(((CompoundButton) row(c).findViewById(R.id.alarm_check)).isChecked());
		// While rows are being selected, the swipe must not open the menu.
		assertFalse(swipeOpensMenu());

		list.deleteAlarmButton.performClick();
		// Cancel must delete nothing. The later OK deletes only the checked rows a and b.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, Alarms.count(context));
		list.deleteAlarmButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, Alarms.count(context));
		assertNotNull(Alarms.get(context, c));
		String snoozed = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE).getString("snooze_ids", "");
		// The snooze_ids preference string must no longer contain a's id, and the failure message
		// shows the string.
		assertFalse(snoozed, snoozed.contains(Integer.toString(a)));
		// With a's snooze and row b gone, the next alert is at c's time.
		assertEquals(later.getTimeInMillis(), Alarms.alert(context));
		assertNull(list.actionMode);
		assertEquals(View.VISIBLE, list.newAlarmButton.getVisibility());
		assertTrue(swipeOpensMenu());
	}
}
