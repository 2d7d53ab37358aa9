/*
 * Turns an image shared from another app into a local file path, then shows the recent
 * conversations so the user can pick where to send it. onCreate resolves the path before the
 * fragment and presenter are set up. A file URI is used in place, while any other scheme is copied
 * into the cache directory. Any failure leaves the path null.
 */
package com.eltelix.edu.teacher.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives an image shared by another app (ACTION_SEND, EXTRA_STREAM) and lists the recent
 * conversations to send it into.
 */
public class RecentContactsActivity extends BaseFragmentActivity {

    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_recent_contacts);
        imgPath = readImgPath((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        // Looking up the fragment first reuses the one restored after recreation instead of adding
        // a second copy.
        RecentContactsFragment fragment = (RecentContactsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            fragment = RecentContactsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
        // A new presenter is built for the fragment on every onCreate.
        new RecentContactsPresenter(fragment);
    }

    /**
     * Path of the shared image; a content:// image is copied into the cache first.
     */
    public String getImgPath() {
        return imgPath;
    }

    private String readImgPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            if (uri.getPath() == null) {
                return null;
            }
            try {
                // Both paths are made canonical so that '..' segments and links resolve before the
                // comparison. A path equal to the app's own data directory, or inside it, yields
                // null.
                String path = new File(uri.getPath()).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                if (path.equals(dataDir) || path.startsWith(dataDir + File.separator)) {
                    return null;
                }
                return path;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        File file = new File(getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte blocks until read reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
