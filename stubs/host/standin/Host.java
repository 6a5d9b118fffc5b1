// The host's part that Android plays on a device and Robolectric leaves out: it starts the web
// stand-in, registers the media store stand-in, gives MediaPlayer a duration for each source, makes
// the playback service bindable and runs the services that the app starts.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.welnovia.wem.see.service.DownloadService;
import com.welnovia.wem.see.service.PlaybackController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

public class Host {
	/** What MediaPlayer reports for every source, in milliseconds. */
	public static final int DURATION_MS = 200000;

	public static PlaybackController start() throws IOException {
		WebServer.start();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		// Every source reports 200000 ms, whatever the file; a real MediaPlayer reports the file's
		// own length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
		Application app = RuntimeEnvironment.getApplication();
		PlaybackController playback = Robolectric.buildService(PlaybackController.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackController.class),
				playback.onBind(null));
		return playback;
	}

	/** Hands each DownloadService start that the app asked for to one running service, as Android would. */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<DownloadService> service = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(DownloadService.class, intent).create();
				}
				// Every start gets start id 1 and flags 0, where Android numbers starts in turn.
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}
}
