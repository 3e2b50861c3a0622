/*
 * Shows the outcome of a discount request that arrives as a DiscountResult intent extra: a green
 * congratulations or red sorry title, the result message, and an optional store image loaded with
 * Glide from the image server. Callers use start, which stores the result under the class-name key
 * that initViews reads back. onCreate sets the layout before initActionBar and initViews because
 * both look views up by id. The back arrow and the OK button both just close the screen.
 */
package com.lantazo.discountzone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lantazo.discountzone.model.DiscountResult;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;

import com.bumptech.glide.Glide;

public class DiscountSuccessActivity extends LocalizedActivity implements View.OnClickListener {

    private ImageView backButton, storeImage;
    private TextView actionBarTitle, successTitle, successMessage;
    private Button okButton;
    private DiscountResult discountResult;


    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        actionBarTitle = findViewById(R.id.actionbar_title);
        actionBarTitle.setText(R.string.discount_zone);
    }

    private void initViews() {
        successTitle = findViewById(R.id.success_title_tv);
        successMessage = findViewById(R.id.success_message_tv);
        storeImage = findViewById(R.id.store_profile_image_iv);
        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        // If the intent or its extra is missing, every view keeps its layout defaults, including
        // the image view's visibility.
        Intent intent = getIntent();
        if (intent != null) {
            discountResult = (DiscountResult) intent.getSerializableExtra(DiscountResult.class.getName());

            if (discountResult != null) {

                if (discountResult.isSuccess()) {
                    successTitle.setText(getString(R.string.congrats_txt));
                    successTitle.setTextColor(ContextCompat.getColor(App.getContext(), R.color.green_following_button));
                } else {
                    successTitle.setText(getString(R.string.sorry_txt));
                    successTitle.setTextColor(ContextCompat.getColor(App.getContext(), R.color.rng_red));
                }

                successMessage.setText(discountResult.getMessage());

                // TextUtils.isEmpty is true for both null and "", so either case hides the image
                // instead of requesting the bare base url.
                if (!TextUtils.isEmpty(discountResult.getImageUrl())) {
                    // The result's imageUrl is appended to the image server base, so it is used as
                    // a path under that base rather than a full url.
                    String url = ServerUrls.getImageServerBaseUrl() + discountResult.getImageUrl();
                    storeImage.setVisibility(View.VISIBLE);
                    Glide.with(App.getContext()).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(storeImage);
                } else {
                    storeImage.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void start(Context context, DiscountResult discountResult) {
        Intent intent = new Intent(context, DiscountSuccessActivity.class);
        intent.putExtra(DiscountResult.class.getName(), discountResult);
        // With SINGLE_TOP, if this activity is already on top, the existing instance receives the
        // intent through onNewIntent and no new instance runs initViews.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Both ids fall through to the same finish call, so back and OK behave identically.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
            case R.id.ok_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_success);
        initActionBar();
        initViews();
    }
}
