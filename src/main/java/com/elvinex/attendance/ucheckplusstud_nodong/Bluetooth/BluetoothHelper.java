/*
 * Wraps the default BluetoothAdapter in one instance for the whole process and runs blocking
 * beacon scans in three kinds: classic discovery, the old LE callback and BluetoothLeScanner. Each
 * scanBluetoothDevice overload clears the shared found list, starts its scan and waits in
 * waitForTarget. Meanwhile the callbacks of a BluetoothScanCallback parse each sighting and hand
 * it to onDeviceFound, which appends it and wakes the waiter. No scanBluetoothDevice overload
 * stops its scan; the matching cancelDiscovery overload does that. The result is a Pair of a
 * SCAN_* code and the matched device or null.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.elvinex.attendance.ucheckplusstud_nodong.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's Bluetooth adapter and the beacon scan. A scan blocks (it runs in an AsyncTask) until
 * a device whose local name or MAC is a target has been seen, or SCAN_TIMEOUT has passed; what the
 * scan callbacks see reaches it through onDeviceFound.
 */
public class BluetoothHelper {
    /** Classic discovery only, the LE scan of Android 4.3, or BluetoothLeScanner from Android 5. */
    public enum BluetoothType { NORMAL, BLE, NEW_BLE }

    /**
     * Codes returned as the Pair's first element; only SCAN_FOUND comes with a device, and every
     * other code comes with null.
     */
    public static final int SCAN_FOUND = 0;
    public static final int SCAN_BLUETOOTH_OFF = 1;
    public static final int SCAN_FAILED = 2;
    public static final int SCAN_TIMEOUT = 3;

    /**
     * The limit on waitForTarget, counted from the moment waiting begins, after the scan has
     * started.
     */
    private static final long SCAN_TIMEOUT_MS = 8000;
    /**
     * Created eagerly; BluetoothScanCallback.report reaches this same instance through
     * getInstance.
     */
    private static final BluetoothHelper INSTANCE = new BluetoothHelper();

    /**
     * Shared by the scan callbacks, which add to it, and the blocked scan thread, which reads it.
     * Every access synchronizes on the list, which is also the monitor used for wait and
     * notifyAll.
     */
    private final List<FoundBluetoothDevices> mFoundDevices = new ArrayList<>();

    public static BluetoothHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call; it is null on hardware without Bluetooth, and every method here
     * that uses the adapter checks for that first.
     */
    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean bluetoothIsEnabled() {
        return getAdapter() != null && getAdapter().isEnabled();
    }

    /**
     * enable returns before the adapter has finished switching on, so bluetoothIsEnabled can still
     * be false right after this call.
     */
    public void enableBluetoothAdapter() {
        if (getAdapter() != null) {
            getAdapter().enable();
        }
    }

    public void disableBluetoothAdapter() {
        if (getAdapter() != null) {
            getAdapter().disable();
        }
    }

    /**
     * Without the LE feature the result is NORMAL. With it, API 21 and above gives NEW_BLE and
     * anything older gives BLE.
     */
    public BluetoothType getBluetoothDeviceType(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothType.NORMAL;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? BluetoothType.NEW_BLE : BluetoothType.BLE;
    }

    public ArrayList<BluetoothDevice> getBondedBluetoothInfo() {
        // An empty list when there is no adapter; otherwise a new ArrayList built from the paired
        // set.
        return getAdapter() == null ? new ArrayList<BluetoothDevice>() : new ArrayList<>(getAdapter().getBondedDevices());
    }

    /**
     * The phone's paired devices, which are connected to it rather than advertising as beacons.
     */
    public ArrayList<BluetoothDevice> getCurrentlyConnected() {
        return getBondedBluetoothInfo();
    }

    /** Classic discovery; the caller has registered the callback's broadcast receiver. */
    public Pair<Integer, FoundBluetoothDevices> scanBluetoothDevice(List<String> localNames, List<String> macAddresses) {
        if (!bluetoothIsEnabled()) {
            return new Pair<>(SCAN_BLUETOOTH_OFF, null);
        }
        // Cleared before the scan starts, so sightings left over from an earlier scan cannot match
        // this one.
        clearFound();
        // If startDiscovery returns false, the result is SCAN_FAILED without any waiting.
        return getAdapter().startDiscovery() ? waitForTarget(localNames, macAddresses) : new Pair<Integer, FoundBluetoothDevices>(SCAN_FAILED, null);
    }

