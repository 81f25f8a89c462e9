/*
 * Drives the listening and reading practice screens, the word lookup popup and some screens built
 * straight from an Intent, and checks them against HTTP responses read with URL streams. Each test
 * calls Jobs.login and then either walks from MainActivity or builds an activity whose Intent
 * carries a "bundle" extra. The helpers share one path: webView idles the main looper and searches
 * the decor view for the shown web view, callPage calls the page's "translation" JavaScript bridge
 * on its own thread, and popup finds the newest window holding R.id.storeOr. Several steps rely on
 * server state kept between requests, such as a graded answer greying its row or a stored word
 * being refused the second time.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.lighter.activity.BaseX5Activity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeListenQuestionsLListActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeListenWebActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeReadActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeReadQuestionsLListActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ReadActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ToLoginOrRegirstActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ToPracticeListenActivity;
import com.syvotix.ieltsatoefl.lighter.activity.WelcomeActivity;
import com.syvotix.ieltsatoefl.util.X5WebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Listening practice, reading practice, looking up and saving a word, and the screens no code starts. */
@RunWith(RobolectricTestRunner.class)
public class PracticeWebJobsTest {

    @Test
    public void listeningList_loadsMore_opensPage_andAnswersGreyTheRow() throws Exception {
        // Every expected URL below embeds MyApp.uc_Uid as the UID query parameter, so it is read
        // only after this call.
        Jobs.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.listen).performClick();
        RecyclerView sections = Jobs.next(ToPracticeListenActivity.class).findViewById(R.id.recyclerView);
        sections.findViewHolderForAdapterPosition(0).itemView.performClick();
        PracticeListenQuestionsLListActivity list = Jobs.next(PracticeListenQuestionsLListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waiting for a non-zero count first keeps the exact assertion from running while the
        // first page is still loading.
        Jobs.until(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(10, rows.getAdapter().getItemCount());
        // Scrolling to index 9, the last of the first 10 rows, puts the list at its end, so the
        // upward drag below is taken as a request for more rows.
        rows.scrollToPosition(9);
        Jobs.settle(100);
        pushUp(list.findViewById(R.id.easylayout));
        Jobs.until(() -> rows.getAdapter().getItemCount() > 10);
        // Two more rows were appended to the first 10.
        assertEquals(12, rows.getAdapter().getItemCount());

        // Scrolling back gives position 0 a bound view holder; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        rows.scrollToPosition(0);
        Jobs.settle(100);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        BaseX5Activity page = Jobs.next(BaseX5Activity.class);
        String url = webView(page).getUrl();
        assertEquals("听力题", page.title.getText().toString());
        // The first row opens the item with LID=1.
        assertEquals("http://club.example/App/Assess/AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=1", url);

        // the page's form posts the picked answers back to its own URL; the server grades and stores the record
        String graded = post(url, "StartTime=2018-05-01T10:00:00&q11=B&q12=A&q13=station");
        // Passing the page as the message shows the whole graded response if the count text is
        // missing.
        assertTrue(graded, graded.contains("正确 2 题，错误 1 题"));
        // A new list built from the same Intent loads its rows again, so the row colours come from
        // the record the POST stored and not from the first list's state.
        PracticeListenQuestionsLListActivity again = Robolectric.buildActivity(PracticeListenQuestionsLListActivity.class,
                list.getIntent()).setup().get();
        RecyclerView done = again.findViewById(R.id.recyclerView);
        Jobs.until(() -> done.getAdapter().getItemCount() > 0);
        // Row 0 was just answered and is drawn grey, while row 1 has no record and stays black.
        assertEquals(Color.GRAY, ((TextView) done.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textt)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) done.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textt)).getCurrentTextColor());
    }

    @Test
    public void readingList_opensQuestionsAndPassageTabs() throws Exception {
        Jobs.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.read).performClick();
        PracticeReadQuestionsLListActivity list = Jobs.next(PracticeReadQuestionsLListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Jobs.until(() -> rows.getAdapter().getItemCount() > 0);
        // Position 1 is the second row, which maps to RID=2.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ReadActivity read = Jobs.next(ReadActivity.class);
        String questions = webView(read).getUrl();
        assertEquals("http://www.practice-site.example/APP/Assess/AppReadSubject.htm?&UID=" + MyApp.uc_Uid + "&RID=2", questions);
        // Fetching the URL checks that the server answers it with a page holding a form.
        assertTrue(get(questions).contains("<form"));

        // After the tab click, the shown web view must carry the passage URL; the short settle
        // lets the switch run before getUrl.
        read.toSpokenExtensiveread.performClick();
        Jobs.settle(50);
        String passage = webView(read).getUrl();
        assertEquals("http://www.pages.example/App/Assess/AppReading.htm?&UID=" + MyApp.uc_Uid + "&RID=2", passage);
        assertTrue(get(passage).contains("Sleep"));
    }

    @Test
    public void wordFromThePage_popsUp_andIsStored_onceOnly() throws Exception {
        Jobs.login();
        // Opens the listening page with LID=1 directly, without going through the list.
        BaseX5Activity page = x5Page();
        callPage(page, "station");
        View popup = popup();
        // The key text joins the word and its phonetic with a full-width colon.
        assertEquals("station：[ˈsteɪʃn]", text(popup, R.id.key));
        assertTrue(text(popup, R.id.translation), text(popup, R.id.translation).contains("车站"));
        popup.findViewById(R.id.storeOr).performClick();
        Jobs.until(() -> ShadowToast.shownToastCount() > 0);
        // A successful store shows the platform's ok string.
        assertEquals(page.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());

        // the same word again (now from U_db): the server says -8, already added
        callPage(page, "station");
        View second = popup();
        // The second lookup opens its own popup window instead of reusing the first.
        assertTrue(second != popup);
        second.findViewById(R.id.storeOr).performClick();
        Jobs.until(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(page.getString(R.string.cannotagain), ShadowToast.getTextOfLatestToast());
        // After the refused store, the first popup is again the newest window with R.id.storeOr,
        // so the second one is gone.
        assertTrue(popup() == popup);

        // a word the dictionary holds no meanings for: the popup shows the word, and it can't be stored
        callPage(page, "zebra");
        View none = popup();
        // Empty brackets: no phonetic is shown.
        assertEquals("zebra：[]", text(none, R.id.key));
        CheckBox store = none.findViewById(R.id.storeOr);
        // The refusal toast comes at once on the click, so there is no wait, and the box stays
        // unchecked.
        store.performClick();
        assertEquals(page.getString(R.string.noTranslation), ShadowToast.getTextOfLatestToast());
        assertFalse(store.isChecked());
    }

    @Test
    public void screensNoCodeStarts_openFromAnIntent() throws Exception {
        Jobs.login();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // The welcome pager has 5 pages; index 4 is the last, reached without animation.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        Jobs.settle(50);
        // Only pages the pager has created are its children, so each one is checked and whichever
        // has a click listener is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        Jobs.next(ToLoginOrRegirstActivity.class);

        Bundle b = new Bundle();
        // Both screens below read this bundle value as the item ID, giving LID=2 and RID=2 in
        // their URLs.
        b.putString("写作大题", "2");
        PracticeListenWebActivity listen = Robolectric.buildActivity(PracticeListenWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PracticeListenWebActivity.class).putExtra("bundle", b)).setup().get();
        assertEquals("http://www.pages.example/App/Assess/AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=2", webView(listen).getUrl());
        callPage(listen, "museum");
        assertEquals("museum：[mjuˈziːəm]", text(popup(), R.id.key));
        // leaving and coming back: the web views' timers (paused for the whole process) run again
        assertEquals("resumeTimers", Jobs.lastTimerCall(listen, webView(listen)));

        PracticeReadActivity read = Robolectric.buildActivity(PracticeReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PracticeReadActivity.class).putExtra("bundle", b)).setup().get();
        assertEquals("http://www.pages.example/App/Assess/AppReading.htm?&UID=" + MyApp.uc_Uid + "&RID=2", webView(read).getUrl());
        callPage(read, "lecture");
        // The reading screen's key uses an ASCII colon, unlike the listening page's full-width
        // one.
        assertTrue(text(popup(), R.id.key).startsWith("lecture:"));
        // both the basic meanings and the web translations, on two lines, shown and stored
        String meaning = "翻译:[n. 讲座；演讲, v. 讲课]\n网络翻译:[lecture:[讲座, 讲课]]";
        assertEquals(meaning, text(popup(), R.id.translation));
        // Counting toasts before the click lets the wait below pick up only the new toast.
        int toasts = ShadowToast.shownToastCount();
        popup().findViewById(R.id.storeOr).performClick();
        Jobs.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Reads the word list back through Jobs.api; the first entry's Content must hold both
        // lines exactly, so the whole text was stored.
        JsonArray words = JsonParser.parseString(get(Jobs.api("GetNewWordsList&UID=" + MyApp.uc_Uid))).getAsJsonObject().getAsJsonArray("data");
        assertEquals(meaning, words.get(0).getAsJsonObject().get("Content").getAsString());
        assertEquals("resumeTimers", Jobs.lastTimerCall(read, webView(read)));
    }

    // ---- helpers

    private static BaseX5Activity x5Page() {
        // Builds BaseX5Activity with "url" and "titleweb" inside a "bundle" extra, the LID=1
        // listening page and its title.
        Bundle b = new Bundle();
        b.putString("url", "http://club.example/App/Assess/AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=1");
        b.putString("titleweb", "听力题");
        return Robolectric.buildActivity(BaseX5Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseX5Activity.class).putExtra("bundle", b)).setup().get();
    }

    /** The web view the screen shows (the X5 view's inner one), once BaseX5Activity's delayed init has run. */
    private static WebView webView(Activity a) {
        // The 50 ms idle lets the delayed init run before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        WebView found = find(a.getWindow().getDecorView());
        assertNotNull("no web view shown", found);
        return found;
    }

    private static WebView find(View v) {
        // A hidden view ends the search of its whole subtree, so a web view in a hidden tab is
        // never returned.
        if (!v.isShown()) return null;
        // An X5WebView is unwrapped to the view its getView returns.
        if (v instanceof X5WebView) return (WebView) ((X5WebView) v).getView();
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** What the page's script does for a tapped word: window.translation.translate(word), on the bridge's own thread. */
    private static void callPage(Activity a, String word) throws Exception {
        // The shadow returns the object registered under the name "translation", or null if none
        // is registered.
        Object bridge = shadowOf(webView(a)).getJavascriptInterface("translation");
        assertNotNull("the page's translation bridge is not registered", bridge);
        // The popup shown before the call, to tell a new one apart below.
        View before = popup();
        Method translate = bridge.getClass().getMethod("translate", String.class);
        // Lets the reflective call go through even when the bridge class is not public.
        translate.setAccessible(true);
        // The call runs on a separate thread that is joined before the wait, so the bridge is
        // reached off the main thread, as it would be from the page.
        Thread t = new Thread(() -> {
            try {
                translate.invoke(bridge, word);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        t.join();
        int toasts = ShadowToast.shownToastCount();
        // The lookup ends in either a new popup window or a toast, so the wait stops on either
        // one.
        Jobs.until(() -> popup() != before || ShadowToast.shownToastCount() > toasts);
    }

    /** The translation popup on top (its window's view), or null. */
    @SuppressWarnings("unchecked")
    private static View popup() {
        // mViews is WindowManagerGlobal's private list of window root views in the order they were
        // added, so searching from the end finds the newest popup first.
        List<View> windows = (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(R.id.storeOr) != null) return windows.get(i);
        }
        return null;
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /** A push up at the end of the list, as the user asks for more rows. */
    private static void pushUp(View v) {
        // Down at the centre, then up by 100 px after 50 ms and by 200 px in all at 100 ms; the
        // 600 ms idle lets the release and the load request run.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts a form as the page's form does. */
    private static String post(String url, String form) throws Exception {
        // setDoOutput makes the request a POST; the form body is written and closed before
        // getInputStream sends the request and reads the graded page.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
