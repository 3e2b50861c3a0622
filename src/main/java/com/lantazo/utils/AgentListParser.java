/*
 * Converts server JSON responses into lists of agent orders and agent types by walking a named
 * array and handing each element to the model's own parse method. The two order parsers share a
 * caller-supplied id map that filters out orders already seen, so repeated loads return only new
 * items. Each method logs a failure and returns whatever was parsed before the error instead of
 * throwing.
 */
package com.lantazo.utils;

import java.util.ArrayList;
import java.util.HashMap;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.model.AgentOrder;
import com.lantazo.ringagent.model.AgentType;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentListParser {
	public static String tag = "AgentHelper";

	/**
	 * The map is updated as each order is added, so duplicates within one response are dropped
	 * too; passing null turns filtering off and returns every element. parseAgentServiceOrderList
	 * follows the same rule but reads the list array and a different DTO parser.
	 */
	public static ArrayList<AgentOrder> parseAgentOrderList(JSONObject jsonObj, HashMap<Long, AgentOrder> oloMap) {
		ArrayList<AgentOrder> orderList = new ArrayList<AgentOrder>();
		try {
			JSONArray fileJsonArray = jsonObj.getJSONArray("items");
			int length = fileJsonArray.length();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					JSONObject jobj = fileJsonArray.getJSONObject(i);
					AgentOrder agentOrder = AgentOrder.parseAgentOrderDTO(jobj);
					if (oloMap == null || !oloMap.containsKey(agentOrder.getId())) {
						orderList.add(agentOrder);
						if (oloMap != null) {
							oloMap.put(agentOrder.getId(), agentOrder);
						}
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag, e);
		}
		return orderList;
	}

	public static ArrayList<AgentOrder> parseAgentServiceOrderList(JSONObject jsonObj, HashMap<Long, AgentOrder> oloMap) {
		ArrayList<AgentOrder> orderList = new ArrayList<AgentOrder>();
		try {
			JSONArray fileJsonArray = jsonObj.getJSONArray("list");
			int length = fileJsonArray.length();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					JSONObject jobj = fileJsonArray.getJSONObject(i);
					AgentOrder agentOrder = AgentOrder.parseAgentServiceOrderDTO(jobj);
					if (oloMap == null || !oloMap.containsKey(agentOrder.getId())) {
						orderList.add(agentOrder);
						if (oloMap != null) {
							oloMap.put(agentOrder.getId(), agentOrder);
						}
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag, e);
		}
		return orderList;
	}

	public static ArrayList<AgentType> parseAgentTypeList(JSONObject jsonObj) {
		ArrayList<AgentType> agentTypeList = new ArrayList<AgentType>();
		try {
			JSONArray fileJsonArray = jsonObj.getJSONArray("agntTypesDtls");
			int length = fileJsonArray.length();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					JSONObject jobj = fileJsonArray.getJSONObject(i);
					AgentType agentType = AgentType.parseAgentTypeDTO(jobj);
					// Every parsed type is given view type 1 before it is added.
					agentType.setViewType(1);
					agentTypeList.add(agentType);
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag, e);
		}
		return agentTypeList;
	}

}
