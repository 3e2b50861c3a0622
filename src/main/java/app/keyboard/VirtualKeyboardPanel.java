/*
 * Keyboard panel that asks an injected KeyboardHandler for the keyboard height based on the
 * focused view, and on hide makes the anchor view fill its parent again.
 */
package app.keyboard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class VirtualKeyboardPanel extends VirtualKeyboard.PanelBase {

    private KeyboardHandler heightSuggester;

    public VirtualKeyboardPanel(Context context, KeyboardHandler heightSuggester) {
        super(context);
        this.heightSuggester = heightSuggester;
    }

    @Override
    protected int getVirtualKeyboardSuggestedHeight() {
        return heightSuggester.getSuggestedHeight(getFocusView());
    }

    /**
     * The cast requires the anchor's layout params to be LinearLayout params.
     */
    @Override
    protected void onVirtualKeyboardViewHide() {
        ((LinearLayout.LayoutParams) getAnchorView().getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
