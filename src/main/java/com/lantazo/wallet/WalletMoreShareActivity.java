/*
 * Sets up the wallet share screen: a title bar whose back button closes the screen, and a
 * vertically scrolling list. onCreate sets the content view before calling the two init methods,
 * because they look up views inside that layout.
 */
package com.lantazo.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class WalletMoreShareActivity extends LocalizedActivity implements View.OnClickListener
{
    //For Title Bar
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    // For Title Bar Init
    private void initActionBar()
    {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.more_share));
    }

    //For Layout Init Stuffs
    private void initLayout()
    {
        recyclerView = (RecyclerView) findViewById(R.id.wallet_more_share_rv);
        // Fixed size tells the RecyclerView that adapter changes never resize the list itself, so
        // it can skip a full relayout on item updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(WalletMoreShareActivity.this));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.actionbar_back_selectionIV:
            {
                // Finishing returns to the screen below this one in the back stack.
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_more_share_activity);
        initActionBar();
        initLayout();
    }
}
