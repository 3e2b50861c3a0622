/*
 * Builds JSON request packets for the jobs feature and hands each one to the shared
 * CommunicationProvider singleton. Every method is static and stands alone. It draws a fresh
 * packet id from SettingsState and fills a header with the action code, the ServerUrls session id
 * and that packet id. It then adds the request-specific fields, wraps the object in a SendData
 * carrying the same id and action, and sends it. Only the server registration request goes through
 * the session-less resending sender and returns its packet id; all the others use
 * sendPacketWithProperCheck and return nothing. A JSONException is logged and that packet is not
 * sent.
 */
package com.lantazo.ring.jobs;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.jobs.model.InformationItem;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import app.messages.SendData;
import actions.CommunicationProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobRequests {
    /**
     * Log tag shared by every request here except sendJobServerRegPacket, which logs under the
     * class name its caller passes in.
     */
    private static String logTag = "com.lantazo.ring.jobs.c";


    /**
     * Returns the packet id it generated. The id is assigned before any JSON put, so when a
     * JSONException stops the send, the caller still gets the generated id rather than the empty
     * initial value.
     */
    public static String sendJobServerRegPacket(String currentClassName, long utId, String receiverId) {
        String packetId = "";

        try {
            JSONObject pakObj = new JSONObject();
            // Uses the id source without user identity, unlike every other request in this class,
            // which calls getRandromPacketId.
            packetId = SettingsState.getRandromWithoutUserIdentityPacketId();
            pakObj.put(ApiKeys.action, 4500);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put("utId", utId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("pf", 2);
            pakObj.put(ApiKeys.version, Integer.parseInt("256"));
            pakObj.put(ApiKeys.receiverId, receiverId);
            pakObj.put("apt", 8);
            // Auth server address and port are read from ServerUrls when the packet is built, so
            // they reflect whatever is configured at that moment.
            pakObj.put("authIP", ServerUrls.getAuthServerIp());
            pakObj.put("authPort", ServerUrls.getComPort());
            // the session id is kept out of the log
            JSONObject logObj = new JSONObject(pakObj.toString());
            logObj.remove(ApiKeys.sessionId);
            ShareHelper.debugLog(currentClassName, logObj.toString());

            // The action code given to SendData has to match the one put in the packet; both are
            // 4500 here.
            SendData sendData = new SendData(packetId, 4500, 10, pakObj);
            // Goes through the session-less path with resending, unlike every other request in
            // this class.
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithResender(sendData);
        } catch (JSONException exception) {
            ShareHelper.printStackTrace(currentClassName, exception);
        }
        return packetId;
    }


    /**
     * The action code comes from the caller, so one body shape serves any action passed in; the
     * code is written both into the packet and into SendData. expertiseList must not be null,
     * since only JSONException is caught. An empty list sends an empty expertLst array.
     */
    public static void addJobRegistrationRequest(final int action, final String name, long regionId, String url, int pih, int piw, final long profId, long expertId, ArrayList<InformationItem> expertiseList, long stsId, long quaId, long agntId, long prflId, double expSalary) {
        try {
            ShareHelper.errorLog(logTag, "action  == " + action);
            final String packetId = SettingsState.getRandromPacketId();
            final JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, action);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.device, 2);
            // A prflId of 0 leaves the key out of the packet entirely instead of sending 0.
            if (prflId != 0) {
                pakObj.put("prflId", prflId);
            }
            JSONObject job = new JSONObject();
            job.put("nm", name);
            job.put("rId", regionId);
            job.put("pIm", url);
            // Picture height and width are sent only when positive; a value of 0 or below omits
            // the key.
            if (pih > 0) {
                job.put("pih", pih);
            }
            if (piw > 0) {
                job.put("piw", piw);
            }
            job.put("profId", profId);
            job.put("expId", expertId);
            job.put("stsId", stsId);
            job.put("quaId", quaId);
            job.put("agntId", agntId);
            job.put("expcSlry", expSalary);
            // Each expertise becomes an object with expertId and expertNm, kept in list order; two
            // items give a two-element array.
            JSONArray expertLst = new JSONArray();
            for (InformationItem expertise : expertiseList) {
                JSONObject obj = new JSONObject();
                obj.put("expertId", expertise.getId());
                obj.put("expertNm", expertise.getName());
                expertLst.put(obj);
            }
            job.put("expertLst", expertLst);
            // All profile fields sit nested under prfl, apart from the header keys.
            pakObj.put("prfl", job);
            SendData sendData = new SendData(packetId, action, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    /**
     * The list requests share this shape: the header plus profId, device 2 and enbl true, each
     * under its own action code (4504 here, then 4506, 4508 and 4510). They return nothing, so the
     * packet id stays internal.
     */
    public static void fetchExperienceListRequest(int profId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 4504");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4504);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.device, 2);
            pakObj.put("profId", profId);
            pakObj.put("enbl", true);
            SendData sendData = new SendData(packetId, 4504, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void fetchEducationQualificationListRequest(int profId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 4508");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4508);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put("profId", profId);
            pakObj.put(ApiKeys.device, 2);
            pakObj.put("enbl", true);
            SendData sendData = new SendData(packetId, 4508, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    public static void fetchWorkingStatusListRequest(int profId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 4510");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4510);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put("profId", profId);
            pakObj.put(ApiKeys.device, 2);
            pakObj.put("enbl", true);
            SendData sendData = new SendData(packetId, 4510, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Unlike the profId-based lists, this one is keyed by state and sends a fixed lmt of 20.
     */
    public static void fetchProfessionListRequest(int state) {
        try {
            ShareHelper.errorLog(logTag, "action  == 4502");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4502);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.device, 2);
            pakObj.put(ApiKeys.state, state);
            pakObj.put("lmt", 20);
            pakObj.put("enbl", true);
            SendData sendData = new SendData(packetId, 4502, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void fetchExpertiseListRequest(int profId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 4506");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4506);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put("profId", profId);
            pakObj.put(ApiKeys.device, 2);
            pakObj.put("enbl", true);
            SendData sendData = new SendData(packetId, 4506, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Header-only request with no filter fields; getJobTrainingManual has the same shape under
     * 4528.
     */
    public static void getAboutInfo() {
        try {
            ShareHelper.errorLog(logTag, "action  == 4516");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4516);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.device, 2);
            SendData sendData = new SendData(packetId, 4516, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Same header plus a profId, but without the enbl flag, under action 4518.
     */
    public static void getJobRegistrationInfo(int profId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 4518");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4518);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.device, 2);
            pakObj.put("profId", profId);
            SendData sendData = new SendData(packetId, 4518, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    public static void getJobTrainingManual() {
        try {
            ShareHelper.errorLog(logTag, "action  == 4528");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 4528);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.device, 2);
            SendData sendData = new SendData(packetId, 4528, 12, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }
}
