package jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.ringagent.R;
import com.lantazo.studio.activity.CreateVideoActivity;
import com.lantazo.studio.activity.ShareActivity;
import com.lantazo.utils.ServerUrls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import server.BannerHandlers;
import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J090: the studio, opened from a banner (type 1) that the staff put up on the store's home,
 * records a video with the device's camera app (played here by the test), hands the recording, copied into the studio folder, to the share screen; sharing uploads it (HTTP),
 * posts it (177) and offers the link to the posted video to the Facebook app.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J090StudioVideoTest {
    @Rule public SignedIn me = new SignedIn("J090").first(jobs.feed.Routes::ownPost);

    @Test
    public void recordAndShareAVideo() throws Exception {
        // the device: a memory card, a camera app that records videos, the Facebook app, the media store
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        installed(new ComponentName("com.example.camera", "com.example.camera.Record"), MediaStore.ACTION_VIDEO_CAPTURE, null);
        installed(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"), Intent.ACTION_SEND, "text/plain");
        Robolectric.setupContentProvider(Studio.DeviceMedia.class, MediaStore.AUTHORITY);

        shadowOf(me.home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        BannerHandlers.operatorBanner(me.server, 3, 1, 0, "Make a video", "");
        jobs.money.Wallet.banner(me);
        Activity studio = me.launcher.untilShown(CreateVideoActivity.class.getName(), 10000);
        ViewGroup root = (ViewGroup) ((ViewGroup) studio.findViewById(android.R.id.content)).getChildAt(0);
        me.launcher.tap(root.getChildAt(root.getChildCount() - 1));   // "Next": record
        // the camera app answers the record request that the tap started (receiveResult fails for a request never made)
        Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        byte[] video = "a recorded clip".getBytes();
        File recorded = new File(studio.getCacheDir(), "clip.mp4");
        Files.write(recorded.toPath(), video);
        shadowOf(studio).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

        Activity share = me.launcher.untilShown(ShareActivity.class.getName(), 10000);
        String path = share.getIntent().getStringExtra(ShareActivity.videoPathExtraKey);
        assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        me.launcher.tap(share.findViewById(R.id.all_share));
        Intent[] upload = new Intent[1];
        me.launcher.until("the upload", 10000, () -> (upload[0] = Launcher.nextAppService()) != null);
        Robolectric.buildIntentService(ImageUploaderService.class, upload[0]).create().handleIntent();
        Intent chooser = Studio.untilStarted(share, Intent.ACTION_CHOOSER, 10000);
        Intent toFacebook = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", toFacebook.getPackage());
        assertTrue(toFacebook.getStringExtra(Intent.EXTRA_TEXT), toFacebook.getStringExtra(Intent.EXTRA_TEXT).startsWith(ServerUrls.getWebUrl() + "player/embed?id="));
    }

    private void installed(ComponentName app, String action, String type) throws Exception {
        shadowOf(me.home.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null)
            filter.addDataType(type);
        shadowOf(me.home.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
