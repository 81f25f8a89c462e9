/*
 * Runs the app inside one Robolectric test and drives it from standard input, one action per line.
 * main starts server.Main and hands control to run(), which reads actions and passes each to
 * step(). step() runs an action through act(), lets the app settle, then prints the screen and
 * saves a PNG. All of these share the activity stack, the service controllers and the set of
 * activity windows. follow() is called after every slice of looper time, and it turns whatever the
 * app asked of the system into stack changes, service starts, permission grants and activity
 * results.
 */
package com.syvotix.ieltsatoefl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContextWrapper;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The start command (run by build/start.sh): the replacement server of stubs/ in this JVM, and the app's launcher
 * activity under Robolectric, driven by the user's actions on standard input, one a line (see HELP). After each action
 * it prints the screen and writes a PNG of it. It stands in for the device: the activity stack, services, permission
 * answers, the camera and the album (a small image), the microphone (a short recording) and a page's JavaScript calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-mdpi", shadows = Start.Recorder.class)
public class Start {

    /**
     * Printed by the help action; the action names listed here must match the cases in act().
     */
    static final String HELP = String.join("\n",
            "Actions, one a line (NAME = an id name shown in [brackets] on the screen, else a text shown;",
            "a text field without an id shows as [field], and the NAME field is the first text field from the top):",
            "  tap NAME                  tap that view",
            "  long NAME [SECONDS]       press and hold it (for about a second, or SECONDS)",
            "  type NAME TEXT            type TEXT into the field NAME (replacing what is there)",
            "  row [LIST] N              tap row N (from 0) of the list LIST (default: the first list shown)",
            "  longrow [LIST] N          press and hold row N",
            "  swipe left|right|up|down [NAME]  drag the pages, or the list (up: load more), or NAME",
            "  open ACTIVITY             start an activity that an Intent names (e.g. WelcomeActivity)",
            "  dialog BUTTON             press the dialog button showing that text (or positive, negative, neutral)",
            "  back                      press Back",
            "  js OBJECT METHOD [ARGS]   call, as the page would, a method that the screen's web view offers as OBJECT",
            "  wait N                    let N seconds pass (countdowns, replies)",
            "  restart                   close the app and start it again from the launcher (its data stays)",
            "  screen                    print the screen again",
            "  help                      this list",
            "  quit                      stop (so does the end of the input)",
            "The device: permission requests are allowed; the camera and the album answer with a small picture;",
            "a recording gets one second of sound; other apps' intents (browser, e-mail, share, settings) are printed.");

    /** Stands in for the microphone: Robolectric's recorder writes nothing, so a stopped recording gets a short sound. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Calls super.stop() first so the recorder's own state is finished before the file is
         * touched. A file is filled only when its length is 0, which also covers a file that does
         * not exist yet. A file the app already wrote to is left alone.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // getOutputPath() is null when the app recorded to something other than a path, and
            // then nothing is written.
            File f = getOutputPath() == null ? null : new File(getOutputPath());
            if (f != null && f.length() == 0) {
                try (OutputStream o = new FileOutputStream(f)) {
                    o.write(wav());
                    System.out.println("microphone: recorded one second into " + f);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the system property server.port and defaults to 80.
        int port = Integer.getInteger("server.port", 80);
        try {
            server.Main.start(port);
            System.out.println("replacement server on " + server.Main.HOST + ":" + port);
        } catch (java.net.BindException e) {
            System.out.println("port " + port + " is taken: using the server already running there");
        }
        // Only the method run is executed, through JUnitCore, so that the Robolectric runner and
        // the class annotations set up the Android environment first.
        Result r = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        // The exit status is 0 when run finished without a failure and 1 otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** An activity of the stack: its controller, the intent that started it and the request code (-1: no result). */
    static class Screen {
        /**
         * Drives this activity through its lifecycle, such as create, resume, pause and destroy.
         */
        ActivityController<? extends Activity> c;
        Activity a;
        /**
         * Kept so the intent can be handed back with the activity's result in follow().
         */
        Intent intent;
        /**
         * When this is 0 or more, a result is delivered to the activity below when this one
         * finishes.
         */
        int request;
        /**
         * The last permission request already answered, compared by identity so that each request
         * is granted only once.
         */
        ShadowActivity.PermissionsRequest answered;
    }

