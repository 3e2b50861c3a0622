// Stand-in for androidx.renderscript.Element (RenderScript support library), which no registry serves:
// wraps android.renderscript.Element; only the element kinds the app asks for.
package androidx.renderscript;

/**
 * Only six of the library's Element factories exist here; the library also has U8, F32_4, RGB_565
 * and many more.
 */
public class Element extends BaseObj {
    final android.renderscript.Element real;

    private Element(RenderScript rs, android.renderscript.Element real) {
        super(rs);
        this.real = real;
    }

    @Override
    android.renderscript.Element real() {
        return real;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(rs, android.renderscript.Element.ALLOCATION(rs.real));
    }

    public static Element SCRIPT(RenderScript rs) {
        return new Element(rs, android.renderscript.Element.SCRIPT(rs.real));
    }

    public static Element F32(RenderScript rs) {
        return new Element(rs, android.renderscript.Element.F32(rs.real));
    }

    public static Element I32(RenderScript rs) {
        return new Element(rs, android.renderscript.Element.I32(rs.real));
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(rs, android.renderscript.Element.U8_4(rs.real));
    }

    public static Element RGBA_8888(RenderScript rs) {
        return new Element(rs, android.renderscript.Element.RGBA_8888(rs.real));
    }
}
