/*
 * Downloads an image from a URL on a new thread and passes the decoded bitmap back to the listener
 * on the main thread, or null on any failure. Each call starts its own thread, and nothing is
 * cached.
 */
package com.jalrera.model;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络图片加载：后台线程下载，主线程回调
 */
public class ImageUtils {

	public interface OnLoadImageListener {
		void OnLoadImage(Bitmap bitmap, String bitmapPath);
	}

	public static void onLoadImage(final String bitmapPath, final OnLoadImageListener listener) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread calls
		// onLoadImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(bitmapPath).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					conn.setUseCaches(false);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.OnLoadImage(result, bitmapPath);
					}
				});
			}
		}).start();
	}
}
