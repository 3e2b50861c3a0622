/*
 * Loads the default remote sticker set and can also download its images. setDefaultRemoteSticker
 * starts a GetStickerTask on the thread pool with this handler as callback. resultSucess saves the
 * categories to StickerImageDatabase as downloaded default stickers and builds an image list. It
 * passes that list to downLoadImageWithEmoticon, which queues each image on the shared
 * StickerImageSaver and then starts saving. resultFailure forwards the request type to
 * PacketQueueProcessor listeners.
 */
package app.sticker;

import android.content.Context;
import android.os.AsyncTask;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.callback.ResultCallback;
import app.sticker.database.StickerImageDatabase;
import app.sticker.download.GetStickerTask;

public class DefaultStickerHandler implements ResultCallback {

    /**
     * When false, resultSucess stores categories but never starts an image download.
     */
    boolean shouldDownloadImages;
    /**
     * Used only to locate the sticker root folder for image files.
     */
    Context context;
    StickerCategory currentCategory = null;

    public DefaultStickerHandler(Context _context, boolean _shouldDownloadImages) {
        this.context = _context;
        this.shouldDownloadImages = _shouldDownloadImages;
    }

    public void downLoadImageWithEmoticon(ArrayList<StickerImage> imageList) {
        
        // Marks the default sticker id IN_PROGRESS before any image is queued.
        StickerUtils.setDownloadedStatus(StickerUtils.getOneDefaultStickerID(), StickerDownloadStatus.IN_PROGRESS.toString());
        
        int size = imageList.size();
        StickerImageSaver stickerImageSaver = StickerImageSaver.getInstance();
        
        for (int i = 0; i < size; i++) {
            try {
                int categoryId = imageList.get(i).getsCtId();
                int groupId = imageList.get(i).getsClId();
                String imageName = imageList.get(i).getimUrl();
                // The remote URL is the market base plus group, category and original file name,
                // while the local file name goes through SaveImageNamewithoutExtension.
                String imageURL = StickerUtils.getRingMarketStickersURL(App.getContext()) + groupId + "/" + categoryId + "/" + imageName;
                imageName = StickerUtils.SaveImageNamewithoutExtension(imageName);
                String folderPath = ChatUtils.getStickerRootPath(context) + "/" + groupId + "/" + categoryId + "/";
                File destinationFolder = new File(folderPath);
                // .nomedia is the Android marker that stops media scanners from indexing the
                // folder; an IOException here is logged and only this image is skipped.
                File rindIdmediaFile = new File(folderPath, ".nomedia");
                destinationFolder.mkdirs();// create folder for accept all image file
                rindIdmediaFile.createNewFile();
                folderPath = destinationFolder.toString() + "/" + imageName;
                File destinationFile = new File(folderPath);
                // An image whose name resolves outside its category folder is not queued.
                if (!isInsideFolder(destinationFolder, destinationFile)) {
                    continue;
                }
                imageList.get(i).setDestinationFile(destinationFile);
                stickerImageSaver.addStickerImageList(imageURL, imageList.get(i), true);
            } catch (IOException e) {
                ShareHelper.printStackTrace("DefaultSticker", e);
            }
        }
        // Saving starts once, after the loop, even if every image was skipped.
        stickerImageSaver.saveImage("DefaultSticker");
    }

