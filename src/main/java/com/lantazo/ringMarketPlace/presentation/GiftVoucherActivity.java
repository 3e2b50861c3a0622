/*
 * Shows the gift card screen: it inflates its layout, sets the action bar title to the gift card
 * string and closes itself when the back icon is tapped.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class GiftVoucherActivity extends LocalizedActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private void setupViews() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.gift_card);
    }

    @Override
    public void onClick(View view) {
        // The back icon is the only view wired to this listener, and finish closes the screen.
        if (view.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_voucher);
        setupViews();
    }
}
