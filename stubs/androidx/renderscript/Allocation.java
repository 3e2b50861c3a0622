// Stand-in for androidx.renderscript.Allocation (RenderScript support library), which no registry serves:
// holds a copy of its cells in Java (a bitmap's pixels as the bitmap keeps them, or an array's values);
// copyFrom and copyTo copy them in and out.
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation extends BaseObj {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final byte[] cells;

    private Allocation(RenderScript rs, int bytes) {
        super(rs);
        cells = new byte[bytes];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation a = new Allocation(rs, b.getByteCount());
        a.copyFrom(b);
        return a;
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(rs, e.bytes * count);
    }

    public static Allocation createTyped(RenderScript rs, Type type, MipmapControl mips, int usage) {
        return new Allocation(rs, type.element.bytes * type.x * Math.max(type.y, 1));
    }

    public void copyFrom(Bitmap b) {
        b.copyPixelsToBuffer(ByteBuffer.wrap(cells));
    }

    public void copyFrom(int[] d) {
        ByteBuffer.wrap(cells).asIntBuffer().put(d);
    }

    public void copyTo(Bitmap b) {
        b.copyPixelsFromBuffer(ByteBuffer.wrap(cells));
    }
}
