/*
 * Lets the user pick a date and time for a live schedule, either creating a new one or editing one
 * passed in through the intent. onCreate reads the extras to choose the mode and an optional
 * preset time, then initViews fills the labels. The date and time picker callbacks write into one
 * shared Calendar and decide whether Next is enabled. Next either sends an edit request, returns
 * the picked time as an activity result, or offers to post it through a dialog. The activity
 * listens for the actions in actionIds from onCreate until onDestroy; a 2057 reply closes the
 * screen on success or shows a toast on failure.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.gift.DateTimeSetListener;
import app.live.ambassador.DatePickerFragment;
import app.live.ambassador.TimePickerFragment;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class CreateLiveScheduleActivity extends LocalizedActivity implements View.OnClickListener, DateTimeSetListener, PacketListener
{
	/**
	 * Intent extra key; when true, Next returns the picked time through setResult instead of
	 * showing the add-schedule dialog.
	 */
	public static String EXTRA_IS_FOR_RESULT = "is_f_status";
	/**
	 * Intent extra key for a preset time in milliseconds; only values above 0 are used, and they
	 * prefill the labels and enable Next.
	 */
	public static String EXTRA_LONG_TIME = "l_time";
	/**
	 * Request code used by startLiveCreateScheduleActivity when the caller asks for a result.
	 */
	public static int REQUEST_CODE_SCHEDULE = 1011;

	/**
	 * Extra key for a LiveScheduleDateDto; its presence in the launching intent turns on edit
	 * mode, and the same key carries the new DTO back in result mode.
	 */
	public static String EXTRA_DATE_DTO = "d_t_dto";

	/*******
	 * variables
	 ******/

	private Context context;

	/**
	 * returnResultMode comes from EXTRA_IS_FOR_RESULT; isEditMode becomes true only when
	 * EXTRA_DATE_DTO is present.
	 */
	private boolean returnResultMode, isEditMode;
	private Bundle extras;

	/**
	 * These labels are written both by updateDateTimeViews from scheduleDate and by the picker
	 * callbacks from the raw picked values.
	 */
	private static TextView yearText, monthText, dateText, timeText;

	/**
	 * The time being chosen; it stays null until a picker returns or a preset or edit time is
	 * loaded, and Next in create mode does nothing while it is null.
	 */
	private Calendar calendar;
	/**
	 * In edit mode this holds the original schedule, and the pickers compare against it; in create
	 * mode Next replaces it with a new DTO built from calendar.
	 */
	private LiveScheduleDateDto scheduleDate = new LiveScheduleDateDto();

	/**
	 * Create mode needs both flags before Next is enabled, whichever picker is used first.
	 */
	private boolean dateChanged, timeChanged;

	private long userTableId = UserHelper.getInstance(this)
			.getUserTableId();

	private long initialTime = 0;

	// set schedule (2057) and edit schedule (2059) actions
	private int[] actionIds = new int[]{2057, 2059};

	/**
	 * Filled from the intent in onCreate; its role id is passed on to MyBookActivity when the user
	 * chooses to post the schedule.
	 */
	private UserRoleDto userRole = new UserRoleDto();

	/********* UI variables *******/
	private Toolbar toolbar;
	private LinearLayout goBackButton;

	private TextView nextText;

    private LinearLayout dateHolder, timeHolder;

	/******** UI variables end *****/

	/*********
	 * layout option methods
	 **********/
	private String formatMonth(int monthNumber)
	{
		// Day is set to 1 before the month so a short month cannot roll over; on Jan 31, setting
		// month 1 alone gives "Feb 31", which becomes March 3 and formats as "Mar". Starting from
		// day 1 it formats as "Feb".
		Calendar c = Calendar.getInstance();
		SimpleDateFormat month_date = new SimpleDateFormat("MMM");

		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, monthNumber);

		return month_date.format(c.getTime());
	}

	private void initViews()
	{
		goBackButton = findViewById(R.id.go_back);

		goBackButton.setOnClickListener(this);

		nextText = findViewById(R.id.schedule_txt_next);
		nextText.setOnClickListener(this);

		setNextEnabled(false);

		dateHolder = findViewById(R.id.date_picker_holder);
		timeHolder = findViewById(R.id.time_picker_holder);

		dateHolder.setOnClickListener(this);
		timeHolder.setOnClickListener(this);

		dateText = findViewById(R.id.schedule_date_txt);
		yearText = findViewById(R.id.schedule_year_txt);
		monthText = findViewById(R.id.schedule_month_txt);

		timeText = findViewById(R.id.schedule_time_txt);

		// Edit mode starts calendar at the stored time, so both pickers' equality checks keep Next
		// disabled until the picked time differs.
		if (isEditMode)
		{
			if (calendar == null)
			{
				calendar = Calendar.getInstance();

			}
			calendar.setTimeInMillis(scheduleDate.getUtcTime());

			nextText.setText(getString(R.string.update));
			updateDateTimeViews();
		}
		else if (initialTime > 0)
		{
			// A preset time counts as a complete pick, so Next is enabled at once without setting
			// dateChanged or timeChanged.
			if (scheduleDate == null)
				scheduleDate = new LiveScheduleDateDto();
			scheduleDate.setUtcTime(initialTime);

			if (calendar == null)
			{
				calendar = Calendar.getInstance();
			}
			calendar.setTimeInMillis(scheduleDate.getUtcTime());
			updateDateTimeViews();
			setNextEnabled(true);
		}
	}

	/**
	 * A disabled Next is dimmed to 60% alpha and stops taking clicks.
	 */
	private void setNextEnabled(boolean flag)
	{
		if (flag)
		{
			nextText.setEnabled(true);
			nextText.setClickable(true);
			nextText.setAlpha(1f);
		}
		else
		{
			nextText.setEnabled(false);
			nextText.setClickable(false);
			nextText.setAlpha(0.6f);
		}
	}

	/**
	 * Formats scheduleDate, not calendar, so this is only correct right after scheduleDate and
	 * calendar were set to the same time.
	 */
	private void updateDateTimeViews()
	{
		yearText.setText(DateUtils.getDate(scheduleDate.getUtcTime(), "yyyy"));
		monthText.setText(DateUtils.getDate(scheduleDate.getUtcTime(), "MMM"));
		dateText.setText(DateUtils.getDate(scheduleDate.getUtcTime(), "dd"));

		timeText.setText(DateUtils.getDate(scheduleDate.getUtcTime(), "hh:mm a"));
	}

	/**
	 * Cancel just closes the screen. Ok opens MyBookActivity with the schedule and role id, then
	 * closes.
	 */
	private void showAddScheduleDialog(final LiveScheduleDateDto dateDto)
	{
		DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener()
		{
			@Override
			public void onLeftButtonClick(View view)
			{
				finish();
			}

			@Override
			public void onRightButtonClick(View view)
			{
				MyBookActivity.startActivityFromScheduleStatusPost(CreateLiveScheduleActivity.this,dateDto, userRole.getRoleId());
				finish();
			}
		};

		DialogUtils.showDialogWithDoubleBtn(CreateLiveScheduleActivity.this,  getString(R.string.add_schedule_title),
				getString(R.string.add_schedule_message), getString(R.string.cancel), getString(R.string.Ok), listener, false).show();
	}
	/********
	 * layout options end
	 ****/

	/********* Extra methods ******/
	public static void startLiveCreateScheduleActivity(Activity context, boolean isForResult, long utcTime, long extRoleID)
	{
		// This launcher never adds EXTRA_DATE_DTO, so activities started here always open in
		// create mode.
		Intent intent = new Intent(context, CreateLiveScheduleActivity.class);

		intent.putExtra(EXTRA_IS_FOR_RESULT, isForResult);
		intent.putExtra(EXTRA_LONG_TIME, utcTime);
		intent.putExtra("extRoleID", extRoleID);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// In result mode the caller gets the picked DTO in onActivityResult under
		// REQUEST_CODE_SCHEDULE.
		if (isForResult)
		{
			context.startActivityForResult(intent, REQUEST_CODE_SCHEDULE);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	/********** Extra methods end ********/

	/*** click listener ******/
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.date_picker_holder:

				// Edit mode opens the picker at the stored time; create mode passes -1L to
				// DatePickerFragment.
				if (isEditMode)
				{
					DatePickerFragment.showDatePickerDialog(this, this, (scheduleDate.getUtcTime()));
				}
				else
					DatePickerFragment.showDatePickerDialog(this, this, -1L);

				break;

			case R.id.time_picker_holder:

				if (isEditMode)
				{
					TimePickerFragment.showTimePickerDialog(this, this, (scheduleDate.getUtcTime()));
				}
				else
					TimePickerFragment.showTimePickerDialog(this, this, -1L);

				break;

			case R.id.go_back:
			{
				finish();
			}
			break;

			case R.id.schedule_txt_next:
			{
				// Connectivity is checked before any of the three Next paths runs.
				if (!NetworkUtils.isConnectedToInternet(this))
				{
					Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
					return;
				}

				if (this.isEditMode)
				{
					// Sends the original time and the new calendar time with the user id, then
					// closes without waiting for a reply.
					LiveStreamRequests.sendEditLiveScheduleRequest(scheduleDate.getUtcTime(), calendar.getTimeInMillis(), userTableId);
					finish();
				}
				else
				{
					if (calendar != null)
					{
						scheduleDate = new LiveScheduleDateDto();
						scheduleDate.setUtcTime(calendar.getTimeInMillis());
						// Result mode hands the DTO back with RESULT_OK; otherwise the dialog
						// decides between closing and posting.
						if (returnResultMode)
						{
							Intent intent = new Intent();
							intent.putExtra(EXTRA_DATE_DTO, scheduleDate);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						else
						{
							showAddScheduleDialog(scheduleDate);

						}
					}
				}
			}
			break;

			default:
				break;
		}

	}

	/*** click listener end ****/

	/*******
	 * activity life cycle methods
	 ********/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_live_schedule);

		toolbar = findViewById(R.id.schedule_toolbar);

		setSupportActionBar(toolbar);

		context = this;

		// Registers for both action ids; onDestroy must remove the same array so no callbacks
		// reach a finished activity.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

		extras = getIntent().getExtras();

		if (extras.containsKey(EXTRA_IS_FOR_RESULT))
		{
			returnResultMode = extras.getBoolean(EXTRA_IS_FOR_RESULT, false);
		}

		// A schedule DTO in the extras is what switches the screen to edit mode.
		if (extras.containsKey(EXTRA_DATE_DTO))
		{
			scheduleDate = (LiveScheduleDateDto) extras.getSerializable(EXTRA_DATE_DTO);
			isEditMode = true;
		}

		if (extras.containsKey(EXTRA_LONG_TIME))
		{
			initialTime = extras.getLong(EXTRA_LONG_TIME, 0);
		}

		UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());


		// Must run after the extras are read, because initViews branches on isEditMode and
		// initialTime.
		initViews();
	}

	@Override
	public void onTimeSet(int hour, int minute)
	{
		// Only hour and minute are changed; the date, seconds and milliseconds stay as calendar
		// already held them, such as the stored time in edit mode.
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		timeText.setText(DateUtils.getDate(calendar.getTimeInMillis(), "hh:mm a"));
		timeChanged = true;
		// In create mode the second of the two pickers to return enables Next; in edit mode
		// picking the same time again disables it.
		if (!isEditMode)
		{
			if (dateChanged)
				setNextEnabled(true);
		}
		else
		{
			if (scheduleDate.getUtcTime() == calendar.getTimeInMillis())
			{
				setNextEnabled(false);
			}
			else
				setNextEnabled(true);
		}
	}

	@Override
	public void onDateSet(int year, int month, int day)
	{
		// The picker month is zero-based like Calendar.MONTH, which formatMonth expects, while day
		// and year are shown as plain numbers.
		dateText.setText("" + day);
		monthText.setText(formatMonth(month));
		yearText.setText("" + year);
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
		}
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// Same rule as onTimeSet: here the flag is set after the check, so the date picker only
		// enables Next when time was already chosen.
		if (!isEditMode)
		{
			if (timeChanged)
				setNextEnabled(true);
			dateChanged = true;
		}
		else
		{
			if (scheduleDate.getUtcTime() == calendar.getTimeInMillis())
			{
				setNextEnabled(false);
			}
			else
				setNextEnabled(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	/**********
	 * activity life cycle methods end
	 *********/
	/** notification receiver packet ***/

	@Override
	public void onReceivedMessage(Packet packet)
	{
		// Of the registered actions, only 2057 replies are acted on; UI work is posted with
		// runOnUiThread.
		final int action = packet.getAction();
		final JSONObject jsonObject = packet.getJsonObject();
		if (action == 2057)
		{
			if (jsonObject.optBoolean(ApiKeys.success))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						finish();
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The server's message under "mg" is shown, with a fixed fallback when it
						// is absent.
						String message = jsonObject.optString("mg", "Add Schedule failure.");

						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/** notification receiver packet ends ***/

	@Override
	public void onLocalDataReceived(int requestCode, Object obj)
	{

	}
}
