/*
 * Keeps the alarm rows in a content provider and the single pending system alert in step with
 * them. addAlarm, updateAlarm, enableAlarm, setSnoozeAlert and deleteAlarm end in setNextAlert.
 * That method gathers enabled and snoozed alarms, disables those already past, and arms one
 * RTC_WAKEUP broadcast for the earliest, or cancels it when none remain. Snoozes live in the
 * "AlarmClock" preferences: a set of id strings under "snooze_ids", plus one time per id. One-shot
 * alarms store their absolute time in alarmtime; repeating ones store 0 and are recomputed each
 * time.
 */
package com.telrelix.alarmclock.helper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.telrelix.alarmclock.entity.Alarm;
import com.telrelix.alarmclock.entity.Alarm.DaysOfWeek;
import com.telrelix.alarmclock.entity.AlarmColumns;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 闹钟帮助类
 */
public class AlarmHelper
{
    private static final String TAG = "AlarmHelper";
    
    /**
     * Inserts first so the new id is known, then computes and returns the next firing time. An
     * enabled alarm drops snoozes due after it, and setNextAlert runs last so its query sees the
     * new row.
     */
    public static long addAlarm(Context context, Alarm alarm)
    {
        ContentValues values = toContentValues(alarm);
        Uri uri = context.getContentResolver().insert(AlarmColumns.CONTENT_URI, values);
        alarm.id = (int) ContentUris.parseId(uri); // Get the alarm id from the newly inserted alarm in the database
        long timeInMillis = computeAlarmTime(alarm);
        if (alarm.enabled)
        {
            clearSnoozeIfNeeded(context, timeInMillis);
        }
        setNextAlert(context);
        return timeInMillis;
    }

