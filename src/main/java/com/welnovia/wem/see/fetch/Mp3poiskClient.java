/*
 * Scrapes an mp3poisk results page into SearchItem entries and works out the addresses of the
 * neighbouring pages. Mode "1" treats url as a first page, and mode "2" reads the page number from
 * its last character. The song list is cut into song-holder blocks, each parsed for link, title,
 * artist, album and duration. The pagination list is then counted to fill pageLinks. getPages
 * returns those links and ignores its argument, so it must follow search.
 */
package com.welnovia.wem.see.fetch;

import com.welnovia.wem.see.util.NetUtil;
import com.welnovia.wem.see.util2.StringEscaper;

import java.util.LinkedList;
import java.util.List;

public class Mp3poiskClient {

	/**
	 * Reset by every search; it keeps null addresses when no pagination is found.
	 */
	PageLinks pageLinks;
	
	private String mode;
	private String name;
	public Mp3poiskClient() {
	}
	
	public Mp3poiskClient(String mode,String name) {
		super();
		
		this.mode=mode;
		this.name=name;
	}
	
	public List<SearchItem> search(String url) {
		List<SearchItem> searchResults = new LinkedList<SearchItem>();
		pageLinks=new PageLinks();
		
		// first, split url if second page
		
		int currentPage;
		String baseUrl;
		boolean firstPage;
		
		if(this.mode.equals("1")){
	    	// For a first page, the next page is this address plus "/2".
	    	baseUrl = url+"/";
	    	currentPage = 1;
	    	firstPage = true;
	    }else if(this.mode.equals("2")){
	    	if (url==null) {
				return null;
			}
	    	// The last character must be a digit. An address ending in 3 gives currentPage 3 and a
	    	// baseUrl with that digit removed.
	    	currentPage = Integer.valueOf(url.substring(url.length() - 1));
	    	baseUrl = url.substring(0, url.length() - 1);
	    	
	    	if (currentPage == 1) {
				firstPage = true;
			} else {
				firstPage = false;
			}
	    }else{
	    	return null;
	    }
	    
	    // then download html
	    		
		String html = NetUtil.downloadUtf8(url);
		if (html == null) {
			return null;
		}

		// first, parse song results
		
		String songList = between(html, "class=\"results\"", "</ul>");
		boolean success;
							
		if (songList==null) {
			return null;
		}
		
		// isolate mSong results
		
		String song;
		
		// The first <li> entry is cut out of songList before songs are scanned.
		if ((song=between(songList, "<li>", "</li>"))!=null) {
			songList=songList.replace("<li>"+song+"</li>", "");
		}
		
		success = false;

		// Stops at the first block that lacks a song-holder, a play link or a title, and keeps the
		// items added before it. Artist, album and duration fall back to defaults or stay null
		// without stopping the loop.
		do {

			SearchItem searchResult = new SearchItem();
			String songResult = between(songList, "class=\"song-holder\"", "</li>");
			
			if (songResult == null){
				break;
			}
			
			// Skips past the first "</li>" plus one following character, if any, before the next
			// search.
			songList = songList.substring(Math.min(songList.length(), songList.indexOf("</li>")
					+ "</li>".length() + 1));

			if (!parseLink(songResult, searchResult)) {
				break;
			}

			if (!parseTitle(songResult, searchResult)) {
				break;
			}

			parseArtist(songResult, searchResult);
			parseAlbum(songResult, searchResult);
			parseDuration(songResult, searchResult);

			success = true;
			
			searchResults.add(searchResult);			

		} while (true);

		// success is set only after an item is added, so failing on the first block returns null
		// rather than an empty list.
		if (!success) {
			return null;
		}
		
		html=between(html,"class=\"pagination\"", "</body>");
	
		
		if (html == null) {
			return searchResults;//pagination may not match
		}
		
		html=between(html,"class=\"inline\"", "</ul>");

		if (html == null) {
			return searchResults;//pagination may not match
		}
		
		String link;
		int pages=0;
		
		// Each pass skips past the next "</li>" plus one character and counts. The loop ends once
		// no complete "<li>...</li>" remains, so for three entries each followed by one character,
		// pages ends at 3.
		do {
			html = html.substring(Math.min(html.length(), html.indexOf("</li>") + "</li>".length() + 1));
			link = between(html, "<li>", "</li>");
			pages++;
		} while (link!=null);
				
		// Example with mode "2", an address ending in 3 and pages 5: prevUrl ends in 2 and nextUrl
		// in 4. With pages 3, only prevUrl is set. A first page with pages over 1 gets only
		// nextUrl.
		if (firstPage && pages>1) {
			 pageLinks.nextUrl = baseUrl +2;
		} else if (!firstPage && pages>1) {

			if (pages > currentPage) {
				pageLinks.prevUrl = baseUrl +(currentPage-1);
				pageLinks.nextUrl = baseUrl +(currentPage+1);
			} else if (pages == currentPage) {
				pageLinks.prevUrl = baseUrl +(currentPage-1);
			}
			
		}
		return searchResults;
	}

