/*
 * Turns a tap on a chart row into a search for that entry's keyword, started from the chart
 * screen.
 */
package com.welnovia.wem.see;

import android.view.View;
import android.widget.AdapterView;

/**
 * Event listener that starts a search for the selected chart entry
 */
class ChartEntryClickListener implements AdapterView.OnItemClickListener {
    final BbChart100 chart;

    ChartEntryClickListener(BbChart100 chart) {
        this.chart = chart;
    }

    /**
     * Any failure, such as a position outside chartEntries, is printed and the click is dropped.
     */
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {

            // Position indexes chartEntries, the same list showEntries gives the adapter, so rows
            // and entries line up; before loading ends, the list is empty.
            ChartEntry item = (ChartEntry) chart.chartEntries.get(position);
            SearchActivity.startSearchWithKeyword(this.chart, item.keyword);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
