package com.calvofen.sdk.push.center.invitation;

import android.content.Context;

/**
 * The app's part of a notification mode: shows an incoming invitation, and takes it back once cancelled.
 */
public interface IIncomingInvitationListener {
    void onInvitation(Context context, InvitationBundle invitation);

    void onInvitationCanceled(Context context, InvitationBundle invitation);
}
