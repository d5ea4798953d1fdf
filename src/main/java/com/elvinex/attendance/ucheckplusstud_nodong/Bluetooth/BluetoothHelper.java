package com.elvinex.attendance.ucheckplusstud_nodong.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Pair;

import com.elvinex.attendance.ucheckplusstud_nodong.Model.FoundBluetoothDevices;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be implemented
public class BluetoothHelper {
    public enum BluetoothType { NORMAL, BLE, NEW_BLE }

    private static final BluetoothHelper INSTANCE = new BluetoothHelper();

    public static BluetoothHelper getInstance() { return INSTANCE; }

    public boolean bluetoothIsEnabled() { return false; }
    public void enableBluetoothAdapter() { }
    public void disableBluetoothAdapter() { }
    public BluetoothType getBluetoothDeviceType(Context context) { return BluetoothType.NORMAL; }
    public ArrayList<BluetoothDevice> getBondedBluetoothInfo() { return new ArrayList<>(); }
    public ArrayList<BluetoothDevice> getCurrentlyConnected() { return new ArrayList<>(); }

    public Pair<Integer, FoundBluetoothDevices> scanBluetoothDevice(List<String> localNames, List<String> macAddresses) { return null; }
    public Pair<Integer, FoundBluetoothDevices> scanBluetoothDevice(List<String> localNames, List<String> macAddresses, BluetoothAdapter.LeScanCallback callback) { return null; }
    public Pair<Integer, FoundBluetoothDevices> scanBluetoothDevice(List<String> localNames, List<String> macAddresses, ScanCallback callback) { return null; }
    public void cancelDiscovery() { }
    public void cancelDiscovery(BluetoothAdapter.LeScanCallback callback) { }
    public void cancelDiscovery(ScanCallback callback) { }

    public static class BluetoothScanCallback {
        private final BluetoothType mType;
        public BluetoothScanCallback(BluetoothType type, ArrayList<BluetoothDevice> connected, Context context) { mType = type; }
        public BluetoothType getType() { return mType; }
        public BroadcastReceiver getBroadcastReceiver() { return null; }
        public BluetoothAdapter.LeScanCallback getLeScanCallback() { return null; }
        public ScanCallback getScanCallback() { return null; }
    }
}
