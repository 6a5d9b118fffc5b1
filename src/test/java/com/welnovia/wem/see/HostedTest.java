package com.welnovia.wem.see;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welnovia.wem.see.service.PlaybackController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.Host;

/** Runs each test with the host's stand-ins started, as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	PlaybackController playback;

	@Before
	public void startHost() throws Exception {
		playback = Host.start();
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
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static boolean finished(AsyncTask task) {
		return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Opens the activity that from started last, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent + " opens " + type, intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types keyword into the search screen, taps the search button and waits for the last search. */
	static void search(SearchActivity activity, String keyword) {
		activity.keywordEdit.setText(keyword);
		activity.findViewById(R.id.SearchBtn).performClick();
		idleUntil(() -> activity.searchTask == null || finished(activity.searchTask));
	}
}
