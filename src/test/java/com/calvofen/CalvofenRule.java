package com.calvofen;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.server.CalvofenServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in and initializes the SDK against it; registers the test on the event bus.
 */
public class CalvofenRule extends ExternalResource {
    public final CalvofenServer server = new CalvofenServer();
    public String url;
    private final Object subscriber;

    public CalvofenRule(Object subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    protected void before() throws Throwable {
        url = server.start();
        CalvofenSDK.initialize(RuntimeEnvironment.getApplication(), url);
        if (null != subscriber) EventBus.getDefault().register(subscriber);
    }

    @Override
    protected void after() {
        if (null != subscriber) EventBus.getDefault().unregister(subscriber);
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Opens a session and joins the conference; gives back the participant id. */
    public String join(String conferenceId) throws Exception {
        settle(CalvofenSDK.session().open(new ParticipantInfo("ext-" + conferenceId, "Ada")));
        settle(CalvofenSDK.conference().join(conferenceId));
        return CalvofenSDK.session().getParticipantId();
    }

    /** What the promise settles with: its value, or its error. */
    public static Object settle(Promise<?> promise) throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        promise.then(outcome::complete).error(outcome::complete);
        return outcome.get(10, TimeUnit.SECONDS);
    }
}
