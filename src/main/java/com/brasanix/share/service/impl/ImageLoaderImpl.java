/*
 * Downloads an image's bytes over HTTP using the stored context and decodes them into a Bitmap. It
 * returns null when the download yields no bytes, and otherwise returns whatever BitmapFactory
 * decodes.
 */
package com.brasanix.share.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasanix.share.net.HttpUtil;
import com.brasanix.share.service.ImageLoader;

public final class ImageLoaderImpl implements ImageLoader {
	
	private Context context;
	
	public ImageLoaderImpl(Context context) {
		this.context = context;
	}

	@Override
	public final Bitmap loadBitmap(String address) {
		byte[] img = HttpUtil.getBytesByUrl(address, context);
		if (img == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes the image at full resolution, with no downscaling.
		options.inSampleSize = 1;
		return BitmapFactory.decodeByteArray(img, 0, img.length, options);
	}
}
