/*
 * Lets the user edit a profile's basic details (name, current and home city, about-me text,
 * gender, birth and wedding dates) and the privacy levels of the date parts, then sends the
 * changes to the server. onCreate registers for packet actions 21, 25 and 74, builds the views and
 * sends a profile request. The action 21 reply fills the saved and working fields, then, on the UI
 * thread, loads the privacy preferences and populates the form. Date pickers and the privacy
 * dialog update the working fields; the save button runs saveProfileChanges, which validates,
 * compares the form with the loaded values and sends an update request, a privacy request or both.
 * Replies to those (actions 25 and 74) are matched to the stored pending ids, and a successful
 * reply closes the screen once no request is left pending.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own packet listener for server replies, as the single click handler for every button
 * and date field, and as the receiver of privacy choices from AboutPrivacyDialogFragment.
 */
public class NewAboutEditInfo extends BaseToolbarActivity implements PacketListener,
        View.OnClickListener, AboutPrivacyDialogFragment.PrivacySelectListener {

    /**
     * Rebuilt on each save: changedValueList runs parallel to changedTypeList (same index, same
     * field), while changedLabels also gets entries for birth and wedding dates, which have no
     * type entry.
     */
    ArrayList<String> changedValueList, changedLabels;
    /**
     * The date-part lists hold day, 1-based month and year when that date changed, and stay empty
     * otherwise.
     */
    ArrayList<Integer> changedTypeList, birthDateParts, weddingDateParts;
    /**
     * Array forms of the type and value lists, built just before the update request is sent.
     */
    int changedTypeArray[];
    String changedValueArray[];
    private EditText nameEdit, birthDateEdit, birthYearEdit, weddingDateEdit, weddingYearEdit, currentCityEdit,
            homeCityEdit, aboutMeEdit;
    private RadioButton maleRadio, femaleRadio;
    private RadioGroup genderGroup;
    private LinearLayout genderSelectionLayout, birthDaySelectionLayout, weddingDaySelectionLayout;
    private RelativeLayout birthDateLayout, birthYearLayout, weddingDateLayout, weddingYearLayout;
    private TextInputLayout currentCityLayout;
    private TextInputLayout homeCityLayout;
    private ImageView birthDatePrivacyIcon, birthYearPrivacyIcon, weddingDatePrivacyIcon, weddingYearPrivacyIcon;
    private Profile profile;
    private Button saveButton, cancelButton;
    private DatePickerDialog.OnDateSetListener birthDateListener;
    private DatePickerDialog.OnDateSetListener weddingDateListener;
    private Calendar calendar;
    /**
     * Values from the last action 21 reply; they read "N/A" until a reply carries the matching
     * key. saveProfileChanges compares the edit texts against these to decide what changed.
     */
    public String homeCity = "N/A";
    public String currentCity = "N/A";
    public String aboutMe = "N/A";
    /**
     * gender is the value loaded from the server; genderValue is set only by the radio group
     * listener, and the two are compared case-insensitively on save.
     */
    public String gender = "";
    public long birthDateMillis = 0;
    public long birthMillisRaw = 0;
    public long weddingMillis = 0;
    public long birthDateTimestamp = 0;
    public String genderValue = "";
    /**
     * The saved* values are the server's date parts, with -1 meaning none was loaded; they decide
     * what populateFields shows and whether a date counts as changed.
     */
    public int savedBirthDay = -1;
    public int savedBirthMonth = -1;
    public int savedBirthYear = -1;
    public int savedWeddingDay = -1;
    public int savedWeddingMonth = -1;
    public int savedWeddingYear = -1;
    /**
     * Working date parts: copies of the saved values after loading, overwritten by the date
     * pickers; -1 means unset, which blocks saving that date and opening its privacy dialog.
     */
    public int birthDay = -1;
    public int birthMonth = -1;
    public int birthYear = -1;
    public int weddingDay = -1;
    public int weddingMonth = -1;
    public int weddingYear = -1;
    private String TAG = "NewAboutEditInfo";
    /**
     * The same array registers the listener in onCreate and removes it in onDestroy;
     * onReceivedMessage treats 21 as the profile load, 25 as the update result and 74 as the
     * privacy result.
     */
    private int actionIds[] = {21, 25, 74};
    /**
     * Keyed 1 to 12, matching the 1-based months the server sends.
     */
    private HashMap<Integer, String> monthNames = new HashMap<>();
    /**
     * Insertion-ordered map holding only the privacy values that differ from the loaded ones,
     * keyed by the request field names used in saveProfileChanges.
     */
    private LinkedHashMap<String, Integer> privacyUpdates;
    private Toolbar toolbar;
    private TextView titleView;
    private int changeCount;
    /**
     * The share* values are the privacy levels read from preferences at load time; the *Privacy
     * values below are the user's current choices, and only a difference between the two is sent.
     */
    private int shareBirthDay = 25;
    private int shareBirthYear = 25;
    private int shareWeddingDay = 25;
    private int shareWeddingYear = 25;
    private int birthDayPrivacy = 25;
    private int birthYearPrivacy = 25;
    private int weddingDayPrivacy = 25;
    private int weddingYearPrivacy = 25;
    /**
     * An empty string means no request is outstanding. Each id is set from the request sender on
     * save and cleared on a successful reply, and the screen finishes only when the other id is
     * also empty.
     */
    private String pendingProfileRequestId = "";
    private String pendingPrivacyRequestId = "";
    /**
     * Only true until a date is first picked in the matching date picker. It marks that the month
     * still has the 1-based form it was loaded with.
     */
    private boolean firstBirthDayPick = true;
    private boolean firstWeddingDayPick = true;

    /**
     * The profile travels as a serializable extra under "ext_profile", which initViews reads back;
     * without it initViews fails on the first profile access.
     */
    public static void startActivity(Activity activity, Profile profile) {

        Intent aboutEditIntent = new Intent(activity, NewAboutEditInfo.class);
        aboutEditIntent.putExtra("ext_profile", profile);
        activity.startActivity(aboutEditIntent);
    }

    /**
     * Unboxes each element in iteration order; a null element would throw a NullPointerException
     * during unboxing.
     */
    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * Turns the name into plain text by parsing it as HTML, so entities and tags in a stored name
     * are not shown or sent raw. The legacy-mode overload is used from API N up, the older one
     * below it.
     */
    private String stripHtml(String html) {
        String res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            res = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            res = Html.fromHtml(html).toString();
        }
        return res;
    }

    /**
     * Builds the change set in a fixed order: name, current city, home city, about-me, birth date,
     * wedding date, gender, then privacy. Each failed check focuses a field or shows a toast and
     * returns before any request is sent, so nothing is ever sent half-validated. The field lists
     * are recreated on every call, so each save describes only the current form against the loaded
     * values.
     */
    private void saveProfileChanges() {
        privacyUpdates = new LinkedHashMap<>();
        changeCount = 0;
        changedTypeList = new ArrayList<Integer>();
        changedValueList = new ArrayList<String>();
        birthDateParts = new ArrayList<>();
        weddingDateParts = new ArrayList<>();

        // A blank city is stored as a single space, so clearing a field that held text still
        // differs from the loaded value and is sent, trimmed to an empty string.
        String currentCity = " ";
        if (currentCityEdit.getText().toString().trim().length() > 0) {
            currentCity = currentCityEdit.getText().toString();
        }
        String homeCity = " ";
        // The home city and about-me text are taken whenever their length is non-zero, even if
        // only spaces, unlike the current city, which is trimmed before the check; trimming
        // happens only when the value is queued.
        if (homeCityEdit.getText().toString().length() > 0) {
            homeCity = homeCityEdit.getText().toString();
        }
        String aboutMe = " ";
        if (aboutMeEdit.getText().toString().length() > 0) {
            aboutMe = aboutMeEdit.getText().toString();
        }
        String name = "" + nameEdit.getText().toString();
        String handledName = stripHtml(name);
        ShareHelper.errorLog(TAG, "Name of edname: " + handledName + " " + AppUtils.isNameValid(handledName));
        changedLabels = new ArrayList<String>();

        // A name is queued only when it differs from the profile's full name, is non-empty and
        // passes the name check. An unchanged or invalid new name is skipped silently, unless the
        // stored name itself fails the check, in which case saving stops with the name field
        // focused.
        if ((!handledName.equals(profile.getFullName()) && handledName.length() > 0) && AppUtils.isNameValid(handledName)) {
            changeCount++;
            changedTypeList.add(1);
            changedValueList.add(handledName.trim());
            ShareHelper.errorLog(TAG, "Name of prof: " + handledName);
            changedLabels.add(getString(R.string.name));
        } else {
            if (!AppUtils.isNameValid(profile.getFullName())) {
                nameEdit.requestFocus();
                return;
            }
        }

        // A non-blank city must pass the AppUtils start-and-newline check; if it fails, the field
        // is focused and the save stops. A blank city passes and goes on to the change test.
        if (!TextUtils.isEmpty(currentCity.trim()) && !AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine(currentCity)) {
            currentCityEdit.requestFocus();
            return;
        } else {
            // Compared with the loaded value, so a city that was never loaded ("N/A") counts as
            // changed unless the user typed exactly "N/A".
            if (!currentCity.equals(this.currentCity)) {

                changeCount++;
                changedTypeList.add(18);
                changedValueList.add(currentCity.trim());
                changedLabels.add(getString(R.string.cur_city));
            }
        }

        if (!TextUtils.isEmpty(homeCity.trim()) && !AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine(homeCity)) {
            homeCityEdit.requestFocus();
            return;
        } else {
            if (!homeCity.equals(this.homeCity)) {

                changeCount++;
                changedTypeList.add(19);
                changedValueList.add(homeCity.trim());
                changedLabels.add(getString(R.string.hom_city));
            }
        }

        // Type 21 carries the about-me text; it is not validated, only compared with the loaded
        // value.
        if (!aboutMe.equals(this.aboutMe)) {

            changeCount++;
            changedTypeList.add(21);
            changedValueList.add(aboutMe.trim());
            changedLabels.add(getString(R.string.about_me));
        }

        // A birth date is sent only when all three parts are set and at least one differs from the
        // loaded values. It adds a label but no type entry and does not raise changeCount, because
        // its parts travel separately in birthDateParts.
        if ((birthDay != savedBirthDay || birthYear != savedBirthYear
                || birthMonth != savedBirthMonth) && (birthDay > -1 && birthYear > -1
                && birthMonth > -1)) {


            changedLabels.add(getString(R.string.birth_date));
            birthDateParts.add(birthDay);
            // This line runs only after a pick, when the month is 0-based from the picker, so
            // adding one gives the 1-based month the request carries; for example, picker month 4
            // is sent as 5.
            birthDateParts.add(birthMonth + 1);
            birthDateParts.add(birthYear);

        }

        if ((weddingDay != savedWeddingDay || weddingYear != savedWeddingYear
                || weddingMonth != savedWeddingMonth) && (weddingDay > -1 && weddingYear > -1
                && weddingMonth > -1)) {

            // The wedding date may not come before the birth date. Year is checked first, then
            // month on equal years, then day on equal year and month. A month not yet picked is
            // still 1-based, so both months are brought to the 0-based form first.
            int birthMonthBase0 = firstBirthDayPick ? birthMonth - 1 : birthMonth;
            int weddingMonthBase0 = firstWeddingDayPick ? weddingMonth - 1 : weddingMonth;
            if (birthYear > weddingYear) {
                ShareHelper.toastLong(getApplicationContext(),
                        getString(R.string.marriage_date_morethan_birthdate));
                return;
            }
            if (weddingYear == birthYear) {
                if (birthMonthBase0 > weddingMonthBase0) {
                    ShareHelper.toastLong(getApplicationContext(),
                            getString(R.string.marriage_date_morethan_birthdate));
                    return;
                }
            }
            if (weddingYear == birthYear && birthMonthBase0 == weddingMonthBase0) {
                if (birthDay > weddingDay) {
                    ShareHelper.toastLong(getApplicationContext(),
                            getString(R.string.marriage_date_morethan_birthdate));
                    return;
                }
            }
            // Example: with the current year Y, a wedding year of Y+21 gives 21 > 20 and is
            // refused, while Y+20 is accepted; the toast names Y+20 as the limit.
            if (weddingYear - (Calendar.getInstance()
                    .get(Calendar.YEAR)) > 20) {
                ShareHelper.toastLong(getApplicationContext(), getString(R.string.marriage_not_morethan)
                        + (Calendar.getInstance().get(Calendar.YEAR) + 20));
                return;
            }


            // Like the birth date, the wedding date adds only a label and its own part list, not a
            // type entry or a count.
            changedLabels.add(getString(R.string.marriage_date_text));

            weddingDateParts.add(weddingDay);
            weddingDateParts.add(weddingMonth + 1);
            weddingDateParts.add(weddingYear);

        }

        // genderValue stays empty until a radio is checked, so with no loaded gender and no
        // selection the two strings match and nothing is sent.
        if (!gender.equalsIgnoreCase(genderValue)) {

            changeCount++;
            changedTypeList.add(3);
            changedValueList.add(genderValue.trim());
            changedLabels.add(getString(R.string.gender));
        }

        // Each date part's privacy is sent only if the user changed it in the dialog; the map
        // keeps the order birth day, birth year, wedding day, wedding year.
        if (shareBirthDay != birthDayPrivacy) {
            privacyUpdates.put(ApiKeys.birthdayPrivacy, birthDayPrivacy);
        }
        if (shareBirthYear != birthYearPrivacy) {
            privacyUpdates.put("bdYPr", birthYearPrivacy);
        }
        if (shareWeddingDay != weddingDayPrivacy) {
            privacyUpdates.put("mdPr", weddingDayPrivacy);
        }
        if (shareWeddingYear != weddingYearPrivacy) {
            privacyUpdates.put("mdYPr", weddingYearPrivacy);
        }

        // Labels cover every profile change, dates included, so this check finds the case where
        // neither a profile field nor a privacy level changed.
        if (changedLabels.size() == 0 && privacyUpdates.size() == 0) {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.no_field_changed));
            return;
        }

        // The update request carries the count and the parallel type and value arrays, plus both
        // date-part lists, which may be empty. Its returned id is kept so the action 25 reply can
        // be matched to it.
        if (changedLabels.size() > 0) {
            changedTypeArray = new int[changedTypeList.size()];
            changedValueArray = new String[changedValueList.size()];
            changedTypeArray = convertIntegers(changedTypeList);
            changedValueArray = changedValueList.toArray(changedValueArray);
            pendingProfileRequestId = RequestSender.sendUpdateRequest(TAG, changeCount,
                    changedTypeArray, changedValueArray, birthDateParts, weddingDateParts,
                    profile.getProfileType(), profile.getUserTableId());
            ShareHelper.errorLog(TAG, "I am called from function: ");
        }
        // Sent independently of the profile update, so a save may have one or two requests
        // outstanding, each tracked by its own pending id.
        if (privacyUpdates.size() > 0) {
            pendingPrivacyRequestId = RequestSender.sendPrivacyRequest(privacyUpdates);
            ShareHelper.errorLog(TAG, "I am called from function: 2");
        }

    }

    /**
     * Reads the four privacy levels from preferences (25 when absent), seeds the current choices
     * from them so nothing counts as changed yet, and updates the icons. It must run on the UI
     * thread, which the action 21 handler ensures.
     */
    private void loadSharePrivacy() {
        shareBirthDay = PrefsManager.getInt("sharebirthday", 25);
        shareBirthYear = PrefsManager.getInt("sharebirthyear", 25);
        shareWeddingDay = PrefsManager.getInt("shareweddingday", 25);
        shareWeddingYear = PrefsManager.getInt("shareweddingyear", 25);
        birthDayPrivacy = shareBirthDay;
        birthYearPrivacy = shareBirthYear;
        weddingDayPrivacy = shareWeddingDay;
        weddingYearPrivacy = shareWeddingYear;
        setPrivacyIcon(birthDatePrivacyIcon, birthDayPrivacy);
        setPrivacyIcon(birthYearPrivacyIcon, birthYearPrivacy);
        setPrivacyIcon(weddingDatePrivacyIcon, weddingDayPrivacy);
        setPrivacyIcon(weddingYearPrivacyIcon, weddingYearPrivacy);
    }

    /**
     * Date listeners store the picked parts and flag the month as 0-based from then on; the
     * remaining registrations send every button, date field and privacy row to onClick.
     */
    private void setListeners() {

        birthDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The picker's month is 0-based, and firstBirthDayPick is cleared so later code
                // stops subtracting one from it.
                birthDay = dayOfMonth;
                birthMonth = month;
                birthYear = year;
                firstBirthDayPick = false;
                ShareHelper.errorLog(TAG, "Date of birth: " + savedBirthYear + " " + savedBirthMonth + " " + savedBirthDay + " " + birthDay + " " + birthMonth + " " + birthYear);
                // The timestamp comes from the 0-based month, the same form used when loading, and
                // only serves to format the two date fields.
                birthDateTimestamp = DateUtils.getD2MS(year, month, dayOfMonth);
                showDateInFields(birthDateEdit, birthYearEdit, birthDateTimestamp);

            }
        };

        weddingDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                weddingDay = dayOfMonth;
                weddingMonth = month;
                weddingYear = year;
                firstWeddingDayPick = false;
                ShareHelper.errorLog(TAG, "wedding date: " + year + " " + month + " " + dayOfMonth);
                // Same flow as the birth picker, but the wedding parts get their own timestamp
                // field and flag.
                weddingMillis = DateUtils.getD2MS(weddingYear, weddingMonth, weddingDay);
                showDateInFields(weddingDateEdit, weddingYearEdit, weddingMillis);
            }
        };

        // Each of these views is handled by this activity's onClick, switched on the view id.
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        birthDateEdit.setOnClickListener(this);
        birthYearEdit.setOnClickListener(this);
        weddingDateEdit.setOnClickListener(this);
        weddingYearEdit.setOnClickListener(this);
        birthDateLayout.setOnClickListener(this);
        birthYearLayout.setOnClickListener(this);
        weddingDateLayout.setOnClickListener(this);
        weddingYearLayout.setOnClickListener(this);
    }

    /**
     * Besides filling the month table, it resets both date-part lists; it runs last in onCreate,
     * after the profile request has been sent.
     */
    private void initMonthNames() {
        birthDateParts = new ArrayList<>();
        weddingDateParts = new ArrayList<>();
        monthNames.put(1, "Jan");
        monthNames.put(2, "Feb");
        monthNames.put(3, "Mar");
        monthNames.put(4, "Apr");
        monthNames.put(5, "May");
        monthNames.put(6, "Jun");
        monthNames.put(7, "Jul");
        monthNames.put(8, "Aug");
        monthNames.put(9, "Sep");
        monthNames.put(10, "Oct");
        monthNames.put(11, "Nov");
        monthNames.put(12, "Dec");
    }

    /**
     * Reads the profile, sets up the toolbar and views, attaches the validation watchers, requests
     * the profile data and hides the personal sections when they do not apply.
     */
    private void initViews() {
        // The profile must be present; every later step reads its name, ids or type.
        profile = (Profile) getIntent().getSerializableExtra("ext_profile");
        ShareHelper.errorLog(TAG, "Friend id: " + profile.getUserIdentity() + " UTID: " + profile.getUserTableId());
        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        titleView = toolbar.findViewById(R.id.actionbar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.edit_basic_info));
        LinearLayout backButtonSelectionView = toolbar.findViewById(R.id.actionbar_back_selection_layout);
        backButtonSelectionView.setOnClickListener(this);

        nameEdit = findViewById(R.id.edt_txt_name);
        birthDateEdit = findViewById(R.id.edt_txt_birth_date);
        birthYearEdit = findViewById(R.id.edt_txt_birth_year);
        weddingDateEdit = findViewById(R.id.edt_txt_wedding_date);
        weddingYearEdit = findViewById(R.id.edt_txt_wedding_year);
        currentCityEdit = findViewById(R.id.edt_txt_current_city);
        homeCityEdit = findViewById(R.id.edt_txt_home_city);
        aboutMeEdit = findViewById(R.id.edt_txt_about_me);
        genderGroup = findViewById(R.id.radioGroupGender);
        maleRadio = findViewById(R.id.radio_male);
        femaleRadio = findViewById(R.id.radio_female);
        genderSelectionLayout = findViewById(R.id.act_abt_bsc_gender_selection_ll);
        birthDaySelectionLayout = findViewById(R.id.act_abt_bsc_bday_selection_ll);
        weddingDaySelectionLayout = findViewById(R.id.act_abt_bsc_wedday_selection_ll);
        currentCityLayout = findViewById(R.id.act_abt_bsc_current_city_TIL);
        homeCityLayout = findViewById(R.id.act_abt_bsc_home_city_TIL);

        birthDateLayout = findViewById(R.id.aab_pvc_birth_date_pvc_RL);
        birthYearLayout = findViewById(R.id.aab_pvc_birth_year_pvc_RL);
        weddingDateLayout = findViewById(R.id.aab_pvc_wedding_date_pvc_RL);
        weddingYearLayout = findViewById(R.id.aab_pvc_wedding_year_pvc_RL);

        birthDatePrivacyIcon = findViewById(R.id.aab_pvc_birth_date_pvc_IV);
        birthYearPrivacyIcon = findViewById(R.id.aab_pvc_birth_year_pvc_IV);
        weddingDatePrivacyIcon = findViewById(R.id.aab_pvc_wedding_date_pvc_IV);
        weddingYearPrivacyIcon = findViewById(R.id.aab_pvc_wedding_year_pvc_IV);

        calendar = Calendar.getInstance();
        saveButton = findViewById(R.id.btn_save);
        cancelButton = findViewById(R.id.btn_cancel);

        // The watcher only sets or clears the error shown on the field; saveProfileChanges repeats
        // its own checks and does not read this error.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (nameEdit.getText().toString().equalsIgnoreCase("")) {
                    nameEdit.setError(getString(R.string.name_required));
                } else if (!AppUtils.isNameValid(nameEdit.getText().toString())) {
                    nameEdit.setError(getString(R.string.signup_name_given_error));
                } else {
                    nameEdit.setError(null);
                }
            }
        });

        currentCityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the save path, this check uses the untrimmed text, so it can flag text
                // that save would accept.
                String currentCity =  "" + currentCityEdit.getText().toString();
                if (!TextUtils.isEmpty(currentCity) && !AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine(currentCity)) {
                    currentCityEdit.setError(getString(R.string.currentCity_name_error));
                } else {
                    currentCityEdit.setError(null);
                }

        }
        });

        homeCityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String homeCity =  "" + homeCityEdit.getText().toString();
                if (!TextUtils.isEmpty(homeCity) && !AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine(homeCity)) {
                    homeCityEdit.setError(getString(R.string.homeCity_name_error));
                } else {
                    homeCityEdit.setError(null);
                }

            }
        });

        // Sent after the listener was registered in onCreate, so the action 21 reply can reach
        // onReceivedMessage, which fills the form.
        RequestSender.sendProfileRequest(profile.getUserTableId(), false, profile.getProfileType(), profile.getUserTableId());

        // Maps the checked radio to "Female" or "Male"; checking a radio in populateFields also
        // runs this, so genderValue then matches the loaded gender.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = radioGroup.findViewById(i);
                // Skips the call made with no radio checked, leaving genderValue as it was.
                if (radioButton == null || i <= -1) return;
                if (i == R.id.radio_female) {
                    genderValue = "Female";
                } else {
                    genderValue = "Male";
                }
            }
        });
        // The gender, birthday and wedding sections are shown only when the app-type check is
        // false and the profile type is 1; otherwise they are hidden.
        if (AppUtils.isAppTypeRingIdLive() || profile.getProfileType() != 1) {
            genderSelectionLayout.setVisibility(View.GONE);
            birthDaySelectionLayout.setVisibility(View.GONE);
            weddingDaySelectionLayout.setVisibility(View.GONE);
        } else {
            genderSelectionLayout.setVisibility(View.VISIBLE);
            birthDaySelectionLayout.setVisibility(View.VISIBLE);
            weddingDaySelectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Value 1 shows the self icon and 15 the public icon; every other value, including the default
     * 25, shows the friend icon.
     */
    private void setPrivacyIcon(ImageView view, int privacyValue) {
        if (privacyValue == 1) {
            view.setImageResource(R.drawable.ic_protected_self);
        } else if (privacyValue == 15) {
            view.setImageResource(R.drawable.ic_public);
        } else {
            view.setImageResource(R.drawable.ic_protected_friend);
        }
    }

    /**
     * Splits one timestamp into a day-month text (pattern dd-MMM) and a year text (pattern yyyy).
     */
    private void showDateInFields(EditText dateEditText, EditText yearEditText, long timeStamp) {
        dateEditText.setText(DateUtils.getFormatedTime(timeStamp, "dd-MMM"));
        yearEditText.setText(DateUtils.getFormatedTime(timeStamp, "yyyy"));
    }

    /**
     * Writes the loaded values into the form. It runs on the UI thread after each successful
     * action 21 reply, so it replaces anything the user typed before that reply arrived.
     */
    private void populateFields() {
        String name = "" + profile.getFullName();
        String handledName = stripHtml(name);
        nameEdit.setText(handledName);
        nameEdit.setSelection(nameEdit.getText().length());
        homeCityEdit.setText("" + homeCity);
        currentCityEdit.setText("" + currentCity);
        aboutMeEdit.setText(aboutMe);
        ShareHelper.errorLog(TAG, "Birthu date: " + birthMillisRaw + " " + birthDateMillis);

        // A saved birth date shows only when all three parts are at least 1; the month is looked
        // up directly in the 1-based table, so 3 shows "Mar".
        if (savedBirthDay >= 1 && savedBirthMonth >= 1 && savedBirthYear >= 1) {
            birthDateEdit.setText(savedBirthDay + "-" + monthNames.get(savedBirthMonth));
            birthYearEdit.setText((savedBirthYear) + "");
        } else {
            birthDateEdit.setText(getText(R.string.na));
            birthYearEdit.setText(getText(R.string.na));
        }

        if (savedWeddingDay >= 1 && savedWeddingMonth >= -1 && savedWeddingYear >= -1) {
            weddingDateEdit.setText(savedWeddingDay + "-" + monthNames.get(savedWeddingMonth));
            weddingYearEdit.setText(savedWeddingYear + "");
        } else {
            weddingDateEdit.setText(getText(R.string.na));
            weddingYearEdit.setText(getText(R.string.na));
        }

        // Matching is case-insensitive. A gender other than male or female leaves both radios
        // unchecked.
        if (gender.equalsIgnoreCase("Male")) {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
        } else {

            if (gender.equalsIgnoreCase("Female")) {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(true);
            } else {
                maleRadio.setChecked(false);
                femaleRadio.setChecked(false);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selection_layout:
                finish();
                break;
            case R.id.btn_save:
                saveProfileChanges();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.edt_txt_birth_date:
            case R.id.edt_txt_birth_year:

                // When all three parts are set, i.e. after a date was loaded or picked, the picker
                // opens on that date; otherwise it opens on a default date.
                if (birthDay > -1 && birthMonth > -1 && birthYear > -1) {
                    int month = birthMonth;
                    // the loaded month is 1-based, the picker expects 0-based
                    if (firstBirthDayPick) {
                        month -= 1;
                    }
                    // Example: a loaded day 15, month 3, year 1990 with no pick yet opens the
                    // picker at month index 2 (March). A loaded year of 0 instead opens on 1
                    // January 1990.
                    int year = birthYear, day = birthDay;
                    if (year == 0) {
                        year = 1990;
                        month = 0;
                        day = 1;
                    }
                    DatePickerDialog dialog = new DatePickerDialog(this, birthDateListener, year, month, day);
                    dialog.show();
                } else {
                    new DatePickerDialog(this, birthDateListener, 1990, 0, 1).show();
                }
                break;
            case R.id.edt_txt_wedding_date:
            case R.id.edt_txt_wedding_year:
                if (weddingDay > -1 && weddingMonth > -1 && weddingYear > -1) {
                    int month = weddingMonth;
                    // the loaded month is 1-based, the picker expects 0-based
                    if (firstWeddingDayPick) {
                        month -= 1;
                    }
                    int year = weddingYear, day = weddingDay;
                    if (year == 0) {
                        year = 2017;
                        month = 0;
                        day = 1;
                    }
                    DatePickerDialog dialog = new DatePickerDialog(this, weddingDateListener, year, month, day);
                    dialog.show();
                } else {
                    new DatePickerDialog(this, weddingDateListener, 2017, 0, 1).show();
                }
                break;
            // Privacy rows stay locked until a birth or wedding day is set. The number passed to
            // the dialog (1 to 4) comes back as the source id in onPrivacySelect and picks which
            // value and icon to update.
            case R.id.aab_pvc_birth_date_pvc_RL:
                if (birthDay < 1) {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.select_birthday_first));
                    return;
                }
                AboutPrivacyDialogFragment.showDialog(getSupportFragmentManager(), birthDayPrivacy, 1, this);
                break;
            case R.id.aab_pvc_birth_year_pvc_RL:
                if (birthDay < 1) {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.select_birthday_first));
                    return;
                }
                AboutPrivacyDialogFragment.showDialog(getSupportFragmentManager(), birthYearPrivacy, 2, this);
                break;
            case R.id.aab_pvc_wedding_date_pvc_RL:
                if (weddingDay < 1) {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.select_wedding_data_first));
                    return;
                }
                AboutPrivacyDialogFragment.showDialog(getSupportFragmentManager(), weddingDayPrivacy, 3, this);
                break;
            case R.id.aab_pvc_wedding_year_pvc_RL:
                if (weddingDay < 1) {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.select_wedding_data_first));
                    return;
                }
                AboutPrivacyDialogFragment.showDialog(getSupportFragmentManager(), weddingYearPrivacy, 4, this);
                break;
        }
    }

    /**
     * The packet listener is registered before initViews so the profile reply sent there can be
     * received. setListeners needs the views and calendar that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_basic);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initViews();
        setListeners();
        initMonthNames();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener with the same action ids, so later replies no longer reach this
        // finished activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    /**
     * Stores the choice and icon for the row whose source id matches; ids other than 1 to 4 are
     * ignored.
     */
    @Override
    public void onPrivacySelect(int sourceId, int privacyValue) {
        switch (sourceId) {
            case 1:
                birthDayPrivacy = privacyValue;
                setPrivacyIcon(birthDatePrivacyIcon, privacyValue);
                break;
            case 2:
                birthYearPrivacy = privacyValue;
                setPrivacyIcon(birthYearPrivacyIcon, privacyValue);
                break;
            case 3:
                weddingDayPrivacy = privacyValue;
                setPrivacyIcon(weddingDatePrivacyIcon, privacyValue);
                break;
            case 4:
                weddingYearPrivacy = privacyValue;
                setPrivacyIcon(weddingYearPrivacyIcon, privacyValue);
                break;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int actionId = packet.getAction();
            ShareHelper.errorLog(TAG, "actionID: " + actionId);
            ShareHelper.errorLog(TAG, "JsonObject:" + jsonObject);
            switch (actionId) {
                case 21:
                    final boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                    // Replies that fail shouldHandleResponse for this profile, or that report
                    // failure, leave the form untouched.
                    if (!UserRoleLoader.shouldHandleResponse(profile.getUserTableId(), jsonObject) || !isSuccess) {
                        return;
                    }
                    // Falls back to the current full name when the reply has no first name.
                    profile.setFirstName(jsonObject.optString(ApiKeys.firstName, profile.getFullName()));
                    // The m* keys fill the wedding parts, with the month kept 1-based as sent.
                    // Only the timestamp call gets month minus one, the 0-based form it expects
                    // elsewhere.
                    if (jsonObject.has("mDay")
                            && jsonObject.has("mMnth")
                            && jsonObject.has("mYr")) {
                        birthDateMillis = DateUtils.getD2MS(jsonObject.getInt("mYr"), jsonObject.getInt("mMnth") - 1,
                                jsonObject.getInt("mDay"));
                        weddingDay = savedWeddingDay = jsonObject.getInt("mDay");
                        weddingMonth = savedWeddingMonth = jsonObject.getInt("mMnth");
                        weddingYear = savedWeddingYear = jsonObject.getInt("mYr");
                    } else {
                        // Only the saved parts are reset here; the working parts keep any earlier
                        // values.
                        savedWeddingDay = -1;
                        savedWeddingMonth = -1;
                        savedWeddingYear = -1;
                    }
                    if (jsonObject.has("bDay")
                            && jsonObject.has("bMnth")
                            && jsonObject.has("bYr")) {
                        birthDay = savedBirthDay = jsonObject.getInt("bDay");
                        birthMonth = savedBirthMonth = jsonObject.getInt("bMnth");
                        birthYear = savedBirthYear = jsonObject.getInt("bYr");
                        ShareHelper.errorLog(TAG, "Birday: " + birthDay + " " + birthMonth + " " + birthYear);
                    } else {
                        savedBirthDay = -1;
                        savedBirthMonth = -1;
                        savedBirthYear = -1;
                    }
                    // Keys missing from the reply leave the previous value, "N/A" on the first
                    // load.
                    if (jsonObject.has("cc")) {
                        currentCity = jsonObject.getString("cc");
                    }
                    if (jsonObject.has("hc")) {
                        homeCity = jsonObject.getString("hc");
                    }
                    if (jsonObject.has("am")) {
                        aboutMe = jsonObject.getString("am");
                    }
                    if (jsonObject.has(ApiKeys.groupRef)) {
                        gender = jsonObject.getString(ApiKeys.groupRef);
                    }
                    // Always true at this point, since failed replies returned above; the posted
                    // block loads privacy first so the icons are set before the fields.
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadSharePrivacy();
                                populateFields();

                            }
                        });
                    }

                    break;
                case 25:
                    // Handled only when it answers this screen's latest update request (matching
                    // client packet id) and the activity is not finishing, so stale replies are
                    // ignored.
                    if (UserRoleLoader.shouldHandleResponse(profile.getUserTableId(), jsonObject)
                            && packet.getClientPacketID().equals(pendingProfileRequestId) && !isFinishing()) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The changed labels are joined with commas by stripping the
                                    // brackets from the array text; for example, the labels for
                                    // name and gender read "Name, Gender" followed by the success
                                    // text. With no labels, a generic profile text is used.
                                    String text =
                                            (ArrayListUtils.isNotEmpty(changedLabels) ? Arrays.toString(changedLabels.toArray())
                                                    .replace("[", "")
                                                    .replace("]", "")
                                                    : getString(R.string.profile_information))
                                                    + getString(R.string.updated_successfully);

                                    ShareHelper.toastShort(getApplicationContext(), text);
                                    pendingProfileRequestId = "";
                                    // Example: when both requests were sent, the first successful
                                    // reply clears its own id but leaves the screen open because
                                    // the other id is still set; the second reply then finishes
                                    // it.
                                    if (TextUtils.isEmpty(pendingPrivacyRequestId)) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // On failure the server's "mg" text is shown, the pending id stays set
                            // and the screen stays open.
                            String message = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ShareHelper.toastLong(getApplicationContext(), message);
                                }
                            });
                        }
                    }
                    break;
                case 74:
                    // Same matching and closing rules as action 25, applied to the privacy request
                    // id.
                    if (UserRoleLoader.shouldHandleResponse(profile.getUserTableId(), jsonObject)
                            && packet.getClientPacketID().equals(pendingPrivacyRequestId) && !isFinishing()) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.privacy_updated_successfully));
                                    pendingPrivacyRequestId = "";
                                    if (TextUtils.isEmpty(pendingProfileRequestId)) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            String message = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ShareHelper.toastLong(getApplicationContext(), message);
                                }
                            });
                        }
                    }
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {

    }
}
