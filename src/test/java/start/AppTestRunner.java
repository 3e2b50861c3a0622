package start;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner for tests that start the program (Robolectric makes the real
 * com.lantazo.ring.App from the manifest). A class marked {@link OnlyWith} runs only when that
 * system property is "true". Where the App class is not part of the build (it is left out in
 * build/left-out.txt), the other tests report as skipped, and a marked class that was asked for
 * fails with that reason.
 */
public class AppTestRunner extends RobolectricTestRunner {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface OnlyWith {
        /** The system property that must be "true". */
        String value();
    }

    private static boolean started;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(RunNotifier notifier) {
        OnlyWith only = getTestClass().getJavaClass().getAnnotation(OnlyWith.class);
        if (only != null && !Boolean.getBoolean(only.value())) {
            notifier.fireTestIgnored(getDescription());
            return;
        }
        if (AppTestRunner.class.getClassLoader().getResource("com/lantazo/ring/App.class") == null) {
            String why = "com.lantazo.ring.App is not built yet (see build/left-out.txt)";
            System.out.println("[start] " + why + ": " + getTestClass().getName() + (only == null ? " skipped" : " failed"));
            if (only == null)
                notifier.fireTestIgnored(getDescription());
            else
                notifier.fireTestFailure(new Failure(getDescription(), new AssertionError(why)));
            return;
        }
        // Robolectric keeps one class loader per configuration, so the program's static state (its
        // singletons, sockets and threads) would outlive a test: each test that starts the program
        // needs a process of its own, as on a device (surefire reuseForks=false: a JVM per class).
        String why = started ? "the program already ran in this JVM: run with -DreuseForks=false (a JVM per test class)"
                : getDescription().testCount() > 1 ? "one test per class starts the program: put the others in classes of their own" : null;
        started = true;
        if (why != null) {
            notifier.fireTestFailure(new Failure(getDescription(), new AssertionError(why)));
            return;
        }
        super.run(notifier);
    }
}
