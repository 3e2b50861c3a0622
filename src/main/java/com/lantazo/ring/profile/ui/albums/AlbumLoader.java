/*
 * Reads images from the device MediaStore and groups them into Album objects keyed by bucket id.
 * getPhoneAlbums starts a background AsyncTask when the storage permission is held, and otherwise
 * only asks for it. The task fills the caller's LinkedHashMap row by row and reports each photo,
 * and each new album, through the callback on the main thread. getSingleImageMetaData does the
 * same grouping synchronously for one content Uri. The map is shared with the running task, so
 * entries keep being added to it while the task runs.
 */
package com.lantazo.ring.profile.ui.albums;

import android.Manifest.permission;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.lantazo.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

public class AlbumLoader {


	private static void loadAlbums(Activity activity,
			AlbumLoadCallback loadCallbac, LinkedHashMap<Long, Album> albumMap) {
		// A null map is replaced here, but only the task holds the new map, so the caller then
		// sees albums only through the callback.
		if (albumMap == null)
			albumMap = new LinkedHashMap<>();

		// Without the permission this call only starts the request and loads nothing.
		if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				(new AlbumLoadTask(activity, loadCallbac, albumMap))
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				(new AlbumLoadTask(activity, loadCallbac, albumMap))
						.execute();
			}
		} else {
			// request code 5 for the storage permission request
			ActivityCompat.requestPermissions(
					activity,
					new String[] { permission.READ_EXTERNAL_STORAGE,
							permission.WRITE_EXTERNAL_STORAGE },
					5);
		}
	}

	public static void getPhoneAlbums(Activity activity,
			LinkedHashMap<Long, Album> albumMap, AlbumLoadCallback loadCallback) {
		loadAlbums(activity, loadCallback, albumMap);
	}

	/**
	 * Looks up one image by its Uri and adds it to the album in albumMap with the same bucket id,
	 * creating that album with this photo as its cover if it is absent, and returns the photo.
	 * Returns null if the cursor is null or empty, the path is empty, the file is missing or
	 * unreadable, or the bucket id is not a number. albumMap may be null, and then nothing is
	 * stored.
	 */
	public static AlbumPhoto getSingleImageMetaData(Activity activity,
			Uri intentUri, LinkedHashMap<Long, Album> albumMap) {
		final String[] columns = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		Cursor cur = activity.getContentResolver().query(intentUri, columns,
				null, null, null);
		if (cur != null && cur.getCount() > 0) {
			Album album;
			AlbumPhoto photo;
			if (cur.moveToFirst()) {
				int bucketColumn = cur
						.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

				int bucketNameColumn = cur
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

				int dataColumn = cur
						.getColumnIndex(MediaStore.Images.Media.DATA);

				int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
				String bucketId = cur.getString(bucketColumn);
				String bucketName = cur.getString(bucketNameColumn);
				String path = cur.getString(dataColumn);
				String id = cur.getString(idColumn);
				if (!TextUtils.isEmpty(path)) {
					File imgFile = new File(path);
					if (imgFile.exists() && imgFile.canRead()) {
						long bucId;
						try {
							bucId = Long.valueOf(bucketId);
						} catch (NumberFormatException e) {
							cur.close();
							return null;
						}
						photo = new AlbumPhoto();
						photo.setAlbumName(bucketName);
						photo.setPhotoUri(path);
						photo.setId(Integer.valueOf(id));
						if (albumMap != null && albumMap.containsKey(bucId)) {
							albumMap.get(bucId).addPhotoToAlbum(photo);
						} else {
							album = new Album();
							album.setId(bucId);
							album.setName(bucketName);
							album.setCoverUri(photo.getPhotoUri());
							album.addPhotoToAlbum(photo);
							if (albumMap != null)
								albumMap.put(bucId, album);
						}
						cur.close();
						return photo;
					}
				}
			}
			cur.close();
		}
		return null;
	}

	private static class AlbumLoadTask extends
			AsyncTask<Void, Object, ArrayList<Album>> {
		Activity activity;
		LinkedHashMap<Long, Album> albumMap;
		AlbumLoadCallback callback;

		public AlbumLoadTask(Activity activity, AlbumLoadCallback callback,
				LinkedHashMap<Long, Album> albums) {
			this.activity = activity;
			this.callback = callback;
			albumMap = albums;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread. It walks all external images, newest first by DATE_ADDED, and
		 * adds each readable file to its bucket's album in albumMap. The first photo seen for a
		 * bucket becomes the cover, so with descending order the cover is that bucket's newest
		 * image.
		 */
		@Override
		protected ArrayList<Album> doInBackground(Void... params) {
			final String[] columns = { MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Cursor cur = activity.getContentResolver().query(photoUri, columns,
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cur != null && cur.getCount() > 0) {
				Album album;
				AlbumPhoto photo;
				if (cur.moveToFirst()) {
					int bucketColumn = cur
							.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

					int bucketNameColumn = cur
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

					int dataColumn = cur
							.getColumnIndex(MediaStore.Images.Media.DATA);

					int idColumn = cur
							.getColumnIndex(MediaStore.Images.Media._ID);
					do {
						String bucketId = cur.getString(bucketColumn);
						String bucketName = cur.getString(bucketNameColumn);
						String path = cur.getString(dataColumn);
						String id = cur.getString(idColumn);
						if (!TextUtils.isEmpty(path)
								&& !TextUtils.isEmpty(bucketId)) {
							File imgFile = new File(path);
							if (imgFile.exists() && imgFile.canRead()) {
								// The check above skips rows without a path or a bucket id, so
								// this parse only sees non-empty ids.
								long bucId = Long.valueOf(bucketId);
								boolean newAlbum = false;
								photo = new AlbumPhoto();
								photo.setAlbumName(bucketName);
								photo.setPhotoUri(path);
								photo.setId(Integer.valueOf(id));
								if (albumMap.containsKey(bucId)) {
									albumMap.get(bucId).addPhotoToAlbum(photo);
								} else {
									album = new Album();
									album.setId(bucId);
									album.setName(bucketName);
									album.setCoverUri(photo.getPhotoUri());
									album.addPhotoToAlbum(photo);
									albumMap.put(bucId, album);
									newAlbum = true;
								}
								// A new album is published together with its first photo as
								// (photo, album), and later photos are published alone, so
								// updateUI receives one or two values.
								if (newAlbum) {
									publishProgress(photo, albumMap.get(bucId));
								} else {
									publishProgress(photo);
								}
							}
						}
					} while (cur.moveToNext());
				}
				cur.close();
				// This runs on the worker thread, not the main thread, and it passes null rather
				// than the albums; the result lives in albumMap.
				callback.onComplete(null);
			} else {
				// Reaching this branch means the cursor is null or empty, so the code passed here
				// is always 0.
				callback.onError((cur != null && cur.getCount() > 0) ? 1 : 0);
				if (cur != null)
					cur.close();
			}
			// The returned list goes to onPostExecute, which does nothing with it.
			return new ArrayList<>(albumMap.values());
		}

		@Override
		protected void onPostExecute(ArrayList<Album> albums) {
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Runs on the main thread, so updateUI can touch views.
			if (values != null && values.length > 0 && callback != null) {
				callback.updateUI(values);
			}
		}
	}

	/**
	 * updateUI receives (photo) or (photo, newAlbum) for each image, onComplete receives null, and
	 * onError receives 0 when no images were found.
	 */
	public interface AlbumLoadCallback {
		void updateUI(Object... objects);

		void onComplete(Vector<Album> fileLogCatalogs);

		void onError(int errorCode);
	}
}
