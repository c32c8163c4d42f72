/*
 * Stores a string set in SharedPreferences as one string, with "&" after each element, and reads
 * it back by splitting on "&". For example, {"a","b"} is stored as "a&b&", in HashSet order.
 */
package com.telrelix.alarmclock.helper;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PrefsSetHelper {
	public static SharedPreferences.Editor putStringSet(
			SharedPreferences.Editor editor, String key, Set<String> value) {
		
		// A null set writes nothing, so any earlier value stays; an empty set is stored as "".
		if (value != null) {
			String values = "";
			for (Object v : value.toArray()) {
				values += v.toString();
				values += "&";
			}
			editor.putString(key, values);
			return editor;
		}

		return editor;

	}

	public static Set<String> getStringSet(SharedPreferences preferences,
			String key, Set<String> defaultReturnValue) {
		// The default comes back only when the key is missing. A stored "" gives an empty set.
		String returnString = preferences.getString(key, null);
		if (returnString != null) {

			String[] args = returnString.split("&");
			Set<String> set = new HashSet<String>();

			for (String arg : args) {
				// Skips the empty pieces that split leaves. An element that contained "&" comes
				// back as separate elements.
				if (!arg.isEmpty()) {
					set.add(arg);
				}
			}

			Logger.info("SharedPreferencesProxy", "getStringSet()--->"
					+ returnString);

			return set;

		}

		return defaultReturnValue;

	}


}
