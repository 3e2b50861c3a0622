/*
 * Hosts a search field that passes each edit to a child GeneralSearchFragment, which it places in
 * a placeholder and registers as its query listener. onCreate loads the current user's profile
 * from UserHelper before onCreateView builds the views, so the child is created with that profile.
 * A non-empty field sends its text through notifyAddContactQuery. Emptying the field, by hand or
 * with the cross button, sends a cancel instead. A toggle button switches the keyboard between
 * text and digits.
 */
package com.lantazo.ring.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.ringagent.R;

public class AddContactFragment extends Fragment {
    /**
     * Set to 2 in initViews just before the child search fragment is created with it.
     */
    private int contactType;

    private static String TAG = "AddContactFragment";
    /**
     * Nothing here assigns it again, so the child always receives 0.
     */
    private int inputMode = 0;
    private View crossButton;
    private EditText searchEditText;
    private TextView inputToggleText;
    private Profile userProfile;

    private void initViews(View view) {
        searchEditText = view.findViewById(R.id.searchEt);
        crossButton = view.findViewById(R.id.crossBtn);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting empty text fires afterTextChanged, which hides this button and sends the
                // cancel to the listener.
                searchEditText.setText("");

            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    crossButton.setVisibility(View.VISIBLE);
                    notifyAddContactQuery(s.toString());

                } else {
                    notifyAddContactCanceled();
                    // INVISIBLE rather than GONE keeps the button's layout space reserved.
                    crossButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        inputToggleText = view.findViewById(R.id.inputTv);

        view.findViewById(R.id.inputBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the label reads "abc", a tap sets text input and relabels it "123". Any
                // other label sets digit input and relabels it "abc".
                if (inputToggleText.getText().equals("abc")) {
                    searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputToggleText.setText("123");
                } else {
                    searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputToggleText.setText("abc");
                }
            }
        });

        contactType = 2;

        FragmentManager childFm = getChildFragmentManager();
        FragmentTransaction transaction = childFm.beginTransaction();
        GeneralSearchFragment gsf = GeneralSearchFragment.getInstance(0, this.userProfile, inputMode, contactType);
        transaction.replace(R.id.add_contact_fragment_placeholder, gsf);
        transaction.commit();
        // This registration is what routes typed text to the child. Until it runs, both notify
        // methods find a null listener and do nothing.
        setAddContactQueryListener(gsf);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        ShareHelper.debugLog(TAG, " onCreateView ");
        View rootView = inflater.inflate(R.layout.fragment_add_contact_pending, container, false);
        this.initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so userProfile is set by the time initViews passes it
        // to the child.
        this.userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
    }


    /**
     * It is public and can be replaced through setAddContactQueryListener. Both notify methods
     * skip the call while it is null.
     */
    public SearchQueryListener queryListener;

    public void notifyAddContactCanceled() {
        if (queryListener != null) {
            queryListener.onQueryCanceled();
        }
    }

    public void notifyAddContactQuery(String query) {
        if (queryListener != null) {
            queryListener.onQueryChanged(query);
        }
    }

    public void setAddContactQueryListener(SearchQueryListener listener) {
        this.queryListener = listener;
    }
}
