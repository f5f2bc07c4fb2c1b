/*
 * Drives SpeedVideoCropActivity under Robolectric through its two confirm paths and checks what it
 * hands back. Each test registers metadata for the video path with ShadowMediaMetadataRetriever,
 * so the screen reads rotation, size and duration from these values instead of decoding the file.
 * It then builds the activity with the extras its caller would send, clicks the confirm view and
 * idles the main looper. The picked-video path returns the same file with its full range. The
 * player path starts from a real clip made by Media.video, waits for the re-encode, then checks
 * the new file and the intent sent to the publish screen.
 */
package com.talriza.chat.camera.recorder.activity.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;

import com.galviza.mobileffmpeg.Media;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.camera.upload.PublishMediaActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

/**
 * Job 4: the trim screen opened for a picked video hands the trimmed range back; opened from the player of a
 * phone video (key_from_type 2) it re-encodes the video to 540x960 and hands the new file on to the publish screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpeedVideoCropActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        // Runs before every test because Robolectric gives each test a fresh Application, so
        // anything Providers sets up on the previous one is gone.
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void confirmReturnsTheTrimmedVideo() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted through the shadow application up front, so any permission check the screen
        // makes is answered without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = app.getCacheDir() + "/picked.mp4";
        // Metadata is keyed by the exact path string, and this test never creates the file. The
        // screen therefore sees only these values: rotation 0, 720x1280, 8000 ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        MediaInfo info = new MediaInfo();
        info.filePath = path;
        // Kept equal to the 8000 ms metadata duration, so an untouched trim must come back as
        // start 0 and length 8000.
        info.duration = 8000;
        // The extras PickTabItem gives when a picked video is opened for trimming.
        Intent intent = new Intent(app, SpeedVideoCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_key_info", info);
        intent.putExtras(bundle);
        intent.putExtra("video_path", path);
        intent.putExtra("upload_video_param", new AfUploadVideoInfo());
        // setup() runs the full create, start, resume and visible sequence. The one-second idle
        // then lets delayed main-thread work, such as loading the clip's range, run before the
        // click.
        Activity crop = Robolectric.buildActivity(SpeedVideoCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // editor_select is the confirm control. Nothing moves the trim handles first, so the whole
        // clip is the selected range.
        crop.findViewById(R.id.editor_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        MediaInfo result = (MediaInfo) shadowOf(crop).getResultIntent().getSerializableExtra("cropvideo");
        assertEquals(path, result.filePath);
        // No trim gesture was made, so the range starts at 0 and ends at the full 8000 ms; the
        // file path is passed back unchanged.
        assertEquals(0, result.startTime);
        assertEquals(8000, result.duration);
    }

    @Test
    public void confirmFromThePlayerReencodesAndReturnsTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Unlike the first test, this path needs a real file because FFmpeg reads it. The clip is
        // 1920x1080 and 4 s long, which matches the 4000 ms duration registered below.
        File video = Media.video(app.getCacheDir(), "wide.mp4", "red", 1920, 1080, 4);
        String path = video.getPath();
        // Mirrors the real clip's properties: landscape 1920x1080 and 4000 ms, so the screen's own
        // reading agrees with what FFmpeg will see.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The extras LocalVideoPlayActivity gives when its video is chosen for upload.
        Intent intent = new Intent(app, SpeedVideoCropActivity.class)
                .putExtra("upload_video_param", new AfUploadVideoInfo())
                .putExtra("video_path", path)
                .putExtra("key_from_type", 2);
        Activity crop = Robolectric.buildActivity(SpeedVideoCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        crop.findViewById(R.id.editor_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-second idle above is not relied on for the encode. Media.await polls isFinishing
        // with a 60000 ms ceiling, and the activity finishes only after the new file is ready.
        Media.await(crop::isFinishing, 60000);   // FFmpeg re-encodes it

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        MediaInfo result = (MediaInfo) shadowOf(crop).getResultIntent().getSerializableExtra("cropvideo");
        // The path is the failure message. The output is a new file under FileUtils2.VIDEO_DIR,
        // not the input in the cache directory.
        assertTrue(result.filePath, result.filePath.startsWith(FileUtils2.VIDEO_DIR));
        // A landscape 1920x1080 input still comes out as portrait 540x960, so the output size does
        // not follow the source's orientation.
        assertEquals("540x960", Media.size(new File(result.filePath)));
        // The 0.3 s tolerance absorbs frame rounding in the encode; the 4 s source must keep its
        // length.
        assertEquals(4.0, Media.duration(new File(result.filePath)), 0.3);
        // and goes on to the publish screen in the upload info, with its start and length
        Intent publish = shadowOf(crop).getNextStartedActivity();
        // getNextStartedActivity returns the oldest start not yet read, so this is the first
        // activity the crop screen launched.
        assertEquals(PublishMediaActivity.class.getName(), publish.getComponent().getClassName());
        AfUploadVideoInfo info = (AfUploadVideoInfo) publish.getSerializableExtra("AfUploadVideoInfo");
        assertEquals(result.filePath, info.videoFile);
        assertEquals(0, info.m_start_time);
        // Start 0 and length 4000 ms match the registered duration, so the whole clip is handed to
        // the publish screen along with the re-encoded file.
        assertEquals(4000, info.m_during_time);
    }
}
