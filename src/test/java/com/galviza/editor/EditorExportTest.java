package com.galviza.editor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroEditorFactory;
import com.galviza.filter.AnimationFilter;
import com.galviza.filter.VideoFilter;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Job 8: an edited project (LannetroEditorFactory → LannetroEditor, LannetroEditor2) exported to the JSON that
 * LannetroTranscoder.exportAll reads. The editor's preview view needs EGL, so only the edits that keep to the
 * project's data run here: effects over a time range, background music, play length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class EditorExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IEditor editor(float secondSpeed, boolean second) throws Exception {
        Clip[] clips = new Clip[2];
        for (int i = 0; i < 2; i++) {
            File f = tmp.newFile("clip" + i + ".mp4");
            DataSource ds = DataSource.toDataSource(f.getPath());
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            clips[i] = new Clip(f.getPath(), 0, 2000);
        }
        clips[1].setPlaySpeed(secondSpeed);
        IEditorListener listener = new IEditorListener() {
            public void onPlayEnd(int c) { }
            public void onPlayStart(int c) { }
            public void onPlayPrepared() { }
            public void onPlayError(int c) { }
            public void onPlayState(boolean s) { }
            public void onSeekCompleted() { }
            public void onTransitionStart(Clip clip, int i) { }
            public void onTransitionEnd(Clip clip, int i) { }
        };
        return second ? LannetroEditorFactory.createLannetroEditor2(clips, RuntimeEnvironment.getApplication(), listener)
                : LannetroEditorFactory.createLannetroEditor(clips, RuntimeEnvironment.getApplication(), listener);
    }

    /** Effect from 1.5 s to 2.5 s and music, as the edit screen sets them, exported and read back as exportAll does. */
    private LannetroEditorConfig edited(IEditor editor) throws Exception {
        assertEquals(0, editor.addVideoFilterAtTime(new AnimationFilter(), 1500, 2500));
        editor.setBGMusic("/music/song.mp3", 800, "m7");
        editor.setBGMVolume(0.3f);
        editor.setMaxPlayDuration(3000);
        LannetroEditorConfig output = new LannetroEditorConfig("/music/song.mp3", new Clip[0]);
        output.setOutputWidth(540);
        output.setOutputHeight(960);
        File json = new File(tmp.getRoot(), "project.json");
        editor.exportToJsonFile(json.getPath(), output);
        LannetroEditorConfig config = new Gson().fromJson(
                new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8), LannetroEditorConfig.class);

        List<Clip> clips = config.getClips();
        assertEquals(2, clips.size());
        assertEquals(new File(tmp.getRoot(), "clip1.mp4").getPath(), clips.get(1).getSource());
        // the effect lies over the end of clip 0 and the start of clip 1
        VideoFilter first = clips.get(0).getVideoFilters().get(0);
        VideoFilter second = clips.get(1).getVideoFilters().get(0);
        assertEquals(VideoFilter.FILTER_TYPE_ANIMATION, first.getType());
        assertEquals(1500, first.getStartTime());
        assertEquals(500, first.getDuration());
        assertEquals(0, second.getStartTime());
        assertEquals(500, second.getDuration());
        assertEquals("/music/song.mp3", config.getBgMusicFile());
        assertEquals(800, config.getBgMusicStartTime());
        assertEquals("m7", config.getBgMusicId());
        assertEquals(0.3f, config.getBgMusicVolume(), 1e-6);
        assertEquals(540, config.getOutputWidth());
        assertEquals(960, config.getOutputHeight());
        return config;
    }

    @Test
    public void editedProjectIsExportedAsTheTranscodersConfig() throws Exception {
        LannetroEditorConfig config = edited(editor(1f, false));
        assertEquals(720, config.getClips().get(0).getWidth());
        assertEquals(1280, config.getClips().get(1).getHeight());
        assertEquals(3000, config.getMaxPlayDuration());
    }

    /** The second editor (three players, no play-length limit) exports the same project. */
    @Test
    public void secondEditorExportsTheSameProject() throws Exception {
        assertEquals(0, edited(editor(1f, true)).getMaxPlayDuration());
    }

    /** A project written to a folder that does not exist fails instead of passing as written. */
    @Test(expected = IOException.class)
    public void exportToAPathThatCannotBeOpenedFails() throws Exception {
        new LannetroEditorConfig("/music/song.mp3", new Clip[0])
                .exportToJsonFile(new File(tmp.getRoot(), "missing/project.json").getPath());
    }

    /** Timeline times count a clip at its play speed: clip 1 (2 s) at 2x spans 1 s of the 3 s timeline. */
    @Test
    public void timelineRulesFollowPlaySpeed() throws Exception {
        IEditor editor = editor(2f, false);
        assertEquals(3000, editor.getDuration());
        assertEquals(-1, editor.setMaxPlayDuration(3001));
        assertEquals(0, editor.addVideoFilterAtTime(new AnimationFilter(), 2500, 2900));
        Clip clip = editor.getAllClips()[1];
        assertEquals(1000, clip.getVideoFilters().get(0).getStartTime());
        assertEquals(0, editor.getAllClips()[0].getVideoFilters().size());
        // an effect running past the end of the timeline is refused
        assertEquals(-1, editor.addVideoFilterAtTime(new AnimationFilter(), 2500, 3100));
    }

    /** An effect after the cut (1.5 s to 1.9 s of clip 0) moves into the second half on a split at 1 s, and back on merging. */
    @Test
    public void splitAndMergeKeepAnEffectAfterTheCut() throws Exception {
        IEditor editor = editor(1f, false);
        AnimationFilter effect = new AnimationFilter();
        effect.setIndex("effect-1");
        assertEquals(0, editor.addVideoFilterAtTime(effect, 1500, 1900));
        assertEquals(0, editor.addSplit(0, 1000));
        Clip[] clips = editor.getAllClips();
        assertEquals(3, clips.length);
        assertEquals(0, clips[0].getVideoFilters().size());
        assertEquals(500, clips[1].getVideoFilters().get(0).getStartTime());
        assertEquals(400, clips[1].getVideoFilters().get(0).getDuration());

        assertEquals(0, editor.removeSplit(0, 1));
        clips = editor.getAllClips();
        assertEquals(2, clips.length);
        assertEquals(1, clips[0].getVideoFilters().size());
        assertEquals(1500, clips[0].getVideoFilters().get(0).getStartTime());
        assertEquals(400, clips[0].getVideoFilters().get(0).getDuration());
    }
}
