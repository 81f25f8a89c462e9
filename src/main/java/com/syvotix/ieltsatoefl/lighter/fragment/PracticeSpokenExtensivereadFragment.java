/*
 * Plays the audio of a speaking question with a seek bar and a play toggle, and shows the
 * question's subtitle text. getVoiceItems takes the question from the hosting
 * PracticeSpokenActivity, keeps its audio path and downloads its subtitle file into the cache
 * directory. parseSrtmethod2 collects time ranges and text into mSRTs, and showSRT displays them
 * and sets noLrc. Controls stay disabled until onProgressReceive, which starts an
 * AdvancedCountdownTimer over duration to move the seek bar. Seeking sends a SEEK broadcast and
 * moves that timer, and the read-after button hands mSRTs and the audio path to ReadafterActivity
 * once subtitles exist.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ReadafterActivity;
import com.syvotix.ieltsatoefl.model.QuestionSpokenL;
import com.syvotix.ieltsatoefl.model.SRT;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.AdvancedCountdownTimer;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 口语Fragment
 */

public class PracticeSpokenExtensivereadFragment extends BasePlay_F {

    TextView mLyricView;
    QuestionSpokenL questionListeningL;
    PracticeSpokenActivity activity;

    protected CheckBox playOr;
    SeekBar progressOfListenFillin;
    TextView toPracticeMarking, time, playedTime;
    /**
     * the local cache directory
     */
    private File fpath;
    /**
     * Starts true, so read-after is refused until a non-empty subtitle list has been parsed.
     */
    boolean noLrc = true;

