/*
 * Builds and shows the app's pop-up dialogs. Most methods inflate a shared button layout into a
 * plain Dialog with a transparent window and no title bar, fill the title, message and button
 * labels, and then show it. Every button click runs the caller's callback first and then dismisses
 * the dialog. Most methods wrap setup in a try/catch that only logs the error, so a missing view
 * or a bad context still returns a Dialog, which may never have been shown. The permission helpers
 * build on the two-button dialog and send the user to this app's system settings page.
 */
package com.lantazo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

/**
 * Only static members, so the class is never instantiated. Each show method creates a new Dialog
 * and returns it, so the caller holds the only reference needed to dismiss it later.
 */
public class DialogUtils {

    /**
     * Callback for the two-button dialogs. The right method fires for the accept view (tv_turn_on)
     * and the left method fires for the cancel view (tv_cancel). The dialog is dismissed right
     * after either one returns.
     */
    public interface DoubleButtonListener {
        void onRightButtonClick(View v);

        void onLeftButtonClick(View v);
    }

    /**
     * Callback for showPermission. The positive method runs before the settings screen is
     * launched, and the negative method runs when the cancel button is tapped.
     */
    public interface PermissionListener{
        void onPositiveButtonClick();

        void onNegetiveButtonClick();
    }

    /**
     * Receives the raw text of the input field when the submit button is tapped. The text is
     * neither trimmed nor checked, so it may be empty.
     */
    public interface InputListener {
        void onInputSubmitted(String input);
    }

    /**
     * Callback for showDialogWithThreeButton, with one method for each of left_btn, middle_btn and
     * right_btn. Whichever button is tapped, the dialog dismisses after its method returns.
     */
    public interface ThreeButtonListener {
        void onRightButtonClick(View v);

        void onMiddleButtonClick(View v);

        void onLeftButtonClick(View v);
    }

