/*
 * Shows a screen with a back button and a title taken from the launching intent. start() puts the
 * title under EXTRA_TITLE_TEXT. In onCreate, loadTitle reads it before initViews writes it into
 * the action bar, so that order is required. The packet listener callbacks are empty, so received
 * packets change nothing here.
 */
package com.lantazo.ringagent.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketListener;

public class IncomeSummaryActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Public, static and non-final; start() and loadTitle must use the same key.
     */
    public static String EXTRA_TITLE_TEXT = "title_text";

    private String title;

    private ImageView backButton;
    private TextView titleView;

    /**
     * When the intent or extra is missing, title stays null and the action bar title is left
     * empty.
     */
    private void loadTitle() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_TITLE_TEXT)) {
            title = intent.getStringExtra(EXTRA_TITLE_TEXT);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(title);
    }

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, IncomeSummaryActivity.class);
        intent.putExtra(EXTRA_TITLE_TEXT, title);
        context.startActivity(intent);
    }


    @Override
    public void onReceivedMessage(Packet packet) {

    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view that reacts; any other click is ignored.
        if (v.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_summary);
        loadTitle();
        initViews();
    }
}
