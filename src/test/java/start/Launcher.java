package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Runs the program's activities under Robolectric as the system would: it launches one by name,
 * then keeps the main looper and its clock going with real time, starts each activity the program
 * asks for (back stack, CLEAR_TASK, results), and writes each activity shown (its class name, to
 * activities.txt) and a PNG screenshot of it to the output folder.
 */
public class Launcher {
    private final File out;
    private final Deque<Shown> stack = new ArrayDeque<>();
    private int count;
    /** The class name of each activity shown, in order (as in activities.txt). */
    public final java.util.List<String> shown = new java.util.ArrayList<>();
    private final java.util.Map<Activity, Integer> numbers = new java.util.IdentityHashMap<>();

    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Shown(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public Launcher(File out) {
        // frames only as the clock reaches them, so that an endless animation cannot keep the looper busy
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // a device's player knows every file's length (Robolectric's knows none until told): the app's ringtone, songs and videos play
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 200));
        // the native runtime looks up its class references once, on the first NIO buffer or file descriptor it meets; meet one here,
        // on the test's thread, so that the lookup is never made on a worker thread with an exception pending (it then aborts the JVM)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        this.out = out;
        out.mkdirs();
        new File(out, "activities.txt").delete();
    }

    /** Starts the named activity with a launcher intent. */
    public Activity launch(String className) throws Exception {
        // the device's id, which every device gives its apps (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong() | Long.MIN_VALUE));
        // the app's process makes the manifest's content providers as it starts (the Facebook SDK's
        // init provider among them); Robolectric makes one only when it is first queried
        Context app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.lantazo.ringagent", className);
        show(intent, -1);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets the program run for about this long (real and looper time). */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
            step();
    }

    /**
     * Runs the program until the condition holds; fails after three times the time given, so that a
     * busy machine still passes and only a hang fails.
     */
    public void until(String what, long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 3 * millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; showing " + name(current()));
            step();
        }
    }

    /** Runs the program until an activity of this class is in front. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T untilShown(String className, long millis) throws Exception {
        until(className, millis, () -> current() != null && current().getClass().getName().equals(className));
        return (T) current();
    }

    /** Runs until no activity starts or finishes for "quiet" ms (at most "max" ms). */
    public void untilQuiet(long quiet, long max) throws Exception {
        long end = System.currentTimeMillis() + max;
        long last = System.currentTimeMillis();
        int seen = count;
        Activity top = current();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - last < quiet) {
            step();
            if (count != seen || current() != top) {
                seen = count;
                top = current();
                last = System.currentTimeMillis();
            }
        }
    }

    /**
     * Runs until the screen under root stands still, as a person waits before tapping what is drawn
     * again on each server answer (a tap in that frame is lost): no request waits for its answer,
     * "shown" holds and nothing under root asks for a layout (a list's changes do), on three steps in a row.
     */
    public void untilStill(String what, long millis, View root, BooleanSupplier shown) throws Exception {
        int[] still = {0};
        until(what, millis, () -> (com.lantazo.ring.ShareHelper.pendingRequests.isEmpty() && shown.getAsBoolean() && !root.isLayoutRequested()
                ? ++still[0] : (still[0] = 0)) >= 3);
    }

    /** One step: 50 ms of time for the looper, then the activity changes the program asked for. */
    public void step() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Activity top = current();
        if (top == null)
            return;
        frame(top);
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            show(next.intent, next.requestCode);
            return;
        }
        if (top.isFinishing()) {
            Shown done = stack.pop();
            int resultCode = shadowOf(top).getResultCode();
            Intent data = shadowOf(top).getResultIntent();
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Shown back = stack.peek();
                if (done.requestCode >= 0)
                    shadowOf(back.controller.get()).receiveResult(done.controller.getIntent(), resultCode, data);
                back.controller.restart().resume();
                record(back.controller.get());
            }
        }
    }

    /** The window's drawing time is the clock's, as a frame sets it, so that view animations (a picture fading in) go on. */
    private static void drawingTime(View root) {
        try {
            java.lang.reflect.Field f = View.class.getDeclaredField("mAttachInfo");
            f.setAccessible(true);
            Object info = f.get(root);
            if (info == null)
                return;
            java.lang.reflect.Field t = info.getClass().getDeclaredField("mDrawingTime");
            t.setAccessible(true);
            t.setLong(info, android.os.SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            log("drawing time: " + e);
        }
    }

    /** Draws the window as a frame would (recorded, not rasterised), so that what moves on only when drawn (a pager's scroll) goes on. */
    private static void frame(Activity top) {
        View root = top.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return;
        android.graphics.Picture picture = new android.graphics.Picture();
        drawingTime(root);
        root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
        picture.endRecording();
    }

    private void show(Intent intent, int requestCode) throws Exception {
        if (intent.getComponent() == null) {
            log("not an activity of the app: " + intent);
            return;
        }
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            log("no such activity: " + intent.getComponent().getClassName());
            return;
        }
        if (!stack.isEmpty()) {
            screenshot(current());
            Shown top = stack.peek();
            if (top.controller.get().isFinishing()) {
                stack.pop();
                top.controller.pause().stop().destroy();
            } else {
                top.controller.pause().stop();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty())
                    stack.pop().controller.destroy();
            }
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        stack.push(new Shown(c, requestCode));
        // what the system answers to isTaskRoot (Robolectric says true to every activity): only the task's first
        shadowOf(c.get()).setIsTaskRoot(stack.size() == 1);
        c.setup();
        record(c.get());
    }

    /**
     * The phone turned sideways: the system keeps the top screen's state, ends it and makes it again
     * from that state, in landscape; the new screen takes the old one's place.
     */
    public Activity turn() throws Exception {
        Shown top = stack.pop();
        android.os.Bundle state = new android.os.Bundle();
        top.controller.pause().stop().saveInstanceState(state).destroy();
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<? extends Activity> c = Robolectric.buildActivity(top.controller.get().getClass(), top.controller.getIntent());
        stack.push(new Shown(c, top.requestCode));
        shadowOf(c.get()).setIsTaskRoot(stack.size() == 1);
        c.setup(state);
        record(c.get());
        return c.get();
    }

    private void record(Activity a) throws IOException {
        tasks(a);
        count++;
        numbers.put(a, count);
        shown.add(a.getClass().getName());
        try (FileWriter w = new FileWriter(new File(out, "activities.txt"), true)) {
            w.write(String.format(java.util.Locale.ROOT, "%02d %s%n", count, a.getClass().getName()));
        }
        log("shown: " + a.getClass().getName());
    }

    /** What the system tells the app about its task (ActivityManager.getRunningTasks): this activity on top. */
    private void tasks(Activity top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(top, top.getClass());
        task.baseActivity = new ComponentName(top, stack.peekLast().controller.get().getClass());
        task.numActivities = stack.size();
        ActivityManager am = (ActivityManager) top.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    /**
     * The next service that the app started, past those that the host's libraries start for
     * themselves (the Facebook SDK asks for Google's ads id service); null when none.
     */
    public static Intent nextAppService() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (!String.valueOf(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()).startsWith("com.google."))
                return i;
        return null;
    }

    /**
     * Taps the view as a person would: it must be shown on screen, with a width and a height, and
     * not covered by another view that takes the touch there; the touch goes down and up at the
     * middle of its visible part, in its own window (an activity, a dialog or a popup), and the
     * program then runs long enough for what the touch posts (a list's item click, a pressed state).
     * A list row (a child of a ListView or RecyclerView) is tapped the same way. A view of an activity
     * that another activity covers is refused, as a person cannot reach it.
     */
    public void tap(View v) throws Exception {
        press(v, 0);
    }

    /** Presses the view and holds it as a person does for a long press: the touch stays down past the long-press time, then comes up. */
    public void longPress(View v) throws Exception {
        press(v, android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100);
    }

    private void press(View v, long hold) throws Exception {
        Activity owner = v == null ? null : owner(v);
        if (owner != null && owner != current())
            throw new AssertionError(describe(v) + " is on " + name(owner) + ", which " + name(current()) + " covers");
        Rect r = onScreen(v);
        float x = r.exactCenterX(), y = r.exactCenterY();
        View root = v.getRootView();
        View taker = taker(root, x, y);
        if (taker != null && !within(taker, v) && !within(v, taker))
            throw new AssertionError(describe(v) + " is covered by " + describe(taker) + " at its middle");
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        down.recycle();
        step();
        // held: the looper's clock passes, in small steps, the time the view waits for before it
        // calls it a long press (little real time, so no answer redraws the list under the finger)
        while (android.os.SystemClock.uptimeMillis() < now + hold)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        MotionEvent up = MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        up.recycle();
        // a list's item click and a clicked view's release come after the pressed-state time
        for (int i = 0; i < 4; i++)
            step();
    }

    /**
     * Swipes across the view as a finger does, from one point of the screen to another: down, ten
     * moves, a rest at the end (no fling), up; then the program runs a step.
     */
    public void swipe(View v, float fromX, float fromY, float toX, float toY) throws Exception {
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        for (int m = 0; m <= 12; m++) {
            int action = m == 0 ? MotionEvent.ACTION_DOWN : m == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(m, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(t, t + (m <= 10 ? 20 * m : 1000), action, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        step();
    }

    /** The activity whose window (its own, or a dialog or popup of it) holds the view; null if none of those shown. */
    private Activity owner(View v) {
        View root = v.getRootView();
        for (Shown s : stack)
            if (s.controller.get().getWindow().getDecorView() == root)
                return s.controller.get();
        Activity a = activityOf(v.getContext());
        return a != null ? a : activityOf(root.getContext());
    }

    /** Types into a field that is shown on screen, as a person would: a tap on it, then the keyboard's text in place of what it held. */
    public void type(android.widget.EditText field, String text) throws Exception {
        tap(field);
        Activity owner = owner(field);
        if (owner != null && owner != current())
            throw new AssertionError("the tap on " + describe(field) + " opened " + name(current()) + " over it");
        if (!field.hasFocus())
            field.requestFocus();
        android.view.inputmethod.InputConnection input = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        if (input == null)
            throw new AssertionError(describe(field) + " takes no typing");
        input.setSelection(0, field.length());
        input.commitText(text, 1);
        step();
    }

    /** The view that takes a touch at (x, y) of this window (the top one that is clickable or listens for touches), or null. */
    private static View taker(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
            return null;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            java.util.List<View> children = new java.util.ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++)
                children.add(g.getChildAt(i));
            // the last drawn (and the highest) is on top
            children.sort(java.util.Comparator.comparingDouble(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View c = children.get(i);
                float[] p = {x + g.getScrollX() - c.getLeft(), y + g.getScrollY() - c.getTop()};
                if (!c.getMatrix().isIdentity()) {
                    android.graphics.Matrix inverse = new android.graphics.Matrix();
                    c.getMatrix().invert(inverse);
                    inverse.mapPoints(p);
                }
                View t = taker(c, p[0], p[1]);
                if (t != null)
                    return t;
            }
        }
        return v.isClickable() || v.isLongClickable() || listensForTouch(v) ? v : null;
    }

    private static boolean listensForTouch(View v) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(v);
            if (listeners == null)
                return false;
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Whether the view is this ancestor or inside it. */
    private static boolean within(View v, View ancestor) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent())
            if (p == ancestor)
                return true;
        return false;
    }

    /**
     * The part of the view that is on the screen, once its window is laid out; fails where a person
     * could not see it: not shown, no width or height, or off the screen (or out of its list's or
     * scroll view's visible part).
     */
    public Rect onScreen(View v) throws Exception {
        if (v == null)
            throw new AssertionError("no such view on " + name(current()));
        layout(v.getRootView());
        Rect r = new Rect();
        String what = describe(v);
        // what is still sliding or fading in (a page, a dialog) settles first, as a person waits for it
        for (int i = 0; i < 40 && !(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && !r.isEmpty()); i++) {
            step();
            layout(v.getRootView());
        }
        if (!v.isAttachedToWindow())
            throw new AssertionError(what + " is not in a window");
        if (!v.isShown())
            throw new AssertionError(what + " is not shown");
        if (v.getWidth() == 0 || v.getHeight() == 0)
            throw new AssertionError(what + " has no size: " + v.getWidth() + "x" + v.getHeight());
        if (!v.getGlobalVisibleRect(r) || r.isEmpty())
            throw new AssertionError(what + " is off the screen");
        return r;
    }

    /** Lays out a window as its next frame would (the frames run as the clock reaches them), measuring it by hand if no frame does. */
    public void layout(View root) throws Exception {
        for (int i = 0; i < 20 && (root.isLayoutRequested() || root.getWidth() == 0); i++)
            step();
        measure(root);
    }

    /** Measures and lays out a window that still asks for it, at its size (or the screen's). */
    private static void measure(View root) {
        if (root.getWidth() == 0 || root.isLayoutRequested()) {
            DisplayMetrics dm = root.getResources().getDisplayMetrics();
            int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels, h = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getLeft() + w, root.getTop() + h);
        }
    }

    private static String describe(View v) {
        String id;
        try {
            id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            id = Integer.toHexString(v.getId());
        }
        return v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }

    /**
     * A PNG of the activity's window as it is now, laid out as its next frame would lay it out, with
     * the activity's dialogs and popups drawn over it where their windows stand.
     */
    public File screenshot(Activity a) throws IOException {
        return screenshot(a, "");
    }

    /** The same, with a word added to the file's name (for a second look at one activity: a tab, a page). */
    public File screenshot(Activity a, String what) throws IOException {
        View root = a.getWindow().getDecorView();
        measure(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawingTime(root);
        root.draw(canvas);
        Rect screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), at = new Rect();
        for (View w : windows())
            // the activity's own windows: made from it, or standing on its window (a popup made from its base context)
            if (w != root && w.isShown() && (activityOf(w.getContext()) == a || root.getWindowToken() != null
                    && ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).token == root.getWindowToken())) {
                measure(w);
                // where the window manager puts the window: by its gravity and offsets, over a dimmed screen if it asks
                android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) w.getLayoutParams();
                android.view.Gravity.apply(lp.gravity == 0 ? android.view.Gravity.TOP | android.view.Gravity.START : lp.gravity,
                        w.getWidth(), w.getHeight(), screen, lp.x, lp.y, at, w.getLayoutDirection());
                if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                    canvas.drawColor(android.graphics.Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
                canvas.save();
                canvas.translate(at.left, at.top);
                w.draw(canvas);
                canvas.restore();
            }
        File f = new File(out, String.format(java.util.Locale.ROOT, "%02d-%s%s.png", numbers.getOrDefault(a, count), a.getClass().getSimpleName(), what.isEmpty() ? "" : "-" + what));
        try (FileOutputStream o = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /** The root views of the program's windows, in the order they were added (the last on top). */
    @SuppressWarnings("unchecked")
    private static java.util.List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new java.util.ArrayList<>((java.util.List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            return java.util.Collections.emptyList();
        }
    }

    private static Activity activityOf(Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity))
            c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Screenshot of what is in front now (for the end of a run). */
    public void finish() throws IOException {
        if (current() != null)
            screenshot(current());
    }

    private static String name(Activity a) {
        return a == null ? "nothing" : a.getClass().getName();
    }

    static void log(String line) {
        System.out.println("[start] " + line);
    }
}
