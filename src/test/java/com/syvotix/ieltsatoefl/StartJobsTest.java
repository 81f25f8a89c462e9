/*
 * Drives the app's start-up, registration, login, password-reset and main-screen flows under
 * Robolectric, one user journey per test, against the local server from TestServer. The helpers
 * click, type and text act on views by id, and click settles the main looper so the screen's
 * reaction has run before the next assertion. Tests that depend on a server reply wait with
 * Jobs.until on something visible, such as an enabled button, a new toast, a queued activity start
 * or a code the server recorded. Tests that need a known account with no login on the device start
 * from loggedOut.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.lighter.activity.ForgetPwActivity;
import com.syvotix.ieltsatoefl.lighter.activity.GuideActivity;
import com.syvotix.ieltsatoefl.lighter.activity.SplashActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ToLoginOrRegirstActivity;
import com.syvotix.ieltsatoefl.model.UserInfo;
import com.syvotix.ieltsatoefl.util.U_SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** First start, register, log in, reset the password, and the main shell, as a new user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void firstStartShowsTheGuideThenLogin_laterStartsSkipIt() {
        // On the first launch the splash screen leads to the guide, which has five pages and one
        // indicator dot per page.
        Robolectric.buildActivity(SplashActivity.class).setup();
        GuideActivity guide = Jobs.next(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((ViewGroup) guide.findViewById(R.id.indicator)).getChildCount());
        pager.setCurrentItem(4, false);
        Jobs.settle(0);
        // The pager keeps neighbouring pages as children too, so the visible page is the child
        // whose left edge equals the scroll offset. With page 4 shown, that is the child at 4 ×
        // pager width, and clicking it must lead to the login screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        Jobs.next(ToLoginOrRegirstActivity.class);

        // On a second launch the splash screen goes straight to the login screen, so the guide is
        // shown only once.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Jobs.next(ToLoginOrRegirstActivity.class);

        UserInfo user = Jobs.login();
        // Zeroing the uid and rerunning Application.onCreate imitates a cold start, and the
        // assertion proves that onCreate restores the uid from storage. The splash screen must
        // then open MainActivity directly.
        MyApp.uc_Uid = 0;
        RuntimeEnvironment.getApplication().onCreate(); // a new process
        assertEquals(user.Uc_Uid, MyApp.uc_Uid);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Jobs.next(MainActivity.class);
    }

    @Test
    public void registerWithPhoneCodeAndPassword() {
        TestServer.start();
        ToLoginOrRegirstActivity a = Robolectric.buildActivity(ToLoginOrRegirstActivity.class).setup().get();
        String phone = TestServer.newPhone();
        click(a, R.id.toregist);
        type(a, R.id.phone, phone);
        click(a, R.id.getCaptcha);
        // The condition waits both for the server to have recorded a code and for the button to
        // show its countdown label. The button stays disabled until that countdown ends.
        Jobs.until(() -> server.Main.lastSmsCode(phone) != null && text(a, R.id.getCaptcha).endsWith("s"));
        assertFalse(a.findViewById(R.id.getCaptcha).isEnabled());
        type(a, R.id.captcha, server.Main.lastSmsCode(phone));
        type(a, R.id.pw, "secret1");
        click(a, R.id.loginOr);
        // This waits until some activity start is queued, and Jobs.next then checks that it is
        // MainActivity.
        waitForActivity();
        Jobs.next(MainActivity.class);
        assertTrue(U_SP.hasLogined());
        assertEquals(MyApp.uc_Uid, U_SP.getUc_Uid());
        assertEquals(phone, U_SP.getPhone()); // from GetUserInfoByID
    }

    @Test
    public void logInWithPhoneAndPassword() {
        UserInfo user = loggedOut();
        ToLoginOrRegirstActivity a = Robolectric.buildActivity(ToLoginOrRegirstActivity.class).setup().get();
        logIn(a, user.Phone, "secret1");
        Jobs.next(MainActivity.class);
        assertEquals(user.Uc_Uid, U_SP.getUc_Uid());
        assertEquals(user.Uc_Uid, MyApp.uc_Uid);
        assertEquals("", U_SP.getPassword()); // the password is not kept on the device
    }

    @Test
    public void resetThePasswordThenLogInWithIt() {
        UserInfo user = loggedOut();
        // This is the code sent when the account was registered. Waiting until the server's last
        // code differs from it proves the reset request produced a new code, so the old one is
        // never typed by mistake.
        String registerCode = server.Main.lastSmsCode(user.Phone);
        ToLoginOrRegirstActivity login = Robolectric.buildActivity(ToLoginOrRegirstActivity.class).setup().get();
        click(login, R.id.toforgetPw);
        ForgetPwActivity f = Jobs.next(ForgetPwActivity.class);
        type(f, R.id.phone, user.Phone);
        click(f, R.id.getCaptcha);
        Jobs.until(() -> !registerCode.equals(server.Main.lastSmsCode(user.Phone)));
        type(f, R.id.captcha, server.Main.lastSmsCode(user.Phone));
        type(f, R.id.pw, "new+pw&12"); // characters that URLs reserve
        click(f, R.id.loginOr);
        waitForActivity();
        Jobs.next(MainActivity.class); // not logged in: it sends the user to log in
        ToLoginOrRegirstActivity again = Jobs.next(ToLoginOrRegirstActivity.class);
        // Dropping the queued starts means the wait inside logIn can only be met by the start that
        // the new login causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        logIn(again, user.Phone, "new+pw&12");
        Jobs.next(MainActivity.class);
        assertEquals(user.Uc_Uid, U_SP.getUc_Uid());
    }

    @Test
    public void mainShellAsksPermissionsSwitchesTabsKeepsTheTabAndGoesBack() {
        Jobs.login();
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(refused).getLastRequestedPermission();
        // Grant result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so here the first
        // permission is granted and the other two are refused.
        refused.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, -1, -1});
        assertTrue(refused.isFinishing()); // as written: refusing closes the app

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        r = shadowOf(m).getLastRequestedPermission();
        assertEquals(3, r.requestedPermissions.length);
        // The permissions are granted in the shadow application, and new int[3] (all zeros)
        // reports every one as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[3]);
        assertEquals("获取相关权限成功", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());

        // tabs and sel are parallel arrays indexed by tab position, and assertShown also looks up
        // tab t's fragment by the tag String.valueOf(t).
        int[] tabs = {R.id.practicetab, R.id.course, R.id.yttab, R.id.minetab};
        int[] sel = {R.mipmap.icon_tab_practice_sel, R.mipmap.icon_tab_class_sel, R.mipmap.icon_tab_exam_sel, R.mipmap.icon_tab_me_sel};
        // The order 1, 2, 3, 0, 3 visits every tab, returns to one already seen, and ends on tab 3
        // so that the recreate below can check that tab 3 is restored.
        for (int t : new int[]{1, 2, 3, 0, 3}) {
            click(m, tabs[t]);
            assertShown(m, t, tabs, sel);
        }
        m = c.recreate().get(); // e.g. the screen turned: the Me tab stays
        assertShown(m, 3, tabs, sel);
        click(m, tabs[0]);
        assertShown(m, 0, tabs, sel);

        // Back on the main shell moves the task to the background.
        m.onBackPressed();
        assertTrue(shadowOf(m).isTaskMovedToBack());
    }

    @Test
    public void loginScreenRefusesBadInput() {
        UserInfo user = loggedOut();
        ToLoginOrRegirstActivity a = Robolectric.buildActivity(ToLoginOrRegirstActivity.class).setup().get();
        type(a, R.id.phone, "1380000"); // a bad phone: refused before any request
        type(a, R.id.pw, "secret1");
        click(a, R.id.loginOr);
        assertToast(R.string.wrongphonenum);
        click(a, R.id.toregist);
        click(a, R.id.getCaptcha);
        assertToast(R.string.wrongphonenum);
        // The button stays enabled because the bad number was refused before any countdown
        // started.
        assertTrue(a.findViewById(R.id.getCaptcha).isEnabled());

        type(a, R.id.phone, user.Phone); // a used phone
        click(a, R.id.getCaptcha);
        // The button turns enabled again once the server's reply has arrived, so the toast read
        // next is the reply's toast.
        Jobs.until(() -> a.findViewById(R.id.getCaptcha).isEnabled());
        assertEquals("该号码已被注册啦,请登录或换号", ShadowToast.getTextOfLatestToast());

        String phone = TestServer.newPhone(); // a wrong code
        type(a, R.id.phone, phone);
        click(a, R.id.getCaptcha);
        Jobs.until(() -> server.Main.lastSmsCode(phone) != null);
        // This picks a code that surely differs from the real one: "000001" if the real code is
        // "000000", otherwise "000000".
        type(a, R.id.captcha, server.Main.lastSmsCode(phone).equals("000000") ? "000001" : "000000");
        click(a, R.id.loginOr);
        // loginOr turns enabled again when the reply has been handled.
        Jobs.until(() -> a.findViewById(R.id.loginOr).isEnabled());
        assertToast(R.string.Verification_code_error);
        assertFalse(U_SP.hasLogined());

        click(a, R.id.toLogin); // a wrong password, then an unknown phone
        type(a, R.id.phone, user.Phone);
        type(a, R.id.pw, "wrong12");
        click(a, R.id.loginOr);
        Jobs.until(() -> a.findViewById(R.id.loginOr).isEnabled());
        assertToast(R.string.countorpwwrong);
        type(a, R.id.phone, phone);
        click(a, R.id.loginOr);
        Jobs.until(() -> a.findViewById(R.id.loginOr).isEnabled());
        assertToast(R.string.thisnumnotregisted);
        assertFalse(U_SP.hasLogined());
        // No activity start is queued, so none of the failed attempts left the screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void codeButtonComesBackAfterTooManyCodes() {
        TestServer.start();
        ToLoginOrRegirstActivity a = Robolectric.buildActivity(ToLoginOrRegirstActivity.class).setup().get();
        click(a, R.id.toregist);
        type(a, R.id.phone, TestServer.newPhone());
        // The loop runs 11 times (i = 0 to 10): ten requests are answered with a code and the
        // eleventh is refused. Each round waits for one more toast than before the click, so every
        // reply is seen before the next request goes out.
        for (int i = 0; i <= 10; i++) { // the server sends 10 codes a day, then answers -1
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends
            assertTrue(a.findViewById(R.id.getCaptcha).isEnabled());
            int toasts = ShadowToast.shownToastCount();
            click(a, R.id.getCaptcha);
            Jobs.until(() -> ShadowToast.shownToastCount() > toasts);
        }
        // The eleventh reply's toast is the refusal, and the button is left enabled rather than
        // stuck in a countdown.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已多次获取验证码"));
        assertTrue(a.findViewById(R.id.getCaptcha).isEnabled());
    }

    /** A registered user (password "secret1") whom this device does not remember as logged in. */
    private static UserInfo loggedOut() {
        // The account stays on the server, while clearing U_SP and zeroing the uid makes the
        // device behave as if it had never logged in.
        UserInfo user = Jobs.login();
        U_SP.clearAll();
        MyApp.uc_Uid = 0;
        return user;
    }

    private static void logIn(Activity a, String phone, String pw) {
        type(a, R.id.phone, phone);
        type(a, R.id.pw, pw);
        click(a, R.id.loginOr);
        // Callers then use Jobs.next to check which screen the login opened.
        waitForActivity();
    }

    private static void waitForActivity() {
        // peekNextStartedActivity only looks and leaves the intent queued for the caller to take.
        Jobs.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static void assertShown(MainActivity m, int tab, int[] tabs, int[] sel) {
        // For each of the four tabs, this checks that only the chosen tab has a visible fragment
        // and a top icon made from its selected resource. Index 1 of getCompoundDrawables is the
        // top drawable (the order is left, top, right, bottom).
        for (int t = 0; t < 4; t++) {
            Fragment f = m.getSupportFragmentManager().findFragmentByTag(String.valueOf(t));
            assertEquals("fragment " + t, t == tab, f != null && f.isVisible());
            int icon = shadowOf(((TextView) m.findViewById(tabs[t])).getCompoundDrawables()[1]).getCreatedFromResId();
            assertEquals("icon " + t, t == tab, icon == sel[t]);
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Settling after every click runs the work the click posted to the main looper.
        Jobs.settle(0);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertToast(int res) {
        // The toast is compared with the resolved string resource, not with the resource id.
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }
}
