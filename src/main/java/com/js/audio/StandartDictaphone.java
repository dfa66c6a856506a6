/*
 * Records microphone audio into a 3GP file with AMR-NB audio, kept in a "Dictaphone" subdirectory
 * of the directory passed in. The constructor makes sure that subdirectory exists. startRecord
 * sets up the MediaRecorder, names the file from the current time and starts recording; stopRecord
 * stops and releases the recorder and returns the file path. The private State enum allows only
 * the order Initial, OnRecord, Released, so each instance records once and any other call order
 * throws IllegalStateException.
 */
package com.js.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class StandartDictaphone {
    private final String DICTAPHONE_DIR_NAME = "Dictaphone";

    private State mState = State.Initial;
    private String mRecordFilePath = null;

    private final MediaRecorder mRecorder;
    private final File mDictaphoneDir;

    public StandartDictaphone(File appDir) {
        mRecorder = new MediaRecorder();

        mDictaphoneDir = new File(appDir.getPath() + File.separator + DICTAPHONE_DIR_NAME);

        // mkdir creates only the last path element, so appDir itself must already exist for the
        // subdirectory to be made.
        if(!mDictaphoneDir.exists()) {
            mDictaphoneDir.mkdir();
        }
    }

    public void startRecord() {
        if (mState != State.Initial) {
            throw new IllegalStateException("state must be " + State.Initial + " but current " + mState);
        }

        // The state moves before prepare so that the failure branch below can move it on to
        // Released.
        mState = State.OnRecord;

        // MediaRecorder needs the source set before the format, and the format set before the
        // output file and encoder, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        String audioFileName = genFileName();
        String audioFilePath = mDictaphoneDir.getPath() + File.separator + audioFileName;
        mRecordFilePath = audioFilePath;
        mRecorder.setOutputFile(audioFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(StandartDictaphone.class.getName(), "prepare() failed");
            // After a failed prepare the recorder is released, and the state makes any later
            // startRecord or stopRecord throw, so the instance cannot be retried.
            mState = State.Released;
            mRecorder.release();
            throw new IllegalStateException("prepare() failed", e);
        }

        mRecorder.start();
    }

    public String stopRecord() {
        if (mState != State.OnRecord) {
            throw new IllegalStateException("state must be " + State.OnRecord + " but current " + mState);
        }

        // The state changes before stop, and release sits in finally, so the instance ends
        // Released even if stop throws.
        mState = State.Released;

        try {
            mRecorder.stop();
        } finally {
            mRecorder.release();
        }

        return mRecordFilePath;
    }

    /**
     * Fields are not zero-padded and MONTH is zero-based, so day 5, month index 2, 9:07:03 gives
     * "5-3-<year>_9-7-3.3gp"; two recordings started in the same second get the same name.
     */
    private static String genFileName() {
        String audioFileName = "";
        
        Calendar calendar = Calendar.getInstance();
        
        audioFileName += calendar.get(Calendar.DAY_OF_MONTH) + "-";
        audioFileName += (calendar.get(Calendar.MONTH) + 1) + "-";
        audioFileName += calendar.get(Calendar.YEAR) + "_";
        audioFileName += calendar.get(Calendar.HOUR_OF_DAY) + "-";
        audioFileName += calendar.get(Calendar.MINUTE) + "-";
        audioFileName += calendar.get(Calendar.SECOND) + ".3gp";
        
        return audioFileName;
    }

    private enum State {Initial, OnRecord, Released}
}
