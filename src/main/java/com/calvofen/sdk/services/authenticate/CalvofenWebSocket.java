package com.calvofen.sdk.services.authenticate;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.services.CalvofenDispatcher;
import com.calvofen.sdk.services.CalvofenHttp;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The session's socket to the server (its address's "socket"): each state, failure and text frame goes to
 * {@link CalvofenDispatcher}, but the close of a socket that a newer one has replaced.
 */
public class CalvofenWebSocket {
    private final CalvofenHttp http;
    private WebSocket webSocket;

    public CalvofenWebSocket(CalvofenHttp http) {
        this.http = http;
    }

    /**
     * Opens the socket (closing the one open before); resolves once it is connected.
     */
    public synchronized Promise<Boolean> connect() {
        // close() leaves webSocket null. The old socket's end counts as replaced only after the
        // new one has been assigned.
        close();
        return new Promise<>(solver -> {
            CalvofenDispatcher.dispatch(WebSocketState.CONNECTING);
            Request request = new Request.Builder().url(http.getServerUrl().resolve("socket")).build();
            webSocket = http.getClient().newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    CalvofenDispatcher.dispatch(WebSocketState.CONNECTED);
                    solver.resolve(true);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    CalvofenDispatcher.dispatch("SOCKET_TEXT", text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // Answers the server's close with the same code so that onClosed follows.
                    webSocket.close(code, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    // With webSocket null after close() and no newer socket, this socket still
                    // reports CLOSED itself.
                    if (!replaced(webSocket)) CalvofenDispatcher.dispatch(WebSocketState.CLOSED);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // The error goes out even for a replaced socket; only the CLOSED state is held
                    // back.
                    CalvofenDispatcher.dispatch("SOCKET_ERROR", String.valueOf(t.getMessage()));
                    if (!replaced(webSocket)) CalvofenDispatcher.dispatch(WebSocketState.CLOSED);
                    // After onOpen the promise has already resolved, and a settled promise ignores
                    // this reject (see PromiseTest).
                    solver.reject(t);
                }
            });
        });
    }

    /**
     * Whether another socket was opened since this one: its end is not this socket's.
     */
    private synchronized boolean replaced(WebSocket socket) {
        return null != webSocket && socket != webSocket;
    }

    public synchronized void close() {
        // 1000 is the WebSocket normal-closure code.
        if (null != webSocket) webSocket.close(1000, "session closed");
        webSocket = null;
    }
}
