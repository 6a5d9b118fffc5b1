/*
 * Holds one ranked chart line; keyword joins title and artist with one space, so "Golden Hour" by
 * "The Lanterns" is searched as "Golden Hour The Lanterns".
 */
package com.welnovia.wem.see;

/**
 * One entry of a chart; keyword is what a tap searches for.
 */
class ChartEntry {
	final int rank;
	final String title;
	final String artist;
	final String keyword;

	ChartEntry(int rank, String title, String artist) {
		this.rank = rank;
		this.title = title;
		this.artist = artist;
		this.keyword = title + " " + artist;
	}

	@Override
	public String toString() {
		return rank + ". " + title + " - " + artist;
	}
}
