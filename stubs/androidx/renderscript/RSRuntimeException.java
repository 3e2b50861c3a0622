// Stand-in for androidx.renderscript.RSRuntimeException (RenderScript support library), which no registry
// serves: what the stand-ins throw where android.renderscript throws its own RSRuntimeException.
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String string) {
        super(string);
    }

    RSRuntimeException(android.renderscript.RSRuntimeException cause) {
        super(cause.getMessage(), cause);
    }
}
