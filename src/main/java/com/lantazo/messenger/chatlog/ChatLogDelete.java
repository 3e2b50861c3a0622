/*
 * Provides a toolbar overlay for selecting and deleting chat log entries.
 * enableDisableToolbarDeleteOption hands it the listener, the normal delete bar, the app bar and
 * the toolbar, and toggles delete mode. Entering shows this view, hides the delete bar and pins
 * the toolbar; leaving does the reverse and resets the select-all state. Clicks on its icons go to
 * the listener, which does the actual selecting and deleting and is told the new selection state.
 */
package com.lantazo.messenger.chatlog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;

public class ChatLogDelete extends LinearLayout implements View.OnClickListener {
    private ImageView selectAllIcon;
    private AppBarLayout appBarLayout;
    /**
     * True means the next select-all tap selects everything; it is reset to true whenever delete
     * mode ends.
     */
    private boolean allSelected = true;
    private TextView selectedCountText;
    private boolean isDeleteMode;
    private ChatLogSelectionListener listener;
    private RelativeLayout deleteBar;
    private Toolbar toolbar;

    public ChatLogDelete(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The count text starts at 1 as a plain number, while later updates go through the
        // formatted log_selected_count string.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.chat_log_remove, this);
        ImageView removeBtn = findViewById(R.id.back_btn_remove_log);
        removeBtn.setOnClickListener(this);
        ImageView deleteImageView = findViewById(R.id.delete_log);
        deleteImageView.setOnClickListener(this);
        selectAllIcon = findViewById(R.id.select_all_log);
        selectAllIcon.setOnClickListener(this);
        selectedCountText = findViewById(R.id.total_selected_log);
        selectedCountText.setText(String.valueOf(1));
    }

    /**
     * Dereferences toolbar and appBarLayout, so enableDisableToolbarDeleteOption must have
     * supplied them before delete mode is entered or left. Disabling clears the scroll flags and
     * the app bar behavior so the toolbar stays fixed; enabling restores scroll plus enter-always.
     * setLayoutParams is what applies the behavior change.
     */
    private void setScrollAble(boolean enable) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (!enable) {
            params.setScrollFlags(0);
            p.setBehavior(null);
            appBarLayout.setLayoutParams(p);
        } else {
            params.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            p.setBehavior(new AppBarLayout.Behavior());
            appBarLayout.setLayoutParams(p);
        }
    }

    /**
     * Leaves delete mode: hides this view, restores the select-all icon and state, shows the
     * delete bar again and lets the toolbar scroll.
     */
    public void disableDeleteToolBarOption() {
        isDeleteMode = false;
        if (this.getVisibility() == VISIBLE) {
            this.setVisibility(GONE);
        }
        selectAllIcon.setImageResource(R.drawable.select_all_log);
        allSelected = true;
        if (deleteBar != null) {
            deleteBar.setVisibility(View.VISIBLE);
        }
        setScrollAble(true);
    }

    public void enableDeleteToolBarOption() {
        this.setVisibility(VISIBLE);
        isDeleteMode = true;
        if (deleteBar != null) {
            deleteBar.setVisibility(GONE);
        }
        setScrollAble(false);
    }

    /**
     * Stores the collaborators and then flips the mode, so successive calls alternate between
     * entering and leaving delete mode.
     */
    public void enableDisableToolbarDeleteOption(ChatLogSelectionListener listener, RelativeLayout deleteBar,
                                                 AppBarLayout appBarLayout,
                                                 Toolbar toolbar) {
        this.listener = listener;
        this.deleteBar = deleteBar;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        if (!isDeleteMode) {
            enableDeleteToolBarOption();
        } else {
            disableDeleteToolBarOption();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn_remove_log:
                removeView();
                break;

            case R.id.delete_log:
                String title = getContext().getResources().getString(R.string.log_delete_title);
                String message = getContext().getResources().getString(R.string.log_delete_message);
                // With no internet connection, the dialog uses the network-check title and a
                // local-delete message in place of the normal delete confirmation.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    title = getContext().getResources().getString(R.string.check_network);
                    message = getContext().getResources().getString(R.string.log_delete_local);
                }
                // The cancel listener does nothing itself.
                View.OnClickListener actionListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                };
                View.OnClickListener positiveClick = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After the listener deletes, the count shown is reset to 0.
                        if (listener != null) {
                            listener.deleteLog();
                            updateToolBarUI(0);
                        }
                    }
                };
                DialogUtils.showDialogWithDoubleBtn(getContext(),
                        title,
                        message,
                        getContext().getResources().getString(R.string.yes),
                        getContext().getResources().getString(R.string.cancel),
                        positiveClick,
                        actionListener,
                        false);
                break;

            case R.id.select_all_log:
                // Without a listener the tap is ignored. Each tap sends the current allSelected
                // value and then flips it: the first tap sends true and switches the icon to
                // ic_select_false, and the second sends false and restores the icon.
                if (listener != null) {
                    if (allSelected) {
                        selectAllIcon.setImageResource(R.drawable.ic_select_false);
                    } else {
                        selectAllIcon.setImageResource(R.drawable.select_all_log);
                    }
                    listener.isAllSelect(allSelected);
                    allSelected = !allSelected;
                }
                break;
        }
    }

    /**
     * This no-argument overload detaches no child; it ends delete mode and tells the listener to
     * clear the selection.
     */
    public void removeView() {
        disableDeleteToolBarOption();
        if (listener != null) {
            listener.isAllSelect(false);
        }
    }

    /**
     * The count is formatted into the log_selected_count string.
     */
    public void updateToolBarUI(int count) {
        selectedCountText.setText(String.format(getContext().getResources().getString(R.string.log_selected_count), count));
    }
}
