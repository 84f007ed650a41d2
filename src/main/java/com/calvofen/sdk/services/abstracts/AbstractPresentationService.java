package com.calvofen.sdk.services.abstracts;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.PromiseSolver;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.services.AbstractCalvofenService;
import com.calvofen.sdk.services.SdkEnvironmentHolder;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * The presentations of the current conference, as the server's events on the socket give them. A call resolves
 * once the server's event for it has arrived: its solver waits in a list until then.
 */
public abstract class AbstractPresentationService<API, PRESENTATION> extends AbstractCalvofenService<API> {
    protected final List<PRESENTATION> presentations = new CopyOnWriteArrayList<>();
    /**
     * Lists are told apart by identity, not equals, so two empty lists, or two holding the same
     * solvers, are kept as separate entries.
     */
    private final Set<List<Solver<PRESENTATION>>> waiting = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    protected AbstractPresentationService(SdkEnvironmentHolder holder, Class<API> service) {
        super(holder, service);
    }

    protected AbstractPresentationService(SdkEnvironmentHolder holder, ServiceProviderHolder<API> provider) {
        super(holder, provider);
    }

    protected String getConferenceId() {
        return CalvofenSDK.conference().getConferenceId();
    }

    /**
     * The REST call, made once {@link #consumeInternalCall} has put its solver in place.
     */
    protected <TYPE> PromiseSolver<Boolean> internalCall(Call<TYPE> call) {
        // Resolves true on the server's answer alone; the presentation itself only comes later,
        // with the event, through tryUnlock.
        return solver -> HttpHelper.promise(call, ServerErrorOrigin.PRESENTATION)
                .then(answer -> solver.resolve(true))
                .error(solver::reject);
    }

    /**
     * The solver waits in the list for the server's event; a refused call rejects it.
     */
    protected void consumeInternalCall(Solver<PRESENTATION> solver, List<Solver<PRESENTATION>> solvers, PromiseSolver<Boolean> call) {
        // The solver waits before the call starts, so an event arriving ahead of the HTTP answer
        // still finds it.
        synchronized (solvers) {
            solvers.add(solver);
        }
        waiting.add(solvers);
        new Promise<>(call).error(error -> {
            synchronized (solvers) {
                // Already gone when tryUnlock or a socket close drained it first, so each solver
                // settles once only.
                if (!solvers.remove(solver)) return;
            }
            solver.reject(error);
        });
    }

    /**
     * The event has arrived: the solvers waiting for it resolve with the presentation.
     */
    protected void tryUnlock(PRESENTATION presentation, List<Solver<PRESENTATION>> solvers) {
        // Drained under the list's lock and resolved outside it, so no solver callback runs while
        // the lock is held.
        for (Solver<PRESENTATION> solver : drain(solvers)) solver.resolve(presentation);
    }

    /**
     * Without the socket no event can come: the solvers still waiting are rejected.
     */
    @Subscribe
    public void onEvent(SocketStateChangeEvent event) {
        // Only a close rejects; connecting or connected states leave the solvers waiting.
        if (WebSocketState.CLOSED != event.state) return;
        // Iterates over a copy, since iterating the synchronized set itself takes no lock.
        for (List<Solver<PRESENTATION>> solvers : new ArrayList<>(waiting)) {
            for (Solver<PRESENTATION> solver : drain(solvers)) solver.reject(new IllegalStateException("socket closed"));
        }
    }

    private List<Solver<PRESENTATION>> drain(List<Solver<PRESENTATION>> solvers) {
        synchronized (solvers) {
            List<Solver<PRESENTATION>> drained = new ArrayList<>(solvers);
            solvers.clear();
            return drained;
        }
    }
}
