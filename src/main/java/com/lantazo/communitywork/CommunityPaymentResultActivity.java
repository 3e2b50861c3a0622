/*
 * Confirmation screen after a community payment: it reads the job type, labels its single button
 * to match, and on tap opens CommunityWorkMainActivity for that job type and closes itself.
 */
package com.lantazo.communitywork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class CommunityPaymentResultActivity extends LocalizedActivity implements View.OnClickListener {

    private Button goButton;
    /**
     * Defaults to 0 when the extra is missing, which selects the community work label.
     */
    private int jobType;

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_main_job_type")) {
                jobType = intent.getIntExtra("extra_main_job_type", 0);
            }
        }
    }

    private void bindViews() {
        goButton = findViewById(R.id.btn_go_to_community_page);
        // Job type 0 is community work, 1 is NRB
        if (jobType == 0) {
            goButton.setText(App.getContext().getString(R.string.com_work_go_back_txt));
        } else if (jobType == 1) {
            goButton.setText(App.getContext().getString(R.string.com_work_go_back_nrb_txt));
        }
        goButton.setOnClickListener(this);
    }

    public static void start(Context context, int jobType) {
        Intent intent = new Intent(context, CommunityPaymentResultActivity.class);
        intent.putExtra("extra_main_job_type", jobType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_to_community_page: {
                CommunityWorkMainActivity.start(CommunityPaymentResultActivity.this, jobType);
                // Finishing after the start keeps this result screen from coming back when the
                // user presses back from the main screen.
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_payment_result);
        readExtras();
        bindViews();
    }
}
