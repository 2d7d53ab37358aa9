/*
 * Hosts the record button and stands between it and the caller: the button reports to the dialog,
 * which closes itself and then passes the clip's length and file path on.
 */
package com.eltelix.edu.teacher.homework.audiorecord;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.eltelix.edu.teacher.R;

/**
 * Dialog with the hold-to-record button; a finished clip closes it and goes to the listener.
 */
public class AudioRecordDialog extends Dialog implements AudioRecordImageView.AudioFinishRecorderListener {

    private AudioRecordImageView.AudioFinishRecorderListener mListener;

    public AudioRecordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_record);
        AudioRecordImageView recordView = (AudioRecordImageView) findViewById(R.id.ivRecording);
        // Registered here because the layout exists only now; the outer listener set by the caller
        // may be given before or after show.
        recordView.setAudioFinishRecorderListener(this);
    }

    public void setAudioFinishRecorderListener(AudioRecordImageView.AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        // Closing comes first, so the dialog is gone even when no outer listener was set.
        dismiss();
        if (mListener != null) {
            mListener.onFinished(seconds, filePath);
        }
    }
}
