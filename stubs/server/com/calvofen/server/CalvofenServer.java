/*
 * Stand-in for the Calvofen conference server, which can't be had here: okhttp's MockWebServer on 127.0.0.1
 * (port 0) whose dispatcher answers each REST call of the SDK from the sessions, conferences and participants it
 * keeps in memory. Each call is a route (method and path, with {name} segments) and a handler; later calls are
 * added with route(...). A handler's result is the JSON body of a 200 answer (none for null; a MockResponse is
 * sent as it is); a Refusal is the error status. Each signed-in participant's socket (GET /socket, a WebSocket)
 * carries the events announced to its conferences.
 */
package com.calvofen.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CalvofenServer {

    public static class Participant {
        public String id;
        public String externalId;
        public String name;
        public transient boolean video;
        public transient boolean screen;
        /** The offer waiting for this participant's answer. */
        public transient String offer;
    }

    public static class Conference {
        public final String id;
        public final List<Participant> participants = new ArrayList<>();
        public final transient Set<String> subscribers = new HashSet<>();
        public final transient Set<String> callSubscribers = new HashSet<>();
        public final transient List<Participant> invited = new ArrayList<>();
        /** The recording: RECORDING or NOT_RECORDING, who last started or stopped it, and when (ms). */
        public transient String recordingStatus = "NOT_RECORDING";
        public transient String recordingParticipant;
        public transient long recordingTimestamp;
        transient int sdpVersion;
        /** The video presented: its key, url, position (ms) and last event; null when none is. */
        transient Map<String, Object> videoPresentation;

        Conference(String id) {
            this.id = id;
        }
    }

    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request, with its path's {names} and what it refers to. */
    public class Call {
        public final RecordedRequest request;
        private final Map<String, String> path;

        Call(RecordedRequest request, Map<String, String> path) {
            this.request = request;
            this.path = path;
        }

        public String path(String name) {
            return path.get(name);
        }

        public <T> T body(Class<T> type) {
            return gson.fromJson(request.getBody().readUtf8(), type);
        }

        /** The signed-in participant making the call. */
        public Participant caller() {
            Participant caller = sessions.get(request.getHeader("Participant-Id"));
            if (null == caller) throw new Refusal(401, "no session");
            return caller;
        }

        public Conference conference() {
            Conference conference = conferences.get(path("conferenceId"));
            if (null == conference) throw new Refusal(404, "unknown conference " + path("conferenceId"));
            return conference;
        }

        public Participant participant(Conference conference, String id) {
            for (Participant participant : conference.participants) {
                if (participant.id.equals(id)) return participant;
            }
            throw new Refusal(404, "unknown participant " + id + " in " + conference.id);
        }
    }

    protected final Gson gson = new Gson();
    protected final Map<String, Participant> sessions = new HashMap<>();
    protected final Map<String, Conference> conferences = new HashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public CalvofenServer() {
        route("POST", "/session", call -> {
            Participant participant = call.body(Participant.class);
            participant.id = UUID.randomUUID().toString();
            sessions.put(participant.id, participant);
            return participant;
        });
        route("DELETE", "/session", call -> {
            sessions.remove(call.caller().id);
            return null;
        });
        // joining an unknown conference creates it; a new participant is announced to those already in it
        route("POST", "/conferences/{conferenceId}/join", call -> {
            Participant caller = call.caller();
            Conference conference = conferences.computeIfAbsent(call.path("conferenceId"), Conference::new);
            if (!conference.participants.contains(caller)) {
                announce(conference, "ParticipantAdded", Map.of("conferenceId", conference.id, "participant", caller));
                conference.participants.add(caller);
            }
            return conference;
        });
        route("POST", "/conferences/{conferenceId}/leave", call -> {
            Conference conference = call.conference();
            conference.participants.remove(call.participant(conference, call.caller().id));
            return null;
        });
        route("POST", "/conferences/{conferenceId}/subscribe", call -> subscribe(call, call.conference().subscribers, true));
        route("POST", "/conferences/{conferenceId}/unsubscribe", call -> subscribe(call, call.conference().subscribers, false));
        route("POST", "/conferences/{conferenceId}/subscribe/call", call -> subscribe(call, call.conference().callSubscribers, true));
        route("POST", "/conferences/{conferenceId}/unsubscribe/call", call -> subscribe(call, call.conference().callSubscribers, false));
        route("POST", "/conferences/{conferenceId}/video/{userId}/start", call -> video(call, true));
        route("POST", "/conferences/{conferenceId}/video/{userId}/stop", call -> video(call, false));
        route("POST", "/conferences/{conferenceId}/recording/start", call -> recording(call, "RECORDING"));
        route("POST", "/conferences/{conferenceId}/recording/stop", call -> recording(call, "NOT_RECORDING"));
        route("POST", "/conferences/{conferenceId}/screenshare/{userId}/start", call -> screenShare(call, true));
        route("POST", "/conferences/{conferenceId}/screenshare/{userId}/stop", call -> screenShare(call, false));
        // an invited participant is the signed-in one of that external id, else a new one
        route("POST", "/conferences/{conferenceId}/invite", call -> {
            Conference conference = call.conference();
            call.participant(conference, call.caller().id);
            List<Participant> invited = new ArrayList<>();
            for (Participant info : call.body(Participant[].class)) {
                Participant participant = sessions.values().stream()
                        .filter(one -> info.externalId.equals(one.externalId)).findFirst().orElse(info);
                if (null == participant.id) participant.id = UUID.randomUUID().toString();
                if (!conference.invited.contains(participant)) conference.invited.add(participant);
                invited.add(participant);
            }
            return invited;
        });
        route("POST", "/conferences/{conferenceId}/answer/{participantId}", call -> {
            Participant participant = call.participant(call.conference(), call.path("participantId"));
            JsonObject answer = call.body(JsonObject.class);
            if (null == participant.offer) throw new Refusal(409, "no offer to answer");
            if (!"answer".equals(answer.get("type").getAsString())
                    || sections(answer.get("sdp").getAsString()) != sections(participant.offer)) {
                throw new Refusal(400, "not an answer to each offered section");
            }
            participant.offer = null;
            return null;
        });
        route("GET", "/socket", call -> socket(call.caller().id));
        route("POST", "/conferences/{conferenceId}/videoPresentation/start", call -> {
            Conference conference = call.conference();
            call.participant(conference, call.caller().id);
            Map<String, Object> presentation = new LinkedHashMap<>();
            presentation.put("key", UUID.randomUUID().toString());
            presentation.put("url", call.body(JsonObject.class).get("url").getAsString());
            presentation.put("timestamp", 0L);
            conference.videoPresentation = presentation;
            return presentation(call, "VideoPresentationStarted", false);
        });
        route("POST", "/conferences/{conferenceId}/videoPresentation/play", call -> presentation(call, "VideoPresentationPlay", false));
        route("POST", "/conferences/{conferenceId}/videoPresentation/pause", call -> presentation(call, "VideoPresentationPause", true));
        route("POST", "/conferences/{conferenceId}/videoPresentation/seek", call -> presentation(call, "VideoPresentationSeek", true));
        route("POST", "/conferences/{conferenceId}/videoPresentation/stop", call -> {
            presentation(call, "VideoPresentationStopped", false);
            call.conference().videoPresentation = null;
            return null;
        });
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Starts the server; gives back its address. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return CalvofenServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** One call at a time: the state is read and changed under the server's lock. */
    synchronized MockResponse dispatch(RecordedRequest request) {
        String[] path = request.getRequestUrl().encodedPath().split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pattern = route.getKey().split(" ", 2);
            Map<String, String> names = match(pattern[1].split("/"), path);
            if (null == names || !pattern[0].equals(request.getMethod())) continue;
            try {
                Object result = route.getValue().handle(new Call(request, names));
                if (result instanceof MockResponse) return (MockResponse) result;
                return new MockResponse().setBody(null == result ? "" : gson.toJson(result));
            } catch (Refusal refusal) {
                return error(refusal.code, refusal.getMessage());
            } catch (Exception e) {
                return error(400, String.valueOf(e));
            }
        }
        return error(404, "no call " + request.getMethod() + " " + request.getPath());
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) return null;
        Map<String, String> names = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) names.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
            else if (!pattern[i].equals(path[i])) return null;
        }
        return names;
    }

    private MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new MockResponse().setResponseCode(code).setBody(body.toString());
    }

    private Object subscribe(Call call, Set<String> subscribers, boolean on) {
        if (on) subscribers.add(call.caller().id);
        else subscribers.remove(call.caller().id);
        return null;
    }

    private Object video(Call call, boolean on) {
        Conference conference = call.conference();
        Participant participant = call.participant(conference, call.path("userId"));
        participant.video = on;
        return offer(conference, participant);
    }

    /** Opens the participant's socket, in place of the one it had. */
    private MockResponse socket(String participantId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                WebSocket previous = sockets.put(participantId, webSocket);
                if (null != previous) previous.cancel();
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(participantId, webSocket);
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(participantId, webSocket);
            }
        });
    }

    /** Sends the event (its "type" and fields) on the socket of each participant of the conference. */
    protected void announce(Conference conference, String type, Map<String, ?> fields) {
        JsonObject event = gson.toJsonTree(fields).getAsJsonObject();
        event.addProperty("type", type);
        for (Participant participant : conference.participants) {
            WebSocket socket = sockets.get(participant.id);
            if (null != socket) socket.send(event.toString());
        }
    }

    /** Announces the conference's video presentation, at the position the call's body gives if it has one. */
    private Object presentation(Call call, String type, boolean position) {
        Conference conference = call.conference();
        call.participant(conference, call.caller().id);
        if (null == conference.videoPresentation) throw new Refusal(409, "no video presentation in " + conference.id);
        if (position) conference.videoPresentation.put("timestamp", call.body(JsonObject.class).get("timestamp").getAsLong());
        announce(conference, type, conference.videoPresentation);
        return null;
    }

    private Object screenShare(Call call, boolean on) {
        Conference conference = call.conference();
        Participant participant = call.participant(conference, call.path("userId"));
        participant.screen = on;
        return offer(conference, participant);
    }

    private Object recording(Call call, String status) {
        Conference conference = call.conference();
        conference.recordingParticipant = call.participant(conference, call.caller().id).id;
        conference.recordingStatus = status;
        conference.recordingTimestamp = System.currentTimeMillis();
        announce(conference, "RecordingStatusUpdated", Map.of("conferenceId", conference.id,
                "participantId", conference.recordingParticipant, "recordingStatus", status, "timeStamp", conference.recordingTimestamp));
        return null;
    }

    private static int sections(String sdp) {
        return sdp.split("\r\nm=", -1).length - 1;
    }

    /**
     * A renegotiation offer for the participant's peer, carrying its stream as the server relays it back: the audio,
     * and the video while it is on; its screen share, while on, as a stream of its own.
     */
    protected Map<String, Object> offer(Conference conference, Participant participant) {
        conference.sdpVersion++;
        participant.offer = "v=0\r\n"
                + "o=calvofen " + Math.abs(conference.id.hashCode()) + " " + conference.sdpVersion + " IN IP4 127.0.0.1\r\n"
                + "s=" + conference.id + "\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\na=sendrecv\r\na=msid:" + participant.id + " audio\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\n"
                + (participant.video ? "a=sendrecv\r\na=msid:" + participant.id + " video\r\n" : "a=recvonly\r\n")
                + (participant.screen ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:screen\r\na=content:slides\r\na=sendrecv\r\n"
                + "a=msid:" + participant.id + "-screen screen\r\n" : "");
        Map<String, Object> description = new LinkedHashMap<>();
        description.put("type", "offer");
        description.put("sdp", participant.offer);
        Map<String, Object> candidate = new LinkedHashMap<>();
        candidate.put("id", "audio");
        candidate.put("sdpMLineIndex", 0);
        candidate.put("sdp", "candidate:1 1 udp 2122260223 127.0.0.1 " + server.getPort() + " typ host");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("participantId", participant.id);
        answer.put("description", description);
        answer.put("candidates", List.of(candidate));
        return answer;
    }
}
