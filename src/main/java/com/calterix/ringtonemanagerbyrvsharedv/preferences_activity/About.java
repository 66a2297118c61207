/*
 * Shows the about screen and, when one text view is tapped, a dialog that renders a bundled HTML
 * license page in a WebView. The shared webViewClient makes a link tapped in that page open
 * through an ACTION_VIEW intent in another app instead of loading inside the dialog.
 */
package com.calterix.ringtonemanagerbyrvsharedv.preferences_activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.ToolbarActivity;
import app.util.AppUtils;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class About extends ToolbarActivity {

	/**
	* Simple WebViewClient.
	*/

	public WebViewClient webViewClient = new WebViewClient() {
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The status bar color is set before super.onCreate, and only on Lollipop or later.
		if (AppUtils.isLollipopOrLater())
			getWindow().setStatusBarColor(Color.WHITE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		AppCompatTextView textView = findViewById(R.id.RV_TextView2);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new WebView is built on each tap, so every dialog loads the page afresh.
				WebView webView = new WebView(About.this);
				webView.loadUrl("file:///android_asset/opensource_license.html");
				webView.setWebViewClient(webViewClient);
				AlertDialog.Builder builder = new AlertDialog.Builder(About.this);
				builder.setTitle(R.string.open_source_license);
				builder.setView(webView);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

}
