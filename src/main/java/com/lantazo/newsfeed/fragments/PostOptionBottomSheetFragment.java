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
import com.lantazo.model.UserRoleDto;
import com.lantazo.ringagent.R;

/**
 * Bottom sheet asking where shared content goes: the user's own timeline, a friend's timeline
 * (only while posting as the user, not as a page) or a message. The choice goes to the listener
 * and the sheet closes.
 */
public class PostOptionBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface PostOptionListener {
        void friendsTimeLineButtonClicked();

        void ownTimeLineButtonClicked();

        void sendMessageButtonClicked();
    }

    private static final String TAG = "PostOptionBottomSheetFragment";
    private static final String ARG_AS_USER = "asUser";
    private static final int OWN_TIMELINE = 1, FRIENDS_TIMELINE = 2, SEND_MESSAGE = 3;

    private PostOptionListener listener;

    public static void showPostOptionBottomSheetFragment(FragmentActivity activity, PostOptionListener listener, UserRoleDto userRole) {
        PostOptionBottomSheetFragment fragment = new PostOptionBottomSheetFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_AS_USER, userRole == null || userRole.getUserCurrentRole() == 0);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean asUser = getArguments() == null || getArguments().getBoolean(ARG_AS_USER, true);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        addOption(root, getString(R.string.share_to_own_timeline), OWN_TIMELINE);
        if (asUser) {
            addOption(root, getString(R.string.share_to_friends_timeline), FRIENDS_TIMELINE);
        }
        addOption(root, getString(R.string.message), SEND_MESSAGE);
        return root;
    }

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
        dismissAllowingStateLoss();
        if (listener == null) {
            return;
        }
        switch ((Integer) view.getTag()) {
            case OWN_TIMELINE:
                listener.ownTimeLineButtonClicked();
                break;
            case FRIENDS_TIMELINE:
                listener.friendsTimeLineButtonClicked();
                break;
            case SEND_MESSAGE:
                listener.sendMessageButtonClicked();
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
