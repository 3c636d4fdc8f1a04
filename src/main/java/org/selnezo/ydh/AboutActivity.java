package org.selnezo.ydh;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen, opened from the action bar's menu.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

}
