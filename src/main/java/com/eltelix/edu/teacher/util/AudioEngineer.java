package com.eltelix.edu.teacher.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records voice clips as AMR files and builds players for recorded files.
 */
public class AudioEngineer {

    private static final String TAG = AudioEngineer.class.getSimpleName();
    /** Volume levels reported by getVolume run from 1 to MAX_VOLUME. */
    private static final int MAX_VOLUME = 7;

    private static AudioEngineer instance;
    private MediaRecorder mRecorder;
    private String mMusic;

    public static synchronized AudioEngineer getInstance() {
        if (instance == null) {
            instance = new AudioEngineer();
        }
        return instance;
    }

    /**
     * A prepared player for the file; the caller starts it.
     */
    public static MediaPlayer createAudioPlayer(File file) throws IOException {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        return mediaPlayer;
    }

    /**
     * Starts recording into a new file in dir, named by the current time.
     */
    public void createMusic(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        mMusic = new File(folder, System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mMusic);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "createMusic: " + e.getMessage());
        }
    }

    /**
     * Stops recording; the file stays at getMusic().
     */
    public void saveMusic() {
        release();
    }

    /**
     * Stops recording; the caller deletes the file at getMusic().
     */
    public void cancel() {
        release();
    }

    private void release() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop: " + e.getMessage());
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public String getMusic() {
        return mMusic;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    /**
     * Current input level from 1 to getMaxVolume(); 1 when not recording.
     */
    public int getVolume() {
        if (mRecorder == null) {
            return 1;
        }
        try {
            return MAX_VOLUME * mRecorder.getMaxAmplitude() / 32768 + 1;
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
