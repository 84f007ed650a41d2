/*
 * Continuation that returns the next promise, whose outcome settles the chained one; a null return
 * resolves it with null.
 */
package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

public interface ThenPromise<TYPE, RESULT> {
    Promise<? extends RESULT> call(TYPE result) throws Exception;
}
