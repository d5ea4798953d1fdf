/*
 * With no stored login the app lands on the login screen, RegistStudActivity, after filling the
 * institution record with CustomConst's name and auth-code setting and the test server's URL.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Custom.CustomConst;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnLoginWithInstitutionFilled() {
        Activity landed = startApp();

        assertTrue(landed instanceof RegistStudActivity);
        UniversityInformation univ = UniversityInformation.getInstance(context);
        assertEquals(CustomConst.CUSTOMER_NAME, univ.getUniversityName());
        assertEquals(CustomConst.AUTHCODE_USE_YN, univ.getAuthcodeUseYN());
        assertEquals(server.url(), univ.getUniversityUrl());
    }
}
