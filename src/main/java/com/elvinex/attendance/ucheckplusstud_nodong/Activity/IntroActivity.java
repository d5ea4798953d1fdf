/*
 * Fills in the stored institution settings and then hands over to the attendance screen, removing
 * itself. A CustomConst default is written only where the stored value is still empty, so values
 * that are already saved are kept. The Bluetooth state is saved before AttendanceCheckActivity is
 * started, so that screen can read it.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.elvinex.attendance.ucheckplusstud_nodong.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Custom.CustomConst;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;

/**
 * The app's start: fills the institution settings from CustomConst where they are still empty,
 * records whether Bluetooth was on, and opens the attendance screen.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UniversityInformation univInfo = UniversityInformation.getInstance(this);
        // TextUtils.isEmpty treats null and "" alike, so a blank stored value is also replaced by
        // the default.
        if (TextUtils.isEmpty(univInfo.getUniversityName())) univInfo.setUniversityName(CustomConst.CUSTOMER_NAME);
        if (TextUtils.isEmpty(univInfo.getUniversityEName())) univInfo.setUniversityEName(CustomConst.CUSTOMER_ENAME);
        if (TextUtils.isEmpty(univInfo.getUniversityCode())) univInfo.setUniversityCode(CustomConst.CUSTOMER_CODE);
        if (TextUtils.isEmpty(univInfo.getUniversityUrl())) univInfo.setUniversityUrl(CustomConst.CUSTOMER_URL);
        if (TextUtils.isEmpty(univInfo.getUniversityContacts())) univInfo.setUniversityContacts(CustomConst.CUSTOMER_CONTACTS);
        if (TextUtils.isEmpty(univInfo.getAuthcodeUseYN())) univInfo.setAuthcodeUseYN(CustomConst.AUTHCODE_USE_YN);
        if (TextUtils.isEmpty(univInfo.getUniversityMobileOpenYn())) univInfo.setUniversityMobileOpenYn(CustomConst.MOBILE_OPEN_YN);

        // AttendanceCheckActivity.onDestroy turns Bluetooth off again when it was off here.
        Setting.getInstance(this).setLastBluetoothState(BluetoothHelper.getInstance().bluetoothIsEnabled());

        // Calling finish right after startActivity removes this screen from the task, so Back from
        // the attendance screen does not return here.
        startActivity(new Intent(this, AttendanceCheckActivity.class));
        finish();
    }
}
