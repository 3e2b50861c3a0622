package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import app.verification.VerificationCallback;
import app.verification.VerificationProcessor;

/**
 * J001/J005: the user asks for a code on the sign-in screen and leaves the screen before the
 * stand-in's answer of which method to use (comports/getinfo) comes back: nothing may go on for
 * the gone screen (no method made, no code requested, no SMS).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J001LeaveDuringCodeLookupTest {
    @Rule
    public SignedIn me = new SignedIn("J001L");

    @Test
    public void leavingWhileTheMethodIsLookedUpRequestsNoCode() throws Exception {
        String mobile = "7700" + (100000 + ThreadLocalRandom.current().nextInt(900000));
        List<String> heard = new ArrayList<>();
        VerificationCallback callback = (VerificationCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VerificationCallback.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        // the screen's processor, as PasswordLessSignInActivity drives it: a code asked for, then the screen destroyed
        VerificationProcessor screen = new VerificationProcessor(me.home, callback);
        screen.sendCodeReq(1, me.dialingCode, mobile);
        screen.onDestroy();
        Thread.sleep(3000);
        me.launcher.run(3000);
        assertEquals(new ArrayList<String>(), heard);
        assertNull(me.server.codeFor(me.dialingCode + mobile));
    }
}
