/*
 * Subclass of BottomSheet with no behavior of its own. Its builder reuses the inherited context,
 * menu resource and listener, but build() returns a BottomSheet2.
 */
package com.lantazo.messenger.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;

/**
 * The same menu sheet, built through its own builder type.
 */
public class BottomSheet2 extends BottomSheet {

    protected BottomSheet2(Context context, Menu menu, DialogInterface.OnClickListener listener) {
        super(context, menu, listener);
    }

    public static class BottomSheetBuilder extends BottomSheet.BottomSheetBuilder {
        public BottomSheetBuilder(Context context) {
            super(context);
        }

        @Override
        public BottomSheet2 build() {
            // The inherited show() calls build(), so show() on this builder also creates and shows
            // a BottomSheet2.
            return new BottomSheet2(context, inflateMenu(context, menuRes), listener);
        }
    }
}