    /**
     * Uses the platform AlertDialog rather than the custom layout. buttonCount chooses the
     * buttons: 0 gives a message only, 1 adds the positive button wired to doWork, and 2 or more
     * also adds a negative button with no listener, which just closes the alert. A null title or
     * an icon_id of 0 leaves that part out.
     */
    public static void showAlert(Activity activity, int buttonCount, String btn1_name, String btn2_name, String title,
                                  int icon_id, String message, DialogInterface.OnClickListener doWork, boolean isCancelAble) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) {
            builder.setTitle(title);
        }
        if (icon_id != 0) {
            builder.setIcon(icon_id);
        }
        builder.setMessage(message);
        // For example, buttonCount 1 shows only btn1_name, and btn2_name is ignored even when it
        // is not null.
        if (buttonCount > 0) {
            builder.setPositiveButton(btn1_name, doWork);
        }
        if (buttonCount > 1) {
            builder.setNegativeButton(btn2_name, null);
        }

        // builder.show() creates and displays the alert in one step. Touch-outside cancel can
        // therefore only be switched off after the dialog is already on screen.
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);

        // Dismisses the alert automatically after three seconds
        if (isCancelAble) {
            // The sleep runs on a new thread, not the caller's, so the three-second wait does not
            // block the thread that showed the alert.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Tapping the right button opens this app's details screen in system settings, where the
     * contact permission can be granted. The left button only closes the dialog. The dialog is not
     * cancelable, so the user must tap one of the two buttons.
     */
    public static Dialog showContactPermission(final Context context) {
        String title = context.getString(R.string.enable_contact);
        String message = context.getString(R.string.contact_permission);
        String leftLabel = context.getString(R.string.cancel);
        String rightLabel = context.getString(R.string.settings);
        DoubleButtonListener mildDoubleButtonListener = new DoubleButtonListener() {
            @Override
            public void onRightButtonClick(View v) {

                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may be a non-Activity
                    // context, and starting an activity from such a context requires a new task.
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A "package" URI holding this app's package name tells
                    // ACTION_APPLICATION_DETAILS_SETTINGS which app's page to open. The name is
                    // read from App.getContext(), not from the passed context.
                    Uri uri = Uri.fromParts("package", App.getContext().getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the settings intent, a short toast is shown instead
                    // and the dialog still closes.
                    ShareHelper.toastShort(context, context.getString(R.string.find_settings));
                }
            }

            @Override
            public void onLeftButtonClick(View v) {

            }
        };

        return showDialogWithDoubleBtn(context, title, message, leftLabel, rightLabel, mildDoubleButtonListener, false);
    }

    /**
     * Same flow as showContactPermission, but for camera and microphone access, and the caller's
     * PermissionListener is told which button was tapped. A null listener is allowed. The dialog
     * then only opens settings or closes.
     */
    public static Dialog showPermission(final Activity activity,
                                            final PermissionListener listener) {
        String title = activity.getString(R.string.enable_access);
        String message = activity.getString(R.string.camera_microphone_per);
        String leftLabel = activity.getString(R.string.cancel);
        String rightLabel = activity.getString(R.string.settings);

        DoubleButtonListener mildDoubleButtonListener = new DoubleButtonListener() {
            @Override
            public void onRightButtonClick(View v) {
                // The listener hears about the positive choice before startActivity runs, so its
                // code runs while the dialog is still showing.
                if (listener != null)
                    listener.onPositiveButtonClick();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", App.getContext().getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }

            @Override
            public void onLeftButtonClick(View v) {
                if (listener != null)
                    listener.onNegetiveButtonClick();
            }
        };

        return showDialogWithDoubleBtn(activity, title, message, leftLabel, rightLabel, mildDoubleButtonListener, false);
    }

    /**
     * Storage variant of the permission prompt. The right button opens this app's settings page
     * and the left button only dismisses. Unlike showContactPermission, startActivity here is not
     * wrapped in a catch for a missing settings activity.
     */
    public static Dialog showExternalSdCardPermission(final Context context) {
        String title = context.getString(R.string.enable_storage);
        String message = context.getString(R.string.sdcard_permission_chat);
        String leftLabel = context.getString(R.string.cancel);
        String rightLabel = context.getString(R.string.settings);
        DoubleButtonListener mildDoubleButtonListener = new DoubleButtonListener() {
            @Override
            public void onRightButtonClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", App.getContext().getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }

            @Override
            public void onLeftButtonClick(View v) {

            }
        };
        return showDialogWithDoubleBtn(context, title, message, leftLabel, rightLabel, mildDoubleButtonListener, false);
    }

    /**
     * Main two-button dialog, used by the permission helpers. Unlike the overload that takes a
     * window type, this one calls show() itself. The last flag goes to setCancelable, so false
     * blocks both the back key and outside taps, and only the two buttons can close it.
     */
    public static Dialog showDialogWithDoubleBtn(final Context context, String title, String message, String leftLabel,
                                                 String rightLabel, final DoubleButtonListener listener, boolean isCancalableOnTouchOutSide) {
        // The dialog is created outside the try block, so the method always returns it, even when
        // setup fails part way through.
        final Dialog dialog = new Dialog(context);
        try {
            // The window feature must be requested before setContentView. Android throws if it is
            // requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            // The layout's image view is hidden because this variant shows text only.
            iv.setVisibility(View.GONE);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            // A null or empty title leaves whatever text the layout gives tv_dialog_title. The
            // view is still made visible, so that layout text shows.
            if ((title != null) && (title.length() > 0)) {
                tvTitle.setText(title);
            }

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0)) {
                tvMsg.setText(message);
            }
            // Gives the message view full width and a height that fits its text, replacing the
            // size set in the layout XML.
            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            // leftLabel always goes to the left cancel view and rightLabel to the right accept view. A
            // null or empty label falls back to the cancel or ok string.
            if ((leftLabel != null) && (leftLabel.length() > 0)) {
                tvCancel.setText(leftLabel);
            }else{
                tvCancel.setText(context.getString(R.string.cancel));
            }
            if ((rightLabel != null) && (rightLabel.length() > 0)) {
                tvAccept.setText(rightLabel);
            }else{
                tvAccept.setText(context.getString(R.string.ok));
            }

            // Each button runs the caller's callback first and then dismisses. If the callback
            // throws, the dismiss call is skipped.
            tvAccept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onRightButtonClick(arg0);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onLeftButtonClick(arg0);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            // Any exception from view lookup or casts ends setup here. It is logged with the
            // "CustomDialog" tag, and the returned dialog may never have been shown.
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Single-button variant of the shared layout. The double-button row is hidden and the
     * single-button row is shown, so only tv_single can close it when isCancalableOnTouchOutSide
     * is false. The message is a CharSequence, so styled text keeps its spans.
     */
    public static Dialog showDialogWithSingleBtn(final Activity activity,String title, CharSequence message, String okLable, final View.OnClickListener listener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(activity);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);
            // Both rows are set explicitly, so the dialog does not depend on which row the layout
            // shows by default.
            RelativeLayout rlDoubleBtn = (RelativeLayout) dialog.findViewById(R.id.rl_double_btn);
            rlDoubleBtn.setVisibility(View.GONE);
            RelativeLayout rlSingleBtn = (RelativeLayout) dialog.findViewById(R.id.rl_single_btn);
            rlSingleBtn.setVisibility(View.VISIBLE);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);
            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvSingle = (TextView) dialog.findViewById(R.id.tv_single);
            // An empty or null label falls back to the ok string from the activity's resources.
            if ((okLable != null) && (okLable.length() > 0))
                tvSingle.setText(okLable);
            else
                tvSingle.setText(activity.getString(R.string.ok));

            // The caller's listener receives the tapped tv_single view. After it returns, the
            // dialog is dismissed.
            tvSingle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClick(view);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Same as showDialogWithSingleBtn but without a title. The title text view is never made
     * visible, and the divider under it is hidden, so the message sits at the top of the card.
     */
    public static Dialog showDialogWithSingleBtnNoTitle(final Activity activity, CharSequence message, String okLable, final View.OnClickListener listener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(activity);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            // This lookup assumes the layout has a title_divider view. If it does not, the call
            // throws, and the catch below skips showing the dialog.
            dialog.findViewById(R.id.title_divider).setVisibility(View.GONE);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);
            RelativeLayout rlDoubleBtn = (RelativeLayout) dialog.findViewById(R.id.rl_double_btn);
            rlDoubleBtn.setVisibility(View.GONE);
            RelativeLayout rlSingleBtn = (RelativeLayout) dialog.findViewById(R.id.rl_single_btn);
            rlSingleBtn.setVisibility(View.VISIBLE);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvSingle = (TextView) dialog.findViewById(R.id.tv_single);
            if ((okLable != null) && (okLable.length() > 0))
                tvSingle.setText(okLable);
            else
                tvSingle.setText(activity.getString(R.string.ok));

            tvSingle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClick(view);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }


    // Builds the dialog without showing it; window type 2 turns it into a system overlay window
    public static Dialog showDialogWithDoubleBtn(final Context context, String title, String message, String leftLabel, String rightLabel,
                                                 final DoubleButtonListener listener, boolean isCancalableOnTouchOutSide, int windowManager)
    {
        // The dialog is set up exactly like the first showDialogWithDoubleBtn, but never shown
        // here, so the caller must call show() on the returned dialog. That lets the window type
        // be changed first.
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            if ((leftLabel != null) && (leftLabel.length() > 0))
                tvCancel.setText(leftLabel);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((rightLabel != null) && (rightLabel.length() > 0))
                tvAccept.setText(rightLabel);
            else
                tvAccept.setText(context.getString(R.string.ok));

            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null)
                        listener.onRightButtonClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null)
                        listener.onLeftButtonClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            // Any windowManager value other than 2 leaves the window as a normal application
            // dialog.
            if (windowManager == 2) {
                int windowType;
                // Android 8.0 (O) and later only allow TYPE_APPLICATION_OVERLAY for app overlay
                // windows, while earlier releases use TYPE_SYSTEM_ERROR. Android shows either type
                // only when the app holds the draw-over-other-apps permission.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                else
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                // The window type has to be set before the dialog is shown, which is why this
                // overload leaves show() to the caller.
                dialog.getWindow().setType(windowType);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        // The dialog is returned configured but unshown, even when setup succeeded.
        return dialog;
    }

    /**
     * Overload that takes two plain View.OnClickListeners instead of a DoubleButtonListener, plus
     * a CharSequence message. cancelListener goes with the left tv_cancel view and okListener with
     * the right tv_turn_on view. Either one may be null, and the button then just dismisses.
     */
    public static Dialog showDialogWithDoubleBtn(final Context context, String title, CharSequence message, String leftLabel, String rightLabel,
                                                 final View.OnClickListener cancelListener , final View.OnClickListener okListener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            if ((leftLabel != null) && (leftLabel.length() > 0))
                tvCancel.setText(leftLabel);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((rightLabel != null) && (rightLabel.length() > 0))
                tvAccept.setText(rightLabel);
            else
                tvAccept.setText(context.getString(R.string.ok));

            // okListener runs before the dismiss, so it can still read state from the dialog's
            // views.
            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (okListener != null)
                        okListener.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Two-button dialog whose message is parsed as HTML before display, so tags such as <b> become
     * styled text instead of literal characters. The cancel label goes to the left view and the ok
     * label to the right view, and DoubleButtonListener receives the clicks as in the plain
     * variant.
     */
    public static Dialog showDialogWithDoubleBtnHtmlFormattedMessage(final Context context, String title, String message, String cancelLable, String okLable,
                                                 final DoubleButtonListener listener, boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            // Only a non-empty message is parsed. A null or empty one leaves the layout's default
            // message text.
            if ((message != null) && (message.length() > 0))
                tvMsg.setText(Html.fromHtml(message));

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            if ((cancelLable != null) && (cancelLable.length() > 0))
                tvCancel.setText(cancelLable);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((okLable != null) && (okLable.length() > 0))
                tvAccept.setText(okLable);
            else
                tvAccept.setText(context.getString(R.string.ok));

            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null)
                        listener.onRightButtonClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null)
                        listener.onLeftButtonClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Two-button dialog without a title. The title view keeps the layout's visibility, which this
     * method never changes, and the divider is hidden. The left listener goes with tv_cancel and
     * the right listener with tv_turn_on.
     */
    public static Dialog showDialogWithDoubleBtnNoTitle(final Context context, CharSequence message, String leftLabel,
                                                        String rightLabel, final View.OnClickListener leftBtnLister, final View.OnClickListener rightBtnLister,
                                                        boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            // The divider is hidden because there is no title above it to separate from the
            // message.
            dialog.findViewById(R.id.title_divider).setVisibility(View.GONE);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            if ((leftLabel != null) && (leftLabel.length() > 0))
                tvCancel.setText(leftLabel);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((rightLabel != null) && (rightLabel.length() > 0))
                tvAccept.setText(rightLabel);
            else
                tvAccept.setText(context.getString(R.string.ok));

            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (rightBtnLister != null)
                        rightBtnLister.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (leftBtnLister != null)
                        leftBtnLister.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Uses its own three-button layout. The title and its divider are shown only when a title is
     * given; otherwise they keep the layout's visibility. Any of the three buttons runs its
     * ThreeButtonListener method and then dismisses.
     */
    public static Dialog showDialogWithThreeBtn(final Context context, String title, String message, String labelLeft, String labelMiddle,
                                                String labelRight, final ThreeButtonListener listener, boolean isCancelableOnTouchOutside) {
        final Dialog dialog = new Dialog(context);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_dialog_with_three_button_layout);
            dialog.setCancelable(isCancelableOnTouchOutside);

            TextView tvDialogTitle = dialog.findViewById(R.id.tv_dialog_title);
            View titleDivider = dialog.findViewById(R.id.title_divider);
            // When the title is null or empty, neither the title nor the divider is changed.
            // Whether they appear then depends only on the layout XML.
            if (title != null && title.length() > 0) {
                tvDialogTitle.setText(title);
                tvDialogTitle.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            }

            TextView tvMsg = dialog.findViewById(R.id.tv_message);
            if (message != null && message.length() > 0)
                tvMsg.setText(message);

            TextView tvLeft = dialog.findViewById(R.id.left_btn);
            TextView tvMiddle = dialog.findViewById(R.id.middle_btn);
            TextView tvRight = dialog.findViewById(R.id.right_btn);

            // Unlike the two-button dialogs, an empty or null label has no string-resource
            // fallback. The button simply keeps the text set in the layout.
            if (!TextUtils.isEmpty(labelLeft))
                tvLeft.setText(labelLeft);

            if (!TextUtils.isEmpty(labelMiddle))
                tvMiddle.setText(labelMiddle);

            if (!TextUtils.isEmpty(labelRight))
                tvRight.setText(labelRight);

            tvLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null) {
                        listener.onLeftButtonClick(arg0);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            tvMiddle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null) {
                        listener.onMiddleButtonClick(arg0);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            tvRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null) {
                        listener.onRightButtonClick(arg0);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Despite the method name, whether the dialog can be cancelled is still decided by the flag.
     * The flag also controls whether the buttons close the dialog. With false, the dialog stays
     * open after a tap, and the caller must dismiss the returned Dialog.
     */
    public static Dialog showNonCancelableDialogWithDoubleBtn(final Context context, String title, CharSequence message, String leftLabel, String rightLabel,
                                                              final View.OnClickListener cancelListener , final View.OnClickListener okListener , final boolean isCancalableOnTouchOutSide)
    {
        final Dialog dlogBox = new Dialog(context);
        try
        {
            dlogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Uses the dialog_with_two_button layout. Unlike the other two-button methods, it has
            // no image view to hide.
            dlogBox.setContentView(R.layout.dialog_with_two_button);
            dlogBox.setCancelable(isCancalableOnTouchOutSide);

            TextView tvTitle = (TextView) dlogBox.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dlogBox.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dlogBox.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dlogBox.findViewById(R.id.tv_cancel);

            if ((leftLabel != null) && (leftLabel.length() > 0))
                tvCancel.setText(leftLabel);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((rightLabel != null) && (rightLabel.length() > 0))
                tvAccept.setText(rightLabel);
            else
                tvAccept.setText(context.getString(R.string.ok));

            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (okListener != null)
                        okListener.onClick(arg0);
                    // With isCancalableOnTouchOutSide false, okListener runs but the dialog stays
                    // up. This lets the caller check the result and keep the dialog open.
                    if(isCancalableOnTouchOutSide && dlogBox!=null)
                        dlogBox.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    // The cancel button follows the same rule: it dismisses only when the flag is
                    // true, so a non-cancelable dialog stays until the caller closes it.
                    if(isCancalableOnTouchOutSide && dlogBox != null)
                        dlogBox.dismiss();
                }
            });
            dlogBox.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dlogBox;
    }

    /**
     * Its setup and wiring match the View.OnClickListener overload of showDialogWithDoubleBtn,
     * except that the message is a String. The left listener goes with tv_cancel and the right
     * with tv_turn_on, and each tap dismisses.
     */
    public static Dialog showDigitsDialogWithDoubleBtn(final Context context, String title, String message, String leftLabel, String rightLabel,
                                                       final View.OnClickListener cancelListener , final View.OnClickListener okListener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            if ((leftLabel != null) && (leftLabel.length() > 0))
                tvCancel.setText(leftLabel);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((rightLabel != null) && (rightLabel.length() > 0))
                tvAccept.setText(rightLabel);
            else
                tvAccept.setText(context.getString(R.string.ok));

            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (okListener != null)
                        okListener.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Text-input dialog with a single submit button, using the mail dialog layout. The field gets
     * the optional hint, pre-filled text and input type. Tapping the button hands the current text
     * to InputListener and closes the dialog.
     */
    public static Dialog showDialogWithInputAndSingleBtn(final Context context, String title, String hint, String pre_body, int inputType, String leftLabel,
                                                         final InputListener listener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.ringbit_agent_mail_dialog_box);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogWithETTitleBarTV);

            if (!TextUtils.isEmpty(title))
                tvTitle.setText(title);

            final EditText etInput = (EditText) dialog.findViewById(R.id.dialogWithETInputET);

            if (!TextUtils.isEmpty(hint))
                etInput.setHint(hint);

            // Pre-filled text puts the cursor at its end. For example, a pre_body of "abc" calls
            // setSelection(3), so new typing appends instead of starting before the text.
            if (!TextUtils.isEmpty(pre_body)){
                etInput.setText(pre_body);
                etInput.setSelection(pre_body.length());
            }

            // The input type is applied after the text is set, so the pre-filled value is kept
            // even for restricted types such as numbers.
            etInput.setInputType(inputType);

            TextView tvBtnLeft = (TextView) dialog.findViewById(R.id.dialogWithETBtnLeft);
            TextView tvBtnRight = (TextView) dialog.findViewById(R.id.dialogWithETBtnRight);
            tvBtnLeft.setVisibility(View.VISIBLE);
            // Only the left view acts as the submit button here. The right view is removed from
            // the layout with GONE.
            tvBtnRight.setVisibility(View.GONE);

            // The fallback label uses R.string.Ok, a different resource from the R.string.ok used
            // by the dialogs built on the shared button layout.
            if (!TextUtils.isEmpty(leftLabel))
                tvBtnLeft.setText(leftLabel);
            else
                tvBtnLeft.setText(context.getResources().getString(R.string.Ok));

            tvBtnLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (listener != null)
                        listener.onInputSubmitted(etInput.getText().toString());
                    // The isShowing check means a dismiss on a dialog that is already closed is
                    // skipped.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Input dialog with two buttons. The left view cancels through a plain View.OnClickListener,
     * and the right view submits the field's text through InputListener. Hint, pre-filled text and
     * input type work as in showDialogWithInputAndSingleBtn.
     */
    public static Dialog showDialogWithInputAndDoubleBtn(final Context context, String title, String hint, String pre_body, int inputType, String leftLabel, String rightLabel,
                                                     final View.OnClickListener cancelListener ,final InputListener okListener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.ringbit_agent_mail_dialog_box);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogWithETTitleBarTV);

            if (!TextUtils.isEmpty(title))
                tvTitle.setText(title);

            final EditText etInput = (EditText) dialog.findViewById(R.id.dialogWithETInputET);

            if (!TextUtils.isEmpty(hint))
                etInput.setHint(hint);

            if (!TextUtils.isEmpty(pre_body)){
                etInput.setText(pre_body);
                etInput.setSelection(pre_body.length());
            }

            etInput.setInputType(inputType);

            TextView tvBtnLeft = (TextView) dialog.findViewById(R.id.dialogWithETBtnLeft);
            TextView tvBtnRight = (TextView) dialog.findViewById(R.id.dialogWithETBtnRight);
            tvBtnLeft.setVisibility(View.VISIBLE);
            // Both views are made visible, unlike the single-button version that hides the right
            // view.
            tvBtnRight.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(leftLabel))
                tvBtnLeft.setText(leftLabel);
            else
                tvBtnLeft.setText(context.getResources().getString(R.string.cancel));

            if (!TextUtils.isEmpty(rightLabel))
                tvBtnRight.setText(rightLabel);
            else
                tvBtnRight.setText(context.getResources().getString(R.string.Ok));

            // The text is read at the moment of the tap, so the listener gets what is in the field
            // then, including an empty string.
            tvBtnRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (okListener != null)
                        okListener.onInputSubmitted(etInput.getText().toString());
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });

            tvBtnLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Two-button dialog that also takes the platform cancel and dismiss listeners.
     * onCancelListener fires only when the back key or an outside tap cancels a cancelable dialog.
     * dismissListener fires on every close, including those caused by the button handlers below.
     */
    public static Dialog showDialogWithDoubleBtnWithCancelListener(final Context context, String title, CharSequence message, String leftLabel, String rightLabel,
                                                                   final View.OnClickListener cancelListener , final View.OnClickListener okListener ,
                                                                   boolean isCancelableOnTouchOutSide, DialogInterface.OnDismissListener dismissListener,
                                                                   DialogInterface.OnCancelListener onCancelListener)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.video_call_dialog_with_button);
            dialog.setCancelable(isCancelableOnTouchOutSide);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_dialog);
            iv.setVisibility(View.GONE);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvMsg.setLayoutParams(param);

            final TextView tvAccept = (TextView) dialog.findViewById(R.id.tv_turn_on);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            if ((leftLabel != null) && (leftLabel.length() > 0))
                tvCancel.setText(leftLabel);
            else
                tvCancel.setText(context.getString(R.string.cancel));

            if ((rightLabel != null) && (rightLabel.length() > 0))
                tvAccept.setText(rightLabel);
            else
                tvAccept.setText(context.getString(R.string.ok));

            tvAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (okListener != null)
                        okListener.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            // Both listeners are attached before show(), so they cover the dialog's whole time on
            // screen. Null clears them.
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }


    /**
     * Phone-number dialog whose country dial code and name start from CountryPicker's default. The
     * code and name views open a country chooser, and the submit button hands over the chosen dial
     * code joined to the typed number.
     */
    public static Dialog showMobileNumberDialogWithInputAndSingleBtn(final Context context, String title, String pre_body, int inputType, String leftLabel,
                                                                     final InputListener listener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.ringbit_agent_phone_number_dialog_box);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogWithETTitleBarTV);

            if (!TextUtils.isEmpty(title))
                tvTitle.setText(title);

            final TextView countryName = (TextView) dialog.findViewById(R.id.txt_view_country_name);
            final EditText countryCode = (EditText) dialog.findViewById(R.id.countryDialCode);
            // Three views work together: the country name label, the dial-code field and the
            // number field. Only the number field receives pre_body and inputType.
            final EditText etInput = (EditText) dialog.findViewById(R.id.phoneEditText);

            if (!TextUtils.isEmpty(pre_body)){
                etInput.setText(pre_body);
                etInput.setSelection(pre_body.length());
            }

            etInput.setInputType(inputType);

            TextView tvBtnLeft = (TextView) dialog.findViewById(R.id.dialogWithETBtnLeft);
            TextView tvBtnRight = (TextView) dialog.findViewById(R.id.dialogWithETBtnRight);
            tvBtnLeft.setVisibility(View.VISIBLE);
            tvBtnRight.setVisibility(View.GONE);

            // The context is cast to Activity here. A non-Activity context throws before show(),
            // the catch logs it, and an unshown dialog is returned.
            final CountryInfo countryInfo = CountryPicker.getDefaultCountryDto("CustomDialog", (Activity) context);
            countryCode.setText(countryInfo.getCountryCode());
            countryName.setText(countryInfo.getCountryName());

            View.OnClickListener onClickCountryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The chooser callback updates both the visible views and countryInfo, because
                    // submit reads the dial code from countryInfo and not from the code field.
                    CountryPicker.chooseCountry("CustomDialog", (Activity) context , true, new CountryPicker.OnCountryChoiceListener() {
                        @Override
                        public void onCountryCoice(String countryDialCode, String name, String flagImage, String countryShortCode)
                        {
                            countryName.setText(name);
                            countryCode.setText(countryDialCode);
                            // countryInfo is final but mutable. Updating its fields in place keeps
                            // it the single record of the selection that the submit handler reads
                            // later.
                            countryInfo.setCountryCode(countryDialCode);
                            countryInfo.setCountryName(name);
                            countryInfo.setCountryFlagImage(flagImage);
                            countryInfo.setCountryShortCode(countryShortCode);
                        }
                    });
                }
            };
            countryCode.setOnClickListener(onClickCountryListener);
            countryName.setOnClickListener(onClickCountryListener);

            if (!TextUtils.isEmpty(leftLabel))
                tvBtnLeft.setText(leftLabel);
            else
                tvBtnLeft.setText(context.getResources().getString(R.string.Ok));

            tvBtnLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Submit joins the dial code and the typed digits with no separator. For
                    // example, a dial code "+44" and typed "123" give "+44123". Changes typed into
                    // the code field itself are not used.
                    if (listener != null)
                        listener.onInputSubmitted(countryInfo.getCountryCode() + etInput.getText().toString());
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Builds a one-button dialog from its own layout. Unlike most methods here, it has no
     * try/catch, so a setup error reaches the caller. Both cancel flags are set from the same
     * argument.
     */
    public static Dialog showDialogWithOneBtn(Activity at, String title_message, String msg, String button_lable,
                                              final View.OnClickListener listener , boolean isCancalableOnTouchOutSide)
    {
        final Dialog dialog = new Dialog(at);
        // setCanceledOnTouchOutside is set as well as setCancelable, so with true both an outside
        // tap and the back key close the dialog.
        dialog.setCancelable(isCancalableOnTouchOutSide);
        dialog.setCanceledOnTouchOutside(isCancalableOnTouchOutSide);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.custom_dialog_with_one_btn_layout);
        final TextView tvTitle = (TextView) dialog.findViewById(R.id.custom_dialog_one_title_tv);
        final TextView tvMsg = (TextView) dialog.findViewById(R.id.custom_dialog_one_msg_tv);
        final TextView tvMiddle = (TextView) dialog.findViewById(R.id.custom_dialog_one_middle_tv);

        // Only null is skipped here. An empty string replaces the layout text with nothing, unlike
        // the length checks in the other methods.
        if (title_message != null)
        {
            tvTitle.setText(title_message);
        }
        if (msg != null)
        {
            tvMsg.setText(msg);
        }
        if (button_lable != null)
        {
            tvMiddle.setText(button_lable);
        }

        tvMiddle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onClick(v);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

            }
        });
        // The dialog is shown and returned. An exception thrown above skips both steps.
        dialog.show();
        return dialog;
    }

    /**
     * Offers block and report actions. Each runs its listener and then closes the dialog. The
     * cancel view closes the dialog and also finishes the host activity, so leaving without acting
     * leaves the screen too.
     */
    public static Dialog showProfileUnavailableDialog(final Activity mActivity, String title, final View.OnClickListener blockListeber,
                                                      final View.OnClickListener reportListener, boolean isCancellableOnTouchOutside)
    {
        final Dialog dialog = new Dialog(mActivity);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.profile_unavailable_ui);
            dialog.setCancelable(isCancellableOnTouchOutside);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.VISIBLE);

            if ((title != null) && (title.length() > 0))
                tvTitle.setText(title);

            RelativeLayout blockBtn = (RelativeLayout) dialog.findViewById(R.id.block_btn);
            RelativeLayout reportBtn = (RelativeLayout) dialog.findViewById(R.id.report_user);

            blockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blockListeber != null)
                        blockListeber.onClick(v);
                    // The dismiss depends on mActivity being non-null as well as on the dialog.
                    if (dialog != null && mActivity != null)
                        dialog.dismiss();
                }
            });

            reportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportListener != null)
                        reportListener.onClick(v);
                    if (dialog != null && mActivity != null)
                        dialog.dismiss();
                }
            });

            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // finish() is called before dismiss(), so the activity's closing starts first
                    // and the dialog is then taken down with it.
                    if (dialog != null && mActivity != null) {
                        mActivity.finish();
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e)
        {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }

    /**
     * Same idea as the other showDialogWithSingleBtnNoTitle, but with a caller-chosen layout. That
     * layout must contain title_divider, rl_single_btn, tv_message and tv_single. If any is
     * missing, the lookup throws and the dialog is never shown.
     */
    public static Dialog showDialogWithSingleBtnNoTitle(final Context context, @LayoutRes int layoutId, CharSequence message, String okLable, final View.OnClickListener listener , boolean isCancalableOnTouchOutSide, boolean showDivider)
    {
        final Dialog dialog = new Dialog(context);
        try
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(layoutId);
            dialog.setCancelable(isCancalableOnTouchOutSide);
            // showDivider decides whether the title divider stays visible, so a layout can keep it
            // as a rule above the message.
            dialog.findViewById(R.id.title_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
            RelativeLayout rlSingleBtn = (RelativeLayout) dialog.findViewById(R.id.rl_single_btn);
            rlSingleBtn.setVisibility(View.VISIBLE);

            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_message);

            // The message view keeps the layout's own size, because this variant, unlike the
            // others, sets no layout params on it.
            if ((message != null) && (message.length() > 0))
                tvMsg.setText(message);

            final TextView tvSingle = (TextView) dialog.findViewById(R.id.tv_single);
            if ((okLable != null) && (okLable.length() > 0))
                tvSingle.setText(okLable);
            else
                tvSingle.setText(context.getString(R.string.ok));

            tvSingle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClick(view);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            ShareHelper.printStackTrace("CustomDialog", e);
        }
        return dialog;
    }
}
