/*
 * Left sliding menu that shows a time-of-day greeting and four items. The host activity must be an
 * OnClickListener, and MenuClickListener sends most item taps to it. The greeting is set once when
 * the activity is created, fades out when the menu closes and fades back in when it opens.
 * Analytics page tracking brackets each resume and pause.
 */
package com.telrelix.alarmclock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.avzaker.alarmclock.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telrelix.alarmclock.helper.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MenuFragment extends SherlockFragment implements SlidingMenu.OnCloseListener,
		SlidingMenu.OnOpenedListener {

	private View alarmListItem = null, timerListItem = null, settingItem = null, supportUsItem = null;

	private TextView greetingView = null;
	/**
	 * Host activity, assigned in onAttach; MenuClickListener forwards most taps to it.
	 */
	OnClickListener menuClickListener = null;

	private OnClickListener itemClickListener = new MenuClickListener(this);

	/**
	 * Splits the 24-hour clock into 5-10 morning, 11-12 noon, 13-17 afternoon, and 18-23 plus 0-4
	 * evening; HOUR_OF_DAY is 0-23, so every hour gets a text. For example, 12:30 gives hour 12
	 * and the noon text.
	 */
	private void updateGreeting() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);

		if (hour >= 5 && hour < 11)
			greetingView.setText(R.string.good_morning);

		else if (hour >= 11 && hour < 13)
			greetingView.setText(R.string.good_noon);

		else if (hour >= 13 && hour < 18)
			greetingView.setText(R.string.good_afternoon);

		else if (hour >= 18 && hour < 24 || hour >= 0 && hour < 5)
			greetingView.setText(R.string.good_evening);
	}

	@Override
	public void onClose() {
		// The fade-out starts before the view is hidden, so the animation still plays as the view
		// turns invisible.
		greetingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
		greetingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onOpened() {
		// Fades in only if a previous close hid the greeting, so repeated opens don't restart the
		// animation.
		if (greetingView.getVisibility() != View.VISIBLE) {
			greetingView.setVisibility(View.VISIBLE);
			greetingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.log("MenuFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// Runs after onViewCreated, so greetingView is already set; the greeting is not refreshed
		// on later resumes.
		updateGreeting();
	}

	@Override
	public void onAttach(Activity activity) {
		Logger.log("MenuFragment", "onAttach");

		// Failing here reports a wrong host at attach time rather than at the first tap.
		if (!(activity instanceof OnClickListener)) {
			throw new ClassCastException("Host activity must implement " + OnClickListener.class.getName());
		}
		this.menuClickListener = (OnClickListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log("MenuFragment", "onCreateView");
		return inflater.inflate(R.layout.slidingmenu, container, false);
	}

	@Override
	public void onDetach() {
		Logger.log("MenuFragment", "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Logger.log("MenuFragment", "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("sliding_menu_left");
	}

	@Override
	public void onResume() {
		Logger.log("MenuFragment", "onResume");
		super.onResume();
		MobclickAgent.onPageStart("sliding_menu_left");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.log("MenuFragment", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		// greetingView is read by updateGreeting, onClose() and onOpened().
		greetingView = (TextView) view.findViewById(R.id.tv_greet);
		alarmListItem = view.findViewById(R.id.sm_alarmlist);
		timerListItem = view.findViewById(R.id.sm_timerlist);
		settingItem = view.findViewById(R.id.sm_setting);
		supportUsItem = view.findViewById(R.id.sm_support_us);

		alarmListItem.setOnClickListener(itemClickListener);
		timerListItem.setOnClickListener(itemClickListener);
		settingItem.setOnClickListener(itemClickListener);
		supportUsItem.setOnClickListener(itemClickListener);
	}
}
