package com.ironsource.mobilcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

final class BitmapUtils {
	// Fits the decode to the screen: halves the sample until the frame is no larger than the display
	static void fitToScreen(Context context, BitmapFactory.Options options) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Needs outWidth/outHeight set first. E.g. 4000x3000 on a 1080x1920 screen: 4000 and 2000
		// exceed 1080, so 4 (1000x750).
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > metrics.widthPixels
				|| options.outHeight / options.inSampleSize > metrics.heightPixels)
			options.inSampleSize *= 2;
	}

	// Blurs the frame by scaling it down to a quarter and back up, filtered
	static Bitmap blur(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Keeps each side at least 1 px; createScaledBitmap rejects a zero size.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / 4), Math.max(1, h / 4), true);
		return Bitmap.createScaledBitmap(small, w, h, true);
	}

	// The frame as a bitmap of its own, since the decode target is reused for the next frame
	static Bitmap copyFrame(Context context, Bitmap bitmap) {
		// A null frame gives null; the copy is immutable.
		return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
	}
}
