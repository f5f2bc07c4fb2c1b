/*
 * Runs the album-cover flow from picking a phone photo to the cover event. A JPEG written to
 * external files is registered as the phone's only photo with PhoneMedia.hold, and
 * CoverAlbumActivity lists it. A click starts ImageCropActivity for a result; Robolectric does not
 * launch that, so the test builds it from the captured intent, confirms the crop and feeds the
 * result back. The test object registers on the default EventBus, so onEventMainThread catches the
 * CoverFinishEvent and the file it names can be checked. waitFor polls with real sleeps and looper
 * idling, because the grid and the crop image fill in asynchronously.
 */
package com.talriza.chat.camera.recorder.activity.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.PhoneMedia;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.camera.recorder.event.CoverFinishEvent;
import com.talriza.chat.ui.activity.image.ImageCropActivity;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 4, the cover from the album: a photo of the phone is picked, cropped, and handed on as the cover. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoverAlbumActivityTest {

    /**
     * Null until the CoverFinishEvent arrives; the test asserts it was set after the crop result
     * is delivered.
     */
    CoverFinishEvent finished;

    /**
     * The greenrobot EventBus used here finds handlers by the onEventMainThread name, so this
     * method must stay public and keep its name. It is delivered on the main thread, which the
     * looper idles run.
     */
    public void onEventMainThread(CoverFinishEvent event) {
        finished = event;
    }

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void photoPickedFromAlbumIsCroppedIntoTheCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        File photo = new File(app.getExternalFilesDir(null), "sunset.jpg");
        // 360x640 matches the 720x1280 target's 9:16 shape; the solid colour gives the JPEG real
        // content to compress.
        Bitmap picture = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(250, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only the photo argument is set, so the album grid should hold exactly one item.
        PhoneMedia.hold(null, 0, photo);
        // Registered before the album starts, so an event posted at any point in the flow reaches
        // finished.
        EventBus.getDefault().register(this);

        // The width and height extras, 720 by 1280, are the size the album screen is asked to
        // produce the cover for.
        Intent start = new Intent(app, CoverAlbumActivity.class).putExtra("width", 720).putExtra("height", 1280);
        CoverAlbumActivity album = Robolectric.buildActivity(CoverAlbumActivity.class, start).setup().get();
        RecyclerView grid = album.findViewById(R.id.cover_edit_recycler_view);
        // Both checks are needed: items in the adapter alone do not mean a child view is bound,
        // and getChildAt(0) needs one.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.aliyun_draft_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The album starts the cropper for a result. The captured intent is needed twice: to build
        // the cropper and to route its result back.
        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // The crop view gets a drawable only once the photo has loaded; confirming before that
        // would leave nothing to crop.
        waitFor(() -> ((ImageView) cropper.findViewById(R.id.src_pic)).getDrawable() != null);
        cropper.findViewById(R.id.common_title_right).performClick();
        waitFor(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // receiveResult matches the captured request intent and calls the album's onActivityResult
        // with the cropper's result. The idle then lets the album finish and post the event.
        shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());
        assertNotNull("no cover handed on", finished);
        File cover = new File(finished.mFilePath);
        assertTrue(cover.getPath(), cover.getName().endsWith(".jpg") && cover.length() > 0);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs at most 100 rounds of a 100 ms sleep plus 100 ms of looper time, about 10 s. It returns
     * quietly on timeout, so the assertions that follow report the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
