/*
 * Screen that lists device audio or video files for picking and returns the chosen audio entries
 * to the caller. The extraMediaType intent extra selects the list: 1 loads audio, and 2 loads
 * video and relabels the header. Tapping rows adds or removes items in uploadingAudioMap, keyed by
 * main url. The done button returns the map's values under SONG_LIST_KEY. Tapping the title opens
 * an album picker that starts with an all-audios entry.
 */
package com.lantazo.newsfeed.likecomment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.AudioAlbum;
import com.lantazo.newsfeed.MyAudioListActivity;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.likecomment.picker.AlbumPickerDialog;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Map;

public class RingCommentsMediaListActivity extends MediaSelectBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView doneButton;
    private ImageView titleImage;
    private LinearLayout backSelectionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type;
        // TYPE_SYSTEM_ALERT is not allowed for apps from Android O on, so newer versions use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // The window type is changed only when overlay drawing is allowed; before M there is no
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            getWindow().setType(type);
        }

        setContentView(R.layout.songs_album_recyclelist);

        // Without the extra, pageNumber keeps its inherited value.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(extraMediaType)) {
            pageNumber = getIntent().getIntExtra(extraMediaType, 1);
        }
        //pageNumber = 1 to get="all audios" else 2 to get= "all videos"
        if (pageNumber == 1) {//audioList
            getAudioList();
        } else if (pageNumber == 2) {//videoList
            allAudiosLabel = " All Videos";
            getVideoList();
        }


        initViews();

    }

    private void initViews() {

        toolbar = setupCustomActionBar(this, R.layout.custom_back_song_album);

        albumTitleView = toolbar.findViewById(R.id.actionbar_title);
        titleImage = toolbar.findViewById(R.id.actionbar_title_img);
        titleImage.setVisibility(View.VISIBLE);

        albumTitleView.setText(allAudiosLabel);
        albumTitleView.setCompoundDrawablesWithIntrinsicBounds(2131233410, 0, 0, 0);

        albumTitleView.setOnClickListener(this);

        doneButton = toolbar.findViewById(R.id.btn_done);
        doneButton.setText(getResources().getString(R.string.done));
        // Stays hidden until onItemSelect adds the first item.
        doneButton.setVisibility(View.INVISIBLE);
        backSelectionLayout = toolbar.findViewById(R.id.actionbar_back_selection_LL);
        backSelectionLayout.setOnClickListener(this);

        doneButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.songsalbum_recycler_view);
        recyclerView.setHasFixedSize(true);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                TextView doneBtn = (TextView) view;
                ArrayList audiosLists = new ArrayList<>(uploadingAudioMap.values());


                Intent intent = getIntent();

                // Results are returned only while the button still reads done. With nothing
                // selected, finish runs without setResult, so the caller gets the default
                // cancelled result. Otherwise every mediaMap entry is appended to mediaList.
                if (doneBtn.getText().toString().equals(getResources().getString(R.string.done))) {
                    if (audiosLists.size() > 0) {
                        intent.putExtra(MyAudioListActivity.SONG_LIST_KEY, audiosLists);

                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    for (Map.Entry<String, MediaDTO> entry : mediaMap.entrySet()) {
                        MediaDTO dto = entry.getValue();

                        mediaList.add(dto);
                    }

                }
                break;

            case R.id.actionbar_title: {
                // The picker list is a synthetic all-audios entry with album id -1 and the
                // mediaList size as its count, followed by the loaded albums. Nothing opens when
                // albumList is null or empty.
                if (albumList != null && albumList.size() > 0) {
                    ArrayList<AudioAlbum> temp = new ArrayList<>();
                    temp.clear();

                    AudioAlbum allAudio = new AudioAlbum();
                    allAudio.setAlbumId(-1L);
                    allAudio.setAlbumArtPath("");
                    allAudio.setAlbumTitle(getString(R.string.all_audios_title));
                    allAudio.setTotalSongCount(mediaList.size());

                    temp.add(0, allAudio);
                    temp.addAll(albumList);

                    AlbumPickerDialog albumPickerDialog = AlbumPickerDialog.getInstance(this, temp, selectedAlbumIndex);
                    albumPickerDialog.show(getSupportFragmentManager(), getString(R.string.choic_title));
                    albumPickerDialog.setCallBackApply(new AlbumPickerDialog.OnAlbumSelectListener() {
                        @Override
                        public void onSelectAlbum(AudioAlbum album, int position) {
                            updateOnAlbumSelection(album, position);
                        }
                    });
                }
                break;
            }
            case R.id.actionbar_back_selection_LL: {
                finish();
                break;
            }
        }
    }


    @Override
    public void onItemSelect(View view, int position, boolean isSelect) {


        MediaDTO mediaDTO = mediaList.get(position);
        UploadingAudioItem uploadingMedia = convertMediaDtoToUploadingAudioDto(mediaDTO);


        if (uploadingAudioMap != null) {
            if (isSelect) {
                uploadingAudioMap.put(uploadingMedia.getMainUrl(), uploadingMedia);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                if (uploadingAudioMap.containsKey(uploadingMedia.getMainUrl())) {
                    uploadingAudioMap.remove(uploadingMedia.getMainUrl());
                    doneButton.setVisibility(uploadingAudioMap.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                }
            }

        }
    }


}
