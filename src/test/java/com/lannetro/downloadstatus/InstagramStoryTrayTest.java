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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.downloadstatus.simple.activity.StatusWebViewActivity;
import com.lannetro.downloadstatus.simple.fragment.InsMediaFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusWebViewInstagramFragment;
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.util2.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Base64;

/**
 * Job 3, the story tray behind Instagram's web login: the login page leaves its session cookies
 * (a WebView runs no page script here, so the test sets the cookies the stand-in's login issued,
 * as the page would), StatusWebViewActivity ends with RESULT_OK, and the Instagram tab then loads
 * the friends' story tray and a friend's stories from the stand-in with that session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InstagramStoryTrayTest {

    @BeforeClass
    public static void backend() {
        LinkDownloadTest.backend();
    }

    @Test
    public void afterTheWebLoginTheTabShowsTheFriendsStories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LinkDownloadTest.hook("/_stub/social/instagram/story", "{\"username\":\"Mira Lind\",\"file_name\":\"story.mp4\",\"width\":720,\"height\":1280,\"duration\":5,\"data\":\""
                + Base64.getEncoder().encodeToString("story".getBytes()) + "\"}");
        JsonObject session = JsonParser.parseString(LinkDownloadTest.hook("/_stub/social/instagram/login", "{\"username\":\"me\"}"))
                .getAsJsonObject().getAsJsonObject("data");
        // The server config that turns the story tray on (ChatConfig.sourceMode 1).
        UserPreferences.getInstance().setVshowInt("status_source_mode", 1);

        Intent login = new Intent(app, StatusWebViewActivity.class)
                .putExtra("bannerhtmlurl", "https://www.instagram.com/accounts/login/").putExtra("sourceType", 2);
        StatusWebViewActivity web = Robolectric.buildActivity(StatusWebViewActivity.class, login).setup().get();
        StatusWebViewInstagramFragment page = (StatusWebViewInstagramFragment) web.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView webView = (WebView) page.requireView();
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.instagram.com/accounts/login/");
        assertFalse("no session yet, the login page stays", web.isFinishing());

        CookieManager.getInstance().setCookie("https://www.instagram.com", "ds_user_id=" + session.get("ds_user_id").getAsString());
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=" + session.get("sessionid").getAsString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.instagram.com/");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(LoginManager.getInstance().isLoggedIn());

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, LinkDownloadTest.home(app, 2)).setup().get();
        LinkDownloadTest.waitFor(() -> {
            TabLayout t = home.findViewById(R.id.tab_ins_user);
            return t != null && t.getTabCount() > 0;
        });
        TabLayout tray = home.findViewById(R.id.tab_ins_user);
        assertEquals("one friend with stories", 1, tray.getTabCount());
        assertEquals("Mira Lind", String.valueOf(tray.getTabAt(0).getText()));
        assertTrue(tray.isShown());
        InsMediaFragment friend = LinkDownloadTest.find(home.getSupportFragmentManager().getFragments(), InsMediaFragment.class);
        RecyclerView grid = friend.requireView().findViewById(R.id.rv_friend_media);
        LinkDownloadTest.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("her story is listed", 1, grid.getAdapter().getItemCount());
    }
}
