/*
 * Shows a bottom sheet of three privacy choices for one profile field and reports the pick back.
 * showDialog stores the field code (workId), the current privacy value and a listener before
 * showing. onCreateView uses the first two to pick the title and highlight the current choice.
 * onClick passes workId plus 25, 15 or 1 to the listener and dismisses the sheet.
 */
package com.lantazo.ring.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

public class AboutPrivacyDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private PrivacySelectListener listener;
    /**
     * Field code set through setWorkId; the values 1 to 4 each select a title string, and any
     * other value leaves the title empty.
     */
    private int workId = 0;
    /**
     * Current privacy value; only 1, 15 and 25 get a highlighted option, so 0 or any other value
     * highlights none.
     */
    private int existingPrivacy = 0;

    private void setTitleText(TextView titleTextView) {
        String text = "";
        if (workId == 1) {
            text = getResources().getString(R.string.birth_date_prv_ttl);
        } else if (workId == 2) {
            text = getResources().getString(R.string.birth_year_prv_ttl);
        } else if (workId == 3) {
            text = getResources().getString(R.string.wedding_date_prv_ttl);
        } else if (workId == 4) {
            text = getResources().getString(R.string.wedding_year_prv_ttl);
        }
        titleTextView.setText(text);
    }

    public static void showDialog(FragmentManager manager, int existingPrivacy, int workId, PrivacySelectListener listener) {

        AboutPrivacyDialogFragment dialogFragment = new AboutPrivacyDialogFragment();
        // The setters must run before show, because onCreateView reads workId and existingPrivacy
        // when the sheet's view is built.
        dialogFragment.setWorkId(workId);
        dialogFragment.setExistingPrivacy(existingPrivacy);
        dialogFragment.setOnPrivacySelectListener(listener);
        dialogFragment.show(manager, "ProfileAboutPrivacyDialogFragment");
    }

    @Override
    public void onClick(View v) {
        // Each option sends its own fixed value: the public view sends 25, friends 15 and only-me
        // 1. The sheet is dismissed even when no listener was set.
        switch (v.getId()) {
            case R.id.prf_abt_pvc_bs_public_TV: {
                if (listener != null) {
                    listener.onPrivacySelect(workId, 25);
                }
                dismiss();
                break;
            }
            case R.id.prf_abt_pvc_bs_friends_TV: {
                if (listener != null) {
                    listener.onPrivacySelect(workId, 15);
                }
                dismiss();
                break;
            }
            case R.id.prf_abt_pvc_bs_onlyMe_TV: {
                if (listener != null) {
                    listener.onPrivacySelect(workId, 1);
                }
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_about_privacy_bottom_sheet, container, false);
        TextView ttlTV = view.findViewById(R.id.prf_abt_pvc_bs_ttl_TV);
        TextView pbcTV = view.findViewById(R.id.prf_abt_pvc_bs_public_TV);
        TextView forndTV = view.findViewById(R.id.prf_abt_pvc_bs_friends_TV);
        TextView onlyMeTV = view.findViewById(R.id.prf_abt_pvc_bs_onlyMe_TV);

        setTitleText(ttlTV);
        pbcTV.setOnClickListener(this);
        forndTV.setOnClickListener(this);
        onlyMeTV.setOnClickListener(this);

        // Colours the option matching the stored value, using the same codes onClick sends, so a
        // value picked here shows highlighted the next time it is passed back in.
        if (existingPrivacy == 1) {
            onlyMeTV.setTextColor(AppUtils.getColor(getContext(), R.color.ringIDColor));
        } else if (existingPrivacy == 15) {
            forndTV.setTextColor(AppUtils.getColor(getContext(), R.color.ringIDColor));
        } else if (existingPrivacy == 25) {
            pbcTV.setTextColor(AppUtils.getColor(getContext(), R.color.ringIDColor));
        }

        return view;
    }

    /**
     * The second argument carries the newly chosen value, not the previous one, despite its name.
     */
    public interface PrivacySelectListener {
        void onPrivacySelect(int workId, int existingPrivacy);
    }

    public void setOnPrivacySelectListener(PrivacySelectListener listener) {
        this.listener = listener;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public void setExistingPrivacy(int existingPrivacy) {
        this.existingPrivacy = existingPrivacy;
    }
}
