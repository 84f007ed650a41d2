package com.calvofen;

import android.content.Intent;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.server.CalvofenServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part of the Calvofen SDK, against the conference server stand-in: initialize, open a session, join a
 * conference, start and stop the camera video, the recording and the screen share, leave.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvofenSdkExample {

    @Test
    public void run() throws Exception {
        CalvofenServer server = new CalvofenServer();
        String url = server.start();
        CalvofenSDK.initialize(RuntimeEnvironment.getApplication(), url);
        print("initialize(" + url + ")", "ok");

        print("session().open(ext-42, Ada)", await(CalvofenSDK.session().open(new ParticipantInfo("ext-42", "Ada"))));
        print("session().getParticipantId()", CalvofenSDK.session().getParticipantId());

        print("conference().join(daily-standup)", await(CalvofenSDK.conference().join("daily-standup")));
        print("conference().getConferenceId()", CalvofenSDK.conference().getConferenceId());
        print("conference().isInConference()", CalvofenSDK.conference().isInConference());
        print("mediaDevice().hasMedia()", CalvofenSDK.mediaDevice().hasMedia());

        print("conference().startVideo()", await(CalvofenSDK.conference().startVideo()));
        print("video state", CalvofenSDK.conference().getCurrentConference().getVideoState());
        String me = CalvofenSDK.session().getParticipantId();
        print("own stream's video tracks", CalvofenSDK.conference().getMediaStream(me).videoTracks().size());
        print("conference().stopVideo()", await(CalvofenSDK.conference().stopVideo()));
        print("video state", CalvofenSDK.conference().getCurrentConference().getVideoState());
        print("own stream's video tracks", CalvofenSDK.conference().getMediaStream(me).videoTracks().size());

        print("recording().start()", await(CalvofenSDK.recording().start()));
        print("recording().stop()", await(CalvofenSDK.recording().stop()));

        // the Intent is what onActivityResult hands the app once the user granted the screen capture
        print("screenShare().startScreenShare(intent)", await(CalvofenSDK.screenShare().startScreenShare(new Intent())));
        print("screen share on", CalvofenSDK.conference().getCurrentConference().isScreenShareOn());
        print("screenShare().stopScreenShare()", await(CalvofenSDK.screenShare().stopScreenShare()));
        print("screen share on", CalvofenSDK.conference().getCurrentConference().isScreenShareOn());

        print("conference().leave()", await(CalvofenSDK.conference().leave()));
        print("conference().isInConference()", CalvofenSDK.conference().isInConference());
        print("mediaDevice().hasMedia()", CalvofenSDK.mediaDevice().hasMedia());
        print("session().close()", await(CalvofenSDK.session().close()));
        server.shutdown();
    }

    private static void print(String step, Object result) {
        System.out.println("[CalvofenSdkExample] " + step + " -> " + result);
    }

    /** The promise's value, or its error. */
    private static Object await(Promise<?> promise) throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        promise.then(outcome::complete).error(outcome::complete);
        return outcome.get(10, TimeUnit.SECONDS);
    }
}
