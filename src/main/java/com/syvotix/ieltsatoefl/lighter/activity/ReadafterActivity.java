/*
 * Runs a read-aloud practice screen. A list of subtitle segments arrives in the bundle, and each
 * becomes a swipeable card. On each card the user can play the matching slice of a shared audio
 * file, record themselves reading the sentence, and get that take scored by an iFlytek
 * SpeechEvaluator. Playback is driven by local PLAY, SEEK, PAUSE and RELEASE broadcasts, and
 * replies come back as "playedwrong" and "progress" broadcasts. Evaluator callbacks store per-page
 * scores and recording paths keyed by page index, update the card under holder and advance a fill
 * loader; submitting needs every page scored and then shows the average in a popup.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.BaseAdapter;
import com.syvotix.ieltsatoefl.lighter.adapter.ViewHolder;
import com.syvotix.ieltsatoefl.lighter.service.AudioService;
import com.syvotix.ieltsatoefl.model.ItemReadafter;
import com.syvotix.ieltsatoefl.model.SRT;
import com.syvotix.ieltsatoefl.util.AdvancedCountdownTimer;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_Validate;
import com.syvotix.ieltsatoefl.util.VoiceConfig;
import com.syvotix.ieltsatoefl.util.xml.Result;
import com.syvotix.ieltsatoefl.util.xml.Word;
import com.syvotix.ieltsatoefl.util.xml.XmlResultParser;
import com.github.jorgecastillo.FillableLoader;
import com.github.jorgecastillo.FillableLoaderBuilder;
import com.github.jorgecastillo.clippingtransforms.WavesClippingTransform;
import com.github.jorgecastillo.listener.OnStateChangeListener;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own PermissionListener for AndPermission request 200 and as the FillableLoader
 * state listener; mBundle, title, other, f, showToast, initListeners and the click dispatch come
 * from the base class.
 */
public class ReadafterActivity extends BaseWithTitle_A implements PermissionListener, OnStateChangeListener {
    private TextView textView;
    private SpeechEvaluator mIse;
    private FillableLoader fillableLoader;
    private FrameLayout svgContainer;
    private ImageView recording;
    private AnimationDrawable animationDrawable;
    private InfiniteScrollAdapter infiniteAdapter;
    BaseAdapter adapter;
    private BroadcastReceiver mBroadcastReceiver;
    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Index of the card currently in view, set on every settled scroll; it picks the sentence to
     * evaluate, the wav file name and the map key for the next recording.
     */
    private int currentPage;
    /**
     * Pages that already have a scored take, so re-recording a page never counts it toward
     * mPercentage a second time.
     */
    private Set recordedsucceedPages = new ArraySet<Integer>();
    /**
     * Page the running evaluation started on, noted in onBeginOfSpeech so onResult can tell
     * whether the user scrolled away before scoring finished.
     */
    private int lastRecordedPage;
    /**
     * Number of distinct scored pages, from 0 to pageCount; the loader shows mPercentage * 100 /
     * pageCount, and submitting needs it to reach pageCount.
     */
    private int mPercentage;
    /**
     * External storage root plus a slash; takes are written as path + page index + ".wav".
     */
    private String path;
    private int pageCount;
    /**
     * Length in ms of the sentence last played, end time minus begin time; the countdown that
     * pauses playback runs for this long.
     */
    private long segmentDuration;
    private CheckBox recordOr;
    private CheckBox playrecordOr;
    /**
     * Page index as a string mapped to its take's file; it is set only after a successful score
     * and reset to null on cancel or error, so the replay button refuses unscored takes.
     */
    Map<String, String> pathsrecord = new HashMap<>();
    /**
     * Page index as a string mapped to a 0-100 score string; a re-recording overwrites the entry,
     * so otherClick averages the latest score of each page.
     */
    Map<String, String> scores = new HashMap<>();
    /**
     * currentPath and currentKey are fixed at touch-down and read later by the evaluator
     * callbacks, which may run after currentPage has changed.
     */
    private String currentPath;
    private String currentKey;
    /**
     * Shared source audio path from the bundle; each sentence is played by seeking into this one
     * file.
     */
    String audio;
    /**
     * Per-word results of the last scored take; onBeginOfSpeech clears it and onItemChanged reads
     * it to colour low-scoring words.
     */
    public ArrayList<Word> words = new ArrayList<>();
    /**
     * True while a user's own take is the playing source; a playback failure then only shows a
     * toast instead of closing the screen.
     */
    boolean fromRecord;
    private PopupWindowHelper popupWindowHelper;
    AdvancedCountdownTimer countDownTimer;
    /**
     * Last DURATION extra from a "progress" broadcast; it is only logged.
     */
    private int duration;
    /**
     * playCount and nowPlaying decide whether the shared audio must be sent with PLAY before
     * seeking: only on the first play, or after a take replay set nowPlaying to null.
     */
    private int playCount;
    String nowPlaying;
    private int logCounter;

