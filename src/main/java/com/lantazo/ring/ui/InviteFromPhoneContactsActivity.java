/*
 * Builds a screen where the user picks phone contacts in an embedded contacts fragment, filters
 * them through the toolbar search box, and sends one SMS invitation to all picked numbers. The
 * picked numbers are kept in the static selectedNumbers string, joined by numberSeparator, and
 * onCreate resets both. The invite button cleans up that string and opens an SMS app through an
 * ACTION_SENDTO smsto: intent. It then clears the fragment's static selection state. Search text
 * is forwarded to the fragment found under the "contacts" tag, which onCreate adds only when it is
 * not already present.
 */
package com.lantazo.ring.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.PhoneContactsFragment;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;

public class InviteFromPhoneContactsActivity extends BaseToolbarActivity implements View.OnClickListener {

    private SearchView searchView;
    private TextView inviteButton;
    private Toolbar toolbar;
    private TextView titleView;

    RelativeLayout container;

    LinearLayout backLayout;

    /**
     * Static so other code can read and extend the selection without holding this activity; it is
     * emptied in onCreate and again after an SMS app is launched.
     */
    public static String selectedNumbers = "";
    /**
     * Placed between numbers in the smsto: URI; onCreate switches it to "," when
     * Build.MANUFACTURER matches the checked name, and keeps ";" otherwise.
     */
    public static String numberSeparator = ";";

    @Override
    public void onClick(View view) {

    }

    private void searchContacts(String query) {
        // Uses the same "contacts" tag under which onCreate adds the fragment.
        PhoneContactsFragment phoneContactsFragment = (PhoneContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
        phoneContactsFragment.searchPhoneContacts(query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_from_contact_layout);

        toolbar = setupCustomActionBar(InviteFromPhoneContactsActivity.this, R.layout.custom_actionbar_layout_sms_invite);

        backLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_layout);

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Static fields outlive the activity, so without this reset a previous visit's numbers or
        // separator would carry into this one.
        selectedNumbers = "";
        numberSeparator = ";";

        // The comparison ignores case, so any capitalisation of the manufacturer name selects ",".
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            numberSeparator = ",";
        }

        searchView = (SearchView) toolbar.findViewById(R.id.searchView1);

        // Restyles the SearchView's internal plate, text field and icons by looking up their child
        // view ids.
        searchView.findViewById(com.facebook.R.id.search_plate).setBackgroundResource(R.drawable.top_bar_search_et_bg);
        EditText searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.rng_black));
        searchEditText.setHintTextColor(getResources().getColor(R.color.rng_gray_lite));
        searchEditText.setCursorVisible(false);
        titleView = (TextView) toolbar.findViewById(R.id.actionbar_title);

        inviteButton = findViewById(R.id.txt_view_invite);
        inviteButton.setVisibility(View.VISIBLE);


        titleView.setVisibility(View.VISIBLE);

        titleView.setText(getText(R.string.phone_contact));
        searchView.setQueryHint(getText(R.string.search_contacts));

        ImageView searchButton = searchView.findViewById(com.facebook.R.id.search_button);
        searchButton.setImageResource(R.drawable.search_view_icon);

        // The title is hidden while the search field is expanded and shown again on close;
        // returning false from onClose keeps SearchView's default collapse.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                titleView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        ImageView closeButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        closeButton.setVisibility(View.GONE); // do not display default x button


        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection only a toast is shown, and the selection stays as it is.
                if (!NetworkUtils.isConnectedToInternet(InviteFromPhoneContactsActivity.this)) {

                    AppUtils.checkNetworkToast(getApplicationContext());

                } else {

                    // The count is the fragment's static counter, not the length of
                    // selectedNumbers.
                    if (PhoneContactsFragment.selectedCount == 0) {
                        Toast.makeText(InviteFromPhoneContactsActivity.this, "Please select one contact to invite", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = ShareHelper.generateInviteMsg();

                        // collapse doubled separators and trim leading/trailing ones
                        selectedNumbers = selectedNumbers.replace(numberSeparator + numberSeparator, "" + numberSeparator);
                        // With ";" as separator, ";;111;;222;" first becomes ";111;222;", then the
                        // trailing separator is cut to give ";111;222", then the leading one is
                        // cut to give "111;222".
                        if (selectedNumbers.length() > 1) {
                            if (selectedNumbers.lastIndexOf("" + numberSeparator) == selectedNumbers.length() - 1) {
                                selectedNumbers = selectedNumbers.substring(0, selectedNumbers.length() - 1);
                            }
                            if (("" + selectedNumbers.charAt(0)).equals(numberSeparator)) {
                                selectedNumbers = selectedNumbers.substring(1);
                            }
                        } else if (selectedNumbers.length() == 1) {
                            selectedNumbers = selectedNumbers.replace(numberSeparator, "");
                        }
                        Uri uri = Uri.parse("smsto:" + selectedNumbers);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        // The invitation text travels in the "sms_body" extra, and the recipients
                        // travel in the URI.
                        sendIntent.putExtra("sms_body", message);
                        try {
                            startActivity(sendIntent);
                            // Once the SMS app opens, the shared state is reset so the next invite
                            // starts fresh. This covers the string, the count label, the
                            // multi-select bar, the select-all label and flag, and the adapter's
                            // checked items.
                            selectedNumbers = "";

                            PhoneContactsFragment.itemCountText.setText("Select items");
                            PhoneContactsFragment.multiSelectContainer.setVisibility(View.GONE);
                            PhoneContactsFragment.selectedCount = 0;

                            PhoneContactsFragment.selectAllText.setText("Select All");
                            PhoneContactsFragment.allSelected = false;

                            PhoneContactsFragment.contactAdapter.unCheckedAllItem();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(InviteFromPhoneContactsActivity.this, "Try Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; returning false leaves the SearchView's own handling
                // in place.
                searchContacts(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                searchContacts(query);
                return false;
            }
        });

        container = (RelativeLayout) findViewById(R.id.container);
        FragmentManager fm = getSupportFragmentManager();
        // When the activity is recreated the fragment manager restores the existing fragment, and
        // this check stops a second copy being added on top.
        if (fm.findFragmentByTag("contacts") == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, new PhoneContactsFragment(), "contacts");
            transaction.commit();
        }
    }

}
