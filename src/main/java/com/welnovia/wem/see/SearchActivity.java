/*
 * Search screen that runs paged song searches, shows the results in a list and lets the user play
 * or download a picked result. A SearchTask started with a page number and a keyword reports back
 * through the SearchCallback methods: onSearchStart shows the loading text, onItem appends rows,
 * onPageLinks sets up the pager footer, and onSearchDone retries once with a second source when
 * nothing was found. Tapping a row stores selectedItem and opens a menu. When a link is resolved,
 * downloadChosen decides whether a download row is inserted or streaming starts.
 */
package com.welnovia.wem.see;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welnovia.wem.see.data.DownloadContract;
import com.welnovia.wem.see.fetch.LoadListener;
import com.welnovia.wem.see.fetch.PageLinks;
import com.welnovia.wem.see.fetch.ResultListener;
import com.welnovia.wem.see.fetch.SearchCallback;
import com.welnovia.wem.see.fetch.SearchItem;
import com.welnovia.wem.see.fetch.SearchTask;
import com.welnovia.wem.see.util.NetUtil;
import com.welnovia.wem.see.util.PagerFooter;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Random;

public class SearchActivity extends ListActivity implements SearchCallback, LoadListener {
	/**
	 * Holds the rows of the current search. It may be restored from
	 * getLastNonConfigurationInstance, in which case its activity field is pointed back at this
	 * instance.
	 */
	SearchResultAdapter resultAdapter = null;
	/**
	 * Running search; it is cancelled before a new task is created and in onDestroy, so only one
	 * task feeds the adapter at a time.
	 */
	SearchTask searchTask = null;
	PagerFooter footerBar = null;
	EditText keywordEdit = null;
	/**
	 * Result tapped last; onLinkResolved and saveSongToDatabase read its title, artist, album and
	 * lyric URL, so it must be set before a link resolves.
	 */
	SearchItem selectedItem = null;
	ResultListener resultTask = null;
	/**
	 * Chooses what onLinkResolved does with a resolved URL: true inserts a download row, false
	 * starts streaming.
	 */
	boolean downloadChosen = false;

	private View centerText = null;

	/**
	 * 0 before the fallback search and 1 after it starts; onSearchDone uses it so that an empty
	 * result is retried only once.
	 */
	int searchStage;
	private ImageButton searchButton;
	/**
	 * Source name passed to each new SearchTask; onSearchDone replaces it with the fallback
	 * source.
	 */
	String source = "xiami";
	HashMap pageCache = new HashMap(); // cache
	/**
	 * Static, so it is shared by every instance; new searches and onDestroy reset it to 0.
	 */
	static int resultCount = 0;

	String keyword;
	AdRefreshHandler adController;
	/**
	 * Registered in onStart and unregistered in onStop, so it only hears connectivity changes
	 * while the screen is visible.
	 */
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
	AlertDialog menuDialog;
	AdBanner adBanner;

	public static void startSearch(Context c) {
		Intent intent = new Intent(c, SearchActivity.class);
		c.startActivity(intent);
	}

