/*
 * Segmented selector that paints mCount equal-width cells across its width, filling the cell at
 * mPosition and outlining the others, each with its name centred. init supplies the count and
 * names and draw() lays the view out again; height comes from initButtonHeight in dp. A lifted
 * finger maps its x position to a cell, selects it and calls onChange; setPosition selects without
 * calling the listener.
 */
package com.norveno.fit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Segmented control: a row of named segments of equal width, the selected one filled.
 * A tap selects the segment under it and calls onChange.
 */
public class RadioSelectorView extends View {

	public interface OnChangeListener {
		void onChange();
	}

	/**
	 * One colour serves the outlines, the selected fill and the text of unselected cells.
	 */
	private static final int COLOR = Color.rgb(0x1e, 0x88, 0xe5);

	/**
	 * While this is 0, onDraw paints nothing and taps are ignored, so init must come first.
	 */
	private int mCount = 0;
	/**
	 * May hold fewer names than mCount; cells past its end or with a null name get no text.
	 */
	private String[] mNames = new String[0];
	private int mPosition = 0;
	private int mButtonHeight = 35;
	private OnChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadioSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores only; nothing is redrawn until draw() or another invalidate.
	 */
	public void init(int count, String[] names) {
		mCount = count;
		mNames = names;
	}

	/**
	 * Not range-checked: a position outside 0 to mCount-1 leaves every cell outlined.
	 */
	public void setPosition(int position) {
		mPosition = position;
		invalidate();
	}

	public int getPosition() {
		return mPosition;
	}

	// height of the row in dp
	public void initButtonHeight(int height) {
		mButtonHeight = height;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	// Lays the segments out again after init, setPosition or initButtonHeight.
	public void draw() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// dp to pixels: the default 35 dp at density 2 gives 70 px.
		int h = (int) (mButtonHeight * getResources().getDisplayMetrics().density);
		// Width is whatever the parent offers; only the height is computed here.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount <= 0) {
			return;
		}
		// Float division keeps cells even: 301 px over 3 cells gives 100.33 px each, with no
		// leftover column.
		float w = (float) getWidth() / mCount, h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeWidth(density);
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(COLOR);
			mPaint.setStyle(i == mPosition ? Paint.Style.FILL : Paint.Style.STROKE);
			// Each rectangle is inset by half the stroke width so the stroke stays inside the view
			// and inside its own cell.
			canvas.drawRect(i * w + density / 2, density / 2, (i + 1) * w - density / 2, h - density / 2, mPaint);
			if (i < mNames.length && mNames[i] != null) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(i == mPosition ? Color.WHITE : COLOR);
				// ascent is negative, so subtracting half of descent plus ascent moves the
				// baseline down enough to centre the glyphs vertically in the cell.
				canvas.drawText(mNames[i], i * w + w / 2, h / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mCount > 0 && getWidth() > 0) {
			// Cell under the finger: x 250 on a 300 px view with 3 cells gives 250*3/300 = 2.
			int i = (int) (event.getX() * mCount / getWidth());
			// Clamped because x can equal the width, giving mCount, or go past either edge.
			setPosition(Math.max(0, Math.min(mCount - 1, i)));
			if (mListener != null) {
				// Called on every tap, including a tap on the cell already selected.
				mListener.onChange();
			}
		}
		return true;
	}
}
