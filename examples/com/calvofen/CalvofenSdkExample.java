package com.calvofen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.services.LocalStatsService;
import com.calvofen.sdk.services.VideoPresentationService;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;
import com.calvofen.stats.LocalStats;
import com.calvofen.server.CalvofenServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part of the Calvofen SDK, against the conference server stand-in: initialize, open a session, join a
 * conference, start and stop the camera video, present a video (start, play, pause, seek, stop: each answered by
 * the server's event on the socket), fetch the local stats, start and stop the recording and the screen share, leave.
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

        LocalStatsService localStats = CalvofenSDK.localStats();
        print("localStats().startAutoFetch()", localStats.startAutoFetch());
        shadowOf(Looper.getMainLooper()).idle();
        LocalStats stats = localStats.getParticipantInfo("daily-standup", me).getStats().get(0);
        print("first fetch, own peer", stats.peerId + ": " + stats.remoteStreams + " stream(s), "
                + stats.localCandidates + " local / " + stats.remoteCandidates + " remote candidate(s)");
        print("localStats().stopAutoFetch()", localStats.stopAutoFetch());

        print("conference().stopVideo()", await(CalvofenSDK.conference().stopVideo()));
        print("video state", CalvofenSDK.conference().getCurrentConference().getVideoState());
        print("own stream's video tracks", CalvofenSDK.conference().getMediaStream(me).videoTracks().size());

        VideoPresentationService video = CalvofenSDK.videoPresentation();
        print("videoPresentation().start(https://cdn.example/intro.mp4)", describe(await(video.start("https://cdn.example/intro.mp4"))));
        print("videoPresentation().play()", describe(await(video.play())));
        print("videoPresentation().pause(1500)", describe(await(video.pause(1500))));
        print("videoPresentation().seek(42000)", describe(await(video.seek(42000))));
        print("videoPresentation().stop()", describe(await(video.stop())));
        print("videoPresentation().getCurrentPresentation()", video.getCurrentPresentation());
        print("filePresentation().getCurrentPresentation()", CalvofenSDK.filePresentation().getCurrentPresentation());

        print("recording().start()", await(CalvofenSDK.recording().start()));
        for (int i = 0; i < 500 && !CalvofenSDK.recording().isRecording(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        print("recording().isRecording(), from the server's RecordingStatusUpdated on the socket", CalvofenSDK.recording().isRecording());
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

    private static Object describe(Object result) {
        if (!(result instanceof VideoPresentation)) return result;
        VideoPresentation presentation = (VideoPresentation) result;
        return presentation.url + " " + presentation.state + " at " + presentation.lastSeekTimestamp + " ms";
    }

    /** The promise's value, or its error. */
    private static Object await(Promise<?> promise) throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        promise.then(outcome::complete).error(outcome::complete);
        return outcome.get(10, TimeUnit.SECONDS);
    }
}
