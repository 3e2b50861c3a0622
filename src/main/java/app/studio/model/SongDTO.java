/*
 * Holds one audio template's metadata and turns a server JSON response into stored database rows.
 * parseAudioList builds each song through getSongDTOFromJson, adds it through
 * FriendsDatabaseFacade, removes any IDs listed for deletion, and saves the highest update time
 * and weight it saw in preferences. Those saved maxima carry over between calls, so a later
 * response starts a download only when a song's weight exceeds every weight recorded before. That
 * one song's audio is fetched asynchronously through StudioUtils.MediaDownloadTask.
 */
package app.studio.model;

import android.os.AsyncTask;
import android.os.Build;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.studio.utilities.StudioUtils;
import com.lantazo.utils.PrefsManager;

import app.studio.url.StudioUrls;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongDTO implements Serializable {
	private static String TAG = "SongDTO";
	private int songID, weight;
	private String songName, songTitle;
	private long updateTime;
	private int songDuration;
	/**
	 * Looks for a file under the MP3 directory named by the song name plus the audio extension,
	 * and starts a download only when that file is absent. Spaces in the URL are encoded as %20.
	 */
	private static void downloadSongIfMissing(SongDTO songDTO) {
		File songFile = new File(StudioUtils.getMP3DirPath(), songDTO.getSongName() + StudioUtils.audioExtension);
		if (!songFile.exists()) {
			String downloadUrl = StudioUrls.getAudioDownloadUrl(songDTO.getSongName(), StudioUtils.audioExtension);
			// On Honeycomb and later the task goes to the shared thread pool so it can run
			// alongside other tasks; older versions fall back to plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new StudioUtils.MediaDownloadTask(downloadUrl.replace(" ", "%20"), "/studio_video/media", songDTO.getSongName() + StudioUtils.audioExtension, null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new StudioUtils.MediaDownloadTask(downloadUrl.replace(" ", "%20"), "/studio_video/media", songDTO.getSongName() + StudioUtils.audioExtension, null, null).execute();

		} else {
			ShareHelper.debugLog(TAG, "AUDIO FILE FOUND " + songFile.getAbsolutePath());
		}

	}

	public SongDTO() {
	}

	/**
	 * Uses the opt getters, so an absent key leaves that field at the getter's default instead of
	 * throwing.
	 */
	public static SongDTO getSongDTOFromJson(JSONObject jsonObj) {
		SongDTO songDTO = new SongDTO();
		songDTO.setSongID(jsonObj.optInt(StudioUtils.idKey));
		songDTO.setSongName(jsonObj.optString(StudioUtils.nameKey));
		songDTO.setSongTitle(jsonObj.optString(StudioUtils.ttlKey));
		songDTO.setSongDuration(jsonObj.optInt(StudioUtils.durationKey));
		songDTO.setWeight(jsonObj.optInt(StudioUtils.weightKey));
		songDTO.setUpdateTime(jsonObj.optLong(StudioUtils.updateTimeKey));
		return songDTO;
	}

	public static void parseAudioList(String jString) {
		try {
			// The saved maxima seed the comparisons, so a song has to beat values from earlier
			// responses and not only from this one.
			long highestUpdateTime = PrefsManager.getLong("audio_data_fetch_update_time", 0L);
			int highestWeightChanged = PrefsManager.getInt("audio_data_highest_weight", 0);
			boolean downLoadMP3 = false;
			SongDTO highestWeightSong = null;
			JSONObject jObjRoot = new JSONObject(jString);

			JSONArray jArray = null;
			// The templates key is checked first, so if a response has both keys, the audio key is
			// ignored.
			if (jObjRoot.has(StudioUtils.audioTemplatesKey)) {
				jArray = jObjRoot.getJSONArray(StudioUtils.audioTemplatesKey);
			} else if (jObjRoot.has(StudioUtils.audioKey)) {
				jArray = jObjRoot.getJSONArray(StudioUtils.audioKey);
			}

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObjList = jArray.getJSONObject(i);
					SongDTO songDTO = SongDTO.getSongDTOFromJson(jObjList);
					new FriendsDatabaseFacade(App.getContext()).addAudio(songDTO);
					if (highestUpdateTime < songDTO.getUpdateTime()) {
						highestUpdateTime = songDTO.getUpdateTime();
					}
					// The comparison is strictly greater. For example, with a saved weight of 5
					// and songs weighing 3, 7, 7, the first 7 becomes highestWeightSong and the
					// second, being equal, does not replace it.
					if (highestWeightChanged < songDTO.getWeight()) {
						highestWeightChanged = songDTO.getWeight();
						highestWeightSong = songDTO;
						downLoadMP3 = true;
					}
				}
				// These values are saved only when a list was present, so a response that only
				// deletes leaves both preferences unchanged.
				PrefsManager.putInt("audio_data_highest_weight", highestWeightChanged);
				PrefsManager.putLong("audio_data_fetch_update_time", highestUpdateTime);
			}
			// Deletions run after this response's additions.
			if (jObjRoot.has(StudioUtils.deleteKey)) {
				JSONArray jArrayDelete = jObjRoot.getJSONArray(StudioUtils.deleteKey);
				for (int j = 0; j < jArrayDelete.length(); j++) {
					int AudioIdDelete = jArrayDelete.getInt(j);
					new FriendsDatabaseFacade(App.getContext()).removeAudioFromList(AudioIdDelete);
				}
			}
			// Only the song that raised the stored highest weight is fetched.
			if (highestWeightSong != null && downLoadMP3) {
				downloadSongIfMissing(highestWeightSong);
			}
		} catch (Exception ignored) {
		}

	}

	public int getSongDuration() {
		return songDuration;
	}

	public int getSongID() {
		return songID;
	}

	public String getSongName() {
		return songName;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getWeight() {
		return weight;
	}

	public void setSongDuration(int songDuration) {
		this.songDuration = songDuration;
	}

	public void setSongID(int songID) {
		this.songID = songID;
	}

	public void setSongLocalFilePath(String audioFilePath) {

	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

}
