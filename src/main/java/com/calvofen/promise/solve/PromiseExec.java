/*
 * Executor form that gets separate resolve and reject callbacks; Promise adapts it to a Solver,
 * and a thrown exception rejects the promise.
 */
package com.calvofen.promise.solve;

public interface PromiseExec<TYPE> {
    void onCall(Resolve<TYPE> resolve, Reject reject) throws Exception;

    interface Resolve<TYPE> {
        void call(TYPE result);
    }

    interface Reject {
        void call(Throwable error);
    }
}
