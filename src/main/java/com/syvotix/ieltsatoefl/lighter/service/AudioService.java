/*
 * Runs audio playback as a started service driven by local broadcasts: a receiver registered in
 * onCreate maps actions to calls on an AudioController, and the controller's duration and error
 * callbacks go back out as local broadcasts. Remote URLs are routed through the app's
 * HttpProxyCacheServer so playback reads from a local proxy address, while paths under /storage
 * play directly. The two collections remember which remote URLs were already registered with the
 * proxy and their proxy addresses, so each URL is registered once per service instance. onDestroy
 * releases the player and undoes both registrations.
 */
package com.syvotix.ieltsatoefl.lighter.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.util.AudioController;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioService extends Service implements CacheListener, AudioController.Progress {
    /**
     * Counts onStartCommand calls for the log only.
     */
    int starttimes;
    private BroadcastReceiver mBroadcastReceiver;
    AudioController mAudioController;
    LocalBroadcastManager localBroadcastManager;
    /**
     * One Intent reused for every outgoing broadcast; each send resets its action.
     */
    Intent mIntent;
    //音频缓存代理
    HttpProxyCacheServer proxy;
    List<String> cachedUrl = new ArrayList<>();
    Map<String, String> cacheUrl = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; clients start the service and talk to it by broadcast.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        proxy = MyApp.getProxy();
        mAudioController = new AudioController(this);
        mIntent = new Intent();
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLAY");
        filter.addAction("PAUSE");
        filter.addAction("RELEASE");
        filter.addAction("NEXT");
        filter.addAction("SEEK");
        // NEXT and Resumeplay are registered but have no case in the switch, so they arrive and
        // are ignored.
        filter.addAction("Resumeplay");
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String ur;
                switch (intent.getAction()) {
                    case "PLAY":
                ur = intent.getStringExtra("audio");
                // Paths under /storage are local files and skip the proxy.
                if (ur.startsWith("/storage")) {
                    mAudioController.play(ur);
                } else {
                     if (!cachedUrl.contains(ur)) {
                    try {
                        // Registered before getProxyUrl so this service is the cache listener for
                        // that URL.
                        proxy.registerCacheListener(AudioService.this, ur);
                        String u = ur;
                        ur = proxy.getProxyUrl(ur);
                        cacheUrl.put(u, ur);
                        cachedUrl.add(u);
                    } catch (Exception e) {
                        publishPlayWrong();
                        e.printStackTrace();
                        // On proxy failure the playedwrong broadcast goes out and playback is not
                        // attempted.
                        break;
                    }
                } else {
                    // Reuses the proxy address stored on the first play of this URL.
                    ur = cacheUrl.get(ur);
                }
                mAudioController.play(ur);
                }
                        break;
                    case "PAUSE":
                        mAudioController.pause();
                        break;
                    case "RELEASE":
                        mAudioController.release();
                        break;
                    case "SEEK":
                        // 优先取毫秒值，没有时按百分比换算
                        int seekValue = intent.getIntExtra("position", -8);
                        int temp = (int) intent.getLongExtra("position", -4);
                        if (temp != -4) {
                            seekValue = temp;
                            U_Log.e("传的毫秒", seekValue + "");
                        } else {
                            // An int value is a percentage of duration, e.g. duration 200000 ms
                            // and 25 give 50000 ms.
                            seekValue = mAudioController.duration * seekValue / 100;
                            U_Log.e("传的百分制", seekValue + "");
                        }
                        mAudioController.seekTo(seekValue);
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        mAudioController.release();
        if (proxy != null) {
            // Removes this service as listener for the URLs it registered.
            proxy.unregisterCacheListener(this);
        }
        try {
            // Caught so a failed unregister still lets super.onDestroy run.
            localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            U_Log.e(e);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        U_Log.e("onStartCommand:" + (++starttimes), "");
        // START_STICKY asks the system to recreate the service if it is killed; the new instance
        // registers its receiver again in onCreate and starts with empty URL collections.
        return START_STICKY;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

    }

    @Override
    public void publishDuration(int duration) {
        // Listeners get the duration as extra DURATION on action "progress".
        localBroadcastManager.sendBroadcast(mIntent.setAction("progress")
                .putExtra("DURATION", duration)
        );
    }

    @Override
    public void publishPlayWrong() {
        localBroadcastManager.sendBroadcast(mIntent.setAction("playedwrong")
        );
    }
}