    /**
     * Returns the next firing time from the saved hour, minutes and days, whether or not the alarm
     * is enabled.
     */
    public static long updateAlarm(Context context, Alarm alarm)
    {
        ContentValues values = toContentValues(alarm);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, alarm.id), values, null, null);
        long timeInMillis = computeAlarmTime(alarm);
        // The alarm's own snooze is cancelled, whether it is saved on or off. Other snoozes that
        // would fire after its new time are dropped next.
        cancelSnoozeIfSet(context, alarm.id);
        if (alarm.enabled)
        {
            clearSnoozeIfNeeded(context, timeInMillis);
        }
        setNextAlert(context);
        return timeInMillis;
    }

    private static ContentValues toContentValues(Alarm alarm)
    {
        ContentValues values = new ContentValues(8);
        long timeInMillis;
        // One-shot alarms store the absolute time of their next firing; repeating alarms store 0,
        // which disableExpiredAlarms skips and calculateNextAlert replaces by a fresh computation.
        if (!alarm.daysOfWeek.isRepeating())
        {
            timeInMillis = computeAlarmTime(alarm);
        }
        else
        {
            timeInMillis = 0L;
        }
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("alarmtime", timeInMillis);
        values.put("daysofweek", alarm.daysOfWeek.getCoded());
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        values.put("message", alarm.message);
        // A null alert URI is stored as the text "silent".
        values.put("alert", (alarm.alert == null) ? "silent" : alarm.alert.toString());

        return values;
    }
    
    public static void enableAlarm(Context context, final int alarmId, boolean enabled)
    {
        // Reads the row fresh by id; an unknown id leaves the database untouched, but the alert is
        // still rescheduled.
        enableAlarmInternal(context, getAlarmById(context.getContentResolver(), alarmId), enabled);
        setNextAlert(context);
    }

    private static String formatNextAlertTime(Context context, Calendar calendar)
    {
        // With 24-hour time, a Monday at 7:05 pm reads "Mon 19:05", otherwise "Mon 7:05 PM" in an
        // English locale; a null calendar gives an empty string.
        String format = use24HourFormat(context) ? "E k:mm" : "E h:mm aa";
        return calendar == null ? "" : (String) DateFormat.format(format, calendar);
    }
    
    public static boolean use24HourFormat(Context context)
    {
        return DateFormat.is24HourFormat(context);
    }
    
    public static String formatTime(Context context, Calendar calendar)
    {
        // The same choice without the day: 7:05 am gives "07:05" or "7:05 AM".
        String format = use24HourFormat(context) ? "kk:mm" : "h:mm aa";
        return calendar == null ? "" : (String) DateFormat.format(format, calendar);
    }

    public static void setSnoozeAlert(Context context, final int alarmId, final long alertTime)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
        // An id of -1 clears every snooze instead of adding one.
        if (alarmId == -1)
        {
            clearAllSnoozes(context, sharedPreferences);
        }
        else
        {
            Set<String> snoozedIds = PrefsSetHelper.getStringSet(sharedPreferences, "snooze_ids", new HashSet<String>());
            Logger.info(TAG, "saveSnoozeAlert()--->old snoozedIds:" + snoozedIds.toString());
            // The id joins the set and its time goes under its own key in the same apply, so
            // isSnoozed and the stored time change together.
            snoozedIds.add(Integer.toString(alarmId));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            PrefsSetHelper.putStringSet(editor, "snooze_ids", snoozedIds);
            editor.putLong(snoozeKey(alarmId), alertTime);
            editor.apply();
            Set<String> newSnoozedIds = PrefsSetHelper.getStringSet(sharedPreferences, "snooze_ids", new HashSet<String>());
            Logger.info(TAG, "saveSnoozeAlert()--->new snoozedIds:" + newSnoozedIds.toString());
        }
        // apply updates the in-memory preferences at once, so the rescheduling below already sees
        // this snooze.
        setNextAlert(context);
    }

    public static String getFormattedAlarmTime(Context context, int hours, int minutes, DaysOfWeek daysOfWeek)
    {
        Calendar occurrence = getNextOccurrence(hours, minutes, daysOfWeek);
        return formatTime(context, occurrence);
    }
    
    public static void setNextAlert(final Context context)
    {
        Logger.debug(TAG, "setNextAlert()--->start");
        // null means no enabled or snoozed alarm is still in the future.
        Alarm alarm = calculateNextAlert(context);
        if (alarm != null)
        {
            enableAlert(context, alarm, alarm.alarmTime);
        }

        else
        {
            disableAlert(context);
        }
        Logger.debug(TAG, "setNextAlert()--->end");
    }

    private static void enableAlert(Context context, final Alarm alarm, final long atTimeInMillis)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.telrelix.alarmclock.ALARM_ALERT");
        Parcel parcel = Parcel.obtain();
        // The alarm travels as raw parcel bytes instead of a Parcelable extra, so the receiver has
        // to unmarshal them to rebuild the Alarm.
        alarm.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent.putExtra("intent.extra.alarm_raw", parcel.marshall());
        parcel.recycle();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any alert already pending, so at most
        // one alert is armed at a time.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        sendAlarmChangedBroadcast(context, true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(atTimeInMillis);
        String timeString = formatNextAlertTime(context, calendar);
        // Publishes the formatted time, for example "Mon 7:05 AM", in the system setting
        // next_alarm_formatted.
        setNextAlarmFormatted(context, timeString);
        Logger.debug(TAG, "enableAlert()--->alarm["+alarm.id +"]"+ alarm.message + " atTime:" + timeString);
    }

    private static void disableAlert(Context context)
    {
        Logger.debug(TAG, "disableAlert()");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same action and request code 0 as in enableAlert, so this matches the pending alert.
        // Extras play no part in the match.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent("com.telrelix.alarmclock.ALARM_ALERT"), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(sender);
        sendAlarmChangedBroadcast(context, false);
        // An empty string clears the published next-alarm text.
        setNextAlarmFormatted(context, "");
    }

    private static void enableAlarmInternal(Context context, final Alarm alarm, boolean enabled)
    {
        // A null alarm, such as one looked up by an id with no row, is ignored.
        if (alarm != null)
        {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(2);
            values.put("enabled", enabled ? 1 : 0);

            // Clear the snooze if the id matches.
            if (enabled)
            {
                // Enabling a one-shot alarm stores its freshly computed time; a repeating one
                // stores 0, as toContentValues does.
                long alarmTime = 0;
                if (!alarm.daysOfWeek.isRepeating())
                {
                    alarmTime = computeAlarmTime(alarm);
                }
                values.put("alarmtime", alarmTime);
            }
            else
            {
                // Disabling drops any pending snooze, including its notification.
                cancelSnoozeIfSet(context, alarm.id);
            }

            resolver.update(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, alarm.id), values, null, null);
            Logger.debug(TAG, "enableAlarmInternal()--->alarm["+alarm.id +"]"+ alarm.message+",enable:" + enabled);
        }
    }
    
    private static void setNextAlarmFormatted(Context context, String timeString)
    {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putString(resolver, "next_alarm_formatted", timeString);
    }

    private static void sendAlarmChangedBroadcast(Context context, boolean enabled)
    {
        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        // Receivers read alarmSet to learn whether an alert is now armed.
        intent.putExtra("alarmSet", enabled);
        context.sendBroadcast(intent);
    }
    
    public static Alarm getAlarmById(ContentResolver resolver, int id)
    {
        Alarm alarm = null;
        Uri uri = ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, id);
        // Returns null when the query yields no cursor or no row; the cursor is closed either way.
        Cursor cursor = resolver.query(uri, AlarmColumns.PROJECTION, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    public static long computeAlarmTime(Alarm alarm)
    {
        return getNextOccurrence(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
    }

    public static Calendar getNextOccurrence(int hours, int minutes, DaysOfWeek daysOfWeek)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // Set the date to today, but we will update it as needed
        // If the alarm time has already passed, it's the next occurrence
        // Otherwise, if day of week is repeated, it's the next occurrence, as well
        if ((hours < currentHour) || (hours == currentHour && minutes <= currentMinute))
        {
            // Trace at 08:30: an alarm for 07:15, or for 08:30 itself, moves to tomorrow, because
            // a time equal to the current minute counts as passed; 08:45 stays today.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are zeroed so the result lands exactly on the minute.
        calendar.set(Calendar.MILLISECOND, 0);

        // daysUntil is given the chosen date; only a positive count moves it forward by that many
        // days, so 0 keeps the date.
        int dayOfWeek = daysOfWeek.daysUntil(calendar);
        if (dayOfWeek > 0)
        {
            calendar.add(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        return calendar;
    }

    private static Cursor queryEnabledAlarms(ContentResolver resolver)
    {
        // Only rows with enabled=1; calculateNextAlert gathers snoozed alarms separately.
        return resolver.query(AlarmColumns.CONTENT_URI, AlarmColumns.PROJECTION, "enabled=1", null, null);
    }

    private static Alarm calculateNextAlert(final Context context)
    {
        Logger.debug(TAG, "calculateNextAlert()-------->start");
        // Starts at Long.MAX_VALUE so the first alarm still in the future becomes the candidate.
        long minTime = Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        Alarm nextAlarm = null;
        SharedPreferences snoozePreferences = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
        // The set merges snoozed alarms with enabled rows before a single pass picks the earliest.
        Set<Alarm> alarms = new HashSet<Alarm>();

        // Get the snoozed alarms
        Set<String> snoozedIds = PrefsSetHelper.getStringSet(snoozePreferences, "snooze_ids", new HashSet<String>());
        Logger.debug(TAG, "calculateNextAlert() snoozedIds\ufffd\ufffd" + snoozedIds.toString());
        for (String snoozedId:snoozedIds)
        {
            // Each stored id has to parse as an integer, or parseInt throws.
            int alarmId = Integer.parseInt(snoozedId);
            Alarm snoozedAlarm = getAlarmById(context.getContentResolver(), alarmId);
            alarms.add(snoozedAlarm);
        }

        // Get the other alarms
        Cursor cursor = queryEnabledAlarms(context.getContentResolver());
        Logger.debug(TAG, "calculateNextAlert() avaliable alarm count:" + cursor.getCount());
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Alarm alarm = new Alarm(cursor);
                        alarms.add(alarm);
                    } while (cursor.moveToNext());
                }
            }
            finally
            {
                cursor.close();
            }
        }

        for (Alarm alarm:alarms)
        {
            // Repeating alarms get a fresh time; one-shot alarms keep the alarmTime their Alarm
            // object already holds.
            if (alarm.daysOfWeek.isRepeating())
            {
                alarm.alarmTime = computeAlarmTime(alarm);
            }

            // watch out for snoozes
            updateAlarmTimeForSnooze(snoozePreferences, alarm);

            // Disable the alarm if its time has already passed
            now = System.currentTimeMillis();
            // A passed alarm is disabled, and enableAlarmInternal also drops its snooze, so later
            // passes no longer gather it.
            if (alarm.alarmTime < now)
            {
                Logger.debug(TAG, "Disabling expired alarm ["+alarm.id +"]"+ alarm.message + " set for " + getFormattedAlarmTime(context, alarm.hour, alarm.minutes, alarm.daysOfWeek));
                enableAlarmInternal(context, alarm, false);
                continue;
            }

            // Strict < keeps the first of equal times met in iteration order, and a HashSet does
            // not fix that order.
            if (alarm.alarmTime < minTime)
            {
                minTime = alarm.alarmTime;
                nextAlarm = alarm;
            }
        }
        Logger.debug(TAG, "calculateNextAlert()-------->end");
        return nextAlarm;
    }

    public static void cancelSnoozeIfSet(Context context, final int alarmId)
    {
        SharedPreferences prefs = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
        // Does nothing when the id is not in the snooze set.
        if (isSnoozed(prefs, alarmId))
        {
            clearSnooze(context, prefs, alarmId);
        }
    }

    public static void disableExpiredAlarms(Context context)
    {
        Cursor cursor = queryEnabledAlarms(context.getContentResolver());
        long now = System.currentTimeMillis();
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    Alarm alarm = new Alarm(cursor);
                    // alarmTime 0 marks a repeating alarm, so only one-shot alarms already past
                    // are disabled here; this method does not call setNextAlert.
                    if (alarm.alarmTime != 0 && alarm.alarmTime < now)
                    {
                        Logger.debug(TAG, "Disabling expired alarm set for " + getFormattedAlarmTime(context, alarm.hour, alarm.minutes, alarm.daysOfWeek));
                        enableAlarmInternal(context, alarm, false);
                    }
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public static void deleteAlarm(Context context, int alarmId)
    {
        // -1 is the no-alarm id and is ignored before anything is touched.
        if (alarmId == -1) return;

        ContentResolver contentResolver = context.getContentResolver();
        // Remove the snooze alarm
        cancelSnoozeIfSet(context, alarmId);
        // Delete the alarm from the database
        contentResolver.delete(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, alarmId),
                "", null);
        // Recalculate the next alert if necessary
        setNextAlert(context);
    }

    private static void clearSnoozeIfNeeded(Context context, long alarmTime)
    {
        SharedPreferences snoozePreferences = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
        Set<String> snoozedIds = PrefsSetHelper.getStringSet(snoozePreferences, "snooze_ids", new HashSet<String>());

        // Example: saving an alarm for 07:00 while id 3 is snoozed until 07:10 clears that snooze;
        // a snooze with no stored time reads as 0 and is kept.
        for (String snoozedId : snoozedIds)
        {
            // Clear the snooze if this alarm fires before the snooze time.
            if (alarmTime < snoozePreferences.getLong(snoozeKey(snoozedId), 0))
            {
                int alarmId = Integer.parseInt(snoozedId);
                Logger.info(TAG, "clearSnoozeIfNeeded()->clearSnoozePreference alarmId:"+alarmId);
                clearSnooze(context, snoozePreferences, alarmId);
            }
        }
    }

    private static void clearAllSnoozes(Context context, SharedPreferences snoozePreferences)
    {
        // Cancels each snoozed alarm's notification, whose id is the alarm id, then removes every
        // time key and the id set in one apply.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> snoozedIds = PrefsSetHelper.getStringSet(snoozePreferences, "snooze_ids", new HashSet<String>());
        SharedPreferences.Editor editor = snoozePreferences.edit();
        for (String snoozedId : snoozedIds)
        {
            nm.cancel(Integer.parseInt(snoozedId));
            editor.remove(snoozeKey(snoozedId));
        }
        editor.remove("snooze_ids");
        editor.apply();
    }

    private static boolean updateAlarmTimeForSnooze(SharedPreferences snoozePreferences, Alarm alarm)
    {
        // Returns true when the snooze time replaced the alarm's time; calculateNextAlert ignores
        // the result.
        boolean alarmUpdated = false;
        if (isSnoozed(snoozePreferences, alarm.id))
        {
            // A missing time reads as -1, which is in the past, so calculateNextAlert then
            // disables that alarm.
            alarm.alarmTime = snoozePreferences.getLong(snoozeKey(alarm.id), -1);
            Logger.debug(TAG, "updateAlarmTimeForSnooze()--->modify alarm[" + alarm.id + "]" + alarm.message);
            alarmUpdated = true;
        }
        else
        {
            Logger.debug(TAG, "updateAlarmTimeForSnooze()--->no need to modify alarm[" + alarm.id + "]" + alarm.message);
        }
        return alarmUpdated;
    }

    private static void clearSnooze(Context context, SharedPreferences snoozePreferences, int alarmId)
    {
        String alarmStr = Integer.toString(alarmId);
        Set<String> snoozedIds = PrefsSetHelper.getStringSet(snoozePreferences, "snooze_ids", new HashSet<String>());
        // The notification is cancelled only for ids in the set, but the set and the time key are
        // rewritten either way.
        if (snoozedIds.contains(alarmStr))
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(alarmId);
        }
        SharedPreferences.Editor editor = snoozePreferences.edit();
        snoozedIds.remove(alarmStr);
        PrefsSetHelper.putStringSet(editor, "snooze_ids", snoozedIds);
        editor.remove(snoozeKey(alarmStr));
        editor.apply();
    }

    private static boolean isSnoozed(SharedPreferences snoozePreferences, int alarmId)
    {
        Set<String> snoozedIds = PrefsSetHelper.getStringSet(snoozePreferences, "snooze_ids", null); // Use null as default to detect if Snooze prefs not yet set.
        return snoozedIds != null && snoozedIds.contains(Integer.toString(alarmId));
    }

    private static String snoozeKey(String id)
    {
        // Id 12, for example, gives the key "snooze_time12".
        return "snooze_time" + id;
    }

    private static String snoozeKey(int id)
    {
        return snoozeKey(Integer.toString(id));
    }
}