    public Pair<Integer, FoundBluetoothDevices> scanBluetoothDevice(List<String> localNames, List<String> macAddresses, BluetoothAdapter.LeScanCallback callback) {
        if (!bluetoothIsEnabled()) {
            return new Pair<>(SCAN_BLUETOOTH_OFF, null);
        }
        clearFound();
        // stopLeScan finds a scan by its callback instance, so the same callback has to go to
        // cancelDiscovery(LeScanCallback) later.
        return getAdapter().startLeScan(callback) ? waitForTarget(localNames, macAddresses) : new Pair<Integer, FoundBluetoothDevices>(SCAN_FAILED, null);
    }

    public Pair<Integer, FoundBluetoothDevices> scanBluetoothDevice(List<String> localNames, List<String> macAddresses, ScanCallback callback) {
        // A missing scanner is reported the same way as Bluetooth being off.
        if (!bluetoothIsEnabled() || getAdapter().getBluetoothLeScanner() == null) {
            return new Pair<>(SCAN_BLUETOOTH_OFF, null);
        }
        clearFound();
        // A start that throws becomes SCAN_FAILED. Failures reported later through onScanFailed
        // are not handled by BluetoothScanCallback, so such a scan ends as SCAN_TIMEOUT.
        try {
            getAdapter().getBluetoothLeScanner().startScan(callback);
        } catch (Exception e) {
            ULog.e("[오류] BLE 스캔 시작 실패 : " + e.getMessage());
            return new Pair<>(SCAN_FAILED, null);
        }
        return waitForTarget(localNames, macAddresses);
    }

    public void cancelDiscovery() {
        if (getAdapter() != null) {
            getAdapter().cancelDiscovery();
        }
    }

    public void cancelDiscovery(BluetoothAdapter.LeScanCallback callback) {
        if (getAdapter() != null) {
            getAdapter().stopLeScan(callback);
        }
    }

    public void cancelDiscovery(ScanCallback callback) {
        // stopScan is skipped while Bluetooth is off, because the scanner may then be null.
        if (bluetoothIsEnabled() && getAdapter().getBluetoothLeScanner() != null) {
            getAdapter().getBluetoothLeScanner().stopScan(callback);
        }
    }

    private void clearFound() {
        synchronized (mFoundDevices) {
            mFoundDevices.clear();
        }
    }

    /**
     * Called on the callback threads; notifyAll wakes the waiting scan so it checks the new entry
     * straight away instead of sleeping out the timeout.
     */
    void onDeviceFound(FoundBluetoothDevices device) {
        synchronized (mFoundDevices) {
            mFoundDevices.add(device);
            mFoundDevices.notifyAll();
        }
    }

