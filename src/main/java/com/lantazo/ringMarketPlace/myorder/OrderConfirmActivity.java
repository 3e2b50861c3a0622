/*
 * Lets the user pick items of an order and confirm them to the server. Items arrive as a
 * serialized list in the intent, those already at SHIPMENT_RECEIVED are dropped, and each
 * remaining item gets a row with a checkbox. Row boxes and the select-all box are kept in step
 * through the selectedItems set. Confirming sends the selected item ids and the order id through a
 * MyOrderManager presenter, which onDestroy disposes. A successful reply shows the server message
 * and closes the screen.
 */
package com.lantazo.ringMarketPlace.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.OrderStatus;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderApi;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderManager;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OrderConfirmActivity extends LocalizedActivity implements View.OnClickListener, MyOrderApi.OrderConfirmListener {

    private LinearLayout productHolder;
    private CheckBox selectAllCheckBox;
    private Button confirmButton;
    private ArrayList<OrderItem> items;
    private Set<OrderItem> selectedItems;
    private MyOrderApi orderPresenter;
    private int actions[] = new int[]{4152};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_received_confirmed_layout);
        // loadItems must come first, because bindViews builds one row per entry of items.
        loadItems();
        bindViews();
        createPresenter();

    }

    private void addProductViews() {
        if (items.size() > 0) {
            for (int itemPosition = 0; itemPosition < items.size(); itemPosition++) {

                OrderItem orderItem = items.get(itemPosition);
                productHolder.addView(createProductView(orderItem));

            }
        }
    }

    /**
     * Expects the list extra put in by start. Items with status SHIPMENT_RECEIVED are left out, so
     * they get no row and cannot be selected.
     */
    private void loadItems() {
        ArrayList<OrderItem> tempList = (ArrayList<OrderItem>) getIntent().getSerializableExtra(OrderItem.class.getName());
        items = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            OrderItem item = tempList.get(i);
            if (item.getStatus() != OrderStatus.SHIPMENT_RECEIVED)
                items.add(item);
        }
        selectedItems = new HashSet<>();
    }

    private View createProductView(OrderItem item) {
        View productView = LayoutInflater.from(OrderConfirmActivity.this).inflate(R.layout.product_item_with_checkbox, null);
        TextView titleTextView = (TextView) productView.findViewById(R.id.product_title);
        ImageView imageImageView = (ImageView) productView.findViewById(R.id.product_image);
        CheckBox checkBox = (CheckBox) productView.findViewById(R.id.product_check_uncheck);
        titleTextView.setText(item.getProductName());
        MediaHelper.setImage(this, imageImageView, MarketUtils.getProductCropImage(item.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);
        // Toggles the item whatever the new checked state is. This is why set membership must
        // change exactly when the box changes, including when selectAllItems checks boxes on the
        // user's behalf.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleItem(item);
            }
        });
        return productView;
    }

    private void createPresenter() {
        orderPresenter = new MyOrderManager(actions);
    }


    private void bindViews() {
        selectAllCheckBox = (CheckBox) findViewById(R.id.product_selectAll);
        // Select-all reacts only to clicks. toggleItem can therefore call setChecked on it without
        // calling selectAllItems and re-toggling every row.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        selectAllCheckBox.setOnClickListener(this);
        productHolder = (LinearLayout) findViewById(R.id.order_product_holder);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.stopAnim(OrderConfirmActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);

            }
        });

        addProductViews();

    }

    /**
     * Removing an item clears select-all. Adding the last missing item sets it; for example, with
     * three rows, checking the third makes the set size 3, equal to items.size(), so select-all
     * becomes checked.
     */
    private void toggleItem(OrderItem item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            if (selectAllCheckBox.isChecked()) {
                selectAllCheckBox.setChecked(false);
            }
        } else {
            selectedItems.add(item);
            if (items.size() == selectedItems.size()) {
                selectAllCheckBox.setChecked(true);
            }
        }
    }

    private void selectAllItems(boolean select) {
        if (select) {
            // Assumes the checkbox is the first child of each row. Because setChecked notifies
            // only on a real change, rows already checked are not toggled back out.
            for (int i = 0; i < productHolder.getChildCount(); i++) {
                ((CheckBox) ((ViewGroup) productHolder.getChildAt(i)).getChildAt(0)).setChecked(true);
            }
        } else {
            for (int i = 0; i < productHolder.getChildCount(); i++) {
                ((CheckBox) ((ViewGroup) productHolder.getChildAt(i)).getChildAt(0)).setChecked(false);
            }
        }
    }

    public static void start(Activity activity, ArrayList<OrderItem> itemList) {
        Intent orderConfirmIntent = new Intent(activity, OrderConfirmActivity.class);
        orderConfirmIntent.putExtra(OrderItem.class.getName(), itemList);
        ActivityHelper.startAnim(activity, orderConfirmIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_selectAll:
                selectAllItems(selectAllCheckBox.isChecked());
                break;
            case R.id.confirm_btn:
                ShareHelper.errorLog("", "selectedItemSet " + selectedItems.size());
                // Nothing is sent when no item is selected. The order id is read from items until
                // a non-empty one is found, and every selected item id goes into the array.
                if (selectedItems.size() > 0) {
                    Iterator<OrderItem> itemIterator = selectedItems.iterator();
                    int items[] = new int[selectedItems.size()];
                    int index = 0;
                    String orderId = "";
                    while (itemIterator.hasNext()) {
                        OrderItem item = itemIterator.next();
                        items[index++] = item.getItemId();
                        if (TextUtils.isEmpty(orderId))
                            orderId = item.getOrderInfo().getOrderId();
                    }
                    // The result comes back through this activity as onSuccessOrderConfirm or
                    // onError.
                    orderPresenter.confirmMyOrder(UserHelper.getInstance(App.getContext()).getUserTableId(), orderId, items, this);


                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in onCreate, so it exists here for disposal.
        orderPresenter.dispose();
    }

    @Override
    public void onError(MarketException exception) {

    }

    @Override
    public void onSuccessOrderConfirm(final String message) {
        // Always moves to the UI thread before touching views. An empty message skips the toast,
        // but the screen still closes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message))
                    Toast.makeText(OrderConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();

            }
        });
    }
}
