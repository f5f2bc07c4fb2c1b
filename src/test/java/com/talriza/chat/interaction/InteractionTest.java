/*
 * Checks InteractionRepository against BackendStandIn by recording every
 * InteractionApi.InteractionCallback call in calls, through a reflective proxy keyed by method
 * name. await blocks until the wanted callback or onFailureWithCode shows up, then takes that
 * entry out. The test runs like, comment and follow in a fixed order, and after each write it
 * reads the state back, so every read-back must reflect the write just made.
 */
package com.talriza.chat.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Job 9: likes, comments and follows of the play screen's InteractionRepository, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InteractionTest {

    private static final String CREATION = "300000001";   // the seed's first creation, by Asha
    private static final String ASHA = "100000001";

    /**
     * Written by the proxy on whatever thread the repository calls back on, and read by the
     * waiting test thread. A repeated callback overwrites the earlier arguments under the same
     * name.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /**
     * The wait also ends on onFailureWithCode, so a failed request stops it early. The assertion
     * then lists what did arrive, for example "onLikeStatus [onFailureWithCode]". Removing the
     * entry keeps a later await for the same name, such as the second onLikeStatus, from seeing
     * the earlier false.
     */
    private Object[] await(String callback) throws InterruptedException {
        StandInRequests.waitFor(() -> calls.containsKey(callback) || calls.containsKey("onFailureWithCode"));
        assertTrue(callback + " " + calls.keySet(), calls.containsKey(callback));
        return calls.remove(callback);
    }

    @Test
    public void likeCommentAndFollowReachTheServer() throws Exception {
        StandInRequests.visitorLogin();

        InteractionRepository repository = new InteractionRepository((InteractionApi.InteractionCallback)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{InteractionApi.InteractionCallback.class},
                        (proxy, method, args) -> {
                            // Callbacks without parameters give null args; they are stored as an
                            // empty array so that await never returns null, for example for
                            // onEnabled.
                            calls.put(method.getName(), args == null ? new Object[0] : args);
                            // Callback results are ignored, so every method answers null.
                            return null;
                        }));

        repository.checkLiked(CREATION);
        // The first check must report not liked; only then does the like, followed by a second
        // check, prove the change.
        assertEquals(false, await("onLikeStatus")[0]);
        repository.like(CREATION);
        await("onEnabled");
        repository.checkLiked(CREATION);
        assertEquals(true, await("onLikeStatus")[0]);

        repository.postComment(CREATION, "0", "", "Lovely colours");
        assertEquals("Lovely colours", ((AfCommentInfo) await("onCommentPosted")[0]).content);
        repository.loadComments(CREATION, "0", "", 20, 0);
        List<AfCommentInfo> comments = (List<AfCommentInfo>) await("onCommentsLoaded")[0];
        // The posted comment is searched for anywhere in the loaded page, so other comments in the
        // backend data do not matter.
        assertTrue(comments.stream().anyMatch(c -> "Lovely colours".equals(c.content)));

        repository.follow(ASHA);
        await("onFollowed");
        repository.checkFollowing(ASHA);
        assertEquals(true, await("onFollowingStatus")[0]);
    }
}
