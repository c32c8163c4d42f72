/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a small working menu that holds the
 * activity's content ("above") over a menu layout ("behind") and slides the content aside.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int DURATION = 250;

	private View above = null;
	private View behind = null;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private Drawable shadow = null;
	private boolean menuShowing = false;
	private boolean slidingEnabled = true;
	private OnOpenedListener openedListener = null;
	private OnCloseListener closedListener = null;

	/** Told when the menu has opened. */
	public interface OnOpenedListener {
		void onOpened();
	}

	/** Told when the menu has closed. */
	public interface OnCloseListener {
		void onClose();
	}

	private final int touchSlop;
	/** Width of the edge strip that starts a swipe in TOUCHMODE_MARGIN. */
	private final int marginWidth;
	private float downX, downY;
	private boolean swiped = false;

	/** Redraws the shadow while the content slides. */
	private final ValueAnimator.AnimatorUpdateListener redraw = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			invalidate();
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * SLIDING_WINDOW moves the decor view's child (content and action bar) into this menu and puts
	 * the menu in its place; SLIDING_CONTENT does the same with the content view's first child.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_CONTENT
				? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		View content = parent.getChildAt(0);
		if (slideStyle == SLIDING_WINDOW && content.getBackground() == null) {
			// The content must be opaque to cover the menu.
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		parent.removeView(content);
		parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the layout as the menu, under the content, hidden until the menu is shown. */
	public void setMenu(int layoutRes) {
		if (behind != null) {
			removeView(behind);
		}
		behind = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		addView(behind, 0);
		updateBehindParams();
	}

	public void setTouchModeAbove(int touchMode) {
		// Any mode other than TOUCHMODE_FULLSCREEN acts as the margin mode here, so the library's
		// TOUCHMODE_NONE (2) would not stop swiping.
		touchModeAbove = touchMode;
	}

	/** The side the menu sits on; this stand-in has only LEFT. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			// The library also takes RIGHT and LEFT_RIGHT.
			throw new IllegalArgumentException("only LEFT is supported");
		}
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The width of content that stays in view while the menu is shown. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		updateBehindParams();
		placeAbove(false);
	}

	/** The menu's fade while it slides in: not drawn by this stand-in. */
	public void setFadeDegree(float degree) {
	}

	/** How far the menu moves along with the content: not drawn by this stand-in. */
	public void setBehindScrollScale(float scale) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closedListener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Shows the menu; the state and the opened listener change at once, only the slide is animated. */
	public void showMenu(boolean animate) {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		if (behind != null) {
			behind.setVisibility(VISIBLE);
		}
		placeAbove(animate);
		if (openedListener != null) {
			// The library calls onOpened only once the slide has finished.
			openedListener.onOpened();
		}
	}

	/** Shows the content; the menu is hidden and the closed listener called at once. */
	public void showContent(boolean animate) {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		if (behind != null) {
			behind.setVisibility(INVISIBLE);
		}
		placeAbove(animate);
		if (closedListener != null) {
			closedListener.onClose();
		}
	}

	private int distance() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Keeps the menu out from under the strip of content that stays in view. */
	private void updateBehindParams() {
		if (behind == null) {
			return;
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
	}

	/** Moves the content to where the current state wants it. */
	private void placeAbove(boolean animate) {
		if (above == null) {
			return;
		}
		float target = menuShowing ? distance() : 0f;
		above.animate().cancel();
		if (animate) {
			above.animate().translationX(target).setDuration(DURATION).setUpdateListener(redraw);
		} else {
			above.setTranslationX(target);
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeAbove(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow == null || above == null || above.getTranslationX() == 0f) {
			return;
		}
		int edge = (int) (above.getLeft() + above.getTranslationX());
		shadow.setBounds(edge - shadowWidth, above.getTop(), edge, above.getBottom());
		shadow.draw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slidingEnabled && track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		track(ev);
		return true;
	}

	/**
	 * Follows one gesture: a horizontal drag past the touch slop to the right opens the menu, one to
	 * the left closes it. Returns true once the gesture has done so.
	 */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (swiped || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
				break;
			}
			if (dx > 0 && !menuShowing && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= marginWidth)) {
				swiped = true;
				// A drag past the slop snaps the menu fully open, whereas in the library the
				// content follows the finger while dragging.
				showMenu(true);
			} else if (dx < 0 && menuShowing) {
				swiped = true;
				showContent(true);
			}
			break;
		default:
		}
		return swiped;
	}
}
