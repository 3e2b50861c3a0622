/*
 * Callback contract for four ViewerDTO list updates, each keyed by a long id; only the coin-type
 * variant adds an int coin type and a forceUpdate flag.
 */
package app.gift;

import com.lantazo.voicesdk.ViewerDTO;

import java.util.ArrayList;

public interface ContributorListListener {
    void onTopContributorListUpdate(long liveId, ArrayList<ViewerDTO> topContributorList);

    void onEventTopContributorListUpdate(long liveId, ArrayList<ViewerDTO> viewers);

    void onDonationCollectionListUpdate(long liveId, ArrayList<ViewerDTO> donationCollectorList);

    void onTopContributorsByCoinType(long userIdentity, int coinType, ArrayList<ViewerDTO> viewerList, boolean forceUpdate);
}
