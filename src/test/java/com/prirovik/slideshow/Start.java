package com.prirovik.slideshow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.device.Device;
import com.prirovik.device.FfmpegRetrieverShadow;
import com.prirovik.device.FileDescriptorBitmapShadow;
import com.velsavan.ad.AdManager;
import com.velsavan.core.wrapper.UnityWrapper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app under Robolectric on its launcher activity (or -Dstart.activity=CLASS) and plays
 * the device and the user, one step a line from -Dsteps=FILE or standard input (-Dlog=true prints the app's log). Steps:
 * click ID|TEXT, item ID POSITION, longpress ID|TEXT, type ID TEXT, enter ID, drag ID DX DY, tap X Y, swipe X Y DX DY,
 * down X Y, move X Y, up (a finger held across steps), scroll ID DX DY, back,
 * wait MS (advance the clock), sleep MS (let worker threads run; both draw the screen's frames), shot FILE.png, tree, start CLASS,
 * photo ALBUM FILE|#RRGGBB NAME, video ALBUM FILE MS W H, audio FILE TITLE MS, animations off|on, crosspromote (the host program's call of
 * AdManager.showCrossPromoteAd), review (its call of UnityWrapper.showInAppReviews; prints when the callback reports
 * completion), link URL (taps that link in the showing web page), quit.
 * Toasts, dialogs and started activities are printed as they show; a started activity of the app is followed, and its
 * result goes back to the one that asked for it.
 */
public final class Start {
    public static void main(String[] args) {
        String mode = System.getProperty("graphics", "auto");
        if (mode.equals("auto")) {
            String os = System.getProperty("os.name").toLowerCase().startsWith("linux") ? "linux" : "mac";
            String arch = System.getProperty("os.arch").matches("aarch64|arm64") ? "aarch64" : "x86_64";
            mode = Start.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null ? "native" : "legacy";
        }
        System.out.println("graphics: " + mode);
        Result r = new JUnitCore().run(mode.equals("native") ? Native.class : Legacy.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FfmpegRetrieverShadow.class, FileDescriptorBitmapShadow.class})
    public static class Native {
        @Test
        public void run() throws Exception {
            new Start().play();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FfmpegRetrieverShadow.class)
    public static class Legacy {
        @Test
        public void run() throws Exception {
            new Start().play();
        }
    }

    /** An activity on the back stack and the request code it was started with by the one below (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private int toastsSeen;
    private int dialogsSeen;
    /** The windows drawn at least once, and the device's screen they are drawn on. */
    private final Set<View> drawn = Collections.newSetFromMap(new WeakHashMap<>());
    private Bitmap screen;
    /** The finger held down by "down": the window it touches, when it went down and where it is. */
    private View finger;
    private long fingerDown;
    private float fingerX;
    private float fingerY;

    void play() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        ShadowChoreographer.setPaused(true); // frames come as the clock goes on, not at once when asked for
        StubServer.start();
        Device.install();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        }
        open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name), -1);
        settle();
        String steps = System.getProperty("steps", "-");
        BufferedReader in = new BufferedReader(steps.equals("-") ? new InputStreamReader(System.in) : new FileReader(steps));
        for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                step(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
            }
            settle();
        }
        System.out.println(stack.isEmpty() ? "the app closed" : "on " + top().getClass().getName());
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private void step(String cmd, String arg) throws Exception {
        String[] a = arg.split("\\s+");
        switch (cmd) {
            case "click": find(arg).performClick(); break;
            case "longpress": find(arg).performLongClick(); break;
            case "item": item(find(a[0]), Integer.parseInt(a[1])); break;
            case "type": {
                View v = find(a[0]);
                ((EditText) v).setText(arg.substring(a[0].length()).trim());
                break;
            }
            case "enter": {
                TextView v = (TextView) find(arg);
                int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "drag": drag(find(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2])); break;
            case "tap": { // a finger down and up at X Y (pixels of the screen), on whatever view is there
                View w = window();
                long t = SystemClock.uptimeMillis();
                w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, Float.parseFloat(a[0]), Float.parseFloat(a[1]), 0));
                w.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, Float.parseFloat(a[0]), Float.parseFloat(a[1]), 0));
                break;
            }
            case "down": // a finger put down at X Y (pixels of the screen) on the window on top, held until "up"
                finger = window();
                fingerDown = SystemClock.uptimeMillis();
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(a[0]), Float.parseFloat(a[1]));
                break;
            case "move": { // the held finger moved to X Y, a frame (16 ms) a step, in 10 steps
                float fromX = fingerX, fromY = fingerY, x = Float.parseFloat(a[0]), y = Float.parseFloat(a[1]);
                for (int i = 1; i <= 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    touch(MotionEvent.ACTION_MOVE, fromX + (x - fromX) * i / 10, fromY + (y - fromY) * i / 10);
                    frame();
                }
                break;
            }
            case "up": // the held finger lifted where it is
                touch(MotionEvent.ACTION_UP, fingerX, fingerY);
                finger = null;
                break;
            case "swipe": // a finger down at X Y (pixels of the screen), moved by DX DY, then up
                swipe(window(), Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]));
                break;
            case "scroll": find(a[0]).scrollBy(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                else { // the back key as the device sends it, so an activity's onKeyDown sees it first
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait": pass(Long.parseLong(arg), false); break;
            case "sleep": pass(Long.parseLong(arg), true); break;
            case "shot": shot(arg); break;
            case "tree": dump(window(), ""); break;
            case "start": open(new Intent().setClassName(RuntimeEnvironment.getApplication(), arg), -1); break;
            case "photo": {
                File f = a[1].startsWith("#") ? Device.putPhoto(a[0], a.length > 2 ? a[2] : "photo.jpg", Integer.parseInt(a[1].substring(1), 16))
                        : Device.putPhoto(a[0], new File(a[1]));
                System.out.println("photo on the device: " + f);
                break;
            }
            case "video": System.out.println("video on the device: " + Device.putVideo(a[0], new File(a[1]),
                    Long.parseLong(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]))); break;
            case "audio": System.out.println("audio on the device: " + Device.putAudio(new File(a[0]), a[1], Long.parseLong(a[2]))); break;
            case "crosspromote": AdManager.getInstance().showCrossPromoteAd(); break;
            case "review": // the host program's call of UnityWrapper.showInAppReviews on the activity on screen
                UnityWrapper.showInAppReviews(top(), () -> System.out.println("review: completed"));
                break;
            case "animations": // the device's animator duration scale: "off" (0) makes animations jump to their end
                ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                        ReflectionHelpers.ClassParameter.from(float.class, arg.equals("off") ? 0f : 1f));
                break;
            case "link": {
                WebView w = (WebView) search(window(), v -> v instanceof WebView);
                if (w == null) throw new IllegalArgumentException("no web page");
                shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, arg);
                break;
            }
            default: System.out.println("! unknown step " + cmd);
        }
    }

    /**
     * Moves the device's clock MS on, a frame (16 ms) a step, each frame drawn; with real, each step also lets that much
     * real time pass, so worker threads keep up with the clock.
     */
    private void pass(long ms, boolean real) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + ms;
        for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
            long step = Math.min(16, end - now);
            if (real) Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            frame();
        }
    }

    /**
     * The device's next frame while the clock goes on: the windows on screen are drawn when new or changed, so what
     * runs as a view draws (a cross-fade into a loaded picture, an animated drawable) runs as on a phone.
     */
    private void frame() {
        if (stack.isEmpty()) return;
        draw(top().getWindow().getDecorView());
        if (dialog() != null) draw(dialog().getWindow().getDecorView());
    }

    private void draw(View window) {
        if (window.getWidth() == 0 || window.getHeight() == 0 || (drawn.contains(window) && !window.isDirty())) return;
        if (screen == null || screen.getWidth() < window.getWidth() || screen.getHeight() < window.getHeight()) {
            screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(screen));
        drawn.add(window);
    }

    /** An event of the held finger at X Y of the window it was put down on. */
    private void touch(int action, float x, float y) {
        if (finger == null) throw new IllegalStateException("no finger is down");
        fingerX = x;
        fingerY = y;
        finger.dispatchTouchEvent(MotionEvent.obtain(fingerDown, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Lays out the windows that wait for the next frame (a person acts frames later), so what waits behind that
     * layout, such as a tap's click, runs; the clock stays. Whether one was laid out.
     */
    private static boolean layOut() throws ReflectiveOperationException {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        boolean any = false;
        for (Object root : new ArrayList<>((List<?>) ReflectionHelpers.getField(global, "mRoots"))) {
            if (ReflectionHelpers.<Boolean>getField(root, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(root, "doTraversal");
                any = true;
            }
        }
        return any;
    }

    /** Idles the main looper, prints what showed, follows started activities and delivers results. */
    private void settle() throws ReflectiveOperationException {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 10 && layOut(); i++) shadowOf(Looper.getMainLooper()).idle();
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            if (toastsSeen < toasts.size()) {
                toastsSeen = toasts.size();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
                System.out.println("dialog shown:");
                dump(dialogs.get(dialogsSeen).getWindow().getDecorView(), "  ");
            }
            Activity top = top();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            // a start for a result is recorded twice: by the activity and by the application
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null || plain != null) {
                Intent intent = started != null ? started.intent : plain;
                System.out.println("started: " + intent + (intent.getData() != null ? " data " + intent.getDataString() : "")
                        + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top.getPackageName())) {
                    open(intent, started != null ? started.requestCode : -1);
                }
                continue;
            }
            if (top.isFinishing()) {
                Screen done = stack.pop();
                ShadowActivity s = shadowOf(done.controller.get());
                done.controller.pause().stop().destroy();
                System.out.println("finished: " + done.controller.get().getClass().getSimpleName() + " result " + s.getResultCode()
                        + (s.getResultIntent() != null ? " " + s.getResultIntent().getExtras() : ""));
                if (stack.isEmpty()) return;
                ActivityController<? extends Activity> below = stack.peek().controller;
                if (done.requestCode >= 0) {
                    shadowOf(below.get()).receiveResult(done.intent, s.getResultCode(), parcelled(s.getResultIntent()));
                }
                below.restart().start().resume();
                continue;
            }
            return;
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("! no such activity " + intent.getComponent().getClassName());
            return;
        }
        Screen running = running(intent, cls);
        if (running != null) {
            front(running, intent);
            return;
        }
        if (!stack.isEmpty()) stack.peek().controller.pause().stop();
        stack.push(new Screen(Robolectric.buildActivity(cls, parcelled(intent)).setup(), intent, requestCode));
        System.out.println("on " + cls.getName());
    }

    /** The instance that the manifest's launch mode sends a start to: a singleTask one anywhere, a singleTop one on top. */
    private Screen running(Intent intent, Class<? extends Activity> cls) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Screen s : stack) {
            if (s.controller.get().getClass() == cls && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && s == stack.peek()))) return s;
        }
        return null;
    }

    /** Brings a running instance to the front as a device does: the activities above it finish, it gets onNewIntent. */
    private void front(Screen target, Intent intent) {
        Screen top = stack.peek();
        List<Screen> above = new ArrayList<>();
        while (stack.peek() != target) {
            Screen done = stack.pop();
            done.controller.get().finish();
            above.add(done);
        }
        top.controller.pause();
        target.controller.newIntent(parcelled(intent));
        if (target != top) target.controller.restart().start();
        target.controller.resume();
        for (Screen done : above) {
            if (done == top) done.controller.stop();
            done.controller.destroy();
            System.out.println("finished: " + done.controller.get().getClass().getSimpleName());
        }
        System.out.println("on " + target.controller.get().getClass().getName() + " (new intent)");
    }

    /** The intent as the device hands it to another activity: through a parcel, so its extras are copies. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The window a person sees on top: the showing dialog, else the top activity's. */
    private View window() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String key) {
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        Predicate<View> match = v -> (id != 0 && v.getId() == id) || key.equalsIgnoreCase(String.valueOf(v.getContentDescription()))
                || (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText())));
        View v = search(window(), match);
        if (v == null && dialog() != null) v = search(top().getWindow().getDecorView(), match);
        if (v == null) throw new IllegalArgumentException("no view " + key);
        return v;
    }

    /** The first visible view, parents before children, that matches. */
    private static View search(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = search(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void item(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(position);
            r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
            r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(position);
            if (h == null) throw new IllegalArgumentException("no item " + position);
            h.itemView.performClick();
        } else {
            AdapterView<?> l = (AdapterView<?>) list;
            l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
        }
    }

    private static void drag(View v, float dx, float dy) {
        swipe(v, v.getWidth() / 2f, v.getHeight() / 2f, dx, dy);
    }

    /** A finger down at X Y of the view, moved by DX DY in 10 steps, then up. */
    private static void swipe(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void shot(String out) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        root.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File f = new File(out).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: " + f);
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" id#").append(Integer.toHexString(v.getId()));
            }
        }
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
            sb.append(" page \"").append(html.replaceAll("(?s)<(head|script|style).*?</\\1>|<[^>]+>", " ").replaceAll("\\s+", " ").trim()).append('"');
            for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html); m.find(); ) sb.append(" link ").append(m.group(1));
        }
        System.out.println(sb);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
