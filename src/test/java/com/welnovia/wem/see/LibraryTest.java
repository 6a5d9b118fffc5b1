/*
 * Exercises helpers that need no server: HTML entity decoding, download status ranges and
 * messages, the update download dialog, Latin-1 to GBK re-encoding and the addresses built for the
 * web sources. Only the dialog test runs an activity; the others call static methods and compare
 * results. The dialog test sets DialogUtil's static downloadUri and title itself before each
 * check.
 */
package com.welnovia.wem.see;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import com.welnovia.wem.see.data.DownloadContract;
import com.welnovia.wem.see.util.DialogUtil;
import com.welnovia.wem.see.util.LastFmUrls;
import com.welnovia.wem.see.util.SearchUrls;
import com.welnovia.wem.see.util2.StringEscaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/** An activity that shows the download dialog as dialog 10000. */
	public static class DialogHost extends Activity {
		@Override
		protected Dialog onCreateDialog(int id) {
			// The id is ignored, so any id shown here gets the download dialog, or null when
			// DialogUtil has no URI to offer.
			return DialogUtil.createDownloadDialog(this);
		}
	}

	@Test
	public void escapersDecodeNamedAndNumericEntitiesAndKeepTheRest() {
		// The six named entities, nbsp included, become their characters; nbsp gives U+00A0, not a
		// plain space.
		assertEquals("Rock & Roll <b> \"x\" 'y'\u00a0z", StringEscaper.unescapeHtml("Rock &amp; Roll &lt;b&gt; &quot;x&quot; &apos;y&apos;&nbsp;z"));
		assertEquals("ЗAB", StringEscaper.unescapeHtml("&#1047;&#x41;&#X42;"));
		// Anything that is not a complete known entity stays as written, from an unknown name to a
		// bare ampersand or a name without its semicolon.
		assertEquals("&foo; & bar &#xZZ; &amp &;", StringEscaper.unescapeHtml("&foo; & bar &#xZZ; &amp &;"));
		assertNull(StringEscaper.unescapeHtml(null));
	}

	@Test
	public void downloadStatusRulesAndMessages() {
		// 190 and 191 count as waiting and 192 as running; success takes 204 but not 300, error
		// takes 404 but not 600, and completed means either.
		assertTrue(DownloadContract.isWaitingStatus(190) && DownloadContract.isWaitingStatus(191));
		assertTrue(DownloadContract.isRunningStatus(192) && !DownloadContract.isRunningStatus(190));
		assertTrue(DownloadContract.isStatusSuccess(204) && !DownloadContract.isStatusSuccess(300));
		assertTrue(DownloadContract.isStatusError(404) && !DownloadContract.isStatusError(600));
		assertTrue(DownloadContract.isStatusCompleted(404) && DownloadContract.isStatusCompleted(200));
		assertFalse(DownloadContract.isStatusCompleted(192));

		Resources res = RuntimeEnvironment.getApplication().getResources();
		// 503, 406 and 495 each get their own message, while 404 gets the general Fatal Error
		// text.
		assertEquals("Server error", DownloadContract.getStatusMessage(res, 503));
		assertEquals("Not acceptable", DownloadContract.getStatusMessage(res, 406));
		assertEquals("HTTP data error", DownloadContract.getStatusMessage(res, 495));
		assertEquals("Fatal Error", DownloadContract.getStatusMessage(res, 404));
	}

	@Test
	public void theDownloadDialogViewsItsUriOrIsPutOff() {
		DialogHost activity = Robolectric.buildActivity(DialogHost.class).setup().get();
		DialogUtil.downloadUri = null;
		assertNull(DialogUtil.createDownloadDialog(activity));

		DialogUtil.downloadUri = Uri.parse("http://example.org/new.apk");
		DialogUtil.title = "Update";
		// showDialog goes through DialogHost.onCreateDialog, and ShadowAlertDialog hands back the
		// dialog just shown.
		activity.showDialog(10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the button click posted, so the view intent has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(DialogUtil.downloadUri, view.getData());

		activity.showDialog(10000);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.showDialog(10000);
		// Later makes the next showDialog for the same id build a new dialog instead of reusing
		// the cached one.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reencodeTextReadsLatin1CharsAsGbk() {
		// Four Latin-1 characters, taken as bytes and read as GBK, give the two Chinese
		// characters; text already outside Latin-1 comes back unchanged.
		assertEquals("中文", DialogUtil.reencodeText("\u00d6\u00d0\u00ce\u00c4"));
		assertEquals("中文", DialogUtil.reencodeText("中文"));
	}

	@Test
	public void urlsOfTheWebSources() {
		// An artist of Unknown is sent as an empty artist, and the space in the album becomes a
		// plus sign.
		assertTrue(LastFmUrls.albumInfoUrl("Unknown", "Some Album").endsWith("&artist=&album=Some+Album"));
		// The mp3poisk address is lower-cased, joins words with hyphens and drops the letter
		// outside ASCII.
		assertEquals("http://www.mp3poisk.net/golden-hour", SearchUrls.mp3poiskSearchUrl("Golden 中Hour"));
		// The xiami keyword is percent-encoded inside the path, so the ampersand arrives as %26.
		assertTrue(SearchUrls.xiamiSearchUrl("a&b").endsWith("/key/a%26b/page/1"));
	}
}
