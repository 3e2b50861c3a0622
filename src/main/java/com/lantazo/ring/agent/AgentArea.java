/*
 * Holds one agent area as an id, a sub-district id, a name and a country ISO code, and compares
 * two areas by any single identifier they share instead of by all fields.
 */
package com.lantazo.ring.agent;

import android.text.TextUtils;

public class AgentArea {

    private int id;
    private int subDistrictId;
    private String name;
    private String countryIso;

    /**
     * Two areas are equal when they are the same object, or when one of these matches: a positive
     * id, a positive sub-district id, or a non-empty country code compared ignoring case. So ids
     * of 0 never match, and areas with ids 3 and 7 are still equal if both have country code "ab".
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;
        else {
            if (obj instanceof AgentArea) {
                AgentArea agentArea = (AgentArea) obj;
                return (id > 0 && id == agentArea.getId()) || (subDistrictId > 0 && subDistrictId == agentArea.getSubDistrictId()) || (!TextUtils.isEmpty(countryIso) && countryIso.equalsIgnoreCase(agentArea.getCountryIso()));
            } else {
                return false;
            }
        }
    }

    public String getCountryIso() {
        return countryIso;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSubDistrictId() {
        return subDistrictId;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubDistrictId(int subDistrictId) {
        this.subDistrictId = subDistrictId;
    }

}
