/*
 * Opens each listed activity in turn for a logged-in user, with the Bundle extras its callers
 * pass. It reports every screen that throws, shows an empty content view or is already finishing.
 * Each table row holds the activity class followed by key/value pairs. The loop turns those pairs
 * into a Bundle stored under "bundle" and starts the activity through Robolectric. Failures are
 * collected instead of stopping at the first one, so a single run lists every broken screen in the
 * assertion message.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.syvotix.ieltsatoefl.lighter.activity.*;
import com.syvotix.ieltsatoefl.model.PackageInf;
import com.syvotix.ieltsatoefl.model.SRT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen of the manifest past the start path opens, for a logged-in user, with the extras its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsLayout() {
        Jobs.login();
        // A course PackageInf filled like a real package row, used for the pay screen's entry.
        PackageInf course = new PackageInf();
        course.ID = 1;
        course.CourseType = "口语";
        course.CourseTitle = "前考官口语强化";
        course.CourseQuantity = "10";
        course.EffectiveMonths = "3";
        course.Price = "1999";
        // One subtitle line, handed to the read-after screen as a Parcelable list.
        ArrayList<SRT> srts = new ArrayList<>();
        srts.add(new SRT("00:00:00,000", "00:00:01,800", "I live in a small town near the sea."));
        // A row with only a class passes an empty Bundle. Other rows must hold an even number of
        // entries after the class: a String key, then an Integer, String, ArrayList of Parcelables
        // or Parcelable value.
        Object[][] screens = {
                {AboutUsActivity.class}, {FeedbackActivity.class}, {MyDiscountsActivity.class}, {OrdersActivity.class},
                {OrderstobepayedActivity.class}, {PackagesActivity.class}, {PersonInfoActivity.class}, {PracticeRecordActivity.class},
                {ToPracticeListenActivity.class}, {ToPracticeWritingActivity.class}, {PracticeSpokenActivityy.class},
                {WordListActivity.class}, {WelcomeActivity.class}, {PracticeReadQuestionsLListActivity.class},
                {BaseX5Activity.class, "url", "http://club.example/App/Assess/AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=1", "titleweb", "听力题"},
                {InputWritingActivity.class, "progress", "1"},
                {MyWritingAnswerAcitivity.class, "photewritinganswer", "My answer.", "myinputanswer", "", "LID", "1"},
                {ShowPicActivity.class, "myinputanswer", "http://api.example/files/seed/banner1.png", "LID", "1"},
                {PackageListAcitvity.class, "Classification", 1},
                {PackageTopayDetailActivity.class, "套餐", course, "LID", "一对一口语课程。"},
                {PracticeListenQuestionsLListActivity.class, "Classification", 1},
                {PracticeSpokenQuestionsLListActivity.class, "Classification", 1},
                {PracticeWritingQuestionsLListActivity.class, "Classification", 1},
                {PracticeSpokenActivity.class, "Classification", 1, "写作大题", "1"},
                {PracticeWritingLActivity.class, "Classification", 1, "写作大题", "301"},
                {PracticeListenWebActivity.class, "写作大题", "1"},
                {PracticeReadActivity.class, "写作大题", "1"},
                {ReadActivity.class, "写作大题", "1", "LID", "1"},
                {ReadafterActivity.class, "LID", srts, "写作大题", "http://ies.eduservice.example/files/seed/tone.wav"},
                {YTActivityDetail.class, "LID", 1},
                {YTListActivity.class, "Classification", 1},
        };
        List<String> failed = new ArrayList<>();
        for (Object[] s : screens) {
            // asSubclass sits outside the try block, so a class that is not an Activity throws
            // ClassCastException and stops the whole test rather than being recorded.
            Class<? extends Activity> type = ((Class<?>) s[0]).asSubclass(Activity.class);
            Bundle b = new Bundle();
            // Steps over the key/value pairs from index 1. An odd number of entries after the
            // class would read past the end of the row and throw.
            for (int i = 1; i < s.length; i += 2) {
                String k = (String) s[i];
                // Integer is checked first so numbers are stored as ints for getInt. Any value the
                // first three checks miss is cast to Parcelable, and a value that is not
                // Parcelable throws here.
                if (s[i + 1] instanceof Integer) b.putInt(k, (Integer) s[i + 1]);
                else if (s[i + 1] instanceof String) b.putString(k, (String) s[i + 1]);
                else if (s[i + 1] instanceof ArrayList) b.putParcelableArrayList(k, (ArrayList<? extends Parcelable>) s[i + 1]);
                else b.putParcelable(k, (Parcelable) s[i + 1]);
            }
            try {
                // setup() runs the full create, start, resume and visible sequence, so errors from
                // any of those steps are caught below.
                Activity a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("bundle", b))
                        .setup().get();
                // settle(300) lets posted work and short delays run, so a screen that finishes or
                // crashes just after starting is also caught.
                Jobs.settle(300);
                // A screen with nothing under android.R.id.content, or one already finishing,
                // counts as not shown.
                if (((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0 || a.isFinishing()) {
                    failed.add(type.getSimpleName() + ": no layout shown");
                }
            } catch (Throwable t) {
                // Throwable is caught so errors as well as exceptions from one screen are recorded
                // and the loop moves on to the next screen.
                failed.add(type.getSimpleName() + ": " + t);
            }
        }
        // The message lists one line per failed screen, so the test output names each one.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
