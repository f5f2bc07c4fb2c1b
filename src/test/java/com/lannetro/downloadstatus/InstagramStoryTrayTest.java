/*
 * Drives the Instagram story tray from login to saved files under Robolectric. It first registers
 * two stories and a login session on the backend through the _stub hooks, then waits for the
 * server config to report sourceMode 1. Next it calls the login WebView's page-finished callback
 * twice, once before and once after writing the session cookies; only the second call finishes
 * StatusWebViewActivity with RESULT_OK and leaves LoginManager logged in. The home activity built
 * after that reads the login, shows one tray tab, lists two items in the friend grid and saves
 * both selected items as files whose bytes are checked.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.downloadstatus.simple.activity.StatusWebViewActivity;
import com.lannetro.downloadstatus.simple.fragment.InsMediaFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadInsFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusWebViewInstagramFragment;
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.base.util.ChatConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/**
 * Job 3, the story tray behind Instagram's web login: the login page leaves its session cookies
 * (a WebView runs no page script here, so the test sets the cookies the stand-in's login issued,
 * as the page would), StatusWebViewActivity ends with RESULT_OK, and the Instagram tab then loads
 * the friends' story tray and a friend's stories from the stand-in with that session; the chosen stories are saved as files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h800dp")   // a phone tall enough for the tray and its grid
public class InstagramStoryTrayTest {

    /**
     * Reuses LinkDownloadTest's setup so its static backend URL and the social-host system
     * property are set before this test; every hook call below reads that static field.
     */
    @BeforeClass
    public static void backend() {
        LinkDownloadTest.backend();
    }

    @Test
    public void afterTheWebLoginTheTabShowsTheFriendsStories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        // Storage permissions are granted first because the saved stories are looked for under
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] stories = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each story's data is the Base64 of the text "story 0" or "story 1". storedName pulls
            // the hex .mp4 name out of the hook's answer, and that is the name the saved file is
            // looked up by. For i = 1 the decoded body is "story 1", 7 bytes, which is the length
            // the final check waits for.
            stories[i] = LinkDownloadTest.storedName(LinkDownloadTest.hook("/_stub/social/instagram/story", "{\"username\":\"Mira Lind\",\"file_name\":\"story.mp4\",\"width\":720,\"height\":1280,\"duration\":5,\"data\":\""
                    + Base64.getEncoder().encodeToString(("story " + i).getBytes()) + "\"}"));
        }
        // The login hook's answer carries a data object whose ds_user_id and sessionid values
        // become the cookies set below.
        JsonObject session = JsonParser.parseString(LinkDownloadTest.hook("/_stub/social/instagram/login", "{\"username\":\"me\"}"))
                .getAsJsonObject().getAsJsonObject("data");
        // The server's common config, asked for at the process start, turns the story tray on (ChatConfig.sourceMode 1).
        LinkDownloadTest.waitFor(() -> ChatConfig.instance.sourceMode() == 1);

        // The activity gets the login URL and sourceType 2 as extras; the WebView must then report
        // that same URL as its last load.
        Intent login = new Intent(app, StatusWebViewActivity.class)
                .putExtra("bannerhtmlurl", "https://www.instagram.com/accounts/login/").putExtra("sourceType", 2);
        StatusWebViewActivity web = Robolectric.buildActivity(StatusWebViewActivity.class, login).setup().get();
        // The page fragment sits in R.id.container and its root view is the WebView itself, hence
        // the cast of requireView().
        StatusWebViewInstagramFragment page = (StatusWebViewInstagramFragment) web.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView webView = (WebView) page.requireView();
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView runs no page, so onPageFinished is called by hand; with no session
        // cookies yet the activity must stay open.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.instagram.com/accounts/login/");
        assertFalse("no session yet, the login page stays", web.isFinishing());

        // Both cookies must be set before the second onPageFinished call, because the activity is
        // only seen finishing after a page-finished call made once they exist; swapping the order
        // leaves it open and fails the next assertion.
        CookieManager.getInstance().setCookie("https://www.instagram.com", "ds_user_id=" + session.get("ds_user_id").getAsString());
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=" + session.get("sessionid").getAsString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.instagram.com/");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // LoginManager is a shared singleton, and the home activity built next starts with this
        // logged-in state.
        assertTrue(LoginManager.getInstance().isLoggedIn());

        // home(app, 2) passes third_type 2, the value used before the Instagram fragments are
        // looked up.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, LinkDownloadTest.home(app, 2)).setup().get();
        // The tray fills in asynchronously, so the TabLayout is polled until it exists and holds
        // at least one tab.
        LinkDownloadTest.waitFor(() -> {
            TabLayout t = home.findViewById(R.id.tab_ins_user);
            return t != null && t.getTabCount() > 0;
        });
        TabLayout tray = home.findViewById(R.id.tab_ins_user);
        assertEquals("one friend with stories", 1, tray.getTabCount());
        assertEquals("Mira Lind", String.valueOf(tray.getTabAt(0).getText()));
        assertTrue(tray.isShown());
        // the page opens on its guide the first time; its OK closes it
        LinkDownloadTest.find(home.getSupportFragmentManager().getFragments(), StatusDownloadInsFragment.class).requireView().findViewById(R.id.tv_ok).performClick();
        // find also walks child fragment managers, so the friend fragment is reached wherever it
        // is nested.
        InsMediaFragment friend = LinkDownloadTest.find(home.getSupportFragmentManager().getFragments(), InsMediaFragment.class);
        RecyclerView grid = friend.requireView().findViewById(R.id.rv_friend_media);
        // Both items must be counted and the holder at position 1 laid out, because the taps below
        // need holders at positions 0 and 1; the w360dp-h800dp qualifier gives the grid that room.
        LinkDownloadTest.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("her stories are listed", 2, grid.getAdapter().getItemCount());

        // both chosen, "Download (2)" saves them as files
        for (int i = 0; i < 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail).performClick();
            // Idling after each tap lets the selection update the button label before the next tap
            // and the label check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Button download = friend.requireView().findViewById(R.id.bt_action);
        // The label counts the chosen items, so two taps give "Download (2)".
        assertEquals("Download (2)", download.getText().toString());
        download.performClick();
        for (int i = 0; i < 2; i++) {
            File story = LinkDownloadTest.saved("Instagram", stories[i]);
            String bytes = "story " + i;
            // waitFor returns quietly when time runs out, so the assertEquals below is what
            // reports a missing file, comparing against the path plus " not saved" instead of the
            // file's contents.
            LinkDownloadTest.waitFor(() -> story.length() == bytes.length());
            assertEquals(bytes, story.exists() ? new String(Files.readAllBytes(story.toPath())) : story + " not saved");
        }
    }
}
