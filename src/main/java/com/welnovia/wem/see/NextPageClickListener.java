/*
 * Loads the next page of search results. The page number is read from the tail of the adapter's
 * next-page URL, the global row offset is set, the list is cleared, and a new SearchTask fetches
 * that URL. Navigation is disabled first, so repeated taps do not start overlapping fetches.
 */
package com.welnovia.wem.see;

import android.view.View;

import com.welnovia.wem.see.fetch.SearchTask;

/**
 * Event listener to handle requests for next page of search result
 * 
 */
class NextPageClickListener implements View.OnClickListener {
	/**
	 * The search screen whose adapter, source, offset and task this listener updates.
	 */
	final SearchActivity activity;

	NextPageClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Disabled even when there is no next URL, and then nothing here enables it again.
		activity.footerBar.setNavigationEnabled(false);
		// Without an adapter or a next URL, the click does nothing more.
		if (activity.resultAdapter != null && activity.resultAdapter.pageUrls.nextUrl != null) {
			if (activity.source == "xiami"){
				// The offset is taken from the page before it changes: xiami pages hold 8 rows and
				// others 25, so leaving page 2 with 25 gives an offset of 50 and numbering starts
				// at 51.
				activity.resultCount = activity.resultAdapter.page*8;
			}else {
				activity.resultCount = activity.resultAdapter.page*25;
			}
			
			String pageStr = null;
			
			// The slice length follows the current page: below 9 the last character, below 99 the
			// last two, otherwise the last three. For example, page 9 with a URL ending in "10"
			// gives "10".
			if (activity.resultAdapter.page < 9)
				pageStr = activity.resultAdapter.pageUrls.nextUrl.substring(activity.resultAdapter.pageUrls.nextUrl
						.length() -1);
			else if (activity.resultAdapter.page < 99)
				pageStr = activity.resultAdapter.pageUrls.nextUrl.substring(activity.resultAdapter.pageUrls.nextUrl
						.length() -2);
			else 
				pageStr = activity.resultAdapter.pageUrls.nextUrl.substring(activity.resultAdapter.pageUrls.nextUrl
						.length() -3);
			
			
			
			// Stays 0 if the slice and any fallback give no number.
			int pageIndex = 0;
			try {
				pageIndex = Integer.valueOf(pageStr);
			} catch (NumberFormatException e) {
				// A slash before digits means the number is shorter than the slice; keep what
				// follows the slash, e.g. "/7" gives 7. Any other tail gives 0.
				if (pageStr.matches("[^/]*/\\d+")) {
					// For example, a slice of "/7" becomes "7".
					pageStr = pageStr.substring(pageStr.indexOf("/")+1);
					pageIndex = Integer.valueOf(pageStr);
				}
				else pageIndex = 0;
			}
			
			// Values outside 0 to 100 leave the page number unchanged.
			if (pageIndex >= 0 && pageIndex <= 100)	{
				activity.resultAdapter.page = pageIndex;
			}
			
			activity.resultAdapter.items.clear();
			activity.resultAdapter.notifyDataSetChanged();
			activity.footerBar.hide();
			// A new task is made for each click and stored on the activity.
			activity.searchTask = new SearchTask(activity, activity.source, activity);
			activity.searchTask.execute(new String[] { "2", activity.resultAdapter.pageUrls.nextUrl });
		}
	}

}
