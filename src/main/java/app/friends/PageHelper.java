/*
 * Caches the owner's pages loaded from the database, plus a map grouping them by profile type.
 * `addOrUpdatePageProfile` keeps the cached list and the database in step and rebuilds the map
 * after each change. `getDefaultPage` uses the flagged default or, failing that, the map to pick a
 * page by a fixed profile-type order.
 */
package app.friends;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PageHelper {

	private ArrayList<Profile> pageList;
	private UserHelper friendListHelper;
	/**
	 * Derived from `pageList`; it must be rebuilt after the list changes.
	 */
	private HashMap<Integer, ArrayList<Profile>> pageMap;

	protected PageHelper(UserHelper friendListHelper) {
		this.friendListHelper = friendListHelper;
		pageList = friendListHelper.getFnFDatabaseHandler().getPageList(friendListHelper.getOwnerUserTableId());
		constructPageMap();
	}

	/**
	 * When the database insert reports false, the cached page with the same id has its fields
	 * overwritten. If no such page is cached, the profile is appended. The map is cleared before
	 * the rebuild because `constructPageMap` only appends.
	 */
	protected synchronized void addOrUpdatePageProfile(Profile profile) {
		profile.setPageOwnerUtId(friendListHelper.getOwnerUserTableId());
		if (friendListHelper.getFnFDatabaseHandler().addPageDetails(friendListHelper.getOwnerUserTableId(), profile)) {
			pageList.add(profile);
			ShareHelper.debugLog("PageHelper", "it worked 1 :)");
		} else {
			// not inserted into db: update the cached profile or add it to the list
			Profile filteredProfile = getPageProfile(profile.getUserTableId());
			if (filteredProfile != null) {
				filteredProfile.setUserIdentity(profile.getUserIdentity());
				filteredProfile.setFirstName(profile.getFullName());
				filteredProfile.setImagePath(profile.getImagePathWithOutPrefix());
				filteredProfile.setCoverImagePath(profile.getCoverImagePathWithOutPrefix());
				filteredProfile.setUpdateTime(profile.getUpdateTime());
				filteredProfile.setProfileType(profile.getProfileType());
				filteredProfile.setIsDefaultPage(profile.getIsDefaultPage());
				ShareHelper.debugLog("PageHelper", "it worked 2 :)");
			} else {
				pageList.add(profile);
				ShareHelper.debugLog("PageHelper", "it worked 3 :)");
			}
		}
		pageMap.clear();
		constructPageMap();
	}

	/**
	 * A page flagged as default wins. Otherwise it returns the first page of the first non-empty
	 * type, in the order 10, 5, 40, 6, 3, 7, then the service-type list, then 30, 35, 20, 15, and
	 * finally the first page in the list. The list must not be empty; `getUserPageId` checks
	 * `isAnyPageExist` first.
	 */
	public Profile getDefaultPage() {
		for (int i = 0; i < pageList.size(); i++) {
			Profile temp = pageList.get(i);
			if (temp.getIsDefaultPage()) {
				return temp;
			}
		}
		// no default page: pick the first page by profile type priority
		if(pageMap.containsKey(10)){
			ArrayList<Profile> list = pageMap.get(10);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(5)){
			ArrayList<Profile> list = pageMap.get(5);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(40)){
			ArrayList<Profile> list = pageMap.get(40);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(6)){
			ArrayList<Profile> list = pageMap.get(6);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(3)){
			ArrayList<Profile> list = pageMap.get(3);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(7)){
			ArrayList<Profile> list = pageMap.get(7);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		// An exception from the service-type lookup is swallowed, so the remaining type checks
		// still run.
		try {
			ArrayList<Integer> serviceTypeList = BasicProfile.getServiceTypePageList();
			if(serviceTypeList != null && serviceTypeList.size() > 0){
				for(int i=0;i<serviceTypeList.size();i++){
					int type = serviceTypeList.get(i);
					if(pageMap.containsKey(type)){
						ArrayList<Profile> list = pageMap.get(type);
						if(list != null && list.size() > 0){
							return list.get(0);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		if(pageMap.containsKey(30)){
			ArrayList<Profile> list = pageMap.get(30);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(35)){
			ArrayList<Profile> list = pageMap.get(35);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(20)){
			ArrayList<Profile> list = pageMap.get(20);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		if(pageMap.containsKey(15)){
			ArrayList<Profile> list = pageMap.get(15);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}

		// or return the first one
		return pageList.get(0);
	}

	/**
	 * Returns the cached list itself, so callers see later additions.
	 */
	public ArrayList<Profile> getPageList() {
		return pageList;
	}

	public Profile getPageProfile(long pageUserTableId) {
		for (Profile blogProfile : pageList) {
			if (blogProfile.getUserTableId() == pageUserTableId) {
				return blogProfile;
			}
		}
		return null;
	}

	public long getUserPageId() {
		return isAnyPageExist() ? getDefaultPage().getUserTableId() : 0;
	}

	public boolean isAnyPageExist() {
		return pageList.size() > 0;
	}

	public boolean isMyPage(long userTableId) {
		for (Profile blogProfile : pageList) {
			if (blogProfile.getUserTableId() == userTableId) {
				return true;
			}
		}
		return false;
	}

	public int myPageProfileType(long userTableId) {
		for (Profile blogProfile : pageList) {
			if (blogProfile.getUserTableId() == userTableId) {
				return blogProfile.getProfileType();
			}
		}
		// Returns 3 for an id that is not one of the owner's pages.
		return 3;
	}

	/**
	 * Sets the flag on the matching page and clears it on any other flagged page, saving each
	 * changed page, so at most one page ends up as default. An unknown id clears every default.
	 */
	public void setDefaultPage(long pageUserTableId) {
		for (int i = 0; i < pageList.size(); i++) {
			Profile temp = pageList.get(i);
			if (temp.getUserTableId() == pageUserTableId) {
				temp.setIsDefaultPage(true);
				UserHelper.getInstance(App.getContext()).savePageProfile(temp);
				continue;
			}
			if (temp.getIsDefaultPage()) {
				// set it to false, as only one should be true at one time
				temp.setIsDefaultPage(false);
				UserHelper.getInstance(App.getContext()).savePageProfile(temp);
			}

		}
	}

	/**
	 * Appends each page to the list for its profile type and never removes entries, so the map
	 * must be cleared before calling this again.
	 */
	public void constructPageMap(){
		if(pageMap == null) pageMap = new HashMap<Integer, ArrayList<Profile>>();
		
		for (int i = 0; i < pageList.size(); i++) {
			Profile temp = pageList.get(i);
			if(!pageMap.containsKey(temp.getProfileType())){
				//create a new list
				ArrayList<Profile> list = new ArrayList<Profile>();
				list.add(temp);
				pageMap.put(temp.getProfileType(), list);
			}else{
				pageMap.get(temp.getProfileType()).add(temp);
			}
		}
	}
}
