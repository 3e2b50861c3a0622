/*
 * Shows a single-choice list of albums in an AlertDialog, with its rows supplied by an
 * AlbumAdapter. getDialog stores the adapter and the starting selection in static fields and then
 * returns a new fragment, so it must be called before each show. onCreateDialog reads those
 * fields. Tapping a row records its index, and onDestroyView clears the adapter, which makes a
 * restored instance close itself in onCreate.
 */
package com.lantazo.ring.profile.ui.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class AlbumChoiceDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Static, so every instance shares it; getDialog sets it and onDestroyView clears it.
	 */
	private static AlbumAdapter adapter;

	private static int selectedIndex;

	public static AlbumChoiceDialog getDialog(Context context,
			ArrayList<Album> albums, int currentSelectedIndex,
			boolean isVideoAlbum,
			OnAlbumApplyListener onAlbumApplyListener) {
		adapter = new AlbumAdapter(context, albums, isVideoAlbum,
				onAlbumApplyListener);
		selectedIndex = currentSelectedIndex;
		return new AlbumChoiceDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog restored after its activity was recreated has no albums and no listener of the
		// new activity, so it is closed instead of being shown empty.
		if (adapter == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				R.style.CustomSelectDialog);
		builder.setTitle("Albums");
		// The stored selectedIndex marks the checked row, and each tap comes back to onClick
		// below.
		builder.setSingleChoiceItems(adapter, selectedIndex, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		default:
			// Row taps arrive with a position from 0 up, while the button constants are negative,
			// so only rows reach this branch; the dialog stays open after a tap.
			selectedIndex = which;
			break;
		}
	}

	@Override
	public void onDestroyView() {
		ShareHelper.errorLog("", "onDestroy AlbumCHoiceDialog ");
		adapter = null;
		super.onDestroyView();
	}

	public interface OnAlbumApplyListener {
		void onApply(int position, Object object);
	}
}
