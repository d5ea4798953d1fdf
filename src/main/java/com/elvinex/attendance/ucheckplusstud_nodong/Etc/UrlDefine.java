/*
 * Holds compile-time constants: two build flags, a name prefix, a beacon UUID string, a Base64
 * data prefix format, the API host, and the path of each server request, all but one under
 * /sacApp2. These are static final primitives and strings, so the compiler inlines them into the
 * classes that use them, and changing one means recompiling those classes as well.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Etc;

public class UrlDefine {

    /**
     * Both flags are constant false, so code guarded by them in calling classes can be dropped by
     * the compiler.
     */
    public final static boolean IS_DEV = false;
    public final static boolean IS_ALLOW_ROOT = false;
    public final static String PTP_LOCAL_NAME_PREFIX = "P_";
    public final static String BEACON_SEED_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    // prefix
    public static final String BASE64_PREFIX = "data:%s\\;base64,";

    //**************************************************
    // REQ URL
    public final static String UATTEND_API_HOST = "https://attendance-api.example";

    public final static String REQ_PHONE_INIT = "/sacApp2/phoneInit.do";
    public final static String REQ_AUTH_USER = "/sacApp2/getToken.do";
    public final static String REQ_AUTH_TOKEN_REFRESH = "/sacApp2/refreshToken.do";
    public final static String REQ_ATTENDING_TYPE_COMMON = "/sacApp2/attendCheck.do";
    public final static String REQ_SOSOK_LIST = "/sacApp2/selectDept.do";
    public static final String REQ_LECTURE_LIST_FROM_SOSOK = "/sacApp2/requestAttendData.do";
    public static final String REQ_ATTEND_LIST = "/sacApp2/attendList.do";
    public static final String REQ_JOIN_MEMBER = "/sacApp2/accountRegister.do";
    public static final String REQ_CHECK_ID_IS_DUPLICATED = "/sacApp2/checkAccountId.do";
    /**
     * Has eleven %s slots joined by underscores, so String.format needs eleven arguments; fewer
     * throw MissingFormatArgumentException, and extra ones are ignored.
     */
    public static final String REQ_GET_INFO = "/sacApp2/json/%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s@getInfo.json";
    public static final String REQ_SEND_PUSH_GCM_TOKEN = "/sacApp2/setGcmId.do";

    public static final String REQ_LOGIN_AUTH_CODE = "/sacApp2/authCode.do";
    /**
     * Unlike the other request paths, this one sits under /api/ucheck rather than /sacApp2.
     */
    public static final String REQ_CUSTOMER_LIST_2 = "/api/ucheck/customer/list.do";

    public static final String REQ_ACCOUNT_UPDATE = "/sacApp2/accountUpdate.do";
    public static final String REQ_NOTIFY_LIST = "/sacApp2/notifyList.do";
    public static final String REQ_NOTIFY_DETAIL = "/sacApp2/notifyDetail.do";
    public static final String REQ_SUPPLEMENT_LIST = "/sacApp2/supplementList.do";
    public static final String REQ_OBJECTION = "/sacApp2/objection.do";
    public static final String REQ_CHANGE_PHOTO = "/sacApp2/changePhoto.do";
    public static final String REQ_SCHEDULE = "/sacApp2/reqSchedule.do";
    public static final String REQ_OBJECTION_DETAIL = "/sacApp2/objectionDetail.do";
    public static final String REQ_OBJECTION_CANCEL = "/sacApp2/objectionCancel.do";
    public static final String REQ_FILE_DOWNLOAD = "/sacApp2/fileDownload.do";
    public static final String REQ_PUSH_RECEIVED_RESULT = "/sacApp2/ackPush.do";
    public static final String REQ_SAVE_USER_PREF = "/sacApp2/saveUserPref.do";
    public static final String REQ_VIEW_USER_PREF = "/sacApp2/viewUserPref.do";
}
