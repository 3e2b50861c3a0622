/*
 * Lets the user add or edit one education entry on a profile, sends it to the server as a JSON
 * request, and handles the reply from the packet queue. onCreate registers the activity for
 * actions 231 and 232. initViews then reads the optional "id" and "profile" extras and prefills
 * the form, and setListeners wires the date pickers. Picked dates and the currently-studying
 * checkbox feed fromTime and toTime, which validateAndSubmit checks before submitEducation builds
 * the request and locks the save button. onReceivedMessage handles the matching reply on the UI
 * thread, either closing the screen or unlocking save, and onDestroy unregisters the listener.
 */
package com.lantazo.ring.profile.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.lantazo.model.ViewProfileDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEducationActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener {
    /**
     * These status codes and dateStatus are static, so every instance of the activity shares them;
     * validateAndSubmit writes dateStatus and passes it to submitEducation, which sends a request
     * only when it equals validState.
     */
    public static int validState = 0;
    public static int invalidState = 1;
    public static int dateStatus = 0;
    /**
     * Written by onClick just before a picker opens; only DatePickerFragment reads it to decide
     * whether the chosen date goes to fromTime or toTime.
     */
    public static int datePickerTarget = 1; // 0 for from, 1 for to
    private ProgressBar progressBar;
    /**
     * Refilled from the inputs by validateAndSubmit on every save attempt, so the single-space
     * defaults are replaced before any request is built.
     */
    String instituteName = " ";
    String fieldOfStudy = " ";
    String description = " ";
    String degreeName = " ";
    /**
     * Millisecond values from DateUtils: -1 means no date picked yet, and a toTime of 0 marks an
     * entry that is still current; the validation and the request both depend on these two
     * markers.
     */
    private long toTime = -1, fromTime = -1;
    /**
     * Sent as the attended-for value, 1 for college and 2 for graduate school; submitEducation
     * recomputes it from the collegeView label on each save.
     */
    private int attendedFor = 1;
    private DatePickerDialog.OnDateSetListener fromDateListener;
    /**
     * isSelectionChanged turns true once the checkbox is toggled and is sent with the request;
     * isEnabled is only set here and is sent as true.
     */
    private boolean isSelectionChanged = false, isEnabled = true;
    private DatePickerDialog.OnDateSetListener toDateListener;
    /**
     * Shared by both date listeners, so the next picker opens on the last date chosen; it starts
     * at today.
     */
    private Calendar calendar;
    public String schoolId = "";
    public ViewProfileDto editProfile = null;
    private EditText instituteInput, fieldOfStudyInput, descriptionInput, degreeInput;
    private TextView fromDateView, toDateView, currentlyStudyingView, saveButton, cancelButton, collegeView;
    private ImageView schoolChooser;
    private CheckBox currentWorkCheckBox;
    public TextView actionBarTitle;
    public Toolbar toolbar;

    /**
     * Initialize all Views
     */
    private void initViews() {
        // A non-empty schoolId makes submitEducation send the update request with action 232, and
        // a present editProfile prefills the form.
        Intent intent = getIntent();
        schoolId = intent.getStringExtra("id");
        editProfile = (ViewProfileDto) intent.getSerializableExtra("profile");

        instituteInput = findViewById(R.id.edtAddEduInstitute);
        degreeInput = findViewById(R.id.edtNameofTheDegree);
        fieldOfStudyInput = findViewById(R.id.addFieldOfStudy);
        descriptionInput = findViewById(R.id.addDescription);
        fromDateView = findViewById(R.id.tv_from_date);
        toDateView = findViewById(R.id.tv_to_date);
        currentlyStudyingView = findViewById(R.id.currentlystuding);
        saveButton = findViewById(R.id.add_edu_save);
        cancelButton = findViewById(R.id.add_edu_cancel);
        collegeView = findViewById(R.id.addEduTxtCollege);
        schoolChooser = findViewById(R.id.choose_school);
        schoolChooser.setOnClickListener(this);
        currentWorkCheckBox = findViewById(R.id.addEduChkCurrentWork);
        progressBar = findViewById(R.id.progressbar_education);

        calendar = Calendar.getInstance();

        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        actionBarTitle = toolbar.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getString(R.string.add_education));

        LinearLayout goBack = toolbar.findViewById(R.id.actionbar_back_selection_layout);
        goBack.setOnClickListener(this);

        // Shows an inline error whenever the institute field becomes empty and clears it once text
        // is typed; it blocks nothing, because the required-field check is done again in
        // validateAndSubmit.
        instituteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (instituteInput.getText().toString().equalsIgnoreCase(""))
                    instituteInput.setError(getString(R.string.institute_name_required));
                else
                    instituteInput.setError(null);
            }
        });


        // Ticking sets toTime to 0, the still-current marker, and swaps the to-date label for the
        // currently studying text. Unticking resets toTime to -1 and clears the label, so a new
        // end date must be picked before save passes validation.
        currentWorkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentWorkCheckBox.isChecked()) {
                    toTime = 0;
                    isSelectionChanged = true;
                    toDateView.setVisibility(View.GONE);
                    currentlyStudyingView.setVisibility(View.VISIBLE);
                } else {
                    toTime = -1;
                    toDateView.setText("");
                    isSelectionChanged = true;
                    toDateView.setVisibility(View.VISIBLE);
                    currentlyStudyingView.setVisibility(View.GONE);
                }
            }
        });
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Prefill runs after every view is found, because populateFields writes to the inputs,
        // labels and checkbox.
        if (editProfile != null) {
            populateFields(editProfile);
        }
    }

    /**
     * Copies the stored entry into the form and restores fromTime and toTime, so an edit saved
     * without touching the dates resends the old values; the institute comes from getmSchool and
     * the field of study from getConnection.
     */
    private void populateFields(ViewProfileDto editProfile) {
        instituteInput.setText(editProfile.getmSchool());
        // Places the cursor after the prefilled institute name.
        instituteInput.setSelection(instituteInput.getText().length());
        degreeInput.setText(editProfile.getNameoftheDegree());
        fieldOfStudyInput.setText(editProfile.getConnection());
        descriptionInput.setText(editProfile.getDescription());
        fromDateView.setText("" + DateUtils.convetToDate(editProfile.getFromTime()));
        fromTime = editProfile.getFromTime();

        // A stored end time of 0 means the entry is still current, so this mirrors what ticking
        // the checkbox does: tick it, hide the end date and keep toTime at 0.
        if (editProfile.getToTime() == 0) {
            toDateView.setVisibility(View.GONE);
            currentlyStudyingView.setVisibility(View.VISIBLE);
            currentWorkCheckBox.setChecked(true);
            toTime = 0;
        } else {
            toTime = editProfile.getToTime();
            currentWorkCheckBox.setChecked(false);
            toDateView.setVisibility(View.VISIBLE);
            currentlyStudyingView.setVisibility(View.GONE);
            toDateView.setText(DateUtils.convetToDate(editProfile.getToTime()));
        }

        // attendedFor 1 shows the college label; any other value shows graduate school.
        if (editProfile.getAttendedFor() == 1)
            collegeView.setText(getString(R.string.college));
        else
            collegeView.setText(getString(R.string.graduate_school));
    }

    /**
     * Set listeners to views
     */
    private void setListeners() {
        // DateUtils.getD2MS turns the picked year, zero-based month and day into the millisecond
        // value kept in fromTime. The shared calendar also moves to that date, so the next picker
        // opens there.
        fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                fromTime = DateUtils.getD2MS(year, monthOfYear, dayOfMonth);
                updateLabel(fromDateView, fromTime);
            }
        };

        // Same as the from listener, but the result goes to toTime and the to-date label.
        toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                toTime = DateUtils.getD2MS(year, monthOfYear, dayOfMonth);
                updateLabel(toDateView, toTime);
            }
        };

        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
    }

    /**
     * Action codes this activity listens for on the packet queue: 231 is sent for a new entry and
     * 232 when schoolId is set, and each reply comes back under the same code.
     */
    private int[] actions = {
            231,
            232
    };

    /**
     * class to display DatePicker dialog
     */
    public class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            String dateString = day + "-" + month + "1" + "-" + year;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                // A ParseException here skips the time assignment below, but the label is still
                // refreshed from the earlier time value.
                dateFormat.parse(dateString);
                if (datePickerTarget == 0) {
                    fromTime = DateUtils.getD2MS(year, month, day);
                } else if (datePickerTarget == 1) {
                    toTime = DateUtils.getD2MS(year, month, day);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (datePickerTarget == 0) {
                fromDateView.setText(DateUtils.convetToDate(fromTime));
            } else if (datePickerTarget == 1) {
                toDateView.setText(DateUtils.convetToDate(toTime));
            }
        }
    }

    /**
     * Updating label date view
     */
    private void updateLabel(TextView textView, long timeStamp) {
        textView.setText(DateUtils.convetToDate(timeStamp));
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_edu_save:
                validateAndSubmit();
                break;
            case R.id.add_edu_cancel:
                finish();
                break;
            case R.id.tv_from_date:
                // The target is set for DatePickerFragment; this dialog has its own from listener,
                // so the from date goes to fromTime whatever the target says.
                datePickerTarget = 0;
                new DatePickerDialog(AddEducationActivity.this, fromDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_to_date:
                datePickerTarget = 1;
                new DatePickerDialog(AddEducationActivity.this, toDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.choose_school:
                // The tapped menu title sets the label: the graduate school title picks graduate
                // school, and any other item falls back to college. submitEducation later reads
                // this label to choose attendedFor.
                PopupMenu schoolPopup = new PopupMenu(this, v);
                MenuInflater inflater = schoolPopup.getMenuInflater();
                inflater.inflate(R.menu.popup_education_isttitute, schoolPopup.getMenu());
                schoolPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.graduate_school))) {
                            collegeView.setText(getString(R.string.graduate_school));
                        } else {
                            collegeView.setText(getString(R.string.college));
                        }
                        return true;
                    }
                });

                schoolPopup.show();
                break;
            case R.id.actionbar_back_selection_layout:
                finish();
                break;
        }
    }

    /**
     * Override Oncreates
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_education_act_layout);

        // Registered before the views are built so replies for actions 231 and 232 reach
        // onReceivedMessage; onDestroy removes the listener with the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    /**
     * Validate all fields
     * if all fields are ok submit education
     */
    private void validateAndSubmit() {
        instituteName = instituteInput.getText().toString();
        fieldOfStudy = fieldOfStudyInput.getText().toString();
        description = descriptionInput.getText().toString();
        degreeName = degreeInput.getText().toString();
        long currentTime = System.currentTimeMillis();

        // Checks run in order. A date later than now fails first, then any unset date of -1. For
        // example, fromTime 1000 with toTime 500 passes the first two checks and misses the third
        // and fourth, so the fifth rejects it. toTime 0 with fromTime 1000 passes as still
        // current, and equal from and to times count as valid.
        if (fromTime > currentTime || toTime > currentTime) {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.futuredate));
            dateStatus = invalidState;
            return;
        } else if (fromTime == -1 || toTime == -1) {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.set_valid_date));
            dateStatus = invalidState;
            return;
        } else if (toTime != 0 && toTime >= fromTime) {
            dateStatus = validState;
        } else if (toTime == 0 && fromTime > 0) {
            dateStatus = validState;
        } else if (toTime != 0 && fromTime > toTime) {
            dateStatus = invalidState;
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.set_valid_date));
            return;
        }

        // Only the institute name is required; the other fields may be empty and are all trimmed
        // before sending.
        if (instituteName != null && instituteName.trim().length() > 0) {
            submitEducation(dateStatus, instituteName.trim(), degreeName.trim(), fieldOfStudy.trim(), description.trim(), toTime, fromTime);
        } else {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.empty_fields));
        }
    }

    /**
     * Submit all data to Server if everything is ok
     *
     * @param status
     * @param instituteName
     * @param degreeName
     * @param fieldOfStudy
     * @param description
     * @param endTime
     * @param startTime
     */
    private void submitEducation(int status, final String instituteName, final String degreeName,
                                 final String fieldOfStudy, final String description,
                                 long endTime, long startTime) {
        // Any status other than validState sends nothing and leaves save clickable.
        if (status == validState) {

            // If the label matches neither string, attendedFor keeps its last value, which starts
            // at 1.
            if (collegeView.getText().toString().trim().equalsIgnoreCase(getString(R.string.college)))
                attendedFor = 1;
            else if (collegeView.getText().toString().trim().equalsIgnoreCase(getString(R.string.graduate_school))) {
                attendedFor = 2;
            }

            JSONObject jObj = new JSONObject();
            try {
                jObj.put(ApiKeys.DESCRIPTION, description);
                jObj.put(ApiKeys.TO_TIME, endTime);
                jObj.put(ApiKeys.IS_SELECTION_CHANGED, isSelectionChanged);
                jObj.put(ApiKeys.IS_ENABLED, isEnabled);
                jObj.put(ApiKeys.FROM_TIME, startTime);
                jObj.put(ApiKeys.ATTENDED_FOR, attendedFor);
                jObj.put(ApiKeys.FIELD_OF_STUDY, fieldOfStudy);
                // ut carries the current time in milliseconds, taken when the request is built.
                jObj.put("ut", System.currentTimeMillis());
                jObj.put(ApiKeys.INSTITUTE_NAME, instituteName);
                jObj.put(ApiKeys.DEGREE_NAME, degreeName);
                // With a school id the request carries schlId and uses action 232; without one it
                // uses 231. Both paths show the progress bar and lock save until a reply unlocks
                // it or the screen closes.
                if (!TextUtils.isEmpty(schoolId)) {
                    jObj.put("schlId", schoolId);
                    RequestSender.sendAddOrUdateWorkEducationSkillRequest(232, ApiKeys.EDUCATION, jObj, 0);

                    progressBar.setVisibility(View.VISIBLE);
                    saveButton.setClickable(false);
                } else {
                    RequestSender.sendAddOrUdateWorkEducationSkillRequest(231, ApiKeys.EDUCATION, jObj, 0);
                    progressBar.setVisibility(View.VISIBLE);
                    saveButton.setClickable(false);
                }


            } catch (JSONException e) {
                // If building the JSON fails, nothing is sent and the save button stays clickable.
                e.printStackTrace();
            }
        }
    }

    /**
     * Setup activity fro data received
     *
     * @param packet
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        // Every view change below is posted with runOnUiThread, so it runs on the main thread
        // whichever thread delivers the packet.
        ShareHelper.debugLog("AddEducationActivity", packet.getJsonObject().toString());
        JSONObject jObj = packet.getJsonObject();
        int action = packet.getAction();

        switch (action) {
            case 231:
                try {
                    // getBoolean throws if the success key is missing; the catch then leaves the
                    // progress bar visible and save locked.
                    boolean isSuccess = jObj.getBoolean(ApiKeys.SUCCESS);
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_inserted_successfully));
                                progressBar.setVisibility(View.GONE);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_insertion_fail));
                                progressBar.setVisibility(View.GONE);
                                // Unlocking save lets the user correct the form and retry without
                                // reopening the screen.
                                saveButton.setClickable(true);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Reply to the update request, handled like 231 but with the updated and failed
            // messages.
            case 232:
                try {
                    boolean isSuccess = jObj.getBoolean(ApiKeys.SUCCESS);
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_updated));
                                progressBar.setVisibility(View.GONE);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.operation_failed));
                                progressBar.setVisibility(View.GONE);
                                saveButton.setClickable(true);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object obj) {

    }

    /**
     * Show datepickr dialog
     *
     * @param view
     */
    public void showDatePickerDialog(View view) {
        // Shows DatePickerFragment under the tag "datePicker"; the date it returns is routed by
        // datePickerTarget.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
}
