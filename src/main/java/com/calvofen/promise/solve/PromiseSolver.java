/*
 * Executor form that gets one Solver; Promise runs it at construction and rejects the promise if
 * it throws.
 */
package com.calvofen.promise.solve;

public interface PromiseSolver<TYPE> {
    void onCall(Solver<TYPE> solver) throws Exception;
}
