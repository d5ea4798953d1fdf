/*
 * Logs in by typing into the login screen's fields and pressing the login button. It checks that a
 * good login finishes the screen, opens attendance and stores the server's token and profile. It
 * also checks that bad input is refused: an empty password is caught before any token request,
 * while a wrong password or an unapproved account reaches the server and shows its error, and the
 * user stays on the login screen.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    private Activity logInOnScreen(String id, String pw) {
        Activity login = startApp();
        ((EditText) login.findViewById(R.id.regist_id_input_et)).setText(id);
        ((EditText) login.findViewById(R.id.regist_pw_input_et)).setText(pw);
        // The click starts validation and, when it passes, the token request.
        login.findViewById(R.id.regist_login_btn).performClick();
        return login;
    }

    @Test
    public void logInStoresUserAndOpensAttendance() {
        Activity login = logInOnScreen("student1", "abcd1234!");
        // The login screen finishes only after the token reply has been stored.
        waitFor(login::isFinishing);

        assertTrue(follow(login) instanceof AttendanceCheckActivity);
        UserInformation user = UserInformation.getInstance(context);
        // The stored token must be the one the server issued for student1, along with the student
        // number and department from the reply.
        assertEquals(server.tokenOf("student1"), user.getToken());
        assertEquals("student1", user.getUserID());
        assertEquals("20230001", user.getsNumber());
        assertEquals("D110", user.getUserDeptCd());
        assertEquals("컴퓨터공학과", user.getUserDeptNm());
        assertFalse(user.getStudentName().isEmpty());
    }

    @Test
    public void refusalsAndEmptyFieldsAreShown() {
        logInOnScreen("student1", "");
        // An empty password is refused locally, so no getToken request is recorded.
        assertTrue(dialogText().contains(context.getString(R.string.join_member_warn_no_pw_msg)));
        assertTrue(server.requests("getToken.do").isEmpty());

        Activity login = logInOnScreen("student1", "wrong1234!");
        // A wrong password reaches the server exactly once, and its error is shown.
        waitFor(() -> server.requests("getToken.do").size() == 1 && dialogText().contains(context.getString(R.string.error_api_wrong_password)));

        ((EditText) login.findViewById(R.id.regist_id_input_et)).setText("waiting1");
        ((EditText) login.findViewById(R.id.regist_pw_input_et)).setText(server.account("waiting1").password);
        login.findViewById(R.id.regist_login_btn).performClick();
        waitFor(() -> dialogText().contains(context.getString(R.string.error_api_not_approved)));
        assertFalse(login.isFinishing());
        // A refused login leaves the stored token empty.
        assertTrue(UserInformation.getInstance(context).getToken().isEmpty());
    }
}