	/**
	 * A null s or a missing marker gives null, which lets parseAlbum pass a null album straight
	 * through.
	 */
	public static String between(String s, String left, String right) {

		return betweenFrom(s, 0, left, right);
	}

	public static String betweenFrom(String str, int startFrom, String before,
			String after) {
		String rightStr = null;

		if (str != null) {
			int left = str.indexOf(before, startFrom);

			if (left >= 0) {
				left += before.length();

				int right = str.indexOf(after, left);

				if (right >= 0) {
					rightStr = str.substring(left, right);
				}
			}
		}

		return rightStr;
	}

	private static boolean parseTitle(String songResult,
			SearchItem searchResult) {

		searchResult.title = between(songResult, "<span class=\"title\">", "</span>");

		if (searchResult.title == null) {
			searchResult.title = "Unknown mSong";
			return false;
		}

		// The lazy pattern strips each tag separately, and HTML entities are unescaped afterwards.
		searchResult.title = searchResult.title.replaceAll("\\<.*?>", "");
		searchResult.title = StringEscaper.unescapeHtml(searchResult.title);

		return true;
	}

	private static boolean parseArtist(String songResult,
			SearchItem searchResult) {

		searchResult.artist = between(songResult, "class=\"artist\">", "</span>");

		if (searchResult.artist == null) {
			searchResult.artist = "Unknown mArtist";
			return false;
		}

		searchResult.artist = searchResult.artist.trim();
		searchResult.artist = searchResult.artist.replaceAll("\\<.*?>", "");
		searchResult.artist = StringEscaper.unescapeHtml(searchResult.artist);

		return true;
	}

	private static boolean parseAlbum(String songResult, SearchItem searchResult) {

		String album = between(songResult, "<a class=\"album-link no-ajax\"",
				"</a>");
		// The album name is the text after the link's first ">" up to a fixed marker; the link's
		// href becomes lyricUrl.
		searchResult.album = between(album, ">", "г.");

		if (searchResult.album == null) {
			searchResult.album = "Unknown Album";
			return false;
		}

		searchResult.lyricUrl = between(album, "href=\"", "\">");

		searchResult.album = searchResult.album.trim();
		searchResult.album = searchResult.album.replaceAll("\\<.*?>", "");
		searchResult.album = StringEscaper.unescapeHtml(searchResult.album);

		return true;
	}

	private static boolean parseLink(String songResult,
			SearchItem searchResult) {

		searchResult.link = between(songResult, "class=\"playlink\" href=\"",
				"\">");

		if (searchResult.link != null) {
			// Any occurrence of the download prefix is replaced with the dl host address.
			searchResult.link = searchResult.link.replace("http://www.mp3poisk.net/download",
					"http://dl.mp3poisk.net");
		}

		return searchResult.link == null ? false : true;
	}

	private static boolean parseDuration(String songResult,
			SearchItem searchResult) {

		searchResult.duration = between(songResult, "class=\"duration\">", "</span>");

		return searchResult.duration == null ? false : true;
	}

	/**
	 * Ignores url and returns the links from the last search, or null before one has run.
	 */
	public PageLinks getPages(String url) {
		return pageLinks;
	}

}