	/**
	 * The keyword travels as the "kw" extra, which onCreate reads to start a search at once.
	 */
	public static void startSearchWithKeyword(Context c, String kw) {
		Intent intent = new Intent(c, SearchActivity.class);
		intent.putExtra("kw", kw);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws at this
		// call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search);

		// AdBanner looks up the ad container in the current layout, so it must come after
		// setContentView.
		adBanner = new AdBanner(this);
		adController = new AdRefreshHandler(adBanner.getAdView());

		Random r = new Random();
		// nextInt(2) returns 0 or 1, so the interstitial is shown on roughly half of the launches.
		int interstitial = r.nextInt(2);
		if (interstitial == 0) {
			showInterstitial();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		centerText = this.findViewById(R.id.center_text);

		footerBar = new PagerFooter(findViewById(R.id.FooterBar), this);
		// The footer stays hidden until onPageLinks has page links to show.
		footerBar.hide();
		footerBar.setNextClickListener(new NextPageClickListener(this));
		footerBar.setPrevClickListener(new PrevPageClickListener(this));

		// reuse the adapter kept across a configuration change
		resultAdapter = (SearchResultAdapter) getLastNonConfigurationInstance();
		if (resultAdapter != null) {
			// get a new activity attached
			resultAdapter.activity = this;
			this.setListAdapter(resultAdapter);

		}
		keywordEdit = ((EditText) this.findViewById(R.id.Keyword));
		searchButton = ((ImageButton) this.findViewById(R.id.SearchBtn));

		searchButton.setOnClickListener(new SearchClickListener(this));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String kw = extras.getString("kw");
			if (kw != null) {
				if (searchTask != null) {
					searchTask.cancel(true);
					searchTask = null;
				}

				keywordEdit.setText(kw);
				keyword = kw;
				// A fresh adapter replaces any restored one, so a keyword passed in the intent
				// wins over results kept across a configuration change.
				resultAdapter = new SearchResultAdapter(this);
				this.setListAdapter(resultAdapter);
				searchTask = new SearchTask(this, source, this);
				// The arguments are the page number as a string, then the keyword, searched in
				// source as the search button does.
				searchTask.execute("1", kw);
			}
		}

	}

	private void showInterstitial() {
		MMInterstitial interstitialAd = new MMInterstitial(this);
		interstitialAd.setMMRequest(new MMRequest());
		interstitialAd.setApid("YOUR_INTERSTITIAL_APID");
		interstitialAd.fetch();
		interstitialAd.setListener(new AdRequestListener(this, interstitialAd));
	}

