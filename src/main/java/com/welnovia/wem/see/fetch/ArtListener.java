package com.welnovia.wem.see.fetch;

import android.graphics.Bitmap;

/**
 * AlbumArtTask calls onDone with true whenever no art was delivered.
 */
public interface ArtListener {

    void onStart();

    void onArt(Bitmap bitmap);

    void onDone(boolean canceled);

}
