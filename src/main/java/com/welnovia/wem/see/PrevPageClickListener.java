/*
 * Loads the previous page of search results. When the current page is above 1, the page number is
 * read from the tail of the adapter's previous-page URL, the row offset is recomputed and that
 * page's cached entry is dropped. The list is then cleared, and a new SearchTask fetches the
 * previous URL.
 */
package com.welnovia.wem.see;

import android.view.View;

import com.welnovia.wem.see.fetch.SearchTask;

/**
 * Event listener to handle requests for previous page of search result
 *
 */
class PrevPageClickListener implements View.OnClickListener {
	/**
	 * The search screen whose adapter, offset, page cache and task this listener updates.
	 */
	final SearchActivity activity;

	PrevPageClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Navigation stays disabled until a later fetch enables it.
		activity.footerBar.setNavigationEnabled(false);
		if (activity.resultAdapter != null && activity.resultAdapter.pageUrls.prevUrl != null) {
			// On page 1 the number, offset and cache are left as they are, but the previous URL is
			// still fetched.
			if (activity.resultAdapter.page > 1) {
				String pageStr = null;
				
				// The slice length follows the current page: up to 10 one character, since the
				// previous page has one digit, up to 100 two, otherwise three.
				if (activity.resultAdapter.page <= 10)
					pageStr = activity.resultAdapter.pageUrls.prevUrl.substring(activity.resultAdapter.pageUrls.prevUrl
							.length() - 1);
				else if (activity.resultAdapter.page <= 100)
					pageStr = activity.resultAdapter.pageUrls.prevUrl.substring(activity.resultAdapter.pageUrls.prevUrl
							.length() - 2);
				else
					pageStr = activity.resultAdapter.pageUrls.prevUrl.substring(activity.resultAdapter.pageUrls.prevUrl
						.length() - 3);
				
				// Stays 0 if neither the slice nor the slash fallback gives a number.
				int pageIndex = 0;
				try {
					pageIndex = Integer.valueOf(pageStr);
				} catch (NumberFormatException e) {
					// A tail of a slash and digits holds a shorter number; keep the digits after it.
					if (pageStr.matches("[^/]*/\\d+")) {
						pageStr = pageStr.substring(pageStr.indexOf("/")+1);
						pageIndex = Integer.valueOf(pageStr);
					}	
					else
						pageIndex = 0;
				}
				
				// Values outside 0 to 100 leave the page number unchanged.
				if (pageIndex >= 0 && pageIndex <= 100){				
					activity.resultAdapter.page = pageIndex;
				}
			
				// The offset is computed from the new page: going back to page 3 with 25 rows a
				// page gives 50, so rows are numbered from 51.
				if (activity.source == "xiami"){
					activity.resultCount = (activity.resultAdapter.page-1)*8;
				}else {
					activity.resultCount = (activity.resultAdapter.page-1)*25;
				}
				
				// Drops the cached entry for the page being loaded.
				activity.pageCache.remove(Integer.valueOf(activity.resultAdapter.page));	
			} 

			activity.resultAdapter.items.clear();
			activity.resultAdapter.notifyDataSetChanged();
			activity.footerBar.hide();
			// A fresh task is made and stored on the activity for this fetch.
			activity.searchTask = new SearchTask(activity, activity.source, activity);
			activity.searchTask.execute(new String[] { "2", activity.resultAdapter.pageUrls.prevUrl });
		}
	}

}
