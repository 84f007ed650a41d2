/*
 * Wraps Retrofit calls so that an HTTP error status and a transport failure both reach the caller
 * as a throwable. enqueue passes every outcome to one HttpCallback, with a null throwable only for
 * a successful (2xx) response. promise builds on enqueue: it resolves with the body and response,
 * or rejects with a ServerErrorException tagged with the given origin.
 */
package com.calvofen.sdk.utils;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs the REST calls: a refused call (an error status) comes back as a throwable, like a failed one.
 */
public class HttpHelper {

    public interface HttpCallback<TYPE> {
        void apply(Call<TYPE> call, Response<TYPE> response, Throwable throwable);
    }

    public static class HttpAnswer<TYPE> {
        public final TYPE object;
        public final Response<TYPE> response;

        HttpAnswer(Response<TYPE> response) {
            this.object = response.body();
            this.response = response;
        }
    }

    /**
     * The rejection of {@link #promise(Call, ServerErrorOrigin)}: the call that failed and why.
     */
    public static class ServerErrorException extends Exception {
        public final ServerErrorOrigin origin;

        ServerErrorException(ServerErrorOrigin origin, Throwable cause) {
            super(origin + ": " + cause.getMessage(), cause);
            this.origin = origin;
        }
    }

    public static <TYPE> void enqueue(Call<TYPE> call, HttpCallback<TYPE> callback) {
        call.enqueue(new Callback<TYPE>() {
            @Override
            public void onResponse(Call<TYPE> call, Response<TYPE> response) {
                // A 404, for example, still passes its Response but also gets an HttpException, so
                // callers must test the throwable rather than the response.
                callback.apply(call, response, response.isSuccessful() ? null : new HttpException(response));
            }

            @Override
            public void onFailure(Call<TYPE> call, Throwable throwable) {
                // A failure with no response at all, such as a lost connection, passes a null
                // response.
                callback.apply(call, null, throwable);
            }
        });
    }

    public static <TYPE> Promise<HttpAnswer<TYPE>> promise(Call<TYPE> call, ServerErrorOrigin origin) {
        return new Promise<>(solver -> enqueue(call, (c, response, throwable) -> {
            if (null != throwable) solver.reject(new ServerErrorException(origin, throwable));
            else solver.resolve(new HttpAnswer<>(response));
        }));
    }
}
