/*
 * Runs a music search off the UI thread against one of three named sources and streams the results
 * to the callback. params[0] is the mode: "1" turns the query in params[1] into a source URL, "2"
 * uses params[1] as a page address, and any other mode gives 0. Each item is published on its own,
 * followed by the client's PageLinks, and onProgressUpdate routes each by its type. finish reports
 * noResult true for any result but 1, which covers 0 and the -1 returned when a source yields no
 * items.
 */
package com.welnovia.wem.see.fetch;

import android.content.Context;
import android.os.AsyncTask;

import com.welnovia.wem.see.util.Logger;
import com.welnovia.wem.see.util.SearchUrls;

import java.util.List;

public class SearchTask extends AsyncTask<String, Object, Integer> {

    private SearchCallback callback = null;

    /**
     * One of "xiami", "mp3poisk" or "hulkshare"; null or any other value searches nothing.
     */
    private String source;

    private Context context;

    public SearchTask(SearchCallback callback, String source, Context context) {
        this.context = context;
        this.callback = callback;
        this.source = source;
    }

    public SearchTask(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return runSearch(params);
    }

    protected Integer runSearch(String... params) {
        String mode = params[0];
        List<SearchItem> items = null;

        if ("xiami".equals(source)) {
            String reqURL = null;

            if (mode.equals("1")) {
                reqURL = SearchUrls.xiamiSearchUrl(params[1]);
            } else if (mode.equals("2")) {
                reqURL = params[1];
            } else {
                return 0;
            }

            Logger.error("TTT", "reqURL---first---" + reqURL);
            SearchClient client = new SearchClient();
            items = client.search(reqURL);

            // Returning before publishing PageLinks means an empty search never sends page links.
            if (items == null || items.size() < 1) {
                return -1;
            }

            for (SearchItem result : items) {
                publishProgress(result);
            }

            // Page links are published after all items, so the callback receives them last.
            publishProgress(client.getPages(reqURL));

        } else if ("mp3poisk".equals(source)) {
            String reqURL = null;

            if (mode.equals("1")) {
                reqURL = SearchUrls.mp3poiskSearchUrl(params[1]);
            } else if (mode.equals("2")) {
                reqURL = params[1];
            } else {
                return 0;
            }

            // Mp3poiskClient needs the mode to decide how to read the page number from reqURL.
            Mp3poiskClient client = new Mp3poiskClient(mode, reqURL);
            items = client.search(reqURL);
            if (items == null || items.size() == 0) {
                return -1;
            }
            for (SearchItem result : items) {
                publishProgress(result);
            }
            publishProgress(client.getPages(reqURL));


        } else if ("hulkshare".equals(source)) {
            String reqURL = null;

            if (mode.equals("1")) {
                reqURL = SearchUrls.hulkshareSearchUrl(params[1]);
            } else if (mode.equals("2")) {
                reqURL = params[1];
            } else {
                return 0;
            }

            Logger.error("TTT", "reqURL---firsthulkshare---" + reqURL);
            HulkshareClient hulkshareClient = new HulkshareClient();
            items = hulkshareClient.search(reqURL);

            if (items == null || items.size() == 0) {
                return -1;
            }
            for (SearchItem result : items) {
                publishProgress(result);
            }

            publishProgress(hulkshareClient.getPages(reqURL));
        }
        // Reached with items null for an unknown or null source, giving -1.
        if (items == null || items.size() == 0) {
            return -1;
        }

        return 1;

    }

    protected void onPreExecute() {
        if (callback != null) {
            callback.onSearchStart();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (callback != null) {
            // Items and page links share the Object progress channel, so each value is dispatched
            // by its type.
            if (SearchItem.class.isInstance(values[0])) {
                callback.onItem((SearchItem) values[0]);
            } else if (PageLinks.class.isInstance(values[0])) {
                callback.onPageLinks((PageLinks) values[0]);
            }
        }
    }

    protected void finish(Integer result) {
        if (callback != null) {
            callback.onSearchDone(result == 1 ? false : true);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancellation, onProgressUpdate and finish call nothing.
        callback = null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        finish(result);
    }

    public static String between(String str, String before, String after) {
        return betweenFrom(str, 0, before, after);
    }

    /**
     * Unlike the copies in LyricsTask and Mp3poiskClient, str must not be null here because
     * indexOf is called on it directly. It returns the text between the first before at or after
     * startFrom and the next after, or null when either marker is missing.
     */
    public static String betweenFrom(String str, int startFrom, String before, String after) {
        String rightStr = null;
        int left = str.indexOf(before, startFrom);

        if (left >= 0) {
            left += before.length();

            int right = str.indexOf(after, left);

            if (right >= 0) {
                rightStr = str.substring(left, right);
            }
        }

        return rightStr;

    }

}
