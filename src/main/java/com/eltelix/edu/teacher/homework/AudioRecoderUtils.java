/*
 * Singleton that wraps AudioEngineer recording into a fixed folder on external storage, creating
 * the folders when the class loads. startRec takes the engine and starts a file in dir only when
 * not already recording. stopRecording saves, and cancelRecording cancels and deletes the file
 * getMusic reports. Every method except startRec dereferences mAudioEngineer, so startRec must run
 * first.
 */
package com.eltelix.edu.teacher.homework;

import android.os.Environment;
import android.util.Log;

import com.eltelix.edu.teacher.util.AudioEngineer;

import java.io.File;

public class AudioRecoderUtils {

    public static final String TAG=AudioRecoderUtils.class.getSimpleName().toString();
    public static final String dir = Environment.getExternalStorageDirectory().getPath()+"/tyky_eledu/record";
    private boolean isRecording = false;

    /**
     * Eager creation means the constructor's folder setup runs when the class is first loaded.
     */
    private static AudioRecoderUtils ourInstance = new AudioRecoderUtils();
    private AudioEngineer mAudioEngineer;

    private AudioRecoderUtils() {
        File root=new File(Environment.getExternalStorageDirectory(), "tyky_eledu");
        if (!root.exists()) {
            root.mkdirs();
        }

        File saveDir = new File(dir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }


    public String getSaveFilePath() {
        return mAudioEngineer.getMusic();
    }

    public static AudioRecoderUtils getInstance() {
        return ourInstance;
    }

    public void startRec() {
        if (!isRecording) {
            mAudioEngineer = AudioEngineer.getInstance();
            mAudioEngineer.createMusic(dir);
            isRecording = true;
        }
    }



    /**
     * This does not check isRecording; calling it before any startRec throws NullPointerException.
     */
    public void stopRecording() {
        isRecording = false;
        mAudioEngineer.saveMusic();
    }

    public void cancelRecording() {
        isRecording = false;
        mAudioEngineer.cancel();

        deleteTempFile();
    }

    /**
     * Deletes whatever path the engine reports at the time of the call; a failed delete is
     * ignored.
     */
    private void deleteTempFile() {
        File file = new File(mAudioEngineer.getMusic());
        file.delete();
    }

    public int getMaxVolume() {
        return mAudioEngineer.getMaxVolume();
    }

    public int getVolume() {
        Log.i(TAG, "getVolume: "+mAudioEngineer.getVolume());
        return mAudioEngineer.getVolume();
    }
}
