/*
 * Shows a single image loaded from a URL under a simple action bar, with the title and the URL
 * taken from intent extras that startActivity sets.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ImageUtils.setImageAsTarget;

public class OpenImgFromURLActivity extends LocalizedActivity {

    private ImageView backButton, moreOptionView;
    ImageView urlImageView;
    String url = "";
    String activity_title = "";
    private TextView titleView;

    private void setupActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(R.id.actionbar_title);
        // A null or empty title leaves the layout's default title text in place.
        if (!TextUtils.isEmpty(activity_title))
            titleView.setText(activity_title);

        moreOptionView = findViewById(R.id.walletMoreOptionIV);
        // INVISIBLE rather than GONE, so the unused icon keeps its space in the action bar.
        moreOptionView.setVisibility(View.INVISIBLE);
    }

    private void bindImageView() {
        urlImageView = findViewById(R.id.loadUrl_img_view);
    }

    private void loadImage(String imageUrl) {
        setImageAsTarget(imageUrl, urlImageView, R.drawable.default_cover_image_small);
    }

    public static void startActivity(Activity activity, String activity_title, String url) {
        Intent intent = new Intent(activity, OpenImgFromURLActivity.class);
        intent.putExtra("extActivityTitle", activity_title);
        intent.putExtra("extUrl", url);
        activity.startActivity(intent);
        // The slide animation replaces the default transition for this launch only.
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_img_from_u_r_l);

        // The extras are read before setupActionBar because it uses activity_title, and
        // bindImageView must run before loadImage, which needs urlImageView.
        url = getIntent().getStringExtra("extUrl");
        activity_title = getIntent().getStringExtra("extActivityTitle");
        debugLog("OpenImgFromURLActivity", "activity_title " + activity_title + " | url " + url);

        setupActionBar();
        bindImageView();
        loadImage(url);
    }


}
