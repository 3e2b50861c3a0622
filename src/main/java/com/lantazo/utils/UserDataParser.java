/*
 * Turns server JSON into Profile objects, call rates and stored preference values.
 * getDefaultServiceObject picks the entry flagged as default, and getPageProfileFromJson maps one
 * entry to a Profile under either of two key layouts. getPageProfileFromService and
 * getPageProfileListFromJson pass arrays keyed by numeric type strings through these helpers and
 * then stamp the key's type onto each profile. The parseAndSave methods write settings through
 * PrefsManager, and parseCallRateDTO records rates in a caller-owned map so repeated ids are
 * skipped across calls.
 */
package com.lantazo.utils;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.callrate.CallRate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataParser {
    /**
     * Returns the first entry whose default flag is true, scanning in array order. A null array,
     * an empty one or one with no flagged entry yields a new empty JSONObject instead of null, so
     * callers always have an object to parse. A non-object element throws JSONException.
     */
    public static JSONObject getDefaultServiceObject(JSONArray serviceObjArray) throws JSONException{
        if(serviceObjArray!=null)
        for (int i =0;i<serviceObjArray.length();i++){
            JSONObject jObj = serviceObjArray.getJSONObject(i);
            if(jObj.optBoolean(ApiKeys.isDefault,false))
                return jObj;
        }
        return new JSONObject();
    }

    /**
     * The layout is chosen by whether the file-name key is present. In that layout pId, pgRngId
     * and the name use strict getters, so a missing one throws, and the type defaults to 3.
     * Otherwise every field uses opt getters, so an empty object gives id 0 and empty strings, and
     * the default flag is read instead of a type.
     */
    public static Profile getPageProfileFromJson(JSONObject pageObj)throws JSONException{
        Profile pageProfile = new Profile();
        if(pageObj.has(ApiKeys.fileName)){
            pageProfile.setUserTableId(pageObj.getLong("pId"));
            pageProfile.setUserIdentity(pageObj.getString("pgRngId"));
            pageProfile.setFirstName(pageObj.getString(ApiKeys.fileName));
            pageProfile.setImagePath(pageObj.optString(ApiKeys.profileImage,""));
            pageProfile.setProfileType(pageObj.optInt("type",3));
        }else{
            pageProfile.setUserTableId(pageObj.optLong("pId"));
            pageProfile.setUserIdentity(pageObj.optString("pgRngId"));
            pageProfile.setFirstName(pageObj.optString("sn"));
            pageProfile.setImagePath(pageObj.optString("prImg",""));
            pageProfile.setIsDefaultPage(pageObj.optBoolean(ApiKeys.isDefault,false));
        }

        return pageProfile;
    }

    /**
     * Tries type keys in a fixed priority: 10, then 5, then the service types from BasicProfile,
     * then 40, 6 and 3. The first present, non-empty group supplies the profile from its default
     * entry, and the group key becomes the profile type. Returns null when no group matches.
     */
    public static Profile getPageProfileFromService(JSONObject serviceObj)throws JSONException{
        Profile pageProfile = null;

        JSONArray pageJArray = serviceObj.optJSONArray("10");
        if(pageJArray!=null && pageJArray.length()>0){
            // Setting the type after parsing replaces any type getPageProfileFromJson read from
            // the entry.
            pageProfile = getPageProfileFromJson(getDefaultServiceObject(pageJArray));
            pageProfile.setProfileType(10);
        }

        if(pageProfile == null){
            pageJArray = serviceObj.optJSONArray("5");
            if(pageJArray!=null && pageJArray.length()>0){
                pageProfile = getPageProfileFromJson(getDefaultServiceObject(pageJArray));
                pageProfile.setProfileType(5);
            }
        }
        if(pageProfile == null){
            // Any failure in this block is swallowed and leaves pageProfile as last assigned, so
            // the lower-priority keys are still tried while it is null.
            try{
                ArrayList<Integer> serviceTypeList = BasicProfile.getServiceTypePageList();
                if(serviceTypeList!=null && serviceTypeList.size()>0){
                    // The loop does not break on a match, so when several service types have
                    // arrays, the last one in the list decides the profile and its type.
                    for(int i = 0;i<serviceTypeList.size();i++) {
                        int type = serviceTypeList.get(i);
                        pageJArray = serviceObj.optJSONArray(type + "");
                        if(pageJArray!=null && pageJArray.length()>0){
                            pageProfile = getPageProfileFromJson(getDefaultServiceObject(pageJArray));
                            pageProfile.setProfileType(type);
                        }
                    }
                }
            }catch (Exception e){}
        }
        if(pageProfile == null){
            pageJArray = serviceObj.optJSONArray("40");
            if(pageJArray!=null && pageJArray.length()>0){
                pageProfile = getPageProfileFromJson(getDefaultServiceObject(pageJArray));
                pageProfile.setProfileType(40);
            }
        }
        if(pageProfile == null){
            pageJArray = serviceObj.optJSONArray("6");
            if(pageJArray!=null && pageJArray.length()>0){
                pageProfile = getPageProfileFromJson(getDefaultServiceObject(pageJArray));
                pageProfile.setProfileType(6);
            }
        }
        if(pageProfile == null){
            pageJArray = serviceObj.optJSONArray("3");
            if(pageJArray!=null && pageJArray.length()>0){
                pageProfile = getPageProfileFromJson(getDefaultServiceObject(pageJArray));
                pageProfile.setProfileType(3);
            }
        }
        return  pageProfile;
    }

    /**
     * Collects a profile for every entry under each present type key, unlike
     * getPageProfileFromService, which keeps one default entry. Output follows the key order below
     * (3, 10, the service types, 5, 40, 6, 30, 35, 20, 15) and array order within a key; for
     * example {"10":[a],"3":[b,c]} yields b, c, a.
     */
    public static ArrayList<Profile> getPageProfileListFromJson(JSONObject serviceObj)throws JSONException{
        ArrayList<Profile> pageList = new ArrayList<>();
        JSONArray pageJArray = null;
        Profile pageProfile;
        // Each key found by has() must hold an array, because the optJSONArray result is used
        // without a null check.
        if(serviceObj.has("3")){
            pageJArray = serviceObj.optJSONArray("3");
            for(int i=0;i<pageJArray.length();i++){
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(3);
                pageList.add(pageProfile);
            }
        }
        if(serviceObj.has("10")){
            pageJArray = serviceObj.optJSONArray("10");
            for(int i=0;i<pageJArray.length();i++){
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(10);
                pageList.add(pageProfile);
            }
        }

        // Failures while reading service-type arrays are swallowed here; profiles added before the
        // failure stay in the list and the keys that follow are still processed.
        try{
            ArrayList<Integer> serviceTypeList = BasicProfile.getServiceTypePageList();
            if(serviceTypeList!=null && serviceTypeList.size()>0){
                for(int i = 0;i<serviceTypeList.size();i++) {
                    int type = serviceTypeList.get(i);
                    if(serviceObj.has(type+"")) {
                        pageJArray = serviceObj.optJSONArray(type + "");
                        for (int j = 0; j < pageJArray.length(); j++) {
                            pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(j));
                            pageProfile.setProfileType(type);
                            pageList.add(pageProfile);

                        }
                    }
                }
            }
        }catch (Exception e){}

        if(serviceObj.has("5")){
            pageJArray = serviceObj.optJSONArray("5");
            for(int i=0;i<pageJArray.length();i++) {
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(5);
                pageList.add(pageProfile);
            }
        }

        if(serviceObj.has("40")){
            pageJArray = serviceObj.optJSONArray("40");
            for(int i=0;i<pageJArray.length();i++){
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(40);
                pageList.add(pageProfile);
            }
        }

        if(serviceObj.has("6")){
            pageJArray = serviceObj.optJSONArray("6");
            for(int i=0;i<pageJArray.length();i++){
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(6);
                pageList.add(pageProfile);
            }
        }

        if(serviceObj.has("30")) {
            pageJArray = serviceObj.optJSONArray("30");
            for(int i=0;i<pageJArray.length();i++) {
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(30);
                pageList.add(pageProfile);
            }
        }

        if(serviceObj.has("35")) {
            pageJArray = serviceObj.optJSONArray("35");
            for(int i=0;i<pageJArray.length();i++) {
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(35);
                pageList.add(pageProfile);
            }
        }

        if(serviceObj.has("20")){
            pageJArray = serviceObj.optJSONArray("20");
            for(int i=0;i<pageJArray.length();i++) {
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(20);
                pageList.add(pageProfile);
            }
        }

        if(serviceObj.has("15")){
            pageJArray = serviceObj.optJSONArray("15");
            for(int i=0;i<pageJArray.length();i++) {
                pageProfile = getPageProfileFromJson(pageJArray.getJSONObject(i));
                pageProfile.setProfileType(15);
                pageList.add(pageProfile);
            }
        }

        return pageList;
    }

    /**
     * Writes only when pt exists. All fields are read with strict getters before the preference is
     * written, so a missing field is logged under tag and leaves the previously stored bonus data
     * unchanged.
     */
    public static void parseAndSaveSignUpBonusData(String tag, int action, JSONObject jsonObject) {
        try{
            if(jsonObject.has("pt")) {
                int packageType = jsonObject.getInt("pt");
                // Type 1 also carries the prepaid and postpaid messages, flattened out of the
                // nested ppMsg object, and a transaction id. Any other type stores only message,
                // amount and currency under the same key, replacing whatever an earlier response
                // stored there.
                if(packageType==1){
                    String bonusMsg = jsonObject.getString("bnsMsg");
                    String bonusAmount = jsonObject.getString("bnsAmnt");
                    JSONObject ppJson = jsonObject.getJSONObject("ppMsg");
                    String ppMsg = ppJson.getString("prepaid");
                    String  poMsg = ppJson.getString("postpaid");
                    String tranId = jsonObject.getString(ApiKeys.tranId);
                    String currency = jsonObject.getString("crncy");
                    JSONObject bonusJson = new JSONObject();
                    bonusJson.put("pt",packageType);
                    bonusJson.put("bnsMsg",bonusMsg);
                    bonusJson.put("bnsAmnt",bonusAmount);
                    bonusJson.put("prepaid",ppMsg);
                    bonusJson.put("postpaid",poMsg);
                    bonusJson.put(ApiKeys.tranId,tranId);
                    bonusJson.put("crncy",currency);
                    PrefsManager.putString("pref_lst_sgnp_bns_data", bonusJson.toString());

                }else{
                    String bonusMsg = jsonObject.getString("bnsMsg");
                    String bonusAmount = jsonObject.getString("bnsAmnt");
                    String currency = jsonObject.getString("crncy");
                    JSONObject bonusJson = new JSONObject();
                    bonusJson.put("pt",packageType);
                    bonusJson.put("bnsMsg",bonusMsg);
                    bonusJson.put("bnsAmnt",bonusAmount);
                    bonusJson.put("crncy",currency);
                    PrefsManager.putString("pref_lst_sgnp_bns_data",bonusJson.toString());
                }
            }
        }catch (Exception e){
            ShareHelper.printStackTrace(tag,e);
        }
    }

    /**
     * The flag is cleared first, so it ends true only if the list contains 1; an absent list, or
     * one without 1, leaves it false. If a later element fails to parse, the flag keeps whatever
     * value it had before the failure.
     */
    public static void parseAndSaveUserPermission(String tag, int action, JSONObject jsonObject) {
        try{
            PrefsManager.putBoolean("pref_usr_prmssn_rprt_cmmnt", false);
            if(jsonObject.has("permLst")) {
                JSONArray jArray = jsonObject.getJSONArray("permLst");
                for (int i = 0; i < jArray.length(); i++) {
                    int permissionValue = jArray.getInt(i);
                    if(permissionValue==1){
                        PrefsManager.putBoolean("pref_usr_prmssn_rprt_cmmnt", true);
                    }
                }
            }
        }catch (Exception e){
            ShareHelper.printStackTrace(tag,e);
        }
    }

    /**
     * Maps array positions to preference keys, index 0 to shareemial through index 10 to
     * pref_pvc_gift_received_vsblt. Entries past index 10 are ignored, and a shorter array leaves
     * the keys for the missing positions at their stored values. A non-integer entry throws
     * JSONException to the caller after the earlier positions have been saved.
     */
    public static void parseAndSaveUserPrivacy(String tag, int action, JSONArray privacyArray) throws JSONException {
        for (int i =0;i<privacyArray.length();i++){
            if (i == 0) {
                PrefsManager.putInt("shareemial", privacyArray.getInt(i));
            } else if (i == 1) {
                PrefsManager.putInt("sharemobile", privacyArray.getInt(i));
            } else if (i == 2) {
                PrefsManager.putInt("sharebirthday", privacyArray.getInt(i));
            } else if (i == 3) {
                PrefsManager.putInt("sharephoto", privacyArray.getInt(i));
            } else if (i == 4) {
                PrefsManager.putInt("sharecoverimage", privacyArray.getInt(i));
            } else if (i == 5) {
                PrefsManager.putInt("sharebirthyear", privacyArray.getInt(i));
            } else if (i == 6) {
                PrefsManager.putInt("shareweddingday", privacyArray.getInt(i));
            } else if (i == 7) {
                PrefsManager.putInt("shareweddingyear", privacyArray.getInt(i));
            } else if (i == 8) {
                PrefsManager.putInt("pref_pvc_frindlst_vsblt", privacyArray.getInt(i));
            } else if (i == 9) {
                PrefsManager.putInt("pref_pvc_fllwlst_vsblt", privacyArray.getInt(i));
            } else if (i == 10) {
                PrefsManager.putInt("pref_pvc_gift_received_vsblt", privacyArray.getInt(i));
            }
        }
    }

    /**
     * Builds one CallRate for each tariff entry whose id is not yet in crMap and adds it to both
     * the list and the map, so repeats are skipped within one array and across calls. The currency
     * name comes from the top-level object, so every entry gets the same one. Any exception stops
     * parsing and is logged, and the rates built so far are returned.
     */
    public static ArrayList<CallRate> parseCallRateDTO(JSONObject jobajax, HashMap<Integer, CallRate> crMap) {
        ArrayList<CallRate> callRateList = new ArrayList<CallRate>();
        try {
            JSONArray ratejArray = jobajax.getJSONArray("tariff");
            int length = ratejArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    CallRate callRate = new CallRate();
                    JSONObject jObj = ratejArray.getJSONObject(i);
                    callRate.setId(jObj.getInt(ApiKeys.entryId));
                    if (!crMap.containsKey(callRate.getId())) {
                        callRate.setCurrencyName(jobajax.getString("gcn"));
                        callRate.setCallRate(jObj.getDouble("gcn"));
                        callRateList.add(callRate);
                        crMap.put(callRate.getId(), callRate);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ParserUtility",e);
        }
        return callRateList;
    }

}
