/*
 * Shows the day's attendance screen and keeps it current through one server call whose JSON runs
 * through a fixed chain: version check, one-day lecture download into a local database, global
 * notices, user data, list refresh, and then an offer to resend stored failed attendance records.
 * refreshAll is the shared entry point, reached from onResume, the refresh menu item, the
 * day-change callback and the REFRESH_LIST_FROM_REMOTE broadcast. It either sends that request or,
 * when name, token or student number is missing, sends the user to registration. A SIM and
 * service-state check can set mIsInServiceRejected, and while that flag is set refreshAll does
 * nothing and a dialog ends the activity. Two Handler timers debounce the back key and the refresh
 * button.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusstud_nodong.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.AttendanceCheckFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.RegistrationIntentService;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.RootUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_AttendLog.AttendanceLog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList.DrawerMenuItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_GlobalNotify.GlobalNotifyItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_TestBeaconInfo.TestBeaconItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceCheckActivity extends BaseFragmentActivity
{
	/**
	 * Action string shared by the receiver registered in onResume and by updateActivity. Any
	 * component that calls updateActivity therefore triggers refreshAll, but only while this
	 * activity is between onResume and onPause.
	 */
	public static final String REFRESH_LIST_FROM_REMOTE = "broadcast_sitin_refresh_attendance_list";

	/**
	 * Milliseconds until BackKeyTimerHandler clears mIsBackPressed. A second back press inside
	 * this window closes the activity.
	 */
	private final long BACK_KEY_DELAY = 2000;
	/**
	 * Milliseconds until RefreshTimerHandler clears mIsRefreshPressed. Further refresh requests
	 * during this window only show a warning toast.
	 */
	private final long REFRESH_DELAY = 30000;
	private boolean mIsRefreshPressed;
	private boolean mIsBackPressed;

	private AttendanceCheckFragment mAttendanceCheckFragment;
	/**
	 * While true, refreshAll only logs. Only checkAndBlockEmptyPhone sets it, and it sets it to
	 * true only when both the university and the user policy flags ask for the check.
	 */
	private boolean mIsInServiceRejected;

	/**
	 * Request code given to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Day's lecture rows copied from the response's "daydata" array. procCheckAndUpdateOneDay
	 * clears and refills it just before insertLectureInformationDBOneDay writes it to the lecture
	 * database.
	 */
	private ArrayList<JSONObject> mLectureInformationOneDayArray = new ArrayList<JSONObject>();
	/**
	 * Set to this at the end of onCreate. refreshAll and tokenInvalidProc use it as the context
	 * for the settings and user singletons.
	 */
	private Context mContext;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mIsInServiceRejected = false;
		// The push registration service starts only for a user who already has a name, token and
		// student number, and only when Play Services is usable. checkPlayServices may itself show
		// a resolution dialog or finish the activity.
		if ( checkAuth() )
		{
			// 사용자 정보 있음 상태
			if ( checkPlayServices() )
			{
				// GCM 체크 성공
				Intent intent = new Intent(AttendanceCheckActivity.this, RegistrationIntentService.class);
				startService(intent);
				ULog.i("푸시 등록 서비스 시작");
			}
			else
			{
				// GCM 체크 실패시
				ULog.e("플레이스토어 체크 실패");
			}
		}

		String devOperator;
		// The SIM operator decides the path. With an operator, the listener below reacts to later
		// service-state changes. Without one, the empty-phone check runs at once with no service
		// state, so its dialog shows only network details.
		TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if ( manager != null )
		{
			devOperator = manager.getSimOperator();
			if ( !TextUtils.isEmpty(devOperator) )
			{
				setOnBaseFragmentEventListener(new OnBaseFragmentEventListener()
				{

					@Override
					public void onPhoneServiceStateChange(ServiceState serviceState, TelephonyManager manager)
					{
						ULog.e("onPhoneServiceStateChange 호출됨");
						ULog.e("사용자 휴대폰 서비스 상태 : " + serviceState.getState());

						// Operator precedence makes this (authenticated AND emergency-only or
						// out-of-service) OR SIM operator now empty. For example, an authenticated
						// user losing service runs the check, and a removed SIM runs it even
						// without authentication.
						if ( ( checkAuth() && ( serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY || serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE ) )
								|| TextUtils.isEmpty(manager.getSimOperator()) )
						{
							checkAndBlockEmptyPhone(serviceState, manager);
						}
					}

					@Override
					public void onDrawerItemSelect(int position, int type, DrawerMenuItem drawerMenuItem)
					{
					}

					@Override
					public void onDayChanged()
					{
						// A day change forces a full reload. needDBUpgrade makes requestGetInfo
						// send "Y", and the cleared date makes procCheckAndUpdateOneDay take its
						// download branch.
						Setting.getInstance(getContext()).setNeedDBUpgrade(true);
						Setting.getInstance(getContext()).setLastUpdateDate(null);
						refreshAll();
					}
				});
			}
			else
			{
				ULog.e("사용자 통신사 정보가 없다.");
				checkAndBlockEmptyPhone(null, manager);
			}
		}
		else
		{
			ULog.e("TelephonyManager 획득에 실패했다.");
		}

		// The fragment is attached here. onResume and setAttendList check isAdded before touching
		// it.
		mAttendanceCheckFragment = new AttendanceCheckFragment();

		setContentFragment(mAttendanceCheckFragment);

		setOnBaseFragmentIOListener(new OnBaseFragmentIOListener()
		{

			@Override
			public void onPictureChanged()
			{
				mAttendanceCheckFragment.isAdded();
			}
		});
		mContext = this;

		getSupportActionBar().setTitle(getString(R.string.menu_check_attendance));
		setBlueTitleBarText(getString(R.string.its_today_schedule_tag));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The refresh item starts the debounced reload. The event is still passed to the
		// superclass either way.
		if ( item.getItemId() == R.id.refresh_menu_item )
		{
			refreshHome();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the registration in onResume, so remote refresh broadcasts are handled only
		// while the screen is in the foreground.
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		registerReceiver(mMessageReceiver, new IntentFilter(REFRESH_LIST_FROM_REMOTE));
		setLoadingWrapperViewVisibility(View.GONE);

		// After the fragment's other-affiliation choice (mIsSelectedAnotherSosok), one resume
		// skips the refresh. Clearing the flag makes the following resume refresh again.
		if ( mAttendanceCheckFragment != null && mAttendanceCheckFragment.isAdded() )
		{
			if ( !mAttendanceCheckFragment.mIsSelectedAnotherSosok )
			{
				refreshAll();
			}
			else
			{
				mAttendanceCheckFragment.mIsSelectedAnotherSosok = false;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys reach this logic only when the superclass handles them. For back, the first press
		// warns and starts a 2000 ms timer, and a second press before the timer fires finishes the
		// activity. Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms each
		// count as a first press, because the timer cleared the flag in between.
		if ( super.onKeyDown(keyCode, event) )
		{
			if ( keyCode == KeyEvent.KEYCODE_BACK )
			{
				if ( !mIsBackPressed )
				{
					mIsBackPressed = true;
					Toast.makeText(getContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
					say(getString(R.string.exit));
					startBackKeyTimer();
				}
				else
				{
					mIsBackPressed = false;
					finish();
				}
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		else
		{
			return false;
		}
	}

	// ************ 작업 수행 시작

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// 동작 완료 후, 블루투스 원상복귀 처리
		if ( !Setting.getInstance(getContext()).getLastBluetoothState() )
		{
			BluetoothHelper.getInstance().disableBluetoothAdapter();
		}

	}

	/**
	 * Blocks use only when both the university mobile flag and the user's carrier flag are
	 * non-empty and not "N" (case-insensitive). If either is empty or "N", the rejection flag is
	 * cleared. Example: university "Y" with user "N" means not rejected, while both "Y" means
	 * rejected and the dialog is shown.
	 */
	private void checkAndBlockEmptyPhone(ServiceState serviceState, TelephonyManager manager)
	{
		ULog.i("공 휴대폰 체크 실시");
		UniversityInformation universityInformation = UniversityInformation.getInstance(getContext());
		UserInformation userInformation = UserInformation.getInstance(getContext());
		ULog.i("단체 공휴대폰 체크상태 : " + universityInformation.getUniversityMobileOpenYn() + "  /  개인별 공휴대폰 체크상태 : " + userInformation.getCarrierCheck());
		boolean doUniversityCheck = false;
		boolean doUserCheck = false;

		if ( !TextUtils.isEmpty(universityInformation.getUniversityMobileOpenYn()) && !universityInformation.getUniversityMobileOpenYn().equalsIgnoreCase("N") )
		{
			doUniversityCheck = true;
		}

		if ( !TextUtils.isEmpty(userInformation.getCarrierCheck()) && !userInformation.getCarrierCheck().equalsIgnoreCase("N") )
		{
			doUserCheck = true;
		}

		if ( !doUniversityCheck || !doUserCheck )
		{
			// 공휴대폰 금지정책에 의해 막을 필요 없음
			mIsInServiceRejected = false;
		}
		else
		{
			mIsInServiceRejected = true;
			// 공휴대폰 금지정책에 의해 막을 필요 있음
			ULog.i("공 휴대폰 금지 정책에 의해 서비스 거절됨 " + mIsInServiceRejected);

			// The dialog detail text holds the country ISO, operator id and network name, each
			// "n/a" when empty, then a blank line. When a ServiceState was passed, the readable
			// state name follows.
			StringBuilder stringBuilder = new StringBuilder();

			if ( manager != null )
			{
				stringBuilder.append("Country : " + (!TextUtils.isEmpty(manager.getNetworkCountryIso()) ? manager.getNetworkCountryIso() : "n/a") + "\n");
				stringBuilder.append("OperatorId : " + (!TextUtils.isEmpty(manager.getNetworkOperator()) ? manager.getNetworkOperator() : "n/a") + "\n");
				stringBuilder.append("NetworkName : " + (!TextUtils.isEmpty(manager.getNetworkOperatorName()) ? manager.getNetworkOperatorName() : "n/a") + "\n");
				stringBuilder.append("\n");
			}

			if ( serviceState != null )
			{
				switch ( serviceState.getState() )
				{
					case ServiceState.STATE_IN_SERVICE:
						stringBuilder.append("IN_SERVICE");
						break;
					case ServiceState.STATE_OUT_OF_SERVICE:
						stringBuilder.append("OUT_OF_SERVICE");
						break;
					case ServiceState.STATE_EMERGENCY_ONLY:
						stringBuilder.append("EMERGENCY_ONLY");
						break;
					case ServiceState.STATE_POWER_OFF:
						stringBuilder.append("POWER_OFF");
						break;
					default:
						stringBuilder.append("UNKNOWN STATE : " + serviceState.getState());
						break;
				}
			}

			showRejectNotInServicePopupDialog(stringBuilder.toString());

		}
	}

	/**
	 * Debounced manual reload. It speaks the reload message, then forces a full day download just
	 * as onDayChanged does. During the 30 s window it only warns.
	 */
	private void refreshHome()
	{
		if ( !mIsRefreshPressed )
		{
			// 정상 처리
			mIsRefreshPressed = true;
			startRefreshTimer();
			say(getResources().getString(R.string.reload));
			Setting.getInstance(getContext()).setNeedDBUpgrade(true);
			Setting.getInstance(getContext()).setLastUpdateDate(null);
			refreshAll();
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.prevent_ddos), Toast.LENGTH_SHORT).show();
			say(getString(R.string.prevent_ddos));
		}
	}

	/**
	 * 불법 휴대폰을 사용하 자가 이용 거부
	 * 
	 * @param phoneServiceStateStr
	 */
	private void showRejectNotInServicePopupDialog(String phoneServiceStateStr)
	{
		// The dialog cannot be cancelled, and its only button finishes the activity, so a rejected
		// user cannot go back to the list. The message is the university-name formatted text plus
		// the state details. The isFinishing check and the catch keep a show on a closing activity
		// from crashing, and such failures are only logged.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.dialog_tag));
		String message = String.format(getString(R.string.error_empty_device_not_allowed), UniversityInformation.getInstance(getContext()).getUniversityName());
		String addPhoneMessage = "\n\n" + phoneServiceStateStr;
		builder.setMessage(message + addPhoneMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});

		try
		{
			if ( !isFinishing() )
			{
				builder.show();
			}
		}
		catch (Exception ex)
		{
			ULog.e("공단말 불허 팝업 예외 : " + ex.getMessage());
		}
	}

	// ************ 작업 수행 끝

	private void setAttendList()
	{
		notifyUserInfoBar();
		if ( mAttendanceCheckFragment.isAdded() )
			mAttendanceCheckFragment.setList();
		procPrevFailedAttending();
	}

	/**
	 * The presence of an "extendsData" object marks the user as a new-version user ("Y"),
	 * otherwise "N". Global notices come only from a non-empty array inside it. procUserData
	 * always runs next, so the notice dialogs and the list refresh happen at the same time.
	 */
	private void procExtendsData(JSONObject jsonObject)
	{
		ULog.e("extendsData 처리");

		JSONObject extendsData = jsonObject.optJSONObject("extendsData");

		if ( extendsData != null )
		{
			UserInformation.getInstance(getContext()).setNewUnivVersionUserYN("Y");
			// 신규사용자
			JSONArray globalNotifyArray = extendsData.optJSONArray("global_notify_value");

			if ( globalNotifyArray != null && globalNotifyArray.length() > 0 )
			{
				ULog.i("전역 공지가 있다. " + globalNotifyArray.length() + " 건");
				globalNotifyCheck(globalNotifyArray);
			}
			else
			{
				ULog.i("전역 공지가 없다.");
			}
		}
		else
		{
			// 기존 사용자
			UserInformation.getInstance(getContext()).setNewUnivVersionUserYN("N");
		}

		procUserData(jsonObject);
	}

	/**
	 * "userData" is optional. setAttendList runs whether or not it is present.
	 */
	private void procUserData(JSONObject jsonObject)
	{
		ULog.e("userData 처리");
		JSONObject userData = jsonObject.optJSONObject("userData");

		if ( userData != null )
		{
			updateUserData(userData);
		}

		setAttendList();
	}

	/**
	 * Builds one GlobalNotifyItem per array entry. An entry that is not a JSON object leaves its
	 * date fields null, so the date parse below throws and the entry is dropped. Matching notices
	 * are shown together at the end.
	 */
	private void globalNotifyCheck(JSONArray globalNotifyArray)
	{
		if ( globalNotifyArray == null )
			return;
		GlobalNotifyItem item = null;
		ArrayList<GlobalNotifyItem> globalNotifyList = new ArrayList<GlobalNotifyItem>();

		for ( int i = 0; i < globalNotifyArray.length(); i++ )
		{
			item = new GlobalNotifyItem();
			try
			{
				JSONObject jObj = globalNotifyArray.optJSONObject(i);
				if ( jObj != null )
				{
					item.globalNotifyTitle = jObj.optString("global_notify_title");
					item.globalNotifyContents = jObj.optString("global_notify_contents");
					// optInt gives 0 when the number is missing, so such a notice is compared as
					// "0" against the "no more" list.
					item.globalNotifyNo = String.valueOf(jObj.optInt("global_notify_no"));
					item.globalNotifyStartDate = jObj.optString("global_notify_start_date");
					item.globalNotifyEndDate = jObj.optString("global_notify_end_date");
				}
			}
			catch (Exception e)
			{
				ULog.e("global notify error : " + e.getMessage());
			}

			try
			{
				Calendar now = Calendar.getInstance();
				Calendar fromDate = Calendar.getInstance();
				Calendar toDate = Calendar.getInstance();
				// Start and end dates must be 14-digit yyyyMMddHHmmss strings. Any other form
				// throws ParseException, and that notice is left out.
				SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");

				// Example of the "no more" check: a stored value "3,7," becomes ",3,7,". Notice 7
				// looks for ",7," and is skipped. Notice 37 looks for ",37,", which is not
				// present, so it is shown.
				String noMoreNoticeNo = UserInformation.getInstance(getContext()).getNoMoreGlobalNotifyNo();

				now.setTime(new Date());
				fromDate.setTime(transFormat.parse(item.globalNotifyStartDate));
				toDate.setTime(transFormat.parse(item.globalNotifyEndDate));

				// A notice is shown only strictly between its start and end times, and only when
				// its number is not one of the stored comma-ended "no more" numbers. An unparsable
				// date or a null field throws and drops that notice.
				if ( fromDate.before(now) && toDate.after(now) && !("," + noMoreNoticeNo).contains("," + item.globalNotifyNo + ",") )
				{
					globalNotifyList.add(item);
				}
			}
			catch (Exception e)
			{
				ULog.e("failed to parse date");
			}

		}

		if ( globalNotifyList.size() > 0 )
		{
			showGlobalNotifies(globalNotifyList);
		}
	}

	/**
	 * Opens one dialog per notice, all created in the same loop, so they stack on screen. Each is
	 * also spoken. "No more" stores the notice number, which globalNotifyCheck then filters out on
	 * later refreshes. Close and cancel only speak.
	 */
	private void showGlobalNotifies(ArrayList<GlobalNotifyItem> globalNotifyList)
	{
		for ( int i = 0; i < globalNotifyList.size(); i++ )
		{
			say(globalNotifyList.get(i).globalNotifyTitle + " " + globalNotifyList.get(i).globalNotifyContents);
			AlertDialog.Builder alertDial = new AlertDialog.Builder(getContext());
			alertDial.setTitle(globalNotifyList.get(i).globalNotifyTitle);
			alertDial.setMessage(globalNotifyList.get(i).globalNotifyContents);
			// A per-iteration final copy, so each dialog's button stores its own notice number and
			// not the number from the last loop pass.
			final String currentNotifyNo = globalNotifyList.get(i).globalNotifyNo;
			alertDial.setPositiveButton(getString(R.string.nomore_show), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					say(getResources().getString(R.string.nomore_show));
					UserInformation.getInstance(getContext()).addNoMoreGlobalNotifyNo(currentNotifyNo);
				}
			});

			alertDial.setNegativeButton(getString(R.string.close), null);
			alertDial.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					say(getResources().getString(R.string.close));
				}
			});

			if ( !isFinishing() )
			{
				alertDial.create().show();
			}
		}
	}

	/*************************************************************************************************************************
	 * 보조 메소드
	 ************************************************************************************************************************/

	private void procPrevFailedAttending()
	{
		// checkLogDB returns null on an SQLite error, which is treated the same as no records. The
		// dialog cannot be cancelled. OK resends every record (readLog with false). Remove asks
		// again and then deletes all records without sending them (readLog with true).
		final SparseArray<String> logs = checkLogDB();

		if ( logs != null && logs.size() > 0 )
		{
			ULog.i("저장된 실패 출결 정보 발견, 처리 필요");
			say(getString(R.string.log_send_dialog_default_message));
			// 다이얼로그 => 실패 정보 처리할지 물어봄
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setTitle(getString(R.string.notification));
			alert.setMessage(getString(R.string.log_send_dialog_default_message));
			alert.setCancelable(false);
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					say(getString(R.string.ok));
					readLog(logs, false);
				}
			});
			alert.setNegativeButton(getString(R.string.remove), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					say(getString(R.string.log_send_task_failed_remove_confirm));
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(getString(R.string.dialog_tag));
					builder.setMessage(getString(R.string.log_send_task_failed_remove_confirm));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							readLog(logs, true);
							Toast.makeText(getContext(), getString(R.string.log_send_task_failed_removed), Toast.LENGTH_SHORT).show();
						}

					});
					builder.setNegativeButton(getString(R.string.cancel_btn), null);
					if ( !isFinishing() )
						builder.create().show();
				}
			});
			if ( !isFinishing() )
			{
				alert.create().show();
			}
		}
		else
		{
			ULog.i("저장된 실패 출결 정보가 없다.");
		}
		// Runs right after the dialog is shown, not after the user answers, so the completion
		// announcement does not wait for the resend.
		completeProgress();
	}

	/**
	 * Hides the loading overlay. When the fragment is attached, it speaks one sentence with the
	 * completion text, the fragment's lecture count and the current time.
	 */
	private void completeProgress()
	{
		ULog.i("프로세스완료, 사용자 로그인 토큰 존재 : " + !TextUtils.isEmpty(UserInformation.getInstance(getContext()).getToken()));

		setLoadingWrapperViewVisibility(View.GONE);
		if ( mAttendanceCheckFragment.isAdded() )
		{
			say(new StringBuilder(getResources().getString(R.string.tts_attend_proc_complete)).append(
					String.format(getResources().getString(R.string.tts_attend_proc_complete_count), String.valueOf(mAttendanceCheckFragment.getLectureCount()))).append(
					String.format(getResources().getString(R.string.tts_attend_proc_complete_time), getTimeInfo())).toString());
		}
	}

	/**
	 * Created on the UI thread in startBackKeyTimer, so it handles messages on that thread's
	 * looper. Only the 1818 message sent by startBackKeyTimer clears the back-press flag.
	 */
	private class BackKeyTimerHandler extends Handler
	{
		BackKeyTimerHandler()
		{
		}

		@Override
		public void handleMessage(Message msg)
		{
			if ( msg.what == 1818 )
			{
				mIsBackPressed = false;
			}
		}
	}

	/**
	 * Same pattern as the back-key handler. Only the 1819 message from startRefreshTimer clears
	 * the refresh-press flag.
	 */
	private class RefreshTimerHandler extends Handler
	{
		RefreshTimerHandler()
		{

		}

		@Override
		public void handleMessage(Message msg)
		{
			if ( msg.what == 1819 )
			{
				mIsRefreshPressed = false;
			}
		}
	}

	/**
	 * Every REFRESH_LIST_FROM_REMOTE broadcast received while the screen is resumed runs a full
	 * refreshAll.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshAll();

		}
	};

	/*************************************************************************************************************************
	 * 보조 메소드 끝
	 ************************************************************************************************************************/

	/*************************************************************************************************************************
	 * 타이머 체계
	 ************************************************************************************************************************/
	private void startBackKeyTimer()
	{
		// A new handler is made for each first press. Its delayed message ends the double-press
		// window after BACK_KEY_DELAY.
		BackKeyTimerHandler backKeyHandler = new BackKeyTimerHandler();
		backKeyHandler.sendEmptyMessageDelayed(1818, BACK_KEY_DELAY);
	}

	private void startRefreshTimer()
	{
		RefreshTimerHandler refreshHandler = new RefreshTimerHandler();
		refreshHandler.sendEmptyMessageDelayed(1819, REFRESH_DELAY);
	}

	/*************************************************************************************************************************
	 * 타이머 끝
	 ************************************************************************************************************************/

	/**
	 * 저장된 실패 출결 기록 반환
	 */
	private SparseArray<String> checkLogDB()
	{
		// Opens the failed-attendance database "log.sqlite" at the version in the log_db_version
		// resource. It returns the helper's id-to-encrypted-text map, or null when an
		// SQLiteException is thrown. Only that exception type is caught.
		SparseArray<String> result = null;
		try
		{
			AttendFailedLogSQLiteHelper helper = new AttendFailedLogSQLiteHelper(this, "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));
			SQLiteDatabase db = helper.getReadableDatabase();
			result = helper.selectLog(db);
			db.close();
			helper.close();
		}
		catch (SQLiteException e)
		{

		}

		return result;
	}

	/**
	 * Works in two passes. First it Base64-decodes and AES-decrypts each stored entry, then
	 * deserializes it into an AttendanceLog kept under the same log id. Second it either deletes
	 * each recovered record or resends it. Entries that fail to decrypt or deserialize are skipped
	 * and stay in the database.
	 */
	private void readLog(SparseArray<String> logs, boolean isSilentRemove)
	{
		// 로그 읽기
		if ( logs == null || logs.size() <= 0 )
			return;

		SparseArray<AttendanceLog> recoveredLectureList = new SparseArray<AttendanceLog>();
		boolean isPerformed = false;
		int key;
		for ( int i = 0; i < logs.size(); i++ )
		{
			key = logs.keyAt(i);
			// Decrypt

			String encryptedText = logs.get(key);
			// 읽기 작업을 수행한다.
			ByteArrayOutputStream baos = null;

			// The key and IV come from the byte arrays held by IntroInformation, read as UTF-8.
			// They are rebuilt for every entry from the same source.
			Key encryptKey = AESHelper.makeHashKey(new String(IntroInformation.getInstance().getIntroImage(), Charset.forName("UTF-8")));
			String iv = new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8"));

			// Guava's Base64 decoder throws IllegalArgumentException on malformed text. Nothing in
			// this loop catches it, so it leaves readLog.
			byte[] encryptedBytes = BaseEncoding.base64().decode(encryptedText);
			baos = new ByteArrayOutputStream();
			isPerformed = AESHelper.decrypt(encryptKey, iv, encryptedBytes, baos);

			if ( isPerformed )
			{
				AttendanceLog currentLecture = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				ObjectInput in;
				try
				{
					in = new ObjectInputStream(bais);
					// The continue on a null object still passes through finally, which stores
					// only non-null objects. Null and unreadable entries therefore never reach the
					// resend pass.
					currentLecture = (AttendanceLog) in.readObject();
					in.close();
					if ( currentLecture == null )
						continue;
				}
				catch (ClassNotFoundException e)
				{
				}
				catch (IOException e)
				{
				}
				finally
				{
					if ( currentLecture != null )
						recoveredLectureList.put(key, currentLecture);
				}
			}
		}

		if ( recoveredLectureList.size() > 0 )
		{
			ULog.i("실패된 항목 출석 체크 개시, 사이즈 : " + recoveredLectureList.size());
			// 실패로그 존재, 읽기 성공시 처리 및 DB에서 삭제 처리
			int logId;

			// The requests below are only queued on Volley here. The overlay is hidden again right
			// after the loop, and each response sets the loading state itself when it arrives.
			setLoadingWrapperViewVisibility(View.VISIBLE);

			for ( int i = 0; i < recoveredLectureList.size(); i++ )
			{
				try
				{
					// error_date를 기록하고 보낸다.
					logId = recoveredLectureList.keyAt(i);
					if ( recoveredLectureList.get(logId) == null )
					{
						ULog.i(i + " 번 실패 항목 항목 데이터 null, continue");
						continue;
					}
					if ( isSilentRemove )
					{
						ULog.i(i + " 번 실패 항목 항목 데이터 파기됨, continue ");
						// 제거만 진행한다.
						removeFailedAttendingData(logId);
					}
					else
					{
						// The log's own recorded date is sent as the failed date, together with
						// the request type stored in the record.
						String failedDate = recoveredLectureList.get(logId).date;
						requestFailedAttending(recoveredLectureList.get(logId),
								recoveredLectureList.get(logId).attend_request_type, "" + failedDate, logId);
					}

				}
				catch (Exception ex)
				{
					ULog.e("출석 기록 오류 : " + i + " msg : " + ex.getMessage() + " obj : " + recoveredLectureList);
				}
			}
			setLoadingWrapperViewVisibility(View.GONE);

		}
		else
		{
			ULog.i("암호화된 출석 데이터 없음");
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
	 * dialog. Any other problem finishes the activity. Both failure cases return false.
	 */
	private boolean checkPlayServices()
	{
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if ( result != ConnectionResult.SUCCESS )
		{
			if ( googleAPI.isUserResolvableError(result) )
			{
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				finish();
			}

			return false;
		}
		else
		{
			if ( result == ConnectionResult.SUCCESS )
				ULog.i("GCM 체크 성공.");
		}
		return true;
	}

	/**
	 * 전체 화면 갱신 실시
	 */
	private void refreshAll()
	{
		// Does nothing while the empty-phone rejection is active. Otherwise an authenticated user
		// gets the loading overlay and requestGetInfo. Without credentials, the stored user data
		// and last update date are cleared, so after registration the next refresh downloads the
		// day again.
		if ( mIsInServiceRejected )
		{
			ULog.e("공단말, 서비스 거부됨");
		}
		else
		{
			ULog.i("화면 갱신 개시");
			// 로그인 상태 체크
			if ( checkAuth() )
			{
				ULog.i("사용자 정보 존재");
				// 사용자 정보가 있는 상태
				setLoadingWrapperViewVisibility(View.VISIBLE);

				// 스마트 학사 조회 및 출석 통신
				requestGetInfo();
			}
			else
			{
				ULog.i("사용자 정보 없음");
				// 재인증 상태로 전환
				UserInformation.getInstance(getContext()).clearData();
				Setting.getInstance(mContext).setLastUpdateDate(null);
				say(getResources().getString(R.string.no_student_information));
				Toast.makeText(getContext(), getString(R.string.no_student_information) + "\n" + getString(R.string.certificate_warning), Toast.LENGTH_SHORT).show();
				openRegistUserActivity();
			}
		}
	}

	/**
	 * An empty message does nothing, and the loading overlay stays up. Token-invalid,
	 * incorrect-phone and duplicate-MAC codes clear the login and restart registration. Any other
	 * text, including exception messages passed from the parse steps, is looked up through
	 * CommonUtil and shown in an error dialog.
	 */
	private void errProcess(final String msg)
	{
		if ( !TextUtils.isEmpty(msg) )
		{
			if ( "error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg) || "error.api.mac_dup_check".equalsIgnoreCase(msg) )
			{
				Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(msg, getContext()), Toast.LENGTH_SHORT).show();
				say(CommonUtil.getResultMsgResFromResultString(msg, getContext()));
				tokenInvalidProc();
			}
			else
			{
				String errStr = CommonUtil.getResultMsgResFromResultString(msg, getContext());
				say(errStr);
				showAlertDialog(getString(R.string.error), errStr, false, true);
				ULog.e("통신 실패,  msg : " + msg);
			}
			setLoadingWrapperViewVisibility(View.GONE);
		}
	}

	/**
	 * 정보 조회 통신 실시
	 */
	private void requestGetInfo()
	{
		// All request data goes in the URL path as one "_"-joined string, and the POST body is
		// empty. Example: student "A1", Android id "x9", OS "10", model "M" (Base64 "TQ==",
		// URI-encoded "TQ%3D%3D"), version 5, no last date, upgrade on, locale "ko" gives
		// "A1_S_x9__10_TQ%3D%3D_5_as2__Y_ko". The empty fields show up as doubled underscores.
		ULog.i("통합 API 요청 개시");

		String hostUrl = UniversityInformation.getInstance(getContext()).getUniversityUrl();
		String studentNumber = UserInformation.getInstance(getContext()).getsNumber();
		String androidID = Setting.getInstance(getContext()).getAndroidID();
		String blankParam = "";

		String osVersion = Build.VERSION.RELEASE;
		String modelName = Build.MODEL;
		try
		{
			// NO_WRAP keeps line breaks out of the URL path, and Uri.encode escapes the "/", "+" and
			// "=" of standard Base64 there. If encoding throws, "unknown" is sent in the same position.
			modelName = Uri.encode(Base64.encodeToString(modelName.getBytes(), Base64.NO_WRAP));
		}
		catch (Exception e)
		{
			ULog.e("failed to encoding model name : " + e.getMessage());
			modelName = "unknown";
		}
		String appVersion = String.valueOf(CommonUtil.getCurrentVersionCode(getContext()));
		String callName = "as2";
		String lastUpdateDate = TextUtils.isEmpty(Setting.getInstance(getContext()).getLastUpdateDate()) ? "" : Setting.getInstance(getContext()).getLastUpdateDate();
		// Sends "Y" while the settings ask for a full database refresh, for example after
		// refreshHome or a day change.
		String needDBUpgrade = Setting.getInstance(getContext()).getNeedDBUpgrade() ? "Y" : "N";
		String userDeviceLocale = CommonUtil.getDeviceLanguage(getContext());

		String versionParam = studentNumber + "_" + "S" + "_" + androidID + "_" + blankParam + "_" + osVersion + "_" + modelName + "_" + appVersion + "_" + callName + "_" + lastUpdateDate
				+ "_" + needDBUpgrade + "_" + userDeviceLocale;

		String url = hostUrl + String.format("/sacApp2/json/%s@getInfo.json", versionParam);

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					ULog.i("responseGetInfo : " + response);

					if ( !TextUtils.isEmpty(response) )
					{
						try
						{
							JSONObject getInfoJsonObject = new JSONObject(response);
							// Result 1 continues with the version check. Result 0 shows a
							// dedicated dialog for "error.api.forged_app", passes any other value
							// to errProcess, and uses the system-error code when the value is
							// empty. Result 2 maps to data-not-found. Any other code leaves the
							// switch with no further step.
							int resultCode = getInfoJsonObject.optInt("result");
							switch ( resultCode )
							{
								case 1:
									// 성공
									ULog.d("responseGetInfo : 통신 결과 성공");

									procVersionCheck(getInfoJsonObject);
									break;
								case 0:
									String resultValue = getInfoJsonObject.optString("value");
									if ( !TextUtils.isEmpty(resultValue) )
									{
										if ( resultValue.equalsIgnoreCase("error.api.forged_app") )
										{
											showAlertDialog(getString(R.string.error), getString(R.string.error_api_forged_app), false, true);
										}
										else
										{
											errProcess(resultValue);
										}
									}
									else
									{
										errProcess("error.api.system_err");
									}
									return;
								case 2:
									errProcess("error.api.data_not_found");
									return;
							}
						}
						catch (Exception ex)
						{
							ULog.e("getInfo 알 수 없는 오류" + ex.getMessage());
							errProcess("error.api.system_err");
							return;
						}

					}
				}
				catch (Exception e)
				{
					setLoadingWrapperViewVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network-level failure posts message 4 to mInitHandler after 1000 ms, which
				// opens the ignore / retry / close dialog.
				mInitHandler.sendEmptyMessageDelayed(4, 1000);
				return;
			}
		})
		{
			@Override
			protected Map<String, String> getParams()
			{
				// The body stays empty, because requestGetInfo places every value in the URL path.
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};

		// mPolicy and mRequestQueue come from the base activity and are shared by both requests in
		// this class.
		request.setRetryPolicy(mPolicy);
		mRequestQueue.add(request);
	}

	private void procVersionCheck(JSONObject getInfoJsonObject)
	{
		// Stores the server's "key" through setIntroImage2, which requestFailedAttending later
		// uses to encrypt its memo. An empty key stops the chain through errProcess. A missing
		// object or a non-numeric version throws, and the catch turns the exception message into
		// errProcess.
		try
		{
			ULog.i("responseGetInfo : 버전체크 매번 실시.");

			JSONObject versionObject = getInfoJsonObject.optJSONObject("version");
			String cipherKey = versionObject.optString("key");

			if ( TextUtils.isEmpty(cipherKey) )
			{
				// 암호화 키 다운로드 실패
				errProcess("버전체크 암호화 키 다운로드 실패 : " + cipherKey);

				return;
			}

			IntroInformation.getInstance().setIntroImage2(cipherKey.getBytes(Charset.forName("UTF-8")));
			JSONObject essentialVersionObject = versionObject.optJSONObject("essential");

			// Example: essential 10 and latest 12. Current 9 gets the forced-update dialog, and
			// the chain stops. Current 11 gets the optional dialog, and "close" continues. Current
			// 12 or higher continues at once.
			int essentialVersion = Integer.valueOf(essentialVersionObject.optString("version"));

			JSONObject latestVersionObject = versionObject.optJSONObject("latest");
			int latestVersion = Integer.valueOf(latestVersionObject.optString("version"));

			int currentVersionCode = CommonUtil.getCurrentVersionCode(getContext());
			ULog.i("버전체크결과\n" + "필수버전 : " + essentialVersion + " 최신버전 : " + latestVersion + " 현재버전 : " + currentVersionCode);

			JSONArray beaconArray = versionObject.optJSONArray("m_beacon");
			ArrayList<TestBeaconItem> beaconArr = new ArrayList<TestBeaconItem>();
			TestBeaconItem testBeaconItem;
			JSONObject beaconObject;
			// A missing "m_beacon" array throws here and ends in errProcess. Each element becomes
			// a TestBeaconItem with its AP type, local address and MAC address, stored on
			// UniversityInformation.
			for ( int i = 0; i < beaconArray.length(); i++ )
			{
				beaconObject = beaconArray.optJSONObject(i);
				testBeaconItem = new TestBeaconItem();
				testBeaconItem.ap_type = beaconObject.optString("ap_type");
				testBeaconItem.local_address = beaconObject.optString("local_address");
				testBeaconItem.mac_address = beaconObject.optString("mac_address");
				beaconArr.add(testBeaconItem);
			}

			UniversityInformation.getInstance(getContext()).setTestBeaconArr(beaconArr);

			if ( currentVersionCode < essentialVersion )
			{
				say(getResources().getString(R.string.version_upgrade_dialog_essential_message));
				// 강제 업데이트 팝업
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(getContext());

				alt_bld.setCancelable(false);
				alt_bld.setTitle(getString(R.string.version_upgrade_dialog_essential_title));
				alt_bld.setMessage(getString(R.string.version_upgrade_dialog_essential_message));
				alt_bld.setPositiveButton(getString(R.string.version_upgrade_dialog_market_button_title), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						say(getResources().getString(R.string.version_upgrade_dialog_market_button_title));
						Intent intent = new Intent(Intent.ACTION_VIEW);

						// Opens this app's own store page through the market URI scheme, then
						// finishes, because this version may not be used.
						intent.setData(Uri.parse("market://details?id=" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});

				alt_bld.setNegativeButton(getString(R.string.version_upgrade_dialog_exit_button_title), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						say(getResources().getString(R.string.version_upgrade_dialog_exit_button_title));
						finish();
					}
				});

				mAlertDialog = alt_bld.create();
				if ( !isFinishing() )
				{
					mAlertDialog.show();
				}
			}
			// 최신버전과 현재버전 비교하여 갱신.
			else if ( currentVersionCode < latestVersion )
			{
				say(getResources().getString(R.string.version_upgrade_dialog_message));
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(getContext());

				alt_bld.setCancelable(false);
				alt_bld.setTitle(getString(R.string.version_upgrade_dialog_title));
				alt_bld.setMessage(getString(R.string.version_upgrade_dialog_message));
				// In the optional-update dialog, the store button only opens the store. The rest
				// of the chain runs only if the user taps close.
				alt_bld.setPositiveButton(getString(R.string.version_upgrade_dialog_market_button_title), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						say(getResources().getString(R.string.version_upgrade_dialog_market_button_title));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);

					}
				});

				alt_bld.setNegativeButton(getString(R.string.version_upgrade_dialog_close_button_title), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ULog.i("responseGetInfo : 버전체크 통과.. 업데이트 있으나 속행");
						say(getResources().getString(R.string.version_upgrade_dialog_close_button_title));
						procCheckAndUpdateOneDay(getInfoJsonObject);
					}

				});

				mAlertDialog = alt_bld.create();
				mAlertDialog.show();

			}
			else if ( currentVersionCode >= latestVersion )
			{
				// 신규 버전임.
				ULog.i("responseGetInfo : 버전체크 통과.. 최신버전");
				procCheckAndUpdateOneDay(getInfoJsonObject);
			}
		}
		catch (Exception ex)
		{
			errProcess(ex.getMessage());
		}
	}

	/**
	 * Downloads the day's lectures when no last update date is stored or the server sends
	 * day_download_yn "Y". The server's curr_time is saved as the new last date even if the insert
	 * fails. Both branches continue to procExtendsData, and parse exceptions go to errProcess.
	 */
	private void procCheckAndUpdateOneDay(JSONObject getInfoJsonObject)
	{
		// 업데이트 판정
		try
		{
			ULog.i("responseGetInfo : 일일 데이터 프로세스 개시..");
			// 1일치 업데이트 처리 개시

			JSONArray dayDownArray = getInfoJsonObject.optJSONArray("daydownyn");
			String lastUpdateDate = TextUtils.isEmpty(Setting.getInstance(getContext()).getLastUpdateDate()) ? "" : Setting.getInstance(getContext()).getLastUpdateDate();
			// Only the first element of "daydownyn" is read. A missing array or element throws,
			// which goes to errProcess.
			JSONObject dayDownData = dayDownArray.optJSONObject(0);
			String oneDayUpdateYn = dayDownData.optString("day_download_yn");
			String currTimeStr = dayDownData.optString("curr_time");
			if ( !TextUtils.isEmpty(currTimeStr) )
			{
				try
				{
					// Parses the server time (yyyyMMddHHmmss) and shows it as yyyy-MM-dd in the
					// title bar. A parse failure is only logged, and the title keeps its previous
					// text.
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
					Date currTime = df.parse(currTimeStr);
					df.applyPattern("yyyy-MM-dd");
					setBlueTitleBarText(new StringBuilder(getString(R.string.its_today_schedule_tag)).append(" (").append(df.format(currTime)).append(")").toString());
				}
				catch (Exception ex)
				{
					ULog.e("currTime parse failed. " + ex.getMessage());
				}
			}
			if ( TextUtils.isEmpty(lastUpdateDate) || ( !TextUtils.isEmpty(oneDayUpdateYn) && oneDayUpdateYn.equalsIgnoreCase("Y") ) )
			{
				// 일일 업데이트 처리 개시
				ULog.i("responseGetInfo : 일일 데이터 업데이트 필요..");
				mLectureInformationOneDayArray.clear();
				JSONArray daydataArray = getInfoJsonObject.optJSONArray("daydata");

				if ( daydataArray != null )
				{
					ULog.e("daydata : " + getInfoJsonObject.toString());
					for ( int i = 0; i < daydataArray.length(); i++ )
					{
						// getJSONObject throws on a non-object element, which sends the whole step
						// to errProcess.
						mLectureInformationOneDayArray.add(daydataArray.getJSONObject(i));
					}
				}
				else
				{
					ULog.e("daydata : " + getInfoJsonObject.toString());
					ULog.e("[오류] 일일치 업데이트를 받아야 함에도 데이터가 없다.");
					// 한마디로 데이터가 없다는 뜻
				}

				ULog.i("1일치 데이터 요청 통신 완료, 총 " + mLectureInformationOneDayArray.size() + "건");
				if ( insertLectureInformationDBOneDay() )
				{
					ULog.i("1일치 강좌 다운로드 성공, 최종 1일치 데이터 받은 시간 기록 : " + currTimeStr + " : " + new SimpleDateFormat("yyyy년MM월dd일 HH시mm분ss초").format(new Date()));
				}
				else
				{
					ULog.e("[오류] 1일치 강좌 다운로드 Insert 실패, 배열길이 :" + mLectureInformationOneDayArray.size());
				}

				Setting.getInstance(getContext()).setLastUpdateDate(currTimeStr); // 반드시 날짜 갱신을 포함해야 한다.
			}
			else
			{
				ULog.i("responseGetInfo : 일일 데이터 업데이트 불필요..");
			}
			// 실행 완료
			procExtendsData(getInfoJsonObject);

		}
		catch (Exception ex)
		{
			errProcess(ex.getMessage());
		}
	}

	private void openRegistUserActivity()
	{
		// Opens registration on top of a cleared stack and finishes this screen.
		Intent intent = new Intent(getContext(), RegistStudActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private boolean checkAuth()
	{
		UserInformation userInformation = UserInformation.getInstance(getContext());

		String userName = userInformation.getStudentName();
		String userToken = userInformation.getToken();
		String studentNumber = userInformation.getsNumber();

		// Authenticated means name, token and student number are all non-empty. A null value
		// counts as empty.
		return ( !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(studentNumber) );
	}

	private boolean insertLectureInformationDBOneDay()
	{
		// Deletes all day rows before inserting, so the table holds only the latest download. Any
		// exception yields false. helper.close in finally also closes a database still left open.
		LectureSQLiteHelper helper = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
		SQLiteDatabase db = null;
		boolean result = false;

		try
		{
			db = helper.getWritableDatabase();

			helper.deleteAllDayData(db);

			result = helper.insertLectureInformation(db, mLectureInformationOneDayArray, LectureSQLiteHelper.INSERT_TYPE_ONE_DAY);

			db.close();
		}
		catch (Exception e)
		{
		}
		finally
		{
			helper.close();
		}
		return result;
	}

	/**
	 * 출석 체크 실패 처리시 그결과를 서버에 기록하는 메소드
	 */
	private synchronized void requestFailedAttending(final AttendanceLog recoveredLectureItem, final int attendType, final String failedDate, final int id)
	{
		if ( recoveredLectureItem == null || attendType < 1 || TextUtils.isEmpty(failedDate) )
		{
			ULog.e("[오류] 추가 출석에 필요한 데이터를 수신받지 못했다.");
			return;
		}
		setLoadingWrapperViewVisibility(View.VISIBLE);
		final String hostURL = UniversityInformation.getInstance(getContext()).getUniversityUrl();

		StringRequest request = new StringRequest(Request.Method.POST, hostURL + "/sacApp2/attendCheck.do", new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				try
				{
					ULog.i("responseFailedAttending : " + response.toString());
					// This helper is used only by the result-2 branch, which deletes the record
					// directly instead of calling removeFailedAttendingData.
					AttendFailedLogSQLiteHelper attendFailedLogHelper = new AttendFailedLogSQLiteHelper(AttendanceCheckActivity.this.getContext(), "log.sqlite", null, Integer
							.parseInt(AttendanceCheckActivity.this.getString(R.string.log_db_version)));
					JSONObject jsonObject = new JSONObject(response);
					int resultCode = jsonObject.optInt("result");
					String value = jsonObject.optString("value");

					switch ( resultCode )
					{
						case 1: // 성공
							removeFailedAttendingData(id);
							Toast.makeText(getContext(), getString(R.string.log_send_task_success), Toast.LENGTH_SHORT).show();
							setLoadingWrapperViewVisibility(View.GONE);
							break;
						case 0: // 기록 실패
							if ( !TextUtils.isEmpty(value) )
							{
								Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(value, AttendanceCheckActivity.this.getContext()), Toast.LENGTH_SHORT)
										.show();
								if ( "error.api.tokeninvalid".equalsIgnoreCase(value) || "error.api.incorrect_phone".equalsIgnoreCase(value) )
								{
									tokenInvalidProc();
								}
								else if ( "error.api.already_processed".equalsIgnoreCase(value) || "error.api.attendance_not_time".equalsIgnoreCase(value)
										|| "error.api.middle_check_no_start".equalsIgnoreCase(value)
										|| "error.api.attend_info_is_null".equalsIgnoreCase(value) )
								{
									removeFailedAttendingData(id);
								}
								else
								{
									String errStr = CommonUtil.getResultMsgResFromResultString(value, AttendanceCheckActivity.this.getContext());
									Toast.makeText(AttendanceCheckActivity.this.getContext(), errStr, Toast.LENGTH_SHORT).show();
								}
								setLoadingWrapperViewVisibility(View.GONE);
							}
							else
							{
								ULog.e("[오류] 실패출석체크 실패 : " + jsonObject.toString() + " url : " + hostURL + "/sacApp2/attendCheck.do");
							}
							break;
						case 2:
							// 데이터 없음 실패강의목록 파기처리
							if ( !TextUtils.isEmpty(value) )
							{
								Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(value, AttendanceCheckActivity.this.getContext()), Toast.LENGTH_SHORT)
										.show();
								SQLiteDatabase db = attendFailedLogHelper.getWritableDatabase();
								attendFailedLogHelper.deleteLog(db, id);
								db.close();
							}
							setLoadingWrapperViewVisibility(View.GONE);
							break;
					}

				}
				catch (Exception e)
				{
					setLoadingWrapperViewVisibility(View.GONE);
					ULog.e("[오류] 재시도 출결 통신 실패 : " + e.getMessage());
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				ULog.e("[오류] 출석실패한 강좌 재출석 에러 응답 : " + error.toString());
				say(getString(R.string.network_error));
				return;
			}
		})
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				String mac = "";
				// The memo is the AES encryption of user id + Android id + lecture number + class
				// number. The key comes from the server key saved in procVersionCheck and the IV
				// from the intro image name. The result is hex-encoded with Guava base16, which
				// writes uppercase letters.
				String userInput = UserInformation.getInstance(getContext()).getUserID() + Setting.getInstance(getContext()).getAndroidID() + recoveredLectureItem.lecture_no
						+ recoveredLectureItem.class_no;
				try
				{
					Key encryptKey = AESHelper.makeKey(new String(IntroInformation.getInstance().getIntroImage2(), Charset.forName("UTF-8")));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					AESHelper.encrypt(encryptKey, new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8")),
							userInput.getBytes(Charset.forName("UTF-8")), baos);
					mac = BaseEncoding.base16().encode(baos.toByteArray());
					baos.close();
				}
				catch (Exception e)
				{
					mac = "1234567890abcdefghij";
				}

				params.put("lno", String.valueOf(recoveredLectureItem.lecture_no));
				params.put("token", UserInformation.getInstance(getContext()).getToken());
				params.put("cno", String.valueOf(recoveredLectureItem.class_no));
				params.put("student_no", String.valueOf(recoveredLectureItem.student_no));
				ULog.e("실패 출석 전송 student_no : " + params.get("student_no"));
				params.put("memo", mac);
				params.put("room_cd", recoveredLectureItem.room_cd);
				params.put("lecture_week", String.valueOf(recoveredLectureItem.lecture_week));
				params.put("attend_request_type", String.valueOf(attendType));
				params.put("lecture_type", String.valueOf(recoveredLectureItem.lecture_type));
				params.put("is_rooted", RootUtil.isDeviceRooted() ? "Y" : "N");
				params.put("locale", CommonUtil.getDeviceLanguage(AttendanceCheckActivity.this.getContext()));
				params.put("err_date", failedDate);
				params.put("auth_code", "");
				try
				{
					// Beacon fields are sent only when the record has an AP type. Battery life is
					// sent only for type "B", otherwise "-1". BLE-capable devices and type "B"
					// send the "40" fields, and other devices send the "30" fields. Example: type
					// "W" on a BLE phone sends battery "-1" and the 40 fields.
					if ( !TextUtils.isEmpty(recoveredLectureItem.ap_type) )
					{

						params.put("ap_type", recoveredLectureItem.ap_type == null ? "" : recoveredLectureItem.ap_type);
						params.put("local_name", recoveredLectureItem.local_name == null ? "" : recoveredLectureItem.local_name);
						params.put("rssi", recoveredLectureItem.rssi == null ? "" : recoveredLectureItem.rssi);
						params.put("tx_power", String.valueOf(recoveredLectureItem.tx_power));

						if ( !TextUtils.isEmpty(recoveredLectureItem.ap_type) && recoveredLectureItem.ap_type.equalsIgnoreCase("B") )
						{
							params.put("bc_battery_life", recoveredLectureItem.bc_battery_life == null ? "-1" : recoveredLectureItem.bc_battery_life);
						}
						else
						{
							params.put("bc_battery_life", "-1");
						}

						if ( getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || recoveredLectureItem.ap_type.equalsIgnoreCase("B") )
						{
							params.put("bc_maddr40", recoveredLectureItem.bc_maddr40 == null ? "" : recoveredLectureItem.bc_maddr40);
							params.put("bc_uuid40", recoveredLectureItem.bc_uuid40 == null ? "" : recoveredLectureItem.bc_uuid40);

							params.put("bc_major40", String.valueOf(recoveredLectureItem.bc_major40));
							params.put("bc_minor40", String.valueOf(recoveredLectureItem.bc_minor40));
						}
						else
						{
							params.put("bc_maddr30", recoveredLectureItem.bc_maddr30 == null ? "" : recoveredLectureItem.bc_maddr30);
							params.put("bc_uuid30", recoveredLectureItem.bc_uuid30 == null ? "" : recoveredLectureItem.bc_uuid30);

							params.put("bc_major30", String.valueOf(recoveredLectureItem.bc_major30));
							params.put("bc_minor30", String.valueOf(recoveredLectureItem.bc_minor30));
						}
						// Parameter errors are caught right below, so the request is still sent
						// with whatever was put in the map before the failure.
						params.put("is_correct_mac", recoveredLectureItem.isCorrectMAC);
					}

				}
				catch (Exception e)
				{
					ULog.e("[오류] 파라메터 오류 : " + e.getMessage());
				}
				return params;
			}
		};
		request.setRetryPolicy(mPolicy);
		mRequestQueue.add(request);
	}

	/**
	 * 출석 기한이 만료되었거나, 성공적으로 처리되어 DB에서 빠질 목록일 경우
	 * 
	 * @param id
	 */
	private void removeFailedAttendingData(int id)
	{
		// Deletes one log row by id. A false result from the helper shows a removal-failed toast,
		// and the row may then come back on the next refresh.
		AttendFailedLogSQLiteHelper attendFailedLogHelper = new AttendFailedLogSQLiteHelper(getContext(), "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));
		SQLiteDatabase db = attendFailedLogHelper.getWritableDatabase();
		boolean result = attendFailedLogHelper.deleteLog(db, id);
		db.close();
		if ( result )
		{
			ULog.i("실패강좌 이미 처리된 항목이라 삭제함 ID : " + id);
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.log_send_task_failed_remove_failed), Toast.LENGTH_SHORT).show();
		}
	}

	private void tokenInvalidProc()
	{
		// Clears the stored login and last update date, then starts registration in a new, cleared
		// task and finishes. This way the next successful login downloads the day again.
		ULog.i("토큰 무효 처리 실시");
		UserInformation.getInstance(mContext).clearData();
		Setting.getInstance(mContext).setLastUpdateDate(null);
		Intent intent = new Intent(mContext, RegistStudActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		setLoadingWrapperViewVisibility(View.GONE);
		finish();
	}

	public static void updateActivity(Context context)
	{
		// Lets other components ask for a refresh. The broadcast has effect only while this
		// screen's receiver is registered.
		context.sendBroadcast(new Intent(AttendanceCheckActivity.REFRESH_LIST_FROM_REMOTE));
	}

	private Handler mInitHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Message 4 comes from the info request's error listener. "Ignore" shows the locally
			// stored list without server data. "Retry" sends the info request again while the
			// overlay stays visible. "Close" finishes the activity. If the activity is already
			// finishing, it is finished without a dialog.
			if ( msg.what == 4 )
			{
				say(getString(R.string.error_cont_ignore));

				// 팝업 처리
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(getContext());

				alt_bld.setCancelable(false);
				alt_bld.setTitle(getString(R.string.dialog_tag));
				alt_bld.setMessage(getString(R.string.error_cont_ignore));
				alt_bld.setPositiveButton(getString(R.string.ignore), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						say(getString(R.string.ignore));
						setLoadingWrapperViewVisibility(View.GONE);
						setAttendList();
					}
				});

				alt_bld.setNeutralButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 재시도
						requestGetInfo();
					}
				});

				alt_bld.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						say(getString(R.string.close));
						finish();
					}
				});

				if ( !isFinishing() )
				{
					alt_bld.show();
				}
				else
				{
					finish();
				}
			}
		}
	};

}
