/*
 * Runs the guides tab and the collections list end to end under Robolectric, against the test
 * server that Jobs starts, after logging in a fresh user in each test. Screens are opened the way
 * the app opens them: a row is clicked, then the activity is built from the intent the app
 * started, through Jobs.next. Every wait goes through Jobs.until, which idles the main looper
 * until the reply shows as text, list rows or a new toast. Like and collect state lives on the
 * server, so reopening a page shows what earlier taps did.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.lighter.activity.YTActivityDetail;
import com.syvotix.ieltsatoefl.lighter.activity.YTListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The guides tab (banner, category list, article, like/collect, related) and my collections. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    @Test
    public void guidesTab_bannerCategoryListLoadMoreArticleLikeCollectAndRelated() {
        Jobs.login();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After yttab is clicked the guides tab is the fragment tagged 2. settle(0) runs whatever
        // the click posted.
        m.findViewById(R.id.yttab).performClick();
        Jobs.settle(0);
        View tab = m.getSupportFragmentManager().findFragmentByTag("2").getView();
        // The banner view holds its ViewPager as its first child. The wait needs both pages
        // present and an image loaded in the first.
        ViewPager pages = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        Jobs.until(() -> pages.getChildCount() == 2 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        assertNotNull("the served picture", ((ImageView) pages.getChildAt(1)).getDrawable());
        // Tapping the first page opens its link through ACTION_VIEW, with UID=0 and LID=1 in the
        // query.
        pages.getChildAt(0).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://api.exam-service.example/App/Assess/AppListening.htm?&UID=0&LID=1", browser.getDataString());

        // Row 0 of the tab's category list opens the list screen for that category.
        row(tab.findViewById(R.id.recyclerView), 0, false);
        YTListActivity list = Jobs.next(YTListActivity.class);
        assertEquals("口语攻略", list.title.getText().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Jobs.until(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9); // push up at the end: the next 10
        Jobs.settle(0);
        View pull = list.findViewById(R.id.easylayout);
        // A drag from y 300 up to y 100 over 100 ms on the pull layout is the push-up gesture. The
        // 500 ms idle lets the layout act on it before the wait for new rows.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second page adds one row, so 10 plus 1 gives 11.
        Jobs.until(() -> rows.getAdapter().getItemCount() == 11);
        assertEquals(11, rows.getAdapter().getItemCount());
        // Rows off screen have no view holder, so the list scrolls back and lays out before row 0
        // is read.
        rows.scrollToPosition(0);
        Jobs.settle(0);
        // A row's text is its title and then its date, joined by a space.
        assertEquals("口语 Part 2 如何准备话题卡 2018-04-02", texts(rows, 0));

        row(rows, 0, false);
        YTActivityDetail d = Jobs.next(YTActivityDetail.class);
        Jobs.until(() -> text(d, R.id.titlee).length() > 0);
        assertEquals("口语 Part 2 如何准备话题卡", text(d, R.id.titlee));
        // The time is shown as the raw timestamp string, unchanged.
        assertEquals("2018-04-02T09:30:00", text(d, R.id.time));
        WebView body = (WebView) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0);
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>Part 2 给你一分钟准备时间。"));
        // The page starts unliked and uncollected. Each tap toasts the server's reply and then
        // flips its icon.
        assertIcons(d, R.drawable.voteto, R.drawable.storeto);
        assertEquals("操作成功~", act(d, R.id.voteOr));
        assertEquals("操作成功~", act(d, R.id.storeOr));
        assertIcons(d, R.drawable.voted, R.drawable.stored);

        YTActivityDetail again = reopen(d); // the server holds both: unlike there
        assertIcons(again, R.drawable.voted, R.drawable.stored);
        // Tapping like on a liked page unlikes it and leaves collect alone, and the next reopen
        // shows that the server kept this state.
        assertEquals("操作成功~", act(again, R.id.voteOr));
        assertIcons(again, R.drawable.voteto, R.drawable.stored);
        assertIcons(reopen(d), R.drawable.voteto, R.drawable.stored);
        // This page is created and destroyed without ever resuming, so its related request is
        // still pending after the page is gone.
        YTActivityDetail left = Robolectric.buildActivity(YTActivityDetail.class, d.getIntent()).create().destroy().get();
        RecyclerView late = left.findViewById(R.id.recommends); // left before its reply came: the reply, when it comes, crashes nothing
        Jobs.until(() -> late.getAdapter().getItemCount() == 2);
        assertEquals(2, late.getAdapter().getItemCount());

        // The related list of the first page, filled in by now.
        RecyclerView related = d.findViewById(R.id.recommends);
        assertEquals("听力 Section 1 常见失分点", texts(related, 0));
        assertEquals("五月口语真题预测", texts(related, 1));
        row(related, 1, false);
        // Opening a related article finishes this page with result code 1, because collect changed
        // during this visit, and then starts a detail page for the chosen article.
        assertTrue(d.isFinishing());
        assertEquals("the collect change is the result finish delivers", 1, shadowOf(d).getResultCode());
        YTActivityDetail next = Jobs.next(YTActivityDetail.class);
        Jobs.until(() -> text(next, R.id.titlee).length() > 0);
        assertEquals("五月口语真题预测", text(next, R.id.titlee));
    }

    @Test
    public void myCollections_openAnArticle_longPressUncollects() {
        Jobs.login();
        // Collects articles 2 and then 3 before the list is opened, so it holds two entries in a
        // known order.
        for (int id : new int[]{2, 3}) assertEquals("操作成功~", act(open(id), R.id.storeOr));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.minetab).performClick();
        Jobs.settle(0);
        // Once minetab is clicked, the fragment tagged 3 is shown, and its fourth row opens the
        // collections list.
        row(m.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.recyclerView), 3, false);
        YTListActivity list = Jobs.next(YTListActivity.class);
        assertEquals("我的收藏", list.title.getText().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 0 is article 3, the one collected second, and row 1 is article 2, as the check at
        // the end confirms.
        Jobs.until(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(rows, 0).startsWith("阅读 判断题 True/False/Not Given")); // newest first
        assertTrue(texts(rows, 1).startsWith("听力 Section 1 常见失分点"));

        row(rows, 1, false);
        YTActivityDetail d = Jobs.next(YTActivityDetail.class);
        Jobs.until(() -> text(d, R.id.titlee).length() > 0);
        assertEquals("听力 Section 1 常见失分点", text(d, R.id.titlee));
        // Opened from the collections, the page shows the article as collected but not liked.
        assertIcons(d, R.drawable.voteto, R.drawable.stored);

        // Long-pressing a row asks for confirmation before uncollecting it.
        row(rows, 0, true);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消收藏吗", shadowOf(confirm).getMessage().toString());
        // Counting the toasts first means the wait below ends only on the toast that this click
        // brings.
        int toasts = ShadowToast.shownToastCount();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("操作成功~", ShadowToast.getTextOfLatestToast());
        // The row has left the adapter, and the server no longer reports article 3 as collected.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(texts(rows, 0).startsWith("听力 Section 1 常见失分点"));
        assertIcons(open(3), R.drawable.voteto, R.drawable.storeto);
    }

    @Test
    public void unknownArticleRevertsTheIcons_noCollectionsHidesTheList() {
        Jobs.login();
        // No article has ID 999, so loading toasts noquestion instead of filling in the title.
        // settled accepts that toast as the end of its wait.
        YTActivityDetail d = open(999);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noquestion), ShadowToast.getTextOfLatestToast());
        assertEquals("数据不存在", act(d, R.id.voteOr));
        assertEquals("数据不存在", act(d, R.id.storeOr));
        // A failed like or collect puts the icon back to its earlier state.
        assertIcons(d, R.drawable.voteto, R.drawable.storeto);
        assertEquals("数据不存在", act(d, R.id.voteOr)); // the reverted state: tapping again likes again, and fails again
        assertIcons(d, R.drawable.voteto, R.drawable.storeto);

        // A fresh user has no collections, so the list hides itself and toasts norecord.
        YTListActivity list = Robolectric.buildActivity(YTListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                YTListActivity.class).putExtra(YTListActivity.IS_COLLECT, true)).setup().get();
        Jobs.until(() -> list.findViewById(R.id.recyclerView).getVisibility() == View.GONE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.norecord), ShadowToast.getTextOfLatestToast());
    }

    /** The article page for that ID, once its reply has come. */
    private static YTActivityDetail open(int id) {
        Bundle b = new Bundle();
        // The detail screen reads the article ID as the int LID inside the extra named bundle.
        b.putInt("LID", id);
        return settled(Robolectric.buildActivity(YTActivityDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                YTActivityDetail.class).putExtra("bundle", b)).setup().get());
    }

    private static YTActivityDetail reopen(YTActivityDetail d) {
        return settled(Robolectric.buildActivity(YTActivityDetail.class, d.getIntent()).setup().get());
    }

    /**
     * Waits until either the title is filled in or a new toast appears, so both a loaded page and
     * a failed page return.
     */
    private static YTActivityDetail settled(YTActivityDetail d) {
        int toasts = ShadowToast.shownToastCount();
        Jobs.until(() -> text(d, R.id.titlee).length() > 0 || ShadowToast.shownToastCount() > toasts);
        return d;
    }

    /** Taps the view and returns the toast the reply brings. */
    private static String act(Activity a, int id) {
        // Counting before the click stops an older toast from being returned. If no toast arrives
        // within 10 s, the latest older toast comes back and the caller's assertion fails.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Jobs.until(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertIcons(Activity a, int vote, int store) {
        // Index 0 of getCompoundDrawables is the left drawable, and the check compares the
        // resource it was created from.
        assertEquals("like icon", vote, shadowOf(((TextView) a.findViewById(R.id.vote)).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("collect icon", store, shadowOf(((TextView) a.findViewById(R.id.store)).getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private static void row(RecyclerView rv, int i, boolean longPress) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen.
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        if (longPress) v.performLongClick();
        else v.performClick();
        Jobs.settle(0);
    }

    /** The texts of row i, joined by spaces. */
    private static String texts(RecyclerView rv, int i) {
        StringBuilder sb = new StringBuilder();
        collect(rv.findViewHolderForAdapterPosition(i).itemView, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // Walks the views depth first, appending each TextView's text followed by a space, and
        // texts trims the final space. For example, a row with a title and a date gives the title,
        // a space, then the date.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
