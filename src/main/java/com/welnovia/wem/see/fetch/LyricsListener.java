package com.welnovia.wem.see.fetch;

/**
 * LyricsTask calls onDone with true whenever no lyric text was found.
 */
public interface LyricsListener {

    void onStart();

    void onLyric(String lyric);

    void onDone(boolean canceled);

}
