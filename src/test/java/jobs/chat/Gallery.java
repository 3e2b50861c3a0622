package jobs.chat;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import start.QueryOnlyProvider;

/**
 * The device's photos for the chat tests: a media store ("media") that answers MediaStore.Images
 * and MediaStore.Files queries (_id, _data, title, mime_type, media_type 1, size, date_added,
 * bucket) with the photos a test took, saved in DCIM/Camera.
 */
public class Gallery extends QueryOnlyProvider {
    private static final List<File> photos = new ArrayList<>();

    /** A photo of this size and colour taken with the device's camera, now in its media store. */
    static File take(String name, int width, int height, int colour) throws Exception {
        if (photos.isEmpty()) {
            Robolectric.setupContentProvider(Gallery.class, "media");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        File photo = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photos.add(photo);
        return photo;
    }

    static File take(String name) throws Exception {
        return take(name, 320, 240, Color.rgb(40, 120, 200));
    }

    /** Every photo (newest first), or the one whose _id is asked, with the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "bucket_id", "bucket_display_name", "_data"};
        MatrixCursor c = new MatrixCursor(columns);
        for (int i = photos.size() - 1; i >= 0; i--) {
            String id = "" + (i + 1);
            if (args != null && args.length > 0 && !args[0].equals(id))
                continue;
            File photo = photos.get(i);
            Object[] row = new Object[columns.length];
            for (int k = 0; k < columns.length; k++) {
                switch (columns[k]) {
                    case "_id": row[k] = id; break;
                    case "_data": row[k] = photo.getPath(); break;
                    case "bucket_id": row[k] = "1"; break;
                    case "bucket_display_name": row[k] = "Camera"; break;
                    case "title": row[k] = photo.getName(); break;
                    case "mime_type": row[k] = "image/jpeg"; break;
                    case "media_type": row[k] = 1; break;
                    case "_size": row[k] = photo.length(); break;
                    case "date_added": row[k] = photo.lastModified() / 1000 + i; break;
                    default: row[k] = null;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
