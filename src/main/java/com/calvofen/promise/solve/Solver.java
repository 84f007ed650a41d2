/*
 * Pairs two callbacks and passes resolve and reject to them unchanged. Inside Promise they are
 * calls to settle, which drops any outcome after the first.
 */
package com.calvofen.promise.solve;

import java.util.function.Consumer;

/**
 * Settles its promise once: the first resolve or reject wins.
 */
public class Solver<TYPE> {
    private final Consumer<TYPE> onResolve;
    private final Consumer<Throwable> onReject;

    public Solver(Consumer<TYPE> onResolve, Consumer<Throwable> onReject) {
        this.onResolve = onResolve;
        this.onReject = onReject;
    }

    public void resolve(TYPE result) {
        onResolve.accept(result);
    }

    public void reject(Throwable error) {
        onReject.accept(error);
    }
}
