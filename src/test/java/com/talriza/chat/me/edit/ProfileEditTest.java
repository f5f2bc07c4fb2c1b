/*
 * Runs the profile editor and then the cover editor against BackendStandIn, with gallery picks
 * served by Gallery under the authority "test.gallery". picked writes a real JPEG and returns a
 * content URI whose path is the file's path. Gallery maps that URI back to the file both for the
 * _data column and for openFile. uploads counts the picture uploads the backend has recorded, so
 * the test can wait for the avatar upload before pressing done. me reads the saved profile to
 * check the name and the file URLs.
 */
package com.talriza.chat.me.edit;

import static com.talriza.chat.me.Screens.backend;
import static com.talriza.chat.me.Screens.idle;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.press;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.type;
import static com.talriza.chat.me.Screens.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.me.edit.cover.CoverEditorActivity;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The profile editor (new name and an avatar picked from the gallery, clipped, uploaded) and the cover editor. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileEditTest {

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /** The gallery app's content provider: a picture's row gives its file in the _data column. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored. Every query returns exactly one row, with
         * the URI's path as _data, so any reader of _data gets the absolute file path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[] {uri.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode is ignored and the file is always opened read-only; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Writes are not supported and do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picture in the gallery, as the picker hands it back. */
    static Intent picked(Application app, String name) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        // The picture is a 400 x 300 solid-colour image, saved as a JPEG at quality 90 in the
        // app's external files directory.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.parse("content://test.gallery" + f.getAbsolutePath()));
    }

    /** How many pictures the stand-in has been sent (create/file/upload). */
    static int uploads() {
        try (InputStream in = new URL(System.getProperty(BackendStandIn.PROPERTY) + "/_stub/requests").openStream()) {
            // The count is the number of quoted "create/file/upload" names in the request log. The
            // limit -1 keeps trailing empty parts, so two matches always give three parts and a
            // count of 2, even when the text ends with a match.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\"create/file/upload\"", -1).length - 1;
        } catch (Exception e) {
            // Wrapped unchecked so that uploads can be called inside a BooleanSupplier given to
            // settle.
            throw new IllegalStateException(e);
        }
    }

    static JsonObject me() throws Exception {
        // The id comes from UserPreferences, so this is meaningful only after a login.
        return backend("user/user-info/get?user_id=" + UserPreferences.getInstance().getMyUserId());
    }

    /** Chooses "gallery" on the picture-source sheet, then returns a picture to the screen that asked. */
    static void pickFromGallery(Activity screen, Application app, String name) throws Exception {
        settle(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The sheet's first entry is checked to be the gallery choice before it is pressed.
        assertEquals(app.getString(R.string.choose_form_gallery),
                ((android.widget.TextView) sheet.findViewById(R.id.tv_first)).getText().toString());
        press(sheet.getWindow().getDecorView(), sheet.findViewById(R.id.tv_first));
        settle(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery request is an implicit ACTION_GET_CONTENT intent, so it is never opened as a
        // screen. It is answered at once with the picture file as the result.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, picked(app, name));
    }

    @Test
    public void editNameAvatarAndCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered before any screen can query the picture URI.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The permissions are granted up front, so no permission request breaks into the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // Editing a profile needs a logged-in user; a visitor login gives one.
        visitorLogin(app);

        Activity editor = open(new Intent(app, ProfileEditorActivity.class));
        press(editor, R.id.civ_user_head);
        pickFromGallery(editor, app, "face.jpg");
        settle(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow clip = shadowOf(app).getLatestPopupWindow();
        View popup = clip.getContentView();
        // Save is pressed only once the picture view in the clip popup has been laid out.
        settle(() -> popup.findViewById(R.id.src_pic).getWidth() > 0);
        press(popup.getRootView(), popup.findViewById(R.id.btn_save));
        type(editor, R.id.et_name, "Ana");
        // The name is typed while the upload runs. The wait needs at least one recorded upload,
        // and idle lets the answer reach the screen before done is pressed.
        settle(() -> uploads() > 0);
        idle();
        press(editor, R.id.tv_done);
        settle(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals("Ana", me().get("name").getAsString());
        // The backend is asked again rather than trusting the screen; the avatar URL must point at
        // an uploaded file.
        assertTrue(me().get("avatar_url").getAsString().contains("/files/"));

        Activity host = open(new Intent(app, ProfileEditorActivity.class));
        CoverEditorActivity.start(host, "");
        // The cover editor is opened from the intent the host activity started.
        Activity cover = open(shadowOf(host).getNextStartedActivity());
        press(cover, R.id.cover_edit_change_btn);
        pickFromGallery(cover, app, "cover.jpg");
        // Activities built separately do not pass results to each other. So the crop screen's
        // result code and intent are handed back to the cover editor by hand.
        settle(() -> shadowOf(cover).peekNextStartedActivityForResult() != null);
        Intent cropIntent = shadowOf(cover).getNextStartedActivityForResult().intent;
        Activity crop = open(cropIntent);
        press(crop, R.id.cover_btn);
        // press idles after the touch, so the crop screen has already finished by this point.
        assertTrue(crop.isFinishing());
        shadowOf(cover).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The success toast is the sign that the cover upload finished; the background URL is
        // checked on the backend afterwards.
        settle(() -> app.getString(R.string.me_cover_edit_success_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me().get("me_page_background").getAsString().contains("/files/"));
    }
}
