package com.talriza.chat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.common.main.service.IUploadVideoService;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Job 7: the upload queue (/main/upload_service) hands a video to FileTransportIntentService, which uploads and saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UploadQueueTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queuedVideoIsUploadedInSlicesAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] login = {null};
        new UseOkHttp().visitorLogin((type, code, msg, data, req) -> login[0] = String.valueOf(data));
        StandInRequests.waitFor(() -> login[0] != null);
        JsonObject user = JsonParser.parseString(login[0]).getAsJsonObject().getAsJsonObject("data");
        UserPreferences.getInstance().setUserToken(user.get("token").getAsString());
        UserPreferences.getInstance().setMyUserId(user.get("userid").getAsString());
        UserPreferences.getInstance().setMyUserInfo(user.toString());
        long creations = StandInRequests.state().get("creations").getAsLong();

        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = file(app, "clip.mp4", 700 * 1024);
        info.picFile = file(app, "cover.webp", 2048);
        info.title = "my clip";
        info.buildUploadInfo();
        IUploadVideoService queue = (IUploadVideoService) ARouter.getInstance().build("/main/upload_service").navigation();
        Events events = new Events();
        EventBus.getDefault().register(events);
        queue.uploadVideo(app, info, false);

        // The app's SDKs start services of their own (the advertising id service); take the queue's.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && started.getComponent() == null) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(FileTransportIntentService.class.getName(), started.getComponent().getClassName());
        FileTransportIntentService service = Robolectric.buildIntentService(FileTransportIntentService.class, started).create().get();
        service.onHandleIntent(started);
        StandInRequests.waitFor(() -> info.isUploadDone());
        assertTrue(info.isUploadDone());
        assertTrue(StandInRequests.to("create/file-slice/upload").size() >= 3);
        assertEquals(creations + 1, StandInRequests.state().get("creations").getAsLong());
        // the upload bar's last event is the success (0), not an "uploading" (1) that came after it
        StandInRequests.waitFor(() -> events.states.lastIndexOf(1) > 0 && events.states.contains(0));
        assertTrue(events.states.toString(), events.states.lastIndexOf(1) < events.states.lastIndexOf(0));
    }

    /**
     * The upload events in the order their handling ends. An "uploading" event (1) posted by the upload's worker is
     * held until the success (0) has come or 5 s have passed, as a busy upload bar may be.
     */
    public static final class Events {
        final List<Integer> states = Collections.synchronizedList(new ArrayList<>());

        public void onEvent(EventBeanUploadVideo event) throws InterruptedException {
            for (int i = 0; i < 250 && event.tempState == 1 && Looper.myLooper() != Looper.getMainLooper()
                    && !states.contains(0); i++) {
                Thread.sleep(20);
            }
            states.add(event.tempState);
        }
    }

    private static String file(Application app, String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getPath();
    }
}
