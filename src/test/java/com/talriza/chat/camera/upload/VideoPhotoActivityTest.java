/*
 * Covers VideoPhotoActivity, the media picker, with three phone states set through
 * PhoneMedia.hold. With one video, it reaches the picker through the "/main/upload" route, ticks
 * the thumbnail, presses Next and reads the AfUploadVideoInfo sent to PublishMediaActivity. With
 * one real JPEG and the gallery-add flag, it touches the photo on the photos tab and checks the
 * MP4 that FFmpeg writes to the crop directory. With nothing held, it checks the empty message and
 * the hidden selection bar. Tests run in name order: ARouter keeps the first Application of the
 * JVM, so the routed test must come first.
 */
package com.talriza.chat.camera.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.mobileffmpeg.Media;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.PhoneMedia;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.util.FileUtils2;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Job 1, the pick step: /main/upload lists the phone's videos, a pick goes on to /main/publish_media with a saved
 * cover; a photo picked to add to the gallery becomes a 3 s video; an empty phone says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
// the pick runs first: ARouter keeps the first Application of the JVM, and the pick navigates with it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideoPhotoActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        // Runs before every test, so each one sees a provider setup bound to its own fresh
        // Application.
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Sorted by name, "pickedVideo…" comes before "stillPhoto…" and "withoutMedia…", so this
     * routed test runs first, as the class ordering needs.
     */
    @Test
    public void pickedVideoGoesToPublishWithItsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        File video = new File(app.getExternalFilesDir(null), "beach.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Only the file's existence is needed; its size, length and first frame come from the
            // shadow retriever below.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The file and its 8000 ms duration are held as the phone's only video, so the grid should
        // list one item.
        PhoneMedia.hold(video, 8000, null);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // Gives a frame at time 0, so a frame grab for the cover has a 72x128 bitmap to return
        // instead of null.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));

        // The route is resolved with the application context, so Robolectric only records the
        // start. The activity is built from that recorded intent.
        ARouter.getInstance().build("/main/upload").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        VideoPhotoActivity activity = Robolectric.buildActivity(VideoPhotoActivity.class, started).setup().get();

        // The one-slot array lets the lambda store the grid. findViewById is repeated on each poll
        // because the list may not exist or have an adapter yet.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            grid[0] = activity.findViewById(R.id.recycler_view);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0
                    && grid[0].getChildCount() > 0;
        });
        // Exactly one item, matching the single held video, with no photos.
        assertEquals(1, grid[0].getAdapter().getItemCount());
        grid[0].getChildAt(0).findViewById(R.id.aliyun_draft_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Next label counts the picks, so "Next (1)" shows the thumbnail click ticked the
        // video.
        assertEquals("Next (1)", ((TextView) activity.findViewById(R.id.pick_photo_next)).getText().toString());
        activity.findViewById(R.id.pick_photo_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent publish = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishMediaActivity.class.getName(), publish.getComponent().getClassName());
        AfUploadVideoInfo info = (AfUploadVideoInfo) publish.getSerializableExtra("AfUploadVideoInfo");
        assertEquals(video.getPath(), info.videoFile);
        // creationType 2 marks this pick as coming from the picker, and time carries the held 8000
        // ms duration.
        assertEquals(2, info.creationType);
        assertEquals(8000, info.time);
        // The cover is written as a non-empty .jpg made from the registered frame; the path is the
        // failure message.
        assertTrue(info.picFile, info.picFile.endsWith(".jpg") && new File(info.picFile).length() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void stillPhotoAddedFromTheGalleryBecomesAVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        // Media.make runs FFmpeg to write a real 720x1280 green JPEG of one frame. The clip step
        // later reads real pixels from it.
        PhoneMedia.hold(null, 0, Media.make(app.getExternalFilesDir(null), "sunset.jpg",
                "-f", "lavfi", "-i", "color=c=green:size=720x1280", "-frames:v", "1"));
        // With gallery_add_media set, a picked photo is turned into a clip and the activity
        // finishes, instead of going on to publish.
        VideoPhotoActivity activity = Robolectric.buildActivity(VideoPhotoActivity.class,
                new Intent(app, VideoPhotoActivity.class).putExtra("gallery_add_media", true)).setup().get();
        activity.findViewById(R.id.tab_c).performClick();   // the photos tab
        View[] thumb = new View[1];
        // Only the thumbnail on the shown tab counts; grids of hidden tabs are skipped by the
        // visibility checks.
        waitFor(() -> (thumb[0] = shownThumbnail(activity.getWindow().getDecorView())) != null);
        ScreenText.touch(activity.getWindow().getDecorView(), thumb[0]);   // a finger on the photo picks it
        waitFor(activity::isFinishing);   // FFmpeg makes the clip

        // Counts MP4 files in FileUtils2.cropDir, so exactly one clip must have been made there.
        File[] made = new File(FileUtils2.cropDir).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, made.length);
        assertEquals("540x960", Media.size(made[0]));
        // A single still becomes a 3 s clip at 540x960; 0.3 s allows for encoder rounding.
        assertEquals(3.0, Media.duration(made[0]), 0.3);
    }

    @Test
    public void withoutMediaThePickerSaysNothingIsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        // Nothing is held, so the media query returns no videos and no photos.
        PhoneMedia.hold(null, 0, null);
        VideoPhotoActivity activity = Robolectric.buildActivity(VideoPhotoActivity.class,
                new Intent(app, VideoPhotoActivity.class)).setup().get();
        String none = app.getString(R.string.no_content);
        waitFor(() -> ScreenText.of(activity).contains(none));
        assertTrue(ScreenText.of(activity).toString(), ScreenText.of(activity).contains(none));
        // With nothing to pick, the bar of selected items stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.selected_layout).getVisibility());
    }

    /** The first thumbnail of the grid of the tab that is shown. */
    private static View shownThumbnail(View v) {
        // A view that is not VISIBLE cuts off its whole subtree, so thumbnails in hidden tabs are
        // never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // isShown checks every ancestor, and getGlobalVisibleRect is false when the view has no
        // area on screen. Together they exclude thumbnails that are laid out but scrolled or paged
        // out of sight.
        if (v.getId() == R.id.aliyun_draft_thumbnail && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        // A depth-first, pre-order walk, so the first match in child order is returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownThumbnail(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 100 rounds of a 100 ms sleep plus 100 ms of looper time, about 10 s. It returns
     * quietly on timeout, leaving the failure to the next assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
