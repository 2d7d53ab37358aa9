/*
 * Sends the camera or the system picker for a video, and onActivityResult passes the returned
 * content Uri to onVideo. onVideo copies the video into the app's external movies folder and
 * writes a frame as JPEG bytes beside it under the same base name. It then picks one of three
 * exits from how the screen was launched. A PREVIEW result is handed unchanged to this screen's
 * own caller, which completes the isForResult branch.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.entity.WeVideoEntity;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a micro-video with the camera or picks one, keeps a copy and its first frame as a JPEG.
 * Started with "isForResult" it returns PreviewVideoActivity's "WeVideoEntity"; started for a result
 * without it, it returns videoFileName, scaleImageName, filePath and the JPEG bytes as "bitmap" and
 * posts the video as a WeVideoEntity on EventBus;
 * otherwise it opens PreviewVideoActivity, which leads on to SendWeVideoActivity.
 */
public class WeVideoRecordActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which started activity is answering, so they must stay
     * distinct.
     */
    private static final int RECORD = 1;
    private static final int PICK = 2;
    private static final int PREVIEW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_video_record);
        findViewById(R.id.record_back).setOnClickListener(this);
        findViewById(R.id.record_video).setOnClickListener(this);
        findViewById(R.id.pick_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_back:
                finish();
                break;
            case R.id.record_video:
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), RECORD);
                break;
            case R.id.pick_video:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick, or any result without data, leaves the screen open with
        // nothing done.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PREVIEW) {
            setResult(RESULT_OK, data);
            finish();
        } else if ((requestCode == RECORD || requestCode == PICK) && data.getData() != null) {
            // Reached only for capture or pick results that carry a content Uri; other results are
            // ignored.
            onVideo(data.getData());
        }
    }

    private void onVideo(Uri uri) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Video and thumbnail share this timestamp base name, precise to the second, and differ
        // only in extension.
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File video = new File(dir, name + ".mp4");
        File thumb = new File(dir, name + ".jpg");
        byte[] bytes;
        try {
            InputStream videoIn = getContentResolver().openInputStream(uri);
            try {
                copy(videoIn, new FileOutputStream(video));
            } finally {
                videoIn.close();
            }
            // The frame is read from the source Uri, not from the copy, and the retriever is
            // released even when reading fails.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriever.setDataSource(this, uri);
                bitmap = retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
            // A video with no decodable frame is handled like a read failure and ends in the same
            // toast.
            if (bitmap == null) {
                throw new IOException("no frame in " + video);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80; this one byte array is written to the thumbnail file and later
            // sent as "bitmap" and as the entity's thumb.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bytes = out.toByteArray();
            OutputStream thumbOut = new FileOutputStream(thumb);
            try {
                thumbOut.write(bytes);
            } finally {
                thumbOut.close();
            }
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure shows the file-not-exist toast and returns, so no preview
            // starts and no result is set; files already written stay on disk.
            e.printStackTrace();
            Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent preview = new Intent(this, PreviewVideoActivity.class);
        preview.putExtra("videoPath", video.getPath());
        // isForResult takes precedence: the preview is started for a result, and onActivityResult
        // relays its answer.
        if (getIntent().getBooleanExtra("isForResult", false)) {
            preview.putExtra("isForResult", true);
            startActivityForResult(preview, PREVIEW);
        } else if (getCallingActivity() != null) {
            // Without the flag, a caller waiting for a result gets the file names, path and
            // thumbnail bytes directly, with no preview.
            Intent result = new Intent();
            result.putExtra("videoFileName", video.getName());
            result.putExtra("scaleImageName", thumb.getName());
            result.putExtra("filePath", video.getPath());
            result.putExtra("bitmap", bytes);
            setResult(RESULT_OK, result);
            // The caller's EventBus handler takes the entity and starts its upload.
            WeVideoEntity entity = new WeVideoEntity();
            entity.setPath(video.getPath());
            entity.setThumb(bytes);
            EventBus.getDefault().post(entity);
            finish();
        } else {
            // For a plain launch, this screen hands off to the preview and closes.
            startActivity(preview);
            finish();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; both streams get closed, the output even if
        // closing the input throws.
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
