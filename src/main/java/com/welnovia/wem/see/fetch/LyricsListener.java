package com.welnovia.wem.see.fetch;

/**
 * LyricsTask calls hideLyricPanel with true whenever no lyric text was found.
 */
public interface LyricsListener {

    void clearLyrics();

    void showLyrics(String lyric);

    void hideLyricPanel(boolean hide);

}
