/*
 * Exercises the writing-practice screens under Robolectric on SDK 35, with a user logged in before
 * each test. The helpers walk the screens as a user would: openTask goes from the writing kinds to
 * one task and waits for its prompt, type and photograph submit an answer, and openAnswer reopens
 * an answer from the practice history. press and shown act on the top dialog whichever AlertDialog
 * class it is. The history test seeds listening and reading records by posting forms straight to
 * the server's practice pages, and spokenHistory writes the preferences a speaking record is kept
 * in.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.lighter.activity.BaseX5Activity;
import com.syvotix.ieltsatoefl.lighter.activity.InputWritingActivity;
import com.syvotix.ieltsatoefl.lighter.activity.MyWritingAnswerAcitivity;
import com.syvotix.ieltsatoefl.lighter.activity.PackagesActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeRecordActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeWritingLActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeWritingQuestionsLListActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ShowPicActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ToPracticeWritingActivity;
import com.syvotix.ieltsatoefl.util.U_SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Answer a writing task (typed or photographed), review and rewrite it from the practice history, and the history's four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WritingJobsTest {
    /**
     * The typed answer whose text is later read back from the history.
     */
    private static final String ESSAY = "Online study saves time, but classrooms keep students focused.";

    @Before
    public void setUp() {
        Jobs.login();
    }

    @Test
    public void aTypedAnswerIsStoredAndTheUpsellLeadsToPackages() throws Exception {
        PracticeWritingLActivity task = openTask(0, 0);
        // The fragment tagged "10" holds the prompt, and page returns the HTML last loaded into
        // its WebView.
        assertTrue(page(task, "10").contains("studying online is better"));
        ViewGroup box = task.getSupportFragmentManager().findFragmentByTag("10").getView().findViewById(R.id.stim);
        assertEquals("resumeTimers", Jobs.lastTimerCall(task, (WebView) box.getChildAt(0))); // back from the background
        task.findViewById(R.id.toSpokenExtensiveread).performClick();
        Jobs.settle(0);
        // After toSpokenExtensiveread is clicked, the model essay is shown in the fragment tagged
        // "15".
        assertTrue(page(task, "15").contains("Online learning has grown")); // the model essay
        task.findViewById(R.id.toSpokenQuestions).performClick();
        type(task, ESSAY);
        // A user without a writing-correction package is offered one after submitting, and
        // accepting opens PackagesActivity.
        assertTrue(shown().contains("你还没有写作批改套餐，去体验一对一批改吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackagesActivity.class.getName(), next().getComponent().getClassName()); // reviewBothKindsOfAnswerAndRewriteThem reads the stored answer back
    }

    @Test
    public void typedAnswer_emptyIsRefused_andADraftIsKeptOnBackAndOfferedAgain() {
        spokenHistory(); // the speaking history shares the preferences with the drafts
        PracticeWritingLActivity task = openTask(0, 0);
        task.findViewById(R.id.inputDirec).performClick();
        InputWritingActivity input = Jobs.next(InputWritingActivity.class);
        EditText field = input.findViewById(R.id.essayinputted);
        assertEquals("", field.getText().toString());
        // Submitting an empty field only shows a toast, and no confirmation dialog appears.
        input.findViewById(R.id.other).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(shown().contains("写作提交"));

        field.setText(ESSAY);
        // Backing out with text asks whether to save it, and accepting keeps a draft and closes
        // the screen.
        input.onBackPressed();
        assertTrue(shown().contains("要保存输入的内容吗~"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(input.isFinishing());

        task.findViewById(R.id.inputDirec).performClick();
        InputWritingActivity again = Jobs.next(InputWritingActivity.class);
        // The saved draft is filled back into the field when the input screen is opened again.
        assertEquals(ESSAY, ((EditText) again.findViewById(R.id.essayinputted)).getText().toString());
        again.onBackPressed(); // unchanged: no question, it just closes
        assertTrue(again.isFinishing());
    }

    @Test
    public void reviewBothKindsOfAnswerAndRewriteThem() throws Exception {
        type(openTask(0, 1), ESSAY);
        // Declining the upsell still keeps the answer, as the toast confirms.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("你的答案已保存", ShadowToast.getTextOfLatestToast());
        PracticeWritingLActivity photo = openTask(1, 0);
        // The photographed answer is confirmed, then the upsell is declined, which closes the task
        // screen.
        photograph(photo);
        press(DialogInterface.BUTTON_POSITIVE); // 写作提交
        Jobs.until(() -> shown().contains("写作批改套餐"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.isFinishing());

        // The writing tab has to list exactly the two answers made above.
        RecyclerView records = tab(Robolectric.buildActivity(PracticeRecordActivity.class).setup().get(), R.id.writing, 2);
        Activity answer = openAnswer(records, 0); // newest first: the photographed one
        ImageView image = answer.findViewById(R.id.img);
        // The picture loads asynchronously. A width of 160 matches the 160×120 bitmap that
        // photograph writes, so the stored picture is the one taken.
        Jobs.until(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        answer.findViewById(R.id.other).performClick(); // 重写
        type(answer, "The chart shows borrowing rose."); // UpdateWritingRecord

        // Row 1 is the typed essay, and it is rewritten here as a photograph.
        answer = openAnswer(records, 1);
        assertEquals(ESSAY, ((TextView) answer.findViewById(R.id.mywritingaswer)).getText().toString());
        answer.findViewById(R.id.other).performClick();
        photograph(answer);
        press(DialogInterface.BUTTON_POSITIVE);
        Jobs.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        answer.finish(); // the caller gets the upload's result when the screen closes
        // The answer screen returns result code 7 after a successful upload.
        assertEquals(7, shadowOf(answer).getResultCode());

        // After both rewrites the rows keep their order but have swapped kinds: row 0 now shows
        // typed text and row 1 opens the picture screen.
        assertEquals("The chart shows borrowing rose.", ((TextView) openAnswer(records, 0).findViewById(R.id.mywritingaswer)).getText().toString());
        answer = openAnswer(records, 1);
        assertTrue(answer instanceof ShowPicActivity);
        answer.findViewById(R.id.other).performClick();
        photograph(answer);
        press(DialogInterface.BUTTON_POSITIVE);
        // Resetting the toasts stops the earlier "上传成功" toast from meeting this wait before the
        // new upload has finished.
        ShadowToast.reset();
        Jobs.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        answer.finish();
        assertEquals(7, shadowOf(answer).getResultCode());

        Bundle b = new Bundle(); // the corrected essay, shown as a page
        b.putString("myinputanswer", "<p>Band 6.5</p>");
        // MyWritingAnswerAcitivity reads "myinputanswer" from the bundle extra named "bundle".
        answer = Robolectric.buildActivity(MyWritingAnswerAcitivity.class, new Intent().putExtra("bundle", b)).setup().get();
        assertEquals("resumeTimers", Jobs.lastTimerCall(answer, (WebView) ((ViewGroup) answer.findViewById(R.id.correctcontent)).getChildAt(0)));
    }

    @Test
    public void historyTabsListRecordsLoadTenMoreAndOpenTheirPages() {
        // This posts twelve listening records, each with three answers, which the listening row
        // later shows as 2/3.
        for (int i = 0; i < 12; i++) post("AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=1", "q11=B&q12=A&q13=station");
        post("AppReadSubject.htm?&UID=" + MyApp.uc_Uid + "&RID=1", "q101=A&q102=B&q103=water");
        spokenHistory();
        PracticeRecordActivity history = Robolectric.buildActivity(PracticeRecordActivity.class).setup().get();

        // The first page of the listening tab holds 10 of the 12 records.
        RecyclerView listening = tab(history, R.id.listen, 10);
        assertEquals("正确率：2/3", ((TextView) row(listening, 0).findViewById(R.id.rightPercent)).getText().toString());
        listening.scrollToPosition(9);
        Jobs.settle(100);
        View pull = (View) listening.getParent();
        long t = SystemClock.uptimeMillis();
        // Each pair is a touch action and a height in tenths: down at 8/10, then move and up at
        // 2/10, which drags the list's parent upward. For a height of 1000 px the y values are
        // 800, 200 and 200.
        for (int[] at : new int[][] {{MotionEvent.ACTION_DOWN, 8}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, at[0], 10, pull.getHeight() * at[1] / 10f, 0));
        }
        // Advancing the main looper clock lets the delayed work that the pull posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Loading more adds the remaining two records, making 12.
        Jobs.until(() -> listening.getAdapter().getItemCount() == 12);
        assertEquals(12, listening.getAdapter().getItemCount());
        listening.scrollToPosition(0);
        // The check page the row opens reports the counts for the posted answers.
        assertTrue(get(openedPage(listening, "听力记录")).contains("正确 2 题，错误 1 题"));

        assertTrue(get(openedPage(tab(history, R.id.read, 1), "阅读记录")).contains("正确 3 题，错误 0 题"));

        row(tab(history, R.id.spoken, 1), 0).performClick();
        Intent spoken = next();
        assertEquals(PracticeSpokenActivity.class.getName(), spoken.getComponent().getClassName());
        // The bundle carries the value that spokenHistory stored under key "1".
        assertEquals("1", spoken.getBundleExtra("bundle").getString("写作大题"));
    }

    /** Practice → 写作 → 大作文 (0) or 小作文 (1) → the task in that row, once its prompt has arrived. */
    private static PracticeWritingLActivity openTask(int kind, int task) {
        Activity kinds = Robolectric.buildActivity(ToPracticeWritingActivity.class).setup().get();
        // Row 0 is 大作文 and row 1 is 小作文. Each kind lists two tasks.
        row(kinds.findViewById(R.id.recyclerView), kind).performClick();
        RecyclerView list = Jobs.next(PracticeWritingQuestionsLListActivity.class).findViewById(R.id.recyclerView);
        Jobs.until(() -> list.getAdapter().getItemCount() == 2);
        row(list, task).performClick();
        PracticeWritingLActivity a = Jobs.next(PracticeWritingLActivity.class);
        // toSpokenExtensiveread becomes enabled once the task's prompt has arrived.
        Jobs.until(() -> a.toSpokenExtensiveread.isEnabled());
        return a;
    }

    /** A practice-history tab once its rows have arrived. */
    private static RecyclerView tab(PracticeRecordActivity history, int tab, int rows) {
        history.findViewById(tab).performClick();
        Jobs.settle(0);
        // Tags map listen to 0, read to 1 and spoken to 2. Any other tab, here the writing tab,
        // maps to 3.
        int tag = tab == R.id.listen ? 0 : tab == R.id.read ? 1 : tab == R.id.spoken ? 2 : 3;
        RecyclerView list = history.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag)).getView().findViewById(R.id.recyclerView);
        Jobs.until(() -> list.getAdapter().getItemCount() == rows);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** A writing record → its task → 查看作答: the answer screen (ShowPicActivity or MyWritingAnswerAcitivity). */
    private static Activity openAnswer(RecyclerView records, int n) {
        row(records, n).performClick();
        PracticeWritingLActivity a = Jobs.next(PracticeWritingLActivity.class);
        TextView view = a.findViewById(R.id.inputDirect);
        // The button's label changes to "查看作答" only when the task already has an answer.
        Jobs.until(() -> view.getText().toString().equals("查看作答"));
        a.findViewById(R.id.inputDirec).performClick();
        Intent i = next();
        // The answer screen is rebuilt from the intent the task screen started, so it gets the
        // same extras.
        Class<? extends Activity> c = i.getComponent().getClassName().equals(ShowPicActivity.class.getName()) ? ShowPicActivity.class : MyWritingAnswerAcitivity.class;
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The row's check-answer page: the intent goes to BaseX5Activity with its title and URL. */
    private static String openedPage(RecyclerView list, String title) {
        row(list, 0).performClick();
        Intent i = next();
        assertEquals(BaseX5Activity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getBundleExtra("bundle").getString("titleweb"));
        return i.getBundleExtra("bundle").getString("url");
    }

    /** The camera of the device: the picture goes to the file behind EXTRA_OUTPUT (a FileProvider uri). */
    private static void photograph(Activity a) {
        a.findViewById(R.id.startPractic).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        try (OutputStream o = new FileOutputStream(out.getPath().substring(out.getPath().indexOf('/', 1)))) { // <root-path name="root">
            b.compress(Bitmap.CompressFormat.JPEG, 80, o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Delivering RESULT_OK imitates the camera returning after it has written the file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** 直接输入 → the text → 提交 → 写作提交 确认, then waits for the reply's dialog (the upsell). */
    private static void type(Activity from, String text) {
        from.findViewById(R.id.inputDirec).performClick();
        InputWritingActivity input = Jobs.next(InputWritingActivity.class);
        ((EditText) input.findViewById(R.id.essayinputted)).setText(text);
        input.findViewById(R.id.other).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Jobs.until(() -> shown().contains("写作批改套餐"));
    }

    private static Intent next() {
        // getNextStartedActivity takes the queued intent, so each call returns the next start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** One question in the speaking history, kept as PracticeSpokenQuestionsFragment keeps it. */
    private static void spokenHistory() {
        // These three keys and values are how a single speaking question is kept.
        U_SP.saveOrUpdateInt("IDSNo", 1);
        U_SP.saveOrUpdateString("1", "1");
        U_SP.saveOrUpdateString("-1", "Part 1 Hometown");
    }

    private static String page(PracticeWritingLActivity a, String tag) {
        ViewGroup box = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.stim);
        // getLastLoadData is the HTML most recently passed to loadData on that WebView.
        return shadowOf((WebView) box.getChildAt(0)).getLastLoadData().data;
    }

    private static View row(View list, int position) {
        // Settling first lets the layout pass bind the view holders that
        // findViewHolderForAdapterPosition looks up.
        Jobs.settle(0);
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the dialog on top. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        // With no dialog showing, the result is the empty string, so callers test it with
        // contains.
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), out);
        return String.join("|", out);
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Depth-first walk over the view tree that collects every TextView's text, buttons
        // included.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The app shows both platform and support AlertDialogs, so the button is taken from
        // whichever class the top dialog is.
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        Jobs.settle(0);
    }

    /** A practice page's form sent as the page sends it: the server grades it and stores the record. */
    private static void post(String page, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://web.example/App/Assess/" + page).openConnection();
            // setDoOutput(true) makes HttpURLConnection send the request as a POST with the form
            // as its body, and anything other than HTTP 200 fails the test.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read as UTF-8, and any failure is rethrown with the URL as its
            // message.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }
}
