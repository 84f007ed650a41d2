/*
 * Builds a CameraContext over the Camera1 enumerator for the given context; it adds no behaviour
 * of its own.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;

import com.calvofen.android.media.video.Camera1Enumerator;

public class CameraEnumeratorPreLollipopWrapper extends CameraContext {
    public CameraEnumeratorPreLollipopWrapper(Context context) {
        super(new Camera1Enumerator(context));
    }
}
