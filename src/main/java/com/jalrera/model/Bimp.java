/*
 * Decodes a local image file with power-of-two downsampling until neither side exceeds 1000
 * pixels.
 */
package com.jalrera.model;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片压缩
 */
public class Bimp {

	/** 缩放后图片的最大边长 */
	private static final int MAX_SIZE = 1000;

	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A non-positive width means the file could not be decoded; the IOException lets callers
		// show an error image.
		if (options.outWidth <= 0) {
			throw new IOException("cannot decode " + path);
		}
		int sampleSize = 1;
		// Doubles the sample size until both sides fit: 3000x2000 stays too wide at 2 (1500x1000)
		// and fits at 4 (750x500).
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