    /**
     * Shows the final score in a centred popup and dims the window behind it until dismissed; the
     * rating bar gets score / 20, so a score of 82 sets a rating of 4.1.
     */
    private void showPopupWindow(float score) {
        popView = LayoutInflater.from(this).inflate(R.layout.popupwindow_recordfinished, null);
        popupWindowHelper = new PopupWindowHelper(popView);
        final TextView scoreText = (TextView) popView.findViewById(R.id.scroePercentage);
        scoreText.setText(score + "");
        RatingBar scoreBar = (RatingBar) popView.findViewById(R.id.score);
        scoreBar.setRating(score / 20);
        scoreBar.setEnabled(false);
        View knowImageView = popView.findViewById(R.id.knowned);
        // Registered so that click() can close the popup through its R.id.knowned case.
        initListeners(knowImageView);
        setBackgroundAlpha(.5f);
        popupWindowHelper.showAtLocation(popView, Gravity.CENTER, 0, 0);
        popupWindowHelper.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景颜色变亮
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Submit action: refuses until every page is scored, then averages the latest score of each
     * page. The division is integer: scores 86, 70 and 91 sum to 247, and 247 / 3 gives 82.
     */
    @Override
    protected void otherClick() {
        if (mPercentage < pageCount) {
            showToast("还有没练习完的呢");
            return;
        }
        int sum = 0;
        for (String score : scores.values()) {
            sum += Integer.parseInt(score);
        }
        showPopupWindow(sum / pageCount);
    }

    @Override
    protected int getLayout() {
        startService(new Intent(this, AudioService.class));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        return R.layout.activity_readafter;
    }

    @Override
    protected void settitlebar() {
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        mSRTs = mBundle.getParcelableArrayList("LID");
        audio = mBundle.getString("写作大题");
        mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);
        other.setText(R.string.submit);
        title.setText("跟读");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recording = f(R.id.recording);
        animationDrawable = (AnimationDrawable) recording.getDrawable();
        recordOr = f(R.id.recordOr);
        // recordOr is enabled or disabled again later by the permission callbacks.
        permissOr();
        svgContainer = f(R.id.svgContainer);
        int viewSize = U_Validate.dp2px(this, 50);
        IntentFilter filter = new IntentFilter();
        filter.addAction("playedwrong");
        filter.addAction("progress");
        // During sentence playback, a "playedwrong" broadcast cancels the countdown and closes the
        // screen; during replay of a take it only shows the toast.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "playedwrong":
                        if (!fromRecord) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            finish();
                        }
                        showToast("不妙， 文件已损坏了");
                        break;
                    case "progress":
                        duration = intent.getIntExtra("DURATION", 0);
                        U_Log.e("duratio and duration", segmentDuration + "：" + duration);
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        FrameLayout.LayoutParams fl
                = new FrameLayout.LayoutParams(viewSize, viewSize);
        fl.gravity = Gravity.CENTER;
        textView = f(R.id.progress);
        // Draws a fixed outline path in a 1000 by 1000 space and fills it with a wave clip. It
        // starts from mPercentage, which is 0 at creation, and onResult moves it with
        // setPercentage.
        FillableLoaderBuilder loaderBuilder = new FillableLoaderBuilder();
        fillableLoader = loaderBuilder.parentView(svgContainer)
                .svgPath("M 512.00,15.21\n" +
                        "           C 512.00,15.21 525.00,15.96 525.00,15.96\n" +
                        "             551.25,17.10 577.32,20.90 603.00,26.58\n" +
                        "             694.49,46.78 781.18,95.27 845.96,163.00\n" +
                        "             906.44,226.23 949.55,306.54 968.42,392.00\n" +
                        "             974.10,417.68 977.90,443.75 979.04,470.00\n" +
                        "             979.04,470.00 980.00,481.00 980.00,481.00\n" +
                        "             980.00,481.00 980.00,512.00 980.00,512.00\n" +
                        "             980.00,512.00 979.04,525.00 979.04,525.00\n" +
                        "             977.00,571.90 967.07,618.89 950.95,663.00\n" +
                        "             898.97,805.23 783.16,915.57 638.00,959.28\n" +
                        "             601.35,970.32 563.23,977.37 525.00,979.04\n" +
                        "             525.00,979.04 512.00,980.00 512.00,980.00\n" +
                        "             512.00,980.00 481.00,980.00 481.00,980.00\n" +
                        "             481.00,980.00 470.00,979.04 470.00,979.04\n" +
                        "             427.95,977.21 385.95,968.98 346.00,955.67\n" +
                        "             277.81,932.94 215.02,895.72 163.00,845.96\n" +
                        "             15.75,705.12 -26.59,481.92 58.31,297.00\n" +
                        "             116.43,170.41 223.18,77.31 356.00,36.02\n" +
                        "             383.25,27.56 411.70,21.81 440.00,18.28\n" +
                        "             440.00,18.28 462.00,16.09 462.00,16.09\n" +
                        "             462.00,16.09 475.00,15.21 475.00,15.21\n" +
                        "             475.00,15.21 512.00,15.21 512.00,15.21 Z")
                .layoutParams(fl)
                .percentage(mPercentage)
                .originalDimensions(1000, 1000)
                .strokeColor(Color.parseColor("#F2F2F2"))
                .fillColor(Color.parseColor("#FF8383"))
                .strokeDrawingDuration(2000)
                .clippingTransform(new WavesClippingTransform())
                .fillDuration(10000)
                .build();
        fillableLoader.setOnStateChangeListener(this);
        // Started 250 ms later on the loader's own view; any exception is logged so it cannot
        // crash the screen.
        fillableLoader.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    fillableLoader.start();
                } catch (Exception e) {
                    U_Log.e(e);
                }
            }
        }, 250);
        playrecordOr = f(R.id.playrecordOr);
        // Press-and-hold recording. Touch-down starts evaluating the current sentence into a wav
        // file, and on touch-up an upward drag of more than 150 px cancels it. Returning true
        // consumes every event, so the CheckBox never toggles itself.
        recordOr.setOnTouchListener(new View.OnTouchListener() {
            float startY = 0;
            String stopOr = "录音被取消了";

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:
                        // Only one evaluation runs at a time; pressing again while scoring is
                        // still running just shows a toast.
                        if (mIse.isEvaluating()) {
                            showToast("正在评测， 请稍后~");
                        } else {
                            pause();
                            showRecordinganim();
                            // For page 2 the key is "2" and the file is path + "2.wav"; the
                            // callbacks file the result under these even if the user scrolls away
                            // meanwhile.
                            currentKey = String.valueOf(currentPage);
                            currentPath = path + currentPage + ".wav";
                            try {
                                VoiceConfig.getInstance().setParamsVoice(
                                        mIse, currentPath);
                                // The segment's sentence text is the reference the evaluator
                                // scores against; startY is only recorded when the start
                                // succeeded.
                                mIse.startEvaluating(mSRTs.get(currentPage).srtBody, null, mEvaluatorListener);
                                startY = event.getY();
                            } catch (Exception e) {
                                showToast("抱歉录音失败了~");
                                hideRecordinganim();
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mIse.isEvaluating()) {
                            // an upward swipe of more than 150px cancels the recording
                            if (startY - event.getY() > 150) {
                                stopR();
                                cancelled = true;
                                showToast(stopOr);
                                hideRecordinganim();
                                playrecordOr.setEnabled(false);
                                // A null path makes the replay button refuse until a new take is
                                // scored.
                                pathsrecord.put(currentKey, null);
                            } else {
                                // A release without the upward drag does not stop the evaluator
                                // here; scoring then finishes through mEvaluatorListener.
                                cancelled = false;
                            }
                        }
                        break;
                }
                return true;
            }
        });
        DiscreteScrollView itemPicker = (DiscreteScrollView) findViewById(R.id.item_picker);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        itemPicker.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<ViewHolder>() {
            @Override
            public void onScrollStart(@NonNull ViewHolder viewHolder, int adapterPosition) {
            }

            @Override
            public void onScrollEnd(@NonNull ViewHolder viewHolder, int adapterPosition) {
                if (adapterPosition != lastPosition) {
                    pause();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    lastPosition = adapterPosition;
                    onItemChanged(viewHolder, infiniteAdapter.getRealPosition(lastPosition), null);
                }
            }

            @Override
            public void onScroll(float scrollPosition, @NonNull ViewHolder currentViewHolder,
                                 @NonNull ViewHolder newCurrentViewHolder) {
            }
        });
        // The cards must exist before the adapter is built, since readafters is handed to it
        // directly.
        getReadCardsdata();
        infiniteAdapter = InfiniteScrollAdapter.wrap(adapter = new BaseAdapter<ItemReadafter>(R.layout.item_readafter, readafters, this) {

            @Override
            protected void convert(final ViewHolder helper, final ItemReadafter item) {
                final int position = readafters.indexOf(item);
                if (position == 0) {
                    holder = helper;
                }
                helper.setText(R.id.scorethistime, item.scoreThistime)
                        .setText(R.id.whichpage, item.whichPage)
                        .setText(R.id.sentence, item.sentence)
                        .setOnCheckedChangeListener(R.id.playOr, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                                SRT srt = mSRTs.get(position);
                                // SRT times have the form hh:mm:ss,mmm
                                String[] time = srt.beginTime.split(",");
                                String[] during1 = time[0].split(":");
                                // For example, "00:01:05,250" gives 250 + 0 + 60,000 + 5,000 =
                                // 65,250 ms.
                                long begin = Integer.parseInt(time[1]) + Integer.parseInt(during1[0]) * 3600 * 1000 + Integer.parseInt(during1[1]) * 60 * 1000 + Integer.parseInt(during1[2]) * 1000;
                                time = srt.endTime.split(",");
                                during1 = time[0].split(":");
                                long thisEnd = Integer.parseInt(time[1]) + Integer.parseInt(during1[0]) * 3600 * 1000 + Integer.parseInt(during1[1]) * 60 * 1000 + Integer.parseInt(during1[2]) * 1000;
                                segmentDuration = thisEnd - begin;
                                // Unchecking does nothing here; the button is disabled while
                                // playing, and the timer unchecks it when the sentence ends.
                                if (isChecked) {
                                    if (playCount == 0 || TextUtils.isEmpty(nowPlaying)) {
                                        fromRecord = false;
                                        nowPlaying = audio;
                                        playOr(isChecked, audio);
                                        playCount++;
                                    }
                                    // SEEK is sent even right after PLAY, so every play starts at
                                    // this sentence's begin time.
                                    localBroadcastManager.sendBroadcast(new Intent("SEEK").putExtra("position", begin));
                                    buttonView.setEnabled(false);
                                    countDownTimer = new AdvancedCountdownTimer(segmentDuration) {
                                        @Override
                                        public void onTick(long millisUntilFinished, int percent) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            // Pauses, then re-arms the button; setChecked(false)
                                            // runs this listener again with isChecked false, which
                                            // has no effect.
                                            ReadafterActivity.this.pause();
                                            buttonView.setEnabled(true);
                                            buttonView.setChecked(false);
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                        }
                                    }.start();
                                }
                            }
                        })
                        .setText(R.id.recordedthistime, item.recordedor ? "本句完成" : "等待录音");
            }
        });
        itemPicker.setAdapter(infiniteAdapter);
        itemPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(.8f).build());
        initListeners(playrecordOr, recordOr);
    }

    /**
     * The isShown checks make show and hide idempotent, so repeated calls never restart or
     * double-stop the frame animation.
     */
    private void showRecordinganim() {
        if (!recording.isShown()) {
            recording.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
    }

    private void hideRecordinganim() {
        if (recording.isShown()) {
            animationDrawable.stop();
            recording.setVisibility(View.GONE);
        }
    }

    /**
     * Stops only a running evaluation, so calling it on every page change with nothing running
     * does nothing.
     */
    private void stopR() {
        if (mIse.isEvaluating()) {
            mIse.stopEvaluating();
        }
    }

    /**
     * On Android 6.0 and up, asks for the three permissions with request code 200 and a rationale
     * dialog; below that there is no runtime request, so a missing permission goes straight to the
     * settings dialog and a toast.
     */
    protected void permissOr() {
        if (!AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndPermission.with(this).requestCode(200).permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).
                        rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(ReadafterActivity.this, rationale).show();
                            }
                        }).send();
            } else {
                AndPermission.defaultSettingDialog(this, 200).show();
                Toast.makeText(this, "获取权限失败将导致不能录音，可返回重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        switch (requestCode) {
            case 200: {
                // 判断权限Y或者N
                if (AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    recordOr.setEnabled(true);
                    Toast.makeText(this, "获取存储音频权限成功", Toast.LENGTH_SHORT).show();
                } else {
                    AndPermission.defaultSettingDialog(this, requestCode).show();
                    Toast.makeText(this, "获取权限失败将导致不能录音，可返回重试", Toast.LENGTH_SHORT).show();
                    if (recordOr.isEnabled()) {
                        recordOr.setEnabled(false);
                    }
                }
            }
            break;
        }
    }

    private void toSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case 200: {
                // 判断权限Y或者N
                if (AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    recordOr.setEnabled(true);
                    Toast.makeText(this, "获取存储音频权限成功", Toast.LENGTH_SHORT).show();
                } else {
                    AndPermission.defaultSettingDialog(this, requestCode).show();
                    Toast.makeText(this, "获取权限失败将导致不能录音，可返回重试", Toast.LENGTH_SHORT).show();
                    if (recordOr.isEnabled()) {
                        recordOr.setEnabled(false);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Card models, one per segment at the same index as in mSRTs; when a card's state changes its
     * entry is replaced with a new object.
     */
    List<ItemReadafter> readafters = new ArrayList<>();
    List<SRT> mSRTs = new ArrayList<>();

    /**
     * Builds one card per segment with a score label, a page label such as "2/5" and the sentence;
     * pageCount is fixed here and is later the divisor for both the percentage and the average.
     */
    private void getReadCardsdata() {
        pageCount = mSRTs.size();
        for (int i = 0; i < pageCount; i++) {
            readafters.add(new ItemReadafter("本句得分：", (i + 1) + "/" + (pageCount), mSRTs.get(i).srtBody, false, false));
        }
    }

    boolean cancelled;
    /**
     * Callbacks for the take started at touch-down; they depend on currentKey, currentPath and
     * cancelled, which are set by the touch listener and by onItemChanged.
     */
    public EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            // Resets for a new take: clears cancelled and the old word scores, blanks the current
            // card's score, and records the page so onResult can check it later.
            cancelled = false;
            words.clear();
            onItemChanged(holder, currentPage, new ItemReadafter("本句得分：", "", "", false, false));
            playrecordOr.setEnabled(false);
            lastRecordedPage = currentPage;
            U_Log.e("dzh", "evaluator onBeginOfSpeech" + logCounter++);
        }

        @Override
        public void onEndOfSpeech() {
            hideRecordinganim();
            showToast("正在打分...");
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is scored; a result that arrives after a cancel or a page
            // change, both of which set cancelled, is dropped with a toast.
            if (isLast) {
                if (!cancelled) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(result.getResultString());
                    if (!TextUtils.isEmpty(builder)) {
                        XmlResultParser resultParser = new XmlResultParser();
                        Result parse = resultParser.parse(builder.toString());
                        if (parse != null) {
                            U_Log.e("dzh", "evaluator onResult" + logCounter++);
                            DecimalFormat decimalFormat = new DecimalFormat("0");
                            // total_score is scaled by 20 and rounded to a whole number, so 4.3
                            // becomes "86"; scores stores this string and otherClick later parses
                            // it.
                            String s = decimalFormat.format(parse.total_score * 20);
                            scores.put(currentKey, s);
                            // Only the first sentence's words are kept, matching the single
                            // sentence passed to startEvaluating.
                            words.addAll(parse.sentences.get(0).words);
                            U_Log.e("本句得分", s + ":  " + builder.toString());
                            pathsrecord.put(currentKey, currentPath);
                            playrecordOr.setEnabled(true);
                            // A rounded score under 10 only adds a hint; the take still counts as
                            // scored.
                            if (Integer.parseInt(s) < 10) {
                                showToast("可能您的声音太小啦~");
                            }
                            // The card is updated only if the user is still on the recorded page;
                            // otherwise holder belongs to a different card.
                            if (currentPage == lastRecordedPage) {
                                onItemChanged(holder, lastRecordedPage, new ItemReadafter("本句得分：" + s, "", "", false, true));
                            }
                            // Each page counts once: with 5 pages, the second new page gives 2 *
                            // 100 / 5 = 40%.
                            if (!recordedsucceedPages.contains(currentPage)) {
                                ++mPercentage;
                                recordedsucceedPages.add(currentPage);
                                int percentage = mPercentage * 100 / pageCount;
                                textView.setText(percentage + "%");
                                try {
                                    fillableLoader.setPercentage(percentage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            showToast("失败了，请重录~");
                        }
                    } else {
                        showToast("失败了，请重录~");
                    }
                } else {
                    showToast("录音被取消了，请重录~");
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Clears this page's take path and disables replay, so an unscored take cannot be
            // played back; the score map is left unchanged.
            U_Log.e("dzh", "evaluator onError" + logCounter++);
            hideRecordinganim();
            playrecordOr.setEnabled(false);
            pathsrecord.put(currentKey, null);
            if (error != null) {
                showToast(error.getErrorDescription());
            } else {
                U_Log.e("dzh", "evaluator over");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    protected void click(View v) {
        super.click(v);
        switch (v.getId()) {
            case R.id.knowned:
                popupWindowHelper.dismiss();
                break;
            case R.id.playrecordOr:
                String recordPath = pathsrecord.get(String.valueOf(currentPage));
                if (!TextUtils.isEmpty(recordPath)) {
                    fromRecord = true;
                    nowPlaying = null;
                    playOr(true, recordPath);
                    U_Log.e("录音与评测", recordPath);
                } else {
                    showToast("先语音评测下吧~");
                }
                break;
        }
    }

    /**
     * Sends PLAY with the given file path, or PAUSE when isChecked is false.
     */
    protected void playOr(boolean isChecked, String s) {
        if (isChecked) {
            localBroadcastManager.sendBroadcast(new Intent("PLAY").putExtra("audio", s));
        } else {
            pause();
        }
    }

    protected void pause() {
        localBroadcastManager.sendBroadcast(new Intent("PAUSE"));
    }

    ViewHolder holder;
    private int lastPosition;

    /**
     * Works in two modes. With readafter1 null, it makes adapterPosition the current page after a
     * scroll, cancelling any evaluation and resetting the card. Otherwise it writes readafter1's
     * score and done flag into that page's card and re-renders the sentence, colouring words by
     * the latest word scores.
     */
    private void onItemChanged(ViewHolder viewHolder, int adapterPosition, ItemReadafter readafter1) {
        ItemReadafter readafterCurrent = readafters.get(adapterPosition);
        if (readafter1 == null) {
            currentPage = adapterPosition;
            // Setting cancelled before stopR makes onResult drop any late result for the old page.
            cancelled = true;
            hideRecordinganim();
            stopR();
            readafters.set(adapterPosition, new ItemReadafter(readafterCurrent.scoreThistime, readafterCurrent.whichPage, readafterCurrent.sentence, false, false));
            CheckBox viewById = (CheckBox) viewHolder.getView(R.id.playOr);
            viewById.setChecked(false);
            viewById.setEnabled(true);
            holder = viewHolder;
        } else {
            readafters.set(adapterPosition, new ItemReadafter(readafter1.scoreThistime, readafterCurrent.whichPage, readafterCurrent.sentence, readafter1.playor, readafter1.recordedor));
            viewHolder.setText(R.id.recordedthistime, readafter1.recordedor ? "本句完成" : "等待录音")
                    .setText(R.id.scorethistime, readafter1.scoreThistime);
            CheckBox viewById = (CheckBox) viewHolder.getView(R.id.playOr);
            viewById.setChecked(false);
            // The play button is enabled when word scores exist and disabled otherwise;
            // onBeginOfSpeech clears words, so the button stays off while a take is being scored.
            if (!words.isEmpty()) {
                // words scoring below 3 are shown in red
                String[] ds = readafterCurrent.sentence.split(" ");
                SpannableStringBuilder builder = new SpannableStringBuilder(readafterCurrent.sentence);
                for (int i = 0; i < words.size(); i++) {
                    Word word = words.get(i);
                    float f = word.total_score;
                    if (i < ds.length) {
                        U_Log.e("本词得分", ds[i] + ":" + word.total_score);
                        // The offset assumes single spaces: in "Hi there", word 1 starts at 1 + 2
                        // = 3 and ends at 3 + 5 = 8. Word scores beyond the number of split words
                        // are skipped.
                        int start = i;
                        for (int j = 0; j < i; j++) {
                            start += ds[j].length();
                        }
                        int end = start + ds[i].length();
                        if (f < 3) {
                            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                viewHolder.setText(R.id.sentence, builder);
                viewById.setEnabled(true);
            } else {
                viewHolder.setText(R.id.sentence, readafterCurrent.sentence);
                viewById.setEnabled(false);
            }
        }
    }

    private void notifylater(int pageRecordedsucceed) {
        infiniteAdapter.notifyItemChanged(pageRecordedsucceed);
    }

    @Override
    public void onStateChange(int state) {
        switch (state) {
            default:
                break;
        }
    }

    View popView;

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        release();
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
        if (null != mIse) {
            mIse.destroy();
            mIse = null;
        }
    }

    protected void release() {
        localBroadcastManager.sendBroadcast(new Intent("RELEASE"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                Toast.makeText(this, "用户从设置回来了", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Dims or restores the activity window: any alpha other than exactly 1 adds FLAG_DIM_BEHIND,
     * and 1 clears it; the popup uses 0.5 while open and 1 on dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }
}