    /**
     * The activities, bottom to top; the last entry is the one on screen.
     */
    final List<Screen> stack = new ArrayList<>();
    /**
     * Holds the decor view of every activity ever launched, so that windows() never takes another
     * activity's window for a dialog.
     */
    final Set<View> decors = new HashSet<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller
     * instead of creating it again.
     */
    final Map<String, ServiceController<?>> services = new HashMap<>();
    Application app;
    File shots;
    /**
     * shot numbers the PNG files, toasts counts the toasts already reported, and startId grows by
     * one for each service start command.
     */
    int shot, toasts, startId;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shots = new File(System.getProperty("start.screens", "target/screens"));
        shots.mkdirs();
        // Every MediaPlayer data source goes through media(), which reports its length or marks it
        // unplayable.
        ShadowMediaPlayer.setMediaInfoProvider(Start::media);
        Map<android.media.AudioRecord, Microphone> mics = new java.util.WeakHashMap<>();
        // The weak map gives each AudioRecord exactly one Microphone, so its second of sound is
        // used up once per recorder and is not restarted on each read.
        ShadowAudioRecord.setSourceProvider(r -> mics.computeIfAbsent(r, k -> new Microphone(k.getSampleRate())));
        System.out.println("type help for the actions");
        // The first action is always a restart, which starts the launcher activity.
        step("restart", "");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // flushed() always returns true. It sits in the loop condition to push out the last output
        // before the read blocks.
        while (flushed() && (line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script of actions can carry
            // remarks.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Only the first word is split off; the rest of the line goes to the action untouched,
            // so typed text keeps its inner spaces.
            String[] w = line.split("\\s+", 2);
            if (w[0].equals("quit")) break;
            if (w[0].equals("help")) System.out.println(HELP);
            else if (stack.isEmpty() && !w[0].equals("restart")) System.out.println("? the app is closed: restart or quit");
            else step(w[0], w.length > 1 ? w[1] : "");
        }
        // Whatever is still on the stack is paused, stopped and destroyed before the test returns.
        for (Screen s : stack) end(s);
    }

    /** One action, then the app's answer to it and the screen. */
    void step(String cmd, String rest) throws Exception {
        // A Usage error prints a message and returns without redrawing the screen. Any other
        // throwable is an error from the app: it is printed and the screen is still shown.
        try {
            act(cmd, rest);
            settle();
        } catch (Usage e) {
            System.out.println("? " + e.getMessage());
            return;
        } catch (Throwable t) {
            crash(t);
        }
        if (stack.isEmpty()) System.out.println("the app has closed (restart starts it again)");
        else show();
    }

    /** A mistake in the user's action. */
    static class Usage extends RuntimeException {
        Usage(String message) {
            super(message);
        }
    }

