/*
 * Shows the About page of a profile: a collapsing header with picture and name, basic-info rows,
 * and work, education, skill and profession cards. onCreate reads the shown profile and an
 * optional viewer profile from the intent, decides whether someone else's profile is being viewed,
 * then builds views and sends requests through RequestSender. Replies arrive in onReceivedMessage
 * keyed by action code; handlers parse JSON into the public fields and the work, education and
 * skill maps, then post view updates with runOnUiThread. Edit controls are hidden for other
 * viewers, and app-bar scrolling drives the title and toolbar swap through onOffsetChanged.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.professions.ProfessionUtils;
import com.lantazo.ring.profile.ui.update.presentation.RingProfileUpdateActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.model.ViewProfileDto;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own app-bar offset listener (onOffsetChanged), click listener for the edit and back
 * buttons (onClick) and packet listener (onReceivedMessage, onLocalDataReceived); each
 * registration is made from onCreate or initViews.
 */
public class NewProfileAboutActivity extends LocalizedActivity implements
		AppBarLayout.OnOffsetChangedListener, View.OnClickListener, PacketListener {
	
	/**
	 * Remember which side of the scroll thresholds was last applied, so the fades and layout
	 * changes in updateToolbarState and updateTitleVisibility run once per crossing rather than on
	 * every offset callback.
	 */
	private boolean toolbarCollapsed = false, titleVisible = true;

	public static String LOG_TAG = "NewProfileAboutActivity";

	public static String profileExtraKey = "profile";
	public static String roleProfileExtraKey = "ext_role_profile";
	/**
	 * Action codes this screen subscribes to in onCreate and unsubscribes from in onDestroy; the
	 * same array is passed to both calls. Every code here has a case in onReceivedMessage and
	 * every case there is listed here, so a newly handled action needs an entry in both places.
	 */
	private int[] actionCodes = new int[]{
			231, 232, 237, 238, 227, 228, 234, 235, 236, 25, 229, 204, 233, 239, 21, 95, 63, 41
	};

	/**
	 * Basic-info text filled from the own-info reply (21) and the other-user replies (95, 204);
	 * until one arrives these keep the N/A default.
	 */
	public String homeCity = "N/A";
	public String currentCity = "N/A";
	public String aboutMe = "N/A";
	public String gender = "N/A";

	/**
	 * Birth date parts as sent by the server, with the month numbered 1 to 12 to match monthNames;
	 * updateAboutInfo treats all three being 0 as no date, and a 0 day or year as a missing part.
	 */
	public int birthDay = 0;
	public int birthYear = 0;
	public int birthMonth = 0;

	/**
	 * Wedding date parts, with the same encoding and zero rules as the birth fields.
	 */
	public int weddingDay = 0;
	public int weddingYear = 0;
	public int weddingMonth = 0;

	Activity activity;
	private ImageView placeholderView;
	private LinearLayout containerLayout;
	private NestedScrollView scrollView;
	private AppBarLayout appBarLayout;
	private Toolbar toolbar;
	private LinearLayout titleLayout;
	private RelativeLayout titleFrameLayout;
	private TextView titleTextView;
	private ImageView backButton;

	/**
	 * profile is the one being displayed; viewerProfile is the identity requests are made as,
	 * taken from the intent, else the signed-in user's profile, and replaced by profile when the
	 * shown profile is one of the user's own pages.
	 */
	public Profile profile, viewerProfile;
	private TextView nameView, ringIdView, aboutInfoView;
	/**
	 * Created on the first updateProfession call and kept afterwards, so it holds the container,
	 * isViewingOther and profile values that were current at that first call.
	 */
	private ProfessionUtils professionHelper;
	TextView shortNameView, nameValueView, birthdayView, currentCityView, homeCityView, genderView, weddingDayView, aboutMeView;

	private TextView professionInfoView;

	LinearLayout skillContainer, workContainer, educationContainer;
	private LinearLayout professionContainer;

	private LinearLayout nameRow, birthdayRow, currentCityRow, homeCityRow,
			genderRow, weddingDayRow, aboutMeRow;

	private CardView workCard, educationCard, skillCard, professionCard;

	private LinearLayout bodyLayout;

	ImageView editOtherInfoButton, editEducationButton, editSkillButton, editBasicInfoButton;
	private ImageView editProfessionButton;

	ProfileImageView profileImageView, landProfileImageView;
	private View toolbarProfileView;
	/**
	 * Set once by loadProfiles: false for the signed-in user and for the user's own pages, true
	 * otherwise. It decides edit-control visibility, which requests are sent and which replies are
	 * accepted.
	 */
	public boolean isViewingOther;

	/**
	 * Rebuilt by the 21 and 95/204 handlers in the packet callback, then handed to
	 * updateProfession from the posted UI-thread runnable.
	 */
	private ArrayList<String> professionList;


    /**
     * Two thresholds on the collapse fraction from onOffsetChanged (0 expanded, 1 fully
     * collapsed). At 0.9 or more the top settings bar and toolbar picture replace the back button
     * and large pictures; below it the reverse. At 0.8 or more the title fades in, the toolbar
     * shows and the scroll view is pushed below the action bar. For example 0.85 shows the title
     * and toolbar while the back button and large picture stay visible.
     */
    private void updateToolbarState(float percentage) {
        if (percentage >= 0.9) {
            toolbarProfileView.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.linear_top_settings)).setBackgroundResource(R.color.navigation_bar_color);
            ((LinearLayout) findViewById(R.id.linear_top_settings)).setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            profileImageView.setVisibility(View.GONE);
            landProfileImageView.setVisibility(View.GONE);
        } else {
            ((LinearLayout) findViewById(R.id.linear_top_settings)).setBackgroundResource(R.color.transparent);
            ((LinearLayout) findViewById(R.id.linear_top_settings)).setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            toolbarProfileView.setVisibility(View.INVISIBLE);
            // Landscape uses its own picture view; the portrait one is made INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                profileImageView.setVisibility(View.INVISIBLE);
                landProfileImageView.setVisibility(View.VISIBLE);
            } else {
                profileImageView.setVisibility(View.VISIBLE);
                landProfileImageView.setVisibility(View.GONE);
            }
        }

        // Guarded by toolbarCollapsed so the 200 ms fade, the action bar background and the new
        // layout params are applied once when crossing 0.8, not on every scroll callback.
        if (percentage >= 0.8f) {
            if (!toolbarCollapsed) {
                startAlphaAnimation(titleTextView, 200, View.VISIBLE);
                toolbarCollapsed = true;
				toolbar.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TypedValue tv = new TypedValue();
				// The top margin equals the theme's action bar height converted to pixels; if the
				// attribute does not resolve, the toolbar still shows but the scroll view keeps
				// its old params and the action bar background is left as it was.
				if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
					int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
					params.setMargins(0, actionBarHeight, 0, 0);
					// A fixed opaque ARGB color on the support action bar, which exists because
					// initViews calls setSupportActionBar before any scrolling can happen.
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFFF47727));
					scrollView.setLayoutParams(params);
				}
			}
        } else {
			if (toolbarCollapsed) {
				startAlphaAnimation(titleTextView, 200, View.INVISIBLE);
				toolbarCollapsed = false;
				toolbar.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Below 0.8 the scroll view goes back to a fixed 10-pixel top margin, given in raw
				// pixels rather than density-scaled units.
				params.setMargins(0, 10,0,0);
				scrollView.setLayoutParams(params);
			}
        }
    }

    /**
     * Reads the intent extras and classifies the viewer. The profile extra is required; the role
     * extra is optional. Must run before initViews, which relies on profile, viewerProfile and
     * isViewingOther.
     */
    private void loadProfiles() {
		profile = (Profile) getIntent().getSerializableExtra(profileExtraKey);
		if (getIntent().hasExtra(roleProfileExtraKey)) {
			viewerProfile = (Profile) getIntent().getSerializableExtra(roleProfileExtraKey);
		}
		if (viewerProfile == null) {
			// Fallback when the caller passed no viewer profile, as startActivity allows, or
			// passed null under that key.
			viewerProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
		}

		// With no profile extra the activity finishes, and onCreate skips initViews after this
		// returns.
		if (profile == null) {
			ShareHelper.debugLog(LOG_TAG, "onCreate profile == null");
			finish();
			return;
		}

		ShareHelper.debugLog(LOG_TAG, viewerProfile.getUserTableId() + " " + profile.getUserTableId());

		if (UserHelper.getInstance(App.getContext()).isMySelf(profile.getUserTableId())) {
			isViewingOther = false;
		} else {
			// For one of the user's own pages the page itself becomes the acting identity, so
			// later requests carry the page's id and profile type instead of the user's.
			if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profile.getUserTableId())) {
				isViewingOther = false;
				viewerProfile = profile;
			} else {
				isViewingOther = true;
			}
		}
		ShareHelper.debugLog(LOG_TAG, "profile oncreat == " + profile.getUserIdentity());
	}

    /**
     * Binds every view, sizes the header, wires listeners, hides edit controls for other viewers,
     * sends the first data requests, shows empty placeholders and picks which rows and cards
     * apply. Called from onCreate only when profile is non-null.
     */
    private void initViews() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) findViewById(R.id.textview_title);
		titleLayout = (LinearLayout) findViewById(R.id.linearlayout_title);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

		placeholderView = (ImageView) findViewById(R.id.placeholder);
		scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		titleFrameLayout = (RelativeLayout) findViewById(R.id.framelayout_title);

		toolbarProfileView = findViewById(R.id.toolbarProImg);
		profileImageView = (ProfileImageView) findViewById(R.id.img_view_profile);
		landProfileImageView = (ProfileImageView) findViewById(R.id.profile_img_land);


        // The header placeholder gets 40% of the screen height in pixels; on a 2000-pixel-tall
        // display that is 800 pixels.
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        layoutParams.height = (int) (getScreenHeight() * 0.4);
        placeholderView.requestLayout();

        // Tapping the large picture only re-expands the app bar when it is collapsed; the toolbar
        // picture below expands it unconditionally.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarCollapsed)
                    appBarLayout.setExpanded(true, true);
            }
        });
        toolbarProfileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appBarLayout.setExpanded(true, true);
			}
		});

		com.lantazo.model.ViewProfileDto viewProfileDto = new com.lantazo.model.ViewProfileDto();
		viewProfileDto.setCompanyName("Example Company");
		viewProfileDto.setDescription("Example App");
		ArrayList<com.lantazo.model.ViewProfileDto> work = new ArrayList<>();
		work.add(viewProfileDto);

		ringIdView = (TextView) findViewById(R.id.user_ringid);
		nameView = (TextView) findViewById(R.id.nameofprofile);
		aboutInfoView = (TextView) findViewById(R.id.aboutPageinfo);

        shortNameView = (TextView) findViewById(R.id.text_view_name_ch_short);
		nameRow = (LinearLayout) findViewById(R.id.n_p_about_name);
		birthdayRow = (LinearLayout) findViewById(R.id.n_p_about_bday);
		currentCityRow = (LinearLayout) findViewById(R.id.n_p_about_curcity);
		homeCityRow = (LinearLayout) findViewById(R.id.n_p_about_homecity);
		genderRow = (LinearLayout) findViewById(R.id.n_p_about_gender);
		weddingDayRow = (LinearLayout) findViewById(R.id.n_p_about_wedday);
		aboutMeRow = (LinearLayout) findViewById(R.id.n_p_about_aboutme);

		workCard = (CardView) findViewById(R.id.cardview_work_info);
		educationCard = (CardView) findViewById(R.id.cardview_education);
		skillCard = (CardView) findViewById(R.id.cardview_skill_info);
		professionCard = (CardView) findViewById(R.id.card_view_profession_info);


		workContainer = (LinearLayout) findViewById(R.id.ll_workInfo);
		educationContainer = (LinearLayout) findViewById(R.id.ll_educationList);
		skillContainer = (LinearLayout) findViewById(R.id.ll_skilllist);
		professionContainer = (LinearLayout) findViewById(R.id.ll_profession_info);
		// Runs before any reply can be handled, creating professionHelper with the current
		// isViewingOther and profile and giving it a null list.
		updateProfession(null);

		workMap = new HashMap<>();
		educationMap = new HashMap<>();
		skillMap = new HashMap<>();


		nameValueView = (TextView) findViewById(R.id.tv_name);
		birthdayView = (TextView) findViewById(R.id.tv_bday);
		currentCityView = (TextView) findViewById(R.id.tv_curcity);
		homeCityView = (TextView) findViewById(R.id.tv_homecity);
		genderView = (TextView) findViewById(R.id.tv_gender);
		weddingDayView = (TextView) findViewById(R.id.tv_wedDay);
		aboutMeView = (TextView) findViewById(R.id.tv_aboutme);

		professionInfoView = (TextView) findViewById(R.id.txt_view_profession_info);
		editOtherInfoButton = (ImageView) findViewById(R.id.btn_edit_other_info);
		editOtherInfoButton.setOnClickListener(this);

		editEducationButton = (ImageView) findViewById(R.id.btn_edit_other_info_e);
		editEducationButton.setOnClickListener(this);

		editSkillButton = (ImageView) findViewById(R.id.btn_edit_other_info_e1);
		editSkillButton.setOnClickListener(this);

		editBasicInfoButton = (ImageView) findViewById(R.id.btn_edit_basic_info);
		editProfessionButton = (ImageView) findViewById(R.id.btn_edit_profession_info);
		editProfessionButton.setOnClickListener(this);

		bodyLayout = (LinearLayout) findViewById(R.id.linear_body);

		backButton = (ImageView) findViewById(R.id.img_view_back);
		backButton.setOnClickListener(this);

		toolbar.setTitle("");
		// The offset listener is added only here, after every view that updateToolbarState and
		// updateTitleVisibility touch has been looked up.
		appBarLayout.addOnOffsetChangedListener(this);
        setSupportActionBar(toolbar);
        // A zero-length fade to invisible hides the collapsed-toolbar title at once; fillAfter
        // keeps it transparent until updateToolbarState fades it in.
        startAlphaAnimation(titleTextView, 0, View.INVISIBLE);

		// Other viewers lose every edit button; the owner instead gets a click on the body that
		// opens NewAboutEditInfo. editBasicInfoButton has no click listener set in this class.
		if (isViewingOther) {
			editOtherInfoButton.setVisibility(View.GONE);
			editEducationButton.setVisibility(View.GONE);
			editSkillButton.setVisibility(View.GONE);
			editBasicInfoButton.setVisibility(View.GONE);
			editProfessionButton.setVisibility(View.GONE);
		} else {
			bodyLayout.setOnClickListener(this);
		}


		// The work, education and skill maps are created above this point, so handlers that parse
		// the replies to these requests have maps to fill.
		if (profile != null) {
			requestProfileData();
		}

		bindProfileData();

		// Profile type 1 outside the live app type shows gender, birthday and wedding rows and
		// hides the profession card; any other type, or the live app, hides those rows and the
		// work and education cards and shows skill and profession.
		if (!AppUtils.isAppTypeRingIdLive() && profile.getProfileType() == 1) {
			genderRow.setVisibility(View.VISIBLE);
			birthdayRow.setVisibility(View.VISIBLE);
			weddingDayRow.setVisibility(View.VISIBLE);
			professionCard.setVisibility(View.GONE);

			// A non-friend viewer of such a profile sees no work, education or skill cards,
			// matching requestProfileData, which skips the work and education requests in that
			// case.
			if (isViewingOther && !UserHelper.getInstance(App.getContext()).isFriend(profile.getUserTableId())) {
				workCard.setVisibility(View.GONE);
				educationCard.setVisibility(View.GONE);
				skillCard.setVisibility(View.GONE);
			} else {
				workCard.setVisibility(View.VISIBLE);
				educationCard.setVisibility(View.VISIBLE);
				skillCard.setVisibility(View.VISIBLE);
			}
		} else {
			genderRow.setVisibility(View.GONE);
			birthdayRow.setVisibility(View.GONE);
			weddingDayRow.setVisibility(View.GONE);

			workCard.setVisibility(View.GONE);
			educationCard.setVisibility(View.GONE);
			skillCard.setVisibility(View.VISIBLE);
			professionCard.setVisibility(View.VISIBLE);
		}

		nameView.setText(profile.getFullName().trim());
		nameValueView.setText(profile.getFullName().trim());
	}

	/**
	 * Sends the initial server requests; replies are handled in onReceivedMessage. Any exception
	 * is logged and the remaining requests in the block are skipped.
	 */
	private void requestProfileData() {
		try {

			// Short details are requested when viewing someone else and either the app type is
			// none of pro, agent and vendor or the shown user is not a friend; otherwise the full
			// profile is requested. For example a friend viewed in the agent app gets the full
			// profile, while a non-friend viewed there gets short details.
			if (isViewingOther && ((!AppUtils.isAppTypeRingIdPro() && !AppUtils.isAppTypeAgent() && !AppUtils.isAppTypeVendor())
					|| !UserHelper.getInstance(App.getContext()).isFriend(profile.getUserTableId())))
			    RequestSender.newsPortalShortDetailsRequest(profile.getUserTableId(),
                        profile.getProfileType(),  viewerProfile.getUserTableId());
			else
				RequestSender.sendProfileRequest(profile.getUserTableId(), isViewingOther, viewerProfile.getProfileType(), viewerProfile.getUserTableId());

			// Work and education lists are fetched only for type-1 profiles outside the live app,
			// and only for the owner or a friend.
			if (!AppUtils.isAppTypeRingIdLive() && profile.getProfileType() == 1) {
				if (!isViewingOther || (UserHelper.getInstance(App.getContext()).isFriend(profile.getUserTableId()))) {
					RequestSender.sendWorkListRequest(profile.getUserTableId(), isViewingOther);
					RequestSender.sendEducationListRequest(profile.getUserTableId(), isViewingOther);
				}
			}

			// The skill list is requested for every profile, since the skill card is shown in both
			// visibility branches of initViews except for a non-friend viewing a type-1 profile.
			RequestSender.sendSkillListRequest(profile.getUserTableId(), isViewingOther, viewerProfile.getUserTableId());
		} catch (Exception ex) {
			ShareHelper.printStackTrace(LOG_TAG, ex);
		}
	}

	/**
	 * Fills the header picture, name, title and user id from the intent profile, and resets the
	 * skill, education and work containers to their empty-state rows until the list replies
	 * arrive.
	 */
	private void bindProfileData() {

		if (profile != null) {
			// An empty image value draws initials on a color derived from the user id and identity
			// on all three picture views; otherwise Glide loads the same image into each.
			if (profile.getProfileImageWithProperCheck().equalsIgnoreCase("")) {
				profileImageView.setColorWithName(FriendUtils.getFirstChOfAllFullName(profile.getFullName()),
						Profile.getProperProfileColor(profile.getUserTableId(), profile.getUserIdentity()));

                landProfileImageView.setColorWithName(FriendUtils.getFirstChOfAllFullName(profile.getFullName()),
                        Profile.getProperProfileColor(profile.getUserTableId(), profile.getUserIdentity()));

                ProfileImageView toolbarProfileImage = (ProfileImageView) findViewById(R.id.toolbarProImg);
                toolbarProfileImage.setColorWithName(FriendUtils.getFirstChOfAllFullName(profile.getFullName()),
						Profile.getProperProfileColor(profile.getUserTableId(), profile.getUserIdentity()));
			} else {
				String imageUrl = profile.getProfileImageWithProperCheck();
				BitmapTypeRequest<String> requestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
				requestBuilder.placeholder(R.drawable.status_img_bg);
				// Each load is resized to 600 by 600 pixels and shows the placeholder drawable
				// while loading; the three views each get a separate request.
				requestBuilder.override(600, 600);
				requestBuilder.into(profileImageView.getImageView());

                BitmapTypeRequest<String> landRequestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
                landRequestBuilder.placeholder(R.drawable.status_img_bg);
                landRequestBuilder.override(600, 600);
                landRequestBuilder.into(landProfileImageView.getImageView());

                BitmapTypeRequest<String> toolbarRequestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
                toolbarRequestBuilder.placeholder(R.drawable.status_img_bg);
                toolbarRequestBuilder.override(600, 600);
                toolbarRequestBuilder.into(((ProfileImageView) findViewById(R.id.toolbarProImg)).getImageView());
			}
			nameView.setText(profile.getFullName());
			titleTextView.setText(profile.getFullName());
			ringIdView.setText(profile.getFormatedUId());

			// Empty lists make each show method add its single no-data row.
			showSkills(new ArrayList<ViewProfileDto>());
			showEducation(new ArrayList<ViewProfileDto>());
			showWork(new ArrayList<ViewProfileDto>());
		}

	}


	/**
	 * Static, so shared by every instance of this activity. handleFirstNameUpdate looks up the
	 * entry for a reply's client packet id; in that inner map, key 1 holds the first-name text to
	 * apply.
	 */
	public static HashMap<String, HashMap<Integer, String>> packetValuesByClientId = new HashMap<>();


    /**
     * Hands the delete prompt to ProfileDeleteTask on the UI thread; type is 1 from the education
     * menu, 2 from work and 3 from skill, and id is the entry's wseID.
     */
    private void confirmDelete(int type, String message, String id) {
		try {
			this.runOnUiThread(new ProfileDeleteTask(this, type, id, message));
		} catch (Exception e) {
			ShareHelper.printStackTrace(LOG_TAG, e);
		}
	}

	/**
	 * Swaps in an empty education map before refetching, so the 235 reply rebuilds the list
	 * instead of merging into entries that may since have been deleted. The swap happens on the UI
	 * thread while the 235 handler writes to the map in the packet callback.
	 */
	private void requestEducationList() {
		if (profile != null) {
			educationMap = new HashMap<>();
			RequestSender.sendEducationListRequest(profile.getUserTableId(), isViewingOther);
		}
	}

	/**
	 * Creates the helper on first use, then passes the list, null on the first call from
	 * initViews, to ProfessionUtils.updateProfession.
	 */
	private void updateProfession(ArrayList<String> professionList) {
		if (professionHelper == null)
			professionHelper = new ProfessionUtils(professionContainer, activity, isViewingOther, profile);
		professionHelper.updateProfession(professionList);
	}

	private void requestSkillList() {
		if (profile != null) {
			skillMap = new HashMap<>();
			RequestSender.sendSkillListRequest(profile.getUserTableId(), isViewingOther, viewerProfile.getUserTableId());
		}
	}

	/**
	 * Clears the skill container and adds one row per entry, flagging the last so it drops its
	 * separator space; a null or empty list gets a single no-data row.
	 */
	private void showSkills(ArrayList<ViewProfileDto> skillList) {
		skillContainer.removeAllViews();
		if (skillList != null && skillList.size() > 0) {
			for (int i = 0; i < skillList.size(); i++) {
				ViewProfileDto dto = skillList.get(i);
				if (i == (skillList.size() - 1))
					skillContainer.addView(buildSkillView(dto, 1, true));
				else
					skillContainer.addView(buildSkillView(dto, 1, false));
			}
		} else {
			skillContainer.addView(buildSkillView(null, 1, false));
		}
	}

	/**
	 * Formats both dates from the numeric fields and writes every basic-info field into its text
	 * view. All parts zero gives N/A; a positive day adds day-month, and a positive year is
	 * appended after a hyphen. So day 5, month 3, year 0 gives 5-Mar, and day 0 with a year set
	 * gives just the year. Synchronized on the activity instance.
	 */
	private synchronized void updateAboutInfo() {
		String birthDate = "";
		String marrigeDate = "";
		ShareHelper.errorLog(LOG_TAG, "Birth day:  " + birthMonth + " " + birthYear);
		ShareHelper.errorLog(LOG_TAG, "Marrige day:  " + weddingMonth + " " + weddingYear);

		if(birthYear == 0 && birthDay == 0 && birthMonth == 0)
			birthDate = "N/A";
		else{
			if(birthDay > 0)
				birthDate += birthDay + "-" +monthNames.get(birthMonth);

			if(birthYear > 0){
				if(!TextUtils.isEmpty(birthDate))
					birthDate += "-";
				birthDate += birthYear;
			}
		}

		if(weddingYear == 0 && weddingDay == 0 && weddingMonth== 0)
			marrigeDate = "N/A";
		else{
			if(weddingDay > 0)
				marrigeDate += weddingDay + "-" +monthNames.get(weddingMonth);

			if(weddingYear > 0){
				if(!TextUtils.isEmpty(marrigeDate))
					marrigeDate += "-";
				marrigeDate += weddingYear;
			}

		}
		
		if (profile != null)
			nameValueView.setText(profile.getFullName().trim());
		birthdayView.setText(birthDate);
		weddingDayView.setText(marrigeDate);
		currentCityView.setText(currentCity.trim());
		homeCityView.setText(homeCity.trim());
		genderView.setText(gender.trim());
		aboutMeView.setText(aboutMe.trim());
		nameView.setText(profile.getFullName().trim());
		titleTextView.setText(profile.getFullName().trim());

		// Only for the signed-in user's own profile are the trimmed city, gender and about-me
		// values copied back onto profile; for pages and other users the object is left as is.
		if (profile != null && UserHelper.getInstance(App.getContext()).isMySelf(profile.getUserTableId())) {
			profile.setCurrentCity(currentCity.trim());
			profile.setHomeCity(homeCity.trim());
			profile.setGender(gender.trim());
			profile.setAboutMe(aboutMe.trim());
		}
	}

	/**
	 * Applies a successful first-name change (action 25) to the stored user or page profile and to
	 * the shown profile, reading one of two reply shapes. Any exception, such as a missing key, is
	 * logged and the rest is skipped.
	 */
	private void handleFirstNameUpdate(JSONObject jsonObject, Packet packet) {
		try {
			if (jsonObject.getBoolean(ApiKeys.success)) {
				ShareHelper.debugLog(LOG_TAG, "Client Packet id: " + packetValuesByClientId.get(packet.getClientPacketID()));
				HashMap<Integer, String> map = packetValuesByClientId.get(packet.getClientPacketID());
				ShareHelper.debugLog(LOG_TAG, "Values: " + map);
				// In this shape each array entry equal to 1 means the first name was accepted; the
				// text comes from the values kept for this client packet id, not from the reply.
				// Each entry is also stored in lastResponseNumber.
				if (jsonObject.has(ApiKeys.inOfficeHours)) {
					JSONArray jsArray = jsonObject.getJSONArray(ApiKeys.inOfficeHours);

					for (int i = 0; i < jsArray.length(); i++) {
						lastResponseNumber = jsArray.getInt(i);
						ShareHelper.debugLog(LOG_TAG, "onReceived number = " + lastResponseNumber);
						if (lastResponseNumber == 1) {
							String text = map.get(1);
							ShareHelper.errorLog(LOG_TAG, "text value= " + text);
							if (text != null) {
								Profile up = UserHelper.getInstance(App.getContext()).getUserProfile();
								up.setFirstName(text);
								UserHelper.getInstance(App.getContext()).updateUserProfile(up);
								profile.setFirstName(text);
							}
						}
					}
				} else if (jsonObject.has("pDTO")) {
					// In this shape the new first name is in the reply itself. The live app type
					// updates the user profile; otherwise the page profile is saved only when
					// viewerProfile is one of the user's pages. The shown profile is updated in
					// both cases.
					JSONObject jsObject = jsonObject.getJSONObject("pDTO");
					if (jsObject.has(ApiKeys.firstName)) {
						String text = jsObject.getString(ApiKeys.firstName);
						ShareHelper.errorLog(LOG_TAG, "text value pdto = " + text);
						if (text != null) {
							if(AppUtils.isAppTypeRingIdLive()) {
								Profile up = UserHelper.getInstance(App.getContext()).getUserProfile();
								up.setFirstName(text);
								UserHelper.getInstance(App.getContext()).updateUserProfile(up);
							} else if(UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(viewerProfile.getUserTableId())) {
								Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(viewerProfile.getUserTableId());
								pageProfile.setFirstName(text);
								UserHelper.getInstance(App.getContext()).savePageProfile(pageProfile);
							}
							profile.setFirstName(text);
						}

					}
				}
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(LOG_TAG, ex);
		}
	}

	// Work

	public HashMap<String, ViewProfileDto> workMap;

	/**
	 * Clears and refetches the work list; the 234 reply refills workMap keyed by wId and redraws.
	 * The map is swapped here on the UI thread while that handler writes to it in the packet
	 * callback.
	 */
	private void requestWorkList() {

		if (profile != null) {
			workMap = new HashMap<>();
			RequestSender.sendWorkListRequest(profile.getUserTableId(), isViewingOther);
		}
	}

	/**
	 * Same pattern as showSkills, for education rows.
	 */
	private void showEducation(ArrayList<ViewProfileDto> educationList) {
		educationContainer.removeAllViews();
		if (educationList != null && educationList.size() > 0) {
			for (int i = 0; i < educationList.size(); i++) {
				ViewProfileDto dto = educationList.get(i);
				if (i == (educationList.size() - 1)) {
					educationContainer.addView(buildEducationView(dto, true));
				} else
					educationContainer.addView(buildEducationView(dto, false));
			}
		} else {
            educationContainer.addView(buildEducationView(null, false));
		}
	}

	/**
	 * Same pattern for work rows. The size is logged before the null check, so the list passed in
	 * must not be null.
	 */
	private void showWork(ArrayList<ViewProfileDto> workList){
		workContainer.removeAllViews();
		ShareHelper.errorLog(LOG_TAG, "Work List size " + workList.size());
		if (workList != null && workList.size() > 0){
			for (int i = 0; i < workList.size(); i++) {
				ViewProfileDto dto = workList.get(i);
				if (i == (workList.size() - 1))
					workContainer.addView(getRelativeLautforWork(dto, true));
				else
					workContainer.addView(getRelativeLautforWork(dto, false));
			}
		} else {
            workContainer.addView(getRelativeLautforWork(null, false));
		}
	}

	/**
	 * Formats epoch milliseconds as two-digit day, abbreviated month and four-digit year in the
	 * default locale and time zone; only the value 1 gives N/A. Callers test a to-time of 0 first
	 * and print Present instead.
	 */
	public static String callculatedate(long milliseconds) {
		if (milliseconds != 1)
			return DateFormat.format("dd-MMM-yyyy", new Date(milliseconds)).toString();

		else
			return "N/A";
	}

	/**
	 * Month numbers 1 to 12 mapped to English abbreviations for updateAboutInfo. Filled in
	 * onCreate; updateAboutInfo only runs from UI-thread posts, which execute after onCreate
	 * returns.
	 */
	private HashMap<Integer, String> monthNames = new HashMap<>();

	private void initMonthNames(){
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
	 * Launch helper; the viewer extra is added only when non-null, leaving loadProfiles to fall
	 * back to the signed-in user.
	 */
	public static void startActivity(Activity activity, Profile profile, Profile viewerProfile) {
		Intent intent = new Intent(activity, NewProfileAboutActivity.class);
		intent.putExtra(profileExtraKey, profile);
		if (viewerProfile != null)
			intent.putExtra(roleProfileExtraKey, viewerProfile);
		activity.startActivity(intent);
	}

	/**
	 * Shows the shared edit/delete popup for an education row. Edit opens AddEducationActivity
	 * with the entry's id and dto; any other item leads to the delete prompt.
	 */
	private void showEducationMenu(View mView, final String id, final ViewProfileDto dto) {
		PopupMenu popup = new PopupMenu(this.activity, mView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_edit_delete, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// The chosen item is matched by its title text against Edit; every other item goes
				// to confirmDelete.
				if (item.getTitle().equals("Edit")) {
					Intent intent = new Intent(activity, AddEducationActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("profile", dto);
					startActivity(intent);
				} else
					confirmDelete(1, String.valueOf(getString(R.string.delete_education)), id);
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Work counterpart of showEducationMenu, opening AddWorkActivity for Edit or prompting
	 * deletion with type 2.
	 */
	private void showWorkMenu(View mView, final String id, final ViewProfileDto dto) {
		PopupMenu popup = new PopupMenu(this.activity, mView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_edit_delete, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getTitle().equals("Edit")) {

					Intent intent = new Intent(activity, AddWorkActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("profile", dto);
					startActivity(intent);
				} else
					confirmDelete(2, String.valueOf(getString(R.string.delete_experience)), id);
				return true;
			}
		});
		popup.show();
	}

	private void showSkillMenu(View mView, final String id, final ViewProfileDto dto) {
		PopupMenu popup = new PopupMenu(this.activity, mView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_edit_delete, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getTitle().equals("Edit")) {
					// Skill editing goes through AddSkillActivity.startActivity with
					// viewerProfile, so on one of the user's own pages the edit is made as the
					// page.
					AddSkillActivity.startActivity(activity, viewerProfile, id, dto);
				} else
					confirmDelete(3, String.valueOf(getString(R.string.delete_skill)), id);
				return true;
			}
		});
		popup.show();
	}

	public HashMap<String, ViewProfileDto> educationMap;
	public HashMap<String, ViewProfileDto> skillMap;

	/**
	 * Full display height in pixels from the default display's metrics; used only to size the
	 * header placeholder.
	 */
	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Builds one education row from the shared about_resource_file layout. A null dto gives the
	 * no-education message with no separator; value true marks the last row.
	 */
	private View buildEducationView(final ViewProfileDto dto, boolean value ){

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout_ attributes are not applied; the
		// container's addView gives it default params.
		View v = inflater.inflate(R.layout.about_resource_file, null);

		View viewLine = v.findViewById(R.id.line);
		TextView title = (TextView) v.findViewById(R.id.item_name);
		TextView description = (TextView) v.findViewById(R.id.item_product_descreption);
		TextView dateView = (TextView) v.findViewById(R.id.tv_date);
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.to_total_data);
		TextView textView = (TextView) v.findViewById(R.id.no_data);

		if (dto == null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(getText(R.string.no_education_set));
			linearLayout.setVisibility(View.GONE);
			v.findViewById(R.id.line).setVisibility(View.GONE);

		} else {
			// Non-last rows hide the separator but keep its space (INVISIBLE); the last row drops
			// it entirely (GONE).
			if (!value) {
				viewLine.setVisibility(View.INVISIBLE);
			} else {
				viewLine.setVisibility(View.GONE);
			}
			textView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			ImageView menuView = (ImageView) v.findViewById(R.id.edit_icon);

			title.setText(dto.getmSchool() + " ");
			if (dto.getDescription().length() > 0) {
				description.setText(dto.getDescription());
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}
			// A to-time of 0 means ongoing and prints Present; the degree name, when not empty, is
			// put in front of the date range.
			if (dto.getToTime() == 0) {
				String myDate = callculatedate(dto.getFromTime()) + " to  Present ";
				if (dto.getNameoftheDegree().length() > 0)
					dateView.setText(dto.getNameoftheDegree() + " " + myDate);
				else
					dateView.setText("" + myDate);
			} else {
				String myDate = callculatedate(dto.getFromTime()) + " to " + callculatedate(dto.getToTime());
				if (dto.getNameoftheDegree().length() > 0)
					dateView.setText(dto.getNameoftheDegree() + " " + myDate);
				else
					dateView.setText("" + myDate);
			}

			if (isViewingOther) {
				menuView.setVisibility(View.GONE);
			} else {
				menuView.setVisibility(View.VISIBLE);
			}
			// The listener is attached even when the icon is hidden for other viewers; a GONE view
			// receives no taps.
			menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEducationMenu(v, dto.getWseID(), dto);
				}
			});
		}

		return v;
	}

	/**
	 * Skill row builder on the same layout. Skills have no dates, so the date view is hidden, and
	 * the skill name is read from the dto's company-name field, where the 236 handler stores it.
	 */
	private View buildSkillView(final ViewProfileDto skillDto, int status, boolean value) {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.about_resource_file, null);
		TextView title = (TextView) v.findViewById(R.id.item_name);
		TextView description = (TextView) v.findViewById(R.id.item_product_descreption);
		TextView dateView = (TextView) v.findViewById(R.id.tv_date);
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.to_total_data);
		TextView textView = (TextView) v.findViewById(R.id.no_data);
		View viewLine = v.findViewById(R.id.line);

		if (skillDto == null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(getText(R.string.no_skill_set));
			linearLayout.setVisibility(View.GONE);
			v.findViewById(R.id.line).setVisibility(View.GONE);

		} else {
			if (!value) {
				viewLine.setVisibility(View.INVISIBLE);
			} else {
				viewLine.setVisibility(View.GONE);
			}
			textView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);

			dateView.setVisibility(View.GONE);

			ImageView editMenu = (ImageView) v.findViewById(R.id.edit_icon);
			title.setText(skillDto.getCompanyName());
			if (skillDto.getDescription().length() > 0) {
				description.setText(skillDto.getDescription());
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}
			if (isViewingOther) {
				editMenu.setVisibility(View.GONE);
			} else {
				editMenu.setVisibility(View.VISIBLE);
			}

			editMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSkillMenu(v, skillDto.getWseID(), skillDto);
				}
			});
		}

		return v;
	}


	/**
	 * Fades the name block in the expanded header out once the collapse fraction reaches 0.3 and
	 * back in below it; titleVisible limits each fade to one per crossing.
	 */
	private void updateTitleVisibility(float percentage) {
        if (percentage >= 0.3f) {
            if (titleVisible) {
                startAlphaAnimation(titleLayout, 200, View.INVISIBLE);
                titleVisible = false;
            }
        } else {
            if (!titleVisible) {
                startAlphaAnimation(titleLayout, 200, View.VISIBLE);
                titleVisible = true;
            }
        }
    }

	//work list view
	public View getRelativeLautforWork(final ViewProfileDto dto, boolean value){
		// Work row builder, like buildEducationView but with the company as title, the position as
		// description and no degree prefix on the dates.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.about_resource_file, null);
		TextView title = (TextView) v.findViewById(R.id.item_name);
		TextView description = (TextView) v.findViewById(R.id.item_product_descreption);
		TextView dateView = (TextView) v.findViewById(R.id.tv_date);
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.to_total_data);
		View viewLine = v.findViewById(R.id.line);
		TextView textView = (TextView) v.findViewById(R.id.no_data);

		if (dto == null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText("No work info set yet");
			linearLayout.setVisibility(View.GONE);
			v.findViewById(R.id.line).setVisibility(View.GONE);

		} else {
			if (!value) {
				viewLine.setVisibility(View.INVISIBLE);
			} else {
				viewLine.setVisibility(View.GONE);
			}
			ImageView menuView = (ImageView) v.findViewById(R.id.edit_icon);

			title.setText(dto.getCompanyName() + " ");
			description.setText(dto.getPosition());
			if (dto.getToTime() == 0) {
				String myDate = callculatedate(dto.getFromTime()) + " to  Present ";
				dateView.setText("" + myDate);
			} else {
				String myDate = callculatedate(dto.getFromTime()) + " to " + callculatedate(dto.getToTime());
				dateView.setText("" + myDate);
			}
			if (isViewingOther) {
				menuView.setVisibility(View.GONE);
			} else {
				menuView.setVisibility(View.VISIBLE);
			}

			menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWorkMenu(v, dto.getWseID(), dto);
				}
			});
		}

		return v;
	}

	/**
	 * Routes taps from the registered buttons: add work, add education, add skill, add profession,
	 * body tap to NewAboutEditInfo, and back. The add screens get no id or dto, unlike the popup
	 * Edit path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_edit_other_info:
				startActivity(new Intent(activity,AddWorkActivity.class));
				break;
			case R.id.btn_edit_other_info_e:
				startActivity(new Intent(activity, AddEducationActivity.class));
				break;
			case R.id.btn_edit_other_info_e1:
				AddSkillActivity.startActivity(activity, viewerProfile, null, null);
				break;
            case R.id.btn_edit_profession_info:
                RingProfileUpdateActivity.startActivity(activity, profile, 1, getString(R.string.add_profession));
                break;
            case R.id.actionbar_back_selection_layout:
			case R.id.img_view_back:
                finish();
                break;
			case R.id.img_view_profile:
				finish();
				break;

			case R.id.linear_body:
				NewAboutEditInfo.startActivity(activity, profile);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_profile_aboutactivity);
		// activity is read by Glide, the popup menus and ProfessionUtils, so it is assigned before
		// anything that builds views.
		activity = this;
		loadProfiles();
		// Registered before the views exist; the handlers only touch views inside runOnUiThread
		// posts, which run after onCreate returns.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

		Calendar cal = Calendar.getInstance();
		initMonthNames();
        if (profile != null)
            initViews();
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate, using the same actionCodes array.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		super.onDestroy();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded to minus the total scroll range when collapsed,
        // so the fraction is 0 to 1. With a range of 500 and an offset of -450 it is 0.9: the
        // header name block is faded out and the collapsed toolbar with title and picture is
        // shown.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        updateTitleVisibility(percentage);
        updateToolbarState(percentage);
	}



	/**
	 * Last array entry read by handleFirstNameUpdate; written nowhere else.
	 */
	private int lastResponseNumber;

	@Override
	public void onReceivedMessage(final Packet packet) {
		// Dispatches each subscribed packet by action. JSON parsing and map writes happen in this
		// callback, while every view change is posted with runOnUiThread. An exception anywhere,
		// including a missing key read with getBoolean or getLong, is logged and ends handling of
		// that packet.
		try {
			final JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			ShareHelper.errorLog(LOG_TAG, "action == " + action + " jsonObject.toString(): " + jsonObject.toString());

			switch (action) {

				// For 231 and 232 a successful reply makes the owner refetch the whole education
				// list; other viewers ignore it.
				case 231: {
					if (isViewingOther || !jsonObject.getBoolean(ApiKeys.success))
						break;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestEducationList();
						}
					});

					break;
				}
				case 232: {
					if (isViewingOther || !jsonObject.getBoolean(ApiKeys.success))
						break;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestEducationList();
						}
					});
					break;
				}
				// education removed
				case 233: {
					if (!isViewingOther && jsonObject.getBoolean(ApiKeys.success)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With one entry or none in the map, the deletion leaves nothing,
								// so the empty row is shown without a request; with two or more
								// the list is refetched. Deleting the only school thus shows the
								// no-education row at once.
								if (educationMap != null && educationMap.size() <= 1) {
									showEducation(new ArrayList<ViewProfileDto>());
								} else {
									requestEducationList();
								}
							}
						});
					}

					break;
				}

				// 227 and 228 do the same for the work list.
				case 228: {
					if (isViewingOther || !jsonObject.getBoolean(ApiKeys.success))
						break;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestWorkList();
						}
					});

					break;
				}
				case 227: {
					if (isViewingOther || !jsonObject.getBoolean(ApiKeys.success))
						break;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestWorkList();
						}
					});
					break;
				}
				// work list
				case 234: {
					JSONArray arrayWork = null;
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					long userTableId = jsonObject.optLong("utId", 0);


					// Owner replies must carry no utId, read as 0; other-viewer replies must name
					// the shown user. So when viewing user 42, a reply with utId 42 is used and
					// one without utId is ignored.
					if (success && ((!isViewingOther && userTableId == 0) || (isViewingOther && (userTableId == profile.getUserTableId())))) {

						if (jsonObject.has(ApiKeys.workList)) {
							arrayWork = jsonObject.getJSONArray(ApiKeys.workList);
						}

						if (arrayWork != null && arrayWork.length() > 0) {
							ShareHelper.errorLog(LOG_TAG, "Work List id  array: " + arrayWork.length());
							for (int i = 0; i < arrayWork.length(); i++) {

								JSONObject jsonObj = arrayWork.getJSONObject(i);
								ViewProfileDto dto = new ViewProfileDto();
								dto.setUserTableId(jsonObj.getLong("utId"));
								dto.setCompanyName(jsonObj.getString(ApiKeys.contactName));
								dto.setPosition(jsonObj.getString(ApiKeys.position));
								dto.setFromTime(jsonObj.getLong(ApiKeys.fileType));
								dto.setCurentCity(jsonObj.getString(ApiKeys.contentType));
								dto.setDescription(jsonObj.optString(ApiKeys.description, ""));
								dto.setToTime(jsonObj.getLong(ApiKeys.transactionTime));
								dto.setWseID(jsonObj.getString("wId"));
								// Keyed by wId, so a repeated id replaces the earlier entry; the
								// list shown follows HashMap iteration order, not the server's
								// order.
								workMap.put(jsonObj.getString("wId"), dto);
							}
						}
						ShareHelper.errorLog(LOG_TAG, "Work List id: " + workMap.size());
						// The values are copied into a new list here, so the posted runnable draws
						// a fixed snapshot even if the map changes before it runs.
						final ArrayList<ViewProfileDto> workList = new ArrayList<>(workMap.values());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showWork(workList);
							}
						});
					}
					break;
				}
				// education list
				case 235: {
					JSONArray arrayEducation = null;
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					long userTableId = jsonObject.optLong("utId", 0);
					if (success && ((!isViewingOther && userTableId == 0) || (isViewingOther && (userTableId == profile.getUserTableId())))) {

						if (jsonObject.has(ApiKeys.educationList)) {
							arrayEducation = jsonObject.getJSONArray(ApiKeys.educationList);
						}

						if (arrayEducation != null && arrayEducation.length() > 0) {
							for (int i = 0; i < arrayEducation.length(); i++) {
								JSONObject jsonObj = arrayEducation.getJSONObject(i);
								ViewProfileDto dto = new ViewProfileDto();
								dto.setWseID(jsonObj.getString("schlId"));
								dto.setmSchool(jsonObj.getString(ApiKeys.scaleFactor));

								if (jsonObj.has(ApiKeys.description))
									dto.setDescription(jsonObj.getString(ApiKeys.description));

								if (jsonObj.has(ApiKeys.content))
									dto.setConnection(jsonObj.getString(ApiKeys.content));

								if (jsonObj.has(ApiKeys.affiliate))
									dto.setAttendedFor(jsonObj.getInt(ApiKeys.affiliate));

								if (jsonObj.has(ApiKeys.degree))
									dto.setNameOftheDegree(jsonObj.getString(ApiKeys.degree));

								dto.setFromTime(jsonObj.getLong(ApiKeys.fileType));
								dto.setToTime(jsonObj.getLong(ApiKeys.transactionTime));
								educationMap.put(jsonObj.getString("schlId"), dto);
							}
						}
						final ArrayList<ViewProfileDto> educationList = new ArrayList<>(educationMap.values());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showEducation(educationList);
							}
						});

					}
					break;
				}

				// skill list
				case 236: {
					JSONArray arraySkill = null;
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					long userTableId = jsonObject.optLong("utId", 0);
					// Skill replies must also pass UserRoleLoader.shouldHandleResponse for the
					// acting identity's id, on top of the same utId filter used for work and
					// education.
					if (UserRoleLoader.shouldHandleResponse(viewerProfile.getUserTableId(), jsonObject)
							&& success && ((!isViewingOther && userTableId == 0) || (isViewingOther && (userTableId == profile.getUserTableId())))) {
						if (jsonObject.has(ApiKeys.skillList)) {
							arraySkill = jsonObject.getJSONArray(ApiKeys.skillList);
						}

						if (arraySkill != null && arraySkill.length() > 0) {
							for (int i = 0; i < arraySkill.length(); i++) {
								JSONObject jsonObj = arraySkill.getJSONObject(i);
								ViewProfileDto dto = new ViewProfileDto();
								dto.setWseID(jsonObj.getString("skillId"));
								dto.setDescription(jsonObj.optString(ApiKeys.description, ""));
								dto.setCompanyName(jsonObj.getString(ApiKeys.skillCode));
								skillMap.put(jsonObj.getString("skillId"), dto);
							}
						}

						final ArrayList<ViewProfileDto> skillList = new ArrayList<>(skillMap.values());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showSkills(skillList);
							}
						});


					}
					break;
				}

				// profile image changed
				case 63: {
					// Only the signed-in user's own view reacts: profile is reloaded from
					// UserHelper and the three pictures are redrawn with the same
					// initials-or-Glide logic as bindProfileData. The reloaded object replaces the
					// intent profile for the rest of the activity.
					ShareHelper.errorLog(LOG_TAG, "Json print: " + jsonObject);
					if (jsonObject.getBoolean(ApiKeys.success)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (profile != null) {
									if (UserHelper.getInstance(activity).isMySelf(profile.getUserTableId())) {
										profile = UserHelper.getInstance(activity).getUserProfile();
										if (profile.getProfileImageWithProperCheck().equalsIgnoreCase("")) {
											profileImageView.setColorWithName(FriendUtils.getFirstChOfAllFullName(profile.getFullName()),
													Profile.getProperProfileColor(profile.getUserTableId(), profile.getUserIdentity()));
											landProfileImageView.setColorWithName(FriendUtils.getFirstChOfAllFullName(profile.getFullName()),
                                                    Profile.getProperProfileColor(profile.getUserTableId(), profile.getUserIdentity()));
                                            ProfileImageView toolbarProfileImage = (ProfileImageView) findViewById(R.id.toolbarProImg);

                                            toolbarProfileImage.setColorWithName(FriendUtils.getFirstChOfAllFullName(profile.getFullName()),
													Profile.getProperProfileColor(profile.getUserTableId(), profile.getUserIdentity()));
										} else {
											String imageUrl = profile.getProfileImageWithProperCheck();
											BitmapTypeRequest<String> requestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
											requestBuilder.placeholder(R.drawable.status_img_bg);
											requestBuilder.override(600, 600);
											requestBuilder.into(profileImageView.getImageView());

                                            BitmapTypeRequest<String> landRequestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
                                            landRequestBuilder.placeholder(R.drawable.status_img_bg);
                                            landRequestBuilder.override(600, 600);
                                            landRequestBuilder.into(landProfileImageView.getImageView());

                                            BitmapTypeRequest<String> toolbarRequestBuilder = Glide.with(activity).load(imageUrl).asBitmap();
                                            toolbarRequestBuilder.placeholder(R.drawable.status_img_bg);
                                            toolbarRequestBuilder.override(600, 600);
                                            toolbarRequestBuilder.into(((ProfileImageView) findViewById(R.id.toolbarProImg)).getImageView());
                                        }
									}
								}
							}
						});
					}
					break;
				}

				case 229: {
					if (isViewingOther || !jsonObject.getBoolean(ApiKeys.success))
						break;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Work deletion uses the same one-entry shortcut as education removal.
							if (workMap != null && workMap.size() <= 1) {
								showWork(new ArrayList<ViewProfileDto>());
							} else
								requestWorkList();
						}
					});
					break;
				}

				case 237:
				// For 237 and 238 the owner refetches skills after a successful reply that passes
				// shouldHandleResponse; other viewers skip it.
				case 238: {
					if (!isViewingOther) {
						boolean success = jsonObject.getBoolean(ApiKeys.success);
						if (UserRoleLoader.shouldHandleResponse(viewerProfile.getUserTableId(), jsonObject) && success) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									requestSkillList();
								}
							});
						}
						break;
					}

					break;
				}

				// skill removed
				case 239: {
					if (!isViewingOther) {
						boolean success = jsonObject.getBoolean(ApiKeys.success);
						if (UserRoleLoader.shouldHandleResponse(viewerProfile.getUserTableId(), jsonObject) && success) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Skill deletion uses the same shortcut: one entry or fewer
									// shows the empty row, more triggers requestSkillList.
									if (skillMap != null && skillMap.size() <= 1) {
										showSkills(new ArrayList<ViewProfileDto>());
									} else {
										requestSkillList();
									}
								}
							});
						}
						break;
					}

					break;
				}

				// name updated
				case 25: {
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					if (UserRoleLoader.shouldHandleResponse(viewerProfile.getUserTableId(), jsonObject) && success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// profile and isViewingOther are checked inside the UI-thread
								// post; after the name is applied, the full profile is requested
								// again.
								if(profile != null && !isViewingOther) {
									handleFirstNameUpdate(jsonObject, packet);
									RequestSender.sendProfileRequest(profile.getUserTableId(), isViewingOther, viewerProfile.getProfileType(), viewerProfile.getUserTableId());
								}
							}
						});
					}

					break;
				}
				case 41: {
					if (!isViewingOther && jsonObject.optBoolean(ApiKeys.success, false)) {
						// No view is touched, so this request is sent straight from the callback
						// without a UI-thread post.
						RequestSender.sendProfileRequest(profile.getUserTableId(), isViewingOther, viewerProfile.getProfileType(), viewerProfile.getUserTableId());
					}
					break;
				}
				// own basic info updated
				case 21: {
					if(jsonObject.getBoolean(ApiKeys.success) && !isViewingOther && UserRoleLoader.shouldHandleResponse(viewerProfile.getUserTableId(), jsonObject)){
						// Each date is replaced only when its day, month and year keys are all
						// present; the other-user handler below takes each key on its own.
						if(jsonObject.has("mDay") && jsonObject.has("mMnth") && jsonObject.has("mYr")){
							weddingDay = jsonObject.getInt("mDay");
							weddingMonth = jsonObject.getInt("mMnth") ;
							weddingYear = jsonObject.getInt("mYr") ;
						}

						if(jsonObject.has("bDay") && jsonObject.has("bMnth") && jsonObject.has("bYr")){
							birthDay  = jsonObject.getInt("bDay") ;
							birthMonth  = jsonObject.getInt("bMnth") ;
							birthYear  = jsonObject.getInt("bYr") ;
						}


						if(jsonObject.has("cc")){
							currentCity = jsonObject.getString("cc");
						}
						if(jsonObject.has("hc")){
							homeCity = jsonObject.getString("hc");
						}
						if(jsonObject.has("am")){
							aboutMe = jsonObject.getString("am");
						}
						if(jsonObject.has(ApiKeys.groupRef)){
							gender = jsonObject.getString(ApiKeys.groupRef);
						}



						// A fresh list is built and filled by ProfessionUtils.parsePageProfessions
						// before the post; the field is read when the runnable runs.
						professionList = new ArrayList<>();
						ProfessionUtils.parsePageProfessions(jsonObject, professionList);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// The Lives in line is only set when the city is longer than one
								// character, and is never cleared here.
								if (currentCity != null && currentCity.length() > 1) {
									aboutInfoView.setText("Lives in: " + currentCity);
								}

								updateAboutInfo();
								updateProfession(professionList);
							}
						});
					}
					break;
				}

				// details of another user's profile
				case 95:
				case 204: {
					boolean success = jsonObject.getBoolean(ApiKeys.success);
					ShareHelper.debugLog(LOG_TAG, action + " " + isViewingOther + " " + profile.getUserTableId());
					// Accepted only for other viewers and only when utId matches the shown user;
					// for such a success reply without utId, getLong throws and the outer catch
					// logs it.
					if (success && isViewingOther && profile.getUserTableId() == jsonObject.getLong("utId")) {
						ShareHelper.debugLog(LOG_TAG, action + " 1 " + isViewingOther + " " + profile.getUserTableId());

						// Starting from an empty object lets a reply without userDetails fall
						// through every has check and leave the fields unchanged.
						JSONObject userDetailsJson = new JSONObject();

						if (jsonObject.has(ApiKeys.userDetails)) {
							userDetailsJson = jsonObject.getJSONObject(ApiKeys.userDetails);
						}

						if (userDetailsJson.has("mYr")) {
							weddingYear = userDetailsJson.getInt("mYr");
						}

						if (userDetailsJson.has("mDay")) {
							weddingDay = userDetailsJson.getInt("mDay");
						}

						if (userDetailsJson.has("mMnth")) {
							weddingMonth = userDetailsJson.getInt("mMnth");
						}

						if (userDetailsJson.has("bYr")) {
							birthYear = userDetailsJson.getInt("bYr");
						}

						if (userDetailsJson.has("bDay")) {
							birthDay = userDetailsJson.getInt("bDay");
						}

						if (userDetailsJson.has("bMnth")) {
							birthMonth = userDetailsJson.getInt("bMnth");
						}

						if (userDetailsJson.has("cc")) {
							currentCity = userDetailsJson.getString("cc");
						}

						if (userDetailsJson.has("hc")) {
							homeCity = userDetailsJson.getString("hc");
						}

						if (userDetailsJson.has("am")) {
							aboutMe = userDetailsJson.getString("am");
						}
						if (userDetailsJson.has(ApiKeys.groupRef)) {
							gender = userDetailsJson.getString(ApiKeys.groupRef);
						}

						professionList = new ArrayList<>();
						ProfessionUtils.parsePageProfessions(userDetailsJson, professionList);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (currentCity != null && currentCity.length() > 1) {
									aboutInfoView.setText("Lives in: " + currentCity);
								}

								updateAboutInfo();
								updateProfession(professionList);
							}
						});
					}
					break;
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(LOG_TAG, e);
		}
	}

	/**
	 * Required by PacketListener; nothing is done with local task results.
	 */
	@Override
	public void onLocalDataReceived(int taskId, Object taskResult) {

	}

	/**
	 * Fades a view in for VISIBLE and out for anything else. Only the drawn alpha changes:
	 * fillAfter keeps the end alpha, but the view's visibility property is never set, so a
	 * faded-out view keeps its layout space and still receives touches.
	 */
	public void startAlphaAnimation(View v, long duration, int visibility) {
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
				? new AlphaAnimation(0f, 1f)
				: new AlphaAnimation(1f, 0f);

		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}
}
