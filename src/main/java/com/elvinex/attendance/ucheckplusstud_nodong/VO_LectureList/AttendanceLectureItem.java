package com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList;

import java.util.ArrayList;

/**
 * Lecture row for the attendance list. Fields left unset stay null or zero.
 */
public class AttendanceLectureItem extends LectureItem {

    public String day_week;

    public int class_no;              //강좌번호
    public String curriculum_nm;         // 과정명
    public String room_cd;            // 장소코드
    public String room_nm;           // 장소명
    public String start_time;			// 시작시간
    public String end_time;				// 종료시간
    public String teacher_nm;
    public String start_gyosi;
    public String end_gyosi;



    /**
     * lecture_type is an int here but a String in LectureDialogItem, so values don't copy across
     * directly.
     */
    public int lecture_no;            // 강의번호(LECTURE_no)
    public int lecture_type;          // 타입
    public String student_no;         // 학번
    public int total_week;           // 총 주차수
    public int cur_week;             // 오늘의 주차
    public String attend_use_yn;      // 출결판정 필요여부
    public String out_check_yn;       // 임의퇴실 체크여부
    /**
     * Kept as a string, so it must be parsed before any time comparison.
     */
    public String later_min;          // 지각 기준시간
    public String state_cd_attend;    // 오늘의 출석상태
    public String state_cd_middle;    // 과정종료 중간 평가
    public String state_cd_leave;     // 과정종료 후
    public String state_cd_cert;      // 수료증 출력가능여부
    public String attend_smin;        // 등원시간 정보
    public String attend_emin;
    public String out_smin;
    public String out_emin;
    public String ap_type;            // 출석형태
    /**
     * b_maddr and local_name are separate lists. Nothing here keeps their lengths or order
     * matched.
     */
    public ArrayList<String> b_maddr;      // 비콘 mac address list
    public ArrayList<String> local_name;    // 비콘 모델명 list
    public String battery_date;     // 배터리 상태 점검일자
    public String battery_life;     // 배터리 잔여일수
    public String auto_attend_yn;     // 자동으로 출결할 수 있는지 여부(Y,N)


}
