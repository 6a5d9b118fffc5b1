/*
 * Checks the search screen against the web server's catalogue: which source answers, how rows are
 * numbered and filled, paging in xiami and hulkshare, refusals, network loss, and SearchTask run
 * on its own for mp3poisk. The screen asks xiami first; the source field shows when it fell back
 * to hulkshare. Each test gets a fresh SearchActivity from the home screen's search button.
 */
package com.welnovia.wem.see;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welnovia.wem.see.fetch.PageLinks;
import com.welnovia.wem.see.fetch.SearchCallback;
import com.welnovia.wem.see.fetch.SearchItem;
import com.welnovia.wem.see.fetch.SearchTask;
import com.millennialmedia.android.MMAdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends HostedTest {
	SearchActivity activity = fromHome(R.id.HomeSearchBtn, SearchActivity.class);

	View row(int position) {
		// A null convertView makes the adapter build a new row on each call, apart from the
		// ListView's own children.
		return activity.resultAdapter.getView(position, null, (ListView) activity.findViewById(android.R.id.list));
	}

	@Test
	public void listsXiamiMatchesWithTheirFields() {
		search(activity, "don't stop");
		assertEquals(1, activity.resultAdapter.getCount());
		View row = row(0);
		assertEquals("1.", text(row, R.id.RowNo));
		assertEquals("Don't Stop the River", text(row, R.id.Song));
		assertEquals("Ella Stone", text(row, R.id.Artist));
		assertEquals("Summer Sessions", text(row, R.id.Album));
		// The xiami reply carries no size, so that field stays empty.
		assertEquals("", text(row, R.id.Size));
		assertEquals("xiami", activity.source);
		assertTrue(((ViewGroup) activity.findViewById(R.id.AdsView)).getChildAt(0) instanceof MMAdView);
	}

	@Test
	public void fallsBackToHulkshareThenReportsNoResult() {
		search(activity, "midnight caravan");
		// Xiami has no match here, so hulkshare answers, and its row shows the file name without
		// .mp3 as the artist.
		assertEquals("hulkshare", activity.source);
		assertEquals(1, activity.resultAdapter.getCount());
		assertEquals("Midnight Caravan", text(row(0), R.id.Song));
		assertEquals("Dust Riders - Midnight Caravan", text(row(0), R.id.Artist));

		search(activity, "desert wind");
		assertEquals("Dust Riders - Desert Wind", text(row(0), R.id.Artist));

		search(activity, "nothing matches this");
		// With no match in either source the list empties and a toast asks for another keyword.
		assertEquals(0, activity.resultAdapter.getCount());
		assertEquals("Search Result is null,please change keyword", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesAnEmptyKeywordAndAMissingNetwork() {
		search(activity, "");
		assertEquals("can not input null", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the search is refused with a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		search(activity, "golden hour");
		assertEquals("no network", ShadowToast.getTextOfLatestToast());
	}

	/** Taps Prev or Next, waits for that page, and checks its number and first row. */
	void turnPage(int button, String pageNo, String rowNo, String song) {
		activity.findViewById(button).performClick();
		// searchTask is read on every check, so the wait follows the task this tap started.
		idleUntil(() -> finished(activity.searchTask));
		assertEquals(pageNo, text(activity.findViewById(R.id.FooterBar), R.id.PageNo));
		assertEquals(rowNo, text(row(0), R.id.RowNo));
		assertEquals(song, text(row(0), R.id.Song));
	}

	@Test
	public void pagesForwardAndBackWithNumbersThatFollow() {
		search(activity, "summer");
		// Xiami serves 8 a page, Prev is hidden on page 1, and page 2 numbers on from 9.
		assertEquals(8, activity.resultAdapter.getCount());
		assertEquals("1", text(activity.findViewById(R.id.FooterBar), R.id.PageNo));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.PrevBtn).getVisibility());

		turnPage(R.id.NextBtn, "2", "9.", "Neon Heartbeat");
		assertEquals(8, activity.resultAdapter.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.PrevBtn).getVisibility());

		// The title arrives HTML-escaped and URL-encoded, so a plain ampersand shows both are
		// undone.
		turnPage(R.id.PrevBtn, "1", "1.", "Rock & Roll Nights");
	}

	@Test
	public void pagesHulkshareToItsLastPageAndBack() {
		search(activity, "tin roof choir");
		assertEquals("hulkshare", activity.source);
		// 26 matches: page 1 holds 25, page 2 the last one with no Next link, so Next hides.
		assertEquals(25, activity.resultAdapter.getCount());

		turnPage(R.id.NextBtn, "2", "26.", "Rainy Day 26");
		assertEquals(1, activity.resultAdapter.getCount());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.NextBtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.PrevBtn).getVisibility());

		turnPage(R.id.PrevBtn, "1", "1.", "Rainy Day 1");
		assertEquals(25, activity.resultAdapter.getCount());
	}

	@Test
	public void losingTheNetworkClearsTheResults() {
		search(activity, "golden hour");
		assertEquals(1, activity.resultAdapter.getCount());
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
		// A disconnected network in the broadcast makes the screen drop its results and hide the
		// footer.
		idleUntil(() -> activity.resultAdapter.getCount() == 0);
		assertEquals(View.GONE, activity.findViewById(R.id.FooterBar).getVisibility());
	}

	@Test
	public void mp3poiskSourceFindsLettersOutsideAsciiAndDecodesEntities() {
		List<SearchItem> items = new ArrayList<SearchItem>();
		SearchTask task = new SearchTask(new SearchCallback() {
			public void onSearchStart() {
			}

			public void onPageLinks(PageLinks links) {
			}

			public void onItem(SearchItem item) {
				items.add(item);
			}

			public void onSearchDone(boolean canceled) {
			}
		}, "mp3poisk", activity);
		// Runs the mp3poisk source directly with arguments 1 and a Cyrillic keyword; only what
		// onItem collects is checked.
		task.execute("1", "Звезда");
		idleUntil(() -> finished(task));
		assertEquals(1, items.size());
		assertEquals("Звезда", items.get(0).title);
		assertEquals("Nika Volkova", items.get(0).artist);
		// The page appends ' г.' to the album link, and the item carries the album without it.
		assertEquals("Summer Sessions", items.get(0).album);
		assertEquals("http://dl.mp3poisk.net/3.mp3", items.get(0).link);
		// The duration is checked only by shape, minutes then two-digit seconds.
		assertTrue(items.get(0).duration.matches("\\d+:\\d\\d"));
	}
}
