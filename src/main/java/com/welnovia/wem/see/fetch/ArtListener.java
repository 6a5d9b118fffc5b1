package com.welnovia.wem.see.fetch;

import android.graphics.Bitmap;

/**
 * AlbumArtTask calls onPlayStateChanged with true whenever no art was delivered.
 */
public interface ArtListener {

    void onSongChanged();

    void setAlbumArt(Bitmap bitmap);

    void onPlayStateChanged(boolean canceled);

}
