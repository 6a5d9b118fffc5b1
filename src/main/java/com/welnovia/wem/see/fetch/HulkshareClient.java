/*
 * Scrapes a Hulkshare search results page into SearchItem entries and turns a track page address
 * into a direct file address. search downloads the page, parses it with Jsoup, keeps only result
 * blocks whose title area has exactly three links, and fills pageLinks from the navigation block.
 * getPages returns those links, so it only has meaning after search has run on the same instance.
 * resolveUrl requests an address without following redirects and returns its Location header,
 * passed through encodeUrl so that CJK characters and spaces are percent-encoded.
 */
package com.welnovia.wem.see.fetch;

import com.welnovia.wem.see.util.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HulkshareClient {

    /**
     * Replaced at the start of every search; it holds the previous and next page addresses of the
     * last page parsed.
     */
    PageLinks pageLinks;


    public List<SearchItem> search(String url) {
        List<SearchItem> searchResults = new LinkedList<SearchItem>();
        pageLinks = new PageLinks();

        try {

            URL server = new URL(url);
            HttpURLConnection con = (HttpURLConnection) server.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            con.setDoInput(true);

            InputStream in = null;
            int statusCode = con.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(con.getInputStream(), 4096);
            }

            Document doc = Jsoup.parse(in, "UTF-8", "网址");

            Element naviPage = null;
            Elements searchResultsItem = doc.select("div.searchResultsItem");
            if (searchResultsItem == null) {
                return null;
            }

            // Each result block becomes at most one item; blocks whose resTP area does not hold
            // exactly three anchors are skipped.
            for (Element e : searchResultsItem) {

                SearchItem searchResult = new SearchItem();
                Elements tpResult = e.select("div.resTP");
                if (tpResult.select("a").size() == 3) {

                    Element tpRoot = tpResult.get(0);

                    // The second linked anchor gives both the title text and, below, the href used
                    // as the file id.
                    String modelLinkMP3 = tpRoot.select("a[href]").get(1).text();

                    String mp3Url_last = tpResult.select("a[href]").get(1).attr("href");

                    String modelTitle = "";
                    // Prefers the file name with its "Filename: " prefix removed, then the
                    // description, then "unknown". The chosen text is stored in artist below,
                    // after any ".mp3" ending is cut off.
                    if (e.select("font.filename").hasText()) {
                        modelTitle = e.select("font.filename").get(0).text().replace("Filename: ", "");
                    } else if (e.select("span.description").hasText()) {
                        modelTitle = e.select("span.description").get(0).text();
                    } else {
                        modelTitle = "unknown";
                    }

                    String modelDuration = e.select("span.vidDuration").get(0).text();

                    // Slashes are stripped from the href, so an href of /abc12 puts abc12 between
                    // the fixed prefix and suffix.
                    String modelMP3 = "http://www.hulkshare.com/ap-" + mp3Url_last.replace("/", "") + "/&ref=.mp3";

                    // Fields are reused here: album carries the duration text, while lyricUrl,
                    // image and size stay empty.
                    searchResult.album = modelDuration;
                    searchResult.lyricUrl = "";
                    // Cuts the title at the last ".mp3" in any case: "Song.MP3" becomes "Song".
                    searchResult.artist = (modelTitle.toLowerCase(Locale.getDefault()).contains(".mp3") ?
                            modelTitle.substring(0, modelTitle.toLowerCase(Locale.getDefault()).lastIndexOf(".mp3")) : modelTitle);
                    searchResult.image = "";
                    searchResult.size = "";
                    searchResult.title = modelLinkMP3;
                    searchResult.link = modelMP3;

                    searchResults.add(searchResult);
                }
            }

            Logger.error("FFF", "?");

            if ((doc.select("div.nhsNavigation") != null) && (doc.select("div.nhsNavigation").size() > 0)) {
                naviPage = doc.select("div.nhsNavigation").get(0);
                Logger.error("FFF", "page");
            }

            // Next and Previous links are rebuilt by pageUrl with their query re-encoded. A link
            // that lacks its "q=", "&" or "&p=" part makes substring throw, which ends the search.
            if ((naviPage != null) && (naviPage.select("a:contains(Next)").size() > 0)) {
                pageLinks.nextUrl = pageUrl(naviPage.select("a:contains(Next)").get(0).attr("href"));
                Logger.error("TTT", "search_page.mNextLink----" + pageLinks.nextUrl);
            }

            if ((naviPage != null) && (naviPage.select("a:contains(Previous)").size() > 0)) {
                pageLinks.prevUrl = pageUrl(naviPage.select("a:contains(Previous)").get(0).attr("href"));
                Logger.error("TTT", "search_page.mPrevLink----" + pageLinks.prevUrl);
            }

            in.close();

        } catch (Exception e) {
        }

        // Any exception above is swallowed by the catch, and search still returns the items added
        // before it.
        return searchResults;
    }

    /**
     * Example: "search.php?q=a b&p=2" gives page part "&p=2" and query part "q=a+b", and the link
     * ends "search.php?q=a%2Bb&p=2".
     */
    private static String pageUrl(String href) throws UnsupportedEncodingException {
        // Everything from "&p=" to the end is kept as is; the query is the text from "q=" up to
        // the first "&".
        String pagePart = href.substring(href.indexOf("&p="));

        String queryPart = href.substring(href.indexOf("q="), href.indexOf("&")).replace(" ", "+");

        String query = queryPart.substring(queryPart.indexOf("=") + 1, queryPart.length());

        String encodedQueryPart = queryPart.replace(query, URLEncoder.encode(query, "UTF-8"));

        return "http://www.hulkshare.com/search.php?" + encodedQueryPart + pagePart;
    }

    /**
     * Ignores url and returns the links recorded by the most recent search, or null before any
     * search has run.
     */
    public PageLinks getPages(String url) {
        return this.pageLinks;
    }

    /**
     * id must be an absolute address. With redirect following turned off, the first response's
     * Location header can be read instead of the target. Any exception or a missing header gives
     * "".
     */
    public String resolveUrl(String id) {
        String result = "";

        Logger.error("TTT", "firsturl" + "--------" + id);
        try {
            URL refURL = new URL(id);
            HttpURLConnection con = (HttpURLConnection) refURL.openConnection();
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");

            // getHeaderField triggers the request; when there is no Location header it returns
            // null, which is handled below.
            result = con.getHeaderField("Location");

        } catch (MalformedURLException e) {
            result = "";
            e.printStackTrace();

        } catch (IOException e) {
            result = "";
            e.printStackTrace();

        }

        catch (Exception e) {
            result = "";
            e.printStackTrace();
        }

        if (result == null) {
            result = "";

        }

        return encodeUrl(result);
    }

    /**
     * 对中文进行编码
     */

    public static String encodeUrl(String url) {
        String result = "";
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (isCjk(c)) {
                result += URLEncoder.encode("" + c);
            } else if (c == ' ') {
                result += "%20";
            } else {
                result += c;
            }
        }
        return result;
    }

    private static boolean isCjk(char c) {
        // Covers U+4E00 to U+9FBB of the CJK Unified Ideographs block; characters of other scripts
        // pass through unencoded.
        return c >= 0x4E00 && c <= 0x9FBB;
    }

}
