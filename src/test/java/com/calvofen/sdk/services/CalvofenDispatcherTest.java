/*
 * Checks that raw socket text passed to CalvofenDispatcher.dispatch becomes typed events on the
 * bus, which the CalvofenRule.Posted recorder handed to the rule collects so the tests can read
 * them by type through posted.of. Each test joins a conference through the rule first, then clears
 * the recorder so that only the events from its own dispatches are counted. The tests cover socket
 * state changes and the error raised when the server goes down, how a conference message is routed
 * by its conference id, and how a recording status from the server reaches RecordingService.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.await;
import static com.calvofen.CalvofenRule.json;
import static com.calvofen.CalvofenRule.settle;
import static com.calvofen.sdk.services.authenticate.WebSocketState.CLOSED;
import static com.calvofen.sdk.services.authenticate.WebSocketState.CONNECTED;
import static com.calvofen.sdk.services.authenticate.WebSocketState.CONNECTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.error.SocketErrorEvent;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.events.sdk.MessageReceivedInWrongConference;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.VideoPresentationStarted;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalvofenDispatcherTest {
    /**
     * Recorder shared with the rule, holding every posted event in posting order; the tests read
     * it by type with posted.of.
     */
    private final CalvofenRule.Posted posted = new CalvofenRule.Posted();
    @Rule
    public final CalvofenRule rule = new CalvofenRule(posted);

    @Test
    public void socketStatesErrorsAndTextFramesGoThroughDispatch() throws Exception {
        // Joining opens the socket, so the recorder must already show exactly two state changes,
        // CONNECTING and then CONNECTED.
        rule.join("conf-1");
        assertEquals(List.of(CONNECTING, CONNECTED), states());

        // The events from the join are dropped, so the assertion below sees only what the six
        // dispatches produce.
        posted.events.clear();
        // The stats name conf-9 rather than the joined conference, yet they are still posted, as
        // the first event, typed as ConferenceStats.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "ConferenceStats", "conference_id", "conf-9"));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "ParticipantAdded"));
        // A BroadcastEvent is unwrapped to its inner message, so it is posted under the type
        // TypingDetection; the inner type Shout, the unknown NoSuchEvent and the non-JSON text
        // below post nothing.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "BroadcastEvent", "message", json("type", "TypingDetection")));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "BroadcastEvent", "message", json("type", "Shout")));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "NoSuchEvent"));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", "not an event");
        List<Event> events = posted.of(Event.class);
        assertEquals(List.of("ConferenceStats", "ParticipantAdded", "TypingDetection"),
                events.stream().map(Event::getType).collect(Collectors.toList()));
        assertTrue(events.get(0) instanceof ConferenceStats);

        // Stopping the mock server closes the socket; await polls because CLOSED arrives
        // asynchronously, and exactly one SocketErrorEvent must come with it.
        rule.server.shutdown();
        await(() -> states().contains(CLOSED));
        assertEquals(1, posted.of(SocketErrorEvent.class).size());
    }

    @Test
    public void conferenceMessagesAndThePresentationsInThem() throws Exception {
        rule.join("conf-2");
        posted.events.clear();
        // Of three messages, the one for the joined conf-2 becomes MessageReceived and the one for
        // conf-3 becomes MessageReceivedInWrongConference carrying that id. The third carries a
        // VideoPresentationStarted body, which posts only that event, since the total is three,
        // and sets the current video presentation's url.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", message("conf-2", "hello"));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", message("conf-3", "hi"));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", message("conf-2", json("type", "VideoPresentationStarted", "key", "k", "url", "https://cdn/v.mp4")));

        assertEquals("hello", posted.of(MessageReceived.class).get(0).message);
        assertEquals("conf-3", posted.of(MessageReceivedInWrongConference.class).get(0).conferenceId);
        assertEquals(1, posted.of(VideoPresentationStarted.class).size());
        assertEquals(3, posted.events.size());
        assertEquals("https://cdn/v.mp4", CalvofenSDK.videoPresentation().getCurrentPresentation().url);
    }

    @Test
    public void recordingStatusFromTheServerReachesTheRecordingService() throws Exception {
        String me = rule.join("conf-r");
        RecordingService recording = CalvofenSDK.recording();
        // settle returns true once start is accepted, but isRecording only turns true after the
        // server's status update comes back, hence the await; the recording participant must then
        // be this client's own id.
        assertEquals(true, settle(recording.start()));
        await(recording::isRecording);
        assertEquals(me, CalvofenSDK.conference().getConference().getRecordingInformation().getRecordingParticipant());

        assertEquals(true, settle(recording.stop()));
        await(() -> !recording.isRecording());
    }

    /**
     * Builds a ConferenceMessageReceived frame from the fixed sender u-2 for the given conference.
     */
    private static String message(String conferenceId, String message) {
        return json("type", "ConferenceMessageReceived", "userId", "u-2", "conferenceId", conferenceId, "message", message);
    }

    /**
     * Socket states in the order they were posted, taken from the recorded
     * SocketStateChangeEvents.
     */
    private List<Object> states() {
        return posted.of(SocketStateChangeEvent.class).stream().map(event -> event.state).collect(Collectors.toList());
    }
}
