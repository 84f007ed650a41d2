/*
 * Checks how Promise chains. A then that returns a promise passes that promise's value on, and a
 * promise that has already settled ignores a later settle. An error thrown in the solver, or
 * rejected inside a then, skips the later thens and reaches error.
 */
package com.calvofen.promise;

import static org.junit.Assert.assertEquals;

import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PromiseTest {

    @Test
    public void chainsReturnedPromisesAndPassesErrorsOn() {
        List<Object> seen = new ArrayList<>();
        List<Solver<Integer>> later = new ArrayList<>();
        new Promise<Integer>(solver -> later.add(solver))
                .then((ThenPromise<Integer, Object>) one -> Promise.resolve(one + 1))
                .then((ThenVoid<Integer>) seen::add);
        later.get(0).resolve(1);
        // This comes after resolve(1), so it is ignored and the first chain adds no error.
        later.get(0).reject(new Exception("settled already"));

        IllegalStateException thrown = new IllegalStateException("thrown");
        new Promise<Integer>(solver -> {
            throw thrown;
        }).then(value -> seen.add("not called")).then(value -> seen.add("not called")).error(seen::add);
        Promise.resolve(3).then((value, solver) -> solver.reject(thrown)).error(seen::add);

        // The first chain gives 2 (1 + 1), then each of the other two chains gives thrown.
        assertEquals(List.of(2, thrown, thrown), seen);
    }
}
