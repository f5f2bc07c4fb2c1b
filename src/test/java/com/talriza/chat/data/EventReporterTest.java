/*
 * Checks that EventReporter's notification-click report reaches the statistics host run by
 * BackendStandIn, and that video-play reports with null video arguments return normally. The first
 * test sends two incomplete reports and one full one, then repeatedly flushes StatisticsSdk and
 * reads the counters from StandInRequests.state until the event's counter appears. A count of
 * exactly 1 shows only the full report was sent. The second test passes as long as neither call
 * throws.
 */
package com.talriza.chat.data;

import static org.junit.Assert.assertTrue;

import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 6: an event given to EventReporter goes up in a statistics batch to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EventReporterTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationClickReachesTheStatisticsHost() throws Exception {
        EventReporter.reportClickNotification("", "1");          // no message id: dropped
        EventReporter.reportClickNotification("msg-9", null);    // no source: dropped
        EventReporter.reportClickNotification("msg-9", "1");
        boolean[] seen = {false};
        // Each poll forces a flush before reading, because a batch goes up only when StatisticsSdk
        // reports. Polling repeats until the counter exists.
        StandInRequests.waitFor(() -> {
            StatisticsSdk.INSTANCE.reportEvent();   // the flush EventReporter.release() ends with
            try {
                seen[0] = StandInRequests.state().getAsJsonObject("counters").has("event:click_notification");
            } catch (Exception e) {
                // The poll body cannot throw checked exceptions, so a failed state read is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return seen[0];
        });
        assertTrue(seen[0]);
        // Exactly 1, not at least 1: the two calls with an empty message id and a null source must
        // add nothing, and repeated flushes must not send the event twice.
        assertTrue(StandInRequests.state().getAsJsonObject("counters").get("event:click_notification").getAsLong() == 1L);
    }

    @Test
    public void playReportsWithoutVideoDoNotCrash() {
        // VideoPlayStatistics reports a view or a first frame for a player whose video is not set.
        EventReporter.getInstance().reportVideoView(null, 1500L, 1, 50L, 300L, 1500L, 0, true,
                0L, "", "session-1", null);
        EventReporter.getInstance().reportForYouPlayViewStart(null, 15000L, 300L, 0L, "", "session-1", null);
    }
}
