package com.talriza.chat.me.person;

import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.status.R;
import com.lannetro.status.testing.AdapterNotices;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.PhoneMedia;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.ThumbnailLoader;
import com.talriza.chat.me.person.album.AlbumAdapter;
import com.talriza.chat.system.player.album.LocalVideoPlayActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The own page's Album tab lists the phone's videos; a tapped one opens the local player (/main/local_play) on it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h800dp")   // a phone tall enough to show the tab below the profile
public class AlbumTabTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void albumTabListsThePhonesVideoAndOpensItsPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        File video = new File(app.getExternalFilesDir(null), "Beach day.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PhoneMedia.hold(video, 4000, null);

        ARouter.getInstance().build("/main/me").navigation(app);
        Activity me = open(shadowOf(app).getNextStartedActivity());
        // the profile's icon tabs say what they hold: a finger presses the one described "Album"
        ArrayList<View> album = new ArrayList<>();
        me.getWindow().getDecorView().findViewsWithText(album, "Album", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(album.toString(), 1, album.size());
        ScreenText.touch(me.getWindow().getDecorView(), album.get(0));
        RecyclerView grid = me.findViewById(R.id.album_recycler);
        settle(() -> grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(ScreenText.of(me).toString(), ScreenText.of(me).contains("00:04"));
        grid.getChildAt(0).findViewById(R.id.album_video_grid).performClick();

        Intent started = shadowOf(me).getNextStartedActivity();
        assertEquals(LocalVideoPlayActivity.class.getName(), started.getComponent().getClassName());
        Activity player = open(started);
        settle(() -> ScreenText.of(player).contains("Beach day"));
        assertTrue(ScreenText.of(player).toString(), ScreenText.of(player).contains("Beach day"));
    }

    /** The videos the loader hands over are announced to the grid as rows inserted behind those it shows. */
    @Test
    public void loadedVideosAreAnnouncedAsInsertedRows() {
        AlbumAdapter adapter = new AlbumAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(new MediaInfo())), null);
        List<String> told = AdapterNotices.record(adapter);
        adapter.appendItems(Arrays.asList(new MediaInfo(), new MediaInfo()));
        assertEquals(Arrays.asList("inserted 1+2"), told);
    }

    /** A thumbnail that arrives after its cell was bound to another video is not shown there. */
    @Test
    public void lateThumbnailStaysOffACellBoundToAnotherVideo() {
        List<ThumbnailLoader.ThumbnailCallback> asked = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = albumOfTwo(asked);
        RecyclerView.ViewHolder cell = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(cell, 0);
        adapter.bindViewHolder(cell, 1);
        asked.get(0).onThumbnail(ThumbnailLoader.getThumbnailId(0, 1), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNull(((ImageView) cell.itemView.findViewById(R.id.album_video_image)).getDrawable());
    }

    /** A cell that showed one video's thumbnail, bound to a video whose thumbnail is still to come, no longer shows it. */
    @Test
    public void reboundCellDropsTheThumbnailItShowedBefore() {
        List<ThumbnailLoader.ThumbnailCallback> asked = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = albumOfTwo(asked);
        RecyclerView.ViewHolder cell = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(cell, 0);
        asked.get(0).onThumbnail(ThumbnailLoader.getThumbnailId(0, 1), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        adapter.bindViewHolder(cell, 1);
        assertNull(((ImageView) cell.itemView.findViewById(R.id.album_video_image)).getDrawable());
    }

    /** An album of two videos (ids 1 and 2) whose thumbnail requests wait in asked. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> albumOfTwo(List<ThumbnailLoader.ThumbnailCallback> asked) {
        Application app = RuntimeEnvironment.getApplication();
        ThumbnailLoader loader = new ThumbnailLoader(app) {
            @Override
            public void loadThumbnail(int type, int id, int sizeIndex, ThumbnailCallback callback) {
                asked.add(callback);
            }
        };
        MediaInfo first = new MediaInfo();
        first.id = 1;
        MediaInfo second = new MediaInfo();
        second.id = 2;
        return (RecyclerView.Adapter) new AlbumAdapter(app, new ArrayList<>(Arrays.asList(first, second)), loader);
    }
}
