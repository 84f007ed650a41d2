/*
 * Tests LocalStatsService auto-fetch on the Robolectric main looper, whose idle and idleFor calls
 * decide when each fetch loop runs and so how many LocalStatsEvents are posted. The fetched stats
 * are also kept per conference and participant for later lookup. A second test checks that
 * ConferenceStats frames yield a QualityIndicators event only for the joined conference.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.json;
import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalStatsServiceTest {
    private final CalvofenRule.Posted posted = new CalvofenRule.Posted();
    @Rule
    public final CalvofenRule rule = new CalvofenRule(posted);

    @Test
    public void autoFetchPostsEachParticipantsStatsEveryLoopUntilStopped() throws Exception {
        String me = rule.join("conf-s");
        // Video is started after the join and before auto-fetch begins.
        settle(CalvofenSDK.conference().startVideo());
        LocalStatsService stats = CalvofenSDK.localStats();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // A second start while auto-fetch is running returns false and schedules nothing more.
        assertTrue(stats.startAutoFetch());
        assertFalse(stats.startAutoFetch());
        // Running pending tasks performs the first fetch at once, so there is one event, whose
        // first entry belongs to this client.
        looper.idle();
        List<LocalStatsEvent> fetched = posted.of(LocalStatsEvent.class);
        assertEquals(1, fetched.size());
        assertEquals(me, fetched.get(0).stats.get(0).peerId);
        // Advancing by one loop period, NEXT_LOOP_FETCH_MS, gives exactly one more fetch, two in
        // all.
        looper.idleFor(Duration.ofMillis(LocalStatsService.NEXT_LOOP_FETCH_MS));
        assertEquals(2, posted.of(LocalStatsEvent.class).size());

        assertTrue(stats.stopAutoFetch());
        // After stopping, two more periods pass with no new event, so the count stays at two.
        looper.idleFor(Duration.ofMillis(2 * LocalStatsService.NEXT_LOOP_FETCH_MS));
        assertEquals(2, posted.of(LocalStatsEvent.class).size());
        // Both fetches are kept for this conference and participant; a conference that was never
        // fetched gives an empty list.
        assertEquals(2, stats.getParticipantInfo("conf-s", me).getStats().size());
        assertTrue(stats.getParticipantInfo("conf-other", me).getStats().isEmpty());
    }

    @Test
    public void conferenceStatsGiveTheLocalParticipantsQuality() throws Exception {
        String me = rule.join("conf-q");
        // Only the stats for the joined conf-q post QualityIndicators, carrying this client's
        // score of 4.5; the conf-other frame posts none.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "ConferenceStats", "conference_id", "conf-q", "scores", Map.of(me, 4.5)));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "ConferenceStats", "conference_id", "conf-other", "scores", Map.of(me, 1)));

        List<QualityIndicators> quality = posted.of(QualityIndicators.class);
        assertEquals(1, quality.size());
        assertEquals(4.5f, quality.get(0).score, 0);
    }
}
