// Stand-in for the far end of a call placed through the native call library's stand-in
// (stubs/native/voicechatsdk.c): where the callee is a test's other device, which has no call
// library, a test's own call stands for what that device's library would signal to this one.
package voicechatsdk;

public final class FarEnd {
    static {
        System.loadLibrary("voicechatsdk");
    }

    private FarEnd() {
    }

    /** The callee answers the outgoing call ringing at its device; false when no call to it rings. */
    public static native boolean answer(long calleeId);

    /** The caller hangs up the incoming call ringing here before it is answered; false when no call from it rings. */
    public static native boolean hangUp(long callerId);
}
