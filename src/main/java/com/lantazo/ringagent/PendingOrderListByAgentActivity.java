/*
 * Hosts PendingOrderListByAgentFragment under a fixed action bar, giving it either an investment
 * type or one serialized AgentWorkOrder, read from the launching intent. Each of the two launchers
 * sets only one of these extras, so the other argument reaches the fragment as 0 or null.
 */
package com.lantazo.ringagent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringagent.fragment.PendingOrderListByAgentFragment;
import com.lantazo.ringagent.model.AgentWorkOrder;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class PendingOrderListByAgentActivity extends LocalizedActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreOptionView;
    private int investmentType;
    private AgentWorkOrder orderDto = null;

    /**
     * The extra keys must match those written by the launchers below. investmentType falls back to
     * 1 only when its key is present but holds no int.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_investment_type")) {
                investmentType = intent.getIntExtra("extra_investment_type", 1);
            }

            if (intent.hasExtra("agnet_order_dto")){
                orderDto = (AgentWorkOrder) intent.getSerializableExtra("agnet_order_dto");
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.order_details);

        moreOptionView = findViewById(R.id.walletMoreOptionIV);
        moreOptionView.setImageResource(R.drawable.ic_more_vert_white);
        moreOptionView.setVisibility(View.INVISIBLE);
    }

    /**
     * replace rather than add, so only one fragment is ever shown in the container.
     */
    private void showOrderFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.relative_fragment, PendingOrderListByAgentFragment.newInstance(investmentType, orderDto));
        transaction.commit();
    }

    /**
     * SINGLE_TOP reuses an instance already at the top of the task instead of stacking a new one.
     */
    public static void startActivity(Activity activity, int investmentType){

        Intent intent = new Intent(activity, PendingOrderListByAgentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_investment_type", investmentType);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Passes the whole order as a Serializable extra; investmentType is then left at 0.
     */
    public static void startActivityWithData(Activity activity, AgentWorkOrder order){

        Intent intent = new Intent(activity, PendingOrderListByAgentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("agnet_order_dto", order);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    /**
     * Extras must be read before showOrderFragment, which passes them to the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_investment_list);
        readIntentExtras();
        initViews();
        showOrderFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
