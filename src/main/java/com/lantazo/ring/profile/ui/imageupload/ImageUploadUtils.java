/*
 * Uploads a cropped profile or cover image for a profile and reports the outcome as an
 * ImageResult. repostImage sends the crop through FileUploader.rePostFile and, on status 1, writes
 * the new image path into the locally stored page or user profile. saveImageAndSendToServer
 * uploads through a progress-reporting call, parses the JSON reply and builds the result itself
 * without touching stored profiles. In both, the type argument picks the branch:
 * ProfileMenuHelper.typeThree means profile picture, any other value means cover photo, and the
 * local file at filePath is deleted once the server has answered.
 */
package com.lantazo.ring.profile.ui.imageupload;

import android.annotation.SuppressLint;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.ImageResult;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.ui.FileUploader;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import app.friends.UserHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ImageUploadUtils {

    /**
     * The crop rectangle x, y, width, height goes to the server, while iWidth and iHeight are only
     * copied onto the returned ImageDto as its dimensions. A result whose status is not 1 is
     * returned as received, with no local profile change and no message override.
     */
    public static ImageResult repostImage(Profile profile, int type, String filePath, int x, int y, int width, int height, int iWidth, int iHeight) throws MalformedURLException {
        ImageResult providedData;
        ShareHelper.errorLog("ProfileUdpRequest", "Save: " + filePath);
        providedData = FileUploader.rePostFile(profile, ServerUrls.getCropImageUploadUrl(), filePath, x, y, width, height);
        if (type == ProfileMenuHelper.typeThree) {
            if (providedData.getStatus() == 1) {
                ImageDto imageDto = providedData.getImageDto();
                String imagePath = imageDto.getImageUrlWithoutPrefix();
                // If the profile's user table id is one of the pages known to the page helper,
                // that page's stored profile gets the new path and is saved; otherwise the profile
                // returned by getUserProfile is the one updated.
                if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profile.getUserTableId())) {
                    Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(profile.getUserTableId());
                    pageProfile.setImagePath(imagePath);
                    UserHelper.getInstance(App.getContext()).savePageProfile(pageProfile);
                } else {
                    Profile userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                    userProfile.setImagePath(imagePath);
                    UserHelper.getInstance(App.getContext()).updateUserProfile(userProfile);
                }
                ImageDto mediaContent = providedData.getImageDto();
                mediaContent.setIw(iWidth);
                mediaContent.setIh(iHeight);
                // In this class image type 2 goes with the profile-picture branch and 3 with the
                // cover branch, the same pairing saveImageAndSendToServer uses.
                mediaContent.setImageType(2);
                providedData.setMessage("Profile picture successfully uploaded");
                providedData.setImageDto(mediaContent);
            }
        } else {
            if (providedData.getStatus() == 1) {
                ImageDto imageDto = providedData.getImageDto();
                String imagePath = imageDto.getImageUrlWithoutPrefix();
                if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(profile.getUserTableId())) {
                    Profile pageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(profile.getUserTableId());
                    pageProfile.setCoverImagePath(imagePath);
                    UserHelper.getInstance(App.getContext()).savePageProfile(pageProfile);
                } else {
                    Profile userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                    userProfile.setCoverImagePath(imagePath);
                    UserHelper.getInstance(App.getContext()).updateUserProfile(userProfile);
                }
                ImageDto mediaContent = providedData.getImageDto();
                mediaContent.setIw(iWidth);
                mediaContent.setIh(iHeight);
                mediaContent.setImageType(3);
                providedData.setImageDto(mediaContent);
                providedData.setMessage("Cover photo successfully uploaded");
            }
        }
        // Deletion happens whether the upload succeeded or failed, but only when no exception
        // escaped earlier; the delete result is just logged, so a file that could not be removed
        // is not reported to the caller.
        boolean isDeleted = new File(filePath).delete();
        ShareHelper.errorLog("saveImageAndSendToServer", " file delete : " + isDeleted);
        return providedData;
    }

    /**
     * Unlike repostImage, this builds a fresh ImageResult from the raw response string: status 1
     * with a new ImageDto holding the returned image URL on success, status 0 with the server's
     * "mg" text otherwise. Upload progress is reported to uploadProgressListener.
     */
    public static ImageResult saveImageAndSendToServer(Profile profile, int type, String filePath, int x, int y, int width, int height, int iWidth, int iHeight, UploadProgressListener uploadProgressListener) throws FileNotFoundException, MalformedURLException, JSONException {
        String response;
        ImageResult providedData = new ImageResult();
        if (type == ProfileMenuHelper.typeThree) {
            response = FileUploader.uploadFile(profile, ServerUrls.getProfileImageUploadURL(), filePath, x, y, width, height, uploadProgressListener);
            ShareHelper.debugLog("response", response);
            // A reply that is not valid JSON, or lacks the success, image URL or "mg" key its
            // branch reads, throws JSONException out of this method, which also skips the file
            // deletion below.
            JSONObject jsonObject = new JSONObject(response);
            ShareHelper.debugLog("saveImageAndSendToServer", "Response: " + response);
            if (jsonObject.getBoolean(ApiKeys.success)) {
                providedData.setStatus(1);
                String imageUrl = jsonObject.getString(ApiKeys.imageUrl);
                ImageDto mediaContent = new ImageDto();
                mediaContent.setIurl(imageUrl);
                mediaContent.setIw(iWidth);
                mediaContent.setIh(iHeight);
                mediaContent.setImageType(2);
                providedData.setMessage("Profile picture successfully uploaded");
                providedData.setImageDto(mediaContent);
            } else {
                providedData.setStatus(0);
                providedData.setMessage(jsonObject.getString("mg"));
            }
        } else {
            response = FileUploader.uploadFileForCoverImage(profile, ServerUrls.getCoverImageUploadURL(), filePath, x, y, width, height, uploadProgressListener);
            ShareHelper.debugLog("response", response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean(ApiKeys.success)) {
                providedData.setStatus(1);
                String imageUrl = jsonObject.getString(ApiKeys.imageUrl);
                ImageDto mediaContent = new ImageDto();
                mediaContent.setIurl(imageUrl);
                mediaContent.setIw(iWidth);
                mediaContent.setIh(iHeight);
                mediaContent.setImageType(3);
                providedData.setImageDto(mediaContent);
                providedData.setMessage("Cover photo successfully uploaded");
            } else {
                providedData.setStatus(0);
                providedData.setMessage(jsonObject.getString("mg"));
            }
        }
        boolean isDeleted = new File(filePath).delete();
        ShareHelper.errorLog("saveImageAndSendToServer", " file delete : " + isDeleted);
        return providedData;
    }
}
