/*
 * Holds the previous and next result page addresses; null means no such page.
 */
package com.welnovia.wem.see.fetch;

public class PageLinks {

	public String prevUrl = null;
	public String nextUrl = null;

}
