/*
 * Runs the share-to-template flow twice on a 360x740 dp screen: once with a picture served through
 * another app's content link, and once with a plain file link. Each round sends the share intent
 * to the app's image target and walks LaunchActivity and home to the Create tab. It then presses
 * make and steps the maker, picker and crop screens by hand. Each activity result is fed back with
 * receiveResult, because Robolectric does not pass results between activities by itself. The round
 * then checks which slot the picker waits on, which path reaches the post screen, and that Use
 * after a cancelled post reopens the picker with that same path.
 */
package com.talriza.chat.system.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.PhoneMedia;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.camera.mv.MvMakeActivity;
import com.talriza.chat.camera.mv.MvPostActivity;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.widget.PickMediaView;
import com.talriza.chat.me.Screens;
import com.talriza.chat.ui.activity.image.ImageCropActivity;
import com.talriza.chat.ui.activity.image.ImageSelectActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * A picture shared from another app becomes the first photo of the Create tab's template, up to the post screen; in a
 * two-photo template the picker then waits on the second slot. The maker keeps what the picker hands back (a gallery
 * photo in place of the shared picture) for the next Use when the post screen is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp")
public class ShareImageToMvTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so no permission prompt stops the picker or the gallery reads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        Providers.start(app);
        // Set before every test, so each launch in the loop starts from the same launch state.
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
    }

    @Test
    public void sharedPictureFillsTheTemplatesFirstSlotUpToThePostScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two 720x1280 pictures of different colours, so their PNG bytes differ and the byte check
        // after the crop shows which one arrived.
        File red = picture(app, "red.png", Color.RED);
        File blue = picture(app, "blue.png", Color.BLUE);
        // the phone's gallery holds a photo, so the picker's grid has a cell to show
        PhoneMedia.hold(null, 0, picture(app, "gallery.png", Color.GREEN));
        // the sharing app hands the red one out through its own provider
        Uri redLink = Uri.parse("content://other.gallery/red.png");
        // Only redLink is registered with the shadow resolver; the blue file goes out as a file
        // link, so the two rounds cover both kinds of Uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(redLink, () -> open(red));
        // Round one shares redLink into the default template, and round two shares the blue file
        // into Festival; later branches compare references with redLink, which works because it is
        // this same object.
        for (Uri shared : new Uri[]{redLink, Uri.fromFile(blue)}) {
            // the share sheet offers the app's target that takes a picture
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared)
                    .setClassName(app, app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEND).setType("image/png"), 0)
                            .activityInfo.name);
            Screens.open(send);
            Screens.open(shadowOf(app).getNextStartedActivity());   // LaunchActivity, which starts home
            // The make label appearing on home shows that the Create tab has drawn.
            Activity home = Screens.open(shadowOf(app).getNextStartedActivity());
            Screens.settle(() -> ScreenText.of(home).contains(app.getString(R.string.create_make)));
            assertTrue(ScreenText.of(home).toString(), ScreenText.of(home).contains("[tab*] Create"));
            if (shared != redLink) {   // the Festival category's one template, with two photo slots
                Screens.tapText(home, "Festival");
                // The default category's "Heart frames" text going away shows that Festival has
                // replaced it.
                Screens.settle(() -> !ScreenText.of(home).contains("Heart frames"));
            }
            ScreenText.press(home.getWindow().getDecorView(), app.getString(R.string.create_make));
            Screens.idle();

            Activity maker = Screens.open(shadowOf(app).getNextStartedActivity());
            assertEquals(MvMakeActivity.class, maker.getClass());
            // the maker hands the picture to the picker, which goes straight to the crop
            Activity select = Screens.next(maker);
            assertEquals(ImageSelectActivity.class, select.getClass());
            Activity crop = Screens.next(select);
            assertEquals(ImageCropActivity.class, crop.getClass());
            // The crop screen gets the picture at a path of its own; matching bytes with the
            // source file show that the content came through unchanged, whichever link brought it.
            assertArrayEquals(Files.readAllBytes((shared == redLink ? red : blue).toPath()),
                    Files.readAllBytes(new File(crop.getIntent().getData().getPath()).toPath()));
            // OK is pressed only once the picture is drawn, so the crop has something to return.
            Screens.settle(() -> ((ImageView) crop.findViewById(R.id.src_pic)).getDrawable() != null);
            ScreenText.press(crop.getWindow().getDecorView(), app.getString(R.string._ok));
            Screens.settle(crop::isFinishing);
            // Results go back by hand in stack order, crop to picker and then picker to maker;
            // both use the picker's starting intent as the request.
            shadowOf(select).receiveResult(select.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
            shadowOf(maker).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            // The picker's returned path is what the maker is expected to put in the first slot.
            String cropped = shadowOf(select).getResultIntent().getData().getPath();

            // Use: the template's first slot holds the cropped picture and the picker (its slots handed over as the
            // system does) waits on the first empty slot (the first again when all are filled); Next opens the post
            // screen with the cropped picture, or a finger on the gallery's photo replaces it in the one-photo template
            Screens.settle(() -> maker.findViewById(R.id.mv_make_use).isEnabled());
            Screens.press(maker, R.id.mv_make_use);
            // Passed through handedOver, so the serializable extras are read back from a parcel as
            // new objects, the way a started screen receives them.
            Activity photos = Screens.open(handedOver(shadowOf(maker).getNextStartedActivityForResult().intent));
            assertEquals(cropped, ((MvMediaConfig) ((List<?>) photos.getIntent()
                    .getSerializableExtra("key_camera_mv_select_img_data")).get(0)).getMediaInfo().filePath);
            // Red round: the one-photo template has every slot filled, so the picker waits on slot
            // 0 again. Blue round: two slots with only the first filled, so it waits on slot 1.
            assertEquals(shared == redLink ? 0 : 1, ((PickMediaView) photos.findViewById(R.id.pick_v)).getSelectPosition());
            // In the red round a tap on the gallery photo replaces the cropped picture, so
            // PhoneMedia.photo's path is expected on the post screen; in the blue round Next sends
            // the cropped one.
            String sent = shared == redLink ? PhoneMedia.photo.getPath() : cropped;
            if (shared == redLink) {
                ViewGroup grid = photos.findViewById(R.id.recycler_view);
                Screens.settle(() -> grid.getChildCount() > 0);
                // The touch goes to the selection view of the grid's first cell, which exists only
                // once the grid has laid out a child.
                ScreenText.touch(photos.getWindow().getDecorView(), grid.getChildAt(0).findViewById(R.id.iv_selected));
            } else {
                ScreenText.press(photos.getWindow().getDecorView(), app.getString(R.string.ugc_record_next));
            }
            Screens.settle(photos::isFinishing);
            // The picker's result goes back to the maker, which then starts the post screen for a
            // result.
            shadowOf(maker).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
            Screens.idle();
            Intent post = shadowOf(maker).getNextStartedActivityForResult().intent;
            assertEquals(MvPostActivity.class.getName(), post.getComponent().getClassName());
            assertEquals(sent, ((List<?>) post.getSerializableExtra("source_list")).get(0));
            // the post screen is left without posting: Use opens the picker again on the slots just handed on
            shadowOf(maker).receiveResult(post, Activity.RESULT_CANCELED, null);
            Screens.press(maker, R.id.mv_make_use);
            assertEquals(sent, ((MvMediaConfig) ((List<?>) Screens.next(maker).getIntent()
                    .getSerializableExtra("key_camera_mv_select_img_data")).get(0)).getMediaInfo().filePath);
        }
    }

    /** The intent as the system hands it to the screen it starts: written to a parcel and read back. */
    private static Intent handedOver(Intent intent) {
        // The parcel is rewound to 0 after writing, because createFromParcel reads from the
        // current position.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static FileInputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A missing file means a broken setup, so it fails as an assertion; the supplier
            // lambda cannot throw a checked exception.
            throw new AssertionError(e);
        }
    }

    private static File picture(Application app, String name, int color) throws Exception {
        File picture = new File(app.getCacheDir(), name);
        // A 720x1280 ARGB bitmap filled with one colour; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap source = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        // try-with-resources closes the stream, so the file is complete before it is shared or
        // read back.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
