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
        this.out = out;
        out.mkdirs();
        new File(out, "activities.txt").delete();
    }

    /** Starts the named activity with a launcher intent. */
    public Activity launch(String className) throws Exception {
        // the device's id, which every device gives its apps (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong() | Long.MIN_VALUE));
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

    /** One step: 50 ms of time for the looper, then the activity changes the program asked for. */
    public void step() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Activity top = current();
        if (top == null)
            return;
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
        c.setup();
        record(c.get());
    }

    private void record(Activity a) throws IOException {
        tasks(a);
        count++;
        numbers.put(a, count);
        shown.add(a.getClass().getName());
        try (FileWriter w = new FileWriter(new File(out, "activities.txt"), true)) {
            w.write(String.format("%02d %s%n", count, a.getClass().getName()));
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
     * Taps the view as a person would: it must be shown on screen, with a width and a height, and
     * the touch goes down and up at the middle of its visible part (in its window), to whatever view is there.
     */
    public void tap(View v) throws Exception {
        Rect r = onScreen(v);
        float x = r.exactCenterX(), y = r.exactCenterY();
        View root = v.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        step();
    }

    /** Types into a field that is shown on screen, as a person would (it takes the focus). */
    public void type(android.widget.EditText field, String text) throws Exception {
        onScreen(field);
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.length());
        step();
    }

    /**
     * The part of the view that is on the screen, once its window is laid out; fails where a person
     * could not see it: not shown, no width or height, or off the screen.
     */
    public Rect onScreen(View v) throws Exception {
        if (v == null)
            throw new AssertionError("no such view on " + name(current()));
        layout(v.getRootView());
        Rect r = new Rect();
        String what = describe(v);
        if (!v.isShown())
            throw new AssertionError(what + " is not shown");
        if (v.getWidth() == 0 || v.getHeight() == 0)
            throw new AssertionError(what + " has no size: " + v.getWidth() + "x" + v.getHeight());
        if (!v.getGlobalVisibleRect(r) || r.isEmpty())
            throw new AssertionError(what + " is off the screen");
        return r;
    }

    /** Lays out a window that asked for it, as the next frame would. */
    public void layout(View root) throws Exception {
        for (int i = 0; i < 20 && root.isLayoutRequested(); i++)
            step();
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

    /** A PNG of the activity's window as it is now. */
    public File screenshot(Activity a) throws IOException {
        View root = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File f = new File(out, String.format("%02d-%s.png", numbers.getOrDefault(a, count), a.getClass().getSimpleName()));
        try (FileOutputStream o = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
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
