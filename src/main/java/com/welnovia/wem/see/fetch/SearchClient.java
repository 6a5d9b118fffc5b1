/*
 * Runs one paged song search over HTTP and turns the JSON reply into SearchItem objects. search
 * downloads the body, reads each entry of the results array, then derives previous and next page
 * URLs from the page/N tail of the request URL and stores them in the pages field, which getPages
 * returns afterwards. Any exception ends the work early, and the items parsed so far are returned.
 */
package com.welnovia.wem.see.fetch;

import android.text.Html;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchClient
{
	/**
	 * Replaced on every search call and read back by getPages, so it only holds the links of the
	 * latest search.
	 */
	PageLinks pages;

	/**
	 * requestUrl must contain "page/N", and the page links are derived from it. Any failure returns
	 * the items parsed so far.
	 */
	public List search(String requestUrl) {
		
		List<SearchItem> result = new LinkedList();
		
		pages = new PageLinks();

		try {

			URL url = new URL(requestUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			urlConn.setDoInput(true);

			InputStream in = null;
			// Only a 200 response is read; any other code leaves in null and page empty, so search
			// returns an empty list.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
				in = new BufferedInputStream(
						urlConn.getInputStream());

			String page = "";

			if (in != null) {
				byte[] buf = new byte[4096];
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				int s = 0;
				while ((s = in.read(buf)) != -1) {
					out.write(buf, 0, s);
				}

				// The bytes are decoded with the platform default charset.
				page = new String(out.toByteArray());
			}

			if (!"".equals(page) && page != null) {
				JSONArray json = (new JSONObject(page))
						.getJSONArray("results");
				for (int i = 0; i < json.length(); i++) {
					SearchItem item = new SearchItem();
					// A record missing one of the four keys makes getString throw, which jumps to
					// the catch and returns only the items added before it.
					JSONObject record = (JSONObject) json.opt(i);
					
					String songId = "http://www.xiami.com/app/android/song/id/"+record.getString("song_id").trim();
					// Names are percent-decoded as UTF-8 first, then Html.fromHtml resolves HTML
					// entities in the result.
					String songName = Html.fromHtml(URLDecoder.decode(record.getString("song_name"),"utf-8")).toString();
					String artistName = Html.fromHtml(URLDecoder.decode(record.getString("artist_name"),"utf-8")).toString();
					String albumName = Html.fromHtml(URLDecoder.decode(record.getString("album_name"),"utf-8")).toString();
								
					item.album = albumName;
					item.lyricUrl = "";
					item.artist = artistName;
					item.image = "";
					item.size = "";
					item.title = songName;
					item.link = songId;
					result.add(item);
				}
				
				// build the links of the neighbouring result pages from the "page/N" part of the url
                String pageText = requestUrl.substring(requestUrl.indexOf("page/"),requestUrl.length()).replace("page/", "");
                // pageText is everything after the first page/, so the URL must end in digits: for
                // .../page/3, prev becomes .../page/2 and next .../page/4. Any other tail throws
                // NumberFormatException after all items are already in result.
                int page_number=Integer.parseInt(pageText);
				
				if(page_number>1)
				{
                	pages.prevUrl=requestUrl.replace("page/"+pageText, "page/"+(page_number-1));
                	
                	// Past page 1, a next link is only offered when this page returned at least
                	// one result.
                	if(json.length()!=0)
                		pages.nextUrl=requestUrl.replace("page/"+pageText, "page/"+(page_number+1));
				}
                else
                if(page_number<=1)
                {
                	// Page 1 or lower gets no previous link and always gets a next link, even when
                	// the results array was empty.
                	pages.nextUrl=requestUrl.replace("page/"+pageText, "page/"+(page_number+1));
                }
				
				in.close();

			}

		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * The argument is ignored; this returns the links from the most recent search call, or null
	 * before any search.
	 */
	public PageLinks getPages(String requestUrl) {
		return pages;
	}
}
