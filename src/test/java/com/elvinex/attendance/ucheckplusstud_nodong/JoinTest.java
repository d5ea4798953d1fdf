/*
 * Drives sign-up from the login screen against the test server. openJoin reaches the sign-up
 * screen, and pickDept feeds it a department result as the department picker would, then types a
 * name. submitAsNewStudent checks an unused ID, waits for the ID to be accepted, enters a valid
 * password twice and confirms submission. The tests cover a full sign-up with a photo, a
 * department that survives recreation, refusals, and the department picker's tree, filter and
 * returned selection.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.JoinStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.SearchSosokActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok.SosokListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class JoinTest extends AppTestBase {

    /** From the login screen to the sign-up screen. */
    private Activity openJoin() {
        Activity login = startApp();
        // The join button starts the sign-up screen, and follow returns that started activity.
        login.findViewById(R.id.regist_join_btn).performClick();
        Activity join = follow(login);
        assertTrue(join instanceof JoinStudActivity);
        return join;
    }

    /** Sign-up with the department picked (the picker's result as SearchSosokActivity returns it) and a name. */
    private Activity openJoinWithDept() {
        return pickDept(openJoin());
    }

    private static Activity pickDept(Activity join) {
        join.findViewById(R.id.join_select_sosok_btn).performClick();
        // The department picker's intent is taken but never run; its result is supplied directly
        // below.
        Intent pick = shadowOf(join).getNextStartedActivity();
        SosokListItem dept = new SosokListItem();
        dept.sosokCode = "D110";
        dept.sosokString = "컴퓨터공학과";
        // The result carries a SosokListItem under the SOSOK_DATA extra, the same key the picker's
        // own result uses in departmentPickListsTreeFiltersAndReturnsSelection.
        shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SOSOK_DATA", dept));
        set(join, R.id.join_name_input_et, "홍길동");
        return join;
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void checkId(Activity join, String id) {
        set(join, R.id.join_id_input_et, id);
        // Asks the server whether the typed ID is free.
        join.findViewById(R.id.join_check_duplicated_id_btn).performClick();
    }

    /** Checks the ID "newstud", types a good password twice and submits after confirming. */
    private void submitAsNewStudent(Activity join) {
        checkId(join, "newstud");
        // The ID field is disabled once the server accepts the ID, so this wait marks the check's
        // success.
        waitFor(() -> !join.findViewById(R.id.join_id_input_et).isEnabled());
        set(join, R.id.join_pw_input_et, "abcd1234!");
        set(join, R.id.join_pw_confirm_input_et, "abcd1234!");
        // Submission goes through the options menu item and then a confirm dialog.
        shadowOf(join).clickMenuItem(R.id.join_submit_menu_item);
        confirm();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpWithAPhotoFromLoginScreen() throws Exception {
        Activity join = openJoinWithDept();
        assertEquals("컴퓨터공학과", ((TextView) join.findViewById(R.id.join_sosok_input_et)).getText().toString());
        join.findViewById(R.id.join_select_picture_btn).performClick();
        // Answers the picture picker with RESULT_OK and the picked picture's URI.
        shadowOf(join).receiveResult(shadowOf(join).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pickedPicture()));
        submitAsNewStudent(join);
        // Waits for both the new account and the dialog saying a manager must approve it.
        waitFor(() -> server.account("newstud") != null && dialogText().contains(context.getString(R.string.join_member_success_wait_for_accept_from_manager)));
        confirm();

        // A new account starts unapproved and keeps the department code and the uploaded photo.
        assertFalse(server.account("newstud").approved);
        assertEquals("D110", server.account("newstud").deptCd);
        assertEquals("abcd1234!", server.account("newstud").password);
        assertFalse(server.account("newstud").photo.isEmpty());
        // Confirming the success dialog finishes sign-up and returns to the login screen.
        assertTrue(join.isFinishing());
        assertTrue(follow(join) instanceof RegistStudActivity);
    }

    @Test
    public void departmentPickedBeforeTheScreenIsRecreatedIsSent() {
        ActivityController<JoinStudActivity> controller = Robolectric.buildActivity(JoinStudActivity.class).setup();
        // Picks a department on a screen built by the controller, so the screen can then be
        // recreated.
        pickDept(controller.get());
        // Recreation tears down and rebuilds the screen. The department must survive in both the
        // shown text and the code sent on submit.
        controller.recreate();
        Activity join = controller.get();
        assertEquals("컴퓨터공학과", ((TextView) join.findViewById(R.id.join_sosok_input_et)).getText().toString());
        submitAsNewStudent(join);
        waitFor(() -> server.account("newstud") != null);
        assertEquals("D110", server.account("newstud").deptCd);
    }

    @Test
    public void signUpRefusesTakenIdAndBadPasswords() {
        Activity join = openJoinWithDept();
        // student1 already exists, so the check is refused with a toast and the ID field stays
        // editable.
        checkId(join, "student1");
        waitFor(() -> context.getString(R.string.error_api_duplicated_id).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(join.findViewById(R.id.join_id_input_et).isEnabled());

        checkId(join, "newstud");
        waitFor(() -> !join.findViewById(R.id.join_id_input_et).isEnabled());
        set(join, R.id.join_pw_input_et, "abcd12345");
        set(join, R.id.join_pw_confirm_input_et, "abcd12345");
        // This password fails the rule check; the message is shown and the password field is
        // emptied.
        shadowOf(join).clickMenuItem(R.id.join_submit_menu_item);
        assertTrue(dialogText().contains(context.getString(R.string.join_member_warn_pw_reg_ex_unable)));
        assertEquals("", ((EditText) join.findViewById(R.id.join_pw_input_et)).getText().toString());

        set(join, R.id.join_pw_input_et, "abcd1234!");
        set(join, R.id.join_pw_confirm_input_et, "abcd1234?");
        // Passwords that differ are caught locally as well.
        shadowOf(join).clickMenuItem(R.id.join_submit_menu_item);
        assertTrue(dialogText().contains(context.getString(R.string.join_member_warn_password_not_match_msg)));
        // None of the refused attempts sent a registration request.
        assertTrue(server.requests("accountRegister.do").isEmpty());
    }

    /**
     * The extra height qualifier gives the list room to lay out all five rows at once.
     */
    @Test
    @Config(qualifiers = "+h1000dp")
    public void departmentPickListsTreeFiltersAndReturnsSelection() {
        Activity join = openJoin();
        join.findViewById(R.id.join_select_sosok_btn).performClick();
        Activity search = follow(join);
        assertTrue(search instanceof SearchSosokActivity);
        RecyclerView list = search.findViewById(R.id.regist_univ_recycler_list);
        // Five rows: two faculties plus their three departments.
        waitFor(() -> list.getChildCount() == 5);

        // Each faculty is followed by its departments in name order; the faculties' own order is
        // left to the fragment's root sort.
        String engineering = "공과대학\n전자공학과\n컴퓨터공학과\n", humanities = "인문대학\n국어국문학과\n";
        String shown = texts(list);
        assertTrue(shown, shown.equals(engineering + humanities) || shown.equals(humanities + engineering));

        set(search, R.id.regist_univ_input_et, "공학");
        // Typing a query leaves only the two matching department rows; the faculty rows drop out.
        waitFor(() -> texts(list).equals("전자공학과\n컴퓨터공학과\n"));
        TextView computer = (TextView) list.getChildAt(1);
        // The matched part of the row text carries exactly one colour span within its first six
        // characters.
        assertEquals(1, ((Spanned) computer.getText()).getSpans(0, 6, ForegroundColorSpan.class).length);

        computer.performClick();
        search.findViewById(R.id.regist_univ_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(search.isFinishing());
        // The picker finishes with RESULT_OK and the chosen department's code D110 in its result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("D110", ((SosokListItem) result.getParcelableExtra("SOSOK_DATA")).sosokCode);
        // Passing that result intent back to the sign-up screen shows the department name there.
        shadowOf(join).receiveResult(search.getIntent(), Activity.RESULT_OK, result);
        assertEquals("컴퓨터공학과", ((TextView) join.findViewById(R.id.join_sosok_input_et)).getText().toString());
    }
}
