/*
 * Builds a snapshot of a USB audio device: its names, vendor and product ids, and the capture and
 * playback channel counts and sample rates it supports. Three static factories fill the private
 * fields directly. One parses the ALSA procfs text for a card and stream, one copies names and ids
 * from a UsbDevice and adds fixed audio defaults, and one reads formats from AudioDeviceInfo
 * objects and borrows ids by matching product names against a UsbDevice list. Callers then read
 * the result through getters, and only the revision has a setter.
 */
package com.zalsalin.voice.dvcl;

import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

class OpenSlesUsbDevice {
    /**
     * The pieces are joined with the numbers, so card 1 and device 0 give
     * /proc/asound/card1/stream0, and card 1 gives /proc/asound/card1/usbid.
     */
    private static final String PATH_CARD = "/proc/asound/card";
    private static final String PATH_DEV = "/stream";
    private static final String PATH_VEN_PROD = "/usbid";
    private String mManufacturer;
    private String mProduct;

    private int mVendorId;
    private int mProductId;
    /**
     * No factory assigns this, so it stays 0 unless setDeviceRevision is called.
     */
    private short mBCDDevice;

    private int[] mCaptureChannels;
    private int[] mCaptureRates;
    /**
     * The procfs parser sets this only when it finds both capture channels and capture rates. The
     * AudioDeviceInfo factory sets it whenever a capture device is given, and the UsbDevice
     * factory always sets it.
     */
    private boolean mHasSource = false;
    private int[] mPlaybackChannels;

    /**
     * Returns the stored array itself, so callers share it. It is null when the procfs parser
     * found no usable Playback Channels line.
     */
    public int[] getPlaybackChannels() {

        return mPlaybackChannels;
    }

    public int[] getPlaybackRates() {
        return mPlaybackRates;
    }

    private int[] mPlaybackRates;

    public int[] getCaptureChannels() {
        return mCaptureChannels;
    }

    public int[] getCaptureRates() {
        return mCaptureRates;
    }

    public int getVendorId() {
        return mVendorId;
    }

    public int getProductId() {
        return mProductId;
    }

    public short getDeviceRevision() {
        return mBCDDevice;
    }

    public void setDeviceRevision(short rev){
        mBCDDevice = rev;
    }

    public String getManufacturerName() {
        return mManufacturer;
    }

    public String getProductName() {
        return mProduct;
    }

    public boolean hasSource() {
        return mHasSource;
    }

