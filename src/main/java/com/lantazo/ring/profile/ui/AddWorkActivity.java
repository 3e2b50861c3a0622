/*
 * Lets the user enter or edit one work entry (company, position, city, description and a from/to
 * date range) and sends it to the server as a JSON request. initViews reads an optional id and
 * profile from the intent. When a profile is passed the form is prefilled from it, and a non-empty
 * id switches saving from action 227 (add) to 228 (update). Dates come from two DatePickerDialogs
 * wired in setListeners, which must run after initViews because it uses the views found there.
 * Save runs submitForm, which validates into currentState and calls saveWorkDetails;
 * onReceivedMessage then closes the screen on success or re-enables save on failure.
 */
package com.lantazo.ring.profile.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.model.ViewProfileDto;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener {

    public static String TAG = "AddWorkActivity";
    /**
     * The two values for currentState; saveWorkDetails sends only when it is given STATE_VALID.
     */
    public static int STATE_VALID = 0, STATE_INVALID = 1;
    /**
     * Static, so the last validation result is shared by every instance of this activity and
     * outlives any one of them.
     */
    public static int currentState;
    public TextView titleView;
    public Toolbar mToolbar;
    /**
     * Copied from the inputs each time submitForm runs, then passed to saveWorkDetails.
     */
    String companyName = "", position = "", city = "", description = "";
    /**
     * Dates in milliseconds. -1 means no date chosen yet, and a toTime of 0 means the job is
     * current (the present checkbox is ticked).
     */
    long fromTime = -1, toTime = -1;
    EditText companyInput, positionInput, cityInput, descriptionInput;
    TextView fromDateView, toPresentDateView, toPresentLabelView;
    TextView saveButton, cancelButton;
    CheckBox currentWorkCheckBox;
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener fromDateListener;
    private DatePickerDialog.OnDateSetListener toDateListener;
    private ProgressBar progressBar;
    /**
     * Id of the entry being edited, read from the intent. Null or empty means a new entry.
     */
    public String workId = "";
    public ViewProfileDto profile = null;

    // 227: add work entry, 228: update work entry
    private int[] requestActions = new int[]{
            227,
            228,
    };

    /**
     * Builds the request body from the given values and sends it, but only when state is
     * STATE_VALID; any other state does nothing. The same body serves both actions, with wId added
     * only for an update.
     */
    private void saveWorkDetails(final int state, final String position, final String description, long toTime, long fromTime, final String city, final String companyName) {
        if (state == STATE_VALID) {
            ShareHelper.errorLog(TAG, "To time: " + NewProfileAboutActivity.callculatedate(toTime));
            final JSONObject jObj = new JSONObject();
            try {
                jObj.put(ApiKeys.position, position);
                jObj.put(ApiKeys.description, description);
                jObj.put(ApiKeys.transactionTime, toTime);
                jObj.put(ApiKeys.fileType, fromTime);
                jObj.put(ApiKeys.contentType, city);
                jObj.put(ApiKeys.contactName, companyName);
                // TextUtils.isEmpty is also true for null, so an intent with no id extra creates a
                // new entry as well.
                if (TextUtils.isEmpty(workId)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Save stays unclickable until onReceivedMessage gets a failure reply, so a
                    // second request cannot be sent while one is pending.
                    saveButton.setClickable(false);
                    RequestSender.sendAddOrUdateWorkEducationSkillRequest(227, ApiKeys.work, jObj, 0L);
                } else {
                    jObj.put("wId", workId);
                    RequestSender.sendAddOrUdateWorkEducationSkillRequest(228, ApiKeys.work, jObj, 0L);

                    progressBar.setVisibility(View.VISIBLE);
                    saveButton.setClickable(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the inputs and checks, in order: no date in the future, both dates chosen, end not
     * before start, company and position not blank. Each failed check shows a toast and returns
     * without sending.
     */
    private void submitForm() {
        companyName = companyInput.getText().toString();
        position = positionInput.getText().toString();
        city = cityInput.getText().toString();
        description = descriptionInput.getText().toString();

        long currentTime = System.currentTimeMillis();
        // Runs before the -1 test. -1 and 0 are never above the current time, so an unset date or
        // a present end date passes this step.
        if (fromTime > currentTime || toTime > currentTime) {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.futuredate));
            currentState = STATE_INVALID;
            return;
        }

        // Example: a start date is picked but the present box is unchecked, so toTime is -1 and
        // the user sees set_valid_date.
        if (fromTime == -1 || toTime == -1) {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.set_valid_date));
            currentState = STATE_INVALID;
            return;
        }

        // The range is valid when the end is not before the start, or when the end is 0 (present) and a
        // start exists.
        if (toTime != 0 && toTime >= fromTime) {
            // Example: a start of 1 Jan 2020 and an end of 1 Mar 2020 give toTime greater than
            // fromTime, so the range is valid.
            currentState = STATE_VALID;
        } else if (toTime == 0 && fromTime > 0) {
            currentState = STATE_VALID;
        } else if (toTime != 0 && fromTime > toTime) {
            currentState = STATE_INVALID;
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.set_valid_date));
            return;
        }

        // Only company and position are required; city and description may be left empty.
        if (companyName == null || companyName.trim().length() <= 0 || position == null || position.trim().length() <= 0) {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.empty_fields));
            return;
        }

        // Position and description are trimmed before sending, while city and company name go as
        // typed.
        saveWorkDetails(currentState, position.trim(), description.trim(), toTime, fromTime, city, companyName);

    }

    /**
     * Finds the views, reads the intent extras, sets up the toolbar and the field listeners, and
     * prefills the form when a profile was passed. Save, cancel and the toolbar back area all
     * route to this activity's onClick.
     */
    private void initViews() {

        Intent intent = getIntent();
        // The same id decides later whether saving adds (227) or updates (228).
        workId = intent.getStringExtra("id");
        profile = (ViewProfileDto) intent.getSerializableExtra("profile");
        ShareHelper.errorLog(TAG, "profileDTO " + profile + " id: " + workId);

        companyInput = findViewById(R.id.edtAddWorkPlace);
        positionInput = findViewById(R.id.edtAddWorkPosition);
        cityInput = findViewById(R.id.edtAddWorkCity);
        descriptionInput = findViewById(R.id.edtAddWorkDescription);
        fromDateView = findViewById(R.id.tv_from_date);
        toPresentDateView = findViewById(R.id.txtToPresentdate);
        toPresentLabelView = findViewById(R.id.txtToPresent);

        saveButton = findViewById(R.id.add_work_save);
        saveButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.add_work_cancel);
        cancelButton.setOnClickListener(this);

        currentWorkCheckBox = findViewById(R.id.chkCurrentWork);

        mToolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);

        titleView = mToolbar.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.add_work));

        LinearLayout back = mToolbar.findViewById(R.id.actionbar_back_selection_layout);
        back.setOnClickListener(this);

        // Ticking the box stores 0 as the end date and shows the present label in place of the end
        // date field. Unticking resets toTime to -1 and clears the field, so submitForm rejects
        // the form until a new end date is picked.
        currentWorkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentWorkCheckBox.isChecked()) {
                    toTime = 0;
                    toPresentLabelView.setVisibility(View.VISIBLE);
                    toPresentDateView.setVisibility(View.GONE);
                } else {
                    toTime = -1;
                    toPresentDateView.setText("");
                    toPresentLabelView.setVisibility(View.GONE);
                    toPresentDateView.setVisibility(View.VISIBLE);
                }
            }
        });

        progressBar = findViewById(R.id.progressbar_work);

        // Flags the company field with an error as soon as it becomes empty. This is only a visual
        // hint; submitForm runs its own check.
        companyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (companyInput.getText().toString().equalsIgnoreCase("")) {
                    companyInput.setError(getString(R.string.company_required));
                } else {
                    companyInput.setError(null);
                }
            }
        });

        // Calendar backing the date pickers
        calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);

        // Same empty-field hint for the position input.
        positionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (positionInput.getText().toString().equalsIgnoreCase("")) {
                    positionInput.setError(getString(R.string.position_required));
                } else {
                    positionInput.setError(null);
                }
            }
        });

        // Only an edit passes a profile; for a new entry the form starts empty.
        if (profile != null){
            populateForm(profile);
        }
    }

    /**
     * Copies the passed entry into the form and into fromTime and toTime. Saving without touching
     * the dates therefore sends the stored values.
     */
    private void populateForm(ViewProfileDto profile) {

        companyInput.setText(profile.getCompanyName());
        // Places the cursor after the prefilled company name.
        companyInput.setSelection(companyInput.getText().length());

        positionInput.setText(profile.getPosition());
        cityInput.setText(profile.getCurentCity());

        descriptionInput.setText(profile.getDescription());

        fromDateView.setText(""+ NewProfileAboutActivity.callculatedate(profile.getFromTime()));
        fromTime = profile.getFromTime();

        // A stored end time of 0 means a current job. The box is ticked and the present label
        // shown, the same state a click on the checkbox produces.
        if (profile.getToTime() == 0){
            toPresentDateView.setVisibility(View.GONE);
            toPresentLabelView.setVisibility(View.VISIBLE);
            currentWorkCheckBox.setChecked(true);
            toTime = 0;
        }else {
            toTime = profile.getToTime();
            currentWorkCheckBox.setChecked(false);
            toPresentDateView.setVisibility(View.VISIBLE);
            toPresentLabelView.setVisibility(View.GONE);
            toPresentDateView.setText(NewProfileAboutActivity.callculatedate(profile.getToTime()));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_work_save:
                submitForm();
                break;
            case R.id.add_work_cancel:
                finish();
                break;
            case R.id.tv_from_date:
                // Both pickers open on the date held in calendar. It starts at today and then
                // follows the last date picked in either dialog.
                new DatePickerDialog(AddWorkActivity.this, fromDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.txtToPresentdate:
                new DatePickerDialog(AddWorkActivity.this, toDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.actionbar_back_selection_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_work_activity);
        // Registered before any request can be sent, and removed in onDestroy with the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(requestActions, this);
        initViews();
        // Must follow initViews, because it sets click listeners on views found there.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(requestActions, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog(TAG, packet.getJsonObject().toString());

        JSONObject jsnOBJ = packet.getJsonObject();
        int action = packet.getAction();
        try {
            switch (action) {

                case 227:
                    try {
                        if (jsnOBJ.getBoolean(ApiKeys.success)) {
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
                                    progressBar.setVisibility(View.GONE);
                                    saveButton.setClickable(true);
                                    ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_insertion_fail));
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 228:
                    // getBoolean throws when the key is missing. The outer catch then shows the
                    // failure and lets the user save again.
                    if (jsnOBJ.getBoolean(ApiKeys.success)) {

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
                                progressBar.setVisibility(View.GONE);
                                saveButton.setClickable(true);
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.operation_failed));
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    saveButton.setClickable(true);
                    ShareHelper.toastLong(getApplicationContext(), getString(R.string.operation_failed));
                }
            });
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * Creates the two date listeners and makes both date fields open their pickers on click.
     */
    public void setListeners() {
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
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                toTime = DateUtils.getD2MS(year, monthOfYear, dayOfMonth);
                updateLabel(toPresentDateView, toTime);
            }
        };

        fromDateView.setOnClickListener(this);
        toPresentDateView.setOnClickListener(this);
    }

    /**
     * Shows a stored time as text, formatted by DateUtils.convetToDate.
     */
    public void updateLabel(TextView dateView, long timeInms) {
        dateView.setText(DateUtils.convetToDate(timeInms));
    }
}
