/*
 * Plain holder for three public strings, with no behaviour or defaults.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_TestBeaconInfo;

public class TestBeaconItem {
    public String mac_address,
            ap_type,
            local_address;
}
