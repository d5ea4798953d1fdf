package com.elvinex.attendance.ucheckplusstud_nodong.Model;

/**
 * A beacon found by a scan: what the attendance request and the beacon check report of it.
 */
public class FoundBluetoothDevices {
    public String localName;
    public String bluetoothMac;
    public String rssi;
    public int txPowerLv;
    public String batteryLife;
    public String uuid;
    public int major;
    public int minor;
}
