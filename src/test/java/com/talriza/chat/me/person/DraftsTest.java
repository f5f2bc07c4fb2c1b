/*
 * Fills the upload store with one draft and one pending upload, opens the drafts screen and checks
 * that both titles are listed. It then confirms "delete all" and checks that the screen and the
 * store are both empty. The store is written through UploadVideoManager before the activity opens,
 * so the screen reads what stored() put there.
 */
package com.talriza.chat.me.person;

import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.me.person.draft.VideoUploadActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The drafts / pending uploads screen lists what the app's upload store holds, and empties it on "delete all". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DraftsTest {

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes 1024 zero bytes to a file in the app's files directory and builds an upload entry for
     * it. The entry is marked as a draft only when asked. putDraft stores both kinds, keyed by the
     * file's absolute path, so two calls with the same name replace the first entry.
     */
    static AfUploadVideoInfo stored(Application app, String name, String title, boolean draft) throws Exception {
        File video = new File(app.getFilesDir(), name);
        Files.write(video.toPath(), new byte[1024]);
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = video.getAbsolutePath();
        info.title = title;
        if (draft) {
            info.setAsDraft();
        }
        UploadVideoManager.getInstance().putDraft(info.videoFile, info);
        return info;
    }

    @Test
    public void listsDraftAndPendingUploadThenDeletesAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One entry is a draft and one is not, so the list must show both kinds.
        stored(app, "a.mp4", "Sunset walk", true);
        stored(app, "b.mp4", "Morning run", false);

        Activity drafts = open(new Intent(app, VideoUploadActivity.class));
        assertTrue(ScreenText.of(drafts).containsAll(java.util.List.of("Sunset walk", "Morning run")));
        // The toolbar action, which is "delete all", is visible only while the store holds
        // entries.
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.toolbar_action).getVisibility());

        tap(drafts, R.id.toolbar_action);
        // The tap shows the dialog at once, so it is read without waiting.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_all_drafts), ScreenText.of(confirm).get(0));
        // tv_right confirms the deletion.
        confirm.findViewById(R.id.tv_right).performClick();
        // Hiding the toolbar action is the sign that the delete is done, because it happens
        // asynchronously.
        settle(() -> drafts.findViewById(R.id.toolbar_action).getVisibility() == View.GONE);
        assertEquals(View.GONE, drafts.findViewById(R.id.toolbar_action).getVisibility());
        ArrayList<AfUploadVideoInfo> left = new ArrayList<>();
        // Reads back from the store itself, so the check does not rely only on what the screen
        // shows.
        UploadVideoManager.getInstance().collectPendingUploads(left);
        assertEquals(0, left.size());
        assertTrue(!ScreenText.of(drafts).contains("Sunset walk"));
    }
}
