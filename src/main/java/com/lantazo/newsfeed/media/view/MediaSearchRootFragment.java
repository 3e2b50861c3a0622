/*
 * Shows two tag clouds, recent and trending searches, and hands a tapped entry to the parent
 * activity. Views, lists and the parent are static, so the parent can push data whether or not a
 * view exists: a list sent while no view exists is parked and applied in onCreateView. Before
 * display, entries of media type 3 get a leading "#" added to their title in place. onDestroyView
 * and onDestroy clear the shared references only when they still belong to this instance or its
 * activity.
 */
package com.lantazo.newsfeed.media.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lantazo.newsfeed.media2.MediaSuggestionAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.SearchTagView.HashtagView;
import com.lantazo.newsfeed.media.SearchTagView.TagDisplayType;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;

import static com.lantazo.ring.ShareHelper.debugLog;

public class MediaSearchRootFragment extends Fragment implements HashtagView.ItemClickListener {
    private View rootView;
    /**
     * Null whenever no view exists; the setters use that to decide whether to display a list or
     * park it.
     */
    private static HashtagView recentSearchView, trendingSearchView;
    private static ArrayList<String> recentSearchTags, trendingSearchTags;
    /**
     * Set through setRecentItemClickListenter by a cast, so a listener that is not a
     * MediaSearchParentActivity throws ClassCastException.
     */
    private static MediaSearchParentActivity parentActivity;
    /** Lists set before the view exists (the parent sets the recent list in its onCreate); onCreateView shows them. */
    private static List<MediaDTO> pendingRecent, pendingTrending;
    public static int trendingDisplayType = 1;
    public static int recentDisplayType = 0;

    public static void setRecentItemClickListenter(MediaSuggestionAdapter.ItemClickListener itemClickListener) {
        parentActivity = (MediaSearchParentActivity) itemClickListener;
    }

    /**
     * When no view exists, only the latest list is kept. Otherwise type-3 titles get a "#" unless
     * they already start with one, so "news" becomes "#news" and repeat calls never double the
     * prefix. The caller's objects are changed in place.
     */
    public static void setRecentSearchData(List<MediaDTO> searchKey) {
        if (recentSearchView == null) {
            pendingRecent = searchKey;
            return;
        }
        recentSearchTags.clear();
        ArrayList<MediaDTO> mediaDTOList = (ArrayList<MediaDTO>) searchKey;
        for (int i = 0; i < searchKey.size(); i++) {
            MediaDTO mediaDTO = searchKey.get(i);
            if (mediaDTO.getMediaType() == 3) {
                String hashtag = mediaDTO.getTitle();
                if (!hashtag.startsWith("#")) {
                    mediaDTO.setTitle("#" + hashtag);
                }
            }
        }

        recentSearchView.setData(searchKey, TagDisplayType.DEFAULT_STYLE, recentDisplayType);
    }

    /**
     * Same flow as the recent list, shown with trendingDisplayType.
     */
    public static void setTrendingSearchData(List<MediaDTO> trendingList) {
        debugLog("MediaSearchRootFragment", " trendingList " + trendingList.size());
        if (trendingSearchView == null) {
            pendingTrending = trendingList;
            return;
        }
        trendingSearchTags.clear();
        ArrayList<MediaDTO> mediaDTOList = (ArrayList<MediaDTO>) trendingList;
        for (int i = 0; i < trendingList.size(); i++) {
            MediaDTO mediaDTO = trendingList.get(i);
            if (mediaDTO.getMediaType() == 3) {
                String hashtag = mediaDTO.getTitle();
                if (!hashtag.startsWith("#")) {
                    mediaDTO.setTitle("#" + hashtag);
                }
            }
        }
        trendingSearchView.setData(trendingList, TagDisplayType.DEFAULT_STYLE, trendingDisplayType);
    }

    /**
     * Each view first gets an empty list and the tap listener. Parked lists are then applied, and
     * because the views now exist they are shown at once. The parked fields are cleared so a later
     * view does not show stale data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_search_root_fragment, container, false);
        recentSearchView = (HashtagView) rootView.findViewById(R.id.recentSearchTagView);
        trendingSearchView = (HashtagView) rootView.findViewById(R.id.trendingSearchTagView);
        recentSearchTags = new ArrayList<>();
        trendingSearchTags = new ArrayList<>();

        List<MediaDTO> tmpList = new ArrayList<>();
        recentSearchView.setData(tmpList, TagDisplayType.DEFAULT_STYLE, recentDisplayType);
        recentSearchView.addOnTagClickListener(this);

        tmpList = new ArrayList<>();
        trendingSearchView.setData(tmpList, TagDisplayType.DEFAULT_STYLE, trendingDisplayType);
        trendingSearchView.addOnTagClickListener(this);
        if (pendingRecent != null)
            setRecentSearchData(pendingRecent);
        if (pendingTrending != null)
            setTrendingSearchData(pendingTrending);
        pendingRecent = pendingTrending = null;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares against this fragment's own views so that a newer instance's views are not
        // nulled.
        if (rootView != null && recentSearchView == rootView.findViewById(R.id.recentSearchTagView)) {
            recentSearchView = null;
        }
        if (rootView != null && trendingSearchView == rootView.findViewById(R.id.trendingSearchTagView)) {
            trendingSearchView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the parent only when this fragment's activity is the stored one and it is
        // finishing or being recreated.
        if (getActivity() != null && parentActivity == getActivity()
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            parentActivity = null;
        }
    }

    /**
     * The type argument is ignored. parentActivity must have been set before any tap arrives.
     */
    @Override
    public void onItemClicked(MediaDTO mediaDTO, int type) {
        parentActivity.loadDataFormKeyword(mediaDTO);

    }
}
