/*
 * Hosts the shopping cart screen: an action bar with back, delete and scanner buttons sits over a
 * CartListFragment placed in the content frame. Callers open it through startActivity, which
 * checks connectivity first. The delete button stays hidden until updateHeaderCounter gets a
 * nonzero count, and showHideDeleteButton decides whether it can be tapped. Confirming the delete
 * dialog calls the fragment's deleteCartItems. Scanning launches BarcodeScanningActivity with
 * request code 1001, and a successful result passes the scanned code to the fragment's addToCart.
 */
package com.lantazo.ringMarketPlace.shoppingCart.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

public class ShoppingCartListActivity extends LocalizedActivity implements View.OnClickListener
{
    private TextView titleView;
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView scannerButton;

    /**
     * The delete dialog and scan results reach the fragment through this field. After recreation
     * it is looked up in the content frame rather than built again.
     */
    private CartListFragment cartListFragment;
    private String           logTag = "ShoppingCartListActivity";

    /**
     * This uses add, not replace, so calling it twice would stack fragments in the frame. onCreate
     * calls it only when no existing fragment was found.
     */
    private void showFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }

    private void bindViews()
    {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);

        // The action bar's search icon slot is reused as the delete button. Its image is swapped,
        // and it starts hidden and dimmed until the cart has items.
        searchButton = (ImageView) findViewById(R.id.action_bar_search_img);
        searchButton.setImageResource(R.drawable.ic_delete_active_24dp);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        // showHideDeleteButton dereferences searchButton, so this call must come after the
        // assignment above.
        showHideDeleteButton(false);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getText(R.string.cart));

        scannerButton = (ImageView)findViewById(R.id.scanner_iv);
        scannerButton.setVisibility(View.VISIBLE);
        scannerButton.setOnClickListener(this);
    }

    private void showDeleteDialog()
    {
        String deleteMessage = getString(R.string.delete_confirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(deleteMessage)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        if (cartListFragment != null)
                        {
                            cartListFragment.deleteCartItems();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, int id)
                    {
                        // do not delete
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When offline it shows a short no-internet toast instead of launching.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top of the stack rather than starting
     * another.
     */
    public static void startActivity(Activity activity)
    {
        if (NetworkUtils.isConnectedToInternet(activity))
        {
            Intent intent = new Intent(activity, ShoppingCartListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else
        {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "onActivityResult called...." + requestCode);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // Request code 1 only logs the success.
                case 1:
                    ShareHelper.debugLog(logTag, "onActivityResult called...." + "RESULT_OK");
                    break;

                // 1001 matches the code passed to startWithRequestCode in onClick. Missing data,
                // or an empty or absent scan extra, adds nothing to the cart.
                case 1001:
                    if (data != null) {
                        String scannedCode = data.getStringExtra(BarcodeScanningActivity.EXTRA_SCAN_INFO);
                        if (!TextUtils.isEmpty(scannedCode) && (cartListFragment != null)) {
                            cartListFragment.addToCart(scannedCode);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.actionbar_back_selection_img:
                finish();
                break;
            case R.id.action_bar_search_img:
                showDeleteDialog();
                break;
            case R.id.scanner_iv:
                BarcodeScanningActivity.startWithRequestCode(this,ProductScreenType.ADD_TO_CART,false,1001);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_cart_list_activity);
        bindViews();
        // On recreation the FragmentManager restores the fragment itself, so it is fetched from
        // the frame instead of adding a duplicate.
        if (savedInstanceState != null)
        {
            cartListFragment = (CartListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        if (cartListFragment == null)
        {
            cartListFragment = CartListFragment.newInstance();
            showFragment(cartListFragment);
        }
    }

    /**
     * Disabling dims the button to 40% opacity and stops clicks. Visibility is handled separately
     * by updateHeaderCounter, so a hidden button can still be enabled or disabled here.
     */
    public void showHideDeleteButton(boolean enable)
    {
        searchButton.setClickable(enable);
        searchButton.setEnabled(enable);
        if (enable)
        {
            searchButton.setAlpha(1.0f);
        } else
        {
            searchButton.setAlpha(.4f);
        }
    }

    /**
     * The count is appended in parentheses to the cart label, for example 3 gives the label
     * followed by " (3)". A count of zero hides the delete button, and any other count shows it
     * without changing its enabled state.
     */
    public void updateHeaderCounter(int numItems)
    {
        titleView.setText(getText(R.string.cart) + " (" + numItems + ")");
        if (numItems == 0)
        {
            searchButton.setVisibility(View.GONE);
        } else
        {
            searchButton.setVisibility(View.VISIBLE);
        }
    }
}
