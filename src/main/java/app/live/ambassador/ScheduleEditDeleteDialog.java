/*
 * Offers edit, delete and cancel rows in a bottom sheet for one live schedule, passed in as a
 * serializable argument. showScheduleEditDeleteFragment builds and shows the sheet. onCreateView
 * resolves the activity, reads the user table id and the schedule, and binds the three rows to
 * onClick. Edit opens CreateLiveScheduleActivity with the schedule. Delete, when online, opens a
 * yes/no confirmation and closes the sheet, and only a yes sends the delete request.
 */
package app.live.ambassador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.friends.UserHelper;
import app.live.request.LiveStreamRequests;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.live.ui.activity.CreateLiveScheduleActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

public class ScheduleEditDeleteDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private static String TAG = "ScheduleEditDeleteFragment";

    /**
     * Read from UserHelper in onCreateView and sent along with the delete request.
     */
    private long userTableId;
    private Activity activity;

    private Bundle arguments;


    private LinearLayout editHolder, editCancelHolder, editDeleteHolder;

    private Intent editIntent;

    private LiveScheduleDateDto scheduleDate;

    private TextView editText, deleteText;

    /**
     * Does nothing without an activity. The buttons are labelled no on the left and yes on the
     * right. Only the right one sends the delete request, with the schedule's UTC time and the
     * user table id. The confirmation is built on the activity, not on this sheet.
     */
    private void showDeleteConfirm() {

        if (activity == null) {
            return;
        }

        DialogUtils.DoubleButtonListener doubleButtonListener = new DialogUtils.DoubleButtonListener() {
            @Override
            public void onRightButtonClick(View btn) {
                LiveStreamRequests.sendDeleteLiveScheduleRequest(scheduleDate.getUtcTime(), userTableId, false);
            }

            @Override
            public void onLeftButtonClick(View btn) {
            }
        };


        Dialog requestDialog;
        requestDialog = DialogUtils.showDialogWithDoubleBtn(
                activity,
                activity.getString(R.string.delete_schedule),
                activity.getString(R.string.delete_schedule_message),
                activity.getString(R.string.no),
                activity.getString(R.string.yes),
                doubleButtonListener, false);
        requestDialog.show();
    }

    private void closeDialog() {
        dismiss();
    }


    /**
     * scheduleDate stays null if the key is missing or the cast throws; the exception is only
     * printed.
     */
    private void readArguments() {
        arguments = getArguments();
        if (arguments.containsKey(CreateLiveScheduleActivity.EXTRA_DATE_DTO)) {
            try {
                scheduleDate = (LiveScheduleDateDto) arguments.getSerializable(CreateLiveScheduleActivity.EXTRA_DATE_DTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initUI(View view) {
        editCancelHolder = (LinearLayout) view.findViewById(R.id.edit_comment_cancel_holder);
        editCancelHolder.setOnClickListener(this);

        editDeleteHolder = (LinearLayout) view.findViewById(R.id.edit_comment_delete_holder);
        editDeleteHolder.setOnClickListener(this);

        editHolder = (LinearLayout) view.findViewById(R.id.edit_comment_holder);
        editHolder.setOnClickListener(this);

        editText = (TextView) view.findViewById(R.id.edit_comment);
        deleteText = (TextView) view.findViewById(R.id.delete_comment);

        editText.setText(getString(R.string.edit_schedule));
        deleteText.setText(getString(R.string.delete_schedule));

    }


    /**
     * The given activity must be a FragmentActivity, since the cast is needed for its support
     * FragmentManager.
     */
    public static void showScheduleEditDeleteFragment(Activity activity, LiveScheduleDateDto scheduleDateDto) {
        Bundle args = new Bundle();
        ScheduleEditDeleteDialog fragment = new ScheduleEditDeleteDialog();
        args.putSerializable(CreateLiveScheduleActivity.EXTRA_DATE_DTO, scheduleDateDto);
        fragment.setArguments(args);
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_edit_delete_popup_dialog, container, false);

        if (activity == null) {
            // The activity must be resolved before UserHelper uses it below.
            activity = getActivity();
        }

        userTableId = UserHelper.getInstance(activity).getUserTableId();
        readArguments();
        initUI(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_comment_cancel_holder:
                closeDialog();
                break;
            case R.id.edit_comment_delete_holder:
                // When offline, only a toast is shown and the sheet stays open.
                if (NetworkUtils.isConnectedToInternet(activity)) {
                    showDeleteConfirm();
                    closeDialog();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.edit_comment_holder:
                editIntent = new Intent(activity, CreateLiveScheduleActivity.class);
                editIntent.putExtra(CreateLiveScheduleActivity.EXTRA_DATE_DTO, scheduleDate);
                // SINGLE_TOP reuses CreateLiveScheduleActivity if it is already at the top of the
                // task, rather than stacking a new copy.
                editIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(editIntent);
                closeDialog();
                break;
        }
    }
}
