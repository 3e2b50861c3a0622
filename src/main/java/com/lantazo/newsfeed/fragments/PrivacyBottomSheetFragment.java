/*
 * Shows the privacy choices for a new post and reports the tapped one to a caller's listener. The
 * static show method puts the has-page flag in the arguments and keeps the listener in a plain
 * field before showing the sheet under a fixed tag. onCreateView builds the rows in code, each
 * tagged with an int id, and adds the page row only when the flag is set. onClick closes the sheet
 * and maps the tag to one of the four listener methods. A system-recreated sheet has no listener,
 * and onCreate closes it.
 */
package com.lantazo.newsfeed.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.ringagent.R;

/**
 * Bottom sheet for the privacy of a new post: public, public as the user's page (only when a
 * page exists), friends only and only me. The chosen entry is passed to the listener and the
 * sheet closes.
 */
public class PrivacyBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface PrivacyListener {
        void onPublicPrivacyClick();

        void onPagePublicPrivacyClick();

        void onFrndsOnlyPrivacyClick();

        void onOnlyMePrivacyClick();
    }

    private static final String TAG = "PrivacyBottomSheetFragment";
    private static final String ARG_HAS_PAGE = "hasPage";
    /**
     * Ids used only as row tags inside this sheet; the listener gets a method call for each, never
     * the number itself.
     */
    private static final int PUBLIC = 25, PAGE_PUBLIC = 26, FRIENDS = 15, ONLY_ME = 1;

    private PrivacyListener listener;

    public static void showPrivacyBottomSheetFragment(FragmentActivity activity, PrivacyListener listener, boolean hasPage) {
        PrivacyBottomSheetFragment fragment = new PrivacyBottomSheetFragment();
        Bundle args = new Bundle();
        // The flag travels in the arguments, but the listener is only a field, so the flag
        // survives recreation and the listener does not.
        args.putBoolean(ARG_HAS_PAGE, hasPage);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments or a missing flag mean no page row, leaving three choices.
        boolean hasPage = getArguments() != null && getArguments().getBoolean(ARG_HAS_PAGE, false);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        addOption(root, getString(R.string.feed_privacy_public_str), PUBLIC);
        if (hasPage) {
            // The page row reuses the public label with the page word in parentheses after it.
            addOption(root, getString(R.string.feed_privacy_public_str) + " (" + getString(R.string.page) + ")", PAGE_PUBLIC);
        }
        addOption(root, getString(R.string.feed_privacy_friends_str), FRIENDS);
        addOption(root, getString(R.string.feed_privacy_only_me_str), ONLY_ME);
        return root;
    }

    /**
     * Adds one full-width text row tagged with its id, with 16 sp text and 16 dp padding on every
     * side, for example 48 px at density 3.
     */
    private void addOption(LinearLayout root, String text, int id) {
        float density = getResources().getDisplayMetrics().density;
        TextView option = new TextView(getContext());
        option.setTag(id);
        option.setText(text);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        option.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * density);
        option.setPadding(pad, pad, pad, pad);
        option.setOnClickListener(this);
        root.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        // Closing comes before the listener check, so a tap always closes the sheet; the
        // state-loss variant avoids an exception after the state is saved.
        dismissAllowingStateLoss();
        if (listener == null) {
            return;
        }
        // The tag holds the boxed int from addOption, and each id has its own listener method; an
        // unmatched tag only closes the sheet.
        switch ((Integer) view.getTag()) {
            case PUBLIC:
                listener.onPublicPrivacyClick();
                break;
            case PAGE_PUBLIC:
                listener.onPagePublicPrivacyClick();
                break;
            case FRIENDS:
                listener.onFrndsOnlyPrivacyClick();
                break;
            case ONLY_ME:
                listener.onOnlyMePrivacyClick();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated by the system has lost its listener, so it closes instead of showing.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }
}
