/*
 * Shows the lecture list on the attendance screen and handles attendance actions for each lecture.
 * setList loads lectures from the local SQLite helper, builds the adapter and expands the entry
 * found by calcNearListPosition. requestAttendDataForAnotherSosok can refill that same list from a
 * server POST for a department picked in SearchSosokActivity. Attendance requests from the adapter
 * open checking dialogs, and their results flow into setChangeAttendBtnState, which patches the
 * in-memory items and then writes the new state through a fresh database helper. The lecture list,
 * adapter, view references and helper are fields shared by all of these paths, so setList must run
 * after onCreateView and before any request or result callback.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.SearchSosokActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.AttendanceLectureListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok.SosokListItem;
import com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog.AttendanceCheckingDialog;
import com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog.AuthCodeCheckingDialog;
import com.elvinex.attendance.ucheckplusstud_nodong.View.ExpandingListView.ExpandingListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the attendance lecture list; the loading dialog, say, mPolicy and mRequestQueue it
 * uses are inherited from BaseFragment.
 */
public class AttendanceCheckFragment extends BaseFragment {

    /**
     * Expandable list view bound in bindEvent; it receives the adapter in
     * initAttendanceLectureListAdapter.
     */
    private ExpandingListView mAttendanceLectureLv;

    /**
     * Backing list shared by the adapter, the server refresh and the state updates; it stays null
     * until setList has loaded it.
     */
    private ArrayList<LectureItem> mAttendanceLectureListItemArr;
    /**
     * Created in initAttendanceLectureListAdapter; the server refresh and setChangeAttendBtnState
     * call notifyDataSetChanged on it, so both need setList to have run first.
     */
    private AttendanceLectureListAdapter mAttendanceLectureListAdapter;
    /**
     * Placeholder layout shown instead of the list when there are no lecture items.
     */
    private RelativeLayout mNoLectureRL;

    /**
     * Database helper that is replaced on each setList and setChangeAttendBtnState call, and
     * closed and nulled in onDestroyView.
     */
    private LectureSQLiteHelper mLectureDB;

