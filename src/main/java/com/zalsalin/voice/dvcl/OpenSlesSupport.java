/*
 * Keeps a native audio engine, reached through JNI methods, informed of Android audio state: audio
 * mode, output route, wired, Bluetooth SCO and USB audio devices, and output volume. Platform
 * callbacks (broadcast receivers, an AudioDeviceCallback, a Bluetooth headset profile listener and
 * a settings content observer) turn each change into a Runnable on one shared queue. A support
 * thread started by initialize drains that queue and, when it finds nothing queued, polls
 * AudioManager for mode and route changes, forwarding each to a native callback. initialize must
 * succeed before the setters, queues and SCO helpers are used, and shutdown stops both threads,
 * unregisters every listener and calls native shutdown. The stopThread object is both the support
 * thread's stop flag and the monitor that wakes it early.
 */
package com.zalsalin.voice.dvcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.zalsalin.voice.dvcl.OpenSlesDeviceTypes.DeviceOp;
import com.zalsalin.voice.dvcl.OpenSlesDeviceTypes.DeviceType;
import com.zalsalin.voice.dvcl.OpenSlesDeviceTypes.HasMic;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * run() is the loop of the support thread, which initialize starts with this object as its
 * Runnable.
 */
public class OpenSlesSupport implements Runnable {
	public final static String TAG = "DV";

	/**
	 * Return codes of initialize: success, failure (already initialized or native initialization
	 * failed), and RECORD_AUDIO denied on API 23 and later.
	 */
	public static int INIT_SUCCESS = 0;
	public static int INIT_FAILED = -1;
	public static int INIT_INSUF_PERM = -2;

	
	/**
	 * Milliseconds the support thread waits on stopThread between polls; every enqueue calls
	 * notifyAll on the same monitor, so queued work wakes the thread sooner.
	 */
	public static final int MONITOR_THREAD_POLL_PERIOD = 500;
	/**
	 * Starts with stop set to true; initialize clears the flag just before starting the thread,
	 * and shutdown sets it again under the monitor.
	 */
	private StopThread stopThread = new StopThread();

	/**
	 * Filled from platform callback threads and drained only on the support thread, at most ten
	 * items per poll; initialize and shutdown both clear it.
	 */
	private ConcurrentLinkedQueue<Runnable> runnableQueue = new ConcurrentLinkedQueue<Runnable>();
	
	
	private Context context = null;
	private AudioManager audioManager = null;
	private AudioStreamVolumeObserver volumeObserver = null;
	/**
	 * initialize refuses to run while this is non-zero and resets it to 0 when native
	 * initialization fails.
	 */
	private long nativeHandle = 0;
	
	/**
	 * Last mode and route reported to native code; poll compares fresh AudioManager values against
	 * these, and setMode, setRoute and the queued runnables overwrite them.
	 */
	private int currentMode = AudioManager.MODE_NORMAL;
	/**
	 * Bit mask of Route ids; 0 means no route.
	 */
	private int currentRoute = 0;
	/**
	 * Set only after nativeInitialize succeeds; from then on log messages go to nativeLog instead
	 * of android.util.Log, and shutdown calls nativeShutdown only while it is set.
	 */
	private boolean isNativeInitialized = false;
	/**
	 * Volatile because the support thread reads it through isInitialized while initialize and
	 * shutdown write it on the caller's thread.
	 */
	private volatile boolean isJavaInitialized = false;
	/**
	 * Gates the Bluetooth SCO audio-state handling in the receiver and in its delayed check;
	 * startSupport and stopSupport flip it.
	 */
	private boolean supportStarted = false;
	
	/**
	 * When false, isBluetoothHeadsetAvailable reports no headset and startBluetoothSco skips the
	 * platform call.
	 */
	public boolean bluetoothEnabled = true;
	/**
	 * Records whether startBluetoothSco has been requested, so start and stop are each sent once;
	 * a headset connect or shutdown resets it.
	 */
	public boolean expectedScoStarted = false;
	/**
	 * Set from headset plug intents or the device callback; getRoute uses it to choose the wired
	 * headset route.
	 */
	private boolean wiredHeadsetConnected = false;
	private boolean usbDeviceConnected = false;
	/**
	 * Copied from initialize; when false, USB devices are neither tracked nor chosen by getRoute.
	 */
	private boolean usbDeviceSupported = false;
	/**
	 * Only returned by getUsbAudioDevice while both USB flags are also true.
	 */
	private OpenSlesUsbDevice usbAudioDevice = null;
	
    private UsbManager usbManager = null;
	
	private AudioIntentReceiver audioIntentReciever = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BTServiceListener btServiceListener = null;
	private AudioDeviceCallback audioDeviceCallback = null;
		
	// Support thread polling mode and route changes
	private Thread thread = null;
	// Handler for delayed events.
	private HandlerThread delayedThread = null;
	private Handler        delayedHandler = null;
	
    // Log tags
    public static String LOG_TAG_SHUT_JOIN_ERROR = "OSLS006";
    public static String LOG_TAG_SHUT_NATIVE_ERROR = "OSLS007";
    public static String LOG_TAG_REST_EXT_ROUTE = "OSLS008";
    public static String LOG_TAG_SET_ROUTE = "OSLS009";
    public static String LOG_TAG_SET_ROUTE_NOTIF = "OSLS010";
    public static String LOG_TAG_SUPP_THREAD_START = "OSLS011";
    public static String LOG_TAG_SUPP_THREAD_STOP = "OSLS012";
    public static String LOG_TAG_SUPP_THREAD_ERROR1 = "OSLS013";
    public static String LOG_TAG_SUPP_THREAD_ERROR2 = "OSLS014";
    public static String LOG_TAG_SUPP_THREAD_ERROR3 = "OSLS015";
    public static String LOG_TAG_SET_ROUTE_UNKWN = "OSLS016";
    public static String LOG_TAG_HEAD_PLG_STATE_UNKNWN = "OSLS017";
    public static String LOG_TAG_INTENT_UNKNWN = "OSLS018";
    public static String LOG_TAG_INTENT_DEBUG_ERROR = "OSLS019";
    public static String LOG_TAG_BTSERV_CONN = "OSLS020";
    public static String LOG_TAG_BTSERV_CONN_HEAD = "OSLS021";
    public static String LOG_TAG_BTSERV_DISC = "OSLS022";
    public static String LOG_TAG_INIT_NATIVE_FAIL = "OSLS023";
    public static String LOG_TAG_BTSERV_PERM = "OSLS024";
    public static String LOG_TAG_ONDEVEVT_NOTIF_ERROR = "OSLS025";
    public static String LOG_TAG_ON_MODE_CHANGE = "OSLS026";
    public static String LOG_TAG_SET_MODE_NOTIF = "OSLS027";
    public static String LOG_TAG_REST_EXT_MODE = "OSLS033";
    public static String LOG_TAG_POLL = "OSLS034";
    public static String LOG_TAG_NOT_INITIALIZED = "OSLS035";
    public static String LOG_TAG_START_ERROR = "OSLS036";
    public static String LOG_TAG_STOP_ERROR = "OSLS037";
    public static String LOG_TAG_SET_ROUTE_VERIFY = "OSLS032";
    public static String LOG_TAG_SET_MODE_VERIFY = "OSLS031";
    public static String LOG_TAG_SET_MODE = "OSLS030";
    public static String LOG_TAG_ON_ROUTE_CHANGE = "OSLS001";
    public static String LOG_TAG_ON_DEVICE_EVENT = "OSLS002";
    public static String LOG_TAG_INIT_ALREADY = "OSLS003";
    public static String LOG_TAG_INIT_SUCCESS = "OSLS004";
    public static String LOG_TAG_SHUT_NOTIF_ERROR = "OSLS005";
    public static String LOG_TAG_INSUFFICIENT_PERM = "OSLS038";
    public static String LOG_TAG_ON_VOLUME_CHANGE = "OSLS039";
    public static String LOG_TAG_ONVOL_NOTIF_ERROR = "OSLS040";
    public static String LOG_TAG_DEVICE_ADDED = "OSLS041";
    public static String LOG_TAG_DEVICE_REMOVED = "OSLS042";

	
	/**
	 * Last audio state from ACTION_AUDIO_STATE_CHANGED, read again by the delayed SCO check a
	 * second later.
	 */
	private int mBluetoothHeadsetAudioState = BluetoothHeadset.STATE_AUDIO_DISCONNECTED;
	/**
	 * Set when connectBluetoothAudio requests SCO and cleared on disconnect; with the request time
	 * it forms the 5 second window of isBluetoothAudioConnectedOrPending.
	 */
	private boolean      mBluetoothConnectionPending = false;
	private long         mBluetoothConnectionRequestTime;

