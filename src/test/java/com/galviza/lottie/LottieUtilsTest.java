/*
 * Writes an unpacked template folder with data.json, which declares a 720x1280 canvas and two
 * image assets, and optionally a sourceInfo.json mapping image names to indices. LottieUtils reads
 * the canvas and photo sizes from that folder for template type 0. For types 1 and 2 the tests
 * expect a fixed 544x960 canvas and a single 540x960 size, even with no sourceInfo present. An
 * empty folder must give a null canvas and an empty list rather than an error.
 */
package com.galviza.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.rentevo.mvlibrary.newmv.LottieUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** MV template sizes as MvDetailViewModel reads them from an unpacked template folder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LottieUtilsTest {
    private static final String DATA = "{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":720,\"h\":1280,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":300,\"h\":400,\"u\":\"images/\",\"p\":\"img_0.png\",\"e\":0},"
            + "{\"id\":\"image_1\",\"w\":500,\"h\":600,\"u\":\"images/\",\"p\":\"img_1.png\",\"e\":0}],\"layers\":[]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns a fresh folder each call; withSourceInfo adds the index map that orders img_0 before
     * img_1.
     */
    private String template(boolean withSourceInfo) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "data.json").toPath(), DATA.getBytes(StandardCharsets.UTF_8));
        if (withSourceInfo) {
            Files.write(new File(dir, "sourceInfo.json").toPath(),
                    "{\"sourceIndex\":{\"img_0.png\":0,\"img_1.png\":1}}".getBytes(StandardCharsets.UTF_8));
        }
        return dir.getPath();
    }

    @Test
    public void lottieTemplateGivesCanvasAndPhotoSizesInSourceOrder() throws Exception {
        String dir = template(true);
        LottieUtils utils = new LottieUtils();
        LottieUtils.Size canvas = utils.loadLottieSizes(context, 0, dir).getCanvasSize();
        assertEquals(720, canvas.getWidth());
        assertEquals(1280, canvas.getHeight());

        // The sizes come from the assets' w and h, in the order given by sourceIndex: img_0 at 0
        // with 300x400, then img_1 at 1 with 500x600.
        List<LottieUtils.Size> sizes = utils.loadSizeList(0, dir);
        assertEquals(2, sizes.size());
        assertEquals(300, sizes.get(0).getWidth());
        assertEquals(400, sizes.get(0).getHeight());
        assertEquals(500, sizes.get(1).getWidth());
        assertEquals(600, sizes.get(1).getHeight());
    }

    @Test
    public void fixedTemplateTypesUseThePortraitCanvas() throws Exception {
        String dir = template(false);
        LottieUtils utils = new LottieUtils();
        // These types ignore data.json's 720x1280 canvas and its two assets.
        for (int type : new int[]{1, 2}) {
            LottieUtils.Size canvas = utils.loadLottieSizes(context, type, dir).getCanvasSize();
            assertEquals(544, canvas.getWidth());
            assertEquals(960, canvas.getHeight());
            List<LottieUtils.Size> sizes = utils.loadSizeList(type, dir);
            assertEquals(1, sizes.size());
            assertEquals(540, sizes.get(0).getWidth());
            assertEquals(960, sizes.get(0).getHeight());
        }
    }

    @Test
    public void missingTemplateGivesNoCanvasAndNoSizes() throws Exception {
        String dir = tmp.newFolder().getPath();
        LottieUtils utils = new LottieUtils();
        // With no data.json at all, both calls return empty results instead of throwing.
        assertNull(utils.loadLottieSizes(context, 0, dir).getCanvasSize());
        assertTrue(utils.loadSizeList(0, dir).isEmpty());
    }
}
