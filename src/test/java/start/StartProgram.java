package start;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.AppServer;

/**
 * The start command (README "Start"): starts the server stand-in, lets Robolectric make the real
 * App from the manifest, launches the launcher activity com.lantazo.ring.SplashScreen and follows
 * the program's own moves until it rests (on a first run it picks the first language, as a user
 * would, and rests on the sign-in screen). Each activity shown is written to
 * target/start/activities.txt and as a PNG screenshot to target/start/.
 * Runs only with -Dstart.program=true:
 * {@code mvn -B test -Dtest=StartProgram -Dstart.program=true} (-Dstart.seconds=N: longest run).
 */
@RunWith(AppTestRunner.class)
@AppTestRunner.OnlyWith("start.program")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartProgram {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0, 0);
        System.setProperty("constants.url", server.constantsUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Launcher launcher = new Launcher(new File("target/start"));
        launcher.launch("com.lantazo.ring.SplashScreen");
        launcher.untilQuiet(8000, Long.getLong("start.seconds", 120) * 1000);
        // a first run asks for the language: the user picks the first one, and the program goes on to sign-in
        if (launcher.current() != null && launcher.current().getClass().getName().equals("com.lantazo.utils.localization.LanguageSelectionActivity")) {
            RecyclerView list = launcher.current().findViewById(R.id.recyclerView);
            if (list.getChildCount() > 0) {
                launcher.tap(list.getChildAt(0));
                launcher.untilQuiet(8000, Long.getLong("start.seconds", 120) * 1000);
            }
        }
        launcher.finish();
        Launcher.log("activities and screenshots: " + new File("target/start").getAbsolutePath());
    }
}
