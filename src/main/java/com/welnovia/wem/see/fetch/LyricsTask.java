/*
 * Looks up lyrics for one name off the UI thread and feeds the listener. It calls clearLyrics
 * before the work, showLyrics with the plain text when something is found, then hideLyricPanel.
 * lookupLyric downloads the page and narrows it with between to the first paragraph inside the
 * lrc-content block, then converts that HTML to text.
 */
package com.welnovia.wem.see.fetch;

import android.os.AsyncTask;
import android.text.Html;

import com.welnovia.wem.see.util.NetUtil;

import java.util.Locale;

public class LyricsTask extends AsyncTask<String, String, Integer> {

    private LyricsListener listener = null;

    public LyricsTask(LyricsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return fetch(params);
    }

    /**
     * name becomes the whole download URL after spaces turn into "+" and letters are lowercased;
     * returns null when the download, the lrc-content block or its paragraph is missing.
     */
    public String lookupLyric(String name) {

        String lyricsHtml, lyric = null;

        name = name.replace(" ", "+");
        name = name.toLowerCase(Locale.getDefault());

        if ((lyricsHtml = NetUtil.downloadUtf8(name)) != null) {

            // Cuts from the lrc-content attribute up to the first </div> that follows it.
            lyricsHtml = between(lyricsHtml, "class=\"lrc-content\"", "</div>");

            if (lyricsHtml != null) {
                lyricsHtml = between(lyricsHtml, "<p", "</p>");
                if (lyricsHtml != null) {
                    // between drops its markers, so "<p" and "</p>" are put back before
                    // Html.fromHtml turns the markup and entities into plain text.
                    lyricsHtml = "<p" + lyricsHtml + "</p>";
                    lyric = Html.fromHtml(lyricsHtml).toString();
                }
            }

        }

        return lyric;

    }

    public static String between(String s, String left, String right) {
        return betweenFrom(s, 0, left, right);
    }

    /**
     * Returns the text between the first before at or after startFrom and the next after that
     * follows it. It gives null if str is null or either marker is missing. Example:
     * betweenFrom("x[a]y[b]", 3, "[", "]") gives "b".
     */
    public static String betweenFrom(String str, int startFrom, String before, String after) {
        String rightStr = null;

        if (str != null) {
            int left = str.indexOf(before, startFrom);

            if (left >= 0) {
                left += before.length();

                int right = str.indexOf(after, left);

                if (right >= 0) {
                    rightStr = str.substring(left, right);
                }
            }
        }
        return rightStr;
    }

    protected Integer fetch(String... params) {

        // params[0] is the lookup name; returning 0 makes hideLyricPanel receive true.
        String lyric = lookupLyric(params[0]);

        if (lyric == null) {
            return 0;
        }

        publishProgress(lyric);

        return 1;

    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.clearLyrics();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        deliver(values);
    }

    /**
     * Only the first value is shown; fetch publishes exactly one string.
     */
    protected void deliver(String... values) {
        if (listener != null) {
            listener.showLyrics(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        finish(result);
    }

    protected void finish(Integer result) {
        if (listener != null) {
            listener.hideLyricPanel(result == 1 ? false : true);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancellation, deliver and finish call nothing.
        listener = null;
    }

}
