/*
 * Keeps two maps keyed by notification mode, one of listeners and one of version filters; the two
 * register overloads fill them in any order. Without an enforced mode, a mode is chosen only if it
 * has both a listener and a filter that accepts the device. An enforced mode needs just a
 * listener. Registration and lookup share the instance lock, and the chosen listener is called
 * outside it.
 */
package com.calvofen.sdk.push.center;

import android.content.Context;

import com.calvofen.sdk.push.center.invitation.IIncomingInvitationListener;
import com.calvofen.sdk.push.center.invitation.InvitationBundle;
import com.calvofen.sdk.push.center.management.EnforcedNotificationMode;
import com.calvofen.sdk.push.center.management.NotificationMode;
import com.calvofen.sdk.push.center.management.VersionFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each invitation a push brings to the listener of the notification mode in force for the device: the
 * enforced mode, else the first mode registered whose version filter accepts the device's manufacturer and SDK level.
 */
public class NotificationCenter {
    private final Map<NotificationMode, IIncomingInvitationListener> listeners = new LinkedHashMap<>();
    /**
     * Insertion-ordered, so filters are tried in the order their modes were first registered.
     * Registering a mode again replaces its filter but keeps its place.
     */
    private final Map<NotificationMode, VersionFilter> filters = new LinkedHashMap<>();
    private EnforcedNotificationMode enforcedNotificationMode = EnforcedNotificationMode.NONE;

    public synchronized void setEnforcedNotificationMode(EnforcedNotificationMode enforcedNotificationMode) {
        this.enforcedNotificationMode = enforcedNotificationMode;
    }

    public synchronized void register(NotificationMode mode, IIncomingInvitationListener listener) {
        listeners.put(mode, listener);
    }

    public synchronized void register(NotificationMode mode, VersionFilter filter) {
        filters.put(mode, filter);
    }

    public void onInvitationReceived(Context context, Map<String, String> data, String manufacturer, int sdk) {
        IIncomingInvitationListener listener = listenerFor(manufacturer, sdk);
        // When no listener suits the device, the invitation is dropped silently. The bundle copies
        // data, so the listener's changes don't touch the push's map.
        if (null != listener) listener.onInvitation(context, new InvitationBundle(data));
    }

    /**
     * @return the conference id of the cancelled invitation
     */
    public String onInvitationCanceledReceived(Context context, Map<String, String> data, String manufacturer, int sdk) {
        IIncomingInvitationListener listener = listenerFor(manufacturer, sdk);
        if (null != listener) listener.onInvitationCanceled(context, new InvitationBundle(data));
        // Read from the raw data even when no listener was found, so the caller still learns which
        // conference's invitation ended; null if the key is absent.
        return data.get(InvitationBundle.CONFERENCE_ID);
    }

    private synchronized IIncomingInvitationListener listenerFor(String manufacturer, int sdk) {
        // An enforced mode skips the filters entirely. If no listener is registered for that mode,
        // the result is null and no filtered mode is tried instead.
        if (null != enforcedNotificationMode.mode) return listeners.get(enforcedNotificationMode.mode);

        for (Map.Entry<NotificationMode, VersionFilter> filter : filters.entrySet()) {
            IIncomingInvitationListener listener = listeners.get(filter.getKey());
            // Example: with FULL_SCREEN_ACTIVITY filtered to 21..28 and then HEADS_UP_NOTIFICATION
            // to 0..99, and both listeners set, sdk 30 fails the first filter and gets the
            // heads-up listener.
            if (null != listener && filter.getValue().accepts(manufacturer, sdk)) return listener;
        }
        return null;
    }
}
