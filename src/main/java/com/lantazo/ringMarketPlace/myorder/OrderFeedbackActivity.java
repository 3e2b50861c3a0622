/*
 * Lists the items of one order for product feedback, each row handled by ProductFeedbackAdapter.
 * start packs the items into an intent extra keyed by this class's name. onCreate reads that extra
 * back before it builds the views.
 */
package com.lantazo.ringMarketPlace.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;
import com.lantazo.ringMarketPlace.myorder.adapter.ProductFeedbackAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;

public class OrderFeedbackActivity extends LocalizedActivity {
	private ArrayList<OrderItem> orderItems;

	private void readIntent() {
		Intent intent = getIntent();
		// Unchecked cast of the serialized extra; it is null when the extra is absent.
		orderItems = (ArrayList<OrderItem>) intent.getSerializableExtra(OrderFeedbackActivity.class.getName());
	}

	private void setupViews() {
		TextView itemCount = findViewById(R.id.item_counts);
		RecyclerView recyclerView = findViewById(R.id.feedback_recyclerView);
		final CustomLinearLayoutManager linearLayoutManager =
				new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		ProductFeedbackAdapter adapter = new ProductFeedbackAdapter(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
		// With a null or empty list the adapter receives nothing and the count view keeps its
		// layout text.
		if (orderItems != null && orderItems.size() > 0) {
			adapter.addItem(orderItems);
			// The count fills the string's placeholder, so 3 items pass 3 into the item_counts
			// format.
			itemCount.setText(String.format(getResources().getString(R.string.item_counts), orderItems.size()));
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityHelper.stopAnim(OrderFeedbackActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
			}
		});
	}

	public static void start(AppCompatActivity context, ArrayList<OrderItem> orderItems) {
		Intent intent = new Intent(context, OrderFeedbackActivity.class);
		intent.putExtra(OrderFeedbackActivity.class.getName(), orderItems);
		ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_order_main);
		readIntent();
		setupViews();
	}
}
