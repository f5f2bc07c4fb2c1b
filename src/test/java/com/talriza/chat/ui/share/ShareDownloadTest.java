package com.talriza.chat.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lannetro.download.util.DownloadPaths;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 7: the share sheet's Instagram target downloads the file (progress dialog) and shares it through the FileProvider, as it does a saved status. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareDownloadTest {

    private static String backend;

    @BeforeClass
    public static void backend() {
        backend = BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void instagramDownloadsTheCoverThenSharesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName insta = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(insta);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(insta, send);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String cover = backend + "/h5/About.html";   // any file the backend serves
        ShareDialogFragment sheet = ShareDialogFragment.newInstance(
                "{\"title\":\"My clip\",\"pictureUrl\":\"" + cover + "\",\"shareUrl\":\"https://video.example/share/c7\"}", 9);
        sheet.show(activity.getSupportFragmentManager(), "ShareTargetFragment");
        shadowOf(Looper.getMainLooper()).idle();
        sheet.getView().findViewById(R.id.share_instagram).performClick();
        Intent[] sent = new Intent[1];
        StandInRequests.waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(insta, sent[0].getComponent());
        assertEquals("My clip", sent[0].getStringExtra(Intent.EXTRA_TEXT));
        Uri file = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lannetro.status.fileprovider", file.getAuthority());
        assertTrue(file.getPath(), file.getPath().startsWith("/external_files/downloads/"));
        File saved = new File(app.getExternalFilesDir(null), file.getPath().substring("/external_files/".length()));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("</html>"));

        // a saved status (in the download directory) goes through the FileProvider too, so the receiving app can open it
        File status = new File(DownloadPaths.INSTANCE.buildDatedPath("/Whatsapp/") + "status.jpg");
        status.getParentFile().mkdirs();
        Files.write(status.toPath(), new byte[]{1});
        assertTrue(ShareManager.getInstance().startShareIntent(activity, null, status, "com.instagram.android", null, 1));
        file = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lannetro.status.fileprovider", file.getAuthority());
        assertTrue(file.getPath(), file.getPath().startsWith("/external/Download/vstatus/") && file.getPath().endsWith("/Whatsapp/status.jpg"));
    }
}
