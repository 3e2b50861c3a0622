package jobs.friends;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** The program's fragments in a screen, by class name. */
final class Fragments {
    private Fragments() {
    }

    static Fragment find(Activity activity, String className) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f.getClass().getName().equals(className))
                return f;
        throw new AssertionError("no " + className + " in " + activity.getClass().getName());
    }

    /** The view of the fragment of this class in this screen, null while it has none. */
    static View shown(Activity activity, String className) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f.getClass().getName().equals(className))
                return f.getView();
        return null;
    }

    static View view(Activity activity, String className) {
        return find(activity, className).getView();
    }

    /** The fragment of this class whose argument of this name has this value. */
    static View view(Activity activity, String className, String argument, int value) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f.getClass().getName().equals(className) && f.getArguments() != null && f.getArguments().getInt(argument, -1) == value)
                return f.getView();
        throw new AssertionError("no " + className + " with " + argument + " " + value + " in " + activity.getClass().getName());
    }
}