    /**
     * Parses action arguments such as wait 2.5; a bad number becomes a Usage error rather than a
     * crash.
     */
    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + s);
        }
    }

    static boolean flushed() {
        System.out.flush();
        return true;
    }

    static void crash(Throwable t) {
        System.out.println("!! the app threw:");
        t.printStackTrace(System.out);
    }

    void act(String cmd, String rest) throws Exception {
        // p is the argument words. It is empty for an empty rest, because splitting "" would give
        // one empty word.
        String[] p = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (cmd) {
            case "tap": touch(find(rest), 50); break;
            case "long": {
                // The last word counts as seconds only when there are at least two words and it is
                // all digits or dots. So long start 3 holds start for 3000 ms, while long 5
                // presses a view named 5. Without a time, the hold is twice the long-press
                // timeout, so the press is surely recognized.
                boolean timed = p.length > 1 && p[p.length - 1].matches("[0-9.]+");
                touch(find(timed ? rest.substring(0, rest.lastIndexOf(' ')).trim() : rest),
                        timed ? (long) (num(p[p.length - 1]) * 1000) : 2L * ViewConfiguration.getLongPressTimeout());
                break;
            }
            case "type": {
                // The view name is the first word and the text is everything after it, so type
                // answer two words sets the text two words.
                String[] q = rest.split("\\s+", 2);
                View v = find(q[0]);
                if (!(v instanceof TextView)) throw new Usage(q[0] + " is not a text field");
                // Focus is requested first so that the app's focus listeners and the keyboard
                // logic see the field as active.
                v.requestFocus();
                ((TextView) v).setText(q.length > 1 ? q[1] : "");
                break;
            }
            case "row": case "longrow": row(p, cmd.equals("longrow")); break;
            case "swipe": swipe(p); break;
            case "dialog": dialog(rest); break;
            case "back": back(); break;
            case "js": js(rest); break;
            case "wait": pass((long) (num(rest) * 1000)); break;
            case "restart":
                while (!stack.isEmpty()) end(stack.remove(stack.size() - 1));
                shadowOf(app).clearNextStartedActivities();
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                break;
            case "open":
                // A bare class name gets the app's activity package in front. For example, open
                // WelcomeActivity starts com.syvotix.ieltsatoefl.lighter.activity.WelcomeActivity,
                // while a name with a dot is used as it is.
                launch(new Intent().setClassName(app, (rest.contains(".") ? "" : "com.syvotix.ieltsatoefl.lighter.activity.") + rest), -1);
                break;
            case "screen": break;
            default: throw new Usage("unknown action " + cmd + " (type help)");
        }
    }

    // ---- the activity stack, services and the device's answers

    Screen top() {
        // Precondition: the stack is not empty; with an empty stack get throws.
        return stack.get(stack.size() - 1);
    }

    void launch(Intent intent, int request) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // With CLEAR_TOP, the topmost activity of the same class and everything above it are
        // ended, and then a new instance is started. The new instance does not reuse the old one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).a.getClass() != cls) continue;
                while (stack.size() > i) end(stack.remove(stack.size() - 1));
                break;
            }
        }
        Screen below = stack.isEmpty() ? null : top();
        // The order follows a device: the old top is paused, the new activity is created and
        // resumed, and only then is the old top stopped.
        if (below != null && !below.a.isFinishing()) below.c.pause();
        Screen s = new Screen();
        s.intent = intent;
        s.request = request;
        s.c = Robolectric.buildActivity(cls, intent);
        s.a = s.c.get();
        stack.add(s);
        System.out.println("started " + cls.getName());
        try {
            // as on a device, an activity that finishes itself in onCreate is never started
            s.c.create();
            // An activity that called finish in onCreate skips start and resume. follow() later
            // removes it from the stack.
            if (!s.a.isFinishing()) s.c.start().postCreate(null).resume().visible().windowFocusChanged(true);
        } catch (RuntimeException e) {
            // When creation fails, the new activity is taken off the stack and the one below is
            // resumed before the error goes on to step().
            stack.remove(s);
            if (below != null && !below.a.isFinishing()) below.c.resume();
            throw e;
        }
        decors.add(s.a.getWindow().getDecorView());
        if (below != null && !below.a.isFinishing()) {
            below.c.stop();
            // The covered activity's window is hidden, so it is not drawn and its views are not
            // seen by find.
            below.a.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    void end(Screen s) {
        // Ending is skipped for an activity that is already destroyed, so calling end twice is
        // harmless.
        if (!s.a.isDestroyed()) s.c.pause().stop().destroy();
    }

    /** Follows what the app asked of the system since the last look; true if anything happened. */
    boolean follow() throws Exception {
        boolean moved = false;
        // Each queued service start creates the service once, and every start calls startCommand
        // with a new start id.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; moved = true) {
            String name = i.getComponent().getClassName();
            ServiceController<?> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create();
                services.put(name, c);
                System.out.println("service " + name + " created");
            }
            c.withIntent(i).startCommand(0, ++startId);
        }
        for (Screen s : stack) {
            ShadowActivity.PermissionsRequest r = shadowOf(s.a).getLastRequestedPermission();
            if (r == null || r == s.answered) continue;
            s.answered = r;
            moved = true;
            System.out.println("permission request " + Arrays.toString(r.requestedPermissions) + ": allowed");
            // Every permission asked for is granted at the application level. The all-zero array
            // means PERMISSION_GRANTED for each of them, because that constant is 0.
            shadowOf(app).grantPermissions(r.requestedPermissions);
            int[] granted = new int[r.requestedPermissions.length];
            s.a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        }
        // Reads the shadow's private flag, then clears it, so that a moveTaskToBack call is
        // reported only once.
        if (!stack.isEmpty() && ReflectionHelpers.<Boolean>getField(shadowOf(top().a), "isTaskMovedToBack")) {
            ReflectionHelpers.setField(shadowOf(top().a), "isTaskMovedToBack", false);
            System.out.println("the app moved to the background (restart starts it again)");
        }
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; moved = true) {
            started(r.intent, r.requestCode);
        }
        // Walks from the top down, so when several activities finish in one round, each result
        // reaches the activity just below it. A finished activity that is not on top is simply
        // ended. A finished top is paused, the one below is shown, restarted, given the result and
        // resumed, and only then is the finished one stopped and destroyed, as on a device.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.a.isFinishing()) continue;
            moved = true;
            stack.remove(i);
            System.out.println("finished " + s.a.getClass().getName());
            if (i < stack.size()) {
                end(s);
                continue;
            }
            s.c.pause();
            // The last activity finishing empties the stack, and step() then reports that the app
            // has closed.
            if (stack.isEmpty()) {
                end(s);
                break;
            }
            Screen b = top();
            b.a.getWindow().getDecorView().setVisibility(View.VISIBLE);
            b.c.restart();
            if (s.request >= 0) {
                shadowOf(b.a).receiveResult(s.intent, shadowOf(s.a).getResultCode(), shadowOf(s.a).getResultIntent());
            }
            b.c.resume();
            end(s);
        }
        return moved;
    }

    /** An activity the app started: one of its own, or the device's camera and album; others are printed. */
    void started(Intent intent, int request) throws Exception {
        if (intent.getComponent() == null) {
            // An implicit intent that one of the app's own activities resolves is given that
            // component, so it is launched inside the app instead of being printed.
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) {
                intent.setComponent(new ComponentName(app.getPackageName(), ri.activityInfo.name));
            }
        }
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            launch(intent, request);
            return;
        }
        String action = String.valueOf(intent.getAction());
        Intent data = null;
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            // The picture goes to the Uri the app passed in EXTRA_OUTPUT, and the result carries
            // no data intent, as with a full-size capture.
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                    o.write(jpeg(Color.rgb(70, 130, 180)));
                }
            }
            System.out.println("camera: took a picture into " + out);
        } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
            // The picked image is written as a file under external storage, and its file Uri comes
            // back as the result data.
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/album.jpg");
            f.getParentFile().mkdirs();
            try (OutputStream o = new FileOutputStream(f)) {
                o.write(jpeg(Color.rgb(60, 160, 90)));
            }
            data = new Intent().setData(Uri.fromFile(f));
            System.out.println("album: picked " + f);
        } else {
            // Intents with the permission-request action are skipped silently, because follow()
            // answers permission requests. For a chooser, the wrapped intent is printed instead of
            // the chooser itself.
            if (!action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                Intent in = Intent.ACTION_CHOOSER.equals(action) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                System.out.println("intent for another app (not followed): " + in.getAction()
                        + (in.getData() == null ? "" : " " + in.getData()) + (in.getType() == null ? "" : " " + in.getType())
                        + " " + extras(in));
            }
            return;
        }
        // The device answers only startActivityForResult. Otherwise the picture is written but no
        // result is sent.
        if (request < 0) return;
        Screen s = top();
        // The top activity goes through pause, stop, restart and resume around the result, as when
        // a camera or album activity covers it and returns.
        s.c.pause().stop();
        s.c.restart();
        shadowOf(s.a).receiveResult(intent, Activity.RESULT_OK, data);
        s.c.resume();
    }

    static String extras(Intent i) {
        if (i.getExtras() == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String k : i.getExtras().keySet()) {
            Object v = i.getExtras().get(k);
            // Arrays are printed element by element instead of as an object reference.
            sb.append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v).append(' ');
        }
        return sb.toString().trim();
    }

    static byte[] jpeg(int color) {
        // A 160 by 120 bitmap of one color, compressed as JPEG at quality 80.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, o);
        return o.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz mono 16-bit WAV. */
    static byte[] wav() {
        // n is the sample count. 8000 samples at 8000 Hz make one second of sound.
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header. RIFF size is 36 + 2n = 16036, the fmt chunk is 16 bytes of PCM mono at
        // 8000 Hz, the byte rate is 16000 (8000 samples × 2 bytes), the block is 2 bytes wide with
        // 16 bits, and the data chunk is 2n = 16000 bytes.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // Amplitude 8000 out of 32767. Sample i sits at phase 2π·440·i/8000.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    /** Stands in for the microphone of AudioRecord (the speech evaluator's): one second of a 440 Hz tone, then silence. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Little-endian 16-bit samples, read forward by each readInByteArray call until none
         * remain.
         */
        final ByteBuffer sound;

        Microphone(int rate) {
            // 2 × rate bytes hold rate samples, which is one second at the recorder's own sample
            // rate.
            sound = ByteBuffer.allocate(2 * rate).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < rate; i++) sound.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
            // flip() sets the limit to the written end and rewinds, so reads start at the first
            // sample.
            sound.flip();
            System.out.println("microphone: recording (one second of sound, then silence)");
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // The buffer is zeroed first, so once the tone runs out, or a read is larger than what
            // remains, the rest comes back as silence. Every call returns size, so reads never end
            // early.
            Arrays.fill(data, offset, offset + size, (byte) 0);
            sound.get(data, offset, Math.min(size, sound.remaining()));
            return size;
        }
    }

    /** Stands in for the device's decoder: a WAV data source (a file, or a URL such as the caching proxy's) and its length; else unplayable. */
    static ShadowMediaPlayer.MediaInfo media(DataSource source) {
        // The data source string is read from the DataSource's private field. A string starting
        // with http is fetched over the network, and anything else is opened as a file path.
        String src = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = src.startsWith("http") ? new URL(src).openStream() : new FileInputStream(src)) {
            ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            int byteRate = 0;
            // Walks the RIFF chunks from byte 12. Each next chunk sits 8 + size bytes further on.
            // The walk stops at the end of the data, or at once if bytes 8 to 11 are not WAVE.
            for (int pos = 12; pos + 8 <= b.limit() && new String(b.array(), 8, 4).equals("WAVE"); pos += 8 + b.getInt(pos + 4)) {
                String id = new String(b.array(), pos, 4);
                // In the fmt chunk, the byte rate is at offset 16: after the 4-byte id, the 4-byte
                // size, 2 bytes of format, 2 of channels and 4 of sample rate.
                if (id.equals("fmt ")) byteRate = b.getInt(pos + 16);
                if (id.equals("data") && byteRate > 0) {
                    // Duration is data bytes × 1000 / byte rate. For example, 16000 bytes at 16000
                    // bytes per second give 1000 ms. A data chunk that comes before fmt is
                    // skipped, because the byte rate is still 0.
                    int ms = (int) (b.getInt(pos + 4) * 1000L / byteRate);
                    System.out.println("player: " + src + " (" + ms + " ms)");
                    return new ShadowMediaPlayer.MediaInfo(ms, 0);
                }
            }
        } catch (Exception e) {
            System.out.println("player: " + src + " cannot be read (" + e + ")");
            // Returning null makes the player treat the source as one it cannot play.
            return null;
        }
        System.out.println("player: " + src + " is not a sound it can play");
        return null;
    }

    // ---- time

    /** Lets ms of looper time and of real time pass, following the app as it goes. */
    void pass(long ms) throws Exception {
        // Time advances in slices of at most 100 ms. For example, 250 ms runs as 100, 100 and 50.
        // Each slice sleeps in real time, so threads and the server can work, then advances the
        // main looper by the same amount and follows the app.
        for (long left = ms; left > 0; left -= 100) {
            long step = Math.min(100, left);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
        }
    }

    /** Runs the app until it is quiet: no work due on the main looper, no thread at work, nothing started. */
    void settle() throws Exception {
        // Settling ends after three 100 ms rounds in a row with nothing started, no busy thread
        // and an idle looper. Any activity resets the count to 0, and 30 seconds of real time is
        // the upper limit.
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = follow();
            quiet = moved || busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** Whether a thread other than this one is running (a request, a download), not waiting or polling a selector. */
    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            StackTraceElement[] st = e.getValue();
            // Only RUNNABLE threads with a stack count. Waiting, blocked and sleeping threads are
            // skipped, and so is the thread doing the check.
            if (t == Thread.currentThread() || t.getState() != Thread.State.RUNNABLE || st.length == 0) continue;
            String s = Arrays.toString(st);
            // Threads parked in epoll waits, socket accept, file watching or reference handling
            // are reported as RUNNABLE even while idle, so they are not counted as work.
            if (s.contains("EPoll.wait") || s.contains("Net.accept") || s.contains("WatchService") || s.contains("java.lang.ref.Reference")) continue;
            return true;
        }
        return false;
    }

    // ---- windows and views

    /** The windows shown, bottom to top: the top activity's and those opened over it (dialogs, popups). */
    @SuppressWarnings("unchecked")
    List<View> windows() {
        // Reads the window manager's private list of every root view that has been added, in the
        // order they were added.
        List<View> all = (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View base = top().a.getWindow().getDecorView();
        List<View> out = new ArrayList<>();
        out.add(base);
        for (View v : all) {
            // a dialog that the activity opened while it was being created stands before its own window
            boolean mine = all.indexOf(v) > all.indexOf(base) || owner(v) == top().a;
            if (v != base && mine && v.getVisibility() == View.VISIBLE && !decors.contains(v)) out.add(v);
        }
        return out;
    }

    static Context owner(View v) {
        // The context of the first child is used, because that is where a dialog's content is
        // inflated. Wrappers are unwrapped until an Activity or a non-wrapper context is reached.
        Context c = (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0) : v).getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    static boolean seen(View v) {
        // A view counts only if it and its parents are visible and some part of it lies within the
        // window.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    static String idName(View v) {
        // Views without an id have an id of 0 or less. Generated ids that are not resources make
        // the lookup throw, and that is reported as null.
        if (v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** A view and all the views inside it. */
    static List<View> views(View v) {
        // Depth-first, parent before children, so views come out in layout order from top to
        // bottom.
        List<View> out = new ArrayList<>(Arrays.asList(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The first view shown that matches, searching the given windows from the top. */
    static View first(List<View> ws, Predicate<View> p) {
        // The topmost window is searched first, so a dialog's view wins over a view with the same
        // name on the activity below.
        for (int i = ws.size() - 1; i >= 0; i--) {
            for (View v : views(ws.get(i))) if (seen(v) && p.test(v)) return v;
        }
        return null;
    }

    static boolean shows(View v, String text) {
        return v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    View find(String name) {
        if (name.isEmpty()) throw new Usage("name a view (type help)");
        // An id name is tried first, then an exact text, then field for the first visible
        // EditText. A view with the id start therefore wins over another view showing the text
        // start.
        View v = first(windows(), x -> name.equals(idName(x)));
        if (v == null) v = first(windows(), x -> shows(x, name));
        if (v == null && name.equals("field")) v = first(windows(), x -> x instanceof EditText);
        if (v == null) throw new Usage("no view " + name + " on the screen");
        return v;
    }

    static boolean isList(View v) {
        return v instanceof AdapterView || v instanceof RecyclerView;
    }

    void touch(View v, long ms) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch lands at the center of the view, in the coordinates of its window's root view.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down for ms of looper and real time, and the UP event carries the
        // original down time, so the view sees a single gesture.
        pass(ms);
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    void row(String[] p, boolean hold) throws Exception {
        if (p.length == 0) throw new Usage("row [LIST] N");
        // The row number is the last word. With two or more words the first word names the list;
        // otherwise the first list shown is used.
        int n = (int) num(p[p.length - 1]);
        View list = p.length > 1 ? find(p[0]) : first(windows(), Start::isList);
        if (list == null || !isList(list)) throw new Usage("no list on the screen");
        View row;
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            if (n >= av.getCount()) throw new Usage("the list has " + av.getCount() + " rows");
            // A row outside the visible range is scrolled to with setSelection. The child index is
            // n minus the first visible position; for example, with position 3 first on screen,
            // row 5 is child 2.
            if (n < av.getFirstVisiblePosition() || n > av.getLastVisiblePosition()) av.setSelection(n);
            // pass(100) lets the list lay out after scrolling before its children are read.
            pass(100);
            row = av.getChildAt(n - av.getFirstVisiblePosition());
        } else {
            RecyclerView rv = (RecyclerView) list;
            int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            if (n >= count) throw new Usage("the list has " + count + " rows");
            rv.scrollToPosition(n);
            pass(100);
            // After the scroll, the holder can still be missing if the row was not laid out, and
            // then the usage message reports it as not shown.
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
            row = h == null ? null : h.itemView;
        }
        if (row == null) throw new Usage("row " + n + " is not shown");
        touch(row, hold ? 2L * ViewConfiguration.getLongPressTimeout() : 50);
    }

    void swipe(String[] p) throws Exception {
        if (p.length == 0) throw new Usage("swipe left|right|up|down [NAME]");
        boolean vertical = p[0].equals("up") || p[0].equals("down");
        // Without a name, up and down take the first RecyclerView and left and right take the
        // first ViewPager. If none is found, the whole topmost window is dragged.
        View v = p.length > 1 ? find(p[1]) : first(windows(), x -> vertical ? x instanceof RecyclerView : x instanceof ViewPager);
        if (v == null) v = windows().get(windows().size() - 1);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        boolean back = p[0].equals("right") || p[0].equals("down");
        float size = vertical ? v.getHeight() : v.getWidth(), start = vertical ? at[1] : at[0];
        // left and up drag from 80% to 20% of the size, and right and down drag from 20% to 80%.
        // For a 360 px wide pager at x 0, a left swipe goes from 288 to 72.
        float from = start + size * (back ? 0.2f : 0.8f), to = start + size * (back ? 0.8f : 0.2f);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vertical ? x : from, vertical ? from : y, 0));
        // Ten moves, each 10 ms of looper time apart, spread evenly from the start point to the
        // end point. The pager and the list see this as a drag with a speed.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            float now = from + (to - from) * i / 10;
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    vertical ? x : now, vertical ? now : y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, vertical ? x : to, vertical ? to : y, 0));
    }

    void dialog(String which) throws Exception {
        List<View> ws = windows();
        // positive, negative and neutral map to the standard ids button1, button2 and button3 of
        // an alert dialog. Any other word must match a button's text.
        String id = which.equals("positive") ? "button1" : which.equals("negative") ? "button2" : which.equals("neutral") ? "button3" : "";
        // Only the topmost window is searched, and only when a window lies over the activity.
        View v = ws.size() < 2 || which.isEmpty() ? null : first(ws.subList(ws.size() - 1, ws.size()), x -> id.equals(idName(x)) || shows(x, which));
        if (v == null) throw new Usage("no dialog with a button " + which);
        touch(v, 50);
    }

    void back() {
        // Back goes to the topmost window, so an open dialog or popup gets it before the activity.
        View w = windows().get(windows().size() - 1);
        long t = SystemClock.uptimeMillis();
        w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The web views of the screen: Android's, and the one inside an X5 (com.tencent.smtt) web view. */
    List<WebView> webViews() {
        List<WebView> out = new ArrayList<>();
        for (View w : windows()) {
            for (View v : views(w)) {
                if (v instanceof WebView) out.add((WebView) v);
                // The other web view class is taken only when the view it wraps is an Android
                // WebView, because only those carry the shadow's JavaScript objects.
                if (v instanceof com.tencent.smtt.sdk.WebView
                        && ((com.tencent.smtt.sdk.WebView) v).getView() instanceof WebView) {
                    out.add((WebView) ((com.tencent.smtt.sdk.WebView) v).getView());
                }
            }
        }
        return out;
    }

    /** A page's call into a JavaScript interface: on a thread of its own, as the bridge makes it. */
    void js(String rest) throws Exception {
        String[] p = rest.split("\\s+", 3);
        if (p.length < 2) throw new Usage("js OBJECT METHOD [ARGS]");
        // The first web view on screen that has an object under that name is used.
        Object o = webViews().stream().map(wv -> shadowOf(wv).getJavascriptInterface(p[0])).filter(x -> x != null)
                .findFirst().orElseThrow(() -> new Usage("no web view here offers " + p[0]));
        String args = p.length > 2 ? p[2] : "";
        for (Method m : o.getClass().getMethods()) {
            if (!m.getName().equals(p[1]) || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            // The arguments are split into exactly as many pieces as the method has parameters,
            // and the last piece keeps the rest of the line. With (String, int), the arguments
            // hello 3 give hello and 3, while a single String parameter takes hello world whole.
            String[] a = types.length == 0 ? new String[0] : args.split("\\s+", types.length);
            // Methods with the right name whose parameter count does not fit the words given are
            // skipped, so an overload that does fit can still be chosen.
            if (a.length != types.length) continue;
            Object[] v = new Object[a.length];
            try {
                for (int i = 0; i < a.length; i++) v[i] = value(types[i], a[i]);
            } catch (NumberFormatException e) {
                throw new Usage(p[1] + " takes " + Arrays.toString(types));
            }
            // The lambda cannot assign a local variable, so the error from the call is passed out
            // through a one-element array.
            Throwable[] thrown = new Throwable[1];
            m.setAccessible(true);
            // The call runs on its own thread named JavaBridge, and this thread waits up to 30
            // seconds for it. Code that requires the main thread therefore fails here as it would
            // on a device.
            Thread t = new Thread(() -> {
                try {
                    Object r = m.invoke(o, v);
                    if (m.getReturnType() != void.class) System.out.println("js returned " + r);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }, "JavaBridge");
            t.start();
            t.join(30000);
            // An exception from the app comes wrapped in the reflection exception, and crash
            // prints it together with its cause.
            if (thrown[0] != null) crash(thrown[0]);
            return;
        }
        throw new Usage(p[0] + " has no JavaScript method " + p[1] + " taking those arguments");
    }

    static Object value(Class<?> type, String s) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(s);
        if (type == long.class || type == Long.class) return Long.parseLong(s);
        if (type == double.class || type == Double.class) return Double.parseDouble(s);
        if (type == float.class || type == Float.class) return Float.parseFloat(s);
        // Boolean.parseBoolean gives false for any text other than true, ignoring case.
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(s);
        return s;
    }

    // ---- the screen

    void show() throws Exception {
        List<View> ws = windows();
        // The PNG is drawn before the toast count is updated below, because draw() decides from
        // that count whether a toast is new.
        Bitmap png = draw(ws);
        System.out.println("== " + top().a.getClass().getName());
        for (View w : ws) {
            if (w != ws.get(0)) {
                int type = ((WindowManager.LayoutParams) w.getLayoutParams()).type;
                // Dialog windows use an application window type, which is below FIRST_SUB_WINDOW.
                // Popups are panels, which are sub-window types.
                System.out.println(type < WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "-- dialog:" : "-- popup:");
            }
            print(w, "  ");
        }
        for (WebView wv : webViews()) {
            if (!wv.isShown()) continue;
            ShadowWebView sw = shadowOf(wv);
            Map<String, Object> objects = ReflectionHelpers.getField(sw, "javascriptInterfaces");
            String html = sw.getLastLoadData() != null ? sw.getLastLoadData().data
                    : sw.getLastLoadDataWithBaseURL() != null ? sw.getLastLoadDataWithBaseURL().data : null;
            // The page is described by its URL if it has one. Otherwise it is described by the
            // last loaded HTML, with style and script blocks and all tags replaced by spaces and
            // the whitespace collapsed.
            String page = wv.getUrl() != null ? wv.getUrl() : html == null ? "(blank)"
                    : "text \"" + html.replaceAll("(?is)<(style|script).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\"";
            System.out.println("web page " + page + (objects.isEmpty() ? "" : ", its objects for js: " + objects.keySet()));
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // A toast is reported only if more toasts have been shown since the last screen, and then
        // only the latest one is printed.
        if (shown.size() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = shown.size();
        // Files are numbered in order: 001.png, 002.png and so on.
        File f = new File(shots, String.format("%03d.png", ++shot));
        try (OutputStream o = new FileOutputStream(f)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("png: " + f.getPath());
    }

    void print(View v, String indent) {
        if (!seen(v)) return;
        // The tag is the id in brackets. An EditText without an id gets [field], matching the name
        // find accepts for it.
        String id = idName(v), tag = id != null ? "[" + id + "] " : v instanceof EditText ? "[field] " : "";
        if (isList(v)) {
            RecyclerView.Adapter<?> ad = v instanceof RecyclerView ? ((RecyclerView) v).getAdapter() : null;
            // AdapterView counts come from the view itself, and RecyclerView counts come from its
            // adapter. A RecyclerView with no adapter has 0 rows.
            int count = v instanceof AdapterView ? ((AdapterView<?>) v).getCount() : ad == null ? 0 : ad.getItemCount();
            System.out.println(indent + tag + "list of " + count + " rows:");
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = ((ViewGroup) v).getChildAt(i);
                if (!seen(r)) continue;
                // The printed row number is the adapter position, which is the number the row
                // action takes, not the child index.
                int pos = v instanceof AdapterView ? ((AdapterView<?>) v).getPositionForView(r)
                        : ((RecyclerView) v).getChildAdapterPosition(r);
                List<String> texts = new ArrayList<>();
                for (View x : views(r)) {
                    if (seen(x) && x instanceof TextView && ((TextView) x).length() > 0) texts.add(((TextView) x).getText().toString());
                }
                System.out.println(indent + "  row " + pos + ": " + String.join(" | ", texts));
            }
            // A list is printed only as rows of their joined texts; its child views are not
            // printed again.
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = "\"" + t.getText().toString().replace("\n", "\\n") + "\"";
            // An empty field with a hint shows the hint instead of an empty quote pair.
            if (t.getText().length() == 0 && t.getHint() != null) s = "(hint \"" + t.getHint() + "\")";
            if (v instanceof CompoundButton) s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
            // A text view is printed only if it has text, a hint or an id, so empty unnamed labels
            // are left out.
            if (t.getText().length() > 0 || t.getHint() != null || !tag.isEmpty()) {
                System.out.println(indent + tag + s + (v.isEnabled() ? "" : " (disabled)"));
            }
        } else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            ViewPager vp = (ViewPager) v;
            System.out.println(indent + tag + "page " + (vp.getCurrentItem() + 1) + " of " + vp.getAdapter().getCount());
        } else if (id != null && (v.isClickable() || v instanceof ImageView)) {
            System.out.println(indent + tag + "(" + v.getClass().getSimpleName() + ")");
        }
        if (v instanceof ViewGroup) {
            // Children are printed at the same indent, so the listing stays flat.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    /** The windows drawn as the device shows them: over the activity, each dialog or popup where its gravity puts it. */
    Bitmap draw(List<View> ws) {
        View base = ws.get(0);
        // At least 1 by 1 pixel, because a window not laid out yet has size 0 and a bitmap cannot
        // be 0 wide.
        int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        base.draw(c);
        for (View v : ws.subList(1, ws.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dialog that dims what is behind it darkens the whole picture so far. A
                // dimAmount of 0.6 gives an alpha of 153.
                c.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            Rect r = new Rect();
            // The window's gravity and x and y offsets place it inside the full screen. For
            // example, a centered 300 by 200 dialog on a 360 by 640 screen lands at 30, 220.
            Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, r);
            c.save();
            c.translate(r.left, r.top);
            v.draw(c);
            c.restore();
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        if (shown.size() > toasts) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(14);
            String s = ShadowToast.getTextOfLatestToast();
            float tw = p.measureText(s);
            p.setColor(Color.argb(220, 50, 50, 50));
            // The toast is drawn as a dark rounded box, 12 px wider than the text on each side,
            // between 80 and 50 px above the bottom edge, with its text baseline 60 px above the
            // bottom.
            c.drawRoundRect((w - tw) / 2 - 12, h - 80, (w + tw) / 2 + 12, h - 50, 14, 14, p);
            p.setColor(Color.WHITE);
            c.drawText(s, (w - tw) / 2, h - 60, p);
        }
        return b;
    }
}
