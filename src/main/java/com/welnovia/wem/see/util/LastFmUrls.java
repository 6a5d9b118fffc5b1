/*
 * Builds GET URLs for a web-service API: one asks for the images of an artist, the other for
 * details of an album.
 */
package com.welnovia.wem.see.util;

import java.net.URLEncoder;

public class LastFmUrls {
    
    public static final String artistImagesUrl(String aArtist) {
        // The one-argument URLEncoder.encode uses the platform default charset and throws
        // NullPointerException on null, so names must be non-null.
        String artist = URLEncoder.encode(aArtist);
        StringBuffer builder = new StringBuffer();
        builder.append("http://ws.audioscrobbler.com/2.0/?method=artist.getimages");
        
        builder.append("&artist=");
        builder.append(artist);
        
        builder.append("&api_key=");
        builder.append("YOUR_LASTFM_API_KEY");
        
        builder.append("&limit=");
        // Only one image is requested.
        builder.append("1");
        
        return builder.toString();
        
    }
    
    public static final String albumInfoUrl(String aArtist, String aAlbum) {
        String artist = URLEncoder.encode(aArtist);
        String album = URLEncoder.encode(aAlbum);
        StringBuffer builder = new StringBuffer();
        builder.append("http://ws.audioscrobbler.com/2.0/?method=album.getinfo");
        
        builder.append("&api_key=");
        builder.append("YOUR_LASTFM_API_KEY");
        
        builder.append("&artist=");
        // An artist named "unknown" or "<unknown>", in any case, is sent as an empty value.
        if ("unknown".equalsIgnoreCase(aArtist) || "<unknown>".equalsIgnoreCase(aArtist) ) {
            artist = "";
        }
        builder.append(artist);
        
        builder.append("&album=");
        // The album gets the same blanking. The checks look at the raw names, and artistImagesUrl
        // blanks nothing.
        if ("unknown".equalsIgnoreCase(aAlbum) || "<unknown>".equalsIgnoreCase(aAlbum) ) {
            album = "";
        }
        builder.append(album);
        
        return builder.toString();
        
    }
}
