/*
 * Builds first-page search URLs for three music sites from a keyword.
 */
package com.welnovia.wem.see.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class SearchUrls {
   
    public static final String xiamiSearchUrl(String aKeyword) {
        String query = aKeyword; 
        try {
            query = URLEncoder.encode(aKeyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = aKeyword;
        }
        // Always page/1, which is the page/N form that SearchClient.search needs to derive prev
        // and next links.
        return "http://www.xiami.com/app/nineteen/search/key/" + query + "/page/1";
    }
	
	public static String hulkshareSearchUrl(String aKeyword) {
		String searchUrl = "http://www.hulkshare.com/search.php?q=";
		try {
			final String query = URLEncoder.encode(aKeyword, "UTF-8");
			searchUrl += query;
			searchUrl += "&p=1";
		} catch (UnsupportedEncodingException e) {
			searchUrl += aKeyword;
			searchUrl += "&p=1";
		}
		return searchUrl;
	}
	
	
	public static String mp3poiskSearchUrl(String aKeyword) {
		
		String newString = aKeyword;
		
		// strip CJK characters from the keyword
		for (int i=0; i<newString.length();i++) 
		{
		  char c = newString.charAt(i);
		  // Chars from U+4E00 to U+9FA5 become @, and then every @ is removed, including any the
		  // user typed. For example, "Ab 中 C" ends as "ab--c" once spaces turn into hyphens.
		  if ( (c>='\u4e00') && (c<='\u9fa5') ) 
		    newString = newString.replace(String.valueOf(c),"@");
		}
		
		newString=newString.replaceAll("@", "");
		
		return "http://www.mp3poisk.net/" + newString.replace(" ","-").toLowerCase(Locale.getDefault()).trim();
		
	}
}
