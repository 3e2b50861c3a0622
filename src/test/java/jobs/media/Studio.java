package jobs.media;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import start.Launcher;
import start.QueryOnlyProvider;

/**
 * For the schedule, camera, editor and studio tests (J070, J088-J090): what the user does on screen
 * (pickers, sheets, rows) and the device around the app (its camera, its media store).
 */
final class Studio {
    private Studio() {
    }

    /** The newest showing dialog of this type (null when none). */
    static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && d.isShowing())
                found = type.cast(d);
        return found;
    }

    /** The user picks this day in the date picker that opens, then OK. */
    static void pickDate(Launcher launcher, Calendar day) throws Exception {
        launcher.until("the date picker", 5000, () -> dialog(DatePickerDialog.class) != null);
        DatePickerDialog d = dialog(DatePickerDialog.class);
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        launcher.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The user sets this time in the time picker that opens, then OK. */
    static void pickTime(Launcher launcher, int hour, int minute) throws Exception {
        launcher.until("the time picker", 5000, () -> dialog(TimePickerDialog.class) != null);
        TimePickerDialog d = dialog(TimePickerDialog.class);
        d.updateTime(hour, minute);
        launcher.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The view with this id in a shown fragment (a sheet, a dialog) of the activity (null when none). */
    static View inFragments(FragmentActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getView().findViewById(id) != null)
                return f.getView().findViewById(id);
        return null;
    }

    /** Whether a text shown under this view holds this part. */
    static boolean shows(View v, String part) {
        for (String text : Other.texts(v))
            if (text.contains(part))
                return true;
        return false;
    }

    /** The view with this id in the row of a list that shows a text holding this part (null when none). */
    static View inRow(View list, String part, int id) {
        if (list instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
                View row = ((android.view.ViewGroup) list).getChildAt(i);
                if (shows(row, part) && row.findViewById(id) != null)
                    return row.findViewById(id);
            }
        return null;
    }

    /** The camera the camera screen's preview has open (null when none). */
    static Camera camera(FragmentActivity cameraScreen) {
        for (Fragment f : cameraScreen.getSupportFragmentManager().getFragments())
            if (f instanceof com.lantazo.ring.camera.CameraFragment && ((com.lantazo.ring.camera.CameraFragment) f).preview != null)
                try {
                    java.lang.reflect.Field open = com.lantazo.ring.camera.CameraPreview.class.getDeclaredField("camera");
                    open.setAccessible(true);
                    return (Camera) open.get(((com.lantazo.ring.camera.CameraFragment) f).preview);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
        return null;
    }

    /**
     * Robolectric's camera, taking the picture that {@link #picture} holds (Robolectric's own
     * delivers an empty one, which no camera gives).
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static byte[] picture;
        @RealObject private Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null)
                shutter.onShutter();
            if (jpeg != null)
                jpeg.onPictureTaken(picture, real);
        }
    }

    /**
     * The activity with this action that the program asks for (another app's, as a chooser; left
     * unstarted): runs the main looper like the launcher until there is one.
     */
    static Intent untilStarted(android.app.Activity a, String action, long millis) throws Exception {
        long end = System.currentTimeMillis() + 3 * millis;
        while (System.currentTimeMillis() < end) {
            Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
            if (next != null && action.equals(next.getAction()))
                return next;
            if (next != null)
                continue;
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("timed out waiting for an activity started by " + a.getClass().getName());
    }

    /**
     * The device's media store (authority "media"): it knows the files the media scanner was
     * given, by path ("_data"), with their name as title; it knows no duration or artist.
     */
    public static class DeviceMedia extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
                if (args != null && !Arrays.asList(args).contains(path))
                    continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    row[i] = "_data".equals(projection[i]) ? path : "title".equals(projection[i]) ? new File(path).getName() : null;
                rows.addRow(row);
            }
            return rows;
        }
    }
}
