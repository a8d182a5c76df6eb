/*
 * On/off switch drawn as a background for the current state with a square thumb, as tall as the
 * view, at the right edge when on and the left edge when off. A lifted finger goes through
 * performClick, which flips mStatus, repaints and then reports the new state to the listener as 1
 * or 0. setStatus changes the state without the listener, for setting it from saved values.
 */
package com.norveno.fit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norveno.fit.R;

/**
 * On/off switch: the on or off background with the thumb at the right (on) or left (off).
 * A tap toggles it and then tells the listener; setStatus does not.
 */
public class SlideSwitch extends View {

	public interface OnSwitchChangedListener {
		// status is 1 for on, 0 for off
		void onSwitchChanged(SlideSwitch obj, int status);
	}

	private boolean mStatus = false;
	private OnSwitchChangedListener mListener;
	private Drawable mBgOn, mBgOff, mThumb;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The three images are fixed resources; unlike EasySwitchButton, no layout attributes are
		// read.
		mBgOn = context.getDrawable(R.drawable.bg_switch_on);
		mBgOff = context.getDrawable(R.drawable.bg_switch_off);
		mThumb = context.getDrawable(R.drawable.switch_thumb);
		setClickable(true);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	public boolean getStatus() {
		return mStatus;
	}

	public void setStatus(boolean on) {
		mStatus = on;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both states take the on background's intrinsic size, reduced if the parent's spec
		// demands.
		setMeasuredDimension(resolveSize(mBgOn.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(mBgOn.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Drawable bg = mStatus ? mBgOn : mBgOff;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		// Thumb is h by h: on a 100 by 40 view it spans 60 to 100 when on and 0 to 40 when off;
		// max and min keep it inside a view narrower than it is tall.
		int left = mStatus ? Math.max(0, w - h) : 0;
		mThumb.setBounds(left, 0, Math.min(w, left + h), h);
		mThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP toggles; returning true keeps the gesture so the UP arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		// Flipped before the listener runs, so the listener sees the new state.
		setStatus(!mStatus);
		if (mListener != null) {
			mListener.onSwitchChanged(this, mStatus ? 1 : 0);
		}
		return super.performClick();
	}
}
