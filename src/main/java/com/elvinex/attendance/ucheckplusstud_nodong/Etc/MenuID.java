/*
 * String identifiers for the login and home screens.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Etc;

public class MenuID {

    //로그인
    public final static String ATTEND_LOGIN = "LOGIN";

    //홈 화면
    public final static String ATTEND_HOME = "HOME";
}
