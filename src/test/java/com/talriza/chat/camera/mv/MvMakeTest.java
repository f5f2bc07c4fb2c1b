/*
 * Exercises the MV template flow under Robolectric, building each next screen from the intent the
 * previous one started. The first test goes from the upload route through the media picker into
 * the Create tab and filters by category. It then opens the maker, waits for its downloads, and
 * passes the slot photo through MvPhotoActivity to MvPostActivity, where composing ends in the
 * expected failure. The other tests check the picker's slot-order rule, and the bundled templates
 * shown when the backend address points where nothing answers. processStart grants storage and
 * image permissions before the providers run.
 */
package com.talriza.chat.camera.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.mobileffmpeg.Media;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.widget.MvModelView;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.PhoneMedia;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.selectmedia.MvPhotoActivity;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.me.Screens;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The MV maker: a template of the Create tab is downloaded and unpacked, its photo slot filled with the photo chosen
 * in the media picker ("Use template"), and the post screen renders it (as far as Robolectric goes: up to the encoder). With the backend down the Create
 * tab shows the templates bundled with the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
// the maker runs first: ARouter keeps the first Application of the JVM, and the template opens through it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MvMakeTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the providers start, so the pickers can read the photo that PhoneMedia
        // holds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        Providers.start(app);
    }

    /**
     * Polls up to 150 rounds, each sleeping 100 ms and advancing the main looper 100 ms, so about
     * 15 s in all. It returns silently on timeout, so callers assert the condition again
     * afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The Create tab's list, once it shows templates. */
    private static List<MvModelView> templates(HomeTabActivity home) throws InterruptedException {
        // Filled inside the condition, so the last collection seen is what gets returned.
        List<MvModelView> shown = new ArrayList<>();
        waitFor(() -> {
            AfRecyclerView list = home.findViewById(R.id.rv_create_item);
            // Cleared each round, so views from an earlier layout pass are not counted again.
            shown.clear();
            collect(list, shown);
            return !shown.isEmpty();
        });
        // After a timeout this is an empty list rather than a failure.
        return shown;
    }

    /** The first view of the id that is on screen. */
    private static View shown(View v, int id) {
        // A view counts only if it and all its ancestors are shown and part of it lies on screen,
        // so an off-screen item in a scrolled list is skipped.
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        // Depth-first over children in order, so the first match in layout order wins; for a view
        // that is not a ViewGroup, the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<MvModelView> out) {
        // A visible MvModelView is added without descending into it, so a template view is never
        // counted through its own children.
        if (v instanceof MvModelView && v.getVisibility() == View.VISIBLE) {
            out.add((MvModelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void createTabTemplateGoesThroughThePickerToThePostScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Media.make runs the ffmpeg-style arguments to write a single green 720x1280 frame as
        // me.jpg in the app's external files dir.
        File photo = Media.make(app.getExternalFilesDir(null), "me.jpg", "-f", "lavfi", "-i", "color=c=green:size=720x1280",
                "-frames:v", "1");
        // Makes the photo visible to the media picker as the phone's media.
        PhoneMedia.hold(null, 0, photo);
        // the media picker: a finger picks the photo and presses "Use template", which opens the Create tab with it
        ARouter.getInstance().build("/main/upload").navigation(app);
        VideoPhotoActivity album = Robolectric.buildActivity(VideoPhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View decor = album.getWindow().getDecorView();
        ScreenText.press(decor, app.getString(R.string.pick_photos));   // the photos tab
        View[] thumb = new View[1];
        // The thumbnail appears once the photos tab has loaded; the array lets the condition keep
        // the view it found.
        waitFor(() -> (thumb[0] = shown(decor, R.id.aliyun_draft_thumbnail)) != null);
        ScreenText.touch(decor, thumb[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenText.press(decor, app.getString(R.string.use_mv_template));
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the intent that pressing Use template started.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        templates(home);
        // Heart frames must be listed before any category is picked; on failure the message prints
        // all the screen's text.
        assertTrue(ScreenText.of(home).toString(), ScreenText.of(home).contains("Heart frames"));
        // a finger on the category tab "Love" (48 dp each way) lists its one template
        View love = ((RecyclerView) home.findViewById(R.id.rv_create_tab)).findViewHolderForAdapterPosition(1).itemView;
        float dp = love.getResources().getDisplayMetrics().density;
        // Sizes are divided by density so the 48 dp minimum holds at any screen density; the
        // message shows the measured dp size, for example 40.0 x 48.0.
        assertTrue(love.getWidth() / dp + " x " + love.getHeight() / dp, love.getWidth() >= 48 * dp && love.getHeight() >= 48 * dp);
        ScreenText.touch(home.getWindow().getDecorView(), love);
        // Waits for the other category's template to leave the list, then checks both that it is
        // gone and that the Love template stayed.
        waitFor(() -> !ScreenText.of(home).contains("Festival lights"));
        assertTrue(ScreenText.of(home).toString(), ScreenText.of(home).contains("Heart frames")
                && !ScreenText.of(home).contains("Festival lights"));
        ScreenText.press(home.getWindow().getDecorView(), app.getString(R.string.create_make));   // the first template's
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The started activity must be the maker, and its template detail must carry the chosen
        // title.
        assertEquals(MvMakeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Heart frames", ((MvDetailInfo) open.getSerializableExtra("mvInfo")).getTitle());

        // both zips are downloaded and unpacked: the template's slots and folder are known
        Activity maker = Robolectric.buildActivity(MvMakeActivity.class, open).setup().get();
        View use = maker.findViewById(R.id.mv_make_use);
        // Use stays disabled until the downloads are done; the next assertion fails if the wait
        // timed out.
        waitFor(use::isEnabled);
        assertTrue(use.isEnabled());
        use.performClick();

        // The maker starts the picker for a result; the recorded start holds the intent
        // MvPhotoActivity is built from.
        Intent pick = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(MvPhotoActivity.class.getName(), pick.getComponent().getClassName());
        MvPhotoActivity picker = Robolectric.buildActivity(MvPhotoActivity.class, pick).setup().get();
        // The prompt's count equals the template's slot count, which is one here.
        assertTrue(ScreenText.of(picker).toString(), ScreenText.of(picker).contains("Pick 1 photos"));
        // the one slot already holds the chosen photo: Next takes it
        MvMediaConfig slot = (MvMediaConfig) ((List<?>) pick.getSerializableExtra("key_camera_mv_select_img_data")).get(0);
        assertEquals(photo.getPath(), slot.getMediaInfo().filePath);
        ScreenText.press(picker.getWindow().getDecorView(), app.getString(R.string.ugc_record_next));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results back by itself, so the picker's result code and intent
        // are handed to the maker as onActivityResult would receive them.
        shadowOf(maker).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The maker answers the result by starting the post screen, again for a result.
        Intent post = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(MvPostActivity.class.getName(), post.getComponent().getClassName());
        // The source list holds file paths, and the first is the chosen photo.
        assertEquals(photo.getPath(), ((List<?>) post.getSerializableExtra("source_list")).get(0));
        // the picker's upload info goes on (the maker would make its own, of the template's size)
        assertEquals(0, ((AfUploadVideoInfo) post.getSerializableExtra("uploadInfo")).width);
        MvDetailInfo mv = (MvDetailInfo) post.getSerializableExtra("mvInfo");
        // The template's resource folder must already hold merge.mp4 from the unpacked download.
        assertTrue(new File(mv.getResPath(), "merge.mp4").isFile());
        // The recorder reads the template's animation and music and starts the encoder; drawing into it needs the
        // device's EGL (error -5), so the screen says the video could not be made.
        Activity posting = Robolectric.buildActivity(MvPostActivity.class, post).setup().get();
        // The screen finishes itself after the failure; the toast and the mv log line then show
        // why.
        waitFor(posting::isFinishing);
        assertTrue(ShadowToast.showedToast("Could not make the video"));
        assertTrue(ShadowLog.getLogsForTag("mv").toString(),
                ShadowLog.getLogsForTag("mv").stream().anyMatch(l -> l.msg.equals("compose onFailed:-5")));
    }

    @Test
    public void pickerRefusesASlotPastTheFirstEmptyOneAndKeepsItsFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three empty slots stand for a three-photo template; only the first is filled, with a
        // MediaInfo and its selectable copy.
        List<MvMediaConfig> slots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            slots.add(new MvMediaConfig());
        }
        MediaInfo first = new MediaInfo();
        first.filePath = "/sdcard/first.jpg";
        slots.get(0).setMediaInfo(first);
        slots.get(0).setImageInfo(new SelectableMedia(first));
        // the picker of a three-photo template opens on its second slot, the first empty one
        MvPhotoActivity picker = Robolectric.buildActivity(MvPhotoActivity.class, MvPhotoActivity.createIntent(app, slots, 1)).setup().get();
        ViewGroup strip = picker.findViewById(R.id.recycler_view_selected);
        // Tapping the tile labelled 3 tries to fill the third slot while the second is still
        // empty.
        Screens.tapText(picker, "3");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.select_photo_order)));
        // The selection frame stays on the second slot, the current one, and does not move to the
        // third.
        assertTrue(strip.getChildAt(1).findViewById(R.id.v_mv_pick_selected).isShown());
        assertTrue(!strip.getChildAt(2).findViewById(R.id.v_mv_pick_selected).isShown());
    }

    @Test
    public void offlineCreateTabShowsTheBundledTemplates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String backend = System.getProperty(BackendStandIn.PROPERTY);
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:9");   // nothing answers there
        try {
            HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class,
                    new Intent(app, HomeTabActivity.class).putExtra("home_type", 3)).setup().get();
            List<MvModelView> shown = templates(home);
            // Exactly one bundled template is expected.
            assertEquals(1, shown.size());
            assertTrue(ScreenText.of(home).toString(), ScreenText.of(home).contains("Photo frame"));
            // The adapter's data is read directly to reach the model behind the template view and
            // its local paths.
            ItemClickAdapter<?, ?, ?> adapter = (ItemClickAdapter<?, ?, ?>) ((AfRecyclerView) home.findViewById(R.id.rv_create_item)).getAdapter();
            MvModel bundled = (MvModel) ((List<?>) adapter.getData()).get(0);
            // A bundled template's cover is a local file, not a remote address.
            assertTrue(new File(bundled.getCoverPictureUrl()).isFile());
            // what the maker reads: the template's slots and its folder
            assertTrue(new File(bundled.getUiZipLocalPath(), "MVSources.json").isFile());
            assertTrue(new File(bundled.getResourceLocalPath(), "data.json").isFile());
        } finally {
            System.setProperty(BackendStandIn.PROPERTY, backend);
        }
    }
}
