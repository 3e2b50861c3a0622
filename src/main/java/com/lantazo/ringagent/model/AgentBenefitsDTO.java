/*
 * Describes one benefit entry (title, description, image address and weight) parsed from server
 * JSON. Its natural ordering is by weight, so a list of entries can be sorted directly.
 */
package com.lantazo.ringagent.model;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class AgentBenefitsDTO implements Comparable<AgentBenefitsDTO>, Serializable {

    private String description;
    private String imageUrl;
    private String title;
    private int weight;

    /**
     * Strings default to empty and weight to 0 when keys are missing. A null argument leaves all
     * strings null and weight 0, because the exception is swallowed.
     */
    public static AgentBenefitsDTO parseAgentBenefitsDTO(JSONObject data) {
        AgentBenefitsDTO agentBenefitsDTO = new AgentBenefitsDTO();
        try {
            agentBenefitsDTO.setDescription(data.optString(ApiKeys.description));
            agentBenefitsDTO.setTitle(data.optString("ttl"));
            agentBenefitsDTO.setImageUrl(data.optString("img"));
            agentBenefitsDTO.setWeight(data.optInt("wgt"));
        } catch (Exception ignored) {
        }
        return agentBenefitsDTO;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(AgentBenefitsDTO listingOrderComparator) {
        return ((Integer) this.weight).compareTo(listingOrderComparator.getWeight());
    }
}
