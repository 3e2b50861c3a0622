/*
 * Builds an AgentType from JSON with a name, a description, a list of benefit strings and an
 * optional "catDtls" object. viewType is left for the caller to set.
 */
package com.lantazo.ringagent.model;

import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentType {
    private String name, des;
    private ArrayList<String> benefits;
    private JSONObject jsonObject;
    private int viewType;

    public AgentType() {
    }

    public static AgentType parseAgentTypeDTO(JSONObject jsonObject) {
        AgentType dto = new AgentType();
        try {
            dto.setType(jsonObject.optInt("type"));
            dto.setName(jsonObject.optString("nm"));
            dto.setDes(jsonObject.optString(ApiKeys.description));
            // getJSONArray throws when "bnfts" is missing or is not an array. The catch drops the
            // error, so benefits stays null and "catDtls" is never read, while the name and
            // description already set are kept.
            JSONArray benefits = jsonObject.getJSONArray("bnfts");
            ArrayList<String> benftsList = new ArrayList<>();
            for (int i = 0; i < benefits.length(); i++) {
                benftsList.add(benefits.getString(i));
            }
            dto.setBenefits(benftsList);
            if (jsonObject.has("catDtls")) {
                dto.setJsonObject(jsonObject.getJSONObject("catDtls"));
            }
        } catch (Exception e) {

        }
        return dto;
    }

    public void setType(int type) {
    }

    public ArrayList<String> getBenefits() {
        return benefits;
    }

    public String getDes() {
        return des;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getName() {
        return name;
    }

    /**
     * Stays 0 after parsing; only setViewType changes it.
     */
    public int getViewType() {
        return viewType;
    }

    public void setBenefits(ArrayList<String> benefits) {
        this.benefits = benefits;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
