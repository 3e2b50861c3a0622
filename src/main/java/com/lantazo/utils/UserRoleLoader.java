/*
 * Fills a UserRoleDto from Intent or Bundle extras, using the same rules for both. A parcelled
 * "extRoleDto" replaces the passed DTO entirely. Otherwise the passed DTO is filled from
 * "extRoleID" and "extUserRole", with the page-ownership check and the current user's table ID as
 * fallbacks. shouldHandleResponse decides whether a server response belongs to a given role.
 */
package com.lantazo.utils;

import android.content.Intent;
import android.os.Bundle;

import app.friends.UserHelper;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

import org.json.JSONObject;

public class UserRoleLoader {

	/**
	 * When "extRoleDto" is present, the argument is discarded and the parcel is returned;
	 * otherwise the argument is mutated and returned.
	 */
	public static UserRoleDto loadRoleIdFromIntent(UserRoleDto roleDto, Intent intent){
			if(intent.hasExtra("extRoleDto")) {
				roleDto = intent.getParcelableExtra("extRoleDto");
				roleDto.setRoleProfile(roleDto.getRoleId());
				ShareHelper.errorLog("CheckServerResponse", roleDto.toString());
			} else {
				roleDto.setRoleId(intent.getLongExtra("extRoleID", 0L));
				if(intent.hasExtra("extUserRole")) {
					roleDto.setUserCurrentRole(intent.getIntExtra("extUserRole", 0));
				} else {
					if(UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(roleDto.getRoleId())) {
						// Sets role 1 only for an owned page; otherwise the DTO's current role is
						// left as it was.
						roleDto.setUserCurrentRole(1);
					}
				}
				if(roleDto.getRoleId() == 0) roleDto.setRoleId(UserHelper.getInstance(App.getContext()).getUserTableId());
				roleDto.setRoleProfile(roleDto.getRoleId());
				ShareHelper.errorLog("CheckServerResponse", roleDto.toString());
			}
		return roleDto;
	}
	
	/**
	 * Bundle counterpart of loadRoleIdFromIntent, with the same order of steps and the same
	 * fallbacks.
	 */
	public static UserRoleDto loadRoleIdFromBundle(UserRoleDto roleDto, Bundle bundle){
		if(bundle.containsKey("extRoleDto")) {
			roleDto = bundle.getParcelable("extRoleDto");
			roleDto.setRoleProfile(roleDto.getRoleId());
			ShareHelper.errorLog("CheckServerResponse", roleDto.toString());
		} else {
			roleDto.setRoleId(bundle.getLong("extRoleID", 0L));
			if(bundle.containsKey("extUserRole")) {
				roleDto.setUserCurrentRole(bundle.getInt("extUserRole", 0));
			} else {
				if(UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(roleDto.getRoleId())) {
					roleDto.setUserCurrentRole(1);
				}
			}
			if(roleDto.getRoleId() == 0) roleDto.setRoleId(UserHelper.getInstance(App.getContext()).getUserTableId());
			roleDto.setRoleProfile(roleDto.getRoleId());
			ShareHelper.errorLog("CheckServerResponse", roleDto.toString());
		}
		return roleDto;
	}
	
	public static boolean shouldHandleResponse(long roleId, long svcutId) {
		// && binds tighter than ||, so this is true when svcutId equals roleId, or when svcutId is
		// 0 and roleId is the current user. For example, svcutId 0 with another page's roleId
		// gives false.
		if ((svcutId == 0 ) && UserHelper.getInstance(App.getContext()).isMySelf(roleId) || svcutId == roleId) {
			return true;
		}
		return false;
	}
	
	public static boolean shouldHandleResponse(long roleId, JSONObject jsonObj) {
		// optLong yields 0 when the key is missing, so such a response is handled only for the
		// current user or for roleId 0.
		long svcutId = jsonObj.optLong("svcutId");
		if ((svcutId == 0) && UserHelper.getInstance(App.getContext()).isMySelf(roleId) || svcutId == roleId) {
			return true;
		}
		return false;
	}
	
}