	/**
	 * Peels the known Route bits off in a fixed order, appending "|NAME" for each, then reports
	 * any bits left as other(n); for example the speaker and SCO bits together give
	 * "|SPEAKER|BLUETOOTH_SCO".
	 */
	public static String routeToString(final int route) {
		int rest_route = route;
		String ret = "";
		if ((rest_route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId()) != 0) {
			ret += "|SPEAKER";
			rest_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId();
		}
		if ((rest_route & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId()) != 0) {
			ret += "|BLUETOOTH_SCO";
			rest_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId();
		}

		if ((rest_route & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_A2DP.getId()) != 0) {
			ret += "|BLUETOOTH_A2DP";
			rest_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_A2DP.getId();
		}
		if ((rest_route & OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId()) != 0) {
			ret += "|HEADSET";
			rest_route &= ~OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId();
		}
		if ((rest_route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_EARPIECE.getId()) != 0) {
			ret += "|EARPIECE";
			rest_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_EARPIECE.getId();
		}
		if ((rest_route & OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId()) != 0) {
			ret += "|USB_DEVICE";
			rest_route &= ~OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId();
		}
		// Bits matched by no known route; a mask holding only such bits yields "other(n)" without
		// a leading bar.
		if (rest_route != 0) {
			ret += "other(" + rest_route + ")";
		}
		// Reached only when the input was 0.
		if (ret.equals("")) {
			ret = "none";
		}
		return ret;
	}

	/**
	 * Unknown values come back as UNDEFINED(n) rather than throwing.
	 */
	public static String modeToString(final int mode) {
		if (mode == AudioManager.MODE_CURRENT) {
			return "CURRENT";
		} else if (mode == AudioManager.MODE_INVALID) {
			return "INVALID";
		} else if (mode == AudioManager.MODE_IN_CALL) {
			return "IN_CALL";
		} else if (mode == AudioManager.MODE_IN_COMMUNICATION) {
			return "IN_COMMUNICATION";
		} else if (mode == AudioManager.MODE_NORMAL) {
			return "NORMAL";
		} else if (mode == AudioManager.MODE_RINGTONE) {
			return "RINGTONE";
		}
		return "UNDEFINED(" + mode + ")";
	}
	
	/**
	 * Null-safe toString used by dump for fields that shutdown clears.
	 */
	public static String asString(final Object o) {
		if (o == null) {
			return "(null)";
		}
		return o.toString();
	}

