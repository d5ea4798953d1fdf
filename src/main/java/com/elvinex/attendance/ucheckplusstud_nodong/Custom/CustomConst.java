package com.elvinex.attendance.ucheckplusstud_nodong.Custom;

/**
 * Build constants for a single institution. The *_YN flags hold the strings "Y" or "N" rather than
 * booleans. V3_PACKAGES lists Android package names of the designated antivirus apps.
 */
public class CustomConst {
	//기관명
	public static final String CUSTOMER_NAME = "예시기관";
	//영문기관명
	public static final String CUSTOMER_ENAME = "";
	//기관코드(6자리)
	public static final String CUSTOMER_CODE = "NODONG";
	//홈페이지 도메인
	public static final String HOME_URL = "https://attend.example";
	//전용서버 도메인
	public static final String CUSTOMER_URL = "https://attend.example/service";
	//CS문의번호
	public static final String CUSTOMER_CONTACTS = "";
	//지문인증사용여부
	public static final String FINGERPRINT_USE_YN = "Y";
	//인증번호 사용여부
	public static final String AUTHCODE_USE_YN = "Y";
	//카카오톡 문의 사용여부
	public static final String KAKAO_PF_YN = "N";
	//카카오톡 친구 URL
	public static final String KAKAO_PF_URL = "http://pf.kakao.com/_example";
    //공개여부
    public static final String MOBILE_OPEN_YN = "N";
	//지정안티바이러스 목록
	public static final String V3_PACKAGES[] = {
			"com.ahnlab.v3mobilesecurity.soda",
			"com.ahnlab.v3mobileplus",
			"com.avast.android.mobilesecurity",
			"com.raonsecure.mobile.security",
			"jp.naver.lineantivirus.android"
	};
}
