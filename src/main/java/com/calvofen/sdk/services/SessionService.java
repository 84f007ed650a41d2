/*
 * Opens and closes the user's server session. A successful open stores the returned participant id
 * in preferences, where the HTTP interceptor picks it up for every later request, then connects
 * the event socket. close clears the id only after the server accepts.
 */
package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.authenticate.CalvofenWebSocket;
import com.calvofen.sdk.utils.HttpHelper;

/**
 * The user's session at the server: the sign-in gives the participant id every later call carries, and opens the
 * socket that brings the server's events.
 */
public class SessionService extends AbstractCalvofenService<IRestApiOutConference> {
    private final CalvofenWebSocket socket;

    public SessionService(SdkEnvironmentHolder holder) {
        super(holder, IRestApiOutConference.class);
        // The socket is built from the same HTTP holder as the REST calls.
        socket = new CalvofenWebSocket(holder.calvofenHttp);
    }

    public Promise<Boolean> open(ParticipantInfo participantInfo) {
        return new Promise<>(solver -> HttpHelper.promise(getService().openSession(participantInfo), ServerErrorOrigin.SESSION)
                .then(answer -> {
                    // The id is stored before the socket connects, so any request made from this
                    // point carries the participant header.
                    CalvofenPreferences.setId(answer.object.getId());
                    // open resolves only when both the session call and the socket connection
                    // succeed. A socket failure rejects with the id already stored.
                    socket.connect().then(connected -> solver.resolve(true)).error(solver::reject);
                })
                .error(solver::reject));
    }

    public String getParticipantId() {
        return CalvofenPreferences.id();
    }

    public Promise<Boolean> close() {
        return new Promise<>(solver -> HttpHelper.promise(getService().closeSession(), ServerErrorOrigin.SESSION)
                .then(answer -> {
                    socket.close();
                    // Clearing the id stops the interceptor from adding the header. A failed close
                    // skips this step and leaves both the id and the socket in place.
                    CalvofenPreferences.setId(null);
                    solver.resolve(true);
                })
                .error(solver::reject));
    }
}
