/*
 * Shows a static delivery and cashback screen: it inflates its layout, sets the action bar title
 * and closes itself when the back icon is tapped.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class ProductDeliveryActivity extends LocalizedActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private void setupViews() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.delivery_cashback);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_delivery);
        setupViews();
    }
}
