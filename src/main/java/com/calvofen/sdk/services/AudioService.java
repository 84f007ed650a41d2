/*
 * Offers a fixed pair of audio routes and switches between them through the platform's
 * AudioManager. The route is chosen from the device's type alone.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.media.AudioManager;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;

import java.util.Arrays;
import java.util.List;

/**
 * The audio routes: the normal media route or the loud speaker, set through the AudioManager.
 */
public class AudioService extends AbstractCalvofenService {

    public AudioService(SdkEnvironmentHolder holder) {
        super(holder, ServiceProviderHolder.DEFAULT);
    }

    public Promise<List<MediaDevice>> enumerateDevices() {
        // The list never changes: normal media first, then the external speaker. It resolves at
        // once without asking the system which outputs are present.
        return Promise.resolve(Arrays.asList(new MediaDevice(DeviceType.NORMAL_MEDIA), new MediaDevice(DeviceType.EXTERNAL_SPEAKER)));
    }

    public Promise<Boolean> connect(MediaDevice device) {
        return new Promise<>(solver -> {
            AudioManager audioManager = (AudioManager) holder.calvofenSdk.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Any other type, including normal media, selects MODE_NORMAL with the speakerphone
            // off. The external speaker selects communication mode with the speakerphone on.
            boolean speaker = DeviceType.EXTERNAL_SPEAKER.equals(device.deviceType());
            audioManager.setMode(speaker ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(speaker);
            // Resolves true once both AudioManager calls return. The mode is always set before the
            // speakerphone flag.
            solver.resolve(true);
        });
    }
}
