/*
 * Starts a search from the keyword box. The soft keyboard is hidden, the search stage and source
 * are reset to their starting values, and a short toast is shown instead of searching when the
 * keyword is empty.
 */
package com.welnovia.wem.see;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Event listener to handle search button clicking event
 * 
 */
class SearchClickListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the keyword is checked, so it closes even when the search
		// is refused.
		imm.hideSoftInputFromWindow(activity.keywordEdit.getWindowToken(), 0);
		
		// Each new search starts at stage 0 from the xiami source, whatever source was used
		// before.
		activity.searchStage = 0;
		activity.source = "xiami";
		activity.keyword = activity.keywordEdit.getText().toString();
		// An empty box gives "" here, so the length test is the check that stops the search.
		if (activity.keyword == null || activity.keyword.length() < 1) {
			Toast.makeText(activity, "can not input null", Toast.LENGTH_SHORT)
					.show();
		} else {
			activity.search(activity.keyword);
		}
	}
}
