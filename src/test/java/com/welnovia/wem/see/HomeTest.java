/*
 * Checks the home screen's more dialog and the charts flow, starting from a home screen built
 * fresh for each test. press idles the main looper after a click so that posted work and started
 * activities are visible before asserting. follow then builds each started screen from its
 * recorded intent.
 */
package com.welnovia.wem.see;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends HostedTest {
	HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

	AlertDialog more() {
		home.findViewById(R.id.HomeMoreBtn).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDialogRatesSharesOrCancels() {
		press(more(), AlertDialog.BUTTON_POSITIVE);
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate views the store's details page for the app's package.
		assertEquals(Uri.parse("market://details?id=com.welnovia.wem.see"), rate.getData());

		press(more(), AlertDialog.BUTTON_NEUTRAL);
		// Share starts a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT extra.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The app of See Music provides"));

		AlertDialog dialog = more();
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Cancel only dismisses the dialog; nothing is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aChartListsItsEntriesAndATapSearchesForOne() {
		home.findViewById(R.id.HomeChartsBtn).performClick();
		MusicCharts charts = follow(home, MusicCharts.class);
		assertEquals(10, charts.getListAdapter().getCount());
		charts.getListView().performItemClick(null, 0, 0);
		BbChart100 chart = follow(charts, BbChart100.class);
		idleUntil(() -> finished(chart.loadTask));
		assertEquals("Charts", text(chart.getWindow().getDecorView(), R.id.ViewTitle));
		// There are ten chart names, and the first chart's page yields six entries once its load
		// task finishes.
		assertEquals(6, chart.getListAdapter().getCount());
		assertEquals("1. Rock & Roll Nights - Ella Stone", chart.getListAdapter().getItem(0).toString());
		assertEquals("4. Golden Hour - The Lanterns", chart.getListAdapter().getItem(3).toString());

		chart.getListView().performItemClick(null, 3, 0);
		SearchActivity search = follow(chart, SearchActivity.class);
		idleUntil(() -> finished(search.searchTask));
		// The keyword is title plus artist, and this search finds exactly one result.
		assertEquals("Golden Hour The Lanterns", search.keywordEdit.getText().toString());
		assertEquals(1, search.resultAdapter.getCount());
		assertEquals("Golden Hour", search.resultAdapter.getItemAt(0).title);

		chart.getListView().performItemClick(null, 5, 0);
		SearchActivity fallback = follow(chart, SearchActivity.class);
		// The sixth entry's search counts as done only once source is the one named here and its
		// task has finished; the first result there is Block Party.
		idleUntil(() -> "hulkshare".equals(fallback.source) && finished(fallback.searchTask));
		assertEquals("Block Party", fallback.resultAdapter.getItemAt(0).title);

		chart.findViewById(R.id.BackBtn).performClick();
		// The title bar's back button closes the chart screen.
		assertTrue(chart.isFinishing());
	}

	@Test
	public void withoutANetworkAChartTapOnlyAlerts() {
		MusicCharts charts = fromHome(R.id.HomeChartsBtn, MusicCharts.class);
		ConnectivityManager cm = (ConnectivityManager) charts.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the tap must start nothing and show an alert that the negative
		// button dismisses.
		shadowOf(cm).setActiveNetworkInfo(null);
		charts.getListView().performItemClick(null, 0, 0);
		assertNull(shadowOf(charts).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		press(alert, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(alert.isShowing());
	}
}
