/*
 * Stand-in for the simonvt TimePicker's OnTimeChangedListener, under its short name.
 */
package net.simonvt.timepicker;

public interface c {
	/** Called whenever the picker's hour, minute or second changes. */
	void a(TimePicker view, int hourOfDay, int minute, int second);
}
