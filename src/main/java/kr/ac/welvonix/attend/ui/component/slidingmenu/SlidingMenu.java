package kr.ac.welvonix.attend.ui.component.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu behind the activity content. Opening slides the content aside so that behindOffset of it stays visible
 * next to the menu; a tap on that part or showContent() slides it back.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;                  // setMode: menu on the left
	public static final int RIGHT = 1;                 // setMode: menu on the right
	public static final int TOUCHMODE_MARGIN = 0;      // setTouchModeAbove: a drag from the edge opens the menu
	public static final int TOUCHMODE_FULLSCREEN = 1;  // a drag anywhere opens it, any other value none
	public static final int SLIDING_CONTENT = 1;       // attachToActivity: slides the content view, 0 the window's

	private final FrameLayout behind;
	private final int touchSlop;
	private final int marginThreshold;
	private View content;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float behindScrollScale;
	private float fadeDegree;
	private boolean menuShowing;
	private float open;
	private ValueAnimator animator;
	private boolean tracking;
	private boolean dragging;
	private float downX;
	private float downOpen;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		updateBehindLayout();
	}

	public void setMode(int mode) {
		this.mode = mode;
		updateBehindLayout();
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		applyOpen(open);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		applyOpen(open);
	}

	/** Moves the activity's content (or with slideStyle 0 its whole window content) into this view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_CONTENT ? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		View view = parent.getChildAt(0);
		parent.removeView(view);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// An opaque background keeps the menu from showing through the content.
		if (view.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			view.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		content = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyOpen(open);
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, null));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			menuShowing = true;
			slideTo(1f, true);
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slideTo(0f, animate);
	}

	private void updateBehindLayout() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		lp.leftMargin = mode == LEFT ? 0 : behindOffset;
		lp.rightMargin = mode == LEFT ? behindOffset : 0;
		behind.requestLayout();
		applyOpen(open);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(float target, boolean animate) {
		if (animator != null) animator.cancel();
		if (!animate) {
			applyOpen(target);
			return;
		}
		animator = ValueAnimator.ofFloat(open, target).setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				applyOpen((Float) a.getAnimatedValue());
			}
		});
		animator.start();
	}

	/** fraction 0 shows only the content, 1 the whole menu. */
	private void applyOpen(float fraction) {
		open = fraction;
		int direction = mode == LEFT ? 1 : -1;
		if (content != null) content.setTranslationX(direction * fraction * menuWidth());
		behind.setTranslationX(-direction * (1f - fraction) * menuWidth() * behindScrollScale);
		behind.setAlpha(1f - fadeDegree * (1f - fraction));
		behind.setVisibility(fraction > 0f ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyOpen(open);
	}

	private boolean isOnContent(float x) {
		return content != null && x >= content.getLeft() + content.getTranslationX() && x < content.getRight() + content.getTranslationX();
	}

	private boolean canOpenFrom(float x) {
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) return true;
		if (touchModeAbove != TOUCHMODE_MARGIN) return false;
		return mode == LEFT ? x <= marginThreshold : x >= getWidth() - marginThreshold;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downOpen = open;
			dragging = false;
			tracking = content != null && (menuShowing ? isOnContent(downX) : canOpenFrom(downX));
			// While the menu is open, touches on the visible content close it instead of reaching the content.
			return tracking && menuShowing;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !dragging && Math.abs(ev.getX() - downX) > touchSlop) dragging = true;
			if (dragging && menuWidth() > 0) {
				if (animator != null) animator.cancel();
				int direction = mode == LEFT ? 1 : -1;
				applyOpen(Math.max(0f, Math.min(1f, downOpen + direction * (ev.getX() - downX) / menuWidth())));
			}
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging ? open < 0.5f : tracking && menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			} else if (dragging) {
				menuShowing = true;
				slideTo(1f, true);
			}
			tracking = dragging = false;
			return true;
		}
		return false;
	}
}
