/*
 * Lets the user type a profession, shows server suggestions as they type, and saves the entry
 * through a presenter. onCreateView reads the arguments, builds the service and presenter, then
 * wires the views, in that order, because initUI needs editedProfessions, the activity and the
 * presenter. Typed text goes to presenter.getProfessionSuggestionList, and results come back
 * through showProfessionList, onError, showProgress and onModifyProfession, each of which moves
 * onto the UI thread through the activity before touching views. A save sends the trimmed input as
 * the single added item, together with the professions the screen was opened with, and a
 * successful update finishes the host activity.
 */
package com.lantazo.ring.profile.ui.update.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.ring.profile.ui.professions.ProfileUpdateException;
import com.lantazo.ring.profile.ui.professions.api.ProfessionService;
import com.lantazo.ring.profile.ui.professions.api.ProfessionServiceImpl;
import com.lantazo.ring.profile.ui.update.presentation.adapter.ProfessionSuggestionsAdapter;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ProfessionFragment extends Fragment implements ProfessionView, View.OnClickListener {

    /**
     * Captured in onCreateView; every presenter callback below returns early while it is null.
     */
    private Activity activity;
    private View rootView;
    private Profile profile;
    private Bundle arguments;
    private ProfessionPresenter presenter;
    private TextView cancelButton, saveButton;
    private EditText professionInput;
    private RecyclerView suggestionsList;
    private LinearLayout actionHolder;
    private LinearLayoutManager layoutManager;
    private ProfessionSuggestionsAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Reused on each save and cleared first, so it always holds exactly one entry when sent.
     */
    private ArrayList<String> addedProfessions = new ArrayList<>();
    /**
     * Starts empty and is replaced by the argument list when present; initUI joins it into the
     * starting text, and every save sends it unchanged.
     */
    private ArrayList<String> editedProfessions = new ArrayList<>();
    private String professionText = "";
    private ProfessionService professionService;
    // packet actions: profession suggestions, profession update
    private int responseActions[] = {
            40,
            41,
    };


    /**
     * Dismisses any progress dialog first, then finishes the whole host activity rather than
     * removing only this fragment; does nothing once the fragment has no activity.
     */
    private void finishFragment() {
        if (activity != null) {
            hideProgressDialog();
            activity.finish();
        }
    }

    /**
     * Arguments are read once and cached; when a key is missing, profile stays null and
     * editedProfessions keeps its empty default.
     */
    private void readArguments() {
        if (arguments == null) {
            arguments = getArguments();
        }

        if (arguments.containsKey(RingProfileUpdateActivity.EXTRA_PROFILE)) {
            profile = (Profile) arguments.getSerializable(RingProfileUpdateActivity.EXTRA_PROFILE);
        }
        if (arguments.containsKey(RingProfileUpdateActivity.EXTRA_PROFILE_OPTION)) {
            arguments.getInt(RingProfileUpdateActivity.EXTRA_PROFILE_OPTION, 1);
        }
        if (arguments.containsKey(RingProfileUpdateActivity.EXTRA_EDITED_PROFESSIONS)) {
            this.editedProfessions = arguments.getStringArrayList(RingProfileUpdateActivity.EXTRA_EDITED_PROFESSIONS);
        }
    }

    /**
     * The presenter receives this fragment as its view, so its results arrive in the
     * ProfessionView methods below.
     */
    private void createPresenter() {
        professionService = new ProfessionServiceImpl(responseActions);
        presenter = new ProfessionPresenterImpl(this, professionService);
    }

    private void initUI() {
        suggestionsList = (RecyclerView) rootView.findViewById(R.id.suggestions_list);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        suggestionsList.setLayoutManager(layoutManager);

        actionHolder = (LinearLayout) rootView.findViewById(R.id.action_holder);
        saveButton = (TextView) rootView.findViewById(R.id.save_profession);
        saveButton.setOnClickListener(ProfessionFragment.this);

        cancelButton = (TextView) rootView.findViewById(R.id.cancel_profession);
        cancelButton.setOnClickListener(ProfessionFragment.this);

        professionInput = (EditText) rootView.findViewById(R.id.edt_profession_title);
        // Joins the list with ", " and skips the separator after the last index, so ["Engineer",
        // "Teacher"] becomes "Engineer, Teacher".
        if(editedProfessions != null && editedProfessions.size() > 0){
            for (int i = 0; i < editedProfessions.size(); i++) {
                professionText += editedProfessions.get(i);
                if (i != editedProfessions.size() - 1) {
                    professionText += ", ";
                }
            }
            // The text is set before the watcher is attached, so prefilling does not fire a
            // suggestion request.
            professionInput.setText(professionText);
        }
        professionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field instead of the changed range s, and trims it, so input
                // made only of spaces counts as empty.
                String queryText = professionInput.getText().toString().trim();
                if (queryText.length() == 0) {
                    // Empty input hides the Save/Cancel row and passes null to showSuggestions
                    // instead of querying the server.
                    actionHolder.setVisibility(View.GONE);
                    showSuggestions(null);
                } else {
                    actionHolder.setVisibility(View.VISIBLE);
                    // Issues one request per text change while the trimmed text is non-blank.
                    presenter.getProfessionSuggestionList(queryText);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The first call creates the adapter with the given list, which may be null, and registers
     * this fragment as its callback so the adapter can reach modifyProfessionList; later calls
     * pass the list to addItems.
     */
    private void showSuggestions(ArrayList<String> suggestions) {
        if (adapter == null) {
            adapter = new ProfessionSuggestionsAdapter(activity, suggestions);
            adapter.setViewCallback(this);
            suggestionsList.setAdapter(adapter);
        } else {
            adapter.addItems(suggestions);
        }
    }

    public static ProfessionFragment newInstance() {
        return new ProfessionFragment();
    }

    /**
     * Clears the reference only when the dialog was actually showing; any exception from dismiss
     * is swallowed.
     */
    protected void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void modifyProfessionList(ArrayList<String> addedRanks, ArrayList<String> editedRanks) {
        if(presenter!=null) {
            // The suggestion list always passes an empty editedRanks; the profession being
            // replaced is the one this screen was opened with.
            presenter.modifyProfessionList(addedRanks, editedProfessions, profile.getUserTableId());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_profession: {
                finishFragment();
                break;
            }
            case R.id.save_profession:
                // When offline, shows a toast and sends nothing.
                if (!NetworkUtils.isConnectedToInternet(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG).show();
                } else if (presenter != null) {
                    addedProfessions.clear();
                    // The single added item is the trimmed field text; the replaced professions
                    // are the ones this screen was opened with.
                    addedProfessions.add(professionInput.getText().toString().trim());
                    presenter.modifyProfessionList(addedProfessions, editedProfessions, profile.getUserTableId());
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_update_profession, container, false);
        // Must be set before the setup calls below, because initUI passes it to the layout
        // manager.
        activity = getActivity();

        readArguments();
        createPresenter();
        initUI();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release whatever it holds once the fragment goes away.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onError(ProfileUpdateException e) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null exception, or an action other than the two below, changes nothing on
                // screen.
                if (e != null) {
                    switch (e.getAction()) {
                        // Update failed: the dialog is hidden and the server message is shown only
                        // if one came back.
                        case 41: {
                            hideProgressDialog();
                            String message = e.getServerMessage();
                            if (message != null) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Suggestion lookup failed: null is passed on instead of a list.
                        case 40:

                            showSuggestions(null);
                            break;
                    }

                }
            }
        });
    }

    @Override
    public void onModifyProfession() {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful update closes the whole screen.
                finishFragment();
            }
        });
    }

    @Override
    public void showProfessionList(String requestId, final ArrayList<String> suggestions) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSuggestions(suggestions);
            }
        });

    }

    @Override
    public void showProgress() {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });

    }

    protected void showProgressDialog() {
        // Creates a dialog only when none is showing, so repeated showProgress calls do not stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.please_wait), true, true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
            // The timer captures this dialog rather than the field, so it cancels only the dialog
            // it was created with, not a later one stored in progressDialog.
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                }
            };
            Handler pdCanceller = new Handler();
            // 10 * 1000 ms, so the user waits at most 10 seconds before the dialog cancels itself.
            pdCanceller.postDelayed(progressRunnable, 10 * 1000);
        }
    }
}
