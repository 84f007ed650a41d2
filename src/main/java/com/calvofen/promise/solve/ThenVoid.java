/*
 * Continuation with no result: call runs onCall and returns null, which Promise.then treats as
 * resolving with null.
 */
package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

public interface ThenVoid<TYPE> extends ThenPromise<TYPE, Void> {
    void onCall(TYPE result) throws Exception;

    @Override
    default Promise<Void> call(TYPE result) throws Exception {
        onCall(result);
        return null;
    }
}
