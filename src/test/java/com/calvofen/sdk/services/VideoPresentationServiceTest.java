/*
 * Checks that each video-presentation call resolves with the presentation and state the server
 * sends back once the rule has joined a conference. The rule is given a Posted collector, which
 * gathers posted objects by type. This lets the pause timestamp be checked both on the service's
 * current presentation and on the posted VideoPresentationPaused. The single test runs start,
 * play, pause, seek and stop in that order, because each step acts on the presentation the
 * previous step left.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;
import com.calvofen.sdk.utils.HttpHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPresentationServiceTest {
    private final CalvofenRule.Posted posted = new CalvofenRule.Posted();
    @Rule
    public final CalvofenRule rule = new CalvofenRule(posted);

    @Test
    public void eachCallResolvesWithTheServersEvent() throws Exception {
        rule.join("conf-v");
        VideoPresentationService video = CalvofenSDK.videoPresentation();

        // settle returns Object, hence the casts to VideoPresentation.
        VideoPresentation presentation = (VideoPresentation) settle(video.start("https://cdn/v.mp4"));
        assertEquals(PresentationState.STARTED, presentation.state);
        assertEquals("https://cdn/v.mp4", video.getCurrentPresentation().url);
        assertEquals(PresentationState.PLAY, ((VideoPresentation) settle(video.play())).state);
        assertEquals(PresentationState.PAUSED, ((VideoPresentation) settle(video.pause(1500))).state);
        // The pause position is stored as the presentation's last seek timestamp.
        assertEquals(1500, video.getCurrentPresentation().lastSeekTimestamp);
        assertEquals(1500, posted.of(VideoPresentationPaused.class).get(0).timestamp);
        assertEquals(PresentationState.SEEK, ((VideoPresentation) settle(video.seek(3000))).state);
        // The seek updates the same object start returned, so the reference held since start now
        // reads 3000.
        assertEquals(3000, presentation.lastSeekTimestamp);

        assertEquals(PresentationState.STOP, ((VideoPresentation) settle(video.stop())).state);
        // Stop clears the current presentation.
        assertNull(video.getCurrentPresentation());
        // none presented any more: the server refuses, the call rejects
        assertTrue(settle(video.play()) instanceof HttpHelper.ServerErrorException);
    }
}
