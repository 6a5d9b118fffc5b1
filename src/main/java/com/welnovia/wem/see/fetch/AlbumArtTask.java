/*
 * Fetches cover art for an artist and album in the background and gives the listener a copy with a
 * faded mirror strip added below it. loadArt first asks for album info and takes its extralarge
 * image address. Only if that gives no bitmap does it ask for artist images and take an extralarge
 * size entry. The first bitmap obtained goes through reflect and is published once, so setAlbumArt
 * runs at most one time per task, between onArtLoadStart and onArtLoadDone. density is static, so
 * each new task overwrites the scale that every instance uses in reflect.
 */
package com.welnovia.wem.see.fetch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;

import com.welnovia.wem.see.util.LastFmUrls;
import com.welnovia.wem.see.util.NetUtil;

public class AlbumArtTask extends AsyncTask<String, Bitmap, Integer> {

    private ArtListener listener = null;
    private static float density;

    public AlbumArtTask(Context context, ArtListener artListener) {

        listener = artListener;
        density = context.getResources().getDisplayMetrics().density;

    }

    @Override
    protected Integer doInBackground(String... params) {
        return loadArt(params);
    }

    protected Integer loadArt(String... params) {

        // Expects at least two params, artist then album. Null or empty values and the placeholder
        // names are replaced with a fixed fallback word before any URL is built.
        String artist = params[0];
        String album = params[1];

        if (artist == null || artist.length() < 1 || "Unknown Artist".equals(artist)) {

            artist = "unkonw";

        }

        if (album == null || album.length() < 1 || "Unknown Album".equals(album)) {

            album = "unkonw";

        }

        // first check for an album cover image

        String albumInfoUrl = LastFmUrls.albumInfoUrl(artist, album);
        // parseImageTag checks for null, so a failed download here just moves on to the artist
        // lookup.
        String albumInfoXml = NetUtil.downloadGb2312(albumInfoUrl, this);

        String albumOrArtistImg = parseImageTag(albumInfoXml);

        if (albumOrArtistImg != null) {

            Bitmap bitmap = NetUtil.downloadBitmap(albumOrArtistImg, this);

            if (bitmap != null) {

                // Returning right after publishing keeps the artist lookup from running once art
                // is delivered; 1 is the only result finish treats as success.
                publishProgress(reflect(bitmap));
                return 1;

            }

        }

        // if no album cover, then check for artist images

        String artistImagesUrl = LastFmUrls.artistImagesUrl(artist);
        String artistImgs = NetUtil.downloadGb2312(artistImagesUrl, this);

        // Reached when the album info had no image tag or its bitmap could not be downloaded.
        if ((albumOrArtistImg = parseSizeTag(artistImgs)) != null) {

            Bitmap bitmap = NetUtil.downloadBitmap(albumOrArtistImg, this);

            if (bitmap != null) {

                publishProgress(reflect(bitmap));
                return 1;

            }

        }

        return 0;

    }

    /**
     * Returns the trimmed text between the first extralarge image tag's closing bracket and the
     * next </image>; null input or no match gives null. The null check matters because
     * SearchTask.betweenFrom calls indexOf on its string without checking it.
     */
    private static String parseImageTag(String xml) {

        if (xml == null) {

            return null;

        }

        String extralarge = SearchTask.between(xml, "extralarge\">", "</image>");

        return extralarge != null ? extralarge.trim() : null;

    }

    /**
     * Makes two cuts: first the stretch after the quoted "extralarge" up to "/size>", then the
     * text between its first ">" and "<". Example: ` name="extralarge" w="500">img.jpg</size>`
     * gives ` w="500">img.jpg<`, then "img.jpg".
     */
    private static String parseSizeTag(String xml) {

        if (xml == null) {

            return null;

        }

        String extralarge = SearchTask.between(xml, "\"extralarge\"", "/size>");

        if (extralarge == null) {

            return null;

        }

        if ((extralarge = SearchTask.between(extralarge, ">", "<")) != null) return extralarge.trim();

        return null;

    }

    /**
     * Scales by density, then draws onto a canvas a quarter taller than the scaled image: the
     * image on top, a 4-pixel rule, then a vertically flipped band that a gradient fades out.
     * Example: 300x300 at density 2 becomes 600x600, and the result is 600x750.
     */
    private static Bitmap reflect(Bitmap bitmap) {

        Bitmap overlay;

        try {

            // If scaling throws an exception, the unscaled bitmap is returned without a
            // reflection.
            overlay = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * density), (int) (bitmap.getHeight() * density), true);

        } catch (Exception e) {

            return bitmap;

        }

        int width = overlay.getWidth();
        int height = overlay.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap reflection;
        Bitmap bitmapWithReflection;

        try {

            // The band is rows height/4 up to height/2 of the scaled image, flipped by the matrix;
            // with height 600 that is rows 150 to 299. If either bitmap cannot be created, the
            // scaled image is returned on its own.
            reflection = Bitmap.createBitmap(overlay, 0, height / 4, width, height / 4, matrix, false);
            bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 4), Bitmap.Config.ARGB_8888);

        } catch (Exception e) {

            return overlay;

        }

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(overlay, 0, 0, null);

        Paint line = new Paint();

        // A default Paint is opaque black, so this draws a 4-pixel dark line between the image and
        // its reflection.
        canvas.drawRect(0, height, width, height + 4, line);
        canvas.drawBitmap(reflection, 0, height + 4, null);

        Paint shader = new Paint();
        // Alpha runs from 0x70 at the image's bottom edge to 0 just past the canvas bottom. DST_IN
        // keeps the pixels already drawn, scaled by that alpha, which fades the line and the
        // reflection toward transparent.
        LinearGradient shaderGrad = new LinearGradient(0, overlay.getHeight(), 0, bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);

        shader.setShader(shaderGrad);
        shader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, shader);

        return bitmapWithReflection;

    }

    @Override
    protected void onPreExecute() {

        if (listener != null) {

            listener.onArtLoadStart();

        }

    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {

        publishArt(values);

    }

    /**
     * Only the first bitmap is used, since loadArt publishes one at a time.
     */
    protected void publishArt(Bitmap... bitmap) {

        if (listener != null) {

            listener.setAlbumArt(bitmap[0]);

        }

    }

    @Override
    protected void onPostExecute(Integer result) {

        finish(result);

    }

    protected void finish(Integer result) {

        if (listener != null) {

            listener.onArtLoadDone(result == 1 ? false : true);

        }

    }

    @Override
    protected void onCancelled() {

        // Dropping the listener means a cancelled task makes no later callbacks, because
        // publishArt and finish both check for null.
        listener = null;

    }

}
