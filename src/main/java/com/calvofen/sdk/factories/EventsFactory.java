/*
 * Turns a socket text frame into a typed Event. The text is parsed as a JSON object, and its
 * "type" string is looked up in a static table. Gson then fills the matching class, or a plain
 * Event when the type is unknown. Malformed input yields null rather than an exception, so callers
 * must check for null.
 */
package com.calvofen.sdk.factories;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvofen.sdk.json.BroadcastEvent;
import com.calvofen.sdk.json.ConferenceMessageReceived;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.json.ParticipantAdded;
import com.calvofen.sdk.json.RecordingStatusUpdatedEvent;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the server's events: the JSON's "type" names the class it is read into.
 */
public class EventsFactory {
    private static final Gson gson = new Gson();
    /**
     * Maps the wire's type string to its event class. The static block fills it once and it is
     * only read afterwards. Keys differ from class names in places: "FileConvertedEvent" maps to
     * FileConverted and "VideoPresentationPause" to VideoPresentationPaused.
     */
    private static final Map<String, Class<? extends Event>> types = new HashMap<>();

    static {
        types.put("ConferenceStats", ConferenceStats.class);
        types.put("BroadcastEvent", BroadcastEvent.class);
        types.put("ConferenceMessageReceived", ConferenceMessageReceived.class);
        types.put("FileConvertedEvent", FileConverted.class);
        types.put("FilePresentationStarted", FilePresentationStarted.class);
        types.put("FilePresentationUpdated", FilePresentationUpdated.class);
        types.put("FilePresentationStopped", FilePresentationStopped.class);
        types.put("VideoPresentationStarted", VideoPresentationStarted.class);
        types.put("VideoPresentationStopped", VideoPresentationStopped.class);
        types.put("VideoPresentationPlay", VideoPresentationPlay.class);
        types.put("VideoPresentationSeek", VideoPresentationSeek.class);
        types.put("VideoPresentationPause", VideoPresentationPaused.class);
        types.put("RecordingStatusUpdated", RecordingStatusUpdatedEvent.class);
        types.put("ParticipantAdded", ParticipantAdded.class);
    }

    /**
     * @return the event, a plain {@link Event} for a type without its own class, null for what is no event
     */
    public static Event decode(String text) {
        // Text that isn't JSON, or JSON that isn't an object such as "[1]", makes the parser or
        // getAsJsonObject throw. Gson's read errors are runtime exceptions too, so every such case
        // ends here as null.
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            JsonElement type = json.get("type");
            // A missing "type", or one that is an object, array or JSON null, means the text is no
            // event; for example {"type":{}} returns null.
            if (null == type || !type.isJsonPrimitive()) return null;
            // getAsString also accepts numbers and booleans, so {"type":5} is looked up as "5" and
            // falls back to Event.class.
            return gson.fromJson(json, types.getOrDefault(type.getAsString(), Event.class));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
