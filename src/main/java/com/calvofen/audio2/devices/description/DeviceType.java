/*
 * The two kinds of device a MediaDevice can carry: normal media and an external speaker.
 */
package com.calvofen.audio2.devices.description;

public enum DeviceType {
    NORMAL_MEDIA,
    EXTERNAL_SPEAKER
}
