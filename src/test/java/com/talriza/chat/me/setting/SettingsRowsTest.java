package com.talriza.chat.me.setting;

import static com.talriza.chat.me.Screens.backend;
import static com.talriza.chat.me.Screens.backendList;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.tap;
import static com.talriza.chat.me.Screens.tapText;
import static com.talriza.chat.me.Screens.type;
import static com.talriza.chat.me.Screens.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.customview.switchbutton.SwitchButton;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The settings list's rows, each tapped by its words: playback quality, notifications, recorder shortcut, app update,
 * network check with its results page, about with its hidden switch, help centre and feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsRowsTest {

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Both fields are set again by openSettings before every test, so no state carries over from
     * one test to the next.
     */
    private Application app;
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        visitorLogin(app);
        settings = open(new Intent(app, SettingsActivity.class));
    }

    @Test
    public void playbackQualityPickedIsShownOnItsRow() throws Exception {
        tapText(settings, "Playback quality");
        Activity quality = open(shadowOf(settings).getNextStartedActivity());
        RecyclerView qualities = quality.findViewById(R.id.rv_quality);
        // The screen offers exactly two qualities, and the rows appear asynchronously.
        settle(() -> qualities.getChildCount() == 2);
        assertEquals("[Playback quality, HD, Sharper picture, SD, Saves data]", ScreenText.of(quality).toString());
        qualities.getChildAt(0).performClick();
        // Settings shows the picked quality on its own row once the picker closes, so the test
        // waits for the text there.
        settle(() -> "HD".contentEquals(((TextView) settings.findViewById(R.id.quality_st_tv)).getText()));
        assertEquals("HD", ((TextView) settings.findViewById(R.id.quality_st_tv)).getText().toString());
    }

    @Test
    public void likesNotificationSwitchedOffIsSentToTheBackend() throws Exception {
        // General opens within the settings screen itself, so its switches are found in the same
        // activity.
        tapText(settings, "General");
        assertTrue(ScreenText.of(settings).containsAll(List.of("Likes", "Comments", "New followers", "Mentions")));
        tap(settings, R.id.like_notification_swichbutton);
        // likesPush asks the backend for this token's notification config. 0 means the LIKE notice
        // is off.
        settle(() -> likesPush() == 0);
        assertEquals(0, likesPush());
    }

    @Test
    public void autoPlaySwitchShowsItsStoredValueWhenTheNoticeSyncFails() throws Exception {
        backend("_stub/lose?path=msg/fcm/notify/config/getlist");
        tapText(settings, "General");
        assertTrue(((SwitchButton) settings.findViewById(R.id.auto_play_wifiswichbutton)).isChecked());
    }

    @Test
    public void recorderShortcutAsksTheLauncherToPinIt() throws Exception {
        tapText(settings, "Recorder shortcut");
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void checkForUpdatesOffersTheBackendsNewerVersion() throws Exception {
        tapText(settings, "Check for updates");
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[1.2.3, Fixes and a faster feed, Upgrade]", ScreenText.of(ShadowDialog.getLatestDialog()).toString());
    }

    @Test
    public void networkCheckShowsItsResultsPage() throws Exception {
        tapText(settings, "Network check");
        tapText(settings, "Start check");
        // The dialog opened by "Start check" must show its results link once the progress bar is
        // gone.
        Dialog detect = ShadowDialog.getLatestDialog();
        settle(() -> !detect.findViewById(R.id.progress_bar).isShown());
        assertTrue(detect.findViewById(R.id.tv_view_result).isShown());
        detect.findViewById(R.id.tv_view_result).performClick();
        Activity results = open(shadowOf(settings).getNextStartedActivity());
        assertEquals("Network check", ScreenText.of(results).get(0));
        // The results page's second text is the report as JSON. Its ping_time object is keyed by
        // host.
        JsonObject report = JsonParser.parseString(ScreenText.of(results).get(1)).getAsJsonObject();
        assertTrue(report.getAsJsonObject("ping_time").has("api.videoapp.example"));
        assertTrue(report.has("download_time") && report.has("upload_time"));
    }

    /** About: five taps on the version row switch release logging on and look for the prebuilt file. */
    @Test
    public void fiveTapsOnTheVersionSwitchReleaseLoggingOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapText(settings, "About us");
        // Five taps, with a short real pause between them so the taps are not sent back to back.
        for (int i = 0; i < 5; i++) {
            tapText(settings, "Version");
            Thread.sleep(30);
        }
        assertTrue(HttpUtils.getReleaseLogSwitch());
        // Storage permissions were granted at the start, so looking for the prebuilt file runs and
        // reports that it is missing.
        assertEquals(app.getString(R.string.me_prebuilt_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Help centre: a question's answer, then feedback on it as not solved reaches the backend. */
    @Test
    public void feedbackOnAnUnsolvedQuestionReachesTheBackend() throws Exception {
        tapText(settings, "Feedback");
        settle(() -> ScreenText.of(settings).contains("Using the app"));
        // the menu's rows, pressed with a finger (48 dp tall)
        ScreenText.press(settings.getWindow().getDecorView(), "Using the app");
        settle(() -> ScreenText.of(settings).contains("Upload fails"));
        ScreenText.press(settings.getWindow().getDecorView(), "Upload fails");
        settle(() -> ScreenText.of(settings).contains("My video does not upload"));
        assertTrue(ScreenText.of(settings).containsAll(List.of("My video does not upload", "Check your connection, then retry it from Drafts.")));
        tapText(settings, "Not solved: send feedback");
        // Submit stays disabled until a description is typed.
        assertFalse("nothing to send yet", settings.findViewById(R.id.submit_feedback).isEnabled());
        type(settings, R.id.feedback_description, "The upload stops at 50% every time");
        assertTrue(settings.findViewById(R.id.submit_feedback).isEnabled());
        tapText(settings, "Submit");
        settle(() -> app.getString(R.string.feedback_submitted).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = backendList("_stub/reports").get(0).getAsJsonObject();
        assertEquals("The upload stops at 50% every time", sent.get("description").getAsString());
        assertEquals("12", sent.get("type").getAsString());
    }

    /**
     * Returns the LIKE entry's effect_status from the backend's notification list for the current
     * token. It returns -1 when there is no LIKE entry, so a settle waiting for 0 keeps waiting. A
     * failed request becomes an IllegalStateException.
     */
    static int likesPush() {
        try {
            for (JsonElement e : backendList("msg/fcm/notify/config/getlist?token=" + UserPreferences.getInstance().getToken())) {
                if ("LIKE".equals(e.getAsJsonObject().get("name").getAsString())) {
                    return e.getAsJsonObject().get("effect_status").getAsInt();
                }
            }
            return -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
