package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.syvotix.ieltsatoefl.lighter.service.AudioService;
import com.syvotix.ieltsatoefl.model.ItemInRecordlist;
import com.syvotix.ieltsatoefl.util.AdvancedCountdownTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the fragments that play audio through AudioService: sends PLAY (extra "audio"), PAUSE
 * and RELEASE as local broadcasts and hears back "progress" (extra "DURATION") and "playedwrong".
 */
public abstract class BasePlay_F extends Base_F {
    protected LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    protected AdvancedCountdownTimer countDownTimer;
    /**
     * Last DURATION extra from a "progress" broadcast.
     */
    protected int duration;
    protected String audio;
    protected List<ItemInRecordlist> audios = new ArrayList<>();

    /**
     * Loads the audio this page plays; called at the end of afterCreate.
     */
    protected abstract void getVoiceItems();

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        mActivity.startService(new Intent(mActivity, AudioService.class));
        localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("playedwrong");
        filter.addAction("progress");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "playedwrong":
                        playWrong();
                        break;
                    case "progress":
                        duration = intent.getIntExtra("DURATION", 0);
                        onProgressReceive();
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        getVoiceItems();
    }

    protected void onProgressReceive() {
    }

    protected void playWrong() {
        showToast("不妙， 文件已损坏了");
    }

    /**
     * Sends PLAY with the given file path, or PAUSE when isChecked is false.
     */
    protected void playOr(boolean isChecked, String s) {
        if (isChecked) {
            localBroadcastManager.sendBroadcast(new Intent("PLAY").putExtra("audio", s));
        } else {
            localBroadcastManager.sendBroadcast(new Intent("PAUSE"));
        }
    }

    protected void release() {
        localBroadcastManager.sendBroadcast(new Intent("RELEASE"));
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        release();
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
