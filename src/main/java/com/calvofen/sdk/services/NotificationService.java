/*
 * Front for push-notification handling: the token provider, notification modes, version filters
 * and incoming invitation bundles are all passed to static holders,
 * NotificationTokenHolderFactory.provider and NotificationCenterFactory.instance. Settings made
 * through any instance therefore apply process-wide. Invitation bundles are flattened to maps and
 * sent along with the device manufacturer and API level. Setters and register methods return this
 * for chaining.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.os.Build;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.push.center.NotificationCenterFactory;
import com.calvofen.sdk.push.center.invitation.IIncomingInvitationListener;
import com.calvofen.sdk.push.center.invitation.InvitationBundle;
import com.calvofen.sdk.push.center.management.EnforcedNotificationMode;
import com.calvofen.sdk.push.center.management.NotificationMode;
import com.calvofen.sdk.push.center.management.VersionFilter;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;
import com.calvofen.sdk.services.notification.INotificationTokenProvider;
import com.calvofen.sdk.services.notification.NotificationTokenHolderFactory;

import java.util.List;

public class NotificationService extends AbstractCalvofenService {

    public NotificationService(SdkEnvironmentHolder holder) {
        super(holder, ServiceProviderHolder.DEFAULT);
    }

    public INotificationTokenProvider getNotificationTokenProvider() {
        // Reads the shared static field, so it returns whatever was last stored by any caller.
        return NotificationTokenHolderFactory.provider;
    }

    public NotificationService setNotificationTokenProvider(INotificationTokenProvider provider) {
        // Overwrites the static provider for every user of the factory; the value is stored as
        // given, null included.
        NotificationTokenHolderFactory.provider = provider;
        return this;
    }

    /**
     * Sets the enforced notification mode of the notification center.
     */
    public NotificationService setEnforcedNotificationMode(EnforcedNotificationMode enforcedNotificationMode) {
        NotificationCenterFactory.instance.setEnforcedNotificationMode(enforcedNotificationMode);
        return this;
    }

    /**
     * Pairs a mode with an invitation listener; returns this so calls can be chained with the
     * setters.
     */
    public NotificationService register(NotificationMode mode, IIncomingInvitationListener listener) {
        NotificationCenterFactory.instance.register(mode, listener);
        return this;
    }

    /**
     * Registers a version filter for the given notification mode.
     */
    public NotificationService register(NotificationMode mode, VersionFilter filter) {
        NotificationCenterFactory.instance.register(mode, filter);
        return this;
    }

    //region Notification coming from your system, then send this bundle to the notification center
    public void onInvitationReceived(Context context, InvitationBundle bundle) {
        // Meant for bundles arriving from the host's own push channel; nothing is returned, so any
        // outcome is left to the notification center.
        NotificationCenterFactory.instance.onInvitationReceived(context, bundle.asMap(), Build.MANUFACTURER, Build.VERSION.SDK_INT);
    }

    /**
     * Returns the value given back by the notification center for the canceled invitation
     */
    public String onInvitationCanceledReceived(Context context, InvitationBundle bundle) {
        return NotificationCenterFactory.instance.onInvitationCanceledReceived(context, bundle.asMap(), Build.MANUFACTURER, Build.VERSION.SDK_INT);
    }
    //endregion

    public Promise<List<Participant>> invite(String conferenceId, List<ParticipantInfo> participantsInfo) {
        // Delegates entirely to the conference service and returns its promise unchanged.
        return CalvofenSDK.conference().invite(conferenceId, participantsInfo);
    }
}
