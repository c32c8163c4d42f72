/*
 * A single callback that DismissButton calls on each click.
 */
package com.telrelix.alarmclock.widget;

/**
 * Told when the user dismisses an alert with a DismissButton.
 */
public interface DismissListener {

	void onDismiss();
}
