/*
 * Shows a web page whose address comes in the launching intent's "url" extra, or shows a toast and
 * closes when that extra is missing.
 */
package org.selnezo.ydh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

public class CJBGDActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cjbgd);
		Intent i = getIntent();
		String url = i.getStringExtra("url");
		if( url != null )
		{
			WebView wv = (WebView)findViewById(R.id.webView1);
			wv.loadUrl(url);
		}
		else
		{
			Toast.makeText(this, "No input!", Toast.LENGTH_LONG).show();
			// Closes the screen at once so no empty web view is left open.
			finish();
		}
	}

}
