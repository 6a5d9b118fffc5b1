/*
 * Caches the four text views of a downloads row so they are looked up once per inflated view.
 */
package com.welnovia.wem.see;

import android.widget.TextView;

class DownloadsViewHolder {
    TextView rowNumberView;
    TextView titleView;
    TextView artistView;
    TextView albumView;
}
