/*
 * Shows the albums as a single-choice list in an alert dialog and hands the chosen album and its
 * index to a listener when OK is pressed. getInstance fills static fields that onCreateDialog and
 * onClick then read, and setCallBackApply stores the listener the same way, so every instance
 * shares one state and the latest call wins. Call getInstance and setCallBackApply before the
 * dialog is shown.
 */
package com.lantazo.newsfeed.likecomment.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.lantazo.newsfeed.AudioAlbum;
import com.lantazo.newsfeed.adapters.AlbumAdapter;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class AlbumPickerDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    private static ArrayList<AudioAlbum> albums;
    private static AlbumAdapter albumAdapter;
    private static OnAlbumSelectListener selectionCallback;
    /**
     * Index of the checked row; a negative value means no row is checked.
     */
    private static int selectedIndex;

    public static AlbumPickerDialog getInstance(Context context, ArrayList<AudioAlbum> albums, int selected) {

        albumAdapter = new AlbumAdapter(context, albums);
        AlbumPickerDialog.albums = albums;
        selectedIndex = selected;

        return new AlbumPickerDialog();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // OK
                dialogInterface.dismiss();
                // Reports the last tapped row, or the initial index if none was tapped; nothing is
                // reported when no row is selected. The dialog is dismissed before the callback runs.
                if (selectedIndex >= 0) {
                    selectionCallback.onSelectAlbum(albums.get(selectedIndex), selectedIndex);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE: // Cancel
                dialogInterface.cancel();
                break;
            // Row taps arrive with which set to the row's position, zero or more, while the button
            // constants are negative, so the two never collide.
            default:
                selectedIndex = which;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomSelectDialog);

        builder.setTitle("Albums");
        // Passing this makes row taps reach onClick's default branch; the row at selectedIndex
        // starts checked.
        builder.setSingleChoiceItems(albumAdapter, selectedIndex, this);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();

    }

    public void setCallBackApply(OnAlbumSelectListener listener) {
        AlbumPickerDialog.selectionCallback = listener;
    }

    public interface OnAlbumSelectListener {

        public void onSelectAlbum(AudioAlbum audioAlbum, int selectedIndex);

    }
}
