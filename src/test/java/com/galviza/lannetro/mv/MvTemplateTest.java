package com.galviza.lannetro.mv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.media.MediaFormat;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.model.layer.Layer;
import com.galviza.lannetro.mv.render.GLAnimationProvider;
import com.galviza.lannetro.mv.render.GLNullLayer;
import com.galviza.lannetro.mv.utils.MediaInfoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The GL-free part of MV preview and render (job 4): the template folder read by GLAnimationProvider, and a
 * null layer of the served Lottie following its keyframes inside its in/out range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Lottie measures position paths with PathMeasure
public class MvTemplateTest {
    // 540x960, 25 fps, 100 frames; one null layer visible from frame 10 to 90, moving x 0 -> 540 over the clip,
    // rotated 90 degrees, scaled 100% x 200%, opacity 50.
    private static final String DATA = "{\"v\":\"5.5.7\",\"fr\":25,\"ip\":0,\"op\":100,\"w\":540,\"h\":960,"
            + "\"nm\":\"t\",\"ddd\":0,\"assets\":[],\"layers\":[{\"ddd\":0,\"ind\":1,\"ty\":3,\"nm\":\"ctrl\",\"sr\":1,"
            + "\"ks\":{\"o\":{\"a\":0,\"k\":50},\"r\":{\"a\":0,\"k\":90},\"a\":{\"a\":0,\"k\":[0,0,0]},"
            + "\"s\":{\"a\":0,\"k\":[100,200,100]},\"p\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0,0,0],\"e\":[540,0,0],"
            + "\"o\":{\"x\":0,\"y\":0},\"i\":{\"x\":1,\"y\":1}},{\"t\":100}]}},"
            + "\"ao\":0,\"ip\":10,\"op\":90,\"st\":0,\"bm\":0}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void templateFolderGivesLayerSizeFramesAndNullLayerMotion() throws Exception {
        File dir = tmp.newFolder("mv");
        Files.write(new File(dir, "data.json").toPath(), DATA.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "sourceInfo.json").toPath(),
                "{\"textureInfos\":[],\"outputExtension\":{\"previewFrame\":12}}".getBytes(StandardCharsets.UTF_8));
        String folder = dir.getPath() + File.separator;

        GLAnimationProvider provider = new GLAnimationProvider(RuntimeEnvironment.getApplication(),
                folder, new ArrayList<>());
        assertEquals(540, provider.getLayerWidth());
        assertEquals(960, provider.getLayerHeight());
        assertEquals(100, provider.getTotalFrame());
        assertEquals(25, provider.getFrameRate());

        LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(
                new FileInputStream(folder + "data.json"), folder).getValue();
        Layer layer = composition.getLayers().get(0);
        GLNullLayer nullLayer = new GLNullLayer(layer);
        nullLayer.setStartFrame(10);
        nullLayer.setEndFrame(90);

        nullLayer.updateProgress(0.5f, 50);
        assertArrayEquals(new float[]{0.5f, 0f}, nullLayer.getPositionValue(540), 1e-4f);
        assertEquals(90f, nullLayer.getRotationValue(), 1e-4f);
        assertArrayEquals(new float[]{1f, 2f}, nullLayer.getScaleValue(), 1e-4f);
        assertEquals(0.5f, nullLayer.getOpacityValue(), 1e-4f);

        // Past its out frame the parent no longer moves its children.
        nullLayer.updateProgress(0.95f, 95);
        assertNull(nullLayer.getPositionValue(540));
        assertEquals(0f, nullLayer.getRotationValue(), 0f);
        assertEquals(1f, nullLayer.getOpacityValue(), 0f);
    }

    /** A 2.5 s clip at 30 fps has 75 frames, not the 60 of its whole seconds. */
    @Test
    public void frameCountKeepsTheFractionOfASecond() throws Exception {
        String path = tmp.newFile("clip.mp4").getPath();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 540, 960);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setLong(MediaFormat.KEY_DURATION, 2500000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        assertEquals(75, MediaInfoUtil.getVideoFrameCount(path));
    }
}
