/*
 * Shows and edits the profile settings of the signed-in user or of one of the user's pages. The
 * settings cover basic info, profile and cover images, work, education, skills, professions, block
 * and invite rows, and a page list. onCreateView first resolves which profile to show from the
 * arguments, then wires the views, registers this fragment for the actionCodes packets and sends
 * profile, work, education and skill requests through RequestSender. onReceivedMessage parses the
 * answers into workMap, educationMap, skillMap and the birth and wedding fields, then posts row
 * rebuilds through activity.runOnUiThread. Image edits pass an ImageDto and the static
 * imageSourceType to PhotoSortrActivity, either directly or after a picker result.
 */
package com.lantazo.ring.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.model.ViewProfileDto;
import com.lantazo.newsfeed.BookSingleAlbumImagesActivityRecycle;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity;
import com.lantazo.ring.profile.ui.AddEducationActivity;
import com.lantazo.ring.profile.ui.AddSkillActivity;
import com.lantazo.ring.profile.ui.AddWorkActivity;
import com.lantazo.ring.profile.ui.BlockActivity;
import com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed;
import com.lantazo.ring.profile.ui.InviteFriendsFromPageActivity;
import com.lantazo.ring.profile.ui.NewAboutEditInfo;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.profile.ui.RingAlbumActivity;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.profile.ui.professions.ProfessionUtils;
import com.lantazo.ring.profile.ui.update.presentation.RingProfileUpdateActivity;
import com.lantazo.ring.settings.deactivate.PageListAdapter;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.friends.RequestSender;
import app.friends.UserHelper;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSettingsFragment extends VisibleHintFragment implements PacketListener, View.OnClickListener {
    /**
     * Log tag handed to the ShareHelper logging calls throughout the fragment.
     */
    private String TAG = "ProfileSettingsFragmentNew";
    private LinearLayout nameRow;
    private LinearLayout birthdayRow;
    private LinearLayout currentCityRow;
    private LinearLayout homeCityRow;
    private LinearLayout genderRow;
    private LinearLayout weddingRow;
    private LinearLayout aboutMeRow;
    /**
     * Read from the "is_friend_id" argument. When true, each work, education and skill row hides
     * its edit icon and gets no click listener. The flag is also sent with each list and profile
     * request.
     */
    private boolean isFriend;
    /**
     * Copy of profileUserId taken at the end of loadArguments. initUI sends an early profile
     * request only when this is above zero.
     */
    private long profileId;
    /**
     * Forwarded to PhotoSortrActivity as EXTRA_IMG_FROM_ALBUM. The edit-image buttons set it to
     * true, and album results set it from EXTRA_IS_SAME_ALBUM.
     */
    private boolean imageUpdateFlag = false;
    /**
     * initUI points this at ownProfile. Packets 103 and 63 replace it with a freshly resolved
     * copy, and packet 21 fills it in place through ProfileJsonParser.
     */
    private Profile displayedProfile;
    /**
     * Client packet ID returned by RequestSender.makePageDefault. An action 289 reply is acted on
     * only when its client packet ID equals this value, and the empty string means no request is
     * pending.
     */
    private String pendingDefaultRequestId = "";

    // Actions this fragment listens for
    private int[] actionCodes = {63, 103, 21, 25, 231, 232, 237, 238, 227, 228, 234, 235, 236, 229, 204, 233, 239, 41, 289, 6036};
    /**
     * Maps month numbers 1 to 12 to three-letter abbreviations and is filled in setupViews. A
     * month outside that range gives null, which string concatenation in updateBasicInfoText
     * renders as the text "null".
     */
    private HashMap<Integer, String> monthNames = new HashMap<>();
    TextView nameText;
    TextView birthdayText;
    TextView currentCityText;
    TextView homeCityText;
    TextView genderText;
    TextView weddingDayText;
    TextView aboutMeText;
    ImageView editOtherInfoButton;
    ImageView editEducationButton;
    ImageView editSkillButton;
    LinearLayout bodyLayout;
    ImageView editBasicInfoButton;
    private Button editProfileImageButton;
    private Button uploadImageButton;
    private Button editCoverImageButton;
    private Button uploadCoverImageButton;
    private Button ringIdPhotosButton;
    private Button ringIdPhotosCoverButton;
    private RelativeLayout blockRow, inviteRow, channelUrlRow;
    private ProfileImageView profileImageView;
    private ImageView coverImageView;
    private CardView basicInfoCard, workCard, skillCard, channelUrlCard, educationCard, blockCard, inviteCard, pageListCard, makeDefaultCard;
    LinearLayout workListLayout, educationListLayout, skillListLayout;
    /**
     * Keyed by the server IDs "wId", "schlId" and "skillId", so a repeated ID in a response
     * overwrites the earlier entry. Each map is replaced with an empty one just before its list is
     * requested again. Entries from every response since that reset are merged and shown.
     */
    public HashMap<String, ViewProfileDto> workMap, skillMap, educationMap;
    /**
     * Zero in all three fields means unset. Action 21 fills each triple only when the response has
     * all three keys. updateBasicInfoText turns the triples into display text.
     */
    public int birthDay = 0, birthYear = 0, birthMonth = 0;
    public int weddingDay = 0, weddingYear = 0, weddingMonth = 0;
    /**
     * Holds the last field type read from the UPDATED_FIELD_TYPES array in handleNameUpdate.
     */
    private int lastReceivedNumber;
    private ImageDto selectedImage;
    private Uri selectedImageUri;
    /**
     * Static, so the value is shared by every instance of this fragment. It is set to
     * ProfileMenuHelper.typeThree for the profile image and typeFour for the cover before any
     * picker or editor opens. It is sent as EXTRA_IMAGE_TYPE and saved under "WHICH_IMAGE".
     */
    public static int imageSourceType;
    private View rootView;
    Activity activity;
    /**
     * The page's profile when profileUserId is one of the user's pages, otherwise the user's own
     * profile; set by loadArguments.
     */
    private Profile ownProfile;
    private LinearLayout professionLayout;
    private ImageView professionEditButton;
    private ArrayList<String> professions;
    private CardView professionCard;
    /**
     * Created on the first updateProfession call and reused after that, so it keeps the layout,
     * isFriend and profile it was built with.
     */
    private ProfessionUtils professionView;
    /**
     * Role whose settings are shown. The argument value is kept only when it names one of the
     * user's pages; otherwise loadArguments replaces it with the user's own table ID.
     */
    long profileUserId = 0;
    /**
     * From the "ext_work_id" argument. A value above zero hides most cards in setupViews. It also
     * makes a successful action 63 notify a SettingsParentActivity host.
     */
    private int workId = 0;
    private RecyclerView pageListRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private PageListAdapter pageListAdapter;

    /**
     * Shows the edit/delete popup for one work row. The item is chosen by comparing its title
     * text, so any item whose title is not exactly "Edit" counts as delete.
     */
    private void showWorkOptions(View v, final String workId, final ViewProfileDto work) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_edit_delete, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("Edit")) {
                    // The edit screen gets the row's server ID and the whole DTO as the "id" and
                    // "profile" extras.
                    Intent intent = new Intent(App.getContext(), AddWorkActivity.class);
                    intent.putExtra("id", workId);
                    intent.putExtra("profile", work);
                    startActivity(intent);
                } else {
                    // The first argument tells ConfirmActionRunnable what to delete. This file
                    // uses 1 for education, 2 for work and 3 for skill.
                    confirmDelete(2, getString(R.string.delete_experience), workId);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Skill version of the same popup. Edit opens AddSkillActivity with ownProfile, and any other
     * item confirms a type 3 delete.
     */
    private void showSkillOptions(View v, final String skillId, final ViewProfileDto skill) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_edit_delete, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("Edit")) {
                    AddSkillActivity.startActivity(activity, ownProfile, skillId, skill);
                } else {
                    confirmDelete(3, getString(R.string.delete_skill), skillId);
                }

                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Must run before initUI and setupViews, which read ownProfile, profileUserId and profileId.
     * Without arguments profileUserId stays 0, which is not a page, so the else branch falls back
     * to the user's own profile. For example, an ext_role_id of 500 that is not one of the user's
     * pages is replaced by getUserTableId().
     */
    private void loadArguments() {
        if (getArguments() != null) {
            profileUserId = getArguments().getLong("ext_role_id", UserHelper.getInstance(App.getContext()).getUserTableId());
            workId = getArguments().getInt("ext_work_id", 0);
            isFriend = getArguments().getBoolean("is_friend_id", false);
        }
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profileUserId)) {
            ownProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(profileUserId);
        } else {
            profileUserId = UserHelper.getInstance(App.getContext()).getUserTableId();
            ownProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }
        profileId = profileUserId;
    }

    /**
     * Opens the image editor for the first UploadingImageDto in the extra named by imagesKey. A
     * null or empty list throws inside the try, so the stack trace is printed and nothing opens.
     */
    private void sendImagesToSorter(Intent data, String imagesKey) {
        ArrayList<UploadingImageDto> codes = (ArrayList<UploadingImageDto>) data.getSerializableExtra(imagesKey);

        try {
            Intent intent = new Intent(activity, PhotoSortrActivity.class);
            ImageDto imageDto = new ImageDto();
            imageDto.setIurl((codes.get(0)).getUrl());
            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
            intent.putExtra("ext_role_id", profileUserId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one shared about_resource_file row for an education entry. A null entry renders the
     * "no education" placeholder with its content and separator hidden. The separator is INVISIBLE
     * between rows, which keeps its space, and GONE on the last row.
     */
    private View getEducationView(final ViewProfileDto education, boolean isLast) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.about_resource_file, null);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_resource);

        View view = rootView.findViewById(R.id.line);
        TextView item_name = rootView.findViewById(R.id.item_name);
        TextView item_product_description = rootView.findViewById(R.id.item_product_descreption);
        TextView tv_date = rootView.findViewById(R.id.tv_date);
        LinearLayout to_total_data = rootView.findViewById(R.id.to_total_data);
        TextView no_data = rootView.findViewById(R.id.no_data);

        if (education == null) {
            no_data.setVisibility(View.VISIBLE);
            no_data.setText(getText(R.string.no_education_set));
            to_total_data.setVisibility(View.GONE);
            rootView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            if (!isLast) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            no_data.setVisibility(View.GONE);
            to_total_data.setVisibility(View.VISIBLE);
            final ImageView edit_icon = rootView.findViewById(R.id.edit_icon);

            // A trailing space is added to the school name. getDescription and getNameoftheDegree
            // are read with length(), so the DTO must supply non-null strings.
            String item_name_string = education.getmSchool() + " ";
            item_name.setText(item_name_string);

            if (education.getDescription().length() > 0) {
                item_product_description.setText(education.getDescription());
                item_product_description.setVisibility(View.VISIBLE);
            } else {
                item_product_description.setVisibility(View.GONE);
            }

            // A toTime of 0 means the entry is ongoing. For example, degree "BSc" with toTime 0
            // gives "BSc <from> to  Present ", and an empty degree leaves only the date range. A
            // fromTime of 1 prints as "N/A" through callculatedate.
            if (education.getToTime() == 0) {
                String date_string = callculatedate(education.getFromTime()) + " to  Present ";
                if (education.getNameoftheDegree().length() > 0) {
                    tv_date.setText(education.getNameoftheDegree() + " " + date_string);
                } else {
                    tv_date.setText(date_string + "");
                }
            } else {
                String date_string = callculatedate(education.getFromTime()) + " to " + callculatedate(education.getToTime());
                if (education.getNameoftheDegree().length() > 0) {
                    tv_date.setText(education.getNameoftheDegree() + " " + date_string);
                } else {
                    tv_date.setText(date_string + "");
                }
            }


            // For a friend's view no listener is attached, so tapping the row does nothing.
            if (isFriend) {
                edit_icon.setVisibility(View.GONE);
            } else {
                edit_icon.setVisibility(View.VISIBLE);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Initializing the popup menu and giving the reference as current context
                        showEducationOptions(rootView.findViewById(R.id.edit_icon), education.getWseID(), education);
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Builds one skill row the same way as the education row, with the date line hidden. The skill
     * name is stored in the DTO's companyName field by the action 236 parser, so getCompanyName is
     * read here. The index parameter is not read.
     */
    private View getSkillView(final ViewProfileDto skills, int index, boolean isLast) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.about_resource_file, null);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_resource);
        final TextView item_name = rootView.findViewById(R.id.item_name);
        TextView item_product_description = rootView.findViewById(R.id.item_product_descreption);
        TextView tv_date = rootView.findViewById(R.id.tv_date);
        LinearLayout to_total_data = rootView.findViewById(R.id.to_total_data);
        TextView no_data = rootView.findViewById(R.id.no_data);
        View view = rootView.findViewById(R.id.line);

        if (skills == null) {
            no_data.setVisibility(View.VISIBLE);
            // When the fragment is detached, getActivity() is null and the placeholder keeps the
            // layout's default text.
            if (this.getActivity() != null) {
                no_data.setText("" + this.getActivity().getResources().getString(R.string.no_skill_set));
            }
            to_total_data.setVisibility(View.GONE);
            rootView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {

            if (!isLast) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            no_data.setVisibility(View.GONE);
            to_total_data.setVisibility(View.VISIBLE);

            tv_date.setVisibility(View.GONE);

            final ImageView edit_icon = rootView.findViewById(R.id.edit_icon);

            item_name.setText(skills.getCompanyName());

            if (skills.getDescription().length() > 0) {
                item_product_description.setText(skills.getDescription());
                item_product_description.setVisibility(View.VISIBLE);
            } else {
                item_product_description.setVisibility(View.GONE);
            }
            if (isFriend) {
                edit_icon.setVisibility(View.GONE);
            } else {
                edit_icon.setVisibility(View.VISIBLE);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Initializing the popup menu and giving the reference as current context
                        showSkillOptions(rootView.findViewById(R.id.edit_icon), skills.getWseID(), skills);
                    }
                });
            }
        }
        return rootView;
    }

    /**
     * Looks the profile up again through UserHelper on each call, so callers get the most recently
     * stored copy. It uses the same page-or-user rule as loadArguments.
     */
    private Profile resolveProfile() {
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profileUserId)) {
            return UserHelper.getInstance(activity).getPageHelper().getPageProfile(profileUserId);
        } else {
            return UserHelper.getInstance(activity).getUserProfile();
        }
    }

    /**
     * Needs rootView, displayedProfile and ownProfile set, which onCreateView ensures by calling
     * inflate, loadArguments and initUI first. The method registers for packets, fills monthNames,
     * binds every row and card, and sets card visibility for the app type and profile type.
     */
    private void setupViews() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        Calendar calender = Calendar.getInstance();
        this.monthNames.put(1, "Jan");
        this.monthNames.put(2, "Feb");
        this.monthNames.put(3, "Mar");
        this.monthNames.put(4, "Apr");
        this.monthNames.put(5, "May");
        this.monthNames.put(6, "Jun");
        this.monthNames.put(7, "Jul");
        this.monthNames.put(8, "Aug");
        this.monthNames.put(9, "Sep");
        this.monthNames.put(10, "Oct");
        this.monthNames.put(11, "Nov");
        this.monthNames.put(12, "Dec");
        this.nameRow = rootView.findViewById(R.id.pro_sett_frag_name);
        this.birthdayRow = rootView.findViewById(R.id.pro_sett_frag_bday);
        this.currentCityRow = rootView.findViewById(R.id.pro_sett_frag_curcity);
        this.homeCityRow = rootView.findViewById(R.id.pro_sett_frag_homecity);
        this.genderRow = rootView.findViewById(R.id.pro_sett_frag_gender);
        this.weddingRow = rootView.findViewById(R.id.pro_sett_frag_wedday);
        this.aboutMeRow = rootView.findViewById(R.id.pro_sett_frag_aboutme);
        this.basicInfoCard = rootView.findViewById(R.id.cardView_basicInfo);
        this.workCard = rootView.findViewById(R.id.cardview_work_info);
        this.educationCard = rootView.findViewById(R.id.cardview_education);
        this.skillCard = rootView.findViewById(R.id.cardview_skilllist);
        this.blockCard = rootView.findViewById(R.id.psf_cardview_blocklist);
        this.inviteCard = rootView.findViewById(R.id.psf_cardview_invite_friend);
        this.professionCard = rootView.findViewById(R.id.card_view_profession_info);
        this.channelUrlCard = rootView.findViewById(R.id.card_view_channel_url_holder);
        this.professionEditButton = rootView.findViewById(R.id.btn_edit_profession_info);
        this.professionEditButton.setOnClickListener(this);
        this.workListLayout = rootView.findViewById(R.id.ll_workInfo);
        this.educationListLayout = rootView.findViewById(R.id.ll_educationList);
        this.skillListLayout = rootView.findViewById(R.id.ll_skilllist);
        this.professionLayout = rootView.findViewById(R.id.ll_profession_info);
        this.blockRow = rootView.findViewById(R.id.psf_relative_body_block);
        this.inviteRow = rootView.findViewById(R.id.psf_relative_invite_block);
        this.channelUrlRow = rootView.findViewById(R.id.relative_channel_url);
        this.channelUrlRow.setOnClickListener(this);

        this.workMap = new HashMap<>();
        this.educationMap = new HashMap<>();
        this.skillMap = new HashMap<>();
        this.nameText = rootView.findViewById(R.id.tv_name);
        this.birthdayText = rootView.findViewById(R.id.tv_bday);
        this.currentCityText = rootView.findViewById(R.id.tv_curcity);
        this.homeCityText = rootView.findViewById(R.id.tv_homecity);
        this.genderText = rootView.findViewById(R.id.tv_gender);
        this.weddingDayText = rootView.findViewById(R.id.tv_wedDay);
        this.aboutMeText = rootView.findViewById(R.id.tv_aboutme);
        this.editOtherInfoButton = rootView.findViewById(R.id.btn_edit_other_info);
        this.editOtherInfoButton.setOnClickListener(this);
        this.editEducationButton = rootView.findViewById(R.id.btn_edit_other_info_e);
        this.editEducationButton.setOnClickListener(this);
        this.editSkillButton = rootView.findViewById(R.id.btn_edit_other_info_e1);
        this.editSkillButton.setOnClickListener(this);
        this.bodyLayout = rootView.findViewById(R.id.linear_body);
        this.editBasicInfoButton = rootView.findViewById(R.id.btn_edit_basic_info);
        this.bodyLayout.setOnClickListener(this);
        this.blockRow.setOnClickListener(this);
        this.inviteRow.setOnClickListener(this);

        pageListRecycler = rootView.findViewById(R.id.page_list_recycler);
        pageListCard = rootView.findViewById(R.id.psf_cardview_page_list);
        makeDefaultCard = rootView.findViewById(R.id.psf_cardview_make_default);

        // For profile type 1 a page list with a LinearLayoutManager is shown. Other profiles show
        // the make-default card, with this fragment as its click listener, unless the profile is
        // already the default page.
        if (displayedProfile != null) {
            requestProfileData();
            if (displayedProfile.getProfileType() == 1) {
                pageListAdapter = new PageListAdapter();
                layoutManager = new LinearLayoutManager(activity);
                pageListRecycler.setLayoutManager(layoutManager);
                pageListRecycler.setAdapter(pageListAdapter);
                pageListCard.setVisibility(View.VISIBLE);
            } else {
                if (!displayedProfile.getIsDefaultPage()) {
                    makeDefaultCard.setVisibility(View.VISIBLE);
                    makeDefaultCard.setOnClickListener(this);
                }
            }
        }

        // Puts placeholder rows into the skill, education and work lists until the list responses
        // arrive.
        refreshLists();

        // displayedProfile is dereferenced here without a check, so initUI must have set it. In a
        // non-Live app with profile type 1 the personal rows, work and education show, and
        // profession, channel URL, block and invite hide.
        if (!AppUtils.isAppTypeRingIdLive() && this.displayedProfile.getProfileType() == 1) {
            professionCard.setVisibility(View.GONE);
            channelUrlCard.setVisibility(View.GONE);
            this.genderRow.setVisibility(View.VISIBLE);
            this.birthdayRow.setVisibility(View.VISIBLE);
            this.weddingRow.setVisibility(View.VISIBLE);
            workCard.setVisibility(View.VISIBLE);
            educationCard.setVisibility(View.VISIBLE);
            blockCard.setVisibility(View.GONE);
            inviteCard.setVisibility(View.GONE);
        } else {
            // Otherwise the personal rows, work and education hide and the profession card shows
            // with an empty list. Block and invite are shown only for the Pro, Agent and Vendor
            // app types.
            genderRow.setVisibility(View.GONE);
            birthdayRow.setVisibility(View.GONE);
            weddingRow.setVisibility(View.GONE);
            workCard.setVisibility(View.GONE);
            educationCard.setVisibility(View.GONE);
            professionCard.setVisibility(View.VISIBLE);
            channelUrlCard.setVisibility(View.GONE);
            updateProfession(null);

            if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
                blockCard.setVisibility(View.VISIBLE);
                inviteCard.setVisibility(View.VISIBLE);
            }
        }

        // A positive workId overrides the rules above and hides the basic info, skill, block,
        // invite, profession and channel URL cards.
        if (workId > 0) {
            basicInfoCard.setVisibility(View.GONE);
            skillCard.setVisibility(View.GONE);
            blockCard.setVisibility(View.GONE);
            inviteCard.setVisibility(View.GONE);
            professionCard.setVisibility(View.GONE);
            channelUrlCard.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system image picker with request code 3, whose result onActivityResult converts to
     * a file path for the editor.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, "Complete action using");
        startActivityForResult(chooserIntent, 3);
    }

    /**
     * imageSourceType is set to the cover type before the album screen opens, so the later result
     * forwards the right type to the editor. The ShareHelper flags are set before launching.
     * Without a connection only a toast is shown.
     */
    private void openCoverAlbumPicker() {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            imageSourceType = ProfileMenuHelper.typeFour;
            ShareHelper.isBusy = true;
            ShareHelper.pendingShare = false;
            RingAlbumActivity.showAlbumsForResult(displayedProfile.getUserIdentity(), displayedProfile.getUserTableId(), "", this, true, 3, 5, new UserRoleDto(ownProfile.getProfileType(), profileUserId));
        } else {
            Toast.makeText(activity, "You need internet connection to complete this request.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Profile-image twin of openCoverAlbumPicker. It sets typeThree and passes 2 instead of 3 to
     * showAlbumsForResult.
     */
    private void openProfileAlbumPicker() {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            imageSourceType = ProfileMenuHelper.typeThree;
            ShareHelper.isBusy = true;
            ShareHelper.pendingShare = false;
            RingAlbumActivity.showAlbumsForResult(displayedProfile.getUserIdentity(), displayedProfile.getUserTableId(), "", this, true, 2, 5, new UserRoleDto(ownProfile.getProfileType(), profileUserId));
        } else {
            Toast.makeText(activity, "You need internet connection to complete this request.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Work and education are requested under the same condition that makes their cards visible in
     * setupViews. Skills are requested in every case. An exception from any send is caught and
     * logged, and the remaining requests in the block are then skipped.
     */
    private void requestProfileData() {
        try {
            RequestSender.sendProfileRequest(displayedProfile.getUserTableId(), isFriend, ownProfile.getProfileType(), profileUserId);
            if (!AppUtils.isAppTypeRingIdLive() && this.displayedProfile.getProfileType() == 1) {
                RequestSender.sendWorkListRequest(displayedProfile.getUserTableId(), isFriend);
                RequestSender.sendEducationListRequest(displayedProfile.getUserTableId(), isFriend);
            }
            RequestSender.sendSkillListRequest(displayedProfile.getUserTableId(), isFriend, ownProfile.getUserTableId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each list is given an empty ArrayList, which its show method renders as a single placeholder
     * row.
     */
    private void refreshLists() {
        if (displayedProfile != null) {
            showSkills((new ArrayList<ViewProfileDto>()));

            showEducation(new ArrayList<ViewProfileDto>());

            showWork(new ArrayList<ViewProfileDto>());
        }
    }

    /**
     * The confirmation is built inside ConfirmActionRunnable and posted to the UI thread. Any
     * exception from posting it is logged under TAG.
     */
    private void confirmDelete(int type, String message, String id) {
        try {
            activity.runOnUiThread(new ConfirmActionRunnable(this, type, id, message));
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * The map is replaced before sending, so the action 235 reply rebuilds the list from scratch.
     * Otherwise deleted entries would be merged back in.
     */
    private void requestEducationList() {
        if (displayedProfile != null) {
            educationMap = new HashMap<>();
            RequestSender.sendEducationListRequest(displayedProfile.getUserTableId(), isFriend);
        }
    }

    /**
     * A null list is passed from setupViews before any server data arrives. Action 21 later passes
     * the parsed professions.
     */
    private void updateProfession(ArrayList<String> currentProfessions) {
        if (professionView == null) {
            professionView = new ProfessionUtils(professionLayout, activity, isFriend, displayedProfile);
        }
        professionView.updateProfession(currentProfessions);
    }

    /**
     * sourceType picks which images refresh. typeFour skips the profile image and updates only the
     * cover, and typeThree skips the cover. Any other value, such as the 0 used by action 21,
     * refreshes both. The profile's update time is passed to both loaders.
     */
    private synchronized void updateProfileImages(int sourceType, Profile profile) {
        if (profile != null) {
            if (sourceType != ProfileMenuHelper.typeFour) {
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImageView, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            }
            if (sourceType != ProfileMenuHelper.typeThree) {
                FriendUtils.setCoverImageFromPrrofile(App.getContext(), coverImageView, profile, isFriend, profile.getUpdateTime());
            }
        }
    }

    /**
     * Same reset-then-request pattern as the education list. This request passes profileUserId as
     * the third argument.
     */
    private void requestSkillList() {
        if (displayedProfile != null) {
            skillMap = new HashMap<>();
            RequestSender.sendSkillListRequest(displayedProfile.getUserTableId(), isFriend, profileUserId);
        }
    }

    /**
     * Clears the layout and adds one row per skill, with isLast set on the final one. A null or
     * empty list gives one placeholder row. Lists built from map values follow HashMap iteration
     * order, not server order.
     */
    private void showSkills(ArrayList<ViewProfileDto> skillList) {
        skillListLayout.removeAllViews();
        if (skillList != null && skillList.size() > 0) {
            for (int i = 0; i < skillList.size(); i++) {
                if (i == (skillList.size() - 1)) {
                    skillListLayout.addView(getSkillView(skillList.get(i), 1, true));
                } else {
                    skillListLayout.addView(getSkillView(skillList.get(i), 1, false));
                }
            }
        } else {
            skillListLayout.addView(getSkillView(null, 1, false));
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to "myimage.jpg" under profile_images in the save
     * directory, so each call overwrites the previous file. mkdirs creates the folder on first
     * use. A write failure is only printed, and the path is still returned.
     */
    public static String StoreImage(Bitmap finalBitmap) {

        String root = SettingsState.fileSaveDirectory().getAbsolutePath();
        File myDir = new File(root + "/profile_images");
        myDir.mkdirs();
        String fname = "myimage" + ".jpg";
        File file = new File(myDir, fname);
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds "day-Mon-year" from whichever parts are set. Day 5, month 3, year 1990 gives
     * "5-Mar-1990", day 0 with year 1990 gives "1990", and all zeros give "N/A". Month 3 alone
     * gives an empty string, because the month is shown only together with a day.
     */
    private synchronized void updateBasicInfoText() {
        String bdayStr = "";
        String weddayStr = "";

        ShareHelper.errorLog(TAG, "Birth day:  " + birthMonth + " " + birthYear);
        ShareHelper.errorLog(TAG, "Marrige day:  " + weddingMonth + " " + weddingYear);

        if (birthYear == 0 && birthDay == 0 && birthMonth == 0) {
            bdayStr = "N/A";
        } else {
            if (birthDay > 0) {
                bdayStr += birthDay + "-" + monthNames.get(birthMonth);
            }

            // The dash is added only when a day-month prefix exists, so a year alone has no
            // leading dash.
            if (birthYear > 0) {
                if (!TextUtils.isEmpty(bdayStr)) {
                    bdayStr += "-";
                }
                bdayStr += birthYear;
            }
        }

        if (weddingYear == 0 && weddingDay == 0 && weddingMonth == 0) {
            weddayStr = "N/A";
        } else {
            if (weddingDay > 0) {
                weddayStr += weddingDay + "-" + monthNames.get(weddingMonth);
            }

            if (weddingYear > 0) {
                if (!TextUtils.isEmpty(weddayStr)) {
                    weddayStr += "-";
                }
                weddayStr += weddingYear;
            }
        }

        this.birthdayText.setText(bdayStr);
        this.weddingDayText.setText(weddayStr);

        if (displayedProfile != null) {
            // getFullName() is trimmed, so the profile must supply a non-null name. The other
            // profile fields are shown as stored.
            this.nameText.setText(displayedProfile.getFullName().trim());
            this.currentCityText.setText(this.displayedProfile.getCurrentCity());
            this.homeCityText.setText(this.displayedProfile.getHomeCity());
            this.genderText.setText(this.displayedProfile.getGender());
            this.aboutMeText.setText(this.displayedProfile.getAboutMe());
        }
    }

    /**
     * Applies a successful name change to the stored profile. It handles two reply shapes. With
     * UPDATED_FIELD_TYPES, the new values are looked up in
     * NewProfileAboutActivity.packetValuesByClientId by this packet's client ID. With a "pDTO"
     * object, the name is read from that object.
     */
    private void handleNameUpdate(JSONObject packetJson, Packet packet) {
        try {
            if (packetJson.getBoolean(ApiKeys.SUCCESS)) {
                HashMap<Integer, String> updatedValues = NewProfileAboutActivity.packetValuesByClientId.get(packet.getClientPacketID());
                ShareHelper.debugLog(TAG, "Values: " + updatedValues);

                if (packetJson.has(ApiKeys.UPDATED_FIELD_TYPES)) {
                    JSONArray idArray = packetJson.getJSONArray(ApiKeys.UPDATED_FIELD_TYPES);

                    for (int i = 0; i < idArray.length(); i++) {
                        lastReceivedNumber = idArray.getInt(i);
                        ShareHelper.debugLog(TAG, "onReceived number = " + lastReceivedNumber);

                        // field type 1 is the name
                        if (lastReceivedNumber == 1) {
                            // If no values were stored for this client packet ID, updatedValues is
                            // null. This call then throws, and the catch at the end logs it.
                            String newName = updatedValues.get(1);
                            ShareHelper.errorLog(TAG, "text value= " + newName);

                            if (newName != null) {
                                Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                                profile.setFirstName(newName);
                                UserHelper.getInstance(App.getContext()).updateUserProfile(profile);
                            }
                        }
                    }
                } else if (packetJson.has("pDTO")) {
                    JSONObject json = packetJson.getJSONObject("pDTO");
                    if (json.has(ApiKeys.NAME)) {
                        String newName = json.getString(ApiKeys.NAME);

                        ShareHelper.errorLog(TAG, "text value pdto = " + newName);

                        if (newName != null) {
                            // In the Live app the user's profile is renamed. Otherwise the name is
                            // saved only when profileUserId is one of the user's pages, and a
                            // non-page ID changes nothing.
                            if (AppUtils.isAppTypeRingIdLive()) {
                                Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                                profile.setFirstName(newName);
                                UserHelper.getInstance(App.getContext()).updateUserProfile(profile);
                            } else {
                                Profile profile = null;
                                if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profileUserId)) {
                                    profile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(profileUserId);
                                    profile.setFirstName(newName);
                                    UserHelper.getInstance(App.getContext()).savePageProfile(profile);
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Resets workMap and asks for the work list again; the action 234 reply rebuilds the rows.
     */
    private void requestWorkList() {
        if (displayedProfile != null) {
            workMap = new HashMap<>();
            RequestSender.sendWorkListRequest(displayedProfile.getUserTableId(), isFriend);
        }
    }

    /**
     * Same rebuild as showSkills but with education rows: the final row has its separator removed,
     * and empty input shows the placeholder.
     */
    private void showEducation(ArrayList<ViewProfileDto> educationList) {
        educationListLayout.removeAllViews();
        if (educationList != null && educationList.size() > 0) {
            for (int i = 0; i < educationList.size(); i++) {
                if (i == (educationList.size() - 1)) {
                    educationListLayout.addView(getEducationView(educationList.get(i), true));
                } else {
                    educationListLayout.addView(getEducationView(educationList.get(i), false));
                }
            }
        } else {
            educationListLayout.addView(getEducationView(null, false));
        }
    }

    /**
     * Same rebuild for work rows, using getRelativeLautforWork for each entry.
     */
    private void showWork(ArrayList<ViewProfileDto> workList) {
        workListLayout.removeAllViews();
        if (workList != null && workList.size() > 0) {
            for (int i = 0; i < workList.size(); i++) {
                if (i == (workList.size() - 1)) {
                    workListLayout.addView(getRelativeLautforWork(workList.get(i), true));
                } else {
                    workListLayout.addView(getRelativeLautforWork(workList.get(i), false));
                }
            }
        } else {
            workListLayout.addView(getRelativeLautforWork(null, false));
        }
    }

    // A time of 1 marks an unset date
    public static String callculatedate(long l) {
        // Any other value is read as epoch milliseconds and formatted as "dd-MMM-yyyy" in the
        // device's time zone and locale. Callers handle a toTime of 0 before calling, but a
        // fromTime of 0 would print the epoch date.
        if (l != 1) {

            return DateFormat.format("dd-MMM-yyyy", new Date(l)).toString();

        } else {
            return "N/A";
        }


    }

    /**
     * Sets displayedProfile from ownProfile, so it depends on loadArguments having run. It binds
     * the image buttons and views to this fragment's onClick. If profileId is positive, it sends a
     * profile request with the friend flag false.
     */
    private void initUI() {
        displayedProfile = ownProfile;
        editProfileImageButton = rootView.findViewById(R.id.editProfileImageBtn);
        editProfileImageButton.setOnClickListener(this);
        uploadImageButton = rootView.findViewById(R.id.uploadImageBtn);
        uploadImageButton.setOnClickListener(this);
        profileImageView = rootView.findViewById(R.id.p_profilePhoto);
        coverImageView = rootView.findViewById(R.id.p_profileCoverPhoto);
        profileImageView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        ringIdPhotosButton = rootView.findViewById(R.id.ringIdPhotosBtn);
        ringIdPhotosButton.setOnClickListener(this);
        editCoverImageButton = rootView.findViewById(R.id.editCoverImageBtn);
        editCoverImageButton.setOnClickListener(this);
        uploadCoverImageButton = rootView.findViewById(R.id.uploadCoverImageBtn);
        uploadCoverImageButton.setOnClickListener(this);
        ringIdPhotosCoverButton = rootView.findViewById(R.id.ringIdPhotosCoverBtn);
        ringIdPhotosCoverButton.setOnClickListener(this);

        if (profileId > 0) {
            RequestSender.sendProfileRequest(profileId, false, ownProfile.getProfileType(), profileUserId);
        }
    }

    /**
     * Education version of the popup. Edit opens AddEducationActivity with the "id" and "profile"
     * extras, and any other item confirms a type 1 delete.
     */
    private void showEducationOptions(View v, final String educationId, final ViewProfileDto education) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_edit_delete, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("Edit")) {
                    Intent intent = new Intent(App.getContext(), AddEducationActivity.class);
                    intent.putExtra("id", educationId);
                    intent.putExtra("profile", education);
                    startActivity(intent);
                } else {
                    confirmDelete(1, getString(R.string.delete_education), educationId);
                }

                return true;
            }
        });

        popupMenu.show();

    }

    /**
     * Builds one work row: company name with a trailing space, position as the description, and a
     * date range. A toTime of 0 reads "to  Present". There is no degree prefix, unlike education
     * rows.
     */
    public View getRelativeLautforWork(final ViewProfileDto work, boolean isLast) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.about_resource_file, null);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_resource);

        TextView item_name = rootView.findViewById(R.id.item_name);

        TextView item_product_description = rootView
                .findViewById(R.id.item_product_descreption);

        TextView tv_date = rootView.findViewById(R.id.tv_date);

        LinearLayout to_total_data = rootView.findViewById(R.id.to_total_data);
        View view = rootView.findViewById(R.id.line);
        TextView no_data = rootView.findViewById(R.id.no_data);

        if (work == null) {
            no_data.setVisibility(View.VISIBLE);
            no_data.setText(getString(R.string.no_work_set));
            to_total_data.setVisibility(View.GONE);
            rootView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {

            if (!isLast) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            final ImageView edit_icon = rootView.findViewById(R.id.edit_icon);

            String item_name_string = work.getCompanyName() + " ";
            item_name.setText(item_name_string);
            item_product_description.setText(work.getPosition());

            if (work.getToTime() == 0) {
                String date_string = callculatedate(work.getFromTime()) + " to  Present ";
                tv_date.setText("" + date_string);
            } else {
                String date_string = callculatedate(work.getFromTime()) + " to " + callculatedate(work.getToTime());
                tv_date.setText("" + date_string);
            }
            if (isFriend) {
                edit_icon.setVisibility(View.GONE);
            } else {
                edit_icon.setVisibility(View.VISIBLE);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Initializing the popup menu and giving the reference as current context
                        showWorkOptions(rootView.findViewById(R.id.edit_icon), work.getWseID(), work);
                    }
                });
            }
        }
        return rootView;
    }

    /**
     * The slide transition is applied to every result, including cancelled ones. The request codes
     * handled are 3 (system picker), 5 (camera or album) and 1112 (custom gallery). Each
     * successful path opens PhotoSortrActivity with the current imageSourceType and profileUserId.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    // A null URI skips the editor silently. A failure resolving the path shows a
                    // short toast.
                    selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        try {
                            String selectedImagePath = ShareHelper.getImagePath(selectedImageUri, activity);
                            Intent imageEditorIntent = new Intent(activity, PhotoSortrActivity.class);
                            ImageDto imageDto = new ImageDto();
                            imageDto.setIurl(selectedImagePath);
                            imageEditorIntent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                            imageEditorIntent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
                            imageEditorIntent.putExtra("ext_role_id", profileUserId);
                            startActivity(imageEditorIntent);

                        } catch (Exception e) {
                            ShareHelper.printStackTrace(TAG, e);
                            Toast.makeText(activity, "Unable to open the selected image.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 5: {
                    // A camera capture returns a local path in "Image_path". Otherwise the result
                    // carries a server ImageDto, which is marked non-local before it goes to the
                    // editor.
                    if (data.getBooleanExtra("IS_CAMERA", false)) {
                        String imagePath = data.getStringExtra("Image_path");
                        ImageDto imageDto = new ImageDto();
                        imageDto.setIurl(imagePath);
                        Intent intent = new Intent(activity, PhotoSortrActivity.class);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
                        intent.putExtra("ext_role_id", profileUserId);
                        startActivity(intent);
                    } else {
                        imageUpdateFlag = data.getBooleanExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IS_SAME_ALBUM, false);
                        selectedImage = (ImageDto) data.getSerializableExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IMAGE_DTO);
                        ShareHelper.errorLog(TAG, selectedImage.toString());

                        Intent intent = new Intent(activity, PhotoSortrActivity.class);
                        selectedImage.setIsLocalImage(false);

                        intent.putExtra(PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM, imageUpdateFlag);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, selectedImage);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
                        intent.putExtra("ext_role_id", profileUserId);
                        startActivity(intent);
                    }
                    break;
                }
                case 1112: {
                    // The "whichSource" extra is read before the data null check below, so a null
                    // Intent throws here. A value of 1 means a map whose keys are image paths, and
                    // any other value means an UploadingImageDto list under "imgPaths".
                    int resultType = data.getExtras().getInt("whichSource");
                    if (resultType == 1) {
                        HashMap<String, ImageDto> imgPathIds = new HashMap<>();
                        if (data != null && data.hasExtra("imgPathIds")) {
                            imgPathIds = (HashMap<String, ImageDto>) data.getSerializableExtra("imgPathIds");
                        }
                        if (imgPathIds != null && imgPathIds.size() > 0) {
                            // Each key opens its own editor. setUpCustomImageForCoverProfilePic
                            // asks for maxImages 1, so at most one editor is normally opened.
                            for (String id : imgPathIds.keySet()) {
                                ImageDto imageDto = new ImageDto();
                                imageDto.setIurl(id);
                                Intent intent = new Intent(activity, PhotoSortrActivity.class);
                                intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                                intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
                                intent.putExtra("ext_role_id", profileUserId);
                                startActivity(intent);
                            }
                        }
                    } else {
                        sendImagesToSorter(data, "imgPaths");
                    }
                    break;
                }
            }

        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            imageUpdateFlag = data.getBooleanExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IS_SAME_ALBUM, false);
        }
    }

    /**
     * Stores the host as the Activity used by every popup, toast, inflater and runOnUiThread call.
     * The cast fails if the context is not an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /**
     * Dispatches every click by view ID. The edit-image cases send the current image as a
     * non-local ImageDto straight to the editor. The upload cases set imageSourceType, then open
     * the custom gallery or ask for storage permission.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_other_info:
                Intent workIntent = new Intent(activity, AddWorkActivity.class);
                startActivity(workIntent);
                break;
            case R.id.btn_edit_other_info_e:
                Intent intent = new Intent(activity, AddEducationActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_edit_other_info_e1:
                AddSkillActivity.startActivity(activity, ownProfile, null, null);
                break;
            case R.id.btn_edit_profession_info:
                RingProfileUpdateActivity.startActivity(activity, displayedProfile, 1, getString(R.string.add_profession));
                break;
            case R.id.linear_body:
                NewAboutEditInfo.startActivity(activity, displayedProfile);
                break;
            case R.id.editProfileImageBtn:
                imageUpdateFlag = true;
                imageSourceType = ProfileMenuHelper.typeThree;
                selectedImage = new ImageDto();
                selectedImage.setIurl(displayedProfile.getImagePathWithOutPrefix());
                selectedImage.setImageId(displayedProfile.getProfileImageId());
                selectedImage.setIsLocalImage(false);
                // imageUrl is read from the profile but not passed to the editor; only
                // selectedImage is sent.
                String imageUrl = displayedProfile.getProfileImagePathMain();
                Intent utImgIntent = new Intent(activity, PhotoSortrActivity.class);
                utImgIntent.putExtra(PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM, imageUpdateFlag);
                utImgIntent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, selectedImage);
                utImgIntent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
                utImgIntent.putExtra("ext_role_id", profileUserId);
                ActivityHelper.startAnim(activity, utImgIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case R.id.uploadImageBtn:
                imageSourceType = ProfileMenuHelper.typeThree;
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                    setUpCustomImageForCoverProfilePic();
                } else {
                    // If permission arrives later under request code 5, onRequestPermissionsResult
                    // opens the system picker (request 3), not the custom gallery.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                }
                break;
            case R.id.p_profilePhoto: {
                // Opens full screen only when the profile has a non-empty image ID. The viewer
                // gets a one-item list starting at index 0.
                if (displayedProfile != null && displayedProfile.getProfileImageId() != null && displayedProfile.getProfileImageId().length() > 0) {
                    ImageDto imageDto = new ImageDto();
                    imageDto.setImageId(displayedProfile.getProfileImageId());
                    UserRoleDto userRoleDto = new UserRoleDto();
                    userRoleDto.setRoleId(profileUserId);
                    ArrayList<ImageDto> images = new ArrayList<>();
                    images.add(imageDto);
                    FullImageActivity.startActivity(activity, images, 0, userRoleDto, displayedProfile.getUserTableId());
                }
                break;
            }
            case R.id.p_profileCoverPhoto: {
                if (displayedProfile != null && displayedProfile.getCoverImageId() != null && displayedProfile.getCoverImageId().length() > 0) {
                    ImageDto imageDto = new ImageDto();
                    imageDto.setImageId(displayedProfile.getCoverImageId());
                    UserRoleDto userRoleDto = new UserRoleDto();
                    userRoleDto.setRoleId(profileUserId);
                    ArrayList<ImageDto> images = new ArrayList<>();
                    images.add(imageDto);
                    FullImageActivity.startActivity(activity, images, 0, userRoleDto, displayedProfile.getUserTableId());
                }
                break;
            }
            case R.id.editCoverImageBtn:
                imageUpdateFlag = true;
                selectedImage = new ImageDto();
                selectedImage.setIurl(displayedProfile.getCoverImagePathWithOutPrefix());
                selectedImage.setImageId(displayedProfile.getCoverImageId());
                selectedImage.setIsLocalImage(false);
                imageSourceType = ProfileMenuHelper.typeFour;
                Intent intent2 = new Intent(activity, PhotoSortrActivity.class);

                intent2.putExtra(PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM, imageUpdateFlag);
                intent2.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, selectedImage);
                intent2.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, imageSourceType);
                intent2.putExtra("ext_role_id", profileUserId);
                ActivityHelper.startAnim(activity, intent2, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case R.id.uploadCoverImageBtn:
                imageSourceType = ProfileMenuHelper.typeFour;
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                    setUpCustomImageForCoverProfilePic();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                }
                break;
            case R.id.psf_relative_body_block:
                BlockActivity.startActivity(activity, profileUserId);
                break;
            case R.id.psf_relative_invite_block:
                InviteFriendsFromPageActivity.startInviteFriendActivity(getContext(), this.displayedProfile);
                break;
            case R.id.relative_channel_url:
                RingProfileUpdateActivity.startActivity(activity, displayedProfile, 3, "Add Channel Url");
                break;
            case R.id.ringIdPhotosBtn:
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                    openProfileAlbumPicker();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                }
                break;
            case R.id.ringIdPhotosCoverBtn:
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                    openCoverAlbumPicker();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
                }
                break;
            // Keeps the client packet ID so that the action 289 reply can be matched to this
            // request.
            case R.id.psf_cardview_make_default:
                pendingDefaultRequestId = RequestSender.makePageDefault(displayedProfile.getPageOwnerUtId(), displayedProfile.getUserTableId());
                break;
        }
    }

    /**
     * The order matters: loadArguments resolves the profile, initUI sets displayedProfile, and
     * setupViews then reads both. getActivity() covers the case where onAttach has not set
     * activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = this.getActivity();
        }
        rootView = inflater.inflate(R.layout.profilesettings_fragment, container, false);
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionCodes, this);
        loadArguments();
        initUI();
        setupViews();
        return rootView;
    }

    /**
     * Unregisters from the same actionCodes so that no packet handler runs after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    /**
     * 6036 is a local event raised by the action 289 handler. It refreshes the page list, whose
     * adapter exists only for profile type 1.
     */
    @Override
    public void onLocalDataReceived(int action, Object data) {
        if (action == 6036 && pageListAdapter != null) {
            pageListAdapter.updatePageList();
        }
    }

    /**
     * Each case checks the SUCCESS flag, parses on the calling thread and posts view changes with
     * runOnUiThread. Exceptions are swallowed per case, so a malformed packet leaves the screen as
     * it was.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        int action = packet.getAction();
        final JSONObject jsonObject = packet.getJsonObject();

        switch (action) {
            // On success, and only when the user is viewing their own settings, the profile is
            // requested again.
            case 41: {
                try {
                    if (displayedProfile != null && !isFriend) {
                        boolean success = jsonObject.optBoolean(ApiKeys.SUCCESS, false);

                        if (success) {
                            RequestSender.sendProfileRequest(displayedProfile.getUserTableId(), isFriend, displayedProfile.getProfileType(), profileUserId);
                        }
                    }
                } catch (Exception e) {
                }
            }
            break;
            // A successful skill change triggers a fresh skill list request; action 238 below does
            // the same.
            case 237:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestSkillList();
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 231:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestEducationList();
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 232:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestEducationList();
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // When the map holds at most one entry, the placeholder is shown directly without a
            // new request. For example, deleting the only school shows "no education", while with
            // two entries the list is fetched again. The map itself is not changed here.
            case 233:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (educationMap != null && educationMap.size() <= 1) {
                                    showEducation((new ArrayList<ViewProfileDto>()));
                                } else {
                                    requestEducationList();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 227:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestWorkList();
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 228:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestWorkList();
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 229:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (workMap != null && workMap.size() <= 1) {
                                    showWork(new ArrayList<ViewProfileDto>());
                                } else {
                                    requestWorkList();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 28:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // shouldHandleResponse screens the reply against profileUserId. On a match only the
            // cover image is reloaded, because typeFour skips the profile image.
            case 103: {
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS) && UserRoleLoader.shouldHandleResponse(profileUserId, jsonObject)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (displayedProfile != null) {
                                    displayedProfile = resolveProfile();
                                    updateProfileImages(ProfileMenuHelper.typeFour, displayedProfile);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Reloads only the profile image. When workId is positive and the host is a
            // SettingsParentActivity, the host is also told the picture changed.
            case 63: {
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS) && UserRoleLoader.shouldHandleResponse(profileUserId, jsonObject)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (displayedProfile != null) {
                                    displayedProfile = resolveProfile();
                                    updateProfileImages(ProfileMenuHelper.typeThree, displayedProfile);
                                }
                                if (workId > 0 && activity instanceof SettingsParentActivity) {
                                    ((SettingsParentActivity) activity).profilePictureUpdated();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            }

            // The birth and wedding fields are set on the receiving thread before posting, and a
            // triple is updated only when all three keys are present. On the UI thread, the parser
            // fills displayedProfile, the image path, update time and image ID are copied from the
            // stored profile, and both images refresh.
            case 21:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS) && UserRoleLoader.shouldHandleResponse(profileUserId, jsonObject)) {

                        if (jsonObject.has("mDay") && jsonObject.has("mMnth") && jsonObject.has("mYr")) {
                            this.weddingDay = jsonObject.getInt("mDay");
                            this.weddingMonth = jsonObject.getInt("mMnth");
                            this.weddingYear = jsonObject.getInt("mYr");
                        }
                        if (jsonObject.has("bDay") && jsonObject.has("bMnth") && jsonObject.has("bYr")) {
                            this.birthDay = jsonObject.getInt("bDay");
                            this.birthMonth = jsonObject.getInt("bMnth");
                            this.birthYear = jsonObject.getInt("bYr");
                        }
                        professions = new ArrayList<>();
                        ProfessionUtils.parsePageProfessions(jsonObject, professions);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProfession(professions);
                                try {
                                    ProfileJsonParser.parseMyProfile(activity, jsonObject, displayedProfile);
                                    Profile updatedProfile = resolveProfile();
                                    displayedProfile.setImagePath(updatedProfile.getImagePathWithOutPrefix());
                                    displayedProfile.setUpdateTime(updatedProfile.getUpdateTime());
                                    displayedProfile.setProfileImageId(updatedProfile.getProfileImageId());
                                    updateBasicInfoText();
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace(TAG, e);
                                }
                                updateProfileImages(0, displayedProfile);
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // On success the name change is stored through handleNameUpdate and then the profile
            // is requested again so that the screen refreshes.
            case 25:
                try {
                    boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);

                    if (UserRoleLoader.shouldHandleResponse(profileUserId, jsonObject) && success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (displayedProfile != null) {
                                    handleNameUpdate(jsonObject, packet);
                                    RequestSender.sendProfileRequest(displayedProfile.getUserTableId(), isFriend, ownProfile.getProfileType(), profileUserId);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // Each entry must have "utId", company, position, from and to times, city and "wId". A
            // missing key throws, and entries parsed before it stay in workMap. The map is filled
            // even when SUCCESS is false, but rows are rebuilt only on success.
            case 234:

                try {
                    boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);

                    JSONArray jArray = null;
                    if (jsonObject.has(ApiKeys.WORK_LIST)) {
                        jArray = jsonObject.getJSONArray(ApiKeys.WORK_LIST);
                    }
                    if (jArray != null && jArray.length() > 0) {
                        int i = 0;
                        while (i < jArray.length()) {
                            JSONObject jObj = jArray.getJSONObject(i);
                            ViewProfileDto workStatus = new ViewProfileDto();
                            workStatus.setUserTableId(jObj.getLong("utId"));
                            workStatus.setCompanyName(jObj.getString(ApiKeys.COMPANY_NAME));
                            workStatus.setPosition(jObj.getString(ApiKeys.POSITION));
                            workStatus.setFromTime(jObj.getLong(ApiKeys.FROM_TIME));
                            workStatus.setCurentCity(jObj.getString(ApiKeys.CITY));
                            workStatus.setDescription(jObj.optString(ApiKeys.DESCRIPTION, ""));
                            workStatus.setToTime(jObj.getLong(ApiKeys.TO_TIME));
                            workStatus.setWseID(jObj.getString("wId"));
                            this.workMap.put(jObj.getString("wId"), workStatus);
                            i++;
                        }
                    }

                    final ArrayList<ViewProfileDto> workList = new ArrayList<ViewProfileDto>(workMap.values());
                    if (success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWork(workList);
                            }
                        });
                    }
                } catch (Exception e) {
                }


                break;
            // DESCRIPTION, CONNECTION, ATTENDED_FOR and DEGREE are optional and set only when
            // present. "schlId", school name and both times are required, and a missing one ends
            // parsing of this reply.
            case 235:

                try {
                    boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);

                    JSONArray jArray = null;
                    if (jsonObject.has(ApiKeys.EDUCATION_LIST)) {
                        jArray = jsonObject.getJSONArray(ApiKeys.EDUCATION_LIST);
                    }
                    if (jArray != null && jArray.length() > 0) {
                        int i = 0;
                        while (i < jArray.length()) {
                            JSONObject jObj = jArray.getJSONObject(i);

                            ViewProfileDto educationStatus = new ViewProfileDto();
                            educationStatus.setWseID(jObj.getString("schlId"));
                            educationStatus.setmSchool(jObj.getString(ApiKeys.SCHOOL_NAME));
                            if (jObj.has(ApiKeys.DESCRIPTION))
                                educationStatus.setDescription(jObj.getString(ApiKeys.DESCRIPTION));
                            if (jObj.has(ApiKeys.CONNECTION))
                                educationStatus.setConnection(jObj.getString(ApiKeys.CONNECTION));
                            if (jObj.has(ApiKeys.ATTENDED_FOR))
                                educationStatus.setAttendedFor(jObj.getInt(ApiKeys.ATTENDED_FOR));
                            if (jObj.has(ApiKeys.DEGREE))
                                educationStatus.setNameOftheDegree(jObj.getString(ApiKeys.DEGREE));

                            educationStatus.setFromTime(jObj.getLong(ApiKeys.FROM_TIME));
                            educationStatus.setToTime(jObj.getLong(ApiKeys.TO_TIME));

                            this.educationMap.put(jObj.getString("schlId"), educationStatus);

                            i++;
                        }
                    }

                    final ArrayList<ViewProfileDto> educationList = new ArrayList<ViewProfileDto>(educationMap.values());
                    if (success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEducation(educationList);
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // Unlike work and education, the skill rows are rebuilt whether or not SUCCESS is
            // true, using whatever skillMap holds.
            case 236:
                try {
                    boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);
                    JSONArray jArray = null;
                    if (jsonObject.has(ApiKeys.SKILL_LIST)) {
                        jArray = jsonObject.getJSONArray(ApiKeys.SKILL_LIST);
                    }
                    if (jArray != null && jArray.length() > 0) {
                        int i = 0;
                        while (i < jArray.length()) {
                            JSONObject jObj = jArray.getJSONObject(i);
                            ViewProfileDto skillsStatus = new ViewProfileDto();
                            skillsStatus.setWseID(jObj.getString("skillId"));
                            skillsStatus.setDescription(jObj.optString(ApiKeys.DESCRIPTION, ""));
                            skillsStatus.setCompanyName(jObj.getString(ApiKeys.SKILL_NAME));
                            this.skillMap.put(jObj.getString("skillId"), skillsStatus);
                            i++;
                        }
                    }

                    final ArrayList<ViewProfileDto> skillList = new ArrayList<ViewProfileDto>(skillMap.values());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSkills(skillList);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            // Same at-most-one shortcut as the education and work delete handlers, applied to
            // skillMap.
            case 239:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (skillMap != null && skillMap.size() <= 1) {
                                    showSkills((new ArrayList<ViewProfileDto>()));
                                } else {
                                    requestSkillList();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case 238:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestSkillList();
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            // The reply counts only when it matches pendingDefaultRequestId. The page is stored as
            // default on the receiving thread. The UI thread then hides the card and raises local
            // event 6036, which onLocalDataReceived turns into a page list refresh.
            case 289:
                try {
                    if (jsonObject.getBoolean(ApiKeys.SUCCESS) && !TextUtils.isEmpty(pendingDefaultRequestId) && pendingDefaultRequestId.equals(packet.getClientPacketID())) {
                        UserHelper.getInstance(activity).getPageHelper().setDefaultPage(displayedProfile.getUserTableId());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                makeDefaultCard.setVisibility(View.GONE);
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6036, displayedProfile.getUserTableId());
                            }
                        });
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Codes 17 and 18 reopen the profile and cover album pickers, and code 5 opens the system
     * image picker. Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE in every
     * request here. Empty results, as when the dialog is dismissed, do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 17:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openProfileAlbumPicker();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 18:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCoverAlbumPicker();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGalleryPicker();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves imageSourceType under "WHICH_IMAGE" with the rest of the instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("WHICH_IMAGE", imageSourceType);
    }

    /**
     * Opens the custom gallery limited to one image under request code 1112, with a slide-in
     * transition. Without a memory card only a toast is shown.
     */
    public void setUpCustomImageForCoverProfilePic() {
        if (AppUtils.checkMemoryCardAvailability()) {
            Intent imageGalleryActivity = new Intent(activity, CustomImageGalleryActivityForFeed.class);
            imageGalleryActivity.putExtra("workId", 1);
            imageGalleryActivity.putExtra("maxImages", 1);
            startActivityForResult(imageGalleryActivity, 1112);
            activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            FeedActions.toast(activity, "This feature require memory card availability");
        }
    }

    /**
     * Visibility hooks required by VisibleHintFragment; this fragment does no work on visibility
     * changes.
     */
    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {

    }
}
