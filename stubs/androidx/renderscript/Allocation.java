// Stand-in for androidx.renderscript.Allocation (RenderScript support library), which no registry serves:
// wraps android.renderscript.Allocation.
package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Only a few of the library's methods exist here (no getType, no copy1DRangeFrom).
 */
public class Allocation extends BaseObj {
    public static final int USAGE_SCRIPT = android.renderscript.Allocation.USAGE_SCRIPT;

    public enum MipmapControl {
        /**
         * Only MIPMAP_NONE is here; the library's enum also has MIPMAP_FULL and
         * MIPMAP_ON_SYNC_TO_TEXTURE.
         */
        MIPMAP_NONE(android.renderscript.Allocation.MipmapControl.MIPMAP_NONE);

        final android.renderscript.Allocation.MipmapControl real;

        MipmapControl(android.renderscript.Allocation.MipmapControl real) {
            this.real = real;
        }
    }

    final android.renderscript.Allocation real;

    private Allocation(RenderScript rs, android.renderscript.Allocation real) {
        super(rs);
        this.real = real;
    }

    @Override
    android.renderscript.Allocation real() {
        return real;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        return new Allocation(rs, android.renderscript.Allocation.createFromBitmap(rs.real, b, mips.real, usage));
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(rs, android.renderscript.Allocation.createSized(rs.real, e.real, count));
    }

    public static Allocation createTyped(RenderScript rs, Type type, MipmapControl mips, int usage) {
        return new Allocation(rs, android.renderscript.Allocation.createTyped(rs.real, type.real, mips.real, usage));
    }

    public void copyFrom(Bitmap b) {
        real.copyFrom(b);
    }

    public void copyFrom(int[] d) {
        real.copyFrom(d);
    }

    public void copyTo(Bitmap b) {
        real.copyTo(b);
    }
}
