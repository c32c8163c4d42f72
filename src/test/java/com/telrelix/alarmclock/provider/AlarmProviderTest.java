/*
 * Tests the content provider's alarm and timer URIs through the application's ContentResolver.
 * Inserts must land in the right table, return a row URI and notify it; getType must tell
 * directory URIs from item URIs; unknown URIs, inserts into a single row and whole-table updates
 * must throw.
 */
package com.telrelix.alarmclock.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telrelix.alarmclock.entity.AlarmColumns;
import com.telrelix.alarmclock.entity.TimerColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The content provider's alarm and timer URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Each insert lands in its own table and returns, and announces, a row URI under its own
	 * content URI.
	 */
	@Test
	public void insertReturnsAndNotifiesRowUriOfItsTable() {
		ContentValues values = new ContentValues();
		// daysofweek exists only in the alarm table and second only in the timer table, so reading
		// the values back shows which table each insert reached.
		values.put("daysofweek", 5);
		Uri alarm = resolver.insert(AlarmColumns.CONTENT_URI, values);
		values = new ContentValues();
		values.put("second", 42);
		Uri timer = resolver.insert(TimerColumns.CONTENT_URI, values);

		// A row URI is its table's content URI with the new id appended, for example .../alarms/1.
		assertEquals(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, ContentUris.parseId(alarm)), alarm);
		assertEquals(ContentUris.withAppendedId(TimerColumns.CONTENT_URI, ContentUris.parseId(timer)), timer);
		// Notifications are recorded in call order: the alarm row first, then the timer row.
		assertEquals(alarm, Shadows.shadowOf(resolver).getNotifiedUris().get(0).uri);
		assertEquals(timer, Shadows.shadowOf(resolver).getNotifiedUris().get(1).uri);
		Cursor c = resolver.query(alarm, new String[] { "daysofweek" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(5, c.getInt(0));
		c.close();
		c = resolver.query(timer, new String[] { "second" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(42, c.getInt(0));
		c.close();
	}

	/**
	 * Directory and item types for both tables; unknown URIs, inserts into a row and updates of a
	 * whole table are refused.
	 */
	@Test
	public void typesAndRefusedUris() {
		assertEquals("vnd.android.cursor.dir/alarms", resolver.getType(AlarmColumns.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/alarms", resolver.getType(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, 3)));
		assertEquals("vnd.android.cursor.dir/timers", resolver.getType(TimerColumns.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/timers", resolver.getType(ContentUris.withAppendedId(TimerColumns.CONTENT_URI, 3)));

		// A non-numeric last segment matches neither table's patterns.
		Uri unknown = Uri.parse("content://com.telrelix.alarmclock/alarm/x");
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		// For an unknown URI, update throws UnsupportedOperationException, unlike the other
		// operations, which throw IllegalArgumentException.
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, 3), new ContentValues()));
		// Updating a whole table is refused in the same way as updating an unknown URI.
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.update(TimerColumns.CONTENT_URI, new ContentValues(), null, null));
	}
}