	/**
	 * One receiver object is registered under several filters in initialize and dispatches on the
	 * intent action; a single unregisterReceiver in shutdown removes all of them.
	 */
	private class AudioIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing state extra reads as -1 and lands in the default warning; 0 reports a
				// removal and 1 an addition, with the flag updated before the event so getRoute
				// sees it.
				switch (intent.getIntExtra("state", -1)) {
				default:
					NLog.w(LOG_TAG_HEAD_PLG_STATE_UNKNWN, "Unknown ACTION_HEADSET_PLUG state: " + intent.getIntExtra("state", -1));
					break;
				case 0:
					wiredHeadsetConnected = false;
					onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_REM, "", HasMic.HAS_MIC_UNKNOWN);
					break;
				case 1:
					// Falls back to "(Unknown)" when the plug intent has no name extra.
					String name = "(Unknown)";
					if (intent.getStringExtra("name") != null) {
						name = intent.getStringExtra("name");
					}
					wiredHeadsetConnected = true;
					// Microphone extra 0 gives HAS_MIC_NO, 1 gives HAS_MIC_YES, and anything else,
					// including a missing extra, gives HAS_MIC_UNKNOWN.
					switch (intent.getIntExtra("microphone", -1)) {
					default:
						onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_ADD, name, HasMic.HAS_MIC_UNKNOWN);
						break;
					case 0:
						onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_ADD, name, HasMic.HAS_MIC_NO);
						break;
					case 1:
						onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_ADD, name, HasMic.HAS_MIC_YES);
						break;
					}
					
				}
			} else if (intent.getAction().equals(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
				NLog.d(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: " + intent.toString() + ", " + intent.getExtras().toString() + ", " + intent.getExtras().keySet().toString());
				// A missing state extra reads as -1, matches no case and is ignored, as are the
				// connecting and disconnecting states.
				int state = intent.getIntExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, -1);
				BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
				switch (state) {
				case BluetoothProfile.STATE_CONNECTING:
					break;
				case BluetoothProfile.STATE_DISCONNECTING:
					break;
				case BluetoothProfile.STATE_CONNECTED:
					NLog.d(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED state:(CONNECTED:" + state + ") : " + btDevice.getName());
					// A connected headset is reported only if SCO can be used off call; resetting
					// expectedScoStarted lets a later startBluetoothSco issue a real start.
					if (audioManager.isBluetoothScoAvailableOffCall()) {
						onDeviceEvent(DeviceType.DEVICE_TYPE_BLUETOOTH_SCO, DeviceOp.DEVICE_OP_ADD, btDevice.getName(), HasMic.HAS_MIC_UNKNOWN);
						expectedScoStarted = false;
					} else {
						NLog.d(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED ignoring as SCO bluetooth is NOT available off call");
					}
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					NLog.d(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED state:(" + state + ") : " + btDevice.getName());
					// The removal is reported first, then SCO is stopped only if this class had
					// started it.
					onDeviceEvent(DeviceType.DEVICE_TYPE_BLUETOOTH_SCO, DeviceOp.DEVICE_OP_REM, "", HasMic.HAS_MIC_UNKNOWN);
					stopBluetoothSco();
					break;
				}
			} else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
				handleActionAudioStateChanged(intent);
			} else if (intent.getAction().equals("android.media.action.USB_AUDIO_DEVICE_PLUG")) {
				onUsbAudioDevicePlug(intent);
			} else if (!onReceiveDebugging(context, intent)) {
				NLog.w(LOG_TAG_INTENT_UNKNWN, "Unexpected intent action: " + intent.getAction() + ", details: " + intent.toString() + ", " + intent.getExtras().toString() + ", " + intent.getExtras().keySet().toString());
			}
		}

		/**
		 * Records the new SCO audio state, defaulting to disconnected when the extra is missing,
		 * and only acts on it while support is started.
		 */
		private void handleActionAudioStateChanged(Intent intent) {
			mBluetoothHeadsetAudioState = intent.getIntExtra(
					BluetoothProfile.EXTRA_STATE, 
					BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
		
			if (BluetoothHeadset.STATE_AUDIO_CONNECTED == mBluetoothHeadsetAudioState) {
				NLog.d(TAG, "Bluetooth BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED STATE_AUDIO_CONNECTED"
						+"; supportStarted= "+supportStarted+" expectedScoStarted= "+expectedScoStarted);
				if (supportStarted) {
					NLog.d(TAG, "Request use of Bluetooth SCO headset for communications");
					audioManager.setBluetoothScoOn(true);
					if (isBluetoothHeadsetAvailable()) {
						boolean isScoOn = audioManager.isBluetoothScoOn();
						// getRoute returns a single bit and ranks speakerphone above SCO, so this
						// is false whenever the speakerphone is on.
						boolean routeHasSco = (getRoute() & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId()) > 0;
						boolean currentHasSco = (currentRoute & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId()) > 0;
						// Queues a switch to SCO only when SCO is on, the live route is SCO and
						// the route last reported to native is not, so a repeated connect
						// broadcast queues nothing.
						if (isScoOn && routeHasSco && !currentHasSco) {
							int newRoute = OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId();
							NLog.i(TAG, "Detected Bluetooth SCO connected - switching route to " + routeToString(newRoute));
							enqueueRouteChange(newRoute);
						}
					}
				}
			} else if (BluetoothHeadset.STATE_AUDIO_DISCONNECTED == mBluetoothHeadsetAudioState) {
				NLog.d(TAG, "Bluetooth BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED STATE_AUDIO_DISCONNECTED"
						+"; spportStarted= "+supportStarted+" expectedScoStarted= "+expectedScoStarted);
				if (supportStarted) {
					NLog.d(TAG, "Request turn off Bluetooth SCO headset for communications");
					audioManager.setBluetoothScoOn(false);
					NLog.d(TAG, "Bluetooth SCO delay checking if SCO DISCONNECTED");
					// Runs one second later on the handler thread; supportStarted is tested again
					// because stopSupport may have run in between.
					delayedHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (supportStarted && isBluetoothHeadsetAvailable()) {
								// SCO counts as back if either the routing flag is on or a later
								// broadcast changed the recorded state.
								if (audioManager.isBluetoothScoOn() || (BluetoothHeadset.STATE_AUDIO_DISCONNECTED != mBluetoothHeadsetAudioState)) {
									NLog.d(TAG, "Bluetooth SCO delayed check - SCO connected again; isScoOn = "+audioManager.isBluetoothScoOn()+"; scoState= "+mBluetoothHeadsetAudioState);
								} else {
									NLog.d(TAG, "Bluetooth SCO delayed check - SCO still disconnected; isScoOn = "+audioManager.isBluetoothScoOn()+"; scoState= "+mBluetoothHeadsetAudioState);
									int route = getRoute();
									int newRoute;
									
									// SCO is off in this branch, so getRoute already yields
									// speaker, wired, USB or earpiece, and newRoute ends up equal
									// to that single bit.
									if ((route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId()) > 0) {
										newRoute = OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId();
									} else if ((route & OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId()) > 0) {
										newRoute = OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId();
									} else if ((route & OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId()) > 0) {
										newRoute = OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId();
									} else {
										newRoute = OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_EARPIECE.getId();
									}
									NLog.i(TAG, "Detected Bluetooth SCO disconnected - fallback to " + routeToString(newRoute));
									enqueueRouteChange(newRoute);
								}
							}
						}
					}, 1000);
				}
			}
		}

		/**
		 * Returns true only for dock events, which suppresses the caller's warning; an exception,
		 * such as one from a missing extras bundle, is logged and the intent counts as not
		 * handled.
		 */
		private boolean onReceiveDebugging(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(Intent.ACTION_DOCK_EVENT)) {
					NLog.d(TAG, "ACTION_DOCK_EVENT: " + intent.toString() + ", " + intent.getExtras().toString() + ", " + intent.getExtras().keySet().toString());
					return true;
				}
				return false;
			} catch (Exception e) {
				NLog.e(LOG_TAG_INTENT_DEBUG_ERROR, "Exception handling non-critical debug intent: " + e);
				return false;
			}
		}
	}
	 

	
	/**
	 * Takes no arguments and does no setup; initialize does it all.
	 */
	private OpenSlesSupport() {
		// private constructor
	}

	/**
	 * Runs up to ten queued runnables; if any ran, AudioManager polling is skipped this cycle
	 * because those runnables have just updated currentMode or currentRoute themselves.
	 */
	private void poll()
	{
		boolean did_work = false;

		int numTimes = 0;
		// Caps one cycle; items left over wait for the next cycle, which starts after the 500 ms
		// wait or the next notify.
		final int MaxTimesToRun = 10;
		
		Runnable r = null;

		while (numTimes < MaxTimesToRun) {
			r = runnableQueue.poll();
			if (r == null) break;
			r.run();
			did_work = true;
			numTimes += 1;
		}

		if (!did_work) {
			// onModeChange runs before the cache is updated so native receives both the old and
			// the new mode.
			int new_mode = getMode();
			if (new_mode != currentMode) {
				NLog.i(LOG_TAG_POLL, "Mode changed from: " + modeToString(currentMode) + ", to: " + modeToString(new_mode));
				onModeChange(currentMode, new_mode);
				currentMode = new_mode;
	    	}
			int new_route = getRoute();
			// Only a change in the speaker bit triggers a callback: cached EARPIECE and fresh
			// WIRED_HEADSET give none, while EARPIECE to SPEAKER does.
			if ((new_route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId()) != (currentRoute & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId())) {
				NLog.i(LOG_TAG_POLL, "Route changed from: " + routeToString(currentRoute) + ", to: " + routeToString(new_route));
				onRouteChange(currentRoute, new_route);
				currentRoute = new_route;
			}
		} else {
			NLog.w(LOG_TAG_POLL, "Polling route change while route just change - skipping !!!");
		}
	}

	/**
	 * Loops until the stop flag is set, polling only while initialized; exceptions from poll are
	 * logged and the loop goes on.
	 */
	public void run() {
		NLog.i(LOG_TAG_SUPP_THREAD_START, "Support thread started");
		boolean shouldStop = false;
		for (;;) {
			if (isInitialized()) {
				try {
					poll();
				} catch (Exception e) {
					NLog.w(LOG_TAG_SUPP_THREAD_ERROR1, "Error running support thread poll: " + e);
				}
			}
			try {
				
				// The flag is read under the same monitor that shutdown notifies on, so a stop set
				// before the wait begins is seen without waiting.
				synchronized (stopThread) {
					shouldStop = stopThread.stop; 
					if (!shouldStop) {
						try {
							stopThread.wait(MONITOR_THREAD_POLL_PERIOD);
						} catch (Exception e) {
							NLog.e(LOG_TAG_SUPP_THREAD_ERROR2, "Error running support thread wait: " + e);
						}
					}
	
					// Read again after waking, so a notifyAll from shutdown ends the loop at once
					// instead of after another poll.
					shouldStop = stopThread.stop;
				}
			} catch (Exception e) {
				NLog.e(LOG_TAG_SUPP_THREAD_ERROR3, "Error running support thread sync: " + e);
			}

			if (shouldStop) {
				NLog.i(LOG_TAG_SUPP_THREAD_STOP, "Support thread stopped");
				break;
			}
		}
	}

    /**
     * Returns null unless USB is supported, a device was marked connected and the device object
     * exists.
     */
    public OpenSlesUsbDevice getUsbAudioDevice() {
        if (usbDeviceSupported && usbDeviceConnected && usbAudioDevice != null) {
            return usbAudioDevice;
        }
        return null;
    }

	public boolean isInitialized() {		
		return isJavaInitialized;
	}

    /**
     * Checks permission and rejects a second initialization, wires up receivers and Bluetooth,
     * initializes native code, then starts the support and handler threads, the volume observer
     * and device tracking. On native failure it runs shutdown and returns INIT_FAILED.
     */
    public int initialize(final Context context, long nativeHandle, final boolean bluetoothEnabled, final boolean usbDeviceSupported) {
    	Log.d(TAG, "java initialize nativeHandle: "+nativeHandle);
    	Log.d(TAG, "java initialize this.nativeHandle: "+this.nativeHandle);
    	
		// Checked before any state is touched, so a denied permission leaves the object exactly as
		// it was.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = context.checkSelfPermission("android.permission.RECORD_AUDIO");
			if (result == PackageManager.PERMISSION_DENIED) {
				NLog.w(LOG_TAG_INSUFFICIENT_PERM, "Insufficent permission - RECORD_AUDIO");
				return INIT_INSUF_PERM;
			}
		}
    	// already initialized
    	if (this.nativeHandle != 0) {
    		NLog.w(LOG_TAG_INIT_ALREADY, "Native handle is already set (" + this.nativeHandle + "), must already be initialized ignoring new native handle (" + nativeHandle + ")"); 
    		return INIT_FAILED;
    	}

    	// The context and AudioManager are stored first because getMode, getRoute and every
    	// receiver below depend on them.
    	this.context = context;
    	this.audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
	
    	this.supportStarted = false;
    	this.bluetoothEnabled = bluetoothEnabled;
    	expectedScoStarted = false;
    	this.usbDeviceSupported = usbDeviceSupported;
    	
    	if (this.usbDeviceSupported) {
    	    this.usbManager = ((UsbManager) context.getSystemService(Context.USB_SERVICE));
    	}

    	// Drops events left from an earlier session.
    	runnableQueue.clear();
    	
		audioIntentReciever = new AudioIntentReceiver();
		
        // The same receiver is registered twice, for dock events and for Bluetooth headset
        // connection and audio state changes.
        IntentFilter dock_filter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        this.context.registerReceiver(audioIntentReciever, dock_filter);

    	IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    	filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        this.context.registerReceiver(audioIntentReciever, filter);

		
		try {
			// getDefaultAdapter returns null on devices without Bluetooth, in which case no
			// profile listener is created.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (audioManager.isBluetoothScoAvailableOffCall()) {
				NLog.i("", "Bluetooth SCO is available off call");
			} else {
				NLog.w("", "Bluetooth SCO is not available off call");
			}
			if (bluetoothAdapter != null) {
				btServiceListener = new BTServiceListener();
				// The headset proxy arrives later through BTServiceListener.onServiceConnected;
				// false here only means the request failed.
				if (!bluetoothAdapter.getProfileProxy(this.context, btServiceListener,
						BluetoothProfile.HEADSET)) {
					NLog.w("", "Bluetooth failed obtaining HEADSET profile proxy");
				} else {
					NLog.d("", "Bluetooth successfully obtained HEADSET profile proxy");
				}
			}
		} catch (SecurityException e) {
			// Nulling both fields makes shutdown and isBluetoothHeadsetAvailable treat Bluetooth
			// as absent.
			NLog.e("", "Security exception attempting to start bluetooth services : " + e);

			if (btServiceListener != null) {
				btServiceListener.shutdown();
			}

			btServiceListener = null;
			bluetoothAdapter = null;
		}

		// Snapshot taken before the thread starts, so the first poll compares against the state at
		// start-up rather than the field defaults.
		currentMode = getMode();
		currentRoute = getRoute();

    	// On failure shutdown releases the receivers and Bluetooth proxy set up above, and skips
    	// nativeShutdown because isNativeInitialized is still false.
    	if (!nativeInitialize(nativeHandle)) {
    		NLog.w(LOG_TAG_INIT_NATIVE_FAIL, "Native initialize failed");
    		shutdown(nativeHandle);
    		this.nativeHandle = 0;
    		return INIT_FAILED;
    	}
    	isNativeInitialized = true;
    	Log.d(TAG, "java initialize after native this.nativeHandle: "+this.nativeHandle);
    	// Must be cleared before start, otherwise run would exit after its first pass; if start
    	// throws, thread stays null and shutdown skips the join.
    	stopThread.stop = false;
		thread = new Thread(this);
		try {
			thread.start();
		} catch (Exception e) {
			thread = null;
		}

		// Owns the looper on which the delayed SCO disconnect check runs.
		delayedThread = new HandlerThread("Support handler thread");
		delayedThread.start();
		delayedHandler = new Handler(delayedThread.getLooper());

		// Constructing the observer reads the voice-call volume and queues it for native code
		// straight away.
		volumeObserver = new AudioStreamVolumeObserver(this.context);
		volumeObserver.start(this);

        // From API 23 the AudioDeviceCallback tracks wired and USB devices; older releases fall
        // back to the headset and USB plug broadcasts in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.registerAudioDeviceCallback(audioDeviceCallback = new AudioDeviceCallback() {
                // These four fields persist across callbacks and are cleared only when a USB sink
                // is removed.
                AudioDeviceInfo sinkDevice = null;
                AudioDeviceInfo sourceDevice = null;
                boolean usbSinkAvailable = false;
                boolean usbSourceAvailable = false;
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    printAudioDeviceInfoList(LOG_TAG_DEVICE_ADDED, addedDevices);
                    for (AudioDeviceInfo device: addedDevices) {
                        switch (device.getType()) {
                            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                                // A wired headset source sets the flag and reports with a
                                // microphone; a sink-only entry reports without one and leaves the
                                // flag alone, so each entry gives its own add event.
                                if (device.isSource()) {
                                    wiredHeadsetConnected = true;
                                    onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_ADD, "", HasMic.HAS_MIC_YES);
                                } else {
                                    onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_ADD, "", HasMic.HAS_MIC_NO);
                                }
                                break;
                            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                                wiredHeadsetConnected = true;
                                onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_ADD, "", HasMic.HAS_MIC_NO);
                                break;
                            case AudioDeviceInfo.TYPE_USB_HEADSET:
                            case AudioDeviceInfo.TYPE_USB_DEVICE:
                                // USB entries are only recorded here; a single event is sent after
                                // the loop once both directions are known.
                                if (OpenSlesSupport.this.usbDeviceSupported) {
                                   if (device.isSource()) {
                                       usbSourceAvailable = true;
                                       sourceDevice = device;
                                   }
                                   if (device.isSink()) {
                                       usbSinkAvailable = true;
                                       sinkDevice = device;
                                   }
                                }
                                break;
                        }
                    }
                    // Needs a remembered sink: sink and source report HAS_MIC_YES, sink alone
                    // HAS_MIC_NO, and a source alone reports nothing. Because sinkDevice persists,
                    // any later add callback re-sends this USB add event while the sink is
                    // remembered.
                    if (OpenSlesSupport.this.usbDeviceSupported && sinkDevice != null) {
                        List<UsbDevice> usbDeviceReferences = listUsbAudioDevices();
                        String prodName = sinkDevice.getProductName().toString();
                        if (usbSinkAvailable && usbSourceAvailable) {
                            usbDeviceConnected = true;
                            usbAudioDevice = OpenSlesUsbDevice.getUsbAudioDevice(sinkDevice, sourceDevice, usbDeviceReferences);
                            onDeviceEvent(DeviceType.DEVICE_TYPE_USB_DEVICE, DeviceOp.DEVICE_OP_ADD, prodName, HasMic.HAS_MIC_YES);
                        } else if (usbSinkAvailable && !usbSourceAvailable) {
                            usbDeviceConnected = true;
                            usbAudioDevice = OpenSlesUsbDevice.getUsbAudioDevice(sinkDevice, sourceDevice, usbDeviceReferences);
                            onDeviceEvent(DeviceType.DEVICE_TYPE_USB_DEVICE, DeviceOp.DEVICE_OP_ADD, prodName, HasMic.HAS_MIC_NO);
                        }
                    }
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    printAudioDeviceInfoList(LOG_TAG_DEVICE_REMOVED, removedDevices);
                    for (AudioDeviceInfo device: removedDevices) {
                        switch (device.getType()) {
                            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                                wiredHeadsetConnected = false;
                                onDeviceEvent(DeviceType.DEVICE_TYPE_HEADSET_PLUG, DeviceOp.DEVICE_OP_REM, "", HasMic.HAS_MIC_UNKNOWN);
                                break;
                            case AudioDeviceInfo.TYPE_USB_HEADSET:
                            case AudioDeviceInfo.TYPE_USB_DEVICE:
                                // Only the removal of a sink clears the USB state; removing just a
                                // source leaves it.
                                if (OpenSlesSupport.this.usbDeviceSupported && device.isSink()) {
                                    usbDeviceConnected = false;
                                    usbAudioDevice = null;
                                    sinkDevice = null;
                                    sourceDevice = null;
                                    usbSinkAvailable = usbSourceAvailable = false;
                                    onDeviceEvent(DeviceType.DEVICE_TYPE_USB_DEVICE, DeviceOp.DEVICE_OP_REM, "", HasMic.HAS_MIC_UNKNOWN);
                                }
                                break;
                        }
                    }
                }
            }, null);
        } else {
            IntentFilter headsets_intent = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            this.context.registerReceiver(audioIntentReciever, headsets_intent);
            if (usbDeviceSupported) {
                IntentFilter usb_intent = new IntentFilter("android.media.action.USB_AUDIO_DEVICE_PLUG");
                // registerReceiver returns the current sticky plug broadcast, if any, so a USB
                // device already attached is reported immediately.
                Intent usbPlugged = this.context.registerReceiver(audioIntentReciever, usb_intent);
                if (usbPlugged != null) {
                    onUsbAudioDevicePlug(usbPlugged);
                }
            }
        }

		NLog.i(LOG_TAG_INIT_SUCCESS, "OpenSLES helper initialization successful");
		// Set last, so the support thread starts polling only after every listener is in place.
		this.isJavaInitialized = true;
		
    	return INIT_SUCCESS;
    }
    
    /*
     * Resume the support thread
     */
    void startSupport() {
		if (!isInitialized()) {
			NLog.w(LOG_TAG_NOT_INITIALIZED, "startSupport() Java opensles support not initialized");
			return;
		}
		// The flag only gates the SCO audio-state handling; the support thread keeps polling
		// either way.
		if (supportStarted == false) {
			supportStarted = true;
			NLog.d(TAG, "Support thread resuming");
		}
    }
    
    /*
     * Pause the support thread
     */
    void stopSupport() {
		// An uninitialized object is only logged here; the flag is still cleared below.
		if (!isInitialized()) {
			NLog.w(LOG_TAG_NOT_INITIALIZED, "stopSupport() Java opensles support not initialized");
		}

		if (supportStarted == true) {
			supportStarted = false;
			NLog.d(TAG, "Support thread pausing");
		}
    }

    
	/**
	 * Tears down in order: stop polling, stop and join the support thread, quit the handler
	 * thread, release Bluetooth, receivers and the device callback, shut down native code, stop
	 * the volume observer, and reset cached state. Always returns true.
	 */
	public boolean shutdown(long nativeHandle) {
    	Log.d(TAG, "nativeHandle: "+nativeHandle);
    	Log.d(TAG, "this.nativeHandle: "+this.nativeHandle);
    	// Cleared first so the support thread stops polling while the rest is torn down.
    	isJavaInitialized = false;
    	
		if (thread != null) {
			// The notify is skipped when the flag is already set, as it is after an earlier
			// shutdown.
			if (!stopThread.stop) {
				try {
					synchronized (stopThread) {
						stopThread.stop = true;
						stopThread.notifyAll();
						NLog.d(TAG, "Support thread stopping");
					}
				} catch (Exception e) {
					NLog.e(LOG_TAG_SHUT_NOTIF_ERROR, "Notify stopping thread threw exception: " + e);
				}
			}
			try {
				thread.join();
				NLog.d(TAG, "Support thread joined");
			} catch (Exception e) {
				NLog.e(LOG_TAG_SHUT_JOIN_ERROR, "Join of support thread threw exception: " + e);
			}
			thread = null;
		}
		
		if (delayedThread != null) {
			// quitSafely on API 18 and later lets messages already due finish and drops later
			// ones, such as a pending delayed SCO check; older releases quit at once.
			delayedThread.interrupt();
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)  ) {
				delayedThread.quitSafely();
			} else {
				delayedThread.quit();
			}
			// Joins until the thread is dead, ignoring interrupts, so no delayed runnable can
			// touch fields cleared below.
			while (delayedThread.isAlive()) {
				try {
					delayedThread.join();
				} catch (InterruptedException e) {
				}
			}
			delayedHandler = null;
			delayedThread = null;
		}

		if (btServiceListener != null) {				
			btServiceListener.shutdown();
		}
		// Recorded before the adapter is nulled, to decide whether SCO needs turning off.
		boolean hadBluetooth = bluetoothAdapter != null;
		btServiceListener = null;
		bluetoothAdapter = null;

		if (audioIntentReciever != null) {
			context.unregisterReceiver(audioIntentReciever);
		}
		audioIntentReciever = null;
		
		// Reverses the SCO routing and connection that this class may have requested.
		if (audioManager != null && hadBluetooth) {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
		if (audioManager != null && audioDeviceCallback != null) {
			audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
		}
		audioDeviceCallback = null;
		audioManager = null;

    	// The handle argument, not the field, is passed to native code.
    	if (isNativeInitialized) {
			if (!nativeShutdown(nativeHandle)) {
				NLog.e(LOG_TAG_SHUT_NATIVE_ERROR, "Native shutdown failed");
			}
    	}

		if (volumeObserver != null) {
			volumeObserver.stop();
		}
		// Queued events are dropped because the support thread is no longer running to deliver
		// them.
		runnableQueue.clear();
		expectedScoStarted = false;
		context = null;
        currentMode = AudioManager.MODE_NORMAL;
        currentRoute = 0;

		return true;
	}


	/* Start of native integration helpers */
	private native void nativeOnRouteChange(int old_route, int new_route);	
	
	/**
	 * The native callbacks below are called only from runnables and poll on the support thread.
	 */
	private native void nativeOnModeChange(int old_mode, int new_mode);
	
	private native void nativeOnDeviceEvent(
		int type,
		int op, 
		String name, 
		int hasMic);

	private native void nativeOnVolumeChange(float vol);
	
	/**
	 * Receives the handle given to initialize; false makes initialize roll back and return
	 * INIT_FAILED.
	 */
	private native boolean nativeInitialize(long native_handle);

	private native boolean nativeShutdown(long native_handle);

	private native void nativeLog(final int type, String tag, String msg);

	/**
	 * Lets native code choose which stream's volume updateVolume measures.
	 */
	private native int getOutputVolumeStreamType();
	
	/**
	 * Called from poll and from queued route runnables on the support thread.
	 */
	public void onRouteChange(final int old_route, final int new_route) {
		NLog.i(LOG_TAG_ON_ROUTE_CHANGE, "Route changed from: " + routeToString(old_route) + ", to: " + routeToString(new_route));
		nativeOnRouteChange(old_route, new_route);
    }
	
    /**
     * Returns the mode the system reports after the change, which may differ from the request;
     * caching it keeps poll from reporting this change back to native code.
     */
    public int setMode(int new_mode) {
		int ret = setModeNoNotify(new_mode);
		currentMode = ret;
		return ret;
    }
	
	/**
	 * Builds the runnable and notifies under the stopThread lock so the support thread wakes
	 * early; the runnable updates currentMode when it runs.
	 */
	private void enqueueModeChange(int new_mode) {
		try {
			synchronized (stopThread) {
				OnModeChangeRunnable r = new OnModeChangeRunnable();
				r.support = this;
				r.to = new_mode;
				runnableQueue.add(r);
				stopThread.notifyAll();
			}
		} catch (Exception e) {
			NLog.e(LOG_TAG_SET_MODE_NOTIF, "Failed to notify the monitor thread for early wakeup. Error: " + e);
		}
	}
    
	public void onModeChange(final int old_mode, final int new_mode) {
		NLog.i(LOG_TAG_ON_MODE_CHANGE, "Mode was changed from: " + modeToString(old_mode) + ", to: " + modeToString(new_mode));
		nativeOnModeChange(old_mode, new_mode);
    }
	
    /**
     * Valid only between initialize and shutdown, since shutdown sets audioManager to null.
     */
    public int getMode() {
		return audioManager.getMode();
    }
    
    /**
     * Reads the output sample rate through AudioManager.getProperty called by reflection; a failed
     * lookup or a null value both give 0.
     */
    public int getNativeSampleRate() {
    	String nativeSampleRate;
    	try {
    		Method getProperty = AudioManager.class.getMethod("getProperty", String.class);
    		nativeSampleRate = (String)getProperty.invoke(audioManager, AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
    	} catch (Exception e) {
    		return 0;
    	}
    	return nativeSampleRate == null ? 0 : Integer.parseInt(nativeSampleRate);
    }
    
    /**
     * Same reflection pattern as getNativeSampleRate, reading the output frames per buffer.
     */
    public int getNativeBlockSize() {
    	String nativeBlockSize;
    	try {
    		Method getProperty = AudioManager.class.getMethod("getProperty", String.class);
    		nativeBlockSize = (String)getProperty.invoke(audioManager, AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
    	} catch (Exception e) {
    		return 0;
    	}
    	return nativeBlockSize == null ? 0 : Integer.parseInt(nativeBlockSize);
    }

    /**
     * Like setMode: applies the mask, caches the route read back, and returns that.
     */
    public int setRoute(int new_route) {
        new_route = setRouteNoNotify(new_route);
        currentRoute = new_route;
        return new_route;
    }

	/**
	 * Same pattern as enqueueModeChange; the runnable sets currentRoute to new_route when it runs.
	 */
	private void enqueueRouteChange(int new_route) {
		try {
			synchronized (stopThread) {
				OnRouteChangeRunnable r = new OnRouteChangeRunnable();
				r.support = this;
				r.to = new_route;
				runnableQueue.add(r);
				stopThread.notifyAll();
			}
		} catch (Exception e) {
			NLog.n(LOG_TAG_SET_ROUTE_NOTIF, "Failed to notify monitor thread for early wakeup. Error: " + e);
		}
	}

    /**
     * Logs one line per device, numbered from 1.
     */
    private void printAudioDeviceInfoList(String logTag, AudioDeviceInfo[] deviceInfoList) {
        int i = 1;
        for (AudioDeviceInfo deviceInfo: deviceInfoList) {
            NLog.d(logTag, "[" + i++ + "]" +
                    deviceInfo.getProductName().toString() + " " + audioDeviceTypeToString(deviceInfo.getType()) +
                    " isSink: " + deviceInfo.isSink() +
                    " isSource: " + deviceInfo.isSource() +
                    " channelCount: " + Arrays.toString(deviceInfo.getChannelCounts()) +
                    " sampleRates: " + Arrays.toString(deviceInfo.getSampleRates()));
        }
    }

    /**
     * Types not listed map to an empty string.
     */
    private String audioDeviceTypeToString(int deviceTypeId) {
        switch (deviceTypeId) {
            case AudioDeviceInfo.TYPE_UNKNOWN:
                return "TYPE_UNKNOWN";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "TYPE_BUILTIN_EARPIECE";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "TYPE_BUILTIN_SPEAKER";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "TYPE_WIRED_HEADSET";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "TYPE_WIRED_HEADPHONES";
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return "TYPE_LINE_ANALOG";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return "TYPE_LINE_DIGITAL";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "TYPE_BLUETOOTH_SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "TYPE_BLUETOOTH_A2DP";
            case AudioDeviceInfo.TYPE_HDMI:
                return "TYPE_HDMI";
            case AudioDeviceInfo.TYPE_HDMI_ARC:
                return "TYPE_HDMI_ARC";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "TYPE_USB_DEVICE";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return "TYPE_USB_ACCESSORY";
            case AudioDeviceInfo.TYPE_DOCK:
                return "TYPE_DOCK";
            case AudioDeviceInfo.TYPE_FM:
                return "TYPE_FM";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "TYPE_BUILTIN_MIC";
            case AudioDeviceInfo.TYPE_FM_TUNER:
                return "TYPE_FM_TUNER";
            case AudioDeviceInfo.TYPE_TV_TUNER:
                return "TYPE_TV_TUNER";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "TYPE_TELEPHONY";
            case AudioDeviceInfo.TYPE_AUX_LINE:
                return "TYPE_AUX_LINE";
            case AudioDeviceInfo.TYPE_IP:
                return "TYPE_IP";
            case AudioDeviceInfo.TYPE_BUS:
                return "TYPE_BUS";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "TYPE_USB_HEADSET";
            default:
                return "";
        }
    }

    /**
     * Returns exactly one Route bit in fixed priority: speakerphone, SCO, wired headset, USB (if
     * supported), else earpiece. With a wired headset plugged and speakerphone on, the result is
     * SPEAKER; A2DP and combined masks never come back.
     */
    private int getRoute() {
        int route;
        if (audioManager.isSpeakerphoneOn()) {
            route = OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId();
        } else if (audioManager.isBluetoothScoOn()) {
            route = OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId();
        } else if (wiredHeadsetConnected) {
            route = OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId();
        } else if (usbDeviceSupported && usbDeviceConnected) {
            route = OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId();
        } else {
            route = OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_EARPIECE.getId();
        }
    	return route;
    }
    
    /**
     * expectedScoStarted is set even when Bluetooth is disabled and no start was sent.
     */
    void startBluetoothSco() {
    	if (!expectedScoStarted) {
    		if (bluetoothEnabled) {
	    		NLog.d(TAG, "Start Bluetooth SCO" + " - expectedScoStarted: " + expectedScoStarted);
    			audioManager.startBluetoothSco();
    		}
    		expectedScoStarted = true;
    	} else {
    		NLog.d(TAG,"Bluetooth SCO already starting");
    	}

    }
    
    /**
     * Only acts when a start was recorded, so repeated calls send a single stop.
     */
    void stopBluetoothSco() {
    	if (expectedScoStarted) {
    		NLog.d(TAG,"Stop Bluetooth SCO");
			audioManager.stopBluetoothSco();
    		expectedScoStarted = false;
    	} else {
    		NLog.d(TAG,"Bluetooth SCO already stopped");
    	}
    }

    /**
     * No effect before initialize has created the observer.
     */
    void setInitialOutputVolume() {
    	if (volumeObserver != null) {
    		volumeObserver.setInitialVolume();
    	}
    }

    /**
     * Builds a multi-line text dump with each line led by prefix; it calls audioManager directly,
     * so it needs an initialized object.
     */
    public String dump(String prefix, String options) {
    	String ret = prefix + "context: " + asString(context) + "\n"
    			+ prefix + "audioManager: " + asString(audioManager) + "\n"
    			+ prefix + "nativeHandle: " + asString(nativeHandle) + "\n"
    			+ prefix + "curentMode: " + asString(currentMode) + "\n"
    			+ prefix + "currentRoute: " + asString(currentRoute) + "\n"
    			+ prefix + "isNativeInitialized: " + asString(isNativeInitialized) + "\n"
    			+ prefix + "audioIntentReciever: " + asString(audioIntentReciever) + "\n"
    			+ prefix + "bluetoothEnabled: " + bluetoothEnabled + "\n"
    			+ prefix + "expectingScoStarted: " + expectedScoStarted + "\n"
    			+ prefix + "bluetoothAdapter: " + asString(bluetoothAdapter) + "\n"
    			+ prefix + "btServiceListener: " + asString(btServiceListener) + "\n";
    	ret += prefix + "isBluetoothScoAvailableOffCall: " + (audioManager.isBluetoothScoAvailableOffCall() ? "true\n" : "false\n");
    	ret += prefix + "isBluetoothScoOn: " + (audioManager.isBluetoothScoOn() ? "true\n" : "false\n");
    	ret += prefix + "deviceFeatures: \n";
    	if (context != null) {
    		PackageManager pm = context.getPackageManager();
    		if (pm != null) {
    			FeatureInfo[] features = pm.getSystemAvailableFeatures();
    			if (features != null) {
    				// Feature lines carry the prefix twice to indent them under deviceFeatures.
    				for (FeatureInfo info : features) {
    					ret += prefix + prefix + info.name + ": " + info.toString() + "\n";
    				}
    			}
    		}
    	}
    	return ret;
    }
	
	
	/**
	 * Called on platform callback threads; the event is queued and native code gets it on the
	 * support thread.
	 */
	private void onDeviceEvent(final OpenSlesDeviceTypes.DeviceType type, final OpenSlesDeviceTypes.DeviceOp op, final String name, final OpenSlesDeviceTypes.HasMic hasMic) {
		NLog.i(LOG_TAG_ON_DEVICE_EVENT, "Device event type: " + type.toString() + ", op: " + op.toString() + ", name: " + name + ", hasMic: " + hasMic.toString());

		// Events are queued and delivered to native code on the support thread.

		try {
			synchronized(stopThread) {
				NativeOnDeviceEvent r = new NativeOnDeviceEvent();
				r.support = this;
				r.type = type.getId();
				r.op = op.getId();
				r.name = name;
				r.hasMic = hasMic.getId();

				runnableQueue.add(r);
				stopThread.notifyAll();
			}
		} catch (Exception e) {
			NLog.e(LOG_TAG_ONDEVEVT_NOTIF_ERROR, "Notify new event on queue error: " + e);
		}
	}

	/**
	 * Holder for the stop flag whose instance also serves as the monitor for waiting and waking
	 * the support thread.
	 */
	private class StopThread {
		public StopThread() {
            stop = true;
        }
        public Boolean stop;
    }
		
	class NativeLogWrapper {
		static final int D2 = 0x0800;
		static final int D1 = 0x0400;
		static final int D = 0x0200;	
		static final int I = 0x0080;	  
		static final int N = 0x0040;	  
		static final int W = 0x0020;	
		static final int E = 0x0010;	
		static final int C = 0x0008;	
		static final int A = 0x0004;	

		public NativeLogWrapper() { }
		
		public void d2(String tag, String msg) {
			logWrapper(D2, tag, msg);
		}
		public void d1(String tag, String msg) {
			logWrapper(D1, tag, msg);
		}
		public void d(String tag, String msg) {
			logWrapper(D, tag, msg);
		}
		public void i(String tag, String msg) {
			logWrapper(I, tag, msg);
		}
		public void n(String tag, String msg) {
			logWrapper(N, tag, msg);
		}
		public void w(String tag, String msg) {
			logWrapper(W, tag, msg);
		}
		public void e(String tag, String msg) {
			logWrapper(E, tag, msg);
		}
		public void c(String tag, String msg) {
			logWrapper(C, tag, msg);
		}
		public void a(String tag, String msg) {
			logWrapper(A, tag, msg);
		}
		private void logWrapper(final int type, String tag, String msg) {
			if (!isNativeInitialized) {
				if (type >= NativeLogWrapper.D) {
					Log.d(TAG, tag + ":" + msg);
				} else if (type >= NativeLogWrapper.N) {
					Log.i(TAG, tag + ":" + msg);
				} else if (type >= NativeLogWrapper.W) {
					Log.w(TAG, tag + ":" + msg);
				} else if (type >= NativeLogWrapper.E) {
					Log.e(TAG, tag + ":" + msg);
				} else {
					Log.wtf(TAG, tag + ":" + msg);
				}
			} else {
				nativeLog(type, tag, msg);
			}
		}
	}

	/**
	 * Created with the object, so every method can log even before initialize.
	 */
	private NativeLogWrapper NLog = new NativeLogWrapper();
	
    /**
     * Receives the headset profile proxy asynchronously after initialize requests it.
     */
    class BTServiceListener implements
	    android.bluetooth.BluetoothProfile.ServiceListener {
	    BluetoothHeadset bluetoothHeadset = null;

	    /**
	     * Closes the proxy through the outer adapter, so the outer shutdown calls this before
	     * nulling bluetoothAdapter.
	     */
	    void shutdown() {
	    	if (bluetoothHeadset !=null) {
	    		bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
	    	}
	    }

	    /**
	     * Reports each headset already connected when the proxy arrives; a SecurityException,
	     * which this log ties to the BLUETOOTH permission, is logged and no devices are reported.
	     */
	    public void onServiceConnected(int profile, BluetoothProfile proxy) {
	    	NLog.i(LOG_TAG_BTSERV_CONN, "Bluetooth service connected with profile: " + profile);
	    	if (profile == BluetoothProfile.HEADSET) {
	    		try {
		    		bluetoothHeadset = (BluetoothHeadset) proxy;
		    		List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
		    		for (BluetoothDevice device : devices) {
		    			onDeviceEvent(DeviceType.DEVICE_TYPE_BLUETOOTH_SCO, DeviceOp.DEVICE_OP_ADD, device.getName(), HasMic.HAS_MIC_UNKNOWN);
		    		}
		    		if (devices.size() == 0) {
		    			NLog.i(LOG_TAG_BTSERV_CONN_HEAD, "Bluetooth service connected with headset profile but no devices found");
		    		}
	    		} catch (SecurityException e) {
	    			NLog.w(LOG_TAG_BTSERV_PERM, "Security exception attempting to use bluetooth services. Do you have the BLUETOOTH permission");
			    	NLog.d("", "Exception: " + e);
	    		}
	    	}
	    }

	    /**
	     * Dropping the proxy makes isBluetoothHeadsetAvailable false, and a removal with an empty
	     * name is reported.
	     */
	    public void onServiceDisconnected(int profile) {
	    	NLog.i(LOG_TAG_BTSERV_DISC, "Bluetooth service disconnected with profile: " + profile);
	    	if (profile == BluetoothProfile.HEADSET) {
	    		bluetoothHeadset = null;
	    		onDeviceEvent(DeviceType.DEVICE_TYPE_BLUETOOTH_SCO, DeviceOp.DEVICE_OP_REM, "", HasMic.HAS_MIC_UNKNOWN);
	    	}
	    }
	};

	
    /**
     * Returns the mode read back from AudioManager rather than the requested one.
     */
    private int setModeNoNotify(int new_mode) {
		NLog.i(LOG_TAG_SET_MODE, "Setting mode to: " + modeToString(new_mode));
		audioManager.setMode(new_mode);
		int ret = getMode();
		NLog.i(LOG_TAG_SET_MODE_VERIFY, "After setting mode it is: " + modeToString(ret));
        return ret;
    }


    /**
     * First switches off speakerphone and SCO if their bits are absent, then applies each
     * requested bit and clears it from the remainder, logging any bits left. For
     * SPEAKER|WIRED_HEADSET it disconnects SCO, turns speakerphone on and sets wired headset on,
     * and getRoute then reports SPEAKER.
     */
    private int setRouteNoNotify(int new_route) {
		NLog.i(LOG_TAG_SET_ROUTE, "Setting route from: " + routeToString(currentRoute) + ", to: " + routeToString(new_route));
		
		// An empty mask changes nothing and returns the current route.
		if (new_route == 0) {
			NLog.w(LOG_TAG_SET_ROUTE_UNKWN, "Unknown route: " + routeToString(new_route));
			NLog.i(LOG_TAG_SET_ROUTE_VERIFY, "After setting route it is: " + routeToString(getRoute()));
			return getRoute();
		}
		int rest_new_route = new_route; // begin with everything
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId()) == 0) {
			// remove route if not present
			audioManager.setSpeakerphoneOn(false);
		}
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId()) == 0) {
			disconnectBluetoothAudio();
		}
		// Choosing USB only turns speakerphone off, and only without a wired headset; because the
		// speaker step runs later, a mask with both USB and SPEAKER ends with speakerphone on.
		if (usbDeviceSupported && ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId()) != 0)) {
		    if (!wiredHeadsetConnected) {
                NLog.d(TAG, "Adding route to USB device");
                audioManager.setSpeakerphoneOn(false);

            } else {
                NLog.d(TAG, "Cannot set route to USB device becuase Wired Headset is connected");
            }
            rest_new_route &= ~OpenSlesDeviceTypes.Route.ROUTE_USB_DEVICE.getId();
        }
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId()) != 0 ) {
			NLog.d(TAG, "Adding route to speaker");
			audioManager.setSpeakerphoneOn(true);
			rest_new_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_SPEAKER.getId();
		}
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId()) != 0) {
			NLog.d(TAG, "Adding route to bluetooth SCO");
			connectBluetoothAudio();
			rest_new_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_SCO.getId();
		}
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_A2DP.getId()) != 0) {
			NLog.d(TAG, "Adding route to bluetooth A2DP");
			audioManager.setBluetoothA2dpOn(true);
			rest_new_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BLUETOOTH_A2DP.getId();
		}
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId()) != 0 ) {
			NLog.d(TAG, "Adding route to headset");
			audioManager.setWiredHeadsetOn(true);
			rest_new_route &= ~OpenSlesDeviceTypes.Route.ROUTE_WIRED_HEADSET.getId();
		}
		// The earpiece needs no call; getRoute reports it once nothing else is active.
		if ((rest_new_route & OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_EARPIECE.getId()) != 0 ) {
			NLog.d(TAG, "Adding route to earpiece");
			rest_new_route &= ~OpenSlesDeviceTypes.Route.ROUTE_BUILTIN_EARPIECE.getId();
		}
		if (rest_new_route != 0) {
			NLog.w(LOG_TAG_SET_ROUTE_UNKWN, "Unknown route: " + routeToString(rest_new_route));
		}
		int ret = getRoute();
        NLog.i(LOG_TAG_SET_ROUTE_VERIFY, "After setting route it is: " + routeToString(ret));
        return ret;
    }

    /**
     * Does nothing without an available headset. Otherwise it starts SCO, asks for SCO routing,
     * and polls every 100 ms until the flag is on or 11 sleeps pass, blocking the caller for up to
     * about 1.1 s, then marks the connection pending.
     */
    private void connectBluetoothAudio() {
        if (audioManager == null) return;
        if (isBluetoothHeadsetAvailable()) {
	    	audioManager.startBluetoothSco();
	    	long start = System.currentTimeMillis();
			audioManager.setBluetoothScoOn(true);
			int count = 0;
			while (!audioManager.isBluetoothScoOn()) {
				NLog.d(TAG, "Wait for bluetooth SCO turn on");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				count++;
				if (count >10) {	// try multiple times
					NLog.d(TAG, "Error: Set Bluetooth SCO on repeated more the 100 times and still doesn't change");
					break;
				}
			}
			long end = System.currentTimeMillis();
			NLog.d(TAG, "Set Bluetooth SCO on takes = "+(end-start)+" miliseconds");
			// Starts the 5 second pending window checked by isBluetoothAudioConnectedOrPending.
			mBluetoothConnectionPending = true;
			mBluetoothConnectionRequestTime = SystemClock.elapsedRealtime();
    	}
    }
    /**
     * Turns SCO routing off, waits the same way for the flag to clear, then stops SCO and clears
     * the pending flag.
     */
    private void disconnectBluetoothAudio() {
        if (audioManager == null) return;
        if (isBluetoothHeadsetAvailable()) {
        	audioManager.setBluetoothScoOn(false);// --> actual disconnect takes a while
			long start = System.currentTimeMillis();// wait until really disconnected
			int count = 0;
			while (audioManager.isBluetoothScoOn()) {
				NLog.d(TAG, "Wait for bluetooth SCO turn off");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				count++;
				if (count >10) {	// try multiple times
					NLog.d(TAG, "Error: Set Bluetooth SCO off repeated more the 100 times and still doesn't change");
					break;
				}
			}
			long end = System.currentTimeMillis();
			NLog.d(TAG, "Set Bluetooth SCO off takes = "+(end-start)+" miliseconds");
	        audioManager.stopBluetoothSco();
	        mBluetoothConnectionPending = false;
		}
    }

    /**
     * True if any connected headset has SCO audio connected; false without a proxy or when
     * Bluetooth is disabled.
     */
    private boolean isBluetoothAudioConnected() {
        if (btServiceListener == null || btServiceListener.bluetoothHeadset == null || !bluetoothEnabled) return false;

        List<BluetoothDevice> devices = btServiceListener.bluetoothHeadset.getConnectedDevices();

        if (devices.isEmpty()) return false;

        for (int ii = 0; ii < devices.size(); ii ++) {
            BluetoothDevice dev = devices.get(ii);
            if (btServiceListener.bluetoothHeadset.isAudioConnected(dev)) {
                return true;
            }
        }

        return false;
    }

    /*
	 * Returns true if Bluetooth audio is connected, or if a connection was
	 * requested less than 5 seconds ago and is still pending.
	 */
    private boolean isBluetoothAudioConnectedOrPending() {
    	// Uses elapsedRealtime so clock changes don't affect the window; once the 5000 ms have
    	// passed, the pending flag is cleared.
    	if( isBluetoothAudioConnected() == true ) {
    		return true;
    	} else if (mBluetoothConnectionPending == true
    			&& (SystemClock.elapsedRealtime() - mBluetoothConnectionRequestTime) < 5000) {
    		return true;
    	}
	    mBluetoothConnectionPending = false;
	    return false;
	}

    /**
     * Needs the proxy, at least one connected headset and bluetoothEnabled; getConnectedDevices is
     * queried on every call.
     */
    private boolean isBluetoothHeadsetAvailable() {
        return
                btServiceListener != null && btServiceListener.bluetoothHeadset != null &&
                btServiceListener.bluetoothHeadset.getConnectedDevices().size() > 0 && bluetoothEnabled;
    }

    /* End of native integration helpers */
    
    /* Start support thread runnables */
    static class NativeOnDeviceEvent implements Runnable {
    	/**
    	 * The enqueuer fills these fields before queuing; run only forwards them to native code.
    	 */
    	public OpenSlesSupport support = null;
    	public int type;
    	public int op;
    	public String name;
    	public int hasMic;
    	
    	public void run() {
    		support.nativeOnDeviceEvent(type, op, name, hasMic);
    	}
    }
    
    /**
     * Reports the move from the cached route, then updates the cache, so native code always
     * receives the previous route.
     */
    static class OnRouteChangeRunnable implements Runnable {
    	public OpenSlesSupport support = null;
    	public int to;
    	
    	public void run() {
    		support.onRouteChange(support.currentRoute, to);
    		support.currentRoute = to;
    	}
    }
    static class OnModeChangeRunnable implements Runnable {
    	public OpenSlesSupport support = null;
    	public int to;
    	
    	public void run() {
    		support.onModeChange(support.currentMode, to);
    		support.currentMode = to;
    	}
    }
    
    /* End support thread runnables */
    
	class AudioStreamVolumeObserver {
	    /**
	     * The context passed from initialize, used to reach the content resolver and AudioManager.
	     */
	    private final Context mContext;
	
	    private AudioStreamVolumeContentObserver
	    	mAudioStreamVolumeContentObserver;
	    
	    public AudioStreamVolumeObserver(Context context) {
	        this.mContext = context;
	    }
	
	    /**
	     * Calls stop first so a repeated start never leaves two observers registered; it watches
	     * all of Settings.System, descendants included.
	     */
	    public void start(OpenSlesSupport support) {
	        stop();
	
	        AudioManager audioManager = (AudioManager) mContext.getSystemService(
	                Context.AUDIO_SERVICE);
	
	        mAudioStreamVolumeContentObserver =
	                new AudioStreamVolumeContentObserver(null, audioManager, support);
	
	        mContext.getContentResolver().registerContentObserver(
	                Settings.System.CONTENT_URI, true,
	                mAudioStreamVolumeContentObserver);
	    }
	
	    /**
	     * Safe to call repeatedly; it does nothing once the observer is gone.
	     */
	    public void stop() {
	        if (this.mAudioStreamVolumeContentObserver == null) {
	            return;
	        }
	        mContext.getContentResolver().unregisterContentObserver(mAudioStreamVolumeContentObserver);
	        mAudioStreamVolumeContentObserver = null;
	    }
	    
	    /**
	     * Needs start to have run, since it dereferences the observer directly.
	     */
	    public void setInitialVolume() {
	    	this.mAudioStreamVolumeContentObserver.updateVolume();
	    }
	
	    private class AudioStreamVolumeContentObserver extends ContentObserver {
	        private final AudioManager mAudioManager;
	        private final OpenSlesSupport mOpenSlesSupport;
	        private int mAudioStreamType;
	        /**
	         * Last volume sent, as a fraction of the stream maximum, used to suppress duplicates.
	         */
	        private float mLastVolume;
	
	        /**
	         * Starts on the voice-call stream and reports its level at once; for example 3 of a
	         * maximum of 5 sends 0.6.
	         */
	        public AudioStreamVolumeContentObserver(
	                Handler handler, AudioManager audioManager,
	                OpenSlesSupport openSlesSupport) {
	            super(handler);
	            mAudioManager = audioManager;
	            mAudioStreamType = AudioManager.STREAM_VOICE_CALL;
	            mOpenSlesSupport = openSlesSupport;
	
	            // Init current volume
	            mLastVolume = (float)mAudioManager.getStreamVolume(mAudioStreamType) / 
	            	mAudioManager.getStreamMaxVolume(mAudioStreamType); 
	            
	            mOpenSlesSupport.onAudioStreamVolumeChanged(mLastVolume);
	            
	        }
	
	        /**
	         * The stream type is fetched from native code on each call, so a switch of stream
	         * takes effect on the next settings change; only a changed fraction is sent.
	         */
	        public void updateVolume() {
	            mAudioStreamType = mOpenSlesSupport.getOutputVolumeStreamType();
                float volume = (float)mAudioManager.getStreamVolume(mAudioStreamType) / 
                		mAudioManager.getStreamMaxVolume(mAudioStreamType);
                if ( volume != mLastVolume) {
                	mLastVolume = volume;
                	mOpenSlesSupport.onAudioStreamVolumeChanged(volume);
                }
	        }
	
	        /**
	         * Any Settings.System change lands here, and updateVolume filters out those that leave
	         * the fraction unchanged.
	         */
	        @Override
	        public void onChange(boolean selfChange) {
	        	updateVolume();
	        }
	    }
	}

	/**
	 * Public entry for volume reports; queues the value and wakes the support thread like the
	 * other enqueue methods.
	 */
	public void onAudioStreamVolumeChanged(final float vol) {
		NLog.i(LOG_TAG_ON_VOLUME_CHANGE, "Output volume: " + vol);

		try {
			synchronized(stopThread) {
				OnVolumeChangeRunnable r = new OnVolumeChangeRunnable();
				r.support = this;
				r.vol = vol;

				runnableQueue.add(r);
				stopThread.notifyAll();
			}
		} catch (Exception e) {
			NLog.e(LOG_TAG_ONVOL_NOTIF_ERROR, "Volume change notify error: " + e);
		}
	}
	
    static class OnVolumeChangeRunnable implements Runnable {
	    	public OpenSlesSupport support = null;
	    	public float vol;
	    	
	    	public void run() {
	    		support.nativeOnVolumeChange(vol);
	    	}
    }

    /**
     * Returns true at the first interface with the USB audio class and subclass 2; a device
     * without interfaces gives false.
     */
    private boolean hasUsbAudioCommInterface(UsbDevice mDevice) {
        boolean hasSubClass = false;
        for (int j = 0; j < mDevice.getInterfaceCount(); ++j) {
            UsbInterface mUsbInterface = mDevice.getInterface(j);
            if (mUsbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                if (mUsbInterface.getInterfaceSubclass() == 2) {
                    hasSubClass = true;
                    break;
                }
            }
        }
        return hasSubClass;
    }

    /**
     * Returns null below API 21 or when usbManager is null, which getDeviceList then throws on;
     * otherwise it returns a possibly empty list of devices that pass hasUsbAudioCommInterface.
     */
    private List<UsbDevice> listUsbAudioDevices() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        List<UsbDevice> usbDeviceRefList = new ArrayList<>();
        Map<String, UsbDevice> devicesRefList;
        try {
            devicesRefList = usbManager.getDeviceList();
        }catch (NullPointerException e){
            return null;
        }
        for (UsbDevice mDevice : devicesRefList.values()) {
            if (hasUsbAudioCommInterface(mDevice)) {
                usbDeviceRefList.add(mDevice);
            }
        }
        return usbDeviceRefList;
    }

    /**
     * Broadcasts without playback are ignored entirely, disconnects included. A connect looks the
     * device up only when both card and device are present, and sets usbDeviceConnected only if
     * that lookup succeeds, but the add event is sent either way, with the microphone taken from
     * hasCapture.
     */
    private void onUsbAudioDevicePlug(final Intent intent) {
        int state = intent.getIntExtra("state", -1);
        int card = intent.getIntExtra("card", -1);
        int device = intent.getIntExtra("device", -1);
        boolean hasPlayback = intent.getBooleanExtra("hasPlayback", false);
        boolean hasCapture = intent.getBooleanExtra("hasCapture", false);

        // Empty when neither card nor device was supplied; used only in the log line.
        final String cardDevice = (card == -1 && device == -1) ? "" :
                "card=" + card + ";device=" + device;
        NLog.d(TAG, "AudioManager.USB_AUDIO_DEVICE_PLUG state:(" + state + ") : " + cardDevice +
                " hasPlayback=" + hasPlayback +
                " hasCapture=" + hasCapture);

        if (!hasPlayback) {
            return;
        }

        switch (state) {
            case 0: {   // disconnect
                usbDeviceConnected = false;
                usbAudioDevice = null;
                onDeviceEvent(DeviceType.DEVICE_TYPE_USB_DEVICE, DeviceOp.DEVICE_OP_REM, "", HasMic.HAS_MIC_UNKNOWN);
                break;
            }
            case 1: {   // connect
                String productName = "USB Audio Device";
                // Without card and device numbers the default name is kept and usbAudioDevice
                // keeps its previous value.
                if (card != -1 && device != -1) {
                    usbAudioDevice = OpenSlesUsbDevice.getUsbAudioDevice(card, device);
                    if (usbAudioDevice != null) {
                        if (usbAudioDevice.getProductName() != null) {
                            productName = usbAudioDevice.getProductName();
                        }
                        usbDeviceConnected = true;
                    }
                }

                if (hasCapture) {
                    onDeviceEvent(DeviceType.DEVICE_TYPE_USB_DEVICE, DeviceOp.DEVICE_OP_ADD, productName, HasMic.HAS_MIC_YES);
                } else {
                    onDeviceEvent(DeviceType.DEVICE_TYPE_USB_DEVICE, DeviceOp.DEVICE_OP_ADD, productName, HasMic.HAS_MIC_NO);
                }
                break;
            }
            default:
                NLog.w(LOG_TAG_HEAD_PLG_STATE_UNKNWN, "Unknown USB_AUDIO_DEVICE_PLUG state: " + intent.getIntExtra("state", -1));
                break;
        }
    }
}
