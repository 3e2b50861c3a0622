/*
 * Pairs a role number with a role id and can be passed between Android components as a Parcelable.
 * Only the role and the id travel through the parcel; the cached Profile does not.
 */
package com.lantazo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;

import app.friends.UserHelper;

public class UserRoleDto implements Parcelable {
    private int userCurrentRole;
    private long roleId;

    private Profile roleProfile = null;

    /**
     * The default role is 0, and the id comes from the current user's table id through UserHelper,
     * so this constructor needs the app context to be available.
     */
    public UserRoleDto() {
        userCurrentRole = 0;
        roleId = UserHelper.getInstance(App.getContext()).getUserTableId();
    }

    public UserRoleDto(int userCurrentRole, long roleId) {
        this.userCurrentRole = userCurrentRole;
        this.roleId = roleId;
    }

    /**
     * Reads in the same order that writeToParcel writes, int then long; changing one order without
     * the other corrupts both values. roleProfile stays null here.
     */
    protected UserRoleDto(Parcel in) {
        userCurrentRole = in.readInt();
        roleId = in.readLong();
    }

    public static final Creator<UserRoleDto> CREATOR = new Creator<UserRoleDto>() {
        @Override
        public UserRoleDto createFromParcel(Parcel in) {
            return new UserRoleDto(in);
        }

        @Override
        public UserRoleDto[] newArray(int size) {
            return new UserRoleDto[size];
        }
    };

    public long getRoleId() {
        return roleId;
    }

    public Profile getRoleProfile() {
        return roleProfile;
    }

    public int getUserCurrentRole() {
        return userCurrentRole;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    /**
     * Looks up the profile by utId instead of storing a given one; the result is not parcelled.
     */
    public void setRoleProfile(long utId) {
        this.roleProfile = UserHelper.getInstance(App.getContext()).getMyProfileOrPageProfile(utId);
    }

    public void setUserCurrentRole(int userCurrentRole) {
        this.userCurrentRole = userCurrentRole;
    }

    @Override
    public String toString() {
        return "UserRoleDto{" +
                "userCurrentRole=" + userCurrentRole +
                ", roleId=" + roleId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(userCurrentRole);
        parcel.writeLong(roleId);
    }
}
