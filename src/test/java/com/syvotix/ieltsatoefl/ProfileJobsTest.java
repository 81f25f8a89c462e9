/*
 * Exercises the dashboard, PersonInfoActivity, WordListActivity, the Me tab, the about screen with
 * its feedback screen, and the discounts screen, checking UI changes against the server through
 * Jobs.api queries. call returns a query's JSON "data" field, and await waits through Jobs.until
 * and then asserts the value. touch and hold send touch events, and find locates views inside
 * dialogs. Values changed in PersonInfoActivity are checked on the dashboard after backToDashboard
 * takes MainActivity through restart and resume. U_SP is read directly to compare the local copy
 * with the server's.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvotix.ieltsatoefl.lighter.activity.*;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** The Practice dashboard, the profile, the word book and the Me tab with its screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void dashboardShowsDailySentenceCountdownAndTarget() {
        ActivityController<MainActivity> mc = loggedInMain();
        // The dashboard's sentence must match the server's EnglishTitle for the same query.
        String sentence = call("GetDailySentence").getAsJsonObject().get("EnglishTitle").getAsString();
        await(() -> text(mc.get(), R.id.dailySentenceE), sentence);
        // With no test date or target score set, both fields show the same placeholder.
        assertEquals("去设置 去设置", text(mc.get(), R.id.fromtesttime) + " " + text(mc.get(), R.id.targetscore));
        // A date 30 days ahead: now plus 30 × 86400000 ms, formatted as yyyy-MM-dd, for which the
        // countdown should read 30 days.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        U_SP.changeTestTime(date);
        U_SP.changeTargetScore("6.5");
        // The test relies on this restart and resume cycle for the dashboard to show the new U_SP
        // values in the assertion below.
        mc.pause().stop().restart().resume();
        assertEquals(date + "考试 还30天 6.5 分",
                text(mc.get(), R.id.testtime) + " " + text(mc.get(), R.id.fromtesttime) + " " + text(mc.get(), R.id.targetscore));
        // Now plus 86400000 ms is tomorrow, so the countdown must read 1 day.
        U_SP.changeTestTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)));
        mc.pause().stop().restart().resume();
        assertEquals("还1天", text(mc.get(), R.id.fromtesttime)); // a test tomorrow
    }

    @Test
    public void calendarSetsExamDateOnServerAndDashboard() {
        ActivityController<MainActivity> mc = loggedInMain();
        PersonInfoActivity p = fromDashboard(mc, R.id.setTestTime);
        AlertDialog calendar = (AlertDialog) ShadowDialog.getLatestDialog();
        // find matches only a shown and visible TextView reading "28", which is a day cell of the
        // month on display.
        find(calendar.getWindow().getDecorView(), TextView.class, "28").performClick(); // a day of the month shown
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected date is the current year and month with day 28, matching the cell clicked.
        String date = new SimpleDateFormat("yyyy-MM").format(new Date()) + "-28";
        await(() -> text(p, R.id.tesTime), date);
        // The server must hold the same date string the screen shows.
        assertEquals(date, serverUser().get("TestTime").getAsString());
        backToDashboard(mc, p);
        assertEquals(date + "考试", text(mc.get(), R.id.testtime));
    }

    @Test
    public void targetScoreSetOnServerAndDashboard() {
        ActivityController<MainActivity> mc = loggedInMain();
        PersonInfoActivity p = fromDashboard(mc, R.id.setGoal);
        answer("7.5");
        await(() -> text(p, R.id.targetscore), "7.5");
        assertEquals("7.5", serverUser().get("TargetScore").getAsString());
        backToDashboard(mc, p);
        assertEquals("7.5 分", text(mc.get(), R.id.targetscore));
    }

    @Test
    public void badTargetScoreIsRefusedBeforeAnyRequest() {
        Jobs.login();
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // These five inputs are a value between half steps, one above 9, a negative, non-numeric
        // text and an empty field; each must bring the same error toast.
        for (String bad : new String[]{"7.3", "9.5", "-1", "abc", ""}) {
            p.findViewById(R.id.targetscoreitem).performClick();
            answer(bad);
            assertEquals(bad, "输入值有误呢", ShadowToast.getTextOfLatestToast());
        }
        // The 300 ms settle leaves time for any request, yet both the server and U_SP still hold
        // an empty target score, so none was sent.
        Jobs.settle(300);
        assertEquals("", serverUser().get("TargetScore").getAsString());
        assertEquals("", U_SP.getTargetScore());
    }

    @Test
    public void nicknameAndCameraAvatarStoredAndAvatarDownloadedFromUrl() throws Exception {
        Jobs.login();
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        p.findViewById(R.id.nickname_item).performClick();
        answer("小明");
        await(() -> text(p, R.id.nickName), "小明");
        assertEquals("小明", serverUser().get("Name").getAsString());
        p.findViewById(R.id.headPic).performClick();
        // The popupWindowHelper field is read by reflection; its popup's content view holds the
        // take-photo option.
        PopupWindowHelper popup = ReflectionHelpers.getField(p, "popupWindowHelper");
        popup.mPopupWindow.getContentView().findViewById(R.id.toTakePhoto).performClick();
        // The camera option asks for permissions first; they are granted on the shadow application
        // and then reported back.
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros and PERMISSION_GRANTED is 0, so every requested permission reads
        // as granted.
        p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // mCurrentPhotoPath is the file the camera would write; putting a 160×120 JPEG there gives
        // the activity a picture to read when the result comes.
        Files.write(Paths.get((String) ReflectionHelpers.getField(p, "mCurrentPhotoPath")), jpeg()); // the file behind EXTRA_OUTPUT
        // The result data is null, so the activity has to take the picture from that file.
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> U_SP.getImg().isEmpty(), false);
        assertEquals(serverUser().get("Img").getAsString(), U_SP.getImg());
        // 160 is the width of the written JPEG, so the avatar shows that picture.
        assertEquals(160, avatar(p).getWidth());
        U_SP.changeImgg(""); // as after a new login: only the URL is known
        PersonInfoActivity again = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // A new PersonInfoActivity must fill the emptied local value again, and its avatar is
        // again 160 wide, so it was loaded from the Img URL.
        await(() -> U_SP.getImgg().isEmpty(), false);
        assertEquals(160, avatar(again).getWidth());
    }

    @Test
    public void wordBookSortsJumpsLoadsMoreAndDeletes() {
        Jobs.login();
        String[] words = {"apple", "bread", "cabin", "dance", "eagle", "fable", "giant", "habit", "ideal", "joint", "kayak", "lemon"};
        // Twelve words are created in alphabetical order, so lemon is the last one created.
        for (String w : words) call("CreateNewWords&UID=" + MyApp.uc_Uid + "&Title=" + w + "&Content=n.%20" + w);
        WordListActivity a = Robolectric.buildActivity(WordListActivity.class).setup().get();
        RecyclerView byTime = a.findViewById(R.id.wordsTime), az = a.findViewById(R.id.recyclerView);
        // The time list is expected to show the newest word, lemon, first.
        await(() -> title(byTime, 0), "lemon");
        await(() -> az.getAdapter().getItemCount(), 10); // the A-Z list follows the time list
        a.findViewById(R.id.sortbya).performClick();
        // The A-Z list starts with apple after the sort.
        await(() -> title(az, 0), "apple");
        View bar = a.findViewById(R.id.side_bar);
        // The side bar is split into 26 letter slots; E is index 4, so its centre lies at 4.5/26
        // of the height, e.g. 90 px on a 520 px bar.
        float atE = bar.getHeight() * 4.5f / 26;
        touch(bar, MotionEvent.ACTION_DOWN, atE);
        touch(bar, MotionEvent.ACTION_UP, atE);
        // Touching E must scroll the A-Z list so that eagle, at position 4, is the first row
        // visible.
        await(() -> ((LinearLayoutManager) az.getLayoutManager()).findFirstVisibleItemPosition(), 4);
        a.findViewById(R.id.sortbytim).performClick();
        Jobs.settle(100);
        View row = byTime.findViewHolderForAdapterPosition(0).itemView;
        // The y of row 0's centre, in the list's own coordinates.
        float y = row.getY() + row.getHeight() / 2f;
        hold(byTime, y);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除 lemon 吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // In this dialog the negative button performs the delete, as the next wait for kayak at
        // the top shows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> title(byTime, 0), "kayak"); // reloaded
        // Position 9 is the end of the 10 rows shown; the drag from 80% up to 20% of the height
        // asks for more rows.
        byTime.scrollToPosition(9);
        Jobs.settle(100);
        View pull = a.findViewById(R.id.easylayout1);
        touch(pull, MotionEvent.ACTION_DOWN, pull.getHeight() * .8f);
        touch(pull, MotionEvent.ACTION_MOVE, pull.getHeight() * .2f);
        touch(pull, MotionEvent.ACTION_UP, pull.getHeight() * .2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 12 words minus the deleted one leaves 11, all of them loaded.
        await(() -> byTime.getAdapter().getItemCount(), 11);
        assertEquals(11, call("GetNewWordsList&UID=" + MyApp.uc_Uid).getAsJsonArray().size());
    }

    @Test
    public void deletingTheLastWordLeavesBothListsEmpty() {
        Jobs.login();
        call("CreateNewWords&UID=" + MyApp.uc_Uid + "&Title=apple&Content=n.%20apple");
        WordListActivity a = Robolectric.buildActivity(WordListActivity.class).setup().get();
        RecyclerView byTime = a.findViewById(R.id.wordsTime);
        await(() -> title(byTime, 0), "apple");
        View row = byTime.findViewHolderForAdapterPosition(0).itemView;
        float y = row.getY() + row.getHeight() / 2f;
        hold(byTime, y);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deleting the only word shows the empty view.
        await(() -> a.findViewById(R.id.emptyview).getVisibility(), View.VISIBLE);
        // Holding where the deleted row was must not open a new confirm dialog; the latest dialog
        // is still the closed one.
        hold(byTime, y); // where the deleted word was
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.sortbya).performClick(); // the A-Z list must not show the deleted word
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.wordsAz).getVisibility());
    }

    @Test
    public void meTabHeaderRowsSwitchesKeptAndLogout() {
        ActivityController<MainActivity> mc = loggedInMain();
        View me = meTab(mc.get());
        assertEquals(U_SP.getNickName(), ((TextView) me.findViewById(R.id.nickName)).getText().toString());
        RecyclerView rows = me.findViewById(R.id.recyclerView);
        // The seven rows map in order to these screens; row 3 opens YTListActivity with IS_COLLECT
        // set to true.
        Class<?>[] screens = {PersonInfoActivity.class, PracticeRecordActivity.class, WordListActivity.class, YTListActivity.class,
                OrdersActivity.class, MyDiscountsActivity.class, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity takes each started Intent off the queue, so every click is
            // checked against its own Intent.
            Intent started = shadowOf(mc.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 3) assertTrue(started.getBooleanExtra(YTListActivity.IS_COLLECT, false));
        }
        // Switch 0 is toggled and the activity destroyed; a new MainActivity must show it
        // unchecked while switch 1 stays checked, so the states are kept.
        switchOf(me, 0).performClick();
        mc.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        me = meTab(next);
        assertFalse(switchOf(me, 0).isChecked());
        assertTrue(switchOf(me, 1).isChecked());
        me.findViewById(R.id.logout).performClick();
        // Logging out starts the login screen, finishes MainActivity and clears the logged-in
        // flag.
        assertEquals(ToLoginOrRegirstActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
        assertFalse(U_SP.hasLogined());
    }

    @Test
    public void aboutUsCopiesOpensWeiboAndFeedbackMailsTextAndPicture() throws Exception {
        Jobs.login();
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本：" + BuildConfig.VERSION_NAME, text(a, R.id.version));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        a.findViewById(R.id.toQQ).performClick();
        assertEquals("123456789", clip.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.toWx).performClick();
        assertEquals("example_wechat", clip.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.toWeibo).performClick();
        // Intent does not override equals, so both Intents are compared through their toUri(0)
        // strings.
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/exampleaccount")).toUri(0),
                shadowOf(a).getNextStartedActivity().toUri(0));
        a.findViewById(R.id.feedback).performClick();
        FeedbackActivity f = Jobs.next(FeedbackActivity.class);
        ((EditText) f.findViewById(R.id.suggestions)).setText("字太小");
        f.findViewById(R.id.toGetPic).performClick();
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture is written to the cache directory and returned as a file Uri, as a picker
        // result would be.
        File picture = new File(f.getCacheDir(), "shot.jpg");
        Files.write(picture.toPath(), jpeg());
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        f.findViewById(R.id.other).performClick();
        // The started Intent wraps the mail Intent under EXTRA_INTENT.
        Intent mail = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("字太小", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment must be the FileProvider content Uri for the picked file, under the
        // "com.syvotix.fileprovider" authority.
        assertEquals(android.support.v4.content.FileProvider.getUriForFile(f, "com.syvotix.fileprovider", picture),
                mail.getParcelableExtra(Intent.EXTRA_STREAM)); // a content Uri that mail apps can open
    }

    @Test
    public void myDiscountsOpensWithItsTitleAndThreeTabs() {
        // This screen is built without a login.
        MyDiscountsActivity a = Robolectric.buildActivity(MyDiscountsActivity.class).setup().get();
        assertEquals("我的优惠", a.title.getText().toString());
        android.support.design.widget.TabLayout tabs = a.findViewById(R.id.tabLayout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        assertArrayEquals(new String[]{"未使用", "已使用", "已过期"}, titles);
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Idling lets the pager create its first page, which must be a RecyclerView.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getChildAt(0) instanceof RecyclerView);
    }

    // ---- helpers

    /** A TO_IE_Base action called directly (as the app's other screens do); its "data". */
    private static JsonElement call(String query) {
        String url = Jobs.api(query);
        try (InputStream in = new URL(url).openStream()) {
            // Only the response's "data" field is returned; any failure is rethrown with the URL
            // as its message.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static ActivityController<MainActivity> loggedInMain() {
        Jobs.login();
        // setup takes MainActivity through create, start and resume, and the controller is kept
        // for later lifecycle steps.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the app until actual() gives expected (10 s at most), then asserts it. */
    private static void await(Supplier<Object> actual, Object expected) {
        // The wait stops once the values are equal; the assert then reports both values if the
        // wait ran out.
        Jobs.until(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    private static JsonObject serverUser() {
        return call("GetUserInfoByID&UID=" + MyApp.uc_Uid).getAsJsonObject();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PersonInfoActivity fromDashboard(ActivityController<MainActivity> mc, int item) {
        mc.get().findViewById(item).performClick();
        PersonInfoActivity p = Jobs.next(PersonInfoActivity.class);
        // Idling lets the dialog the item opens be shown before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static void backToDashboard(ActivityController<MainActivity> mc, PersonInfoActivity p) {
        p.finish();
        // The dashboard is brought back to the front after PersonInfoActivity finishes, so its
        // resume runs again.
        mc.pause().stop().restart().resume();
    }

    /** Types into the field of the dialog on top and presses its positive button. */
    private static void answer(String value) {
        // Idling first lets the dialog be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class, null)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle runs the work the positive button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view shown of that type (and text) under v. */
    private static View find(View v, Class<?> type, String text) {
        // A view matches when it has the type, is shown, has a visible rect and, if text is given,
        // has that text; text must only be given for TextView types because of the cast.
        if (type.isInstance(v) && v.isShown() && v.getGlobalVisibleRect(new Rect())
                && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        View f = null;
        // A depth-first search over the children that stops at the first match.
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), type, text);
        return f;
    }

    private static Bitmap avatar(PersonInfoActivity p) {
        return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.headPic)).getDrawable()).getBitmap();
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // A row that is not laid out gives null, so await keeps waiting instead of throwing.
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.textt)).getText().toString();
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.minetab).performClick();
        // Idling 100 ms lets the tab switch finish before the current fragment's view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.curFragment.getView();
    }

    private static CheckBox switchOf(View me, int position) {
        // The CheckBox of the row at that position in the switches list.
        return ((RecyclerView) me.findViewById(R.id.switches)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.yesOr);
    }

    /** Presses the list at height y for longer than a long press takes, then lets go. */
    private static void hold(View v, float y) {
        touch(v, MotionEvent.ACTION_DOWN, y);
        // Idling past the long-press timeout, plus 200 ms, lets the long-press fire before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(v, MotionEvent.ACTION_UP, y);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // The touch is at the view's horizontal centre, and its down time equals its event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0));
    }

    /** A small 160×120 picture, as the camera or the album gives. */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A new BufferedImage is all black, encoded as JPEG at 160×120.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", o);
        return o.toByteArray();
    }
}
