/*
 * Holds an agent's type, status code and message as returned by the server, plus one nested JSON
 * block whose source key depends on the status code. parseAgentStatusDTO fills every field from a
 * single response object. The nested block lives in a transient field and travels through Java
 * serialization as its string form. The private writeObject and readObject hooks handle this, and
 * they must write and read in the same order.
 */
package com.lantazo.ringagent.model;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentStatus implements Serializable {
    private String agentTypeDes = "";
    private String agentBodyMsg = "";
    /**
     * Transient because org.json's JSONObject is not Serializable; the custom hooks below carry it
     * as a string instead.
     */
    private transient JSONObject jsonObject;
    private int agentType;
    private int agentStatus;

    public static AgentStatus parseAgentStatusDTO(JSONObject jsonObject) {
        AgentStatus dto = new AgentStatus();
        try {
            dto.setAgnetTypeDes(jsonObject.optString("agntTypDesc"));
            dto.setAgentType(jsonObject.optInt("agntTyp"));
            dto.setAgentBodyMsg(jsonObject.optString("statusBodyMsg"));
            dto.setAgentStatus(jsonObject.optInt(ApiKeys.status));
            if (dto.getAgentStatus() == 5) {// status 5 carries category details instead of button details
                // If the expected key is missing, jsonObject stays null; the other block is never
                // used as a fallback.
                if (jsonObject.has("catDtls")) {
                    dto.setJsonObject(jsonObject.getJSONObject("catDtls"));
                    ShareHelper.errorLog("devlog", jsonObject.getJSONObject("catDtls").toString());
                }
            } else {
                if (jsonObject.has("btnDtls")) {
                    dto.setJsonObject(jsonObject.getJSONObject("btnDtls"));
                    ShareHelper.errorLog("devlog", jsonObject.getJSONObject("btnDtls").toString());
                }
            }
        } catch (Exception e) {
            // Failures are only printed, and the partly filled object is still returned to the
            // caller.
            e.printStackTrace();
        }
        return dto;
    }

    public int getAgentStatus() {
        return agentStatus;
    }

    public int getAgentType() {
        return agentType;
    }

    public String getAgnetTypeDes() {
        return agentTypeDes;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setAgentBodyMsg(String agentBodyMsg) {
        this.agentBodyMsg = agentBodyMsg;
    }

    public void setAgentStatus(int agentStatus) {
        this.agentStatus = agentStatus;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public void setAgnetTypeDes(String agentTypeDes) {
        this.agentTypeDes = agentTypeDes;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields so readObject finds it in the same position. Null is
        // written as is, so an absent block stays absent after a round trip.
        out.writeObject(jsonObject == null ? null : jsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            // A malformed string is rethrown as InvalidObjectException, so deserialization fails
            // with an IOException rather than an unchecked JSON error.
            jsonObject = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "AgentStatusDTO{" +
                "agentType=" + agentType +
                ", agnetTypeDes='" + agentTypeDes + '\'' +
                ", agentBodyMsg='" + agentBodyMsg + '\'' +
                ", jsonObject=" + jsonObject +
                ", agentStatus=" + agentStatus +
                '}';
    }
}
