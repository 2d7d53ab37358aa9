/*
 * Two ways to get a round image: through Universal Image Loader with a circle displayer, or by
 * cutting a circle out of a bitmap directly.
 */
package com.eltelix.edu.teacher.main.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Round avatars.
 */
public class BitmapUtils {

    /**
     * Loads the image with the caller's options, drawn as a circle.
     */
    public static void displayImage2Circle(ImageView imageView, String url, ImageLoadingListener listener, DisplayImageOptions options) {
        // A fresh builder copies the caller's settings, so adding the circle displayer leaves the
        // caller's own options object unchanged. With null options the loader's defaults are used.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (options != null) {
            builder.cloneFrom(options);
        }
        DisplayImageOptions circleOptions = builder.displayer(new CircleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(url, imageView, circleOptions, listener);
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The circle's diameter is the shorter side. Example: 200x300 gives size 200, left 0 and
        // top 50, so the source square runs from (0,50) to (200,250).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN draws the bitmap only where the circle already has pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
