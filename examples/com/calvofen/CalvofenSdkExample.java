/*
 * Drives the SDK end to end in one Robolectric test against a locally started CalvofenServer and
 * prints each step's result. Calls go through the CalvofenSDK static accessors after initialize,
 * in the order the server state needs: the session before the join, the join before video, stats,
 * presentation, recording and screen share, and leave before the session closes. await turns each
 * Promise into a blocking result. waitFor polls for changes the server pushes over the socket and
 * runs the main looper so their handlers can run. The second participant's requests go straight to
 * the server over HTTP through post, not through the SDK.
 */
package com.calvofen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvofen.android.media.MediaStream;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.LocalStatsService;
import com.calvofen.sdk.services.VideoPresentationService;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;
import com.calvofen.stats.LocalStats;
import com.calvofen.server.CalvofenServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.VideoSink;

/**
 * An app's part of the Calvofen SDK, against the conference server stand-in: initialize, open a session, join a
 * conference, see a participant who joins later (announced on the socket), start and stop the camera video, present a
 * video (start, play, pause, seek, stop: each answered by the server's event on the socket), fetch the local stats,
 * start and stop the recording (also the late joiner's), start and stop the screen share and get its stream, leave.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvofenSdkExample {
    /**
     * The last LocalStatsEvent the event bus delivered to on(); it stays null until a fetch posts
     * one while this object is registered.
     */
    private LocalStatsEvent fetched;

    /**
     * Receives events only between register(this) and unregister(this) in run, and overwrites
     * fetched each time, so only the latest event is kept.
     */
    @Subscribe
    public void on(LocalStatsEvent event) {
        fetched = event;
    }

    @Test
    public void run() throws Exception {
        CalvofenServer server = new CalvofenServer();
        // start() returns the base URL, which serves both the SDK and the raw requests post builds
        // as url + path, so it needs its trailing slash.
        String url = server.start();
        // Must run before any accessor, because each static accessor reads the instance this call
        // creates.
        CalvofenSDK.initialize(RuntimeEnvironment.getApplication(), url);
        print("initialize(" + url + ")", "ok");

        // Opening the session gives the SDK the participant id that the next line reads back and
        // that is used later as me.
        print("session().open(ext-42, Ada)", await(CalvofenSDK.session().open(new ParticipantInfo("ext-42", "Ada"))));
        print("session().getParticipantId()", CalvofenSDK.session().getParticipantId());

        print("conference().join(daily-standup)", await(CalvofenSDK.conference().join("daily-standup")));
        print("conference().getConferenceId()", CalvofenSDK.conference().getConferenceId());
        print("conference().isInConference()", CalvofenSDK.conference().isInConference());
        print("mediaDevice().hasMedia()", CalvofenSDK.mediaDevice().hasMedia());

        // a second participant, Bob, signs in and joins on his own: the server announces him on the socket
        String bob = new Gson().fromJson(post(url, null, "session", "{\"externalId\":\"ext-43\",\"name\":\"Bob\"}"),
                JsonObject.class).get("id").getAsString();
        // The join is sent under the second participant's id, taken from the session response and
        // passed as the Participant-Id header.
        post(url, bob, "conferences/daily-standup/join", "{}");
        // Polls until the SDK's conference lists the new participant; the socket event is handled
        // on the main looper, which waitFor idles.
        waitFor(() -> null != CalvofenSDK.conference().findParticipantById(bob));
        print("participants once Bob joined", CalvofenSDK.conference().getConference().getParticipants().stream()
                .map(Participant::getName).collect(Collectors.toList()));

        print("conference().startVideo()", await(CalvofenSDK.conference().startVideo()));
        print("video state", CalvofenSDK.conference().getCurrentConference().getVideoState());
        String me = CalvofenSDK.session().getParticipantId();
        // The own stream's video track count shows the effect of startVideo; the same count is
        // printed again after stopVideo to compare.
        print("own stream's video tracks", CalvofenSDK.conference().getMediaStream(me).videoTracks().size());

        LocalStatsService localStats = CalvofenSDK.localStats();
        // Registered before startAutoFetch so the first LocalStatsEvent reaches on(); if it were
        // not, fetched would stay null and reading fetched.stats would throw.
        EventBus.getDefault().register(this);
        print("localStats().startAutoFetch()", localStats.startAutoFetch());
        // The first fetch's event is expected once the main looper's pending tasks have run, which
        // is why the looper is idled before fetched is read.
        shadowOf(Looper.getMainLooper()).idle();
        print("first fetch's entries, own and Bob's (no peer of his here: null)", fetched.stats.size());
        // Takes the first LocalStats entry that the service keeps for the own participant in this
        // conference.
        LocalStats stats = localStats.getParticipantInfo("daily-standup", me).getStats().get(0);
        print("first fetch, own peer", stats.peerId + ": " + stats.remoteStreams + " stream(s), "
                + stats.localCandidates + " local / " + stats.remoteCandidates + " remote candidate(s)");
        print("localStats().stopAutoFetch()", localStats.stopAutoFetch());

        print("conference().stopVideo()", await(CalvofenSDK.conference().stopVideo()));
        print("video state", CalvofenSDK.conference().getCurrentConference().getVideoState());
        print("own stream's video tracks", CalvofenSDK.conference().getMediaStream(me).videoTracks().size());

        VideoPresentationService video = CalvofenSDK.videoPresentation();
        // Each presentation step awaits its promise before the next begins, so the server gets
        // start, play, pause, seek and stop in that order; describe condenses each result.
        print("videoPresentation().start(https://cdn.example/intro.mp4)", describe(await(video.start("https://cdn.example/intro.mp4"))));
        print("videoPresentation().play()", describe(await(video.play())));
        print("videoPresentation().pause(1500)", describe(await(video.pause(1500))));
        print("videoPresentation().seek(42000)", describe(await(video.seek(42000))));
        print("videoPresentation().stop()", describe(await(video.stop())));
        print("videoPresentation().getCurrentPresentation()", video.getCurrentPresentation());
        print("filePresentation().getCurrentPresentation()", CalvofenSDK.filePresentation().getCurrentPresentation());

        // The promise settles on the server's reply, but isRecording changes only when the status
        // event arrives, hence the waitFor before it is read.
        print("recording().start()", await(CalvofenSDK.recording().start()));
        waitFor(() -> CalvofenSDK.recording().isRecording());
        print("recording().isRecording(), from the server's RecordingStatusUpdated on the socket", CalvofenSDK.recording().isRecording());
        print("recording().stop()", await(CalvofenSDK.recording().stop()));
        // Waiting for the stopped state before the second participant starts keeps the two status
        // updates apart, so the next waitFor sees the new start.
        waitFor(() -> !CalvofenSDK.recording().isRecording());
        post(url, bob, "conferences/daily-standup/recording/start", "{}");
        waitFor(() -> CalvofenSDK.recording().isRecording());
        // True only if the recording information names the second participant's id as the one
        // recording.
        print("Bob started the recording: recording participant is Bob",
                bob.equals(CalvofenSDK.conference().getConference().getRecordingInformation().getRecordingParticipant()));

        // the Intent is what onActivityResult hands the app once the user granted the screen capture
        print("screenShare().startScreenShare(intent)", await(CalvofenSDK.screenShare().startScreenShare(new Intent())));
        print("screen share on", CalvofenSDK.conference().getCurrentConference().isScreenShareOn());
        // The own screen-share stream is looked up by participant id, like the camera stream; its
        // type and label are printed.
        MediaStream screen = CalvofenSDK.conference().getScreenShareMediaStream(me);
        print("conference().getScreenShareMediaStream(me)", screen.type() + " " + screen.label());
        print("mediaDevice().attachMediaStream(screen share, sink)", CalvofenSDK.mediaDevice().attachMediaStream(screen, new VideoSink() {
        }));
        print("screenShare().stopScreenShare()", await(CalvofenSDK.screenShare().stopScreenShare()));
        print("screen share on", CalvofenSDK.conference().getCurrentConference().isScreenShareOn());
        // Printed again after the stop to show what the lookup returns once the share has ended.
        print("conference().getScreenShareMediaStream(me)", CalvofenSDK.conference().getScreenShareMediaStream(me));

        print("conference().leave()", await(CalvofenSDK.conference().leave()));
        print("conference().isInConference()", CalvofenSDK.conference().isInConference());
        print("mediaDevice().hasMedia()", CalvofenSDK.mediaDevice().hasMedia());
        // The session closes only after leave; the bus registration and the server are released
        // after that.
        print("session().close()", await(CalvofenSDK.session().close()));
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    private static void print(String step, Object result) {
        // Every line goes to standard out with one common prefix, in the form "step -> result".
        System.out.println("[CalvofenSdkExample] " + step + " -> " + result);
    }

    private static Object describe(Object result) {
        // Other results, including a Throwable that await hands back, pass through unchanged.
        if (!(result instanceof VideoPresentation)) return result;
        VideoPresentation presentation = (VideoPresentation) result;
        // Joins the presentation's url, state and lastSeekTimestamp into one line.
        return presentation.url + " " + presentation.state + " at " + presentation.lastSeekTimestamp + " ms";
    }

    /** Waits at most 5 s for the condition, running the main looper's tasks meanwhile (where the socket's events arrive). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms and stops as soon as the condition holds; on timeout it
        // returns without error, so the caller's next read shows the unchanged state.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Another participant's call to the server; gives back the answer's body. */
    private static String post(String url, String participantId, String path, String body) throws IOException {
        // path is appended to url directly, with no separator, and the body is always sent as
        // JSON.
        Request.Builder request = new Request.Builder().url(url + path).post(RequestBody.create(body, MediaType.get("application/json")));
        // With a null id the request carries no participant, as for creating a session; otherwise
        // the header names the participant who acts.
        if (null != participantId) request.header("Participant-Id", participantId);
        // try-with-resources closes the response once its body is read; a new OkHttpClient is made
        // for each call.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The body is returned whatever the HTTP status, because OkHttp's execute does not
            // turn error statuses into exceptions.
            return response.body().string();
        }
    }

    /** The promise's value, or its error. */
    private static Object await(Promise<?> promise) throws Exception {
        // Both outcomes complete the same future, so an error comes back as a returned Throwable
        // rather than a thrown one and is printed like any value.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        // error is attached to the promise that then returns, so a rejection of the original
        // passes through the chain to it as well.
        promise.then(outcome::complete).error(outcome::complete);
        // Waits at most 10 s; a promise that never settles ends in a TimeoutException thrown out
        // of run.
        return outcome.get(10, TimeUnit.SECONDS);
    }
}
