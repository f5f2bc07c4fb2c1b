/*
 * Builds real videos with ffmpeg, optionally tagged with a display rotation. It then loads
 * Robolectric's metadata retriever with the width, height and rotation that ffprobe reads back, so
 * needCrop sees the values a device would report. The tests check needCrop's three answers: crop
 * needed, crop not needed, and file missing.
 */
package com.galviza.mobileffmpeg;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galviza.LannetroTranscoder;
import com.talriza.chat.base.util.AutoPlayStrings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * needCrop as SpeedVideoCropActivity asks it. The device's metadata reader is fed with what ffprobe
 * reads from videos the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class NeedCropTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String imported(int w, int h, int rotate) throws Exception {
        // A 1 s blue clip named after its size; a rotation of 0 keeps this plain file.
        File plain = Media.video(tmp.getRoot(), w + "x" + h + ".mp4", "blue", w, h, 1);
        File f = plain;
        if (rotate != 0) {
            try { // ffmpeg 7 and later
                f = Media.make(tmp.getRoot(), "rot" + rotate + ".mp4", "-display_rotation", String.valueOf(rotate),
                        "-i", plain.getPath(), "-c", "copy");
            } catch (AssertionError older) {
                // Reached when the first command exits non-zero: Media.run's assertion throws
                // AssertionError, and this retry writes the rotation as a "rotate" stream tag
                // instead. Both commands copy the streams without re-encoding.
                f = Media.make(tmp.getRoot(), "rot" + rotate + ".mp4", "-i", plain.getPath(),
                        "-metadata:s:v:0", "rotate=" + rotate, "-c", "copy");
            }
        }
        // The stream's width and height, e.g. ["640", "360"].
        String[] wh = Media.size(f).split("x");
        String side = new String(Media.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream_side_data=rotation", "-of", "default=nw=1:nk=1", f.getPath())).trim();
        // Negates the side-data rotation and folds it into 0..359: a printed -90 becomes 90 and a
        // printed 90 becomes 270. No side data gives 0, and only the first whitespace-separated
        // value is used.
        int rotation = side.isEmpty() ? 0 : ((-Integer.parseInt(side.split("\\s+")[0])) % 360 + 360) % 360;
        DataSource ds = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_WIDTH, wh[0]);
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_HEIGHT, wh[1]);
        // Keyed by path, so needCrop's retriever finds these values for this very file.
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        return f.getPath();
    }

    @Test
    public void fullHdImportMustBeReencoded() throws Exception {
        // 1920x1080 with no rotation.
        assertEquals(AutoPlayStrings.CROP_NEEDED, LannetroTranscoder.getInstance().needCrop(imported(1920, 1080, 0)));
    }

    @Test
    public void upTo1280UnrotatedIsKeptRotatedIsReencodedUnreadableIsMissing() throws Exception {
        LannetroTranscoder t = LannetroTranscoder.getInstance();
        // 1280x720 unrotated is kept; 640x360 rotated by 90 still needs a crop despite its small
        // size; a path never written gives CROP_FILE_MISSING.
        assertEquals(AutoPlayStrings.CROP_NOT_NEEDED, t.needCrop(imported(1280, 720, 0)));
        assertEquals(AutoPlayStrings.CROP_NEEDED, t.needCrop(imported(640, 360, 90)));
        assertEquals(AutoPlayStrings.CROP_FILE_MISSING, t.needCrop(new File(tmp.getRoot(), "gone.mp4").getPath()));
    }
}
