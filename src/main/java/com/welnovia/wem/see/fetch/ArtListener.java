package com.welnovia.wem.see.fetch;

import android.graphics.Bitmap;

/**
 * AlbumArtTask calls onArtLoadDone with true whenever no art was delivered.
 */
public interface ArtListener {

    void onArtLoadStart();

    void setAlbumArt(Bitmap bitmap);

    void onArtLoadDone(boolean noArt);

}
