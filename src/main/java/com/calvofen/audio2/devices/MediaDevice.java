/*
 * Immutable wrapper of one DeviceType, fixed when constructed.
 */
package com.calvofen.audio2.devices;

import com.calvofen.audio2.devices.description.DeviceType;

/**
 * An audio route the device offers.
 */
public class MediaDevice {
    private final DeviceType deviceType;

    public MediaDevice(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType deviceType() {
        return deviceType;
    }
}
