/*
 * get builds an instance over a cache subfolder. load, putGear and setCompressListener set its
 * state and return this for chaining. launchs starts one new thread that compresses the loaded
 * files in order. compress samples each picture down by powers of two, decodes it and writes a
 * JPEG named by time and a name hash. Each result or error goes through mHandler, so the listener
 * hears once per file on the main thread, and without a listener nothing is posted.
 */
package com.eltelix.edu.teacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Compresses pictures to JPEG files in the app's cache before upload. launchs() works on a
 * background thread and reports each file on the main thread with a one-entry map: original
 * path -> compressed file.
 */
public class Luban {

    /**
     * Any gear other than THIRD_GEAR compresses the way FIRST_GEAR does.
     */
    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;

    private final File mCacheDir;
    /**
     * Replaced by a copy in load, so later changes to the caller's list don't reach a running
     * compression.
     */
    private List<File> mFiles = new ArrayList<>();
    private int mGear = THIRD_GEAR;
    private OnCompressListener mListener;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread called launchs.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnCompressListener {
        void onStart();

        void onSuccess(HashMap<String, File> fileMap);

        void onError(Throwable e);
    }

    private Luban(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban_disk_cache"));
    }

    public Luban load(List<File> files) {
        // A null list throws NullPointerException here.
        mFiles = new ArrayList<>(files);
        return this;
    }

    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launchs() {
        // onStart runs on the calling thread, before the worker starts.
        if (mListener != null) {
            mListener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files are handled one at a time; a failure on one reports onError and the loop
                // goes on with the next.
                for (final File file : mFiles) {
                    try {
                        final File result = compress(file);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, File> map = new HashMap<>();
                                map.put(file.getPath(), result);
                                // mListener is read again when the callback runs, not when it is
                                // posted.
                                mListener.onSuccess(map);
                            }
                        });
                    } catch (final Exception e) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(e);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void post(Runnable runnable) {
        if (mListener != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Third gear keeps the long side within 1280 px at quality 60; first gear within 1920 at 80.
     */
    private File compress(File file) throws IOException {
        int maxSide = mGear == THIRD_GEAR ? 1280 : 1920;
        int quality = mGear == THIRD_GEAR ? 60 : 80;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read, so the size is known without allocating
        // pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // A 4000x3000 photo at third gear: 4000/1 and 4000/2 exceed 1280, 4000/4 = 1000 does not,
        // so sample is 4 and the decode is 1000x750.
        while (longSide / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A file BitmapFactory cannot read ends here and reaches the listener through onError.
        if (bitmap == null) {
            throw new IOException("cannot decode " + file.getPath());
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        // The name hash keeps apart files with different names compressed in the same millisecond.
        File out = new File(mCacheDir, System.currentTimeMillis() + "_" + file.getName().hashCode() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            // Closes the stream and frees the bitmap even when compress throws.
            fos.close();
            bitmap.recycle();
        }
        return out;
    }
}
