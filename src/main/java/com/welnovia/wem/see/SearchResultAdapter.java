/*
 * Supplies search results to a list view from an in-memory list of SearchItem objects, together
 * with the page links and current page number that the paging listeners read and update. Row views
 * are inflated once and reused through a view holder. Displayed row numbers add
 * SearchActivity.resultCount, so they continue across pages.
 */
package com.welnovia.wem.see;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovia.wem.see.fetch.PageLinks;
import com.welnovia.wem.see.fetch.SearchItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Search result view adapter for search result list view
 * 
 */
class SearchResultAdapter extends BaseAdapter {
    
    /**
     * Filled through addItem, and cleared by the paging and network listeners before a reload.
     */
    List items = new LinkedList();
    /**
     * Holds the previous and next page URLs that the paging listeners fetch and parse.
     */
    PageLinks pageUrls = new PageLinks();
    /**
     * Starts at 1; the paging listeners overwrite it with numbers taken from the URLs, and only
     * values from 0 to 100 are stored.
     */
    int page = 1;
    SearchActivity activity = null;

    public SearchResultAdapter(SearchActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    public SearchItem getItemAt(int position) {
        // Any failure, such as an index out of range, is caught, and null is returned.
        try {
            
            SearchItem item = (SearchItem) items.get(position);
            
            return item;
        } catch (Exception e) {
           
        }
        return null;
    }
    
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable when the list changes.
        return position;
    }


    public View getView(int position, View view, ViewGroup parent) {
        View v;
        // New views are inflated and given a holder; recycled views already carry one in their
        // tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            v = inflater.inflate(R.layout.search_item, parent, false);
            
            SearchResultViewHolder holder = new SearchResultViewHolder();
            holder.rowNumberView = (TextView) v.findViewById(R.id.RowNo);
            holder.titleView = (TextView) v.findViewById(R.id.Song);
            holder.artistView = (TextView) v.findViewById(R.id.Artist);
            holder.albumView = (TextView) v.findViewById(R.id.Album);
            holder.sizeView = (TextView) v.findViewById(R.id.Size);
            v.setTag(holder);
        } else {
            v = view;
        }
        
        SearchResultViewHolder holder = (SearchResultViewHolder) v.getTag();
        SearchItem currentItem = getItemAt(position);
        // A position with no item leaves a recycled view showing its old text.
        if (currentItem != null) {
            // Shows a global row number. For example, position 0 with resultCount 25 shows "26.".
            holder.rowNumberView.setText((position + 1+SearchActivity.resultCount) + ".");
            holder.titleView.setText(currentItem.title);
            holder.sizeView.setText(currentItem.size);
            // Only an empty, non-null artist gets the unknown placeholder; a null artist is passed
            // straight to setText.
            if (currentItem.artist != null && currentItem.artist.length() <= 0) {
                holder.artistView.setText(activity.getResources().getString(R.string.UNKNOWN_ARTIST));
            } else {
                holder.artistView.setText(currentItem.artist);
            }
            // Album follows the same rule: an empty string gets the placeholder, and null is
            // passed as it is.
            if (currentItem.album != null && currentItem.album.length() <= 0) {
                holder.albumView.setText(activity.getResources().getString(R.string.UNKNOWN_ALBUM));
            } else {
                holder.albumView.setText(currentItem.album);
            }
        }
        return v;
    }
    
    public void addItem(SearchItem item) {
        items.add(item);
    }

}