    /**
     * After each wake-up only entries from index checked onward are tested, so each sighting is
     * compared once. A device matches when its name or its MAC is exactly, and case-sensitively,
     * in the given list. Example: with target name X, a callback adding X two seconds in wakes the
     * wait and returns SCAN_FOUND at once.
     */
    private Pair<Integer, FoundBluetoothDevices> waitForTarget(List<String> localNames, List<String> macAddresses) {
        long end = System.currentTimeMillis() + SCAN_TIMEOUT_MS;
        synchronized (mFoundDevices) {
            int checked = 0;
            while (true) {
                for (; checked < mFoundDevices.size(); checked++) {
                    FoundBluetoothDevices device = mFoundDevices.get(checked);
                    if ((device.localName != null && localNames.contains(device.localName))
                            || (device.bluetoothMac != null && macAddresses.contains(device.bluetoothMac))) {
                        return new Pair<>(SCAN_FOUND, device);
                    }
                }
                // Recomputed on every pass because wait can return early, on notify or spuriously.
                // When left reaches 0 or below, the result is SCAN_TIMEOUT.
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return new Pair<>(SCAN_TIMEOUT, null);
                }
                try {
                    // wait gives up the list's lock, so onDeviceFound can add entries in the
                    // meantime.
                    mFoundDevices.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt of the waiting thread, such as a cancelled task, ends the scan
                    // as SCAN_FAILED.
                    return new Pair<>(SCAN_FAILED, null);
                }
            }
        }
    }

    /**
     * Reads the local name, tx power and iBeacon uuid/major/minor out of an LE advertisement.
     */
    static FoundBluetoothDevices parse(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Starts with the device's own address and name; an advertised name, if present, replaces
        // the name.
        FoundBluetoothDevices found = new FoundBluetoothDevices();
        found.bluetoothMac = device.getAddress();
        found.localName = device.getName();
        found.rssi = String.valueOf(rssi);
        // Walks the advertisement's length-type-data structures. Each length byte counts the type
        // byte plus the data, so the next structure starts at i + length + 1. The loop stops at a
        // zero length byte, at a byte of 0x80 or more (negative as a Java byte), or when no type
        // byte is left.
        for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += scanRecord[i] + 1) {
            int length = scanRecord[i] & 0xFF;
            int type = scanRecord[i + 1] & 0xFF;
            int data = i + 2;
            // Clamped so a length that runs past the record reads only what is there. Example: a
            // 10-byte record with length 6 at i=6 gives data 8 and dataLength 2 instead of 5.
            int dataLength = Math.min(length - 1, scanRecord.length - data);
            // AD types 0x08 and 0x09 are the shortened and complete local name; the bytes are
            // decoded with the platform's default charset.
            if (type == 0x08 || type == 0x09) {
                found.localName = new String(scanRecord, data, dataLength);
            } else if (type == 0x0A && dataLength >= 1) {
                found.txPowerLv = scanRecord[data];
            } else if (type == 0xFF && dataLength >= 25 && (scanRecord[data + 2] & 0xFF) == 0x02 && (scanRecord[data + 3] & 0xFF) == 0x15) {
                StringBuilder uuid = new StringBuilder();
                // Dashes after bytes 3, 5, 7 and 9 give the lowercase 8-4-4-4-12 hex form.
                for (int k = 0; k < 16; k++) {
                    uuid.append(String.format(Locale.US, "%02x", scanRecord[data + 4 + k]));
                    if (k == 3 || k == 5 || k == 7 || k == 9) uuid.append('-');
                }
                found.uuid = uuid.toString();
                // Read big-endian: the bytes 0x01 0x02 give 258.
                found.major = ((scanRecord[data + 20] & 0xFF) << 8) | (scanRecord[data + 21] & 0xFF);
                found.minor = ((scanRecord[data + 22] & 0xFF) << 8) | (scanRecord[data + 23] & 0xFF);
                found.txPowerLv = scanRecord[data + 24];
            }
        }
        return found;
    }

    /**
     * The callbacks of one kind of scan. Devices connected to the phone are skipped.
     */
    public static class BluetoothScanCallback {
        /**
         * The kind this instance was made for; it holds callbacks for all three kinds, and getType
         * tells the caller which getter goes with it.
         */
        private final BluetoothType mType;
        /**
         * MAC addresses of the connected devices, copied once in the constructor; report drops any
         * sighting from them.
         */
        private final List<String> mConnectedAddresses = new ArrayList<>();

        private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    // Classic discovery has no advertisement bytes, so parse gets null and sets
                    // only the address, name and RSSI. A missing RSSI extra becomes
                    // Short.MIN_VALUE.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    FoundBluetoothDevices found = parse(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE), null);
                    // EXTRA_NAME, when present, replaces the name read from the device.
                    if (intent.getStringExtra(BluetoothDevice.EXTRA_NAME) != null) {
                        found.localName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    }
                    report(found);
                }
            }
        };

        private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                report(parse(device, rssi, scanRecord));
            }
        };

        private final ScanCallback mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // A result without a scan record is parsed with null bytes, the same as a classic
                // sighting.
                report(parse(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes()));
            }
        };

        public BluetoothScanCallback(BluetoothType type, ArrayList<BluetoothDevice> connected, Context context) {
            mType = type;
            // The connected list is read only here, so later changes to it have no effect on
            // filtering.
            for (BluetoothDevice device : connected) {
                mConnectedAddresses.add(device.getAddress());
            }
        }

        private void report(FoundBluetoothDevices found) {
            // Every sighting not from a connected device goes to the single shared instance, which
            // wakes any waiting scan; this runs on whatever thread the platform delivers the
            // callback on.
            if (!mConnectedAddresses.contains(found.bluetoothMac)) {
                ULog.i("비컨 발견 : " + found.localName + " / " + found.bluetoothMac + " / " + found.rssi);
                getInstance().onDeviceFound(found);
            }
        }

        public BluetoothType getType() {
            return mType;
        }

        public BroadcastReceiver getBroadcastReceiver() {
            return mBroadcastReceiver;
        }

        public BluetoothAdapter.LeScanCallback getLeScanCallback() {
            return mLeScanCallback;
        }

        public ScanCallback getScanCallback() {
            return mScanCallback;
        }
    }
}
