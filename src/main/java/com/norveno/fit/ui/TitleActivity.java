/*
 * Base screen that wraps each subclass layout in a shared title bar. onCreate installs
 * activity_title through the superclass and keeps its title text, content frame and two buttons.
 * The setContentView overrides then put the subclass's layout into that frame instead of replacing
 * the whole window, and setTitle copies the title into the bar. Both buttons route through onClick
 * to onBackward and onForward, which subclasses override.
 */
package com.norveno.fit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveno.fit.R;

/**
 * Screen with a title bar (back button, title, hidden forward button) above a content frame.
 * setContentView puts the subclass's layout into that frame.
 */
public class TitleActivity extends Activity implements View.OnClickListener {

	private TextView mTitleTextView;
	private Button mBackwardButton;
	private Button mForwardButton;
	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The superclass call is needed because this class's own setContentView writes into
		// mContentLayout, which is still null here.
		super.setContentView(R.layout.activity_title);
		mTitleTextView = (TextView) findViewById(R.id.text_title);
		mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
		mBackwardButton = (Button) findViewById(R.id.button_backward);
		mForwardButton = (Button) findViewById(R.id.button_forward);
		// Both buttons report to onClick, which dispatches by view id.
		mBackwardButton.setOnClickListener(this);
		mForwardButton.setOnClickListener(this);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
	 */
	protected void showBackwardView(int backwardResid, boolean show) {
		mBackwardButton.setText(backwardResid);
		mBackwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Default back action closes the screen; subclasses can override it.
	 */
	protected void onBackward(View backwardView) {
		finish();
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	protected void onForward(View forwardView) {
	}

	// Activity.setTitle(int) comes here too.
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// mTitleTextView exists only after onCreate, so a subclass must call setTitle after
		// super.onCreate.
		mTitleTextView.setText(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Cleared first so a second call replaces the content rather than stacking it.
		mContentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContentLayout);
		// Tells the activity its content changed, the notification Activity's own setContentView
		// gives.
		onContentChanged();
	}

	@Override
	public void setContentView(View view) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view);
		onContentChanged();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view, params);
		onContentChanged();
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons are ignored, so views that subclasses give this listener
		// do nothing here.
		switch (v.getId()) {
		case R.id.button_backward:
			onBackward(v);
			break;
		case R.id.button_forward:
			onForward(v);
			break;
		default:
			break;
		}
	}
}
