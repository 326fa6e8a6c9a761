/*
 * Static helpers for building request URLs from configurable base addresses, Base64-encoding
 * strings and bitmaps, rounding decimals, shrinking bitmaps to fit a box, and reading the
 * auto-start preference.
 */
package de.belmevan.milebox.milebox2.Utils;

import android.graphics.Bitmap;
import android.util.Base64;

import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Utils {

	public static String getRequestUrl(String pUrl) {
        // The base comes from a system property, falling back to a built-in default, and pUrl is
        // appended without a separator.
        return System.getProperty("milebox.api.url", "https://203.0.113.10/api/") + pUrl;
	}

	public static String getRequestUrl2(String pUrl) {
		return System.getProperty("milebox.market.url", "https://203.0.113.20/market/") + pUrl;
	}

	public static String base64Encode(String token)
	{
		// getBytes uses the platform default charset. Base64.DEFAULT wraps long output and appends
		// a line break.
		byte[] encodedBytes = Base64.encode(token.getBytes(), Base64.DEFAULT);
		return new String(encodedBytes, Charset.forName("UTF-8"));
	}
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();
		// Scales, rounds to a whole number and scales back: round(3.14159, 2) uses factor 100,
		// 314.159 rounds to 314, giving 3.14. A negative number of places is rejected.
		long factor = (long) Math.pow(10, places);
		long tmp = Math.round(value * factor);
		return (double) tmp / factor;
	}


	public static String convertBitmapToBase64(Bitmap bitmap)
	{
		return convertBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG);
	}

	public static String convertBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 70 affects lossy formats only; PNG, the one-argument default, ignores it.
		bitmap.compress(compressFormat, 70, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}



	public static Bitmap getFitBitmap(Bitmap image, double width, double height) {
		double srcWidth = image.getWidth();
		double srcHeight = image.getHeight();
		// Images that already fit are returned as is and never enlarged. Otherwise the aspect
		// ratio is kept: 4000x3000 into 1000x1000 has ratio 1.33 > 1, so the width becomes 1000
		// and the height 750.
		if (srcHeight <= height && srcWidth <= width) {
			return image;
		}
		int destWidth;
		int destHeight;
		double srcRatio = srcWidth / srcHeight;
		double destRatio = width/height;
		if(srcRatio > destRatio) {
			destWidth = (int) width;
			destHeight = (int) (destWidth * srcHeight / srcWidth);
		} else {
			destHeight = (int) height;
			destWidth = (int) (destHeight * srcWidth / srcHeight);
		}

		return Bitmap.createScaledBitmap(image, destWidth, destHeight, true);
	}

	public static boolean isAutoStartEnabled() {
		// Auto-start counts as enabled when no value has been stored.
		return MGPrefsCacheManager.getInstance().getBooleanFromCashe("settings_auto_start", true);
	}
}
