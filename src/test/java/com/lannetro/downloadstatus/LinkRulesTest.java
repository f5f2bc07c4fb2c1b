/*
 * Checks ParserRegistry's routing of links and the parsers' failure paths, using the backend set
 * up by LinkDownloadTest.backend. getSourceType gives 42 for Instagram post, reel and story links,
 * 43 for a Facebook video link and 44 for a Twitter status link on the mobile host. findParser
 * gives null for an Instagram profile page, another host and the empty string. The parsers return
 * RxJava streams whose test observers are awaited with time limits before their outcome is
 * asserted.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.remote.InstagramParser;
import com.lannetro.downloadstatus.simple.remote.ParserRegistry;
import com.lannetro.downloadstatus.simple.remote.TwitterParser;
import com.lannetro.status.testing.Providers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The rules the link download rests on: which parser and tab a link goes to, and the links that cannot be resolved. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LinkRulesTest {

    @BeforeClass
    public static void backend() {
        LinkDownloadTest.backend();
    }

    @Test
    public void linksGoToTheirSiteAndUnresolvableOnesFail() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
        ParserRegistry registry = ParserRegistry.getInstance();
        assertEquals(42, registry.getSourceType("https://www.instagram.com/p/CxAbc123/"));
        // The igshid query and the reel path still route like a post.
        assertEquals(42, registry.getSourceType("https://www.instagram.com/reel/CxAbc123/?igshid=abc"));
        assertEquals(43, registry.getSourceType("https://www.facebook.com/someone/videos/1234567/"));
        assertEquals(44, registry.getSourceType("https://mobile.twitter.com/someone/status/1460000000000000001"));
        // A story link goes to the parser that needs the Instagram login, counted as an Instagram link.
        String story = "https://www.instagram.com/stories/mira/2900000000000000000/";
        assertTrue(registry.findParser(story) instanceof InstagramParser);
        assertEquals(42, registry.getSourceType(story));
        assertNull("a profile page is no post", registry.findParser("https://www.instagram.com/mira/"));
        assertNull(registry.findParser("https://example.com/p/CxAbc123/"));
        assertNull(registry.findParser(""));

        TwitterParser twitter = TwitterParser.getInstance();
        // A Twitter profile link carries no status id, so parsing errors with LoadEmptyException.
        twitter.parse("https://twitter.com/someone").test().awaitDone(5, TimeUnit.SECONDS).assertError(LoadEmptyException.class);
        // A tweet the download site holds no video for gives no file.
        twitter.parse("https://twitter.com/someone/status/1460000000000000999").test().awaitDone(10, TimeUnit.SECONDS)
                .assertNoValues().assertTerminated();
        // Logged out, the story parser asks for the login before any request.
        InstagramParser.getInstance3().parse(story).test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(com.lannetro.downloadstatus.simple.exception.NotLoginException.class);
    }
}
