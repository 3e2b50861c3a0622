package jobs.friends;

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
 * The device's photos for a test: a media store ("media") that answers MediaStore.Images queries
 * (_id, bucket_id, bucket_display_name, _data) with the pictures a test took, saved in DCIM/Camera.
 */
public class Gallery extends QueryOnlyProvider {
    private static final List<File> photos = new ArrayList<>();

    /** A photo of this size taken with the device's camera, now in its media store. */
    public static File take(String name, int width, int height) throws Exception {
        if (photos.isEmpty()) {
            Robolectric.setupContentProvider(Gallery.class, "media");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the storage the photos are on
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        File photo = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photos.add(photo);
        return photo;
    }

    /**
     * Picks the first photo on the app's photo picker (CustomImageGalleryActivityForFeed, its first
     * cell being the camera) and Done: the crop screen (PhotoSortrActivity) that follows.
     */
    public static android.app.Activity pick(start.Launcher launcher) throws Exception {
        android.app.Activity gallery = launcher.untilShown("com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed", 10000);
        android.view.ViewGroup cells = gallery.findViewById(com.lantazo.ringagent.R.id.gridview);
        launcher.until("the photo in the gallery", 10000, () -> cells.getChildCount() > 1);
        launcher.tap(cells.getChildAt(1).findViewById(com.lantazo.ringagent.R.id.img));
        launcher.tap(gallery.findViewById(com.lantazo.ringagent.R.id.txt_done));
        return launcher.untilShown("com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity", 10000);
    }

    /** Every photo, or the one whose _id is asked, with the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "bucket_id", "bucket_display_name", "_data"};
        MatrixCursor c = new MatrixCursor(columns);
        for (int i = 0; i < photos.size(); i++) {
            String id = "" + (i + 1);
            if (args != null && args.length > 0 && !args[0].equals(id))
                continue;
            Object[] row = new Object[columns.length];
            for (int k = 0; k < columns.length; k++)
                row[k] = columns[k].equals("_id") ? id : columns[k].equals("bucket_id") ? "1"
                        : columns[k].equals("bucket_display_name") ? "Camera" : columns[k].equals("_data") ? photos.get(i).getPath() : null;
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
