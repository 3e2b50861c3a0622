/*
 * Shows a single celebrity highlight: it reads a CelebrityItem from the launch intent, puts that
 * item's details title in the header, and hosts CelebrityHighLightsFragment with the same item as
 * its argument. The fragment is added only when the FragmentManager has not already restored one
 * into the frame.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantazo.newsfeed.celebrity.highlight.CelebrityHighLightsFragment;
import com.lantazo.newsfeed.celebrity.model.CelebrityItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class RingHighLightActivity extends LocalizedActivity implements View.OnClickListener {

    /**
     * One key is used for both the intent extra and the fragment's arguments, so sender and
     * fragment must read it under this name.
     */
    public static String highlightDtoExtra = "ext_highlight_dto";
    private Intent intent;
    private CelebrityItem highlightDto;
    private FrameLayout backButton;
    private TextView titleText;
    private Fragment highlightFragment;

    private void setupViews() {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.live_title_text);
        titleText.setText(highlightDto.getDetailsTitle().toString());
    }

    private void readIntent() {
        intent = getIntent();
        highlightDto = (CelebrityItem) intent.getSerializableExtra(highlightDtoExtra);
    }

    private void addHighlightFragment() {
        highlightFragment = new CelebrityHighLightsFragment();
        Bundle args = new Bundle();
        args.putSerializable(RingHighLightActivity.highlightDtoExtra, highlightDto);
        highlightFragment.setArguments(args);
        // commitAllowingStateLoss does not throw if the activity's state was already saved; the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.high_lights_frame_layout, highlightFragment, "").commitAllowingStateLoss();
    }

    public static void startRingCelebrityHighLightActivity(Activity activity, CelebrityItem dto) {
        Intent intent = new Intent(activity, RingHighLightActivity.class);
        // With SINGLE_TOP, if this activity is already at the top, Android delivers the intent to
        // that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(highlightDtoExtra, dto);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celebirty_highlight);
        // readIntent must run before setupViews and addHighlightFragment, which both read
        // highlightDto.
        readIntent();
        setupViews();
        // On recreation the FragmentManager restores the earlier fragment into the frame, so
        // adding another only when none is found avoids stacking two copies.
        highlightFragment = getSupportFragmentManager().findFragmentById(R.id.high_lights_frame_layout);
        if (highlightFragment == null) {
            addHighlightFragment();
        }
    }
}
