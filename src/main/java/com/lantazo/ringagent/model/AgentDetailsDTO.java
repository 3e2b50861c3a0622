/*
 * Holds an agent's profile (name, type, district and sub-district ids and names, and area) parsed
 * from server JSON by a static factory. Only area and the two names have getters; the other values
 * appear only in toString.
 */
package com.lantazo.ringagent.model;

import org.json.JSONObject;

public class AgentDetailsDTO {

    private String agentName;
    private int agentType;
    private String area;
    private int distId;
    private String distName;
    private String mobile;
    private String mobileDialingCode;
    private int subDistId;
    private String subDistName;

    /**
     * The keys (nm, agntTyp, distId, subDistId, area) match those written by the edit requests in
     * AgentRequests. Ints default to 0 and strings to empty when a key is missing. A null argument
     * is swallowed and yields an object whose fields are still null or 0.
     */
    public static AgentDetailsDTO parseAgentDetailsDTO(JSONObject data) {
        AgentDetailsDTO agentDetailsDTO = new AgentDetailsDTO();
        try {
            agentDetailsDTO.setAgentType(data.optInt("agntTyp"));
            agentDetailsDTO.setAgentName(data.optString("nm"));
            agentDetailsDTO.setSubDistID(data.optInt("subDistId"));
            agentDetailsDTO.setDistId(data.optInt("distId"));
            agentDetailsDTO.setArea(data.optString("area"));
            agentDetailsDTO.setSubDistName(data.optString("subDistNm"));
            agentDetailsDTO.setDistName(data.optString("distNm"));
        } catch (Exception ignored) {
        }
        return agentDetailsDTO;
    }

    public String getArea() {
        return area;
    }

    public String getDistName() {
        return distName;
    }

    public String getSubDistName() {
        return subDistName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDistId(int distId) {
        this.distId = distId;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }

    /**
     * Spelled with ID but writes the subDistId field.
     */
    public void setSubDistID(int subDistID) {
        this.subDistId = subDistID;
    }

    public void setSubDistName(String subDistName) {
        this.subDistName = subDistName;
    }

    @Override
    public String toString() {
        return "AgentDetailsDTO{" +
                "subDistID=" + subDistId +
                ", subDistName='" + subDistName + '\'' +
                ", area='" + area + '\'' +
                ", distId=" + distId +
                ", distName='" + distName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobileDialingCode='" + mobileDialingCode + '\'' +
                ", agentType=" + agentType +
                ", agentName='" + agentName + '\'' +
                '}';
    }
}
