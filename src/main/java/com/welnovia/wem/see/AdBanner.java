package com.welnovia.wem.see;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

/**
 * Picks the largest banner (728x90, 480x60, else 320x50 dp) whose width fits the screen. It adds
 * the banner to R.id.AdsView and requests an ad.
 */
public class AdBanner{
	
	MMAdView adView;
	private final int largeWidth = 728;
	private final int largeHeight = 90;
	private final int mediumWidth = 480;  //480X60
	private final int mediumHeight = 60;
	private final int smallWidth = 320;
	private final int smallHeight = 50;
	
	public AdBanner(Activity activity) {
		
		// Any failure is printed and swallowed. adView may then be null, and getAdView() returns
		// it as is.
		try {
			int width;
			int height;
			
			if (fitsWidth(largeWidth, activity)) {
				//device screen fits a 728X90 ad, so we display it.
				width = largeWidth;
				height = largeHeight;
			} else if (fitsWidth(mediumWidth, activity)) {
				//device screen fits a 480X60 ad, so we display it.
				width = mediumWidth;
				height = mediumHeight;
			} else {
				//otherwise display a 320X50 ad.
				width = smallWidth;
				height = smallHeight;
			}
			
			// create an MMAdView instance and set its attributes
			adView = new MMAdView(activity);
			adView.setApid("YOUR_BANNER_APID");
			adView.setId(MMSDK.getDefaultAdId());
			adView.setWidth(width);
			adView.setHeight(height);
			
			/**
			 * Calculate the width and heights in pixels. The dimensions will vary per
			 * device depending on the pixel density.
			 * */
			final int scale = 1;
			// scale is 1, so dp sizes are used unchanged. For example, 320 dp at density 2.0
			// becomes 640 px.
			int pixelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width * scale, activity.getResources().getDisplayMetrics());
			int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height * scale, activity.getResources().getDisplayMetrics());
			
			// add the newly created MMAdView instance to the LinearLayout referenced 
			LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.AdsView);
			LinearLayout.LayoutParams adViewLp = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
			adView.setLayoutParams(adViewLp);
			adView.setGravity(Gravity.CENTER);
			adLayout.addView(adView);
			
			// request the ad
			adView.getAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the screen width in pixels is at least width dp converted to pixels. For example,
	 * 480 dp at density 1.5 needs 720 px.
	 */
	protected static boolean fitsWidth(int width, Activity activity) {
		/**
		 * Calculate the device pixel density. Then determine if the width of
		 * the device is wide enough to display the corresponding ad.
		 * */
		final int scale = 1;
		int pixelsWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width * scale, activity.getResources().getDisplayMetrics());
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return (metrics.widthPixels >= pixelsWidth);
	}
	
	public MMAdView getAdView(){
		return adView;
	}

}