    /**
     * Entries are appended by parseSrtmethod2; nothing in this class clears the list.
     */
    final ArrayList<SRT> mSRTs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practicespoken_extensiveread;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the external cache when storage is mounted, otherwise internal cache. The
        // downloaded subtitle file is written there.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fpath = getActivity().getExternalCacheDir();
        } else {
            fpath = getActivity().getCacheDir();
        }
        try {
            assert fpath != null;
            // Creates the cache directory's parent if it is missing, and any failure is only
            // logged. If fpath is null, the later getAbsolutePath call throws inside
            // getVoiceItems's catch, which shows the outdated-record toast.
            if (!fpath.getParentFile().exists()) fpath.getParentFile().mkdir();
        } catch (Exception e) {
            U_Log.e(e);
        }
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        super.afterCreate(view, savedInstanceState);
        playOr = (CheckBox) rootView.findViewById(R.id.playOr);
        mLyricView = (TextView) rootView.findViewById(R.id.custom_lyric_view);

        toPracticeMarking = f(R.id.toPracticeMarking);
        time = (TextView) rootView.findViewById(R.id.time);
        playedTime = f(R.id.playedTime);

        progressOfListenFillin = (SeekBar) rootView.findViewById(R.id.progressoffillinlisten);
        // A range of 0 to 100 makes progress a percent. This matches the percent passed to onTick
        // and the position sent with SEEK.
        progressOfListenFillin.setMax(100);
        progressOfListenFillin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Acts on release only. Dragging to 40 sends position 40 in the SEEK broadcast,
                // checks the toggle, and moves the timer to 40 before resuming it.
                int pro = progressOfListenFillin.getProgress();
                localBroadcastManager.sendBroadcast(new Intent("SEEK").putExtra("position", pro));
                playOr.setChecked(true);
                if (countDownTimer != null) {
                    countDownTimer.seek(pro);
                    countDownTimer.resume();
                }
            }
        });
        // Stays disabled until onProgressReceive, so the user cannot seek before the audio reports
        // its progress.
        progressOfListenFillin.setEnabled(false);
        initListener(playOr, toPracticeMarking);
    }

    @Override
    protected void playWrong() {
        super.playWrong();
        progressOfListenFillin.setProgress(0);
        progressOfListenFillin.setEnabled(false);
        playOr.setChecked(false);
        playOr.setEnabled(false);
        toPracticeMarking.setEnabled(false);
    }

    private void refreshProgress() {
        // Assigns a new timer over duration to countDownTimer and starts it at once. Each tick
        // copies its percent into the seek bar.
        countDownTimer = new AdvancedCountdownTimer(duration) {

            @Override
            public void onTick(long millisUntilFinished, int percent) {
                progressOfListenFillin.setProgress(percent);
            }

            @Override
            public void onFinish() {
                // At the end the timer is cancelled, the toggle unchecked and the bar returned to
                // 0.
                countDownTimer.cancel();
                playOr.setChecked(false);
                progressOfListenFillin.setProgress(0);
            }
        }.start();
    }

    @Override
    protected void onProgressReceive() {
        refreshProgress();
        progressOfListenFillin.setEnabled(true);
        playOr.setEnabled(true);
        toPracticeMarking.setEnabled(true);
    }


    @Override
    protected void clickk(View view) {
        int i = view.getId();
        if (i == R.id.playOr) {
            // The inherited playOr starts or stops the audio. The timer is then resumed or paused
            // to match the toggle, so bar and audio move together.
            playOr(((CheckBox) view).isChecked(), audio);
            if (playOr.isChecked() && countDownTimer != null) countDownTimer.resume();
            if (!playOr.isChecked() && countDownTimer != null) countDownTimer.pause();

        } else if (i == R.id.toPracticeMarking) {
            if (noLrc) {
                showToast("没有歌词的跟读不了");
                return;
            }
            // Releases playback, zeroes the bar and stops the timer before ReadafterActivity opens
            // with the subtitle list and audio path.
            release();
            progressOfListenFillin.setProgress(0);
            if (countDownTimer != null) countDownTimer.cancel();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("LID", mSRTs);
            bundle.putString("写作大题", audio);
            toAWithBundle(ReadafterActivity.class, bundle);

        }
    }


    @Override
    protected void getVoiceItems() {
        U_Dialog.showProgress(mActivity, true);
        // A host of another type, or a null question, throws inside the try and ends in the
        // outdated-record toast.
        activity = (PracticeSpokenActivity) getActivity();
        try {
            questionListeningL = activity.questionListeningL;
            audio = questionListeningL.Audio;
            // Saved in the cache directory as the question ID plus .lrc. Both callbacks dismiss
            // the progress dialog.
            Requestt.download(questionListeningL.LRCPath, new FileCallBack(fpath.getAbsolutePath(), questionListeningL.ID + ".lrc") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mLyricView.setText(R.string.nolir);
                    noLrc = true;
                    dismissprogress();
                }

                private void dismissprogress() {
                    U_Dialog.dismissProgress();
                }

                @Override
                public void onResponse(File response, int id) {
                    try {
                        parseSrtmethod2(new FileInputStream(response));
                    } catch (Exception e) {
                        mLyricView.setText(R.string.nolir);
                        noLrc = true;
                        e.printStackTrace();
                    }
                    dismissprogress();
                }

            });
        } catch (Exception e) {
            showToast(R.string.recordoutdated);
            U_Dialog.dismissProgress();
            U_Log.e(e);
        }
    }


    /**
     * Reads subtitle-style text. Each line containing "-->" is split into start and end, and the
     * next line, trimmed, is the text; an empty text line is skipped. For example, "00:00:01,000
     * --> 00:00:03,500" followed by "Hello" adds SRT("00:00:01,000", "00:00:03,500", "Hello").
     */
    private void parseSrtmethod2(InputStream srtPath) {
        try {
            String split = "-->";
            // The file is decoded with the charset named "unicode", so lines are recognised only
            // if the file uses that encoding.
            BufferedReader br = new BufferedReader(new InputStreamReader(srtPath, "unicode"));
            String temp;
            while ((temp = br.readLine()) != null) {
                if (temp.contains(split)) {
                    String[] time = temp.split(split);
                    // If a time line is the last line, readLine returns null and trim throws.
                    // Control then goes to the catch, which shows the no-lyrics text.
                    temp = br.readLine().trim();
                    if (!TextUtils.isEmpty(temp))
                        mSRTs.add(new SRT(time[0].trim(), time[1].trim(), temp));
                }
            }
            // An empty list leaves noLrc true in showSRT, since there is nothing to read along with.
            showSRT();
            br.close();
            srtPath.close();
        } catch (Exception e) {
            mLyricView.setText(R.string.nolir);
            noLrc = true;
            e.printStackTrace();
            try {
                srtPath.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Joins each entry's text with a blank line between entries. noLrc becomes false only when at
     * least one entry exists.
     */
    private void showSRT() {
        StringBuilder sb = new StringBuilder();
        for (SRT srt : mSRTs) {
            sb.append(srt.srtBody).append("\n\n");
        }
        final String srt = sb.toString();
        mLyricView.setText(mSRTs.isEmpty() ? getString(R.string.nolir) : srt);
        noLrc = mSRTs.isEmpty();


    }
}
