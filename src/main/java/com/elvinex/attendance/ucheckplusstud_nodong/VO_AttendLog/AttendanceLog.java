package com.elvinex.attendance.ucheckplusstud_nodong.VO_AttendLog;

import java.io.Serializable;

/**
 * An attendance that could not reach the server, serialized and encrypted into log.sqlite and
 * resent on a later refresh with its date.
 */
public class AttendanceLog implements Serializable {
    private static final long serialVersionUID = 1L;

    public int lecture_no;
    public int class_no;
    public int attend_request_type;
    public int lecture_type;
    public int lecture_week;
    public String student_no;
    public String date;
    public String curriculum_nm;
    public String room_cd;
    public String room_nm;
    public String ap_type;
    public String local_name;
    public String rssi;
    public String tx_power;
    public String bc_battery_life;
    public String bc_maddr30, bc_uuid30, bc_major30, bc_minor30;
    public String bc_maddr40, bc_uuid40, bc_major40, bc_minor40;
    public String isCorrectMAC;
    public String is_rooted;
}
