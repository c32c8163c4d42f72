/*
 * Routes sliding menu taps. The alarm list, timer list and support items go to the host activity's
 * click listener, which MenuFragment captured, and settings opens SettingsActivity here with the
 * open animations. Other ids are ignored.
 */
package com.telrelix.alarmclock.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.avzaker.alarmclock.R;
import com.telrelix.alarmclock.activity.SettingsActivity;

class MenuClickListener implements OnClickListener {

	final MenuFragment menuFragment;

	MenuClickListener(MenuFragment menuFragment) {
		this.menuFragment = menuFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sm_alarmlist:
			// The same View is forwarded so the host can tell the items apart by id.
			menuFragment.menuClickListener.onClick(v);
			break;

		case R.id.sm_timerlist:
			menuFragment.menuClickListener.onClick(v);
			break;

		case R.id.sm_setting:
			menuFragment.startActivity(new Intent(menuFragment.getActivity(), SettingsActivity.class));
			menuFragment.getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
			break;

		case R.id.sm_support_us:
			menuFragment.menuClickListener.onClick(v);
			break;
		default:
			break;
		}
	}
}
