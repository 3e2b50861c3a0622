/*
 * Hosts the wallet home fragment under an action bar with a back button and an info button. The
 * info button opens a wallet help page in the in-app web view. When a mobile or OTP verification
 * result (request codes 1001 or 1002) comes back unverified or cancelled, the activity closes
 * itself.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.accountsummary.WalletHomeFragment;

public class HomeWalletActivity extends LocalizedActivity implements View.OnClickListener {

    public static String goldCoinInfoKey = "gold_coin_info";
    public static String coinInfoKey = "coin_info";
    public static String cashInfoKey = "cash_info";

    private ImageView backIcon;
    public TextView titleText;
    private ImageView moreOptionIcon;
    private ImageView searchIcon;

    private WalletHomeFragment coinFragment;

    /**
     * SINGLE_TOP reuses an instance already on top of the stack instead of stacking a second
     * wallet screen.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeWalletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_home_layout_new);
        initViews();
        initFragment();
    }

    private void initFragment() {
        // A new fragment is added into fragment_container unless one was restored.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment, and
        // adding another would stack two copies in the same container.
        if (fragmentManager.findFragmentById(R.id.fragment_container) instanceof WalletHomeFragment) {
            coinFragment = (WalletHomeFragment) fragmentManager.findFragmentById(R.id.fragment_container);
            return;
        }
        coinFragment = new WalletHomeFragment();
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, coinFragment)
                .commit();
    }

    private void initViews() {

        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.wallet);

        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setVisibility(View.VISIBLE);
        moreOptionIcon.setImageResource(R.drawable.new_more_options_icon);
        moreOptionIcon.setOnClickListener(this);

        searchIcon = findViewById(R.id.walletSearchIconIV);
        searchIcon.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.debugLog("HomeWalletActivity", "coin fragment onActivityResult -- " + requestCode + " res " + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001 || requestCode == 1002) {
                if (data != null) {
                    // A false value, or no extra at all, counts as unverified and closes the
                    // wallet; a RESULT_OK with null data keeps it open.
                    boolean isCodeSent = data.getBooleanExtra("returnISVerified", false);
                    ShareHelper.debugLog("HomeWalletActivity", "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isCodeSent);
                    if (!isCodeSent) {
                        finish();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1001 || requestCode == 1002) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            // Opens the wallet info page with the localized title; the search icon is hidden in
            // initViews and has no click handling here.
            case R.id.walletMoreOptionIV:
                String title = getString(R.string.wallet_info_ttl);
                String link = "http://media.example/index.php?c=pages&appid=1&pagename=wallet";
                LoadUrlActivityNormal.startActivity(this, title, link);
                break;
        }
    }
}
