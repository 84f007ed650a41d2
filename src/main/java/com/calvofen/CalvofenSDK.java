/*
 * Holds the process-wide SDK instance. initialize builds it from a Context and a server URL: it
 * sets up the preferences store, wraps one CalvofenHttp in an SdkEnvironmentHolder and creates
 * every service from that holder. The static accessors read the current instance, so they throw
 * NullPointerException until initialize has run. A repeated initialize first takes four of the old
 * services off the default EventBus, then replaces the whole instance.
 */
package com.calvofen;

import android.content.Context;

import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.FilePresentationService;
import com.calvofen.sdk.services.LocalStatsService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.NotificationService;
import com.calvofen.sdk.services.RecordingService;
import com.calvofen.sdk.services.ScreenShareService;
import com.calvofen.sdk.services.SdkEnvironmentHolder;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.VideoPresentationService;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's entry point: {@link #initialize(Context, String)} connects it to a conference server and creates
 * every service, which the static accessors then hand out.
 */
public class CalvofenSDK {
    /**
     * Set only by initialize; instance() returns it as it is, null before the first call.
     */
    private static CalvofenSDK instance;

    private final Context applicationContext;
    private final AudioService audio;
    private final MediaDeviceService mediaDevice;
    private final SessionService session;
    private final ConferenceService conference;
    private final FilePresentationService filePresentation;
    private final VideoPresentationService videoPresentation;
    private final LocalStatsService localStats;
    private final RecordingService recording;
    private final ScreenShareService screenShare;
    private final NotificationService notification;

    private CalvofenSDK(Context context, String serverUrl) {
        // Only the application context is kept, so the singleton does not hold the passed context
        // itself, for example an Activity.
        applicationContext = context.getApplicationContext();
        CalvofenPreferences.init(applicationContext);
        // One holder, carrying this SDK and a single CalvofenHttp for serverUrl, is shared by all
        // ten services created below.
        SdkEnvironmentHolder holder = new SdkEnvironmentHolder(this, new CalvofenHttp(serverUrl));

        audio = new AudioService(holder);
        mediaDevice = new MediaDeviceService(holder);
        session = new SessionService(holder);
        conference = new ConferenceService(holder);
        filePresentation = new FilePresentationService(holder);
        videoPresentation = new VideoPresentationService(holder);
        localStats = new LocalStatsService(holder);
        recording = new RecordingService(holder);
        screenShare = new ScreenShareService(holder);
        notification = new NotificationService(holder);
    }

    /**
     * @param serverUrl the conference server's address, e.g. "https://host:port/"
     */
    public static synchronized void initialize(Context context, String serverUrl) {
        // The old instance releases its bus registrations before it is replaced, so its services
        // stop receiving events.
        if (null != instance) instance.release();
        instance = new CalvofenSDK(context, serverUrl);
    }

    /** The services of the previous initialize leave the event bus. */
    private void release() {
        // Only these four services are checked; isRegistered guards each unregister, so a service
        // that never registered is skipped.
        for (Object service : new Object[]{filePresentation, videoPresentation, localStats, recording}) {
            if (getEventBus().isRegistered(service)) getEventBus().unregister(service);
        }
    }

    public static CalvofenSDK instance() {
        return instance;
    }

    public static AudioService audio() {
        return instance.audio;
    }

    public static MediaDeviceService mediaDevice() {
        return instance.mediaDevice;
    }

    public static SessionService session() {
        return instance.session;
    }

    public static ConferenceService conference() {
        return instance.conference;
    }

    public static FilePresentationService filePresentation() {
        return instance.filePresentation;
    }

    public static VideoPresentationService videoPresentation() {
        return instance.videoPresentation;
    }

    public static LocalStatsService localStats() {
        return instance.localStats;
    }

    public static RecordingService recording() {
        return instance.recording;
    }

    public static ScreenShareService screenShare() {
        return instance.screenShare;
    }

    public static NotificationService notification() {
        return instance.notification;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Always the process-wide default bus, not one per instance, which is why release has to
     * unregister old services.
     */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
