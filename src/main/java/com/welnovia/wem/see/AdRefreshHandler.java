/*
 * Asks an ad view for a fresh ad every 30 seconds for as long as the view still exists.
 * startRefreshing posts message 4, and each handled message loads an ad and posts the next one.
 * stopRefreshing removes any pending message and so ends the loop.
 */
package com.welnovia.wem.see;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

public class AdRefreshHandler extends Handler {
    /**
     * Holds the view weakly, so the handler does not keep it alive; once the view is collected the
     * loop stops.
     */
    private WeakReference viewRef;

    public AdRefreshHandler(MMAdView view) {
        viewRef = new WeakReference(view);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                if (viewRef != null) {
                    MMAdView view = (MMAdView) viewRef.get();
                    if (view != null) {
                        view.getAd();
                        // The next refresh is scheduled only after a live view was refreshed, so a
                        // collected view stops the cycle.
                        sendEmptyMessageDelayed(4, 30000L);
                    }

                }
        }
    }

    public void stopRefreshing() {
        removeMessages(4);
    }

    public void startRefreshing() {
        sendEmptyMessage(4);
    }
}
