/*
 * Exercises the speaking practice screens under Robolectric with simulated audio: recording and
 * replaying spoken answers, the server's limit on takes, the model-audio tab with subtitles and
 * seeking, and read-after scoring. setUp replaces the device parts. The Recorder shadow makes each
 * stopped MediaRecorder take a copy of tone.wav, a media-info provider reads MediaPlayer durations
 * from WAV files, and an AudioRecord source feeds the evaluator a fixed take built by pcm(). Each
 * test reaches a question through openQuestion, then drives clicks, touches and main-looper time
 * with idle. It reads the shared MediaPlayer through the AudioService created in setUp.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivityy;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenQuestionsLListActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ReadafterActivity;
import com.syvotix.ieltsatoefl.lighter.service.AudioService;
import com.syvotix.ieltsatoefl.util.U_SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Spoken answers, the model audio with its subtitles, read-after with scoring. The device's part (microphones, decoder) is stubs/data/media/tone.wav. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SpeakingJobsTest.Recorder.class)
public class SpeakingJobsTest {
    /**
     * Read both by the Recorder shadow and by setUp's microphone source. The path is relative to
     * the working directory of the test run.
     */
    private static final File TONE = new File("stubs/data/media/tone.wav");
    /**
     * player() reads the MediaPlayer held by this service's audio controller, so every playback
     * assertion goes through this instance.
     */
    private ServiceController<AudioService> service;

    /** The microphone of MediaRecorder (Robolectric's writes nothing): a stopped take is tone.wav. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * The base shadow finishes stopping first. The file at the recorder's output path is then
         * overwritten, so every take has the same audio and length.
         */
        @Implementation @Override
        protected void stop() {
            super.stop();
            try {
                // REPLACE_EXISTING is needed because the output file may already exist when stop()
                // runs.
                Files.copy(TONE.toPath(), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // IOException is checked and stop() cannot declare it, so it is rethrown unchecked
                // and fails the test.
                throw new UncheckedIOException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Jobs.login();
        // Cleared so openQuestion's wait only passes once the newly opened question sets it to its
        // own ID.
        MyApp.markThisQuestionPracticed = null;
        // Drops the LocalBroadcastManager singleton so each test gets one bound to its own
        // application rather than to the previous test's.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Granting these up front means the recording screens do not ask for permissions during
        // the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the decoder: a WAV data source (a file, or a URL such as the caching proxy's) and its length
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The data source's dataSource field is either a file path or an http URL, and the
            // Java sound API opens both.
            String src = ReflectionHelpers.getField(ds, "dataSource");
            try (AudioInputStream in = AudioSystem.getAudioInputStream(src.startsWith("http") ? new URL(src) : new File(src).toURI().toURL())) {
                // Duration in ms is frames*1000/frameRate; for example, 48000 frames at 8000
                // frames/s give 6000, the length the playback test expects.
                return new ShadowMediaPlayer.MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                // A source that cannot be read as audio yields null instead of a MediaInfo.
                return null;
            }
        });
        // the evaluator's microphone (16-bit): a reader who says the first second of tone.wav, pauses 0.6 s, then says the next
        byte[] tone = Files.readAllBytes(TONE.toPath());
        // There is one take per AudioRecord, so a new recorder starts at the beginning of the
        // speech while repeated reads from the same recorder continue where they stopped.
        Map<AudioRecord, ByteBuffer> takes = new HashMap<>();
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The take is built on the first read, at that record's own sample rate.
                ByteBuffer take = takes.computeIfAbsent(r, k -> pcm(tone, k.getSampleRate()));
                // The chunk is zeroed, then filled from whatever is left of the take. size is
                // always returned, so once the 2.6 s take is used up, further reads deliver full
                // chunks of silence rather than a short count.
                Arrays.fill(data, offset, offset + size, (byte) 0);
                take.get(data, offset, Math.min(size, take.remaining()));
                return size;
            }
        });
        service = Robolectric.buildService(AudioService.class).create();
    }

    /**
     * Builds 2.6 s of 16-bit little-endian mono PCM at the given rate: one second of tone.wav, 0.6
     * s of silence, then the next second of tone.wav. The source is read as 8-bit unsigned samples
     * at 8000 Hz after a 44-byte header. The index s*8000/rate resamples by taking the nearest
     * earlier source sample.
     */
    private static ByteBuffer pcm(byte[] wav8k, int rate) {
        // Two bytes per sample for rate*26/10 samples; at 16000 Hz that is 41600 samples and 83200
        // bytes.
        ByteBuffer b = ByteBuffer.allocate(2 * rate * 26 / 10).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate * 26 / 10; i++) {
            // s is the source position counted in output samples. It equals i for the first
            // second, is -1 (silence) for the next 0.6 s, and then is i minus 0.6 s so speech
            // resumes at the second second. At 16000 Hz, i=25600 gives s=16000.
            int s = i < rate ? i : i < rate * 16 / 10 ? -1 : i - rate * 6 / 10;
            // Subtraction binds tighter than <<, so each unsigned byte is centred and scaled to 16
            // bits: 0xC0 gives (192-128)<<8 = 16384. Silence is written as 0.
            b.putShort((short) (s < 0 ? 0 : (wav8k[44 + s * 8000 / rate] & 0xff) - 128 << 8));
        }
        // flip sets the limit to what was written and rewinds, so reads start at sample 0.
        b.flip();
        return b;
    }

    @Test
    public void recordAndPlaySpokenAnswers() throws Exception {
        PracticeSpokenActivity a = openQuestion(0);
        // The prompt WebView is the first child of the explain container, and the HTML loaded into
        // it carries the question text.
        WebView prompt = (WebView) ((ViewGroup) a.findViewById(R.id.explain)).getChildAt(0);
        assertTrue(shadowOf(prompt).getLastLoadData().data.contains("Where is your hometown?"));
        assertEquals("resumeTimers", Jobs.lastTimerCall(a, prompt)); // to the background and back
        int n = U_SP.getInt("IDSNo"); // the spoken history that RecordSpokenFragment lists
        // Key n holds the question's id and key -n holds its title.
        assertEquals("1", U_SP.getString(String.valueOf(n)));
        assertEquals("Part 1 Hometown", U_SP.getString(String.valueOf(-n)));

        RecyclerView takes = a.findViewById(R.id.recyclerView);
        // Records for three seconds of looper time, so the new row labels the take 3 seconds long.
        record(a, 3);
        Jobs.until(() -> takes.getAdapter().getItemCount() == 1);
        CheckBox play = row(takes, 0).findViewById(R.id.playOr);
        assertEquals("3 ”", play.getText().toString());
        play.performClick();
        Jobs.settle(200);
        assertTrue(player().isPlaying());
        // The duration comes from tone.wav through the media-info provider, not from the three
        // seconds of recording.
        assertEquals(6000, player().getDuration());
    }

    @Test
    public void theServersLimitSwitchesRecordingOffUntilATakeIsDeleted() {
        PracticeSpokenActivity a = openQuestion(0);
        RecyclerView takes = a.findViewById(R.id.recyclerView);
        CheckBox rec = a.findViewById(R.id.startPractice);
        // Records up to six takes, stopping early once the button is disabled. Each round waits
        // for either a new row or the switch-off.
        for (int i = 1; i <= 6 && rec.isEnabled(); i++) {
            int before = takes.getAdapter().getItemCount();
            record(a, 1);
            Jobs.until(() -> takes.getAdapter().getItemCount() > before || !rec.isEnabled());
        }
        assertFalse(rec.isEnabled());
        assertEquals("厉害了，这么快就达到上限~", ShadowToast.getTextOfLatestToast());
        // The limit leaves five takes listed with recording switched off.
        assertEquals(5, takes.getAdapter().getItemCount());

        // Deleting one take through the confirm dialog's positive button is what re-enables
        // recording.
        row(takes, 0).findViewById(R.id.DeleteOralRecording).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.until(rec::isEnabled);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, takes.getAdapter().getItemCount());
    }

    @Test
    public void modelAudioWithSubtitlesPlaysPausesAndSeeks() {
        View tab = modelAudioTab(openQuestion(0));
        // The lyric view shows each subtitle line followed by a blank line.
        assertEquals("I live in a small town near the sea.\n\nMy favourite place is the old harbour.\n\n"
                + "I go there every weekend with my friends.\n\n", ((TextView) tab.findViewById(R.id.custom_lyric_view)).getText().toString());
        CheckBox play = tab.findViewById(R.id.playOr);
        SeekBar bar = tab.findViewById(R.id.progressoffillinlisten);
        play.performClick();
        Jobs.settle(200);
        MediaPlayer p = player();
        assertTrue(p.isPlaying());
        assertTrue(shadowOf(p).getDataSource().toString(), ReflectionHelpers.<String>getField(shadowOf(p).getDataSource(), "dataSource")
                .startsWith("http://127.0.0.1:")); // through the caching proxy
        idle(3000);
        // After 3000 ms of the 6000 ms track the bar stands at 50, within 2.
        assertEquals(50, bar.getProgress(), 2);
        play.performClick();
        idle(100);
        assertFalse(p.isPlaying());

        touch(bar, bar.getWidth() / 4f, false); // seek to a quarter: playback goes on from there
        idle(100);
        assertTrue(play.isChecked());
        assertTrue(p.isPlaying());
        // The expected position is the seek point taken from the bar's progress plus the 100 ms
        // played since; progress 25 gives 1600 ms, within 100.
        assertEquals(6000 * bar.getProgress() / 100 + 100, p.getCurrentPosition(), 100);

        idle(6000); // played to the end; a second play starts it again from the beginning
        assertFalse(play.isChecked());
        assertFalse(p.isPlaying());
        play.performClick();
        idle(3000);
        assertTrue(p.isPlaying());
        assertEquals(50, bar.getProgress(), 2);
        assertEquals(3000, p.getCurrentPosition(), 100);
    }

    @Test
    public void readAfterScoresEachLineWithWordColoursAndAveragesWithStars() {
        View tab = modelAudioTab(openQuestion(0));
        tab.findViewById(R.id.toPracticeMarking).performClick();
        ReadafterActivity r = Jobs.next(ReadafterActivity.class);
        // The adapter holds one card per subtitle line, three for this question.
        assertEquals(3, ReflectionHelpers.<RecyclerView.Adapter<?>>getField(r, "adapter").getItemCount());
        // Finishing before every line has been practised is refused with a toast.
        r.findViewById(R.id.other).performClick();
        assertEquals("还有没练习完的呢", ShadowToast.getTextOfLatestToast());

        CheckBox line = card(r).findViewById(R.id.playOr);
        line.performClick();
        Jobs.settle(200);
        assertTrue(player().isPlaying());
        idle(2000); // the line is 1.8 s long
        assertFalse(player().isPlaying());
        // The line's play button is usable again once the line has ended.
        assertTrue(line.isEnabled());

        int sum = 0;
        RecyclerView cards = r.findViewById(R.id.item_picker);
        // For each card: swipe to it (except the first), let the scroll settle, hold the record
        // button, then give the evaluator 5 s to hear the take and score it.
        for (int i = 0; i < 3; i++) {
            if (i > 0) cards.smoothScrollBy(card(r).getWidth(), 0);
            idle(1000);
            touch(r.findViewById(R.id.recordOr), 0, true);
            idle(5000);
            String score = ((TextView) card(r).findViewById(R.id.scorethistime)).getText().toString();
            assertTrue(score, score.matches("本句得分：\\d+"));
            // The score follows a five-character label, so substring(5) leaves just the number.
            sum += Integer.parseInt(score.substring(5));
            if (i == 0) {
                Spanned s = (Spanned) ((TextView) card(r).findViewById(R.id.sentence)).getText();
                assertEquals("I live in a small town near the sea.", s.toString());
                assertEquals(0, s.getSpans(0, 6, ForegroundColorSpan.class).length);
                ForegroundColorSpan[] red = s.getSpans(11, 22, ForegroundColorSpan.class);
                assertEquals(2, red.length); // "small town" was hardly heard
                assertEquals(Color.RED, red[0].getForegroundColor());
            }
        }
        // The progress label reaches 100% only once all three lines have a score.
        assertEquals("100%", ((TextView) r.findViewById(R.id.progress)).getText().toString());
        r.findViewById(R.id.other).performClick();
        View pop = ReflectionHelpers.getField(r, "popView");
        // The popup shows the integer average of the three scores: 80, 90 and 71 sum to 241,
        // giving 80. The rating is that average over 20, so 4.0 stars here, within 0.1.
        assertEquals((float) (sum / 3), Float.parseFloat(((TextView) pop.findViewById(R.id.scroePercentage)).getText().toString()), 0);
        assertEquals(sum / 3 / 20f, ((RatingBar) pop.findViewById(R.id.score)).getRating(), 0.1f);
    }

    @Test
    public void aLinePlayedAfterSwipingIsNotCutShortByTheLineBefore() {
        modelAudioTab(openQuestion(0)).findViewById(R.id.toPracticeMarking).performClick();
        ReadafterActivity r = Jobs.next(ReadafterActivity.class);
        card(r).findViewById(R.id.playOr).performClick(); // line 1: 0–1.8 s
        Jobs.settle(200);
        ((RecyclerView) r.findViewById(R.id.item_picker)).smoothScrollBy(card(r).getWidth(), 0);
        idle(800);
        card(r).findViewById(R.id.playOr).performClick(); // line 2, 1.8 s long
        idle(1000); // past the end of line 1
        assertTrue(player().isPlaying());
    }

    @Test
    public void aQuestionWithoutSubtitlesRefusesReadAfter() {
        // Question 1 has no subtitles, so the lyric view stays empty.
        View tab = modelAudioTab(openQuestion(1));
        assertEquals("", ((TextView) tab.findViewById(R.id.custom_lyric_view)).getText().toString());
        tab.findViewById(R.id.toPracticeMarking).performClick();
        assertEquals("没有歌词的跟读不了", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the read-after screen never opens for this question.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Practice → 口语 → Part 1 → the question in that row, once its prompt and the user's takes have arrived. */
    private PracticeSpokenActivity openQuestion(int question) {
        Activity parts = Robolectric.buildActivity(PracticeSpokenActivityy.class).setup().get();
        row(parts.findViewById(R.id.recyclerView), 0).performClick();
        RecyclerView list = Jobs.next(PracticeSpokenQuestionsLListActivity.class).findViewById(R.id.recyclerView);
        // The question list loads asynchronously; two rows are expected before one is clicked.
        Jobs.until(() -> list.getAdapter().getItemCount() == 2);
        row(list, question).performClick();
        PracticeSpokenActivity a = Jobs.next(PracticeSpokenActivity.class);
        // Waits until the question has loaded and marked itself practised; this can only happen
        // now because setUp cleared the flag.
        Jobs.until(() -> a.questionListeningL != null && a.questionListeningL.ID.equals(MyApp.markThisQuestionPracticed));
        return a;
    }

    /** The second tab (范读), once its subtitles are downloaded or refused. */
    private static View modelAudioTab(PracticeSpokenActivity a) {
        a.findViewById(R.id.toSpokenExtensiveread).performClick();
        // A fixed 500 ms lets the subtitle request finish or fail before the tab is returned.
        Jobs.settle(500);
        // The fragment is tagged with the button's view id written as text.
        return a.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.toSpokenExtensiveread)).getView();
    }

    private static void record(Activity a, int seconds) {
        // Toggles the record button on, lets the given seconds of looper time pass, then toggles
        // it off, which makes the Recorder shadow write the take.
        CheckBox rec = a.findViewById(R.id.startPractice);
        rec.performClick();
        idle(seconds * 1000L);
        rec.performClick();
    }

    private MediaPlayer player() {
        // Reaches by reflection through the service's private mAudioController to its mPlayer, so
        // renaming either field breaks every playback assertion.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "mAudioController"), "mPlayer");
    }

    private static View card(ReadafterActivity r) {
        // The read-after screen's holder field points at the card currently shown, so this follows
        // swipes.
        return ReflectionHelpers.<BaseViewHolder>getField(r, "holder").itemView;
    }

    private static View row(View list, int position) {
        // Running pending looper work first lets the list lay out its rows; a row not yet laid out
        // would be null and throw here.
        Jobs.settle(0);
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything that falls due, which is how
        // the tests let recording, playback and posted timers progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A press at x on the view (held a moment when hold). */
    private static void touch(View v, float x, boolean hold) {
        long t = SystemClock.uptimeMillis();
        // The touch lands at mid-height, so x alone picks the point, such as a quarter of the
        // width on the seek bar.
        float y = v.getHeight() / 2f;
        // Down and up share t as their gesture start time, as one gesture requires.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // When hold is set, 300 ms pass between down and up, long enough for the record button to
        // start recording.
        if (hold) idle(300);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
