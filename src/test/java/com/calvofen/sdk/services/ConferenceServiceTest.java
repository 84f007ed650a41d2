/*
 * Drives the conference service against the rule's server with no event recorder, checking side
 * effects on platform audio and media through the Robolectric AudioManager. One test runs the
 * whole lifecycle in order: open a session, join, route audio to the external speaker, leave, then
 * close the session. Leaving must undo the audio routing and the media. The other test checks that
 * a local screen-share stream exists only between startScreenShare and stopScreenShare.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.MediaStreamType;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.ParticipantInfo;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.VideoSink;

@RunWith(RobolectricTestRunner.class)
public class ConferenceServiceTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(null);

    @Test
    public void opensASessionJoinsAndLeaves() throws Exception {
        ConferenceService conference = CalvofenSDK.conference();
        // The platform AudioManager is read directly to see what the SDK changed on the device.
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

        // settle waits for a promise and returns its value or, on rejection, the error object,
        // which is why later lines test it with instanceof.
        assertEquals(true, settle(CalvofenSDK.session().open(new ParticipantInfo("ext-1", "Ada"))));
        String me = CalvofenSDK.session().getParticipantId();
        assertEquals(true, settle(conference.join("conf-1")));
        assertTrue(conference.isInConference());
        assertTrue(CalvofenSDK.mediaDevice().hasMedia());
        assertEquals("Ada", conference.findParticipantById(me).getName());

        // Only the device whose type is EXTERNAL_SPEAKER is connected, and that must switch the
        // speakerphone on.
        for (Object device : (List<?>) settle(CalvofenSDK.audio().enumerateDevices())) {
            if (DeviceType.EXTERNAL_SPEAKER == ((MediaDevice) device).deviceType()) settle(CalvofenSDK.audio().connect((MediaDevice) device));
        }
        assertTrue(audioManager.isSpeakerphoneOn());

        // Leaving must reset everything that joining set: conference id null, no media,
        // speakerphone off and audio mode back to MODE_NORMAL. A second leave rejects with
        // NotInConferenceException.
        assertEquals(true, settle(conference.leave()));
        assertFalse(conference.isInConference());
        assertNull(conference.getConferenceId());
        assertFalse(CalvofenSDK.mediaDevice().hasMedia());
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertTrue(settle(conference.leave()) instanceof NotInConferenceException);

        // Closing the session clears the participant id that open assigned.
        assertEquals(true, settle(CalvofenSDK.session().close()));
        assertNull(CalvofenSDK.session().getParticipantId());
    }

    @Test
    public void handsOutAScreenShareWhileTheDescriptionCarriesIt() throws Exception {
        // rule.join returns this client's participant id, which keys the screen-share lookup; it
        // is null until sharing starts.
        String me = rule.join("conf-1");
        ConferenceService conference = CalvofenSDK.conference();
        assertNull(conference.getScreenShareMediaStream(me));

        settle(CalvofenSDK.screenShare().startScreenShare(new Intent()));
        // The stream is typed ScreenShare, labelled with the participant id plus -screen, carries
        // one video track and can be attached to a sink.
        MediaStream screen = conference.getScreenShareMediaStream(me);
        assertEquals(MediaStreamType.ScreenShare, screen.type());
        assertEquals(me + "-screen", screen.label());
        assertEquals(1, screen.videoTracks().size());
        assertTrue(CalvofenSDK.mediaDevice().attachMediaStream(screen, new VideoSink() {
        }));

        settle(CalvofenSDK.screenShare().stopScreenShare());
        assertNull(conference.getScreenShareMediaStream(me));
    }
}
