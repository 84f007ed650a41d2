/*
 * Minimal promise whose state moves once, in settle, from PENDING to RESOLVED or REJECTED.
 * Listeners queued while pending run after the lock is released. Each then variant builds a new
 * Promise whose executor listens on this one, so a chain is a series of listeners. A rejection
 * skips the callbacks and rejects the next promise, and a callback or executor that throws becomes
 * a rejection.
 */
package com.calvofen.promise;

import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.promise.solve.PromiseExec;
import com.calvofen.promise.solve.PromiseSolver;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenSolve;
import com.calvofen.promise.solve.ThenVoid;

import java.util.ArrayList;
import java.util.List;

/**
 * A value or an error to come. The executor runs at once; the callbacks run once the promise is settled,
 * on the thread that settles it (or at once when it already is).
 */
public class Promise<TYPE> {

    /**
     * A settled promise never returns to PENDING; settle ignores every call after the first.
     */
    private static final int PENDING = 0, RESOLVED = 1, REJECTED = 2;

    private int state = PENDING;
    private TYPE result;
    private Throwable error;
    /**
     * Deferred listen calls, added only while pending and cleared by settle when they run.
     */
    private final List<Runnable> listeners = new ArrayList<>();

    public Promise(PromiseSolver<TYPE> executor) {
        // The solver only forwards to settle, where the check that only the first outcome counts
        // is made.
        Solver<TYPE> solver = new Solver<>(value -> settle(RESOLVED, value, null), e -> settle(REJECTED, null, e));
        try {
            executor.onCall(solver);
        } catch (Throwable e) {
            // A throw after the executor has already resolved changes nothing, since settle drops
            // the second outcome.
            solver.reject(e);
        }
    }

    public Promise(PromiseExec<TYPE> executor) {
        // Adapts the two-callback form to a Solver and keeps the same handling of exceptions from
        // the executor.
        this((PromiseSolver<TYPE>) solver -> executor.onCall(solver::resolve, solver::reject));
    }

    public static <TYPE> Promise<TYPE> resolve(TYPE value) {
        return new Promise<>((PromiseSolver<TYPE>) solver -> solver.resolve(value));
    }

    /**
     * Chains the promise the callback returns: its outcome settles the promise given back.
     */
    @SuppressWarnings("unchecked")
    public <RESULT> Promise<RESULT> then(ThenPromise<? extends TYPE, RESULT> next) {
        // For example, p.then(v -> Promise.resolve(v + 1)) with p resolved to 1 gives a promise
        // resolved to 2; if p is rejected, the error goes to solver::reject and next is never
        // called.
        return new Promise<>((PromiseSolver<RESULT>) solver -> listen(value -> {
            Promise<? extends RESULT> promise = ((ThenPromise<TYPE, RESULT>) next).call(value);
            // A null return, which ThenVoid callbacks always give, resolves the chained promise
            // with null.
            if (null == promise) solver.resolve(null);
            else promise.listen(solver::resolve, solver::reject);
        }, solver::reject));
    }

    public Promise<Void> then(ThenVoid<? extends TYPE> next) {
        return then((ThenPromise<? extends TYPE, Void>) next);
    }

    /**
     * The callback settles the promise given back through the solver it receives.
     */
    @SuppressWarnings("unchecked")
    public <RESULT> Promise<RESULT> then(ThenSolve<? extends TYPE, RESULT> next) {
        // next has to call resolve or reject on the solver itself; a throw from next rejects, but
        // a next that does neither leaves the returned promise pending.
        return new Promise<>((PromiseSolver<RESULT>) solver ->
                listen(value -> ((ThenSolve<TYPE, RESULT>) next).call(value, solver), solver::reject));
    }

    /**
     * Returns nothing, so error ends a chain; on resolution the empty callback runs and onError is
     * skipped.
     */
    public void error(ErrorPromise onError) {
        listen(value -> {
        }, onError);
    }

    private void settle(int state, TYPE result, Throwable error) {
        List<Runnable> ready;
        synchronized (this) {
            // A second settle returns here with nothing changed, which is how a Solver takes
            // effect only once.
            if (PENDING != this.state) return;
            this.state = state;
            this.result = result;
            this.error = error;
            // Listeners are copied and cleared under the lock, then run outside it, so callbacks
            // never run while this promise's lock is held.
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : ready) listener.run();
    }

    private void listen(ThenVoid<TYPE> onResult, ErrorPromise onError) {
        synchronized (this) {
            if (PENDING == state) {
                // While pending, the whole listen call is deferred; settle repeats it later, and
                // by then the state is settled.
                listeners.add(() -> listen(onResult, onError));
                return;
            }
        }
        if (REJECTED == state) {
            onError.onError(error);
            return;
        }
        // A throw from onResult goes to onError, which is how a failing then callback rejects its
        // chained promise.
        try {
            onResult.onCall(result);
        } catch (Throwable e) {
            onError.onError(e);
        }
    }
}
