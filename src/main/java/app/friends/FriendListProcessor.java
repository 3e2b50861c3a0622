/*
 * Builds a sectioned contact list from the user's friend profiles and keeps the resulting groups
 * for later queries. generateFriendList reads the favorite and top uid lists and the
 * uid-to-profile map. It then fills fullContacts with header items, each followed by its contacts:
 * favorites, then top, then the remaining accepted non-special friends sorted by name with one
 * header per initial. The three section lists run in parallel, each entry holding a header's
 * position in fullContacts, its symbol and its title. The getters and lookups read whatever the
 * last generateFriendList call left, so that call must come first for them to return anything.
 */
package app.friends;

import android.content.Context;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FriendListProcessor{
	/**
	 * Main-list friends with contact type 3; they are never added to fullContacts and are
	 * subtracted from the friend count.
	 */
	private ArrayList<ContactItem> specialContacts = new ArrayList<>();
	/**
	 * Every accepted friend (status 1) from the favorite, top and main groups, special contacts
	 * included.
	 */
	private ArrayList<ContactItem> friendContacts = new ArrayList<>();
	private ArrayList<ContactItem> requestedContacts = new ArrayList<>();
	private ArrayList<ContactItem> blockedContacts = new ArrayList<>();

	/**
	 * Display list that mixes header items, which have a null profile, with contact items, in
	 * section order.
	 */
	private ArrayList<ContactItem> fullContacts = new ArrayList<>();
	/**
	 * Position in fullContacts of each header; the entry at the same index in sectionSymbols and
	 * sectionTitles describes that same header.
	 */
	private ArrayList<Integer> sectionIndexes = new ArrayList<>();
	private ArrayList<String> sectionSymbols = new ArrayList<>();
	private ArrayList<String> sectionTitles = new ArrayList<>();

	private ArrayList<String> favoriteUids = new ArrayList<>();
	private ArrayList<String> topUids = new ArrayList<>();

	/**
	 * Replaces every list with a new one, so repeated calls rebuild rather than append. Favorite
	 * and top uids are shown only with status 1, while the main list sorts statuses 1, 2 and 3
	 * into friends, requests and blocked.
	 */
	protected void generateFriendList(Context context) {
		favoriteUids = new FriendsDatabaseFacade(context).getFavoriteList(context, UserHelper.getInstance(context).getUserIdentity());
		topUids = new FriendsDatabaseFacade(context).getTopList(context, 	UserHelper.getInstance(context).getUserIdentity());
		specialContacts = new ArrayList<>();
		friendContacts = new ArrayList<>();
		requestedContacts = new ArrayList<>();
		blockedContacts = new ArrayList<>();
		fullContacts = new ArrayList<>();
		sectionIndexes = new ArrayList<>();
		sectionSymbols = new ArrayList<>();
		sectionTitles = new ArrayList<>();
		ArrayList<ContactItem> aux = new ArrayList<>();
		Map<String, Profile> friendUidMap = UserHelper.getInstance(context).getFriendUidMap();
		try {
			// Holds every favorite and top uid, including those skipped for a missing profile or
			// another status, so none of them reach the main list below.
			Set<String> favoriteAndTopUids = new HashSet<>();

			//generate favorite list
			if (favoriteUids.size() > 0) {
				fullContacts.add(new ContactItem(null, "Favorites", null, null, false, null, false));
				// The favorites header is always the first item in the list, hence index 0.
				sectionIndexes.add(0);
				sectionSymbols.add("\u2605");
				sectionTitles.add("Favorites");
			}
			for (String uId: favoriteUids){
				favoriteAndTopUids.add(uId);
				// A uid missing from the map has no profile and is skipped.
				Profile profile = friendUidMap.get(uId);
				if (profile != null && profile.getFriendShipStatus() == 1) {
					ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true);
					friendContacts.add(item);
					fullContacts.add(item);
				}
			}
			//generate top list
			if (topUids.size() > 0) {
				fullContacts.add(new ContactItem(null, "Top", null, null, false, null, false));
				// The header was just appended, so its index is the last one: with two favorites
				// shown, fullContacts holds 3 items before it and this records 3.
				sectionIndexes.add(fullContacts.size() - 1);
				sectionSymbols.add("\u2191");
				sectionTitles.add("Top");
			}
			for (String uId: topUids){
				favoriteAndTopUids.add(uId);
				Profile profile = friendUidMap.get(uId);
				if (profile != null && profile.getFriendShipStatus() == 1) {
					ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true, true);
					friendContacts.add(item);
					fullContacts.add(item);
				}
			}

			//generate main list
			Set<String> mainListUids = new HashSet<>(friendUidMap.keySet());
			mainListUids.removeAll(favoriteAndTopUids);
			// Set iteration order is unspecified, which is why aux is sorted by name before its
			// headers are built.
			for (String uId : mainListUids){
				Profile profile = friendUidMap.get(uId);
				ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true);

				if (profile.getFriendShipStatus() == 1) {
					friendContacts.add(item);
					if (profile.getContactType() == 3) {
						specialContacts.add(item);
					} else {
						aux.add(item);
					}

				} else if (profile.getFriendShipStatus() == 2) {
					requestedContacts.add(item);

				} else if (profile.getFriendShipStatus() == 3) {
					blockedContacts.add(item);
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace("ProcessedFriendListHelper", e);
		}

		//insert aux to fullContacts
		if (aux.size() > 0){
			Collections.sort(aux, new ContactItem.NameComparator());
			ArrayList<Integer> auxSectionIndexes = new ArrayList<>();
			ArrayList<String> auxSectionSymbols = new ArrayList<>();
			ArrayList<String> auxSectionTitles = new ArrayList<>();
			// Headers are computed on aux alone, so fullContacts.size() is passed as the offset
			// that turns aux positions into fullContacts positions.
			insertSectionHeaders(aux, auxSectionIndexes, auxSectionSymbols, auxSectionTitles, fullContacts.size());
			fullContacts.addAll(aux);
			sectionIndexes.addAll(auxSectionIndexes);
			sectionSymbols.addAll(auxSectionSymbols);
			sectionTitles.addAll(auxSectionTitles);
		}

		if (requestedContacts.size() > 0) {
			// Orders requests by profile update time, newest first: when rhs is later the
			// comparator returns 1, which places rhs ahead of lhs.
			Collections.sort(requestedContacts, new Comparator<ContactItem>() {
				@Override
				public int compare(ContactItem lhs, ContactItem rhs) {
					if (rhs.getProfile().getUpdateTime() > lhs.getProfile().getUpdateTime()) {
						return 1;
					}
					return rhs.getProfile().getUpdateTime() < lhs.getProfile().getUpdateTime() ? -1 : 0;
				}
			});
		}
	}
	/**
	 * Shares the same list objects instead of copying them, and does so only for the three app
	 * types checked; for any other type the returned processor has empty lists.
	 */
	protected FriendListProcessor getCopy() {
		FriendListProcessor copy = new FriendListProcessor();
		if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
			copy.favoriteUids = this.favoriteUids;
			copy.topUids = this.topUids;
			copy.specialContacts = this.specialContacts;
			copy.friendContacts = this.friendContacts;
			copy.requestedContacts = this.requestedContacts;
			copy.blockedContacts = this.blockedContacts;
			copy.fullContacts = this.fullContacts;
			copy.sectionIndexes = this.sectionIndexes;
			copy.sectionSymbols = this.sectionSymbols;
			copy.sectionTitles = this.sectionTitles;
		}
		return copy;
	}

	public ArrayList<ContactItem> getFriendContactList(){
		return friendContacts;
	}

	public ArrayList<ContactItem> getFriendContactListWithOutSpecialContacts(){
		ArrayList<ContactItem> list = new ArrayList<>(this.friendContacts);
		// The special items are the same objects held in friendContacts, so removeAll drops them
		// from this copy while friendContacts stays unchanged.
		list.removeAll(this.specialContacts);
		return list;
	}

	public int getFriendCount(){
		// Special contacts all come from friendContacts, so the difference counts only the
		// non-special accepted friends.
		return this.friendContacts.size()-this.specialContacts.size();
	}

	public ArrayList<ContactItem> getFullContactList(){
		// A new list is returned, so adding or removing items does not change the stored list, but
		// the items themselves are shared.
		return new ArrayList<>(this.fullContacts);
	}

	public ArrayList<ContactItem> getSpecialContactListForChat(){
		ArrayList<ContactItem> list = new ArrayList<>();
		for (ContactItem contactItem: this.specialContacts){
			if (contactItem.getProfile().getFeatureType() == 0){
				list.add(contactItem);
			}
		}
		return list;
	}

	/**
	 * Matches on the user table id among special contacts whose feature type is 1; the chattable
	 * check below does the same with feature type 0.
	 */
	public boolean isOfficial(long utId){
		for (ContactItem contactItem: this.specialContacts){
			if (contactItem.getProfile().getUserTableId() == utId && contactItem.getProfile().getFeatureType() == 1){
				return true;
			}
		}
		return false;
	}

	public boolean isSpecialContactChattable(long utId){
		for (ContactItem contactItem: this.specialContacts){
			if (contactItem.getProfile().getUserTableId() == utId && contactItem.getProfile().getFeatureType() == 0){
				return true;
			}
		}
		return false;
	}

	// Inserts a header item before each new initial letter of the sorted contacts; names that are
	// null, empty or start with a non-letter go under "#". Always returns false.
	private static boolean insertSectionHeaders(ArrayList<ContactItem> contacts, ArrayList<Integer> sectionIndexes, ArrayList<String> sectionSymbols, ArrayList<String> sectionTitles, int offset){

		// A list created here is local to this method, so the caller sees section entries only in
		// the lists it passed in.
		if (sectionIndexes == null){
			sectionIndexes = new ArrayList<>();
		}
		if (sectionSymbols == null){
			sectionSymbols = new ArrayList<>();
		}
		if (sectionTitles == null){
			sectionTitles = new ArrayList<>();
		}

		String prevSection = "";
		// Inserting a header at i moves the current contact to i+1, which the next pass then reads
		// and finds in the same section. For ["Amy","Bob"] with offset 5, header A goes in at 0
		// and records 5, Amy then matches A, and Bob at 2 gets header B, which records 7.
		for (int i=0; i<contacts.size(); i++){
			String value = contacts.get(i).getName();
			if (value != null) {
				if (value.length() > 0){
					char sectionChar = value.toUpperCase().charAt(0);
					if (Character.isLetter(sectionChar)){
						if (!prevSection.equals(sectionChar + "")){
							prevSection = sectionChar+"";
							contacts.add(i, new ContactItem(null, prevSection, null, null, false, null, false));
							sectionIndexes.add(i+offset);
							sectionSymbols.add(prevSection);
							sectionTitles.add(prevSection);
						}
					} else {
						if (!prevSection.equals("#")){
							prevSection = "#";
							contacts.add(i, new ContactItem(null, prevSection, null, null, false, null, false));
							sectionIndexes.add(i+offset);
							sectionSymbols.add(prevSection);
							sectionTitles.add(prevSection);
						}
					}
				} else {
					if (!prevSection.equals("#")){
						prevSection = "#";
						contacts.add(i, new ContactItem(null, prevSection, null, null, false, null, false));
						sectionIndexes.add(i+offset);
						sectionSymbols.add(prevSection);
						sectionTitles.add(prevSection);
					}
				}
			} else {
				if (!prevSection.equals("#")) {
					prevSection = "#";
					contacts.add(i, new ContactItem(null, prevSection, null, null, false, null, false));
					sectionIndexes.add(i+offset);
					sectionSymbols.add(prevSection);
					sectionTitles.add(prevSection);
				}
			}
		}
		return false;
	}
}
