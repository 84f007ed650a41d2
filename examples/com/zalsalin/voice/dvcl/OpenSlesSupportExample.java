/*
 * Loads the VoiceEngine native library and drives OpenSlesSupport through the same calls a native
 * engine makes. The order is initialize, startSupport, route and mode changes, a plugged wired
 * headset, dump, stopSupport and shutdown, and each result is printed. The same value goes to
 * initialize and to shutdown. Headset devices come from AudioDeviceInfoBuilder, have their
 * AudioPort fields filled by reflection, and are added to the shadow AudioManager.
 */
package com.zalsalin.voice.dvcl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The native voice engine's part (here the stand-in libVoiceEngine): it drives OpenSlesSupport as the engine would. */
@RunWith(RobolectricTestRunner.class)
public class OpenSlesSupportExample {
    @Test
    public void hostsTheHelper() throws Exception {
        // The library is loaded first, before any OpenSlesSupport call.
        System.loadLibrary("VoiceEngine");
        Application app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted up front, so any permission check on the input side passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Created through ReflectionHelpers, which can also reach a constructor that is not
        // public.
        OpenSlesSupport support = ReflectionHelpers.callConstructor(OpenSlesSupport.class);

        // The value passed here is passed to shutdown again at the end.
        System.out.println("initialize: " + support.initialize(app, 0x5EED, true, true));
        support.startSupport();
        System.out.println("setRoute(speaker): " + OpenSlesSupport.routeToString(support.setRoute(2)));
        System.out.println("setRoute(earpiece): " + OpenSlesSupport.routeToString(support.setRoute(1)));
        System.out.println("setMode(IN_COMMUNICATION): "
                + OpenSlesSupport.modeToString(support.setMode(AudioManager.MODE_IN_COMMUNICATION)));

        // A wired headset with a microphone is plugged: its output and input reach the audio-device callback.
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The true flag has the shadow notify registered audio-device callbacks of each addition.
        shadowOf(audioManager).addOutputDevice(headset(AudioPort.ROLE_SINK), true);
        shadowOf(audioManager).addInputDevice(headset(AudioPort.ROLE_SOURCE), true);
        System.out.println("setRoute(wired headset): " + OpenSlesSupport.routeToString(support.setRoute(8)));
        Thread.sleep(OpenSlesSupport.MONITOR_THREAD_POLL_PERIOD); // lets the support thread hand the events on

        System.out.println("dump:\n" + support.dump("  ", ""));
        // stopSupport runs before shutdown, the reverse of the start order.
        support.stopSupport();
        System.out.println("shutdown: " + support.shutdown(0x5EED));
    }

    /**
     * The builder sets only the type; role, name, one 48000 Hz sampling rate and empty
     * channel-mask arrays go into the device's AudioPort by reflection, so code that reads the
     * port finds a named headset in the given role with no null arrays.
     */
    private static AudioDeviceInfo headset(int role) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(AudioPort.class, port, "mRole", role);
        ReflectionHelpers.setField(AudioPort.class, port, "mName", "Headset");
        ReflectionHelpers.setField(AudioPort.class, port, "mSamplingRates", new int[] {48000});
        ReflectionHelpers.setField(AudioPort.class, port, "mChannelMasks", new int[0]);
        ReflectionHelpers.setField(AudioPort.class, port, "mChannelIndexMasks", new int[0]);
        return device;
    }
}
