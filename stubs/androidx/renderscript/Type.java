// Stand-in for androidx.renderscript.Type (RenderScript support library), which no registry serves:
// an element's kind and the X and Y sizes, with its Builder.
package androidx.renderscript;

public class Type extends BaseObj {
    final Element element;
    final int x, y;

    private Type(RenderScript rs, Element element, int x, int y) {
        super(rs);
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static class Builder {
        private final RenderScript rs;
        private final Element element;
        private int x = 1, y;

        public Builder(RenderScript rs, Element e) {
            this.rs = rs;
            this.element = e;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Type create() {
            return new Type(rs, element, x, y);
        }
    }
}
