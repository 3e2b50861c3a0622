// Stand-in for androidx.renderscript.Type (RenderScript support library), which no registry serves:
// wraps android.renderscript.Type and its Builder.
package androidx.renderscript;

public class Type extends BaseObj {
    final android.renderscript.Type real;

    private Type(RenderScript rs, android.renderscript.Type real) {
        super(rs);
        this.real = real;
    }

    @Override
    android.renderscript.Type real() {
        return real;
    }

    /**
     * Only setX and setY are offered; the library's Builder also has setZ, setMipmaps and
     * setFaces.
     */
    public static class Builder {
        private final RenderScript rs;
        private final android.renderscript.Type.Builder real;

        public Builder(RenderScript rs, Element e) {
            this.rs = rs;
            this.real = new android.renderscript.Type.Builder(rs.real, e.real);
        }

        public Builder setX(int value) {
            real.setX(value);
            return this;
        }

        public Builder setY(int value) {
            real.setY(value);
            return this;
        }

        public Type create() {
            return new Type(rs, real.create());
        }
    }
}
