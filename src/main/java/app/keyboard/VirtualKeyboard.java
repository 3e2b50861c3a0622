package app.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A "virtual keyboard" is an app panel (stickers, gallery, ...) shown in the place of the soft
 * keyboard, below an anchor view, at the height the soft keyboard had.
 */
public class VirtualKeyboard {

    /**
     * Lays out the virtual keyboard view and its anchor. Subclasses give the height to use and
     * resize the anchor when the panel shows or hides.
     */
    public abstract static class PanelBase {

        protected final Context context;
        private View anchorView;
        private View focusView;
        private View virtualKeyboardView;
        private int expectedHeight;

        public PanelBase(Context context) {
            this.context = context;
        }

        public void setAnchorView(View anchorView) {
            this.anchorView = anchorView;
        }

        public void setSoftInputFocusView(View focusView) {
            this.focusView = focusView;
        }

        public void setVirtualKeyboardView(View virtualKeyboardView) {
            this.virtualKeyboardView = virtualKeyboardView;
        }

        public View getAnchorView() {
            return anchorView;
        }

        public View getFocusView() {
            return focusView;
        }

        public View getVirtualKeyboardView() {
            return virtualKeyboardView;
        }

        /**
         * The height the panel should take, asked each time it opens.
         */
        protected abstract int getVirtualKeyboardSuggestedHeight();

        /**
         * The height the open panel was given.
         */
        protected int getVirtualKeyboardExpectedHeight() {
            return expectedHeight;
        }

        protected void onVirtualKeyboardViewShow() {
        }

        protected void onVirtualKeyboardViewHide() {
        }

        void showVirtualKeyboardView() {
            expectedHeight = getVirtualKeyboardSuggestedHeight();
            onVirtualKeyboardViewShow();
            if (virtualKeyboardView != null) {
                ViewGroup.LayoutParams lp = virtualKeyboardView.getLayoutParams();
                if (lp != null) {
                    lp.height = expectedHeight;
                    virtualKeyboardView.setLayoutParams(lp);
                }
                virtualKeyboardView.setVisibility(View.VISIBLE);
            }
        }

        void hideVirtualKeyboardView() {
            if (virtualKeyboardView != null) {
                virtualKeyboardView.setVisibility(View.GONE);
            }
            onVirtualKeyboardViewHide();
            if (anchorView != null) {
                anchorView.requestLayout();
            }
        }
    }
}
