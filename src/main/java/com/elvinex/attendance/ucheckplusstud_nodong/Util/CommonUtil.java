package com.elvinex.attendance.ucheckplusstud_nodong.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    public static String getVersionString(Context context) {
        return "Ver. " + getPackageInfo(context).versionName;
    }

    public static int getCurrentVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The message for a server result code: the code "error.api.forged_app" is the string resource
     * error_api_forged_app. An empty code gives "", a code without a message the general one.
     */
    public static String getResultMsgResFromResultString(String resultString, Context context) {
        if (TextUtils.isEmpty(resultString)) {
            return "";
        }
        int id = context.getResources().getIdentifier(resultString.replace('.', '_'), "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.result_msg_unknown);
    }

    /**
     * Shrinks the bitmap so its long side (the width when landscape) is at most maxSize.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize, boolean isLandscape) {
        int longSide = isLandscape ? bitmap.getWidth() : bitmap.getHeight();
        if (longSide <= maxSize) {
            return bitmap;
        }
        float ratio = (float) maxSize / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }

    public static String getDeviceLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getMimeType(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * From Android 6 a Bluetooth scan finds nothing while location is off.
     */
    public static boolean checkDeviceHasGPSIssue() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The weekday name of a Calendar day (1 Sunday .. 7 Saturday) in the app's language.
     */
    public static String getStringDay(int dayOfWeek, Context context) {
        return new DateFormatSymbols(context.getResources().getConfiguration().locale).getWeekdays()[dayOfWeek];
    }

    /**
     * Logs the user out and removes everything stored for them, both databases included.
     */
    public static void clearAllLocalUserData(Context context) {
        UserInformation.getInstance(context).clearData();
        Setting.getInstance(context).setLastUpdateDate(null);
        Setting.getInstance(context).setNeedDBUpgrade(false);
        context.deleteDatabase("lecture.sqlite");
        context.deleteDatabase("log.sqlite");
    }

    public static boolean checkRegEx(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }

    /**
     * The text of an attendance result: 0 failed, 1 present, 2 late, 3 absent, 4 excused, 5
     * recognised as present.
     */
    public static String getStringFromAttendCode(Context context, int attendCode) {
        switch (attendCode) {
            case 0: return context.getString(R.string.failed);
            case 1: return context.getString(R.string.lecture_attend_tag);
            case 2: return context.getString(R.string.lecture_late_tag);
            case 3: return context.getString(R.string.lecture_absent_tag);
            case 4: return context.getString(R.string.lecture_cert_tag);
            case 5: return context.getString(R.string.lecture_recognized_tag);
            default: return "";
        }
    }

    /**
     * The kind of class a lecture type stands for; 3 and 6 are the rest types that take no
     * attendance.
     */
    public static String getLeaveStatusFromLectureTypeCode(Context context, int lectureType) {
        switch (lectureType) {
            case 2: return context.getString(R.string.lecture_type_makeup);
            case 3: return context.getString(R.string.lecture_type_cancelled);
            case 6: return context.getString(R.string.lecture_type_holiday);
            default: return context.getString(R.string.lecture_type_regular);
        }
    }

    /**
     * Shows text with every occurrence of part in the given colour.
     */
    public static void setSpanColoredString(TextView textView, String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(part)) {
            for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
                spannable.setSpan(new ForegroundColorSpan(color), i, i + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }

    /**
     * The kind of network the device is on, e.g. "WIFI" or "MOBILE", or "NONE".
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getTypeName() != null ? info.getTypeName() : "NONE";
    }

    /**
     * Joins the array's values with separator; getArrayListFromSerializedJsonString splits them
     * back. A null array gives "".
     */
    public static String getSerializedJsonArrayString(JSONArray jsonArray, String separator) {
        if (jsonArray == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(jsonArray.optString(i));
        }
        return sb.toString();
    }

    public static ArrayList<String> getArrayListFromSerializedJsonString(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(separator), -1)));
    }

    /**
     * The web links in a push message's text.
     */
    public static String[] extractLinks(String text) {
        ArrayList<String> links = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = Pattern.compile("https?://[^\\s<>\"]+").matcher(text);
            while (matcher.find()) {
                links.add(matcher.group());
            }
        }
        return links.toArray(new String[0]);
    }
}
