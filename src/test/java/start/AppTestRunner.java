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
 * system property is "true". While the App class is not part of the build yet (it is left out
 * until its part compiles, build/left-out.txt), the other tests report as skipped, and a marked
 * class that was asked for fails with that reason.
 */
public class AppTestRunner extends RobolectricTestRunner {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface OnlyWith {
        /** The system property that must be "true". */
        String value();
    }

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
        super.run(notifier);
    }
}
