package com.talriza.chat.ui.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.PhoneMedia;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.selectmedia.MvImageCropActivity;
import com.talriza.chat.me.Screens;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The croppers: a picture chosen in the gallery is cut to the size asked for and handed back as a file; the picker page
 * that leads to the crop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImageCropActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /** On a phone: OK, below the status bar, is a finger's size. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void confirmWritesCroppedPictureAndReturnsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = picture(app, 800, 1200, Color.RED);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropActivity.startCrop(host, Uri.fromFile(picture), 7, 540, 960);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, started).setup().get();
        waitFor(() -> ((ImageView) crop.findViewById(R.id.src_pic)).getDrawable() != null);
        ScreenText.press(crop.getWindow().getDecorView(), app.getString(R.string._ok));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(540, result.getIntExtra("cropWidth", 0));
        File out = new File(result.getData().getPath());
        assertTrue(out.getPath(), out.isFile() && out.getName().endsWith("_mv.jpg"));
        assertNotNull(BitmapFactory.decodeFile(out.getPath()));
    }

    /** The MV photo cropper on a phone: OK, below the status bar, is a finger's size and hands the filled slot back. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void mvPhotoCropOkIsFingerSized() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = picture(app, 720, 1280, Color.BLUE);
        MediaInfo media = new MediaInfo();
        media.filePath = picture.getPath();
        media.mimeType = "image/png";
        MvMediaConfig slot = new MvMediaConfig();
        slot.setW(720);
        slot.setH(1280);
        slot.setCrop(1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MvImageCropActivity.startForResult(host, new SelectableMedia(media), 1, slot);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        MvImageCropActivity crop = Robolectric.buildActivity(MvImageCropActivity.class, started).setup().get();
        waitFor(() -> ((ImageView) crop.findViewById(R.id.src_pic)).getDrawable() != null);
        ScreenText.press(crop.getWindow().getDecorView(), app.getString(R.string._ok));
        waitFor(crop::isFinishing);

        assertTrue(crop.isFinishing());
        MvMediaConfig filled = (MvMediaConfig) shadowOf(crop).getResultIntent().getSerializableExtra("intent_key_crop_image_config");
        assertTrue(new File(filled.getMediaInfo().filePath).isFile());
    }

    /** The picker page on a phone: its title shows, and Back (a finger's size) closes it without a picture. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void pickerPageShowsItsTitleAndBackClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelectActivity.start(host, 544, 960, 12, "", "", null, 0);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenText.of(picker).toString(), ScreenText.of(picker).contains(app.getString(R.string.pick_photo)));
        ArrayList<View> back = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(back, app.getString(R.string.back),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Screens.press(picker.getWindow().getDecorView(), back.get(0));
        waitFor(picker::isFinishing);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** The picker page recreated from its saved state (the app's process ended meanwhile) still crops to the size asked for. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void recreatedPickerCropsToTheSizeAskedFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        PhoneMedia.hold(null, 0, picture(app, 800, 1200, Color.RED));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelectActivity.start(host, 720, 1280, 12, "", "", null, 0);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, started).setup().recreate().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() > 0);
        ScreenText.touch(picker.getWindow().getDecorView(), grid.getChildAt(0).findViewById(R.id.image));
        shadowOf(Looper.getMainLooper()).idle();

        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(720, crop.getIntExtra("cropWidth", 0));
        assertEquals(1280, crop.getIntExtra("cropHeight", 0));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A picture in the gallery: a PNG of one colour. */
    private static File picture(Application app, int width, int height, int color) throws Exception {
        File picture = new File(app.getCacheDir(), "gallery.png");
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
