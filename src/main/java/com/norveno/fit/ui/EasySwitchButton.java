/*
 * Two-state button that draws one of two images stretched over its whole area, chosen by mOpened.
 * The constructor reads the two images from layout attributes or falls back to defaults. A finger
 * lifted on the view goes through performClick, which flips the state, repaints and then calls the
 * listener with the new state. setStatus changes only the state and the picture, so code can set
 * the initial state without triggering the listener.
 */
package com.norveno.fit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norveno.fit.R;

/**
 * On/off button drawn from the switch_on or switch_off image (toggle_btn_checked and
 * toggle_btn_unchecked unless the layout names others). A tap toggles it and then tells the
 * listener; setStatus does not.
 */
public class EasySwitchButton extends View {

	public interface OnOpenedListener {
		void onChecked(View v, boolean isOpened);
	}

	/**
	 * Starts off; performClick and setStatus are the only writers.
	 */
	private boolean mOpened = false;
	private OnOpenedListener mListener;
	private Drawable mOn, mOff;

	public EasySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasySwitchButton);
		// getResourceId returns the fallback when the layout leaves the attribute unset.
		mOn = context.getDrawable(a.getResourceId(R.styleable.EasySwitchButton_switch_on, R.drawable.toggle_btn_checked));
		mOff = context.getDrawable(a.getResourceId(R.styleable.EasySwitchButton_switch_off, R.drawable.toggle_btn_unchecked));
		// Both ids are read before recycling, since a TypedArray must not be used after recycle.
		a.recycle();
		setClickable(true);
	}

	public void setOnCheckChangedListener(OnOpenedListener listener) {
		mListener = listener;
	}

	/**
	 * Reports the current state, whether it came from a tap or from setStatus.
	 */
	public boolean getStatue() {
		return mOpened;
	}

	public void setStatus(boolean opened) {
		mOpened = opened;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both states take the on image's intrinsic size; resolveSize keeps it unless the parent's
		// spec is exact or smaller.
		setMeasuredDimension(resolveSize(mOn.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(mOn.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = mOpened ? mOn : mOff;
		d.setBounds(0, 0, getWidth(), getHeight());
		d.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The state flips only on ACTION_UP; returning true for every action claims ACTION_DOWN,
		// without which the UP would not arrive.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value.
		setStatus(!mOpened);
		if (mListener != null) {
			mListener.onChecked(this, mOpened);
		}
		// The super call runs any OnClickListener and the accessibility click event after the
		// toggle.
		return super.performClick();
	}
}
