/*
 * Keeps one MediaPlayer per URL. play with a new URL releases the old player and prepares the new
 * one asynchronously, while play with the current URL resumes or restarts it. mPrepared,
 * mCompleted and mPendingSeek carry state between the prepared, completion and error listeners.
 * release resets all of them, so after an error the next play builds a fresh player.
 */
package com.syvotix.ieltsatoefl.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

/**
 * MediaPlayer的封装：准备好后报告时长，出错时报告；seekTo同时开始/继续播放；暂停后再play同一地址是继续播放，
 * 播完后再play同一地址是从头播放，并再报告一次时长
 */
public class AudioController {

    public interface Progress {
        void publishDuration(int duration);

        void publishPlayWrong();
    }

    private final Progress mProgress;
    private MediaPlayer mPlayer;
    private String mUrl;
    private boolean mPrepared;
    /**
     * 已播到结尾
     */
    private boolean mCompleted;
    /**
     * 准备好之前收到的SEEK，准备好后再跳
     */
    private int mPendingSeek = -1;
    /**
     * Length in ms from getDuration, set when preparation finishes.
     */
    public int duration;

    public AudioController(Progress progress) {
        mProgress = progress;
    }

    public void play(String url) {
        if (mPlayer != null && TextUtils.equals(url, mUrl)) {
            // While still preparing, or while already playing, a repeat play of the same URL does
            // nothing.
            if (mPrepared && !mPlayer.isPlaying()) {
                if (mCompleted) {
                    seekTo(0);
                    mProgress.publishDuration(duration);
                } else {
                    mPlayer.start();
                }
            }
            return;
        }
        release();
        mUrl = url;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                duration = mp.getDuration();
                if (mPendingSeek >= 0) {
                    mp.seekTo(mPendingSeek);
                    mPendingSeek = -1;
                }
                mp.start();
                mProgress.publishDuration(duration);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCompleted = true;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                U_Log.e("播放出错", what + ":" + extra);
                // Releasing here clears mUrl, so retrying the same URL prepares from scratch;
                // returning true marks the error handled, so the completion listener is not
                // called.
                release();
                mProgress.publishPlayWrong();
                return true;
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            U_Log.e(e);
            release();
            mProgress.publishPlayWrong();
        }
    }

    public void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(int ms) {
        if (mPlayer == null) {
            return;
        }
        if (!mPrepared) {
            // Kept until onPrepared, where it is applied before start; a later call before then
            // overwrites it.
            mPendingSeek = ms;
            return;
        }
        // Any seek clears the finished state, and playback starts if paused or finished, which
        // lets seekTo(0) serve as replay.
        mCompleted = false;
        mPlayer.seekTo(ms);
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mUrl = null;
        mPrepared = false;
        mCompleted = false;
        mPendingSeek = -1;
    }
}
