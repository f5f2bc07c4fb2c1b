/*
 * Tests following: a visitor opens another user's page, follows her and checks her follower count
 * and follower list. It then opens its own page and checks its following count and list. The count
 * of creation-list requests that StandInRequests recorded shows that each page asked for its
 * creations. A second test opens the own page when the cached profile has no user id.
 */
package com.talriza.chat.me.person;

import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.press;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another user's page (PersonActivity) with her creations, follow and its followers, then the own page (/main/me)
 * asking for its creations, counting that follow and listing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp")
public class ProfileFollowTest {

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void followSomeoneThenOwnPageCountsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The visitor login is made through the login sheet's visitor button, so the session is a
        // visitor one.
        LoginLauncher.startLogin(app, "me_login");
        Activity sheet = open(shadowOf(app).getNextStartedActivity());
        press(sheet, R.id.visitor_login);
        settle(sheet::isFinishing);

        AfUserInfo mei = new AfUserInfo();
        // Only the id is set. The name and the rest of the page come from the backend, as the
        // assertion below shows.
        mei.userid = "100000003";
        PersonActivity.startPersonPage(app, mei);
        Activity person = open(shadowOf(app).getNextStartedActivity());
        // The follower count arrives with the page data, so the test waits for it before reading
        // the page's texts.
        settle(() -> ScreenText.of(person).contains("1 / Followers"));
        assertEquals("[Mei, ID: mei.love, Love songs]", ScreenText.of(person).subList(0, 3).toString());
        // her creations list loads as her page shows: her one creation, with 0 likes and 80 views
        settle(() -> ScreenText.of(person).contains("80"));
        // The page's last two texts are the creation's like count and view count.
        assertTrue(ScreenText.of(person).toString(), ScreenText.of(person).toString().endsWith("0, 80]"));
        press(person, R.id.fl_follow);
        // Following raises Mei's follower count from 1 to 2.
        settle(() -> ScreenText.of(person).contains("2 / Followers"));
        assertTrue(ScreenText.of(person).contains("2 / Followers"));
        press(person, R.id.txt_follower_num);
        assertTrue(listShows(app, "Asha"));     // Mei's followers: the seeded Asha and now this visitor

        ARouter.getInstance().build("/main/me").navigation(app);
        Activity me = open(shadowOf(app).getNextStartedActivity());
        settle(() -> ScreenText.of(me).contains("1 / Following"));
        assertTrue(ScreenText.of(me).contains("1 / Following"));
        // The request for the own page's creations may arrive after the page shows, so the test
        // waits for it.
        settle(() -> creationListsAsked() == 2);
        assertEquals(2, creationListsAsked());   // Mei's, then the own page's as it shows
        press(me, R.id.txt_following_num);
        assertTrue(listShows(app, "Mei"));
    }

    @Test
    public void ownPageOpensWhenTheCachedProfileHasNoUserId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visitorLogin(app);
        // The user stays logged in, but the cached profile has no userid. The own page must still
        // open and show its cover edit layout.
        CacheManager.getInstance().setUserInfo(new AfUserInfo());   // still logged in, the cached profile without its id

        ARouter.getInstance().build("/main/me").navigation(app);
        Activity me = open(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, me.findViewById(R.id.person_cover_edit_layout).getVisibility());
    }

    private static int creationListsAsked() {
        try {
            return StandInRequests.to("vms/user-profile/list-creation").size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the follow list the page started and waits for the name in it. */
    private static boolean listShows(Application app, String name) throws Exception {
        // Takes the application's next started activity, so the press before this call must have
        // started the list.
        Activity list = open(shadowOf(app).getNextStartedActivity());
        settle(() -> ScreenText.of(list).contains(name));
        return ScreenText.of(list).contains(name);
    }
}
