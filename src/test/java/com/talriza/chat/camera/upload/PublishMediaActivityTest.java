/*
 * Exercises PublishMediaActivity as the publish step of an upload. publishScreen signs a user in
 * through StandInRequests, writes a small file used as both video and cover, and navigates the
 * "/main/publish_media" route. It then builds the activity from the intent Robolectric recorded.
 * The first test picks "Only me" in the audience dialog, types a title with a tag, waits for the
 * tag suggestion, ticks save-to-phone and posts. It then drains started services to find the
 * upload queue's intent and checks the AfUploadVideoInfo it carries. The second test checks the
 * 30-character cap on a tag when text is inserted into it.
 */
package com.talriza.chat.camera.upload;

import static com.talriza.chat.me.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Publish step of job 1: title with #tags from create/hashtag/list, who can see it, save to phone, dedupe check,
 * hand-off to the upload queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp")
public class PublishMediaActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /** Signs Asha in and opens the publish screen through its route with a recorded video. */
    private static PublishMediaActivity publishScreen(Application app) throws Exception {
        // The sign-in comes first, so the screen starts with a logged-in session for its backend
        // calls.
        StandInRequests.emailLogin("asha@mail.example", "seedasha1");
        File video = new File(app.getCacheDir(), "work.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = video.getPath();
        // The cover path points at the same file as the video; the screen only needs both paths
        // set.
        info.picFile = video.getPath();
        // Navigating with the application context only records the start in Robolectric. The next
        // started activity is the intent ARouter built, with the info attached under
        // "AfUploadVideoInfo".
        ARouter.getInstance().build("/main/publish_media").withSerializable("AfUploadVideoInfo", info).navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PublishMediaActivity.class, started).setup().get();
    }

    @Test
    public void publishSendsTitleWithTagsToUploadQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PublishMediaActivity activity = publishScreen(app);

        // who can see it: only me
        press(activity, R.id.camera_publish_permission_container);
        // The audience picker is a DialogFragment shown under the "PublishAuthDialog" tag. Its
        // dialog has its own window, so the press targets that decor view.
        Dialog who = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PublishAuthDialog")).getDialog();
        press(who.getWindow().getDecorView(), who.findViewById(R.id.camera_dialog_auth_me_container));
        assertEquals("Only me", ((TextView) activity.findViewById(R.id.camera_publish_permission_content)).getText().toString());

        EditText title = activity.findViewById(R.id.publish_title);
        // The text is appended one character at a time, so every change listener on the title sees
        // each step as typing would. The suggestion lookup starts once text follows '#'.
        for (char c : "Sunrise #lo".toCharArray()) {
            title.append(String.valueOf(c));
        }
        // The suggestion list shows the stand-in's tag that matches what is typed after '#'.
        waitFor(() -> ScreenText.of(activity).contains("#love"));
        assertTrue(ScreenText.of(activity).toString(), ScreenText.of(activity).contains("#love"));

        // a finger on the "Save to phone" words ticks its box
        ScreenText.press(activity.getWindow().getDecorView(), app.getString(R.string.save_to_phone));
        press(activity, R.id.publish_post_btn);
        // The dedupe check (create/file/check) passed, so the work went to the upload queue. The app's SDKs
        // start services of their own (the advertising id service): the queue's is the one with a component.
        Intent[] queued = new Intent[1];
        // Every queued service start is drained on each poll. Only the last one with an explicit
        // component is kept, so starts made by other SDKs without a component are ignored.
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                queued[0] = next.getComponent() != null ? next : queued[0];
            }
            return queued[0] != null;
        });
        Intent upload = queued[0];
        assertEquals("com.talriza.chat.data.FileTransportIntentService", upload.getComponent().getClassName());
        AfUploadVideoInfo sent = (AfUploadVideoInfo) upload.getSerializableExtra("com.talriza.chat.ui.extra.video.info");
        // The title keeps the '#' text as typed, while the tag list holds the name without '#':
        // "Sunrise #lo" gives the tag "lo".
        assertEquals("Sunrise #lo", sent.title);
        assertEquals("lo", sent.hashTags.get(0).getName());
        // Visibility 1 is the value the "Only me" choice made earlier produces.
        assertEquals(1, sent.getVisibility());
        assertEquals(0, sent.postSaveType);   // saved to the phone too
    }

    @Test
    public void lettersTypedIntoALongTagKeepItAtThirtyCharacters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PublishMediaActivity activity = publishScreen(app);

        EditText title = activity.findViewById(R.id.publish_title);
        // setText here is not a character-by-character insert, so the cap is tested only by the
        // later insert. The starting text is '#' plus 29 letters, one below the 30-character
        // limit.
        title.setText("#abcdefghijklmnopqrstuvwxyzabc");   // 29 characters after '#'
        // Three letters pasted into the middle of the tag: only the first still fits.
        title.getText().insert(10, "XYZ");
        // Inserting "XYZ" at index 10 lands before 'j'. With 29 letters already after '#', only
        // "X" fits, making 30, and "YZ" is dropped.
        assertEquals("#abcdefghiXjklmnopqrstuvwxyzabc", title.getText().toString());
    }

    /**
     * Unlike the other tests' version, this one ends with a full idle, so work queued by the final
     * round runs before the assertions, whether the condition was met or the 100 rounds ran out.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
