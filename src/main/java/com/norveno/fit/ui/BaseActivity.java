package com.norveno.fit.ui;

import android.app.Activity;
import android.view.View;

/**
 * Plain screen whose subclass handles its views' clicks in onClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
}
