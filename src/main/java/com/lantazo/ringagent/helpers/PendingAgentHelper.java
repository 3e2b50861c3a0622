/*
 * Parses the "list" array of a JSON response into AgentWorkOrder objects and returns only the
 * orders whose id is not yet a key in the given map. Each new order is also put into that map, so
 * later pages, and repeats within the same page, are skipped. With a null map every item is
 * returned and nothing is recorded. A parse failure is logged and the orders gathered up to that
 * point are returned.
 */
package com.lantazo.ringagent.helpers;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.model.AgentWorkOrder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingAgentHelper {
    public static String TAG = PendingAgentHelper.class.getSimpleName();

    public static ArrayList<AgentWorkOrder> parseAgentServiceOrderList(JSONObject jsonObject, HashMap<Long, AgentWorkOrder> orderList) {
        ArrayList<AgentWorkOrder> pendingServiceOrderList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if(jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    AgentWorkOrder pendingAgentServiceOrder = AgentWorkOrder.parseAgentServiceOrderDTO(itemObject);
                    // The put happens right after the add, so a second item with the same id later
                    // in this array is already filtered out.
                    if (orderList == null || !orderList.containsKey(pendingAgentServiceOrder.getId())) {
                        pendingServiceOrderList.add(pendingAgentServiceOrder);
                        if (orderList != null) {
                            orderList.put(pendingAgentServiceOrder.getId(), pendingAgentServiceOrder);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A missing "list" key or a bad item lands here, and items parsed before the failure
            // are still returned.
            ShareHelper.printStackTrace(TAG, e);
        }
        return pendingServiceOrderList;
    }
}
