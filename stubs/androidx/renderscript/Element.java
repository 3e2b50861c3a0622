// Stand-in for androidx.renderscript.Element (RenderScript support library), which no registry serves:
// only the element kinds the app asks for, each with its size in bytes.
package androidx.renderscript;

public class Element extends BaseObj {
    final int bytes;

    private Element(RenderScript rs, int bytes) {
        super(rs);
        this.bytes = bytes;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(rs, 4);
    }

    public static Element SCRIPT(RenderScript rs) {
        return new Element(rs, 4);
    }

    public static Element F32(RenderScript rs) {
        return new Element(rs, 4);
    }

    public static Element I32(RenderScript rs) {
        return new Element(rs, 4);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(rs, 4);
    }

    public static Element RGBA_8888(RenderScript rs) {
        return new Element(rs, 4);
    }
}
