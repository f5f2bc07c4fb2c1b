/*
 * Checks the two ARouter share services. The /main/share handler sends a feed video's text and
 * link to WhatsApp, copies its link, and opens Facebook even without a cover picture. The
 * /main/share_dialog sheet sends a saved video file to WhatsApp through a chooser. The first test
 * registers a WhatsApp package and activity with the package manager before sharing, because the
 * handlers address the share intent to that package.
 */
package com.talriza.chat.recommend.popular.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IShareDialogService;
import com.lannetro.common.main.service.IShareService;
import com.lannetro.common.main.service.IVideoShareHandler;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Job 8: the share services /main/share (a feed video: WhatsApp, copy link) and /main/share_dialog (a saved video to WhatsApp). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareServicesTest {

    /**
     * Started once for the class so link-building and share requests have a server.
     */
    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void feedVideoGoesToWhatsAppAndItsLinkIsCopiedThenSavedVideoIsSharedFromTheSheet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WhatsApp is on the phone and takes shared texts and videos
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ComponentName send = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AfVideoInfo video = new AfVideoInfo();
        video.setAsMetaData("300000001");
        video.tips = "Rise and shine";

        // ARouter returns the service registered at this path; the cast follows the interface the
        // test expects there.
        IShareService shares = (IShareService) ARouter.getInstance().build("/main/share").navigation();
        IVideoShareHandler feedShare = shares.getShareHandlerFor(activity);
        feedShare.shareToWhatsApp(video, null);
        // The handler starts the send intent from the given activity, so it appears on that
        // activity's queue of started activities.
        Intent toWhatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        String text = toWhatsApp.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the video's tips and contains the link with the video's id.
        assertTrue(text, text.startsWith("Rise and shine") && text.contains("videoid=300000001"));

        feedShare.shareToCopyLink(video, null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the same link on the clipboard as the first item of the primary clip.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("videoid=300000001"));

        // the share sheet of a saved video (as the status player opens it): WhatsApp gets the file
        Fragment page = new Fragment();
        // A view-less fragment added by tag is enough as the sheet's host.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // The saved video lives in the app's external files directory; a few bytes are written so
        // the file exists and is not empty.
        File saved = new File(app.getExternalFilesDir(null), "status.mp4");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        IShareDialogService sheet = (IShareDialogService) ARouter.getInstance().build("/main/share_dialog").navigation();
        // The sheet is shown from the fragment with the file's path.
        sheet.showShareDialog(page, saved.getPath(), 2);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // the share targets, each with its word; the link and video actions (share_action) are hidden for a file
        List<String> words = ScreenText.of(dialog);
        assertTrue(words.toString(), words.containsAll(Arrays.asList("WhatsApp", "Facebook", "Instagram", "Cancel")));
        assertTrue(words.toString(), !words.contains("Copy link") && !words.contains("Report") && !words.contains("Download"));
        ScreenText.press(dialog.getWindow().getDecorView(), "WhatsApp");
        // Two seconds of looper time let the share, posted after the press, start its activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was shared", chooser);
        // The started activity is a chooser; the real send intent is inside it as EXTRA_INTENT,
        // addressed to WhatsApp with the file's Uri as EXTRA_STREAM.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
        assertNotNull(shared.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue("the sheet stays open after sharing", !dialog.isShowing());
    }

    /** A feed video with no cover picture is still shared to Facebook. */
    @Test
    public void feedVideoLackingCoverOpensFacebook() {
        // The Facebook share is only expected to start when the app holds INTERNET.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Only the id is set, so the video has no tips and no cover picture.
        AfVideoInfo video = new AfVideoInfo();
        video.setAsMetaData("300000001");
        IShareService shares = (IShareService) ARouter.getInstance().build("/main/share").navigation();
        // This handler is built from a fragment, unlike getShareHandlerFor in the first test, and
        // starts from the fragment's activity.
        shares.getShareHandler(page).shareToFacebook(video, null);
        Intent toFacebook = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was shared", toFacebook);
        // The share goes to Facebook's own activity by component class name.
        assertEquals("com.facebook.FacebookActivity", toFacebook.getComponent().getClassName());
    }
}
