/*
 * Continuation that settles the chained promise itself through the Solver it receives, instead of
 * returning a value.
 */
package com.calvofen.promise.solve;

public interface ThenSolve<TYPE, RESULT> {
    void call(TYPE result, Solver<RESULT> solver) throws Exception;
}
