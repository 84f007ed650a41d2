/*
 * Routes raw socket traffic to listeners. Socket state changes and errors are wrapped in SDK
 * events and posted on the default EventBus. Text frames are decoded into typed events, which are
 * then posted as they are, re-parsed, unwrapped, or handed to the file or video presentation
 * service. Events handed to a service are not posted here. Any exception, including one for an
 * unknown type or a failed cast, is caught in dispatch and only printed, so a bad frame is dropped
 * without reaching the caller.
 */
package com.calvofen.sdk.services;

import android.util.Log;

import com.google.gson.Gson;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.events.error.SocketErrorEvent;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.events.sdk.MessageReceivedInWrongConference;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.BroadcastEvent;
import com.calvofen.sdk.json.ConferenceMessageReceived;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.json.InterfaceEvent;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class CalvofenDispatcher {
    private static final String TAG = CalvofenDispatcher.class.getSimpleName();
    /**
     * Set once in the static block to EventBus.getDefault(), so every post here reaches
     * subscribers registered on the default bus.
     */
    private static EventBus eventBus;

    static {
        eventBus = EventBus.getDefault();
    }

    /**
     * Posts directly, with no logging or exception handling, unlike the text overload.
     */
    public static void dispatch(WebSocketState state) {
        eventBus.post(new SocketStateChangeEvent(state));
    }

    /**
     * type chooses the parsing path and text is the raw payload; for example ("SOCKET_ERROR",
     * "timeout") posts a SocketErrorEvent carrying "timeout".
     */
    public static void dispatch(String type, String text) {
        Log.d(TAG, "dispatch: " + type + " := " + text);
        try {
            InterfaceEvent event;
            switch (type) {
                case "SOCKET_ERROR":
                    event = handleError(text);
                    break;
                case "SOCKET_TEXT":
                    event = handleMessage(text);
                    break;
                default:
                    // Thrown inside the try, so an unknown type only ends up as a printed stack
                    // trace.
                    throw new IllegalStateException("Unknown event type");
            }

            // A null event means the frame could not be decoded, had no type, or was already
            // consumed by a presentation service.
            if (null != event)
                eventBus.post(event);
            else Log.d(TAG, "dispatch: event internally managed");
        } catch (Exception e) {
            // Catches everything, including the IllegalStateException for unknown types and
            // ClassCastException from mismatched decoded classes.
            e.printStackTrace();
        }

    }

    /**
     * Wraps the raw text without parsing it.
     */
    private static BaseEvent handleError(String text) {
        return new SocketErrorEvent(text);
    }

    private static InterfaceEvent handleMessage(String message) {

        // May return null when the text is not a recognised event.
        Event event = EventsFactory.decode(message);

        // By default the decoded object itself is the result, so the pass-through types below are
        // posted unchanged.
        InterfaceEvent interfaceEvent = event;
        // Opt keeps the type lookup null-safe when decoding returned null.
        String type = Opt.of(event).then(Event::getType).orNull();

        if (null == interfaceEvent || null == type) {
            return null;
        }

        switch (type) {
            case "ConferenceStats":
                // Stats are parsed again from the full raw message into ConferenceStats, rather
                // than using the object from the factory.
                interfaceEvent = new Gson().fromJson(message, ConferenceStats.class);
                break;
            case "BroadcastEvent": {
                // The cast relies on the factory returning a BroadcastEvent for this type; if it
                // does not, the ClassCastException is caught in dispatch.
                interfaceEvent = handleBroadcast((BroadcastEvent) interfaceEvent);
            }
            break;
            case "ConferenceMessageReceived": {
                // Can return null when the message carried a video presentation command, and then
                // nothing is posted.
                interfaceEvent = handleConferenceMessage((ConferenceMessageReceived) interfaceEvent);
                break;
            }
            case "FilePresentationStopped":
            case "FilePresentationStarted":
            case "FilePresentationUpdated":
            // The wire name "FileConvertedEvent" maps to the FileConverted class. Returning null
            // stops dispatch from posting, because the file service handles the event.
            case "FileConvertedEvent": {
                handleFilePresentation(event);
                return null;
            }
            case "VideoPresentationStopped":
            case "VideoPresentationStarted":
            case "VideoPresentationPlay":
            case "VideoPresentationSeek":
            // The wire name "VideoPresentationPause" maps to the VideoPresentationPaused class in
            // the handler.
            case "VideoPresentationPause": {
                handleVideoPresentation(event);
                return null;
            }
            case "ConferenceEndedEvent":
            case "ConferenceStatusUpdated":
            case "ParticipantAdded":
            case "ParticipantUpdated":
            case "ParticipantSwitched":
            case "UserInvited":
            case "RecordingStatusUpdated":
            case "OwnConferenceCreatedEvent":
            case "OwnUserInvitedEvent":
            case "OwnExternalInvitationsSentEvent":
            case "OwnParticipantSwitched":
            case "InvitationReceivedEvent":
            case "ContactsAddedEvent":
            case "OwnContactRemovedEvent":
            case "ProfileUpdatedEvent":
            case "FileDeletedEvent":
            case "FileSharedEvent":
            case "RenegociationEnded":
            case "OfferCreated":
            case "QualityIndicators":
            case "QualityUpdated":
            case "PeerConnectionStatusUpdatedEvent":
            case "WhisperInvitationReceivedEvent":
            case "WhisperAcceptedEvent":
            case "WhisperDeclinedEvent":
            case "WhisperLeftEvent":
            case "ConferenceDestroyedPush":
                // These types need no conversion and are posted exactly as decoded.
                break;
            default:
                // Any type not listed above, including new server events, is dropped through
                // dispatch's catch.
                throw new IllegalStateException("Unknown type of event");
        }
        return interfaceEvent;
    }

    private static InterfaceEvent handleConferenceMessage(ConferenceMessageReceived event) {

        // False when the SDK has no current conference id, so every message is then treated as
        // belonging to another conference.
        boolean isCurrentConference = null != CalvofenSDK.conference().getConferenceId()
                && CalvofenSDK.conference().getConferenceId().equals(event.conferenceId);

        // The message body is decoded again; plain chat text yields null and is delivered as a
        // message.
        Event messageEvent = EventsFactory.decode(event.message);

        // For example, plain text from the current conference becomes MessageReceived, and the
        // same text from another conference becomes MessageReceivedInWrongConference.
        if (null == messageEvent && isCurrentConference) {
            return new MessageReceived(event.userId, event.conferenceId, event.message);
        }

        if (null == messageEvent) {
            return new MessageReceivedInWrongConference(event.userId, event.conferenceId, event.message);
        }

        // Video presentation commands can arrive inside conference messages. They are applied
        // whichever conference the message belongs to, and nothing is posted for them.
        switch (messageEvent.getType()) {
            case "VideoPresentationStopped":
            case "VideoPresentationStarted":
            case "VideoPresentationPlay":
            case "VideoPresentationSeek":
            case "VideoPresentationPause": {
                handleVideoPresentation(messageEvent);
                return null;
            }
            default: {
                // Other typed messages are delivered only for the current conference; otherwise
                // they fall through to the wrong-conference event below.
                if (isCurrentConference) {
                    return new MessageReceived(event.userId, event.conferenceId, event.message);
                }
            }
        }

        return new MessageReceivedInWrongConference(event.userId, event.conferenceId, event.message);
    }

    /**
     * The switch has no default, so a type not listed is silently ignored; each cast depends on
     * the factory producing the matching class.
     */
    private static void handleFilePresentation(Event event) {
        FilePresentationService filePresentationService = CalvofenSDK.filePresentation();
        switch (event.getType()) {
            case "FileConvertedEvent":
                filePresentationService.onInternalServiceEvent((FileConverted)event);
                return;
            case "FilePresentationStarted":
                filePresentationService.onInternalServiceEvent((FilePresentationStarted)event);
                return;
            case "FilePresentationUpdated":
                filePresentationService.onInternalServiceEvent((FilePresentationUpdated)event);
                return;
            case "FilePresentationStopped":
                filePresentationService.onInternalServiceEvent((FilePresentationStopped)event);
                return;
        }
    }

    /**
     * Same pattern as the file handler: each wire type selects one overload of
     * onInternalServiceEvent, and any other type is ignored.
     */
    private static void handleVideoPresentation(Event event) {
        VideoPresentationService videoPresentationService = CalvofenSDK.videoPresentation();
        switch (event.getType()) {
            case "VideoPresentationStarted":
                videoPresentationService.onInternalServiceEvent((VideoPresentationStarted)event);
                return;
            case "VideoPresentationStopped":
                videoPresentationService.onInternalServiceEvent((VideoPresentationStopped)event);
                return;
            case "VideoPresentationPause":
                videoPresentationService.onInternalServiceEvent((VideoPresentationPaused)event);
                return;
            case "VideoPresentationPlay":
                videoPresentationService.onInternalServiceEvent((VideoPresentationPlay)event);
                return;
            case "VideoPresentationSeek":
                videoPresentationService.onInternalServiceEvent((VideoPresentationSeek)event);
                return;
        }
    }

    private static InterfaceEvent handleBroadcast(BroadcastEvent event) {
        //parse the message of the broadcast
        Event broadcast = EventsFactory.decode(event.message);
        // Only TypingDetection broadcasts are returned for posting; any other broadcast type
        // throws and is dropped by dispatch.
        switch (broadcast.getType()) {
            case "TypingDetection":
                return broadcast;
        }
        throw new IllegalStateException("Unknown broadcast type event");
    }
}
