/*
 * Holds profile details for display, covering work, location, personal and education fields, and
 * is Serializable so it can be passed or stored whole. Most string fields start as empty strings,
 * so unset values read as "" rather than null. Several fields have no getter or setter in this
 * class and appear only in toString.
 */
package com.lantazo.model;

import java.io.Serializable;

public class ViewProfileDto implements Serializable {

    private String companyName = "";
    private String connection = "";
    private String position = "";
    private String curentCity = "";
    private String homeCity = "";
    private String description = "";
    private String strBirthDate = "";
    private String gender = "";
    private String maritalStatus = "";
    private String aboutMe = "";

    /**
     * updateTime and the later fields without accessors, such as fullName and religion, keep their
     * defaults ("", 0 or false) unless they are restored by deserialization.
     */
    private long updateTime;
    private long userTableId;

    private String fullName = "";
    private String religion = "";
    private String mSchool = "";
    private String nameOfTheDegree = "";
    private String wseId = "";

    private boolean isGraduate;
    private int attendedFor;
    private boolean isSchool;
    /**
     * fromTime and toTime are paired longs; no unit or ordering between them is checked here, so
     * callers decide what they mean.
     */
    private long fromTime, toTime;

    public String getCompanyName() {
        return companyName;
    }

    public String getConnection() {
        return connection;
    }

    public String getCurentCity() {
        return curentCity;
    }

    public String getDescription() {
        return description;
    }


    public String getPosition() {
        return position;
    }


    public String getmSchool() {
        return mSchool;
    }
    public void setmSchool(String school) {
        this.mSchool = school;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    public void setConnection(String connection) {
        this.connection = connection;
    }
    public void setCurentCity(String curentCity) {
        this.curentCity = curentCity;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public long getFromTime() {
        return fromTime;
    }
    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }
    public long getToTime() {
        return toTime;
    }
    public void setToTime(long toTime) {
        this.toTime = toTime;
    }
    public int getAttendedFor() {
        return attendedFor;
    }
    public void setAttendedFor(int attendedFor) {
        this.attendedFor = attendedFor;
    }
    /**
     * The getter and setter spell the degree name with different capitalisation, so callers must
     * use each name exactly as written.
     */
    public String getNameoftheDegree() {
        return nameOfTheDegree;
    }
    public void setNameOftheDegree(String nameOftheDegree) {
        this.nameOfTheDegree = nameOftheDegree;
    }
    public String getWseID() {
        return wseId;
    }
    public void setWseID(String wseItemID) {
        this.wseId = wseItemID;
    }
    /**
     * userTableId can be written but has no getter here; it can only be read through toString.
     */
    public void setUserTableId(long userTableId) {
        this.userTableId = userTableId;
    }

    @Override
    public String toString() {
        // Some printed labels differ from the field names: maritalStatus appears as marritalStatus
        // and fullName as name. nameOfTheDegree, wseId, fromTime and toTime are not printed.
        return "ViewProfileDTO [companyName=" + companyName + ", connection=" + connection + ", position=" + position + ", curentCity=" + curentCity + ", homeCity=" + homeCity + ", description=" + description + ", strBirthDate=" + strBirthDate + ", gender=" + gender + ", marritalStatus=" + maritalStatus + ", aboutMe=" + aboutMe + ", name=" + fullName + ", religion=" + religion + ", updateTime=" + updateTime + ", userTableId=" + userTableId + ", mSchool=" + mSchool + ", isGraduate=" + isGraduate + ", attendedFor=" + attendedFor + ", isSchool=" + isSchool + "]";
    }

}
