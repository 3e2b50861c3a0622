/*
 * Hosts a MoreFeatureSubCatFragment under an action bar whose title comes from the launch intent.
 * The static starter writes a title and a long type id as extras. onCreate reads them first, then
 * titles the bar. It hands the type id to the fragment through its arguments bundle under the same
 * "extraType" key, which the fragment reads back to choose what to request.
 */
package com.lantazo.ring.morefeature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

public class GeneralSubCatFMActivity extends LocalizedActivity implements View.OnClickListener {
    private FloatingActionButton backFab;
    private ImageView backButton;
    private ImageView moreOptionView;
    private TextView titleView;
    private String title;
    private long typeId;

    /**
     * Each extra is read in its own try block, so a failure reading the title does not skip the
     * type id. Absent extras leave title null and typeId 0.
     */
    private void loadExtras() {
        if (getIntent() != null) {
            try {
                if (getIntent().hasExtra("extraTitle")) {
                    title = getIntent().getStringExtra("extraTitle");
                }
            } catch (Exception e) {
            }
            try {
                if (getIntent().hasExtra("extraType")) {
                    typeId = getIntent().getLongExtra("extraType", 0);
                }
            } catch (Exception e) {
            }
        }
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        // An empty or missing title falls back to the generic more-screen title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.more_screen_title);
        }

        moreOptionView = findViewById(R.id.walletMoreOptionIV);
        moreOptionView.setImageResource(R.drawable.notification_more_option);
        moreOptionView.setVisibility(View.INVISIBLE);

    }

    /**
     * The floating back button is wired to onClick but hidden with GONE, so only the action bar
     * icon is available for going back.
     */
    private void setupFragment() {
        backFab = findViewById(R.id.go_back_btn);
        backFab.setOnClickListener(this);
        backFab.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Fragment generalFragment = new MoreFeatureSubCatFragment();
        Bundle bundle = new Bundle();
        // The key "extraType" must match what MoreFeatureSubCatFragment.readArguments looks up.
        // typeId is already loaded because onCreate calls loadExtras first.
        bundle.putLong("extraType", typeId);
        generalFragment.setArguments(bundle);
        // replace removes any fragment already in relative_more_fragment before adding this one.
        transaction.replace(R.id.relative_more_fragment, generalFragment);
        transaction.commit();
    }

    /**
     * Passes the title and type id as the extras loadExtras reads, and starts the screen with a
     * right-to-left transition.
     */
    public static void startGeneralSubCatFMActivity(Activity activity, String title, long type) {
        Intent intent = new Intent(activity, GeneralSubCatFMActivity.class);
        intent.putExtra("extraTitle", title);
        intent.putExtra("extraType", type);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.actionbar_back_selectionIV:
            case R.id.go_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_feature);
        loadExtras();
        initActionBar();
        setupFragment();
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
