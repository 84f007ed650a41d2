package com.calvofen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.server.CalvofenServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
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
        // Unregistered before the server shuts down, so the close that follows is not recorded for
        // the test.
        if (null != subscriber) EventBus.getDefault().unregister(subscriber);
        try {
            // Errors are dropped because a test may already have shut the server down itself.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Opens a session and joins the conference; gives back the participant id. */
    public String join(String conferenceId) throws Exception {
        // settle does not throw on a rejection: a refused open or join only shows in the steps
        // that follow.
        settle(CalvofenSDK.session().open(new ParticipantInfo("ext-" + conferenceId, "Ada")));
        settle(CalvofenSDK.conference().join(conferenceId));
        return CalvofenSDK.session().getParticipantId();
    }

    /** Another participant, signed in at the server on its own, joins the conference; gives back its id. */
    public String joinAsAnother(String conferenceId, String name) throws IOException {
        // Uses a plain HTTP client outside the SDK's session, so the server sees a second
        // participant.
        String id = new Gson().fromJson(post(null, "session", json("externalId", "ext-" + name, "name", name)), JsonObject.class)
                .get("id").getAsString();
        post(id, "conferences/" + conferenceId + "/join", "{}");
        return id;
    }

    /** That participant's call to the server; gives back the answer's body. */
    public String post(String participantId, String path, String body) throws IOException {
        Request.Builder request = new Request.Builder().url(url + path).post(RequestBody.create(body, MediaType.get("application/json")));
        // Without the header the call carries no participant, as the session call above does.
        if (null != participantId) request.header("Participant-Id", participantId);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The body comes back whatever the status is; the status is never checked.
            return response.body().string();
        }
    }

    /** What the promise settles with: its value, or its error. */
    public static Object settle(Promise<?> promise) throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        // A rejection also completes the future, with the error as its value, so settle returns it
        // rather than throwing.
        promise.then(outcome::complete).error(outcome::complete);
        // No settling within 10 s throws a TimeoutException.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    /** Waits at most 10 s for the condition, running the main looper's tasks meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of about 10 ms each give the 10 s limit.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Robolectric runs main-looper tasks only when idled, so posted work would otherwise
            // never run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final check, so a timeout fails on the condition's last value.
        assertTrue(condition.getAsBoolean());
    }

    /** A JSON object of the given names and values, e.g. a server's event. */
    public static String json(Object... pairs) {
        JsonObject json = new JsonObject();
        // Names and values alternate, e.g. json("a", 1) gives {"a":1}. Values go through Gson, so
        // a nested json(...) string is stored as a JSON string, not an object.
        for (int i = 0; i < pairs.length; i += 2) json.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        return json.toString();
    }

    /** A subscriber keeping what is posted on the event bus. */
    public static class Posted {
        public final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }

        public <T> List<T> of(Class<T> type) {
            return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }
}