    // 다른 소속을 선택했는지 구별하기 위한 flag
    public boolean mIsSelectedAnotherSosok;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int PICK_SOSOK_FOR_SWAP_ATTEND = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and bindEvent must run before returning so the
        // list and placeholder fields are set before setList is called.
        View view = inflater.inflate(R.layout.attendance_check_fragment, null);
        bindEvent(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closing here releases the last helper created by setList or setChangeAttendBtnState;
        // nulling it stops setChangeAttendBtnState from closing it a second time.
        if (mLectureDB != null) {
            mLectureDB.close();
            mLectureDB = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the department-picker result is handled, and only while the fragment is still
        // attached, because the request below needs a Context. The resultCode is not checked, so
        // the data being null is what skips the request.
        if (requestCode == PICK_SOSOK_FOR_SWAP_ATTEND && isAdded()) {
            if (data != null) {
                ULog.e("사용자가 출석 스왑을 위해 타 소속을 골랐다.");
                // The picked department travels as a Parcelable under "SOSOK_DATA"; its sosokCode
                // later becomes the dept_cd request parameter.
                SosokListItem sosokListItem = data.getParcelableExtra("SOSOK_DATA");
                // The server base URL comes from the university singleton, and the endpoint path
                // is appended to it inside requestAttendDataForAnotherSosok.
                String baseUrl = UniversityInformation.getInstance(getContext()).getUniversityUrl();
                requestAttendDataForAnotherSosok(baseUrl, sosokListItem);
            }
        }
    }

    /**
     * Caches the list view and the empty-state layout that setList and the server refresh toggle
     * between.
     */
    private void bindEvent(View v) {

        mAttendanceLectureLv = (ExpandingListView) v.findViewById(R.id.attendance_check_list);
        mNoLectureRL = (RelativeLayout) v.findViewById(R.id.attendance_no_lecture_rl);
    }

    /**
     * Launches the department picker and expects its answer in onActivityResult under
     * PICK_SOSOK_FOR_SWAP_ATTEND.
     */
    private void openAnotherSosokDialog() {
        Intent intent = new Intent(getContext(), SearchSosokActivity.class);
        // The flag is raised before the activity starts and is never cleared in this fragment.
        mIsSelectedAnotherSosok = true;
        startActivityForResult(intent, PICK_SOSOK_FOR_SWAP_ATTEND);
    }

    /**
     * Posts the user's token, the chosen department code and the device locale, then rebuilds the
     * lecture list from the "dayData" array in the reply. The result codes are handled as 0 for
     * failure, 1 for success and 2 for no data; any other code only hides the loading dialog.
     */
    private void requestAttendDataForAnotherSosok(String baseUrl, final SosokListItem sosokListItem) {
        // The loading dialog is hidden in the finally block of the success listener or at the
        // start of the error listener, so every response path closes it.
        showLoadingDialog(getString(R.string.dialog_tag), getString(R.string.loading));

        // Volley delivers both listeners on the main thread, so the list and views can be changed
        // inside them directly.
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/sacApp2/requestAttendData.do",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ULog.i("requestAttendDataForAnotherSosok : " + response);
                            JSONObject result = new JSONObject(response);

                            // optInt gives 0 when "result" is missing or not a number, so such a
                            // reply goes through the failure branch.
                            int resultCode = result.optInt("result");
                            // optString gives an empty string for a missing key, which is why the
                            // failure and no-data branches test for emptiness and fall back to the
                            // generic no_data text.
                            String resultMsgCd = result.optString("result_msg_cd");

                            switch (resultCode) {
                                case 0:
                                    // 실패
                                    if (!TextUtils.isEmpty(resultMsgCd)) {
                                        // The server message code is mapped to a localized text,
                                        // which is both passed to say and shown as a toast.
                                        String msg = CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext());
                                        say(msg);
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        say(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case 1:
                                    // 성공
                                    AttendanceLectureItem lectureItem;
                                    // Default success text, kept whenever the server code maps to
                                    // an empty message.
                                    String msg = getString(R.string.find_sosok_msg);

                                    // A missing key yields an empty string rather than null, so
                                    // this branch runs for every success reply; the isEmpty check
                                    // then restores the default, for example when no code is sent.
                                    if (resultMsgCd != null) {
                                        msg = CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext());
                                        ULog.e("msg : " + msg);
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = getString(R.string.find_sosok_msg);
                                        }
                                    }
                                    // The list is then cleared and refilled in place rather than
                                    // replaced, so it stays the same object that was handed to the
                                    // adapter's constructor.
                                    say(msg);
                                    // Adapter 데이터 초기화
                                    mAttendanceLectureListItemArr.clear();

                                    // 서버에서 가져온 데이터 반영

                                    JSONArray dayData = result.optJSONArray("dayData");

                                    // A reply without a "dayData" array makes dayData null; the
                                    // length call then throws, and the catch block shows the
                                    // network-error alert.
                                    for (int i = 0; i < dayData.length(); i++) {
                                        lectureItem = new AttendanceLectureItem();
                                        // Every server row becomes an AttendanceLectureItem with
                                        // type 0, the only element class that the expansion loops
                                        // and setChangeAttendBtnState act on.
                                        lectureItem.type = 0;

                                        lectureItem.ap_type = dayData.optJSONObject(i).optString("ap_type");
                                        lectureItem.start_time = dayData.optJSONObject(i).optString("start_time");
                                        lectureItem.end_time = dayData.optJSONObject(i).optString("end_time");
                                        lectureItem.day_week = dayData.optJSONObject(i).optString("day_week");
                                        lectureItem.curriculum_nm = dayData.optJSONObject(i).optString("curriculum_nm");
                                        // Numeric fields read with optInt become 0 when absent;
                                        // lecture_no, class_no and cur_week together are the key
                                        // that setChangeAttendBtnState matches on.
                                        lectureItem.class_no = dayData.optJSONObject(i).optInt("class_no");
                                        lectureItem.teacher_nm = dayData.optJSONObject(i).optString("teacher_nm");
                                        lectureItem.battery_life = dayData.optJSONObject(i).optString("battery_life");
                                        lectureItem.battery_date = dayData.optJSONObject(i).optString("battery_date");
                                        lectureItem.room_cd = dayData.optJSONObject(i).optString("room_cd");
                                        lectureItem.room_nm = dayData.optJSONObject(i).optString("room_nm");
                                        lectureItem.lecture_no = dayData.optJSONObject(i).optInt("lecture_no");
                                        lectureItem.total_week = dayData.optJSONObject(i).optInt("total_week");
                                        lectureItem.cur_week = dayData.optJSONObject(i).optInt("cur_week");
                                        lectureItem.attend_use_yn = dayData.optJSONObject(i).optString("attend_use_yn");
                                        lectureItem.lecture_type = dayData.optJSONObject(i).optInt("lecture_type");
                                        lectureItem.out_check_yn = dayData.optJSONObject(i).optString("out_check_yn");
                                        lectureItem.end_gyosi = dayData.optJSONObject(i).optString("end_gyosi");
                                        lectureItem.start_gyosi = dayData.optJSONObject(i).optString("start_gyosi");
                                        lectureItem.auto_attend_yn = dayData.optJSONObject(i).optString("auto_attend_yn");
                                        lectureItem.attend_smin = dayData.optJSONObject(i).optString("attend_smin");
                                        lectureItem.attend_emin = dayData.optJSONObject(i).optString("attend_emin");
                                        lectureItem.out_smin = dayData.optJSONObject(i).optString("out_smin");
                                        lectureItem.out_emin = dayData.optJSONObject(i).optString("out_emin");
                                        lectureItem.later_min = dayData.optJSONObject(i).optString("later_min");
                                        lectureItem.student_no = dayData.optJSONObject(i).optString("student_no");


                                        // A missing or non-array "local_name" gives an empty list
                                        // instead of null, because the loop condition checks for
                                        // null before reading the length.
                                        JSONArray localNameArr = dayData.optJSONObject(i).optJSONArray("local_name");
                                        ArrayList<String> local_name = new ArrayList<>();
                                        for (int j = 0; localNameArr != null && j < localNameArr.length(); j++) {
                                            local_name.add(localNameArr.optString(j));
                                        }
                                        lectureItem.local_name = local_name;

                                        // "b_maddr" is copied the same way, so the item always
                                        // carries a non-null, possibly empty, list.
                                        JSONArray bMaddrArr = dayData.optJSONObject(i).optJSONArray("b_maddr");
                                        ArrayList<String> b_maddr = new ArrayList<>();
                                        for (int j = 0; bMaddrArr != null && j < bMaddrArr.length(); j++) {
                                            b_maddr.add(bMaddrArr.optString(j));
                                        }
                                        lectureItem.b_maddr = b_maddr;

                                        // The four state codes are kept as strings;
                                        // setChangeAttendBtnState later overwrites them with
                                        // String.valueOf of the reported result.
                                        lectureItem.state_cd_attend = dayData.optJSONObject(i).optString("state_cd_attend");
                                        lectureItem.state_cd_middle = dayData.optJSONObject(i).optString("state_cd_middle");
                                        lectureItem.state_cd_leave = dayData.optJSONObject(i).optString("state_cd_leave");
                                        lectureItem.state_cd_cert = dayData.optJSONObject(i).optString("state_cd_cert");

                                        // Rows are appended in the order the server sends them,
                                        // and calcNearListPosition depends on that order.
                                        mAttendanceLectureListItemArr.add(lectureItem);
                                    }

                                    // lecture item 을 카운팅 처리하여 0이면 보여줄 것이 없다는 표시를 해준다.
                                    if (mAttendanceLectureListItemArr.size() == 0) {
                                        // With no rows the list is hidden and the placeholder
                                        // shown, matching what setList does for an empty database.
                                        mAttendanceLectureLv.setVisibility(View.GONE);
                                        mNoLectureRL.setVisibility(View.VISIBLE);
                                    } else {
                                        mAttendanceLectureLv.setVisibility(View.VISIBLE);
                                        mNoLectureRL.setVisibility(View.GONE);
                                        // Only the item at the computed index is expanded, and
                                        // every other AttendanceLectureItem is collapsed
                                        // explicitly so that no expansion state survives from the
                                        // earlier list.
                                        int nearestLecturePosition = calcNearListPosition();

                                        for (int i = 0; i < mAttendanceLectureListItemArr.size(); i++) {
                                            if (mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem) {
                                                AttendanceLectureItem item = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);
                                                item.setExpanded(i == nearestLecturePosition);
                                            }
                                        }
                                    }
                                    // 폴더블 리스트에 데이터 반영
                                    mAttendanceLectureListAdapter.notifyDataSetChanged();
                                    // The adapter refresh above runs only in the success case; the
                                    // failure and no-data cases leave the existing list on screen
                                    // unchanged.
                                    break;

                                // No-data replies are reported like failures, and the current list
                                // is kept.
                                case 2:
                                    // 데이터 없음.
                                    if (!TextUtils.isEmpty(resultMsgCd)) {
                                        String errorMsg = CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext());
                                        say(errorMsg);
                                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        say(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or filling the list lands here and is
                            // reported as a network error.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setTitle(getString(R.string.failed))
                                    .setMessage(getString(R.string.network_error))
                                    .setPositiveButton(getString(R.string.ok), null);
                            // The alert is skipped when the activity is already finishing, since
                            // showing a dialog on it then would fail.
                            if (!getActivity().isFinishing()) {
                                alertDialogBuilder.show();
                            }
                        } finally {
                            // Runs after both a normal result and a caught exception, so the
                            // loading dialog never stays on screen after a response.
                            hideLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures such as a timeout or an HTTP error end here; the list
                        // is left as it was.
                        hideLoadingDialog();
                        say(getString(R.string.network_error));
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle(getString(R.string.failed))
                                .setMessage(getString(R.string.network_error))
                                .setPositiveButton(getString(R.string.ok), null);
                        if (!getActivity().isFinishing()) {
                            alertDialogBuilder.show();
                        }
                    }
                }
        ) {
            // Volley calls this when it builds the form body, so the token is read at send time
            // rather than when the request was created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String token = UserInformation.getInstance(getContext()).getToken();
                // The department code comes from the Parcelable returned by the picker and is
                // captured by the anonymous subclass through the final parameter.
                String deptCode = sosokListItem.sosokCode;
                params.put("token", token);
                params.put("dept_cd", deptCode);
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Delegates to the default headers, so nothing extra is added.
                return super.getHeaders();
            }
        };

        // Retry and timeout settings and the queue are shared fields, so this request follows the
        // same policy as the fragment's other requests.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
    /**
     * Lecture 목록 호출 & ListView Set
     */
    public void setList() {
        // The database version comes from a string resource parsed as an int, so that resource
        // must hold digits only, or parseInt throws before the try block.
        mLectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));

        // lecture item 리스트 가져오기
        try {
            // The readable database is closed right after the query, and the returned list becomes
            // the fragment's shared backing list.
            SQLiteDatabase db = mLectureDB.getReadableDatabase();
            mAttendanceLectureListItemArr = mLectureDB.selectLectureList(db);
            db.close();
            // The adapter is rebuilt around the newly loaded list on every call, together with its
            // attendance listener.
            initAttendanceLectureListAdapter();

            // lecture item 을 카운팅 처리하여 0이면 보여줄 것이 없다는 표시를 해준다.
            if (mAttendanceLectureListItemArr.size() == 0) {
                mAttendanceLectureLv.setVisibility(View.GONE);
                mNoLectureRL.setVisibility(View.VISIBLE);
            } else {
                mAttendanceLectureLv.setVisibility(View.VISIBLE);
                mNoLectureRL.setVisibility(View.GONE);
                // The index chosen by calcNearListPosition is the only item left expanded; for
                // example, at 12:15 with lectures starting at 9:00, 11:00 and 13:00, index 1 is
                // expanded.
                int nearestLecturePosition = calcNearListPosition();

                for (int i = 0; i < mAttendanceLectureListItemArr.size(); i++) {
                    if (mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem) {
                        AttendanceLectureItem item = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);
                        item.setExpanded(i == nearestLecturePosition);
                    }
                }

            }
        } catch (Exception e) {
            // 목록을 불러오지 못하면 무시한다.
        }
    }

    /**
     * Returns 0 until the view has been created; once it exists, it returns the size of the loaded
     * list.
     */
    public int getLectureCount() {
        int count = 0;
        if (mAttendanceLectureLv != null) {
            count = mAttendanceLectureListItemArr.size();
        }
        return count;
    }


    /**
     * The parameters are the request type and the resulting state: callers pass (lectureNo,
     * attendRequestType, attendResult, classNo, curWeek), so attendRequestType here selects the
     * field and state is the value written.
     */
    private void setChangeAttendBtnState(int lectureNo, int attendRequestType, int state, int classNo, int curWeek) {
        // Users whose new-university-version flag is "N" get neither the in-memory update nor the
        // database write.
        if (UserInformation.getInstance(getContext()).getNewUnivVersionUserYN().equalsIgnoreCase("N")) {
            return;
        }

        // Each AttendanceLectureItem matching all three keys is updated and the adapter is
        // refreshed after each match.
        if (mAttendanceLectureListItemArr != null && mAttendanceLectureListItemArr.size() > 0) {

            for (int i = 0; i < mAttendanceLectureListItemArr.size(); i++) {
                if (mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem) {
                    AttendanceLectureItem item = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);
                    // Matching needs lecture number, class number and current week together, so
                    // the same lecture in another week or class is left alone.
                    if (item.lecture_no == lectureNo && item.class_no == classNo && item.cur_week == curWeek) {
                        // Types 1 and 4 both write the arrival state, type 2 writes the middle
                        // check and type 3 writes the leave state; any other type is only logged.
                        switch (attendRequestType) {
                            case 1:
                                item.state_cd_attend = String.valueOf(state);
                                break;
                            case 2:
                                item.state_cd_middle = String.valueOf(state);
                                break;

                            case 3:
                                // 퇴실만 체크한 경우라도 출석 상태를 1로 설정한다.
                                item.state_cd_attend = "1";
                                // For type 3, arrival is forced to "1" and the reported state goes
                                // to the leave field, so a leave check also marks the item as
                                // arrived.
                                item.state_cd_leave = String.valueOf(state);
                                break;

                            case 4:
                                item.state_cd_attend = String.valueOf(state);
                                break;

                            // An unknown type still reaches the database update below with the
                            // same arguments.
                            default:
                                ULog.e("출석 상태 기록 실패, attendRequestType : " + attendRequestType);
                                break;
                        }
                        // The refresh runs once per matching item, and not at all when nothing
                        // matched.
                        mAttendanceLectureListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // The helper from setList is closed before a new one replaces it, and the database after
        // the update.
        if (mLectureDB != null) mLectureDB.close();
        // The database write happens even when no list item matched, as long as the version flag
        // check passed.
        mLectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
        // A writable handle is opened only for this one update and closed right after it.
        SQLiteDatabase db = mLectureDB.getWritableDatabase();
        // The same request type and state are passed through so the stored row gets the same field
        // change as the in-memory item.
        mLectureDB.updateAttendState(db, lectureNo, attendRequestType, state, classNo, curWeek);
        db.close();
    }

    // 현재 시간이랑 제일 가까운 강의가 어디인지 찾아내는 method
    // 시작 시간이 이미 지난 강의 중에서 제일 마지막 강의의 위치를 반환함
    private int calcNearListPosition() {
        // The result stays 0 when the list is empty or no lecture has started yet, so the first
        // row is expanded by default.
        int nearestPosition = 0;
        if (mAttendanceLectureListItemArr != null && mAttendanceLectureListItemArr.size() > 0) {
            // Now is taken with seconds zeroed; start times are built on today's date with the
            // same seconds reset, so only hour and minute are compared.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.set(Calendar.SECOND, 0);
            Date currentDate = new Date(cal.getTimeInMillis());

            for (int i = 0; i < mAttendanceLectureListItemArr.size(); i++) {
                if (mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem) {
                    AttendanceLectureItem item = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);

                    // Start times must contain a colon; empty or colon-free values are skipped and
                    // cannot move the result.
                    if (!TextUtils.isEmpty(item.start_time) && item.start_time.contains(":")) {
                        String startTimeStr = item.start_time.split(":")[0];
                        // The limit of -1 keeps a trailing empty field, so "10:" yields an empty
                        // minute string and is rejected by the digit check instead of failing on
                        // the index.
                        String minStr = item.start_time.split(":", -1)[1];

                        // Both parts must be all digits, which rules out signs, spaces and seconds
                        // suffixes before parseInt; for "9:05" the hour is 9 and the minute is 5.
                        if (!TextUtils.isEmpty(startTimeStr) && TextUtils.isDigitsOnly(startTimeStr)
                                && !TextUtils.isEmpty(minStr) && TextUtils.isDigitsOnly(minStr)) {
                            Calendar startTimeCal = Calendar.getInstance();
                            startTimeCal.setTime(new Date());
                            startTimeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item.start_time.split(":")[0]));
                            startTimeCal.set(Calendar.MINUTE, Integer.parseInt(item.start_time.split(":")[1]));
                            startTimeCal.set(Calendar.SECOND, 0);
                            Date startTimeDate = new Date(startTimeCal.getTimeInMillis());

                            // The check is a strict after, and each later match overwrites the
                            // earlier one, so the result is the highest list index that has
                            // started, not the latest time.
                            if (currentDate.after(startTimeDate)) {
                                nearestPosition = i;
                            }
                        }
                    }
                }
            }
        }
        // The index counts every list element, including any that are not AttendanceLectureItem,
        // because the callers compare it against the same loop index.
        return nearestPosition;
    }

    /**
     * Wires the adapter's callbacks to speech, toasts and the checking dialogs, then attaches the
     * adapter to the list view.
     */
    private void initAttendanceLectureListAdapter() {
        mAttendanceLectureListAdapter = new AttendanceLectureListAdapter(
                getContext(),
                mAttendanceLectureListItemArr
        );

        mAttendanceLectureListAdapter.setOnAttendEventListener(new AttendanceLectureListAdapter.OnAttendEventListener() {
            @Override
            public void onOpenAttendBlock(AttendanceLectureItem item) {
                // The string resource is a format pattern with one placeholder for the curriculum
                // name.
                String tts = String.format(getResources().getString(R.string.tts_open_attend_block), item.curriculum_nm);
                say(tts);
            }

            @Override
            public void onRequestAttend(final int attendRequestType, final AttendanceLectureItem lectureItem) {
                // Lecture types 3 and 6 are refused before any dialog opens, with the same message
                // passed to say and shown as a toast.
                if (lectureItem.lecture_type == 3 || lectureItem.lecture_type == 6) {
                    say(getString(R.string.cannot_attend_in_rest_tag));
                    Toast.makeText(getContext(), getString(R.string.cannot_attend_in_rest_tag), Toast.LENGTH_SHORT).show();
                } else {
                    // Types 1 to 3 open an AttendanceCheckingDialog with their own button label,
                    // and type 4 first asks which check to verify with an auth code; any other
                    // value does nothing.
                    switch (attendRequestType) {
                        case 1:
                            ULog.e("출석체크 시도");
                            say(lectureItem.curriculum_nm + getResources().getString(R.string.tts_try_first_attend));
                            // The dialog is given the activity cast to AppCompatActivity, so this
                            // fragment must be hosted by one or the cast throws.
                            AttendanceCheckingDialog attendCheckingDialog = new AttendanceCheckingDialog(getContext()
                                    , getString(R.string.attendant_first_btn)
                                    , lectureItem
                                    , attendRequestType
                                    , (AppCompatActivity) getActivity());
                            // The dialog cannot be dismissed by back or by an outside touch, so it
                            // ends only through its own flow.
                            attendCheckingDialog.setCancelable(false);
                            attendCheckingDialog.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                                @Override
                                public void onAttendResult(int resultCode, String msg) {
                                    say(msg);
                                }

                                @Override
                                public void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek) {
                                    ULog.d("출석체크 완료, lno : " + lectureNo + " attendType : " + attendResult);
                                    // The dialog reports the keys and result, and they are stored
                                    // in the list and the database by setChangeAttendBtnState.
                                    setChangeAttendBtnState(lectureNo, attendRequestType, attendResult, classNo, curWeek);
                                }

                                @Override
                                public void onFinishApp() {
                                    // The dialog can ask to close the whole app; the activity is
                                    // finished only if it still exists and is not already
                                    // finishing.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            // The dialog is shown only if the activity is not finishing and this
                            // dialog instance is not already visible.
                            if (!getActivity().isFinishing() && !attendCheckingDialog.isShowing()) {
                                attendCheckingDialog.show();
                            }
                            break;

                        case 2:
                            ULog.e("중간체크 시도");
                            say(lectureItem.curriculum_nm + getResources().getString(R.string.tts_try_half_attend));
                            // The middle check follows the same flow as the arrival check,
                            // differing only in label and spoken text.
                            AttendanceCheckingDialog halfCheckingDialog = new AttendanceCheckingDialog(getContext()
                                    , getString(R.string.attendant_half_btn)
                                    , lectureItem
                                    , attendRequestType
                                    , (AppCompatActivity) getActivity());
                            halfCheckingDialog.setCancelable(false);
                            halfCheckingDialog.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                                @Override
                                public void onAttendResult(int resultCode, String msg) {
                                    say(msg);
                                }

                                @Override
                                public void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek) {
                                    ULog.d("출석체크 완료, lno : " + lectureNo + " attendType : " + attendResult);
                                    setChangeAttendBtnState(lectureNo, attendRequestType, attendResult, classNo, curWeek);
                                }

                                @Override
                                public void onFinishApp() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            if (!getActivity().isFinishing() && !halfCheckingDialog.isShowing()) {
                                halfCheckingDialog.show();
                            }
                            break;

                        case 3:
                            ULog.e("퇴실체크 시도");
                            say(lectureItem.curriculum_nm + getResources().getString(R.string.tts_try_end_attend));
                            // The leave check also uses the same flow; its result later marks
                            // arrival as "1" as well in setChangeAttendBtnState.
                            AttendanceCheckingDialog endCheckingDialog = new AttendanceCheckingDialog(getContext()
                                    , getString(R.string.attendant_end_btn)
                                    , lectureItem
                                    , attendRequestType
                                    , (AppCompatActivity) getActivity());
                            endCheckingDialog.setCancelable(false);
                            endCheckingDialog.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                                @Override
                                public void onAttendResult(int resultCode, String msg) {
                                    say(msg);
                                }

                                @Override
                                public void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek) {
                                    ULog.d("출석체크 완료, lno : " + lectureNo + " attendType : " + attendResult);
                                    setChangeAttendBtnState(lectureNo, attendRequestType, attendResult, classNo, curWeek);
                                }

                                @Override
                                public void onFinishApp() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().finish();
                                    }
                                }
                            });
                            if (!getActivity().isFinishing() && !endCheckingDialog.isShowing()) {
                                endCheckingDialog.show();
                            }
                            break;

                        case 4:
                            // The three chooser buttons map to auth code request types 1, 2 and 3,
                            // so an auth code result updates the same fields as a normal check.
                            say(lectureItem.curriculum_nm + getResources().getString(R.string.tts_try_auth_attend));
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setTitle(getString(R.string.attendant_authcode_btn));
                            alertDialogBuilder.setMessage(getString(R.string.msg_select_auth_type));
                            // The positive button starts the auth code flow for the arrival check.
                            alertDialogBuilder.setPositiveButton(getString(R.string.auth_type_attend), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This dialog is not made non-cancelable; cancelling it only
                                    // triggers the spoken confirmation set just below.
                                    AuthCodeCheckingDialog authCodeCheckingDialog = new AuthCodeCheckingDialog(getContext()
                                            , getString(R.string.attendant_authcode_long_btn)
                                            , lectureItem
                                            , 1);
                                    authCodeCheckingDialog.setOnAttendResultListener(new AuthCodeCheckingDialog.OnAttendResultListener() {
                                        @Override
                                        public void onAttendResult(int resultCode, String msg) {
                                            say(msg);
                                        }

                                        @Override
                                        public void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek) {
                                            ULog.d("출석체크 완료, lno : " + lectureNo + " attendType : " + attendResult);
                                            setChangeAttendBtnState(lectureNo, attendRequestType, attendResult, classNo, curWeek);
                                        }
                                    });
                                    // Cancelling passes the ok text to say and changes no state.
                                    authCodeCheckingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            say(getResources().getString(R.string.ok));
                                        }
                                    });
                                    if (!getActivity().isFinishing() && !authCodeCheckingDialog.isShowing()) {
                                        authCodeCheckingDialog.show();
                                    }
                                }
                            });
                            // The negative button opens the auth code dialog for the middle check,
                            // request type 2.
                            alertDialogBuilder.setNegativeButton(getString(R.string.auth_type_half), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AuthCodeCheckingDialog authCodeCheckingDialog = new AuthCodeCheckingDialog(getContext()
                                            , getString(R.string.attendant_authcode_long_btn)
                                            , lectureItem
                                            , 2);
                                    authCodeCheckingDialog.setOnAttendResultListener(new AuthCodeCheckingDialog.OnAttendResultListener() {
                                        @Override
                                        public void onAttendResult(int resultCode, String msg) {
                                            say(msg);
                                        }

                                        @Override
                                        public void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek) {
                                            ULog.d("중간출석체크 완료, lno : " + lectureNo + " attendType : " + attendResult);
                                            setChangeAttendBtnState(lectureNo, attendRequestType, attendResult, classNo, curWeek);
                                        }
                                    });
                                    authCodeCheckingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            say(getResources().getString(R.string.ok));
                                        }
                                    });
                                    if (!getActivity().isFinishing() && !authCodeCheckingDialog.isShowing()) {
                                        authCodeCheckingDialog.show();
                                    }
                                }
                            });
                            // The neutral button opens the auth code dialog for the leave check,
                            // request type 3.
                            alertDialogBuilder.setNeutralButton(getString(R.string.auth_type_end), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AuthCodeCheckingDialog authCodeCheckingDialog = new AuthCodeCheckingDialog(getContext()
                                            , getString(R.string.attendant_authcode_long_btn)
                                            , lectureItem
                                            , 3);
                                    authCodeCheckingDialog.setOnAttendResultListener(new AuthCodeCheckingDialog.OnAttendResultListener() {
                                        @Override
                                        public void onAttendResult(int resultCode, String msg) {
                                            say(msg);
                                        }

                                        @Override
                                        public void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek) {
                                            ULog.d("중간출석체크 완료, lno : " + lectureNo + " attendType : " + attendResult);
                                            setChangeAttendBtnState(lectureNo, attendRequestType, attendResult, classNo, curWeek);
                                        }
                                    });
                                    authCodeCheckingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            say(getResources().getString(R.string.ok));
                                        }
                                    });
                                    if (!getActivity().isFinishing() && !authCodeCheckingDialog.isShowing()) {
                                        authCodeCheckingDialog.show();
                                    }
                                }
                            });
                            // The chooser is built fresh on every type 4 request and shown only
                            // while the activity is alive.
                            if (!getActivity().isFinishing()) {
                                alertDialogBuilder.show();
                            }
                            break;
                    }
                }
            }
        });
        // Setting the adapter is the last step, so the list view only ever sees an adapter that
        // already has its listener.
        mAttendanceLectureLv.setAdapter(mAttendanceLectureListAdapter);
    }
}
