package com.welnovia.wem.see;

import android.widget.TextView;

/**
 * Caches the five text views of a search result row, including the size field, so recycled rows
 * skip findViewById.
 */
class SearchResultViewHolder {
    TextView rowNumberView;
    TextView titleView;
    TextView artistView;
    TextView albumView;
    TextView sizeView;
}
