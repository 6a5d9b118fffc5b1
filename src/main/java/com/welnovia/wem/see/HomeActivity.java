/*
 * Shows the home screen without a title bar, with handlers that open the search, charts and
 * downloads screens and a dialog. In that dialog, Rate views the app's store page, Share offers
 * share text through a chooser and Cancel just closes it.
 */
package com.welnovia.wem.see;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The launcher: opens Search, Charts and My Downloads, and a dialog to rate or share the app.
 */
public class HomeActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
	}

	public void openSearch(View v) {
		SearchActivity.startSearch(this);
	}

	public void openCharts(View v) {
		startActivity(new Intent(this, MusicCharts.class));
	}

	public void openDownloads(View v) {
		startActivity(new Intent(this, MyDownloadsActivity.class));
	}

	public void openMore(View v) {
		new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setPositiveButton("Rate", new RateAppClickListener(this))
				.setNeutralButton("Share", new ShareAppClickListener(this))
				.setNegativeButton("Cancel", new NoOpClickListener(this)).show();
	}
}
