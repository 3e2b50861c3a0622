/*
 * Fetches the categories shown on the sticker bar and stores new ones locally.
 * setDefaultShowOnBarEmoticon starts a GetStickerTask on the thread pool with this object as its
 * callback, and resultSucess handles the JSON reply. It records each listed id in
 * StickerCounterPrefs, builds StickerCategory objects, and inserts the ones StickerImageDatabase
 * lacks. If any category is found or stored, it sets StickerUtils.defaultStickerReset and notifies
 * listeners through PacketQueueProcessor.
 */
package app.sticker;

import android.content.Context;
import android.os.AsyncTask;

import com.lantazo.ring.ShareHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import app.callback.ResultCallback;
import app.sticker.database.StickerImageDatabase;
import app.sticker.download.GetStickerTask;

import java.util.ArrayList;

public class DefaultShowOnBarEmoticon implements ResultCallback {

    /**
     * Reused by both loops as the category being handled; after a call it holds the last one
     * processed.
     */
    StickerCategory currentCategory = null;

    public DefaultShowOnBarEmoticon(Context context) {

    }
  
    @Override
    public void resultSucess(StickerJobRequest request, int RequestType) {

        // Only replies with type 5 and mainStickerId, the values setDefaultShowOnBarEmoticon
        // sends, are handled; any other reply is ignored.
        if (request.getType() == 5 && RequestType == StickerUtils.mainStickerId) {
            ArrayList<StickerCategory> stickerCategoryList = new ArrayList<StickerCategory>();
            JSONObject jsonobject = request.getjObj();
            
            try {
                // A missing "sucs" key throws JSONException, caught below, so nothing is stored.
                boolean isSuccess = jsonobject.getBoolean("sucs");
                if (!isSuccess) {
                    return;
                }
                
                JSONArray jsonIDsArray = jsonobject.getJSONArray("ids");
                
                for (int i = 0; i < jsonIDsArray.length(); i++) {
                    String id = jsonIDsArray.get(i).toString();
                    
                    // Ids already present keep their stored value; only new ids start at false.
                    if (!StickerCounterPrefs.getInstance().containsKey(id)) {
                        StickerCounterPrefs.getInstance().put("" + id, false);
                    }
                }
                
                JSONArray stickerArray = jsonobject.getJSONArray("showOnBarCategoryList");
                
                // A category missing any of its three fields throws and ends the whole parse
                // before anything reaches the database.
                for (int i = 0; i < stickerArray.length(); i++) {
                    currentCategory = new StickerCategory();
                    currentCategory.setsClId(stickerArray.getJSONObject(i).getInt("sClId"));
                    currentCategory.setsctName(stickerArray.getJSONObject(i).getString("sctName"));
                    currentCategory.setsCtId(stickerArray.getJSONObject(i).getInt("sCtId"));
                    stickerCategoryList.add(currentCategory);
                }
                
                boolean isUpdated = false;
                int length = stickerCategoryList.size();
                StickerImageDatabase imageDatabase = StickerImageDatabase.getStickerImageDatabase();
                
                // isUpdated becomes true once any category checked counts as updated.
                for (int i = length - 1; i >= 0; i--) {
                    // Walking backwards stores the last listed category first.
                    currentCategory = stickerCategoryList.get(i);
                    // Each category has its own try, so one failing database call does not stop
                    // the rest.
                    try {
                        if (StickerUtils.getIsDefaultSticker(currentCategory.getsCtId())) {
                            currentCategory.setDownloaded(true);
                        }
                        // A category already stored counts as updated without being written again.
                        boolean categoryUpdated = imageDatabase.isExistCategoryId(currentCategory.getsCtId());
                        
                        if (!categoryUpdated) {
                            // An insert counts only when it returns zero or more; for example, -1
                            // leaves categoryUpdated false.
                            categoryUpdated = imageDatabase.insertOrUpdateRingIdStickerList(currentCategory) >= 0;
                        }
                        if (categoryUpdated) {
                            isUpdated = true;
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("DefaultShowOnBarEmoticon", e);
                    }
                }
                
                if (isUpdated) {
                    StickerUtils.defaultStickerReset = true;
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, StickerUtils.getOneDefaultStickerID());
                }
                
            } catch (JSONException e) {
                ShareHelper.printStackTrace("DefaultShowOnBarEmoticon", e);
            }
        }
        
    }
    
    public void setDefaultShowOnBarEmoticon() {
        new GetStickerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new StickerRequest(this, StickerUtils.getShowOnBarStickerURL(), 5, StickerUtils.mainStickerId));
    }

    /**
     * Failed requests are dropped with no retry or notification.
     */
    @Override
    public void resultFailure(StickerJobRequest request, int RequestType) {

    }

}
