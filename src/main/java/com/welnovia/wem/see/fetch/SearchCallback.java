/*
 * Callbacks SearchTask runs on the UI thread: start, items, page links, done.
 */
package com.welnovia.wem.see.fetch;

public interface SearchCallback {

    void onSearchStart();

    void onPageLinks(PageLinks links);

    void onItem(SearchItem item);

    void onSearchDone(boolean noResult);


}
