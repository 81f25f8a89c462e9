/*
 * Checks four pieces of app logic on their own under Robolectric. The first is the Auth/AuthTime
 * request signature, checked against a server-side DES decryption. The others are a Translation
 * round trip through the U_db cache, AdvancedCountdownTimer pause, resume and seek driven by the
 * main looper's clock, and XmlResultParser on a sample speech result. idle and last are small
 * helpers used only by the countdown test.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvotix.ieltsatoefl.model.Translation;
import com.syvotix.ieltsatoefl.util.AdvancedCountdownTimer;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_db;
import com.syvotix.ieltsatoefl.util.xml.Result;
import com.syvotix.ieltsatoefl.util.xml.XmlResultParser;
import com.syvotix.ieltsatoefl.wxapi.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The request signature, the word cache, the countdown and the speech-score parser. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** What the server does: DES/ECB/PKCS5 with the key's UTF-8 bytes cut or zero-padded to 8, from upper-case hex. */
    private static String decipher(String hex, String key) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Arrays.copyOf pads a short key with zero bytes or cuts a long one down to the 8 bytes
        // DES needs. An 8-character ASCII key such as 20140101 is used as it is.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        return new String(c.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
    }

    @Test
    public void authTimeDeciphersToTheTimeAuthWasMadeFrom() throws Exception {
        // The signed time is the epoch seconds plus MyApp.TIMEfromServer, written as a decimal
        // string.
        String t = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        String auth = MD5.getMessageDigest(("VerifyType" + t).getBytes()).toUpperCase();
        String authTime = U_Des.enciphertime(t);

        // AuthTime must consist only of upper-case hex, which is the form decipher parses.
        assertTrue(authTime.matches("[0-9A-F]+"));
        String back = decipher(authTime, U_Des.KEY);
        assertEquals(t, back);
        // Recomputing the MD5 from the deciphered time shows that Auth can be checked using only
        // AuthTime and the shared key.
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(("VerifyType" + back).getBytes());
        assertEquals(HexFormat.of().withUpperCase().formatHex(md5), auth);
        // encipherPhone with an explicit key round-trips in the same way under that key.
        assertEquals("13800138000", decipher(U_Des.encipherPhone("13800138000", "20140101"), "20140101"));
    }

    @Test
    public void translationIsStoredAndReadBack() {
        Translation.BasicBean basic = new Translation.BasicBean();
        basic.phonetic = "ˈæpl";
        basic.explains = Collections.singletonList("n. 苹果");
        Translation.WebBean web = new Translation.WebBean();
        web.key = "apple pie";
        web.value = Collections.singletonList("苹果派");
        U_db db = U_db.getInstance(RuntimeEnvironment.getApplication());
        // The nested lists (explains, translation and the web values) must survive storage and
        // come back in order.
        db.saveTranslation(new Translation(basic, "apple", 0, Collections.singletonList("苹果"), Collections.singletonList(web)));

        Translation t = db.getTranslation("apple");
        assertEquals("ˈæpl", t.basic.phonetic);
        assertEquals("[n. 苹果]", t.basic.explains.toString());
        assertEquals("苹果", t.translation.get(0));
        assertEquals("苹果派", t.web.get(0).value.get(0));
        // A word that was never cached reads back as null.
        assertNull(db.getTranslation("pear"));
    }

    @Test
    public void countdownPausesResumesAndSeeks() {
        final List<Integer> percents = new ArrayList<>();
        final boolean[] finished = {false};
        // A 1000 ms countdown, so each percent step is 10 ms. onTick records the percent and
        // onFinish sets the flag.
        AdvancedCountdownTimer timer = new AdvancedCountdownTimer(1000) {
            @Override
            public void onTick(long millisUntilFinished, int percent) {
                percents.add(percent);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        }.start();
        // idleFor moves the main looper's clock forward 300 ms and runs the ticks that fall due,
        // so about 30 percent has passed. The window of 25 to 35 allows for the spacing between
        // ticks.
        idle(300);
        int at = last(percents);
        assertTrue("about 30%: " + at, at >= 25 && at <= 35);

        // While paused, 2000 ms of clock time (twice the whole duration) must add no tick and must
        // not finish the timer.
        timer.pause();
        idle(2000);
        assertEquals(at, last(percents));
        assertFalse(finished[0]);

        timer.resume();
        idle(200);
        // 200 ms after resuming should add about 20 points, for example taking 30 to somewhere
        // between 45 and 55, which shows the paused time was not counted.
        assertTrue(last(percents) >= at + 15 && last(percents) <= at + 25);

        // Seeking to 90 leaves 100 ms of the 1000. After 50 ms the percent must be at least 90
        // with the timer unfinished, and 100 ms later (150 ms in all) it must have finished.
        timer.seek(90);
        idle(50);
        assertTrue(last(percents) >= 90);
        assertFalse(finished[0]);
        idle(100);
        assertTrue(finished[0]);
    }

    @Test
    public void evaluatorResultGivesTotalAndWordScores() {
        // The sample puts the totals in read_chapter inside read_sentence, starts the sentence
        // with a sil word and gives "good" a syll child. It therefore exercises the total lookup,
        // the silence skip and the ignoring of unknown child tags.
        String xml = "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\" version=\"7,0,0,1024\">"
                + "<rec_paper><read_chapter content=\"good morning\" total_score=\"4.300000\" word_count=\"2\">"
                + "<sentence beg_pos=\"0\" content=\"good morning\" end_pos=\"120\" index=\"0\" total_score=\"4.300000\" word_count=\"2\">"
                + "<word beg_pos=\"0\" content=\"sil\" end_pos=\"10\" total_score=\"0\"/>"
                + "<word beg_pos=\"10\" content=\"good\" end_pos=\"50\" index=\"0\" total_score=\"4.800000\"><syll content=\"g uh d\"/></word>"
                + "<word beg_pos=\"50\" content=\"morning\" end_pos=\"120\" index=\"1\" total_score=\"2.500000\"/>"
                + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";

        Result r = new XmlResultParser().parse(xml);
        assertEquals(4.3f, r.total_score, 1e-4);
        assertEquals(2, r.sentences.get(0).words.size());
        assertEquals("good", r.sentences.get(0).words.get(0).content);
        assertEquals(4.8f, r.sentences.get(0).words.get(0).total_score, 1e-4);
        assertEquals(2.5f, r.sentences.get(0).words.get(1).total_score, 1e-4);
        // Malformed input comes back as null rather than throwing.
        assertNull(new XmlResultParser().parse("not xml <"));
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every message that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int last(List<Integer> l) {
        // Assumes at least one tick has been recorded; an empty list throws
        // IndexOutOfBoundsException.
        return l.get(l.size() - 1);
    }
}
