/*
 * Holds one frame entry from the server's frame list, along with fields a downloader can fill in
 * with its progress. getFrameDTOFromJson turns one JSON object into a frame and derives its image
 * URL from the name. parseFrameList takes a whole list response and stores each frame through
 * FriendsDatabaseFacade. It also remembers the newest update time in PrefsManager and then removes
 * the frame ids listed for deletion.
 */
package app.studio.model;

import com.lantazo.ring.App;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.studio.utilities.StudioUtils;
import com.lantazo.utils.PrefsManager;

import app.studio.url.StudioUrls;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameDTO implements Serializable {
	private int id;
	private String name;
	private boolean isLive, isDemo;
	private long updateTime;
	private int weight;
	private String localUrl;
	private float percentage = 0;
	private String serverUrl, downloadedLocalFilePath = "";
	private long downloadFileFullSize = 0, downloadedFileSize = 0;
	private int downloadState = -1;
	private int downloadDbId = 0;
	private int lastDownloadState = -1;
	
	public FrameDTO() {
	}

	/**
	 * Uses opt* lookups, so a missing key gives 0, "" or false instead of throwing. The name must
	 * be set before the server URL, because that URL is built from it. The local URL always starts
	 * empty.
	 */
	public static FrameDTO getFrameDTOFromJson(JSONObject jsonObj) {
		FrameDTO dto = new FrameDTO();
		dto.setId(jsonObj.optInt(StudioUtils.idKey));
		dto.setName(jsonObj.optString(StudioUtils.nameKey));
		dto.setWeight(jsonObj.optInt(StudioUtils.weightKey));
		dto.setUpdateTime(jsonObj.optLong(StudioUtils.updateTimeKey));
		dto.setIsDemo(jsonObj.optBoolean(StudioUtils.demoKey));
		dto.setIsLive(jsonObj.optBoolean(StudioUtils.liveKey));
		// For example, name "abc" on a device with density 2.0 gives resource root +
		// "ringStore/StoreImageHandler/frame/d2/xhdpi/abc.gif".
		dto.setServerUrl(StudioUrls.getFrameImageUrl(dto.getName(), StudioUrls.gifExtension));
		dto.setLocalUrl("");
		return dto;
	}

	public static void parseFrameList(String jString) {
		// Any parse or storage exception is swallowed and stops the rest of the pass. Frames added
		// before the failure stay stored, but the update-time preference is not written.
		try {
			// Starts from the stored maximum, so the preference never goes down. With 500 stored,
			// frames at 300 and 700 store 700, while frames only at 300 leave 500.
			long highestUpdateTime = PrefsManager.getLong("frame_data_fetch_update_time", 0L);
			JSONObject jObjRoot = new JSONObject(jString);
			JSONArray jArray = null;
			// If both keys are present, frameArrayKey wins and frameKey is ignored.
			if (jObjRoot.has(StudioUtils.frameArrayKey)) {
				jArray = jObjRoot.getJSONArray(StudioUtils.frameArrayKey);
			} else if (jObjRoot.has(StudioUtils.frameKey)) {
				jArray = jObjRoot.getJSONArray(StudioUtils.frameKey);
			}
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObjList = jArray.getJSONObject(i);
					FrameDTO frameDTO = FrameDTO.getFrameDTOFromJson(jObjList);
					new FriendsDatabaseFacade(App.getContext()).addFrame(frameDTO);
					if (highestUpdateTime < frameDTO.getUpdateTime()) {
						highestUpdateTime = frameDTO.getUpdateTime();
					}
				}
				// Written only when a frame array was present, and only after every frame in it
				// was added.
				PrefsManager.putLong("frame_data_fetch_update_time", highestUpdateTime);
			}

			// Deletions run after additions, so an id that is both sent and listed under deleteKey
			// ends up removed.
			if (jObjRoot.has(StudioUtils.deleteKey)) {
				JSONArray jArrayDelete = jObjRoot.getJSONArray(StudioUtils.deleteKey);
				for (int j = 0; j < jArrayDelete.length(); j++) {
					int frameIdDelete = jArrayDelete.getInt(j);
					new FriendsDatabaseFacade(App.getContext()).removeFrameFromList(frameIdDelete);
				}
			}
		} catch (Exception ignored) {
		}

	}

	public String getDowloadedLocalFilePath() {
		return downloadedLocalFilePath;
	}

	public long getDownloadFileFullSize() {
		return downloadFileFullSize;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public long getDownloadedFileSize() {
		return downloadedFileSize;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getPercentage() {
		return percentage;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getWeight() {
		return weight;
	}

	public void setDowloadedLocalFilePath(String dowloadedLocalFilePath) {
		this.downloadedLocalFilePath = dowloadedLocalFilePath;
	}

	public void setDownloadFileFullSize(long downloadFileFullSize) {
		this.downloadFileFullSize = downloadFileFullSize;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setDownloadedFileSize(long downloadedFileSize) {
		this.downloadedFileSize = downloadedFileSize;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}

	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		// Includes the download bookkeeping fields as well as the parsed ones.
		return "FrameDTO{" +
				"id=" + id +
				", name='" + name + '\'' +
				", isLive=" + isLive +
				", isDemo=" + isDemo +
				", updateTime=" + updateTime +
				", weight=" + weight +
				", localUrl='" + localUrl + '\'' +
				", percentage=" + percentage +
				", serverUrl='" + serverUrl + '\'' +
				", dowloadedLocalFilePath='" + downloadedLocalFilePath + '\'' +
				", downloadFileFullSize=" + downloadFileFullSize +
				", downloadedFileSize=" + downloadedFileSize +
				", downloadState=" + downloadState +
				", downloadDbId=" + downloadDbId +
				", lastDownloadState=" + lastDownloadState +
				'}';
	}
}
