/*
 * Shows the activity_new_investment_summery layout and does nothing beyond inflating it.
 */
package com.lantazo.investmentnew;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantazo.ringagent.R;

public class NewInvestmentSummeryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_investment_summery);
    }
}
