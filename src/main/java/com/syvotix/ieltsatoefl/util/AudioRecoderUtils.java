/*
 * startRecord prepares a MediaRecorder that writes AMR-NB from the microphone into a file named by
 * timestamp. It also starts a main-thread Runnable that reports a decibel estimate and the elapsed
 * time every 200 ms. stopRecord cancels that Runnable, stops and releases the recorder, then
 * reports the file. A null mMediaRecorder is the idle state that both the Runnable and stopRecord
 * check.
 */
package com.syvotix.ieltsatoefl.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * 录音：startRecord开始，stopRecord停止并返回秒数，返回前先回调onStop(文件路径)
 */
public class AudioRecoderUtils {

    public interface OnAudioStatusUpdateListener {
        /**
         * @param db   分贝
         * @param time 已录时长（毫秒）
         */
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    private static final int SPACE = 200;
    private final OnAudioStatusUpdateListener audioStatusUpdateListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String folderPath;
    private MediaRecorder mMediaRecorder;
    private String filePath;
    private long startTime;

    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            if (mMediaRecorder == null) return;
            int ratio = mMediaRecorder.getMaxAmplitude();
            // getMaxAmplitude gives the peak since the previous call, converted as 20·log10, e.g.
            // a peak of 1000 reads as 60; 0 or 1 reads as 0.
            double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
            audioStatusUpdateListener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
            mHandler.postDelayed(this, SPACE);
        }
    };

    public AudioRecoderUtils(OnAudioStatusUpdateListener listener) {
        audioStatusUpdateListener = listener;
        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ielts/record/";
    }

    public void startRecord() throws Exception {
        File dir = new File(folderPath);
        dir.mkdirs();
        filePath = folderPath + System.currentTimeMillis() + ".amr";
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            // On failure the half-configured recorder is released and the field cleared, so a
            // failed start returns to the idle state and the caller gets the exception.
            mMediaRecorder.release();
            mMediaRecorder = null;
            throw e;
        }
        startTime = SystemClock.elapsedRealtime();
        mHandler.post(mUpdateMicStatusTimer);
    }

    /**
     * @return 录音秒数
     */
    public long stopRecord() {
        if (mMediaRecorder == null) return 0L;
        // Whole seconds, truncated: 2999 ms returns 2.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        try {
            mMediaRecorder.stop();
        } finally {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        audioStatusUpdateListener.onStop(filePath);
        return seconds;
    }
}
