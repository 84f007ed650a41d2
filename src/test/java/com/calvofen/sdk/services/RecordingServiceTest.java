/*
 * Tests RecordingService and the recording information that the conference model keeps. Start and
 * stop reject with NotInConferenceException outside a conference. RecordingStatusUpdatedEvents
 * posted straight on the default EventBus update that information only when they come from the
 * participant who holds the recording. A second participant, joined through the rule and acting
 * over the server API, can start a recording that this client then sees. Repeated or
 * foreign-conference ParticipantAdded frames must not add participants.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.json;
import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.RecordingStatusUpdatedEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v1.RecordingStatus;

import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(null);

    @Test
    public void startsAndStopsInAConferenceOnly() throws Exception {
        RecordingService recording = CalvofenSDK.recording();
        // Without a join both calls reject with NotInConferenceException; after joining both
        // resolve true.
        assertTrue(settle(recording.start()) instanceof NotInConferenceException);
        assertTrue(settle(recording.stop()) instanceof NotInConferenceException);

        rule.join("conf-1");
        assertEquals(true, settle(recording.start()));
        assertEquals(true, settle(recording.stop()));
    }

    @Test
    public void keepsTheStatusAnnouncedForAParticipantOfTheConference() throws Exception {
        String me = rule.join("conf-1");
        Conference conference = CalvofenSDK.conference().getConference();
        EventBus bus = EventBus.getDefault();

        // The status string RECORDING becomes the enum RECORDING, and the millisecond value 1000
        // becomes the start Date; the sender becomes the recording participant.
        bus.post(new RecordingStatusUpdatedEvent("conf-1", me, "RECORDING", 1000L));
        Conference.RecordingInformation information = conference.getRecordingInformation();
        assertEquals(RecordingStatus.RECORDING, information.getRecordingStatus());
        assertEquals(new Date(1000L), information.getStartRecordTimestamp());
        assertEquals(me, information.getRecordingParticipant());
        assertTrue(CalvofenSDK.recording().isRecording());

        // A NOT_RECORDING update from a participant who is not recording is ignored, so the same
        // information object stays and recording continues.
        bus.post(new RecordingStatusUpdatedEvent("conf-1", "stranger", "NOT_RECORDING", 2000L));
        assertSame(information, conference.getRecordingInformation());
        assertTrue(CalvofenSDK.recording().isRecording());

        // The recording participant's own NOT_RECORDING clears both the start timestamp and the
        // participant.
        bus.post(new RecordingStatusUpdatedEvent("conf-1", me, "NOT_RECORDING", 2000L));
        information = conference.getRecordingInformation();
        assertEquals(RecordingStatus.NOT_RECORDING, information.getRecordingStatus());
        assertNull(information.getStartRecordTimestamp());
        assertNull(information.getRecordingParticipant());
        assertFalse(CalvofenSDK.recording().isRecording());
    }

    @Test
    public void aParticipantWhoJoinedAfterMeStartsTheRecording() throws Exception {
        rule.join("ward-a");
        // joinAsAnother adds Bob to the same conference and returns his id; rule.post then calls
        // the recording start endpoint in his name.
        String late = rule.joinAsAnother("ward-a", "Bob");
        rule.post(late, "conferences/ward-a/recording/start", "{}");

        // The status reaches this client over the socket, so the test polls until isRecording
        // holds, and the recording participant must be Bob.
        CalvofenRule.await(() -> CalvofenSDK.recording().isRecording());
        Conference conference = CalvofenSDK.conference().getConference();
        assertEquals(late, conference.getRecordingInformation().getRecordingParticipant());
        assertEquals("Bob", CalvofenSDK.conference().findParticipantById(late).getName());

        Map<String, String> bob = Map.of("id", late, "name", "Bob");
        // Bob is already known, so his ParticipantAdded adds nothing, and the frame for ward-b is
        // ignored; the conference keeps two participants.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "ParticipantAdded", "conferenceId", "ward-a", "participant", bob));
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "ParticipantAdded", "conferenceId", "ward-b",
                "participant", Map.of("id", "someone-else")));
        assertEquals(2, conference.getParticipants().size());
    }
}
