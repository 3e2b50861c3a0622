/*
 * Shows a menu resource as a dialog pinned full-width to the bottom of the screen. The builder
 * inflates the menu into a MenuBuilder and passes it with the listener to the constructor.
 * onCreate builds an empty scrolling list once. Each later onStart fills that list with one text
 * row per visible item, so onCreate must run before the rows are filled.
 */
package com.lantazo.messenger.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Menu sheet at the bottom of the screen. The rows are the visible items of a menu resource,
 * read when the sheet is shown, so items may be hidden, renamed or given icons after build().
 * Tapping an enabled row dismisses the sheet and reports the item id to the listener as "which".
 */
public class BottomSheet extends Dialog {

    private final Menu menu;
    /**
     * May be null; rows then only dismiss the sheet.
     */
    private DialogInterface.OnClickListener listener;
    /**
     * Set only in onCreate; fillRows relies on it already existing.
     */
    private LinearLayout itemList;

    protected BottomSheet(Context context, Menu menu, DialogInterface.OnClickListener listener) {
        super(context);
        this.menu = menu;
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScrollView scrollView = new ScrollView(getContext());
        itemList = new LinearLayout(getContext());
        itemList.setOrientation(LinearLayout.VERTICAL);
        itemList.setBackgroundColor(Color.WHITE);
        scrollView.addView(itemList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background drops the dialog's default frame, so only the
            // white list shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Applied after setContentView so the width fills the screen and the height wraps the
            // rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are rebuilt on every start, so changes made to the menu after build() or between
        // shows appear.
        fillRows();
    }

    private void fillRows() {
        // Clears the rows of an earlier show; without this a second show would list every item
        // twice.
        itemList.removeAllViews();
        float density = getContext().getResources().getDisplayMetrics().density;
        // Pixels are cut down from dp by the int cast: at density 2.0, padH is 40 and padV is 28;
        // at 1.5, they are 30 and 21.
        int padH = (int) (20 * density);
        int padV = (int) (14 * density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // An empty menu, or one whose items are all hidden, gives an empty sheet.
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(item.isEnabled() ? Color.DKGRAY : Color.GRAY);
            row.setPadding(padH, padV, padH, padV);
            row.setGravity(Gravity.CENTER_VERTICAL);
            Drawable icon = item.getIcon();
            if (icon != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                // The gap between icon and text reuses the horizontal padding.
                row.setCompoundDrawablePadding(padH);
            }
            // Disabled rows get no click handler, so tapping them does nothing.
            if (item.isEnabled()) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            // The listener gets this sheet and the menu item id, not the row's
                            // position in the list.
                            listener.onClick(BottomSheet.this, item.getItemId());
                        }
                    }
                });
            }
            itemList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public String toString() {
        // The count includes hidden items.
        return "BottomSheet{" + menu.size() + " items}";
    }

    static Menu inflateMenu(Context context, int menuRes) {
        MenuBuilder menuBuilder = new MenuBuilder(context);
        // A builder whose sheet() was never called keeps menuRes at 0, which gives an empty menu.
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menuBuilder);
        }
        return menuBuilder;
    }

    /**
     * new BottomSheetBuilder(context).sheet(R.menu.x).listener(l).build(), then show().
     */
    public static class BottomSheetBuilder {
        /**
         * Protected so a subclass builder can construct its own sheet type from the same settings.
         */
        protected final Context context;
        protected int menuRes;
        protected DialogInterface.OnClickListener listener;

        public BottomSheetBuilder(Context context) {
            this.context = context;
        }

        public BottomSheetBuilder sheet(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public BottomSheetBuilder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet build() {
            // Each call inflates a fresh menu, so sheets built from one builder never share a
            // menu.
            return new BottomSheet(context, inflateMenu(context, menuRes), listener);
        }

        /**
         * Builds and shows in one step, and returns the sheet so the caller can dismiss it later.
         */
        public BottomSheet show() {
            BottomSheet sheet = build();
            sheet.show();
            return sheet;
        }
    }

    /**
     * Adds nothing to BottomSheetBuilder; it is the same builder under a shorter name.
     */
    public static class Builder extends BottomSheetBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
