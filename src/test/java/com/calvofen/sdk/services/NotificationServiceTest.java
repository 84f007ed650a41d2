/*
 * Covers two sides of NotificationService. The first test sends invitations through the rule's
 * server and checks the participants it returns. The second registers one listener per
 * notification mode together with version filters, then sends a sequence of invitations and one
 * cancellation. It expects each to reach the listener of the mode in force: the mode set by
 * setEnforcedNotificationMode, or with NONE, the mode whose filter matches the running device.
 * Every listener call is recorded in shown, and the test compares the whole list at the end.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.push.center.invitation.IIncomingInvitationListener;
import com.calvofen.sdk.push.center.invitation.InvitationBundle;
import com.calvofen.sdk.push.center.management.EnforcedNotificationMode;
import com.calvofen.sdk.push.center.management.NotificationMode;
import com.calvofen.sdk.push.center.management.VersionFilter;
import com.calvofen.sdk.services.notification.INotificationTokenProvider;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(null);

    /**
     * One entry per listener call: the mode label, cancelled for a cancellation, and the
     * conference id.
     */
    private final List<String> shown = new ArrayList<>();

    @Test
    public void invitesParticipantsToAConferenceOfTheServer() throws Exception {
        rule.join("conf-1");
        List<ParticipantInfo> bob = List.of(new ParticipantInfo("ext-bob", "Bob"));

        // Inviting into the joined conf-1 returns one Participant per invitee, with the given
        // external id and name and a server-assigned id. conf-9 does not exist on the server, so
        // that call rejects with HttpHelper.ServerErrorException.
        List<?> invited = (List<?>) settle(CalvofenSDK.notification().invite("conf-1", bob));
        Participant participant = (Participant) invited.get(0);
        assertEquals("ext-bob", participant.getExternalId());
        assertEquals("Bob", participant.getName());
        assertNotNull(participant.getId());
        assertTrue(settle(CalvofenSDK.notification().invite("conf-9", bob)) instanceof HttpHelper.ServerErrorException);
    }

    @Test
    public void handsInvitationsToTheListenerOfTheModeInForce() {
        NotificationService notification = CalvofenSDK.notification();
        Context context = RuntimeEnvironment.getApplication();
        INotificationTokenProvider provider = new INotificationTokenProvider() {
        };
        // The setter returns the service itself, so the provider can be read back in the same
        // chain.
        assertSame(provider, notification.setNotificationTokenProvider(provider).getNotificationTokenProvider());

        // The invitation carries only a conference id, which the listeners copy into shown.
        InvitationBundle invitation = new InvitationBundle(Map.of(InvitationBundle.CONFERENCE_ID, "conf-1"));
        // Each register call returns the service, so listeners and filters chain. The heads-up
        // filter is tied to this device's Build.MANUFACTURER, so on this test runtime it is the
        // heads-up mode that applies when nothing is enforced.
        notification.register(NotificationMode.FULL_SCREEN_ACTIVITY, listener("full screen"))
                .register(NotificationMode.HEADS_UP_NOTIFICATION, listener("heads-up"))
                .register(NotificationMode.FULL_SCREEN_ACTIVITY, new VersionFilter(21, 28))
                .register(NotificationMode.HEADS_UP_NOTIFICATION, new VersionFilter(29, 99, Build.MANUFACTURER));
        // Enforcing FULL_SCREEN_ACTIVITY sends the invitation to the full-screen listener; with
        // NONE the heads-up listener gets the next one and also receives the cancellation, which
        // returns the conference id.
        notification.setEnforcedNotificationMode(EnforcedNotificationMode.FULL_SCREEN_ACTIVITY).onInvitationReceived(context, invitation);
        notification.setEnforcedNotificationMode(EnforcedNotificationMode.NONE).onInvitationReceived(context, invitation);
        assertEquals("conf-1", notification.onInvitationCanceledReceived(context, invitation));
        // After the heads-up filter is registered again for another maker, the invitation reaches
        // no listener, so shown keeps only its three entries.
        notification.register(NotificationMode.HEADS_UP_NOTIFICATION, new VersionFilter(29, 99, "other maker"));
        notification.onInvitationReceived(context, invitation);
        assertEquals(List.of("full screen conf-1", "heads-up conf-1", "heads-up cancelled conf-1"), shown);
    }

    /**
     * Builds a listener that records both invitations and cancellations under the given mode
     * label.
     */
    private IIncomingInvitationListener listener(String mode) {
        return new IIncomingInvitationListener() {
            @Override
            public void onInvitation(Context context, InvitationBundle invitation) {
                shown.add(mode + " " + invitation.asMap().get(InvitationBundle.CONFERENCE_ID));
            }

            @Override
            public void onInvitationCanceled(Context context, InvitationBundle invitation) {
                shown.add(mode + " cancelled " + invitation.asMap().get(InvitationBundle.CONFERENCE_ID));
            }
        };
    }
}
