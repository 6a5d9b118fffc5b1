/*
 * Base class for the Robolectric tests. startHost runs Host.start before each test, keeps the
 * PlaybackController it returns and empties the downloaded table. The static helpers drive the UI
 * as a user would, opening screens from a fresh home screen and following each started intent.
 * idleUntil keeps running the main looper while AsyncTasks and service threads work, and fails
 * after ten seconds.
 */
package com.welnovia.wem.see;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welnovia.wem.see.data.DownloadedContract;
import com.welnovia.wem.see.service.PlaybackController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.Host;

/** Runs each test with the host's stand-ins started, as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	PlaybackController playback;

	@Before
	public void startHost() throws Exception {
		playback = Host.start();
		// mdd's path is fixed when DownloadedProvider loads, under the first test's storage folder:
		// each test starts with it empty, as on a fresh install.
		RuntimeEnvironment.getApplication().getContentResolver().delete(DownloadedContract.CONTENT_URI, null, null);
	}

	/** Runs the main looper while background work goes on, until done holds. */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives background threads time to progress between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static boolean finished(AsyncTask task) {
		// A null task counts as not finished.
		return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Opens a screen with a button of the home screen, the app's start. */
	static <T extends Activity> T fromHome(int button, Class<T> type) {
		// A new home screen on each call, so no earlier screen's started intents get in the way.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(button).performClick();
		return follow(home, type);
	}

	/** Opens the activity that the screen "from" started last, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The next started intent must name exactly type's class; building with that intent keeps
		// its extras, such as a chart's url.
		assertTrue(intent + " opens " + type, intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Searches for keyword and picks menu item of the first result: 0 plays it, 1 downloads it. */
	static void pickFirst(SearchActivity activity, String keyword, int item) {
		search(activity, keyword);
		activity.getListView().performItemClick(null, 0, 0);
		shadowOf(activity.menuDialog).clickOnItem(item);
		// Waits for resultTask, which the menu pick starts.
		idleUntil(() -> finished(activity.resultTask));
	}

	/** Downloads the first result for each keyword, running the download service as Android would. */
	static void download(SearchActivity activity, String... keywords) {
		for (String keyword : keywords) {
			pickFirst(activity, keyword, 1);
		}
		// Services run once, after every keyword is queued.
		Host.runStartedServices();
		// Waits on the count of all downloaded rows, which startHost empties before each test.
		idleUntil(() -> rows(DownloadedContract.CONTENT_URI) == keywords.length);
	}

	static int rows(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		// Closed in finally, so the cursor never stays open even if getCount throws.
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** Types keyword into the search screen, taps the search button and waits for the last search. */
	static void search(SearchActivity activity, String keyword) {
		activity.keywordEdit.setText(keyword);
		activity.findViewById(R.id.SearchBtn).performClick();
		// A null searchTask is taken to mean that no search started.
		idleUntil(() -> activity.searchTask == null || finished(activity.searchTask));
	}
}
