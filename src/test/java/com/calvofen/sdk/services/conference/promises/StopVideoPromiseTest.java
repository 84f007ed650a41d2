/*
 * Tests stopping local video in a conference: the full path through the server's offer and answer,
 * and the two rejections. Subscriber methods record video-state events and stop-answer results in
 * one list, in arrival order, so the whole sequence can be compared at once. The second test uses
 * the rule's server object as a lock to keep a join pending while it calls stop.
 */
package com.calvofen.sdk.services.conference.promises;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopVideoAnswerEvent;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.media.VideoState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopVideoPromiseTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(this);

    /**
     * Holds both VideoState values and Booleans from the answer event, in the order they were
     * posted.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(VideoStateEvent event) {
        events.add(event.state);
    }

    @Subscribe
    public void on(StopVideoAnswerEvent event) {
        events.add(event.isSuccess);
    }

    @Test
    public void stopsTheVideoThroughTheServersOfferAndTheAnswer() throws Exception {
        rule.join("conf-1");
        ConferenceService conference = CalvofenSDK.conference();
        assertEquals(true, settle(conference.startVideo()));
        assertEquals(VideoState.STARTED, conference.getCurrentConference().getVideoState());
        // Drops the events from the start, so only the stop's sequence is compared.
        events.clear();

        assertEquals(true, settle(conference.stopVideo()));
        assertEquals(VideoState.STOPPED, conference.getCurrentConference().getVideoState());
        // Expected order: STOPPING first, then the answer's success, then STOPPED.
        assertEquals(List.of(VideoState.STOPPING, true, VideoState.STOPPED), events);
    }

    @Test
    public void rejectsOutOfAConferenceAndWhenTheVideoIsNotStarted() throws Exception {
        settle(CalvofenSDK.session().open(new ParticipantInfo("ext-1", "Ada")));
        Promise<Boolean> join;
        // the stand-in answers under its lock: while the test holds it, the join is still waiting for the server
        synchronized (rule.server) {
            join = CalvofenSDK.conference().join("conf-1");
            // While the join is still unanswered there is no current conference, so stop rejects
            // with NotInConferenceException.
            assertTrue(settle(CalvofenSDK.conference().stopVideo()) instanceof NotInConferenceException);
        }
        assertEquals(true, settle(join));
        // Joined, but video was never started: stop rejects with IllegalStateException.
        assertTrue(settle(CalvofenSDK.conference().stopVideo()) instanceof IllegalStateException);
    }
}
