/*
 * Has the same fields as StopVideoResponse, but is typed apart for the start-video and
 * start-screen-share calls.
 */
package com.calvofen.sdk.json;

public class StartVideoResponse extends StopVideoResponse {
}
