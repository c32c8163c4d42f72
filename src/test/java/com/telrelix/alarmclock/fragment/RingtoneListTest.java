/*
 * Robolectric tests for the alarm editor's ringtone picker: a system list of alarm sounds and a
 * custom list of files on external storage. A fake provider registered under the media authority
 * serves one SQLite table per volume, so both list fragments query fixed rows. Each test uses
 * openList to build SetAlarmActivity with an Alarm extra, click the ringtone button and pick a
 * dialog item, then reads the fragment's ListView with rows and taps it with click. Previews go
 * through the MusicPlayer singleton, which tearDown stops, so player state does not carry over
 * between tests; sources must first be registered with playable.
 */
package com.telrelix.alarmclock.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.TestUtil;
import com.telrelix.alarmclock.activity.SetAlarmActivity;
import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.helper.MusicPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The system and custom ringtone lists of the alarm editor.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneListTest {

	/**
	 * Test data: the media provider's audio tables, one per volume ("internal", "external").
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * In-memory database held for the provider's lifetime; every query on this provider reads
		 * these tables.
		 */
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			for (String volume : new String[] { "internal", "external" }) {
				db.execSQL("CREATE TABLE " + volume
						+ " (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _data TEXT, is_alarm INTEGER)");
			}
			// Only Argon and Barium have is_alarm set, and the system list shows just those two,
			// so Chime must be filtered out; external rows go in as Zebra then Apple, so the
			// expected order Apple,Zebra shows the custom list sorts rather than keeping row
			// order.
			add("internal", 1, "Argon", "/system/media/audio/alarms/Argon.ogg", 1);
			add("internal", 2, "Barium", "/system/media/audio/alarms/Barium.ogg", 1);
			add("internal", 3, "Chime", "/system/media/audio/ringtones/Chime.ogg", 0);
			add("external", 10, "Zebra", "/sdcard/Music/zebra.mp3", 0);
			add("external", 11, "Apple", "/sdcard/Music/apple.mp3", 0);
			return true;
		}

		/**
		 * title_key holds the lowercased title; values are passed as bind arguments, so titles
		 * never need quoting in the SQL.
		 */
		private void add(String volume, long id, String title, String data, int isAlarm) {
			db.execSQL("INSERT INTO " + volume + " VALUES (?, ?, ?, ?, ?)",
					new Object[] { id, title, title.toLowerCase(), data, isAlarm });
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(uri.getPathSegments().get(0));
			// A directory URI such as internal/audio/media has three segments; an item URI adds
			// the id as a fourth, so only item queries are narrowed to one row.
			if (uri.getPathSegments().size() > 3) {
				// parseId reads the last segment, for example 1 from .../media/1; appendWhere is
				// combined with the caller's selection, not replacing it.
				qb.appendWhere("_id=" + ContentUris.parseId(uri));
			}
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		// MusicPlayer is process-wide, so a preview left playing would change the player state the
		// next test asserts.
		MusicPlayer.getInstance().stopPlayback();
		TestUtil.awaitLoaders();
	}

	/**
	 * Opens the editor on an alarm with the given ringtone and picks a dialog item: 1 the system
	 * list, 2 the custom list.
	 */
	private SetAlarmActivity openList(Uri alert, int item) {
		Alarm alarm = new Alarm();
		alarm.alert = alert;
		// setup drives the activity through create, start and resume, so its views exist before
		// the ringtone button is clicked.
		SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class,
				new Intent().putExtra("intent.extra.alarm", alarm)).setup().get();
		editor.findViewById(R.id.btn_ringtone).performClick();
		// Idling the main looper lets the dialog's choice commit the list fragment before root
		// looks it up by tag.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return editor;
	}

	private static View root(SetAlarmActivity editor, String tag) {
		// The fragment's view is a ViewGroup whose first child is either the ListView or, for the
		// custom list, a container that swaps between a list and a message.
		return ((ViewGroup) editor.getSupportFragmentManager().findFragmentByTag(tag).getView()).getChildAt(0);
	}

	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built with a null convertView, so this works without laying the list out,
			// and each row must be a TextView; for example, three rows give "Silent,Argon,Barium".
			rows.append(i == 0 ? "" : ",").append(((TextView) list.getAdapter().getView(i, null, list)).getText());
		}
		return rows.toString();
	}

	private static void click(ListView list, int position) {
		// The row id is passed as well, and idling afterwards runs any work the click posts before
		// the asserts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	private static void playable(Uri uri) {
		// MediaInfo takes a duration of 5000 ms and a preparation delay of 0, so the shadow player
		// can prepare this source at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/**
	 * Alarm sounds only, under "silent", the current one checked; a tap selects and previews, the
	 * next pauses, the next resumes; the silent row selects no sound.
	 */
	@Test
	public void systemListSelectsAndPreviews() {
		// Item URIs for rows 1 and 2 of the internal table; the provider resolves them through its
		// item branch.
		Uri argon = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 1);
		Uri barium = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 2);
		playable(argon);
		playable(barium);
		SetAlarmActivity editor = openList(barium, 1);
		TextView ringtoneText = (TextView) editor.findViewById(R.id.tv_ringtone);
		assertEquals("Barium", ringtoneText.getText().toString());
		ListView list = (ListView) root(editor, "SetSystemRingtoneFragment");
		// Silent sits at position 0 ahead of the provider rows, so the current Barium is checked
		// at position 2, not 1.
		assertEquals("Silent,Argon,Barium", rows(list));
		assertEquals(2, list.getCheckedItemPosition());

		MusicPlayer player = MusicPlayer.getInstance();
		click(list, 1);
		assertEquals(1, list.getCheckedItemPosition());
		assertEquals("Argon", ringtoneText.getText().toString());
		assertEquals(argon, player.getCurrentUri());
		// Tapping the same row again moves the player from state 2 to 3 and back to 2, while the
		// selection stays on Argon.
		assertEquals(2, player.getState());
		click(list, 1);
		assertEquals(3, player.getState());
		click(list, 1);
		assertEquals(2, player.getState());

		// The silent row changes only the selection and label; the player still reports Argon as
		// its current source.
		click(list, 0);
		assertEquals("Silent", ringtoneText.getText().toString());
		assertEquals(argon, player.getCurrentUri());
	}

	/**
	 * Mounted, the external audio files by title with the current one checked; a tap selects and
	 * previews, the next pauses; eject and mount broadcasts swap the message and the list. Opened
	 * unmounted, the message.
	 */
	@Test
	public void customListFollowsStorage() {
		// The custom list identifies sounds by file path from the _data column, not by a content
		// URI, and labels them with the file name, as "apple.mp3" below shows.
		Uri zebra = Uri.parse("/sdcard/Music/zebra.mp3");
		Uri apple = Uri.parse("/sdcard/Music/apple.mp3");
		playable(apple);
		// Set before opening, because at open the fragment shows either the list or the storage
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetAlarmActivity editor = openList(zebra, 2);
		final FrameLayout container = (FrameLayout) root(editor, "SetCustomRingtoneFragment");
		// The custom list appears asynchronously, so the test polls until the container's first
		// child becomes a ListView.
		TestUtil.waitFor(() -> container.getChildAt(0) instanceof ListView);
		ListView list = (ListView) container.getChildAt(0);
		assertEquals("Apple,Zebra", rows(list));
		// Zebra, the alarm's current sound, is at position 1 once the rows are sorted by title.
		assertEquals(1, list.getCheckedItemPosition());

		MusicPlayer player = MusicPlayer.getInstance();
		click(list, 0);
		assertEquals(0, list.getCheckedItemPosition());
		assertEquals(apple, player.getCurrentUri());
		assertEquals("apple.mp3", ((TextView) editor.findViewById(R.id.tv_ringtone)).getText().toString());
		assertEquals(2, player.getState());
		click(list, 0);
		assertEquals(3, player.getState());

		// Both broadcasts carry the mount point as data; eject shows the message after one idle,
		// while mount reloads the list asynchronously and so needs waitFor.
		Uri mountPoint = Uri.parse("file:///sdcard");
		editor.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, mountPoint));
		ShadowLooper.idleMainLooper();
		assertUnavailable(container);
		editor.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, mountPoint));
		TestUtil.waitFor(() -> container.getChildAt(0) instanceof ListView);
		assertEquals("Apple,Zebra", rows((ListView) container.getChildAt(0)));

		// A second editor opened with storage unmounted shows the message straight away, with
		// nothing to wait for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SetAlarmActivity unmounted = openList(zebra, 2);
		FrameLayout message = (FrameLayout) root(unmounted, "SetCustomRingtoneFragment");
		assertUnavailable(message);
	}

	private static void assertUnavailable(FrameLayout container) {
		// When storage is missing, the container's first child is a TextView holding this message.
		assertEquals("Storage unavailable", ((TextView) container.getChildAt(0)).getText().toString());
	}
}