    /* Parses /proc/asound/card%d/stream%d to glean USB Audio Info */
    public static OpenSlesUsbDevice getUsbAudioDevice(int card, int device) {
        File file = new File(PATH_CARD + card + PATH_DEV + device);
        if (!file.exists()) {
            return null;
        }
        OpenSlesUsbDevice usbAudioDevice = new OpenSlesUsbDevice();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            String manufacturer = null;
            String name = null;
            int channels[] = null;
            int rates[] = null;
            int playChannels[] = null;
            int playRates[] = null;
            // The first line holds "<manufacturer> <name> at ..."
            if (line != null) {
                // For "Acme Mic Pro at usb-..." the manufacturer is "Acme" and the name is "Mic
                // Pro". Because " at" begins with a space, a first word followed directly by " at"
                // gives an empty name. A line lacking either marker leaves both values null.
                int space = line.indexOf(" ");
                int at = line.indexOf(" at");
                if (space != -1 && at != -1) {
                    manufacturer = line.substring(0, space);
                    name = line.substring(space + 1, at);
                }
            }
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // The inner loop reads ahead to the first Rates line and keeps the last Channels
                // value it passes. The continue then resumes the outer scan, which ends at once if
                // the inner loop already reached end of file.
                if (line.indexOf("Playback:") != -1) {
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (line.indexOf("Channels:") != -1) {
                            try {
                                // For "    Channels: 2", i is the space after the colon and "2"
                                // parses to {2}. Unparsable text keeps the earlier value, which
                                // may be null.
                                int i = line.indexOf(" ", line.indexOf("Channels:"));
                                playChannels = new int[]{Integer.parseInt(line.substring(i + 1))};
                            } catch (NumberFormatException e) {
                            }
                            continue;
                        }
                        if (line.indexOf("Rates:") != -1) {
                            int i = line.indexOf(" ", line.indexOf("Rates:"));
                            playRates = getRates(line.substring(i));
                            break;
                        }
                    }
                    continue;
                }
                // Mirrors the Playback block. A later section of either kind overwrites the values
                // from an earlier one.
                if (line.indexOf("Capture:") != -1) {
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        } else if (line.indexOf("Channels:") != -1) {
                            try {
                                int i = line.indexOf(" ", line.indexOf("Channels:"));
                                channels = new int[]{Integer.parseInt(line.substring(i + 1))};
                            } catch (NumberFormatException e) {
                            }
                            continue;
                        } else if (line.indexOf("Rates:") != -1) {
                            int i = line.indexOf(" ", line.indexOf("Rates:"));
                            rates = getRates(line.substring(i));
                            break;
                        }
                    }
                }
            }
            usbAudioDevice.mManufacturer = manufacturer;
            usbAudioDevice.mProduct = name;
            usbAudioDevice.mCaptureChannels = channels;
            usbAudioDevice.mCaptureRates = rates;
            usbAudioDevice.mPlaybackChannels = playChannels;
            usbAudioDevice.mPlaybackRates = playRates;
            if (channels != null && rates != null) {
                usbAudioDevice.mHasSource = true;
            }
        } catch (IOException e) {
            return null;
        }

        // The id file belongs to the card, so every stream number on that card gets the same ids.
        file = new File(PATH_CARD + card + PATH_VEN_PROD);

        /* Parses /proc/asound/card%d/usbid for the Vendor & Product ID */
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    // For "1234:abcd" the two halves parse as hex to 4660 and 43981. Each half
                    // that fails to parse becomes 0 on its own, and a line without a colon leaves
                    // both ids at 0.
                    int colon = line.indexOf(":");
                    if (colon != -1) {
                        String vendorString = line.substring(0, colon);
                        String productString = line.substring(colon + 1);
                        int vendorId;
                        int productId;
                        try {
                            vendorId = Integer.parseInt(vendorString, 16);
                        } catch (NumberFormatException e) {
                            vendorId = 0;
                        }
                        try {
                            productId = Integer.parseInt(productString, 16);
                        } catch (NumberFormatException e) {
                            productId = 0;
                        }
                        usbAudioDevice.mVendorId = vendorId;
                        usbAudioDevice.mProductId = productId;
                    }
                }
            } catch (IOException e) {
                // A failure here drops the whole device, even though the stream file was read
                // successfully.
                return null;
            }
        } else {
            // Without a usbid file the ids stay 0.
            return usbAudioDevice;
        }
        return usbAudioDevice;
    }


    /**
     * Takes names and ids from the UsbDevice but fixes both directions at 2 channels and 32000 Hz
     * and marks a source as present. The revision is not set.
     */
    public static OpenSlesUsbDevice getUsbAudioDevice(UsbDevice device) {
        OpenSlesUsbDevice usbAudioDevice = new OpenSlesUsbDevice();
        usbAudioDevice.mManufacturer = device.getManufacturerName();
        usbAudioDevice.mProduct = device.getProductName();

        usbAudioDevice.mCaptureChannels = new int[]{2};
        usbAudioDevice.mCaptureRates = new int[]{32000};
        usbAudioDevice.mHasSource = true;
        usbAudioDevice.mPlaybackChannels = new int[]{2};
        usbAudioDevice.mPlaybackRates = new int[]{32000};
        usbAudioDevice.mVendorId = device.getVendorId();
        usbAudioDevice.mProductId = device.getProductId();

        return usbAudioDevice;
    }

    /**
     * The playback device is dereferenced without a check, so it must be non-null; captureDevice
     * may be null.
     */
    public static OpenSlesUsbDevice getUsbAudioDevice(AudioDeviceInfo playbackDevice, AudioDeviceInfo captureDevice, java.util.List<UsbDevice> usbDeviceList) {

        OpenSlesUsbDevice usbAudioDevice = new OpenSlesUsbDevice();

        usbAudioDevice.mProduct = playbackDevice.getProductName().toString();
        UsbDevice matchedDevice = null;
        // A device matches when the playback product name contains its product name, ignoring
        // case, so "Acme Headset Pro" matches "headset". The loop does not stop at a match, so the
        // last match in the list wins.
        for (UsbDevice device : usbDeviceList) {
            if (usbAudioDevice.mProduct != null && device.getProductName() != null &&
                    usbAudioDevice.mProduct.toLowerCase().contains(device.getProductName().toLowerCase())){
                 matchedDevice = device;
            }
        }
        if (matchedDevice != null) {
            usbAudioDevice.mManufacturer = matchedDevice.getManufacturerName();
            usbAudioDevice.mVendorId =matchedDevice.getVendorId();
            usbAudioDevice.mProductId = matchedDevice.getProductId();
        } else {
            // With no match the manufacturer is empty rather than null, and both ids are 0.
            usbAudioDevice.mManufacturer = "";
            usbAudioDevice.mVendorId = 0;
            usbAudioDevice.mProductId = 0;
        }

        if (captureDevice != null) {
            int channels[] = captureDevice.getChannelCounts();
            int rates[] = captureDevice.getSampleRates();

            // Each empty platform list is replaced by a single default. Capture falls back to 1
            // channel and 44100 Hz, and playback, below, falls back to 2 channels and 44100 Hz.
            if (channels.length == 0){
                channels = new int[]{1};
            }
            if (rates.length == 0){
                rates = new int[]{44100};
            }
            usbAudioDevice.mCaptureChannels = channels;
            usbAudioDevice.mCaptureRates = rates;
            usbAudioDevice.mHasSource = true;
        }else{
            // Without a capture device the arrays are empty, not null, and mHasSource stays false.
            usbAudioDevice.mCaptureChannels = new int[]{};
            usbAudioDevice.mCaptureRates = new int[]{};
        }

        int playchannels[] = playbackDevice.getChannelCounts();
        int playrates[] = playbackDevice.getSampleRates();

        if (playchannels.length == 0){
            playchannels = new int[]{2};
        }
        if (playrates.length == 0){
            playrates = new int[]{44100};
        }

        usbAudioDevice.mPlaybackChannels = playchannels;
        usbAudioDevice.mPlaybackRates = playrates;

        return usbAudioDevice;
    }

    /**
     * Splits on space, comma, period and hyphen and keeps, in order, only the tokens that parse as
     * integers. " 8000 - 48000 (continuous)" gives {8000, 48000}, and text with no numbers gives
     * an empty array.
     */
    private static int[] getRates(String rateList) {
        StringTokenizer tokenizer = new StringTokenizer(rateList, " ,.-");
        List<Integer> list = new ArrayList<Integer>();
        while (tokenizer.hasMoreElements()) {
            try {
                list.add(Integer.parseInt((String) tokenizer.nextElement()));
            } catch (NumberFormatException e) {
            }
        }
        int[] rates = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            rates[i] = Integer.valueOf(list.get(i)).intValue();
        }
        return rates;
    }

    /**
     * Labels the product as mName and the source flag as mHasMicrophone. Null arrays print as
     * null, and the ids are left out.
     */
    @Override
    public String toString() {
        return "USBDevice{" +
                "mManufacturer=" + mManufacturer +
                ", mName='" + mProduct + '\'' +
                ", mHasMicrophone=" + mHasSource +
                ", mCaptureChannels=" + Arrays.toString(mCaptureChannels) +
                ", mCaptureRates=" + Arrays.toString(mCaptureRates) +
                ", mPlaybackChannels=" + Arrays.toString(mPlaybackChannels) +
                ", mPlaybackRates=" + Arrays.toString(mPlaybackRates) +
                '}';
    }
}
