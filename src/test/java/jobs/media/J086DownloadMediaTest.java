package jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.downloader.DownloadService;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.view.MediaSearchItemFragment;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J086: a song another account uploaded is downloaded for offline use: the download queue hands
 * it to the download service, which fetches the file from the media server (the bytes the other
 * account uploaded) and tells in its notification that the download is complete.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J086DownloadMediaTest {
    @Rule public SignedIn me = new SignedIn("J086").first(jobs.feed.Routes::ownPost);

    @Test
    public void downloadASong() throws Exception {
        Other.framesByClock();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] song = new byte[40000];
        new java.util.Random(7).nextBytes(song);
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", Other.upload(me.server, song, false));
            Activity search = Other.mediaSearch(me);
            Other.searchFor(me.launcher, search, "fog");
            me.launcher.until("the results", 10000, () -> Other.texts(search.findViewById(R.id.search_recyclerView)).contains("Fog Horn"));
            me.launcher.tap(((TabLayout) search.findViewById(R.id.mediaSearchTabLayout)).getTabAt(1).view);
            me.launcher.until("the song on the songs tab", 10000, () -> Other.wholly(download(search)));
            me.launcher.tap(download(search));
            me.launcher.until("the download menu", 5000, () -> Other.inDialogs("Download to new album") != null);
            me.launcher.tap(Other.inDialogs("Download to new album"));
            me.launcher.until("the album's name asked", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput) != null);
            Dialog name = ShadowDialog.getLatestDialog();
            me.launcher.type(name.findViewById(R.id.editTextDialogUserInput), "Offline");
            me.launcher.tap(name.findViewById(R.id.dialogOkBtn));

            // the queue hands the song to the download service (the system would start it)
            Intent[] asked = new Intent[1];
            me.launcher.until("the download service asked for", 10000, () -> (asked[0] = Launcher.nextAppService()) != null);
            Intent add = asked[0];
            Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1);
            MediaDTO queued = DownloadManager.getInstance().getOfflineMediaMap().get(add.getStringExtra("extAddedStrmPth"));
            File file = new File(queued.getDowloadedLocalFilePath());
            me.launcher.until("the downloaded file", 15000, () -> file.length() == song.length);
            assertArrayEquals(song, Files.readAllBytes(file.toPath()));
            // the download's notification tells it is done
            me.launcher.until("the notification of the finished download", 10000, () -> note("Fog Horn") != null
                    && String.valueOf(note("Fog Horn").extras.getCharSequence(Notification.EXTRA_TEXT)).contains("completed"));
        }
    }

    /** The app's notification with this title (null when none). */
    private static Notification note(String title) {
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                return n;
        return null;
    }

    private static View download(Activity search) {
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments())
            if (f instanceof MediaSearchItemFragment && f.getView() != null)
                return Other.inRow(f.getView().findViewById(R.id.search_recyclerView), "Fog Horn", R.id.mediaDownloadLayoutRL);
        return null;
    }
}