    /**
     * Compares canonical paths, so '..' segments and links are resolved first. The added trailing
     * separator stops a sibling prefix from matching: with base /root/1/2/, /root/1/2/a passes,
     * /root/1/20/a fails, and ../../b resolves to /root/1/b and fails.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    @Override
    public void resultFailure(StickerJobRequest request, int RequestType) {
        // A request type of -1 suppresses the notification; any other value is sent with code
        // 5033.
        if (RequestType != -1) {
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5033, RequestType);
        }
    }
    
    @Override
    public void resultSucess(StickerJobRequest request, int RequestType) {
        
        // Handles only the reply to setDefaultRemoteSticker, which uses type 3 and
        // StickerUtils.defaultRemoteStickerId.
        if (request.getType() == 3 && RequestType == StickerUtils.defaultRemoteStickerId) {
            
            JSONObject jsonobject = request.getjObj();
            StickerImageDatabase imageDatabase = StickerImageDatabase.getStickerImageDatabase();
            
            try {
                boolean isSuccess = jsonobject.getBoolean("sucs");
                if (!isSuccess) {
                    return;
                }
                
                JSONArray stickerArray = jsonobject.getJSONArray("categoriesList");
                // Starts at 1 and ends as the group id of the last category parsed without error,
                // and every image below is filed under that one group.
                int groupId = 1;
                
                for (int i = 0; i < stickerArray.length(); i++) {
                    // Each category is parsed and saved in its own try, so a malformed entry is
                    // logged and skipped while the rest continue.
                    try {
                        currentCategory = new StickerCategory();
                        currentCategory.setCgBnrImg(stickerArray.getJSONObject(i).getString("cgBnrImg"));
                        currentCategory.setTxtColor(stickerArray.getJSONObject(i).getString("txtColor"));
                        currentCategory.setsctName(stickerArray.getJSONObject(i).getString("sctName"));
                        currentCategory.setDtlImg(stickerArray.getJSONObject(i).getString("dtlImg"));
                        currentCategory.setIcn(stickerArray.getJSONObject(i).getString("icn"));
                        currentCategory.setDcpn(stickerArray.getJSONObject(i).getString("dcpn"));
                        currentCategory.setFree(stickerArray.getJSONObject(i).getBoolean("free"));
                        currentCategory.setCgNw(stickerArray.getJSONObject(i).getBoolean("cgNw"));
                        currentCategory.setPrz((float) stickerArray.getJSONObject(i).getDouble("prz"));
                        currentCategory.setsClId(stickerArray.getJSONObject(i).getInt("sClId"));
                        currentCategory.setsCtId(stickerArray.getJSONObject(i).getInt("sCtId"));
                        currentCategory.setRnk(stickerArray.getJSONObject(i).getInt("rnk"));
                        currentCategory.setthmColor(stickerArray.getJSONObject(i).getString("thmColor"));

                        // Every listed category is registered as default and marked downloaded
                        // before it is saved.
                        StickerUtils.setIsDefaultSticker(currentCategory.getsCtId());
                        currentCategory.setDownloaded(true);
                        groupId = currentCategory.getsClId();
                        imageDatabase.insertOrUpdateRingIdStickerList(currentCategory);
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("DefaultSticker", e);
                    }
                }
                
                JSONArray stickerImageArray = jsonobject.getJSONArray("imagesList");
                ArrayList<StickerImage> imageList = new ArrayList<StickerImage>();
                
                // Unlike categories, one malformed image entry throws out of the loop and no
                // images are downloaded; a missing wt becomes 0 through optInt.
                for (int i = 0; i < stickerImageArray.length(); i++) {
                    StickerImage currentImage = new StickerImage();
                    currentImage.setImId(stickerImageArray.getJSONObject(i).getInt("imId"));
                    currentImage.setsCtId(stickerImageArray.getJSONObject(i).getInt("sCtId"));
                    currentImage.setimUrl(stickerImageArray.getJSONObject(i).getString("imUrl"));
                    currentImage.setImageWeight(stickerImageArray.getJSONObject(i).optInt("wt"));
                    currentImage.setsClId(groupId);
                    
                    imageList.add(currentImage);
                }
                
                if (shouldDownloadImages && imageList.size() > 0) {
                    // The download runs only while getStickerStatus has no entry for the default
                    // sticker id.
                    if (!StickerUtils.getStickerStatus().containsKey(StickerUtils.getOneDefaultStickerID())) {
                        downLoadImageWithEmoticon(imageList);
                    }
                }
            } catch (JSONException e) {
                ShareHelper.printStackTrace("DefaultSticker", e);
            }
        }
    }
    
    public void setDefaultRemoteSticker() {
        // Passes this handler as callback with type 3 and defaultRemoteStickerId, the values
        // resultSucess checks.
        new GetStickerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new StickerRequest(this, StickerUtils.getRemoteStickerURL() + StickerUtils.addTimeStamp(), 3, StickerUtils.defaultRemoteStickerId));
    }

}
