/*
 * Tests OpenSlesSupport, which connects the platform's audio services to a native voice engine
 * loaded from the VoiceEngine library. It covers initialize's permission and handle checks, route
 * and mode changes, device plug events, volume and the output properties. The native side prints
 * lines to standard output, which setUp redirects into a byte buffer, and awaitEngine waits for
 * expected lines in order. The ShadowPrimaryOutput class fixes the primary output's sample rate
 * and frame count. Helpers build wired, USB and Bluetooth devices and broadcasts through
 * Robolectric shadows, and tearDown shuts the support down if a test left it initialized, then
 * restores standard output.
 */
package com.zalsalin.voice.dvcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPort;
import android.media.AudioSystem;
import android.os.Looper;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.util.ReflectionHelpers;

/** Drives OpenSlesSupport as its native voice engine does; the engine stand-in's lines tell what reached it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenSlesSupportTest.ShadowPrimaryOutput.class)
public class OpenSlesSupportTest {
    /**
     * Native handle passed to initialize and shutdown; initializeAndShutdown shows that handle 0
     * is refused.
     */
    private static final long HANDLE = 7;
    /**
     * Route bit flags, combined with OR for setRoute and routeToString; bit 32 has no name of its
     * own.
     */
    private static final int EARPIECE = 1, SPEAKER = 2, WIRED = 8, USB = 64;

    /**
     * Receives all standard output, the engine's lines included; the autoflushing PrintStream
     * writes them here as they are printed.
     */
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream stdout;
    /**
     * Offset in the engine output just past the last matched line, so each wait searches only
     * later text.
     */
    private int seen;
    private Application app;
    private AudioManager audioManager;
    private OpenSlesSupport support;

    /** The device's primary output, as the audio HAL would report it. */
    @Implements(value = AudioSystem.class, isInAndroidSdk = false)
    public static class ShadowPrimaryOutput extends ShadowAudioSystem {
        /**
         * The values getNativeSampleRate and getNativeBlockSize must report: 48000 and 240.
         */
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }

        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 240;
        }
    }

    @Before
    public void setUp() {
        // The native library is loaded before any OpenSlesSupport call that reaches native code.
        System.loadLibrary("VoiceEngine");
        stdout = System.out;
        System.setOut(new PrintStream(engine, true));
        app = RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The constructor is called by reflection, so each test gets a fresh instance.
        support = ReflectionHelpers.callConstructor(OpenSlesSupport.class);
    }

    @After
    public void tearDown() {
        // Shutting down an initialized support unregisters its receivers and observers before the
        // next test.
        if (support.isInitialized()) {
            support.shutdown(HANDLE);
        }
        System.setOut(stdout);
    }

    @Test
    public void initializeAndShutdown() {
        // Without RECORD_AUDIO the result is insufficient permission; once it is granted, handle 0
        // fails and leaves no receiver registered.
        assertEquals(OpenSlesSupport.INIT_INSUF_PERM, support.initialize(app, HANDLE, true, false));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(OpenSlesSupport.INIT_FAILED, support.initialize(app, 0, true, false));
        awaitEngine("initialize refused: handle 0");
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

        assertEquals(OpenSlesSupport.INIT_SUCCESS, support.initialize(app, HANDLE, true, false));
        awaitEngine("initialize handle 7");
        // A second initialize with another handle, while already initialized, fails.
        assertEquals(OpenSlesSupport.INIT_FAILED, support.initialize(app, 8, true, false));

        // Shutdown stops the support thread and then reaches the engine; after it, the receivers,
        // the system-settings observer and the audio device callbacks are all removed.
        assertTrue(support.shutdown(HANDLE));
        awaitEngine("log OSLS012: Support thread stopped");
        awaitEngine("shutdown handle 7\n");
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        assertTrue(((Set<?>) ReflectionHelpers.getField(shadowOf(audioManager), "audioDeviceCallbacks")).isEmpty());
    }

    @Test
    public void routing() {
        initialize(true);
        assertEquals(SPEAKER, support.setRoute(SPEAKER));
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(EARPIECE, support.setRoute(EARPIECE));
        assertFalse(audioManager.isSpeakerphoneOn());
        // Asking for WIRED with no wired device present leaves the route on the earpiece.
        assertEquals(EARPIECE, support.setRoute(WIRED)); // no headset plugged yet

        addUsbHeadset();
        assertEquals(USB, support.setRoute(USB));
        shadowOf(audioManager).addInputDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioPort.ROLE_SOURCE, "Jack"), true);
        // With both a wired headset and USB present, a USB request yields WIRED.
        assertEquals(WIRED, support.setRoute(USB)); // a wired headset goes before the USB device
        assertEquals(WIRED, support.setRoute(WIRED));
        assertTrue(audioManager.isWiredHeadsetOn());
        // When SPEAKER is combined with WIRED, the speaker is chosen.
        assertEquals(SPEAKER, support.setRoute(SPEAKER | WIRED));
        // An earpiece request while a wired headset is present yields WIRED.
        assertEquals(WIRED, support.setRoute(EARPIECE));
        awaitEngine("device Headset Plug Add name='' hasMic=Yes");

        // Speakerphone is switched on directly on AudioManager, not through setRoute, and the
        // engine is told of the new route.
        audioManager.setSpeakerphoneOn(true); // turned on elsewhere: the support thread sees it
        awaitEngine("-> SPEAKER");
        // Each known flag is printed after a bar; unknown bits are appended as other(n), and 0
        // prints none.
        assertEquals("|SPEAKER|HEADSET|USB_DEVICE", OpenSlesSupport.routeToString(SPEAKER | WIRED | USB));
        assertEquals("|EARPIECEother(32)", OpenSlesSupport.routeToString(EARPIECE | 32));
        assertEquals("none", OpenSlesSupport.routeToString(0));
        assertEquals("IN_COMMUNICATION", OpenSlesSupport.modeToString(AudioManager.MODE_IN_COMMUNICATION));
        // An unknown mode prints as UNDEFINED with its number.
        assertEquals("UNDEFINED(9)", OpenSlesSupport.modeToString(9));
    }

    @Test
    public void mode() {
        initialize(false);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, support.setMode(AudioManager.MODE_IN_COMMUNICATION));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        // A mode change made outside the support reaches the engine as a transition from the old
        // mode.
        audioManager.setMode(AudioManager.MODE_IN_CALL); // a call elsewhere takes the mode
        awaitEngine("mode IN_COMMUNICATION -> IN_CALL");
    }

    @Test
    public void deviceEvents() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        initialize(true);
        AudioDeviceInfo headphones = device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioPort.ROLE_SINK, "Jack");
        shadowOf(audioManager).addOutputDevice(headphones, true);
        // Headphones are an output only, so hasMic=No; removals carry no name and hasMic=Unknown.
        awaitEngine("device Headset Plug Add name='' hasMic=No");
        shadowOf(audioManager).removeOutputDevice(headphones, true);
        awaitEngine("device Headset Plug Rem name='' hasMic=Unknown");
        shadowOf(audioManager).addInputDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioPort.ROLE_SOURCE, "Jack"), true);
        awaitEngine("device Headset Plug Add name='' hasMic=Yes");

        // SCO is marked available before the headset connects; connected and disconnected
        // broadcasts then reach the engine as SCO add and remove.
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true);
        BluetoothDevice carKit = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(carKit).setName("Car kit");
        headsetState(carKit, BluetoothProfile.STATE_CONNECTED);
        awaitEngine("device Bluetooth SCO Add name='Car kit' hasMic=Unknown");
        headsetState(carKit, BluetoothProfile.STATE_DISCONNECTED);
        awaitEngine("device Bluetooth SCO Rem name='' hasMic=Unknown");

        AudioDeviceInfo usbOut = addUsbHeadset();
        awaitEngine("device Usb Audio Add name='USB Headset X' hasMic=Yes");
        // The vendor id comes from the UsbDevice, and the formats from the helper-built ports:
        // capture 1 channel at 16000, playback 2 channels at 48000.
        assertEquals(0x1234, support.getUsbAudioDevice().getVendorId());
        assertEquals("USBDevice{mManufacturer=Acme, mName='USB Headset X', mHasMicrophone=true, mCaptureChannels=[1], "
                + "mCaptureRates=[16000], mPlaybackChannels=[2], mPlaybackRates=[48000]}", support.getUsbAudioDevice().toString());
        // Removing only the USB output is enough to drop the USB device.
        shadowOf(audioManager).removeOutputDevice(usbOut, true);
        awaitEngine("device Usb Audio Rem name='' hasMic=Unknown");
        assertNull(support.getUsbAudioDevice());
    }

    @Test
    public void volume() {
        initialize(false);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        // Volume arrives through a settings observer, so the change is notified and the looper
        // idled; the engine receives volume over maximum, so a maximum of 5 would give 3f / 5 =
        // 0.60.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_voice"), null);
        shadowOf(Looper.getMainLooper()).idle();
        awaitEngine(String.format("volume %.2f", 3f / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)));
    }

    @Test
    public void outputPropertiesAndDump() {
        initialize(false);
        assertEquals(48000, support.getNativeSampleRate());
        assertEquals(240, support.getNativeBlockSize());
        String dump = support.dump("> ", "");
        // Each dump line starts with the given prefix; right after initialize, mode is 0 and route
        // is 1 (EARPIECE), with the field names spelled as the dump prints them.
        assertTrue(dump, dump.contains("> nativeHandle: 7\n> curentMode: 0\n> currentRoute: 1\n> isNativeInitialized: true\n"));
        assertTrue(dump, dump.contains("> bluetoothEnabled: true\n"));
    }

    private void initialize(boolean usb) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(OpenSlesSupport.INIT_SUCCESS, support.initialize(app, HANDLE, true, usb));
    }

    /** Waits (bounded) for a line of the engine stand-in, after the last one waited for. */
    private void awaitEngine(String line) {
        // Polls up to 100 times, 50 ms apart (about five seconds), then fails and shows the output
        // not yet matched.
        for (int i = 0; i < 100; i++) {
            int at = engine.toString().indexOf(line, seen);
            if (at >= 0) {
                // Moving past the match enforces order: a repeated line needs a new occurrence.
                seen = at + line.length();
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("engine never got \"" + line + "\":\n" + engine.toString().substring(seen));
    }

    /**
     * Sends a headset connection-state broadcast, then idles the main looper so registered
     * receivers run before the caller waits.
     */
    private void headsetState(BluetoothDevice device, int state) {
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A USB headset: the UsbDevice with its audio control interface, then its output and its microphone. */
    private AudioDeviceInfo addUsbHeadset() {
        UsbConfiguration configuration = new UsbConfiguration(1, "audio", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {new UsbInterface(0, 0, "control", 1, 2, 0)});
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Acme", "Headset X", "1.0",
                new UsbConfiguration[] {configuration}, null, true, true, false, false, false).build(new IUsbSerialReader.Default());
        // The UsbDevice is registered with the UsbManager shadow first; output and input audio
        // devices with the same product name are added after it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        AudioDeviceInfo out = device(AudioDeviceInfo.TYPE_USB_HEADSET, AudioPort.ROLE_SINK, "USB Headset X");
        shadowOf(audioManager).addOutputDevice(out, true);
        shadowOf(audioManager).addInputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET, AudioPort.ROLE_SOURCE, "USB Headset X"), true);
        return out;
    }

    /**
     * The builder here sets only the type, so the port's role, name, one sampling rate and one
     * channel mask are set by reflection: outputs get 48000 stereo, inputs 16000 mono, and index
     * masks stay empty.
     */
    private static AudioDeviceInfo device(int type, int role, String name) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        boolean sink = role == AudioPort.ROLE_SINK;
        ReflectionHelpers.setField(AudioPort.class, port, "mRole", role);
        ReflectionHelpers.setField(AudioPort.class, port, "mName", name);
        ReflectionHelpers.setField(AudioPort.class, port, "mSamplingRates", new int[] {sink ? 48000 : 16000});
        ReflectionHelpers.setField(AudioPort.class, port, "mChannelMasks",
                new int[] {sink ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_IN_MONO});
        ReflectionHelpers.setField(AudioPort.class, port, "mChannelIndexMasks", new int[0]);
        return device;
    }
}
