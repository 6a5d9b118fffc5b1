/*
 * Turns a track address into a playable one off the UI thread. Addresses containing "xiami" are
 * fetched and read as JSON, taking song.song_location; all others go to
 * HulkshareClient.resolveUrl. Whenever fetch completes, it publishes one string and returns 1, so
 * a failure shows only as an empty address.
 */
package com.welnovia.wem.see.fetch;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Resolves a playable address off the UI thread and hands it to LoadListener.onLinkResolved,
 * with "" when resolution fails.
 */
public class ResultListener extends AsyncTask<String, String, Integer> {

    private LoadListener listener = null;

    public ResultListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return fetch(params);
    }

    protected Integer fetch(String... params) {
        String url = params[0];
        String realUrl="";
    	if (url.contains("xiami")) {
    		String resultString = "";
			try {

				URL server = new URL(url);
				HttpURLConnection con = (HttpURLConnection) server.openConnection();
				con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
				con.setDoInput(true);

				resultString = null;
				InputStream in = null;
				int statusCode = con.getResponseCode();
				// On a status other than 200 nothing is read, and realUrl stays "".
				if (statusCode == HttpURLConnection.HTTP_OK) {
					in = new BufferedInputStream(con.getInputStream());
				}


				if (in !=null) {
					byte[] b = new byte[4096];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					for (int n; (n = in.read(b)) != -1;) {
						baos.write(b, 0, n);
					}
					in.close();

					// Decodes the body with the platform default charset.
					resultString = new String(baos.toByteArray());
				}

				if (!"".equals(resultString) && resultString != null) {
					JSONObject jsonObj = new JSONObject(resultString);

					// A missing "song" or "song_location" throws JSONException, and the empty
					// catch leaves realUrl as "".
					jsonObj = (JSONObject) jsonObj.get("song");
					String locationString = jsonObj.getString("song_location");
					realUrl = locationString;

				}else{
					realUrl="";
				}
			} catch (Exception e) {
			}

    	}else{
    		realUrl=new HulkshareClient().resolveUrl(url);
    	}
    	publishProgress(realUrl);
        return 1;

    }

    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    /**
     * Only the first value is used; fetch publishes once.
     */
    protected void deliver(String... values) {
        if (listener != null) {
            listener.onLinkResolved(values[0]);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        deliver(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        finish(result);
    }

    protected void finish(Integer result) {
        if (listener != null) {
            listener.onLoadDone(result == 1 ? false : true);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancellation, deliver and finish call nothing.
        listener = null;
    }


}
