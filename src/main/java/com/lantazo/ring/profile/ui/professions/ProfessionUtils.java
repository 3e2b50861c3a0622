/*
 * Renders a profile's professions as rows in a LinearLayout, handles per-row edit and delete, and
 * offers static helpers that pull professions and an audio stream link out of profile JSON. An
 * instance is built around a container, activity, read-only flag and profile; updateProfession
 * rebuilds the container from a list, and each row's edit icon opens a popup that either starts
 * RingProfileUpdateActivity or asks for confirmation before sending a modify request. The static
 * parsers probe a fixed order of wrapper keys and swallow exceptions, leaving a null result or an
 * unchanged list when the JSON has another shape.
 */
package com.lantazo.ring.profile.ui.professions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.update.presentation.RingProfileUpdateActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;

import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfessionUtils {
    Activity activity;
    private boolean readOnly;
    private LinearLayout container;
    Profile profile;
    /**
     * Reused by every menu click: it is cleared and refilled with the single tapped profession
     * before being handed on, and the confirmation dialog's Yes handler holds this same list, so
     * it sends whatever the list contains when Yes is pressed.
     */
    private ArrayList<String> selectedProfessions = new ArrayList<>();
    private String logTag = "ProfileUpdateUtils";

    public ProfessionUtils(LinearLayout container, Activity activity, boolean readOnly, Profile profile) {
        this.container = container;
        this.activity = activity;
        this.readOnly = readOnly;
        this.profile = profile;
    }

    /**
     * Any menu item whose title is not exactly "Edit" is treated as delete, so the titles in
     * menu_edit_delete decide which action runs. Delete passes null as the added list and the one
     * tapped profession as the removed list.
     */
    private void showEditMenu(View view, String data) {
        PopupMenu editPopupMenu = new PopupMenu(activity, view);
        MenuInflater inflater = editPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_edit_delete, editPopupMenu.getMenu());
        editPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedProfessions.clear();
                selectedProfessions.add(data);
                if (item.getTitle().equals("Edit")) {
                    RingProfileUpdateActivity.startActivity(activity, profile, 2, "Edit Profession", selectedProfessions);

                } else {
                    showConfirmDialog(null, selectedProfessions, activity.getString(R.string.delete_profession));

                }
                return true;
            }
        });
        editPopupMenu.show();
    }

    /**
     * A null itemValue produces the "no profession set" placeholder with the data block and
     * divider hidden; the last flag only matters for real items. Inflating with a null parent
     * means the layout root's own layout params are not applied.
     */
    private View createProfessionView(String itemValue, boolean last) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewByLevel = inflater.inflate(R.layout.about_resource_file, null);
        TextView tvPlaceType = viewByLevel.findViewById(R.id.item_name);
        TextView tvNoData = viewByLevel.findViewById(R.id.no_data);
        TextView tvDate = viewByLevel.findViewById(R.id.tv_date);
        TextView tvDescription = viewByLevel.findViewById(R.id.item_product_descreption);
        tvDescription.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        LinearLayout totalData = viewByLevel.findViewById(R.id.to_total_data);
        View line = viewByLevel.findViewById(R.id.line);
        if (itemValue == null) {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(viewByLevel.getContext().getText(R.string.no_profession_set));
            totalData.setVisibility(View.GONE);
            viewByLevel.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            // Non-last rows keep the divider INVISIBLE, which still reserves its space, while the
            // last row uses GONE so no gap follows it.
            if (!last) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            tvNoData.setVisibility(View.GONE);
            totalData.setVisibility(View.VISIBLE);
            ImageView imageView = viewByLevel.findViewById(R.id.edit_icon);
            tvPlaceType.setText(itemValue);
            if (readOnly) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfessionUtils.this.showEditMenu(imageView, itemValue);
                }
            });
        }
        return viewByLevel;
    }

    /**
     * The first matching key wins, checked in this order: a top-level chnlUrls array, then pDTO,
     * npDTO, celebInfo, then the ApiKeys.userDetails object with its own npDTO or celebInfo. If
     * the chosen wrapper lacks chnlUrls, getJSONArray throws and the catch turns that into a null
     * return, as does finding no key at all.
     */
    public static MediaDTO getMediaDtoForAudioStreaming(JSONObject json) {
        MediaDTO audioMediaDTO = null;
        try {
            if (json.has("chnlUrls")) {
                JSONArray currentprofiledetailsJArray = json.getJSONArray("chnlUrls");
                audioMediaDTO = parseChannelMedia(currentprofiledetailsJArray);
            } else if (json.has("pDTO")) {
                JSONObject currentprofile = json.getJSONObject("pDTO");
                JSONArray currentprofiledetailsJArray = currentprofile.getJSONArray("chnlUrls");
                audioMediaDTO = parseChannelMedia(currentprofiledetailsJArray);
            } else if (json.has("npDTO")) {
                JSONObject currentprofile = json.getJSONObject("npDTO");
                JSONArray currentprofiledetailsJArray = currentprofile.getJSONArray("chnlUrls");
                audioMediaDTO = parseChannelMedia(currentprofiledetailsJArray);
            } else if (json.has("celebInfo")) {
                JSONObject currentprofile = json.getJSONObject("celebInfo");
                JSONArray currentprofiledetailsJArray = currentprofile.getJSONArray("chnlUrls");
                audioMediaDTO = parseChannelMedia(currentprofiledetailsJArray);
            } else if (json.has(ApiKeys.userDetails)) {
                JSONObject currentprofile = json.getJSONObject(ApiKeys.userDetails);
                if (currentprofile.has("npDTO")) {
                    JSONObject npDTOJSONObject = currentprofile.getJSONObject("npDTO");
                    JSONArray currentProfileDetailsJArray = npDTOJSONObject.getJSONArray("chnlUrls");
                    audioMediaDTO = parseChannelMedia(currentProfileDetailsJArray);
                } else if (currentprofile.has("celebInfo")) {
                    JSONObject celebInfoJSONObject = currentprofile.getJSONObject("celebInfo");
                    JSONArray currentProfileDetailsJArray = celebInfoJSONObject.getJSONArray("chnlUrls");
                    audioMediaDTO = parseChannelMedia(currentProfileDetailsJArray);
                }
            }
        } catch (Exception ex) {

        }
        return audioMediaDTO;
    }

    /**
     * Scans in array order and stops at the first channel whose chnlTyp is 1; a missing chnlTyp
     * reads as 0 and is skipped. For [{"chnlTyp":2},{"chnlTyp":1,"chnlUrl":"u"}] it returns a
     * MediaDTO built with 1, marked local, with stream URL "u". A match without chnlUrl gets an
     * empty URL; a null or empty array returns null.
     */
    private static MediaDTO parseChannelMedia(JSONArray jsonArrayPages) {
        MediaDTO popUpAudioMediaDTO = null;
        if (jsonArrayPages != null && jsonArrayPages.length() > 0) {

            for (int j = 0; j < jsonArrayPages.length(); j++) {
                JSONObject channelJsonObject = jsonArrayPages.optJSONObject(j);
                if (channelJsonObject.optInt("chnlTyp") == 1) {
                    popUpAudioMediaDTO = new MediaDTO(1);
                    popUpAudioMediaDTO.setIsLocal(true);
                    popUpAudioMediaDTO.setStreamUrl(channelJsonObject.optString("chnlUrl", ""));
                    break;
                }
            }
        }
        return popUpAudioMediaDTO;
    }

    /**
     * Returns true whenever the object has a pgPrfsns key, even if that value is empty or not an
     * array, which tells parsePageProfessions to stop looking further. Entries are appended
     * without deduplication and the list is not cleared first, so two calls on the same list
     * double its contents.
     */
    private static boolean addProfessionsFromJson(JSONObject userDetails, ArrayList<String> dataList) {
        if (userDetails != null && userDetails.has("pgPrfsns")) {
            JSONArray jsonArrayProfession = userDetails.optJSONArray("pgPrfsns");
            if (jsonArrayProfession != null && jsonArrayProfession.length() > 0) {
                for (int i = 0; i < jsonArrayProfession.length(); i++) {
                    dataList.add(jsonArrayProfession.optString(i, ""));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Posts to the UI thread, so it may be called from a background thread. Either list may be
     * null; both go to sendModifyProfessionRequest as they are, with the profile's user table id,
     * and the Cancel listener is empty.
     */
    private void showConfirmDialog(final ArrayList<String> addedPrfesions, final ArrayList<String> removedPrfesions, final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener onYesClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RequestSender.sendModifyProfessionRequest(addedPrfesions, removedPrfesions, profile.getUserTableId());
                        }
                    };
                    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    };
                    DialogUtils.showDialogWithDoubleBtn(activity, "Confirmation", message, "YES", "Cancel", onYesClickListener, onCancelClickListener, true);
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Key order differs from getMediaDtoForAudioStreaming: pgPrfsns directly, then celebInfo
     * before pDTO and npDTO. Under userDetails the nested npDTO or celebInfo is consulted only
     * when userDetails has no pgPrfsns key of its own. Any exception, such as a wrapper that is
     * not an object, is dropped silently.
     */
    public static void parsePageProfessions(JSONObject object, ArrayList<String> dataList) {
        try {
            if (object.has("pgPrfsns")) {
                addProfessionsFromJson(object, dataList);
            } else if (object.has("celebInfo")) {
                JSONObject currentProfile = object.getJSONObject("celebInfo");
                addProfessionsFromJson(currentProfile, dataList);
            } else if (object.has("pDTO")) {
                JSONObject currentProfile = object.getJSONObject("pDTO");
                addProfessionsFromJson(currentProfile, dataList);
            } else if (object.has("npDTO")) {
                JSONObject currentProfile = object.getJSONObject("npDTO");
                addProfessionsFromJson(currentProfile, dataList);
            } else if (object.has(ApiKeys.userDetails)) {
                JSONObject currentProfile = object.getJSONObject(ApiKeys.userDetails);
                if (!addProfessionsFromJson(currentProfile, dataList)) {
                    if (currentProfile.has("npDTO")) {
                        JSONObject npDTOJSONObject = currentProfile.getJSONObject("npDTO");
                        addProfessionsFromJson(npDTOJSONObject, dataList);
                    } else if (currentProfile.has("celebInfo")) {
                        JSONObject celebInfoJSONObject = currentProfile.getJSONObject("celebInfo");
                        addProfessionsFromJson(celebInfoJSONObject, dataList);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * mediaContent is changed in place; with a null profile its title and thumbnail stay as they
     * were while the layout is still shown.
     */
    public static void setMediaPlayerData(LinearLayout linearLayoutViewMedia, MediaDTO mediaContent, Profile profile) {
        if (mediaContent != null) {
            if (profile != null) {
                mediaContent.setTitle(profile.getFullName());
                mediaContent.setThumbImageUrl(profile.getImagePathWithOutPrefix());
            }
            linearLayoutViewMedia.setVisibility(View.VISIBLE);
        } else {
            linearLayoutViewMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Items are joined with ", ", so ["Doctor","Writer"] shows "Doctor, Writer". setText runs on
     * every pass, but only the final full string remains. A null or empty list hides the view; a
     * null view is left alone.
     */
    public static void updateProfessionText(TextView textViewProfession, ArrayList<String> professionsList) {
        if (textViewProfession == null) {
            return;
        } else if (professionsList == null || professionsList.size() == 0) {
            textViewProfession.setVisibility(View.GONE);
        } else {
            textViewProfession.setVisibility(View.VISIBLE);
            String profession = "";
            for (int i = 0; i < professionsList.size(); i++) {
                String item = professionsList.get(i);
                profession = profession + item;
                // no separator after the last item
                if (professionsList.size() - 1 == i) {

                } else {
                    profession = profession + ", ";
                }
                textViewProfession.setText(profession);
            }
        }
    }

    /**
     * Old rows are removed first, so a repeat call replaces rather than appends. Only the final
     * row gets last=true; a null or empty list yields a single placeholder row.
     */
    public void updateProfession(ArrayList<String> professionList) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (professionList != null && professionList.size() > 0) {
            for (int i = 0; i < professionList.size(); i++) {
                if (i == professionList.size() - 1) {
                    container.addView(createProfessionView(professionList.get(i), true));
                } else {
                    container.addView(createProfessionView(professionList.get(i), false));
                }
            }
        } else {
            container.addView(createProfessionView(null, false));
        }
    }
}
