// Stand-in for androidx.renderscript.RSRuntimeException (RenderScript support library), which no registry
// serves: the exception the app catches around RenderScript.create.
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String string) {
        super(string);
    }
}