	/**
	 * Starts a fresh search at page 1. It cancels any running task, clears the page cache and
	 * result count, and stops with a toast when NetUtil reports network type 0. When a retained
	 * adapter exists, that adapter is reattached and no new task is started.
	 */
	void search(String keywordstr) {
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		pageCache.clear();
		resultCount = 0;
		if (NetUtil.getNetworkType(this) == 0) {
			Toast.makeText(this, "no network", Toast.LENGTH_SHORT).show();
			return;
		}

		resultAdapter = (SearchResultAdapter) getLastNonConfigurationInstance();
		if (resultAdapter == null) {
			resultAdapter = new SearchResultAdapter(this);
			this.setListAdapter(resultAdapter);
			searchTask = new SearchTask(this, source, this);
			searchTask.execute("1", keywordstr);
		} else {
			resultAdapter.activity = this;
			this.setListAdapter(resultAdapter);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	/**
	 * Re-enables the buttons that onPause disabled and restarts ad refresh, so paging and
	 * searching only work while the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adController != null) {
			adController.startRefreshing();
		}
		if (footerBar != null) {
			if (footerBar.getNextButton() != null) {
				footerBar.getNextButton().setEnabled(true);
			}
			if (footerBar.getPrevButton() != null) {
				footerBar.getPrevButton().setEnabled(true);
			}
		}
		if (searchButton != null) {
			searchButton.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adController != null) {
			adController.stopRefreshing();
		}

		if (footerBar != null) {
			if (footerBar.getNextButton() != null) {
				footerBar.getNextButton().setEnabled(false);
			}
			if (footerBar.getPrevButton() != null) {
				footerBar.getPrevButton().setEnabled(false);
			}
		}
		if (searchButton != null) {
			searchButton.setEnabled(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(connectivityReceiver);
	}

	/**
	 * Cancels the task with interruption so it stops feeding callbacks to this instance, then
	 * detaches the adapter from the list before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		if (pageCache != null) {
			pageCache.clear();
		}
		resultCount = 0;
		this.getListView().setAdapter(null);
		this.resultAdapter = null;
		super.onDestroy();
	}

	/**
	 * Remembers the tapped result for the later callbacks and opens a menu built from
	 * R.array.SEARCH_MENU, handled by SearchSourceDialogListener.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (resultAdapter != null) {
			selectedItem = resultAdapter.getItemAt(position);
			if (selectedItem != null) {
				menuDialog = new AlertDialog.Builder(this).setTitle(selectedItem.title)
						.setItems(R.array.SEARCH_MENU, new SearchSourceDialogListener(this)).create();
				menuDialog.show();
			}
		}
	}

	@Override
	public void onSearchStart() {
		centerText.setVisibility(View.VISIBLE);
		footerBar.hide();

	}

	@Override
	public void onItem(SearchItem item) {
		// Hides the loading text when the first item arrives; the check avoids setting it again
		// for every later row.
		if (centerText.getVisibility() != View.GONE) {
			centerText.setVisibility(View.GONE);
		}
		if (resultAdapter != null) {
			resultAdapter.addItem(item);
		}
	}

	@Override
	public void onSearchDone(boolean noResult) {
		if (noResult) {
			// 如果结果为空，那么再去尝试下按其他源查询
			source = "hulkshare";
			if (searchStage == 0) {
				search(keyword);
				searchStage = 1;
			} else if (searchStage == 1) {
				centerText.setVisibility(View.GONE);
				Toast.makeText(this, "Search Result is null,please change keyword", Toast.LENGTH_SHORT).show();
				searchStage = 0;
			}
		}
	}

	@Override
	public void onPageLinks(PageLinks pageUrls) {
		if (pageUrls.nextUrl == null) {
			footerBar.hideNextButton();
		} else {
			footerBar.showNextButton();
		}
		if (pageUrls.prevUrl == null) {
			footerBar.hidePrevButton();
		} else {
			footerBar.showPrevButton();
		}
		footerBar.show();
		if (resultAdapter != null) {
			resultAdapter.pageUrls = pageUrls;
			footerBar.setPageNo(resultAdapter.page);
		}
		footerBar.setNavigationEnabled(true);
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadDone(boolean success) {

	}

	@Override
	public void onLinkResolved(String url) {
		if (downloadChosen) {
			// download
			saveSongToDatabase(url);

		} else {
			// play
			StreamStarterActivity.start(this, url, selectedItem.title, selectedItem.artist, selectedItem.album,
					selectedItem.lyricUrl);
		}

	}

	/**
	 * Inserts a download row for the selected song at DownloadContract.CONTENT_URI.
	 */
	private void saveSongToDatabase(final String finalurl) {
		String song = selectedItem.title;
		String artist = selectedItem.artist;
		String album = selectedItem.album;
		String lyricurl = selectedItem.lyricUrl;
		try {
			// Decoding stops at the first failure, and so does a null field, whose
			// NullPointerException is also caught. Example: if the artist fails to decode, the
			// song stays decoded while the artist and album keep their raw text.
			song = URLDecoder.decode(song, "gb2312");
			artist = URLDecoder.decode(artist, "gb2312");
			album = URLDecoder.decode(album, "gb2312");
		} catch (UnsupportedEncodingException e) {

		} catch (Exception e) {

		}
		ContentValues values = new ContentValues();
		// 必要值

		values.put("title", song);
		values.put("artist", artist);
		values.put("album", album);
		values.put("lyric", lyricurl);
		// 刚开始下载
		values.put("control", 0);
		
		values.put("uri", finalurl);
		values.put("mimetype", "audio/mp3");
		// The hint joins the song and the artist with a dash, e.g. "Title-Artist".
		values.put("hint", song+"-"+artist);
		final Uri ret = getContentResolver().insert(DownloadContract.CONTENT_URI, values);
		// insert returns null when the provider did not add the row, which produces the database
		// error toast; otherwise the started message shows the song name.
		if (ret == null) {
			Toast.makeText(this, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
		} else {
			String dlStarted = getString(R.string.INFO_DOWNLOAD_STARTED, song);
			Toast.makeText(this, dlStarted, Toast.LENGTH_LONG).show();
		}
	}
}
