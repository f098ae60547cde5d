package com.brasanix.share.service;

import android.graphics.Bitmap;

/**
 * 图片下载
 */
public interface ImageLoader {
	
	/**
	 * 加载图片
	 * @param address 图片地址
	 * @return 图片
	 */
	Bitmap loadBitmap(String address);
}
