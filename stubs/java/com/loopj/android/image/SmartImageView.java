/*
 * Stand-in for loopj's android-smart-image-view, which no registry serves: an ImageView that
 * loads a URL off the main thread and shows the picture on it. Only what the app calls.
 */
package com.loopj.android.image;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

    private String url;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        this.url = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setImageUrl wins over an earlier, slower one.
                        if (result != null && url.equals(SmartImageView.this.url)) {
                            setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }
}
