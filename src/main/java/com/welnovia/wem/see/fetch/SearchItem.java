/*
 * Plain holder for one search result's text fields; any field a client leaves unset stays null.
 */
package com.welnovia.wem.see.fetch;

/**
 * One search result as the clients fill it; link is the address that ResultListener resolves.
 */
public class SearchItem {

	public String title;
	public String artist;
	public String album;
	public String link;
	public String image;
	public String lyricUrl;
	public String size;
	public String duration;

}
