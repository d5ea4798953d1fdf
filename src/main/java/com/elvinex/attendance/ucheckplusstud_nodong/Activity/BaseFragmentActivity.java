/*
 * Builds the shared screen shell that the app's activities extend: a toolbar, a side drawer with
 * nine fixed menu entries, a student info bar, a live clock, a bottom bar, and a tappable user
 * photo that can be replaced and uploaded. onCreate inflates one layout, wires every view, sets up
 * the Volley queue, text-to-speech and the drawer, then fills the bars from the UserInformation
 * and UniversityInformation singletons. onResume either blocks a rooted device with a dialog that
 * closes the screen, or starts a one-second clock timer and a phone service-state listener;
 * onPause stops both, and onDestroy cancels pending requests and shuts speech down. Subclasses
 * react through two optional listener interfaces and reuse the protected helpers for dialogs,
 * progress, bar visibility, fragments and navigation.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.DrawerListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.RealPathUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.RootUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList.DrawerMenuItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList.ItemDrawerMenuItem;
import com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog.ChangePasswordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Subclasses must call super.onCreate before touching any protected view or helper, because every
 * view field and the request queue are assigned there.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /******************************************************************
     * 공통 멤버 변수
     *******************************************************************/
    protected final int SOCKET_TIMEOUT = 10000;
    /**
     * One queue per activity, created in onCreate and stopped in onDestroy; subclasses add their
     * own requests to it so that destroying the screen cancels them too.
     */
    protected RequestQueue mRequestQueue;
    /**
     * Built from SOCKET_TIMEOUT with Volley's default retry count of 1 and backoff multiplier of
     * 1, so a request waits 10000 ms, then retries once with the timeout grown by 10000 × 1 to
     * 20000 ms before the error listener runs.
     */
    protected RetryPolicy mPolicy;

    /**
     * Filled only by makeDrawerItem; the list index of each entry is the position that
     * moveToActivity switches on.
     */
    private ArrayList<DrawerMenuItem>      mDrawerItems = new ArrayList<>();
    private DrawerListAdapter              mDrawerAdapter;
    private ActionBarDrawerToggle          mActionBarDrawerToggle;
    /**
     * Optional; every place that fires it checks for null first, so a subclass that never
     * registers simply gets no callbacks.
     */
    private OnBaseFragmentEventListener    mListener;
    /**
     * Created once in onCreate and reused by every show/hide call, so only one progress dialog can
     * be visible at a time.
     */
    private ProgressDialog                 mProgressDialog;
    private PhoneStateListener             mPhoneStateListener;
    private TelephonyManager               mTelephonyManager;
    /**
     * Starts as a blank ServiceState so getServiceState can be called before the first telephony
     * callback arrives; replaced by each callback.
     */
    private ServiceState                   mServiceState         = new ServiceState();
    /**
     * Holds this activity; getContext returns it, so any getContext call made before it is
     * assigned in onCreate gets null.
     */
    private Context                        mContext;
    /**
     * Non-null only while the clock runs, from setStartTimer until setCancelTimer.
     */
    private Timer                          mTimer;

    /**
     * Fired only after a photo upload the server accepts, once the new picture has been stored
     * locally.
     */
    private OnBaseFragmentIOListener       mIOListener;

    /***************************
     * 콜백설정
     ****************************/
    protected void setOnBaseFragmentEventListener(OnBaseFragmentEventListener listener) {
        // Replaces any earlier listener; only one event listener is kept.
        mListener = listener;
    }

    protected void setOnBaseFragmentIOListener(OnBaseFragmentIOListener listener) {
        mIOListener = listener;
    }

    /**
     * onDrawerItemSelect fires after moveToActivity has already acted on the tap; onDayChanged and
     * onPhoneServiceStateChange come from the clock handler and the telephony listener while the
     * screen is resumed.
     */
    public interface OnBaseFragmentEventListener {
        void onDrawerItemSelect(int position, int type, DrawerMenuItem drawerMenuItem);
        void onDayChanged();
        void onPhoneServiceStateChange(ServiceState serviceState, TelephonyManager telephonyManager);
    }

    /**
     * Lets a subclass refresh its own copy of the user picture after the stored base64 image has
     * changed.
     */
    public interface OnBaseFragmentIOListener {
        void onPictureChanged();
    }





    /******************************************************************
     * 생성자 / 라이프사이클
     *******************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: the layout must exist before findViewById,
        // mContext before anything that calls getContext, and the support action bar before
        // getSupportActionBar.
        super.onCreate(savedInstanceState);

        // While this screen is in front, the hardware volume keys adjust the ringer stream.
        this.setVolumeControlStream(AudioManager.STREAM_RING);

        // Lets vector drawables be used through resource references inside other drawables on
        // older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.base_fragment_activity);

        // Must come before initTTS and the request queue, since both read getContext, which
        // returns this field.
        mContext = this;
        initTTS();
        // Runs before the Volley queue is created, so the requests it sends use the updated
        // security provider when the install succeeds.
        tlsEnable();

        mRequestQueue = Volley.newRequestQueue(getContext());
        mPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Each lookup relies on setContentView above; a missing id returns null and fails at the
        // first use of that field.
        mToolBar = (Toolbar)findViewById(R.id.main_toolbar);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerRecyclerLv = (RecyclerView)findViewById(R.id.drawer_recycler_list);
        mMainFrameLayout = (FrameLayout)findViewById(R.id.main_container);
        mBottomBarRowRL = (RelativeLayout)findViewById(R.id.bottom_bar_row_rl);
        mLoadingWrapperRL = (RelativeLayout)findViewById(R.id.base_loading_wrapper_rl);
        mStudentInfoBarLL = (LinearLayout)findViewById(R.id.student_info_bar_ll);
        mContactsVersionBlockLL = (LinearLayout)findViewById(R.id.cont_version_block_ll);
        mUserInfoContainerLL = (LinearLayout)findViewById(R.id.user_info_container_ll);
        mBottomHomeBtnIv = (ImageView)findViewById(R.id.bottom_bar_home_btn_iv);
        mBottomSettingBtnIv = (ImageView)findViewById(R.id.bottom_bar_setting_btn_iv);
        mUnivLogoIv = (ImageView)findViewById(R.id.univ_logo_iv);
        mUserPictureIv = (ImageView)findViewById(R.id.bar_user_picture_iv);
        mUserSosokInfoTv = (TextView)findViewById(R.id.bar_user_sosok_info_tv);
        mUserNameInfoTv = (TextView)findViewById(R.id.bar_user_name_info_tv);
        mBottomTextTv = (TextView)findViewById(R.id.bottom_bar_text_tv);
        mUserNameTv = (TextView)findViewById(R.id.student_name_tv);
        mUserSnumberTv = (TextView)findViewById(R.id.student_number_tv);
        mDayOfWeekTv = (TextView)findViewById(R.id.dayofweek_tv);
        mTimeTv = (TextView)findViewById(R.id.time_tv);
        mWeekTv = (TextView)findViewById(R.id.week_tv);
        mDayOfMonthTv = (TextView)findViewById(R.id.dayofmonth_tv);
        mBlueTitleBar = (TextView)findViewById(R.id.blue_title_bar_tv);
        mVersionTextTv = (TextView)findViewById(R.id.version_text_tv);
        mContactsTv = (TextView)findViewById(R.id.cont_name_tv);

        // Built here once; showProgressDialog and hideProgressDialog only change its text and
        // visibility.
        mProgressDialog = new ProgressDialog(getContext());

        // Makes the toolbar the action bar, which is what the later getSupportActionBar calls
        // modify.
        setSupportActionBar(mToolBar);

        // Subclasses may hide the bar again after super.onCreate.
        setStudentInfoBarVisibility(View.VISIBLE);

        // A tap asks for confirmation first; only the positive button opens the image picker, and
        // cancel leaves the photo untouched.
        mUserPictureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_tag));
                builder.setMessage(getString(R.string.change_user_picture_confirm_tag));
                builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPicturePicker();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), null);
                builder.show();
            }
        });

        // 로딩 중 아래 뷰로 터치가 전달되지 않도록 클릭을 소비
        mLoadingWrapperRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        /* 기본 세팅 */
        mVersionTextTv.setText(CommonUtil.getVersionString(getContext()));

        // On API 21 and up the back arrow is loaded through Resources with no theme; older
        // versions go through the AppCompat drawable manager so the vector resource can still be
        // inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material, null));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.abc_ic_ab_back_material));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both string arguments are accessibility descriptions for the open and close actions; the
        // same resource is used for both.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        // The listener added later in bindEvent is registered alongside this one, so both receive
        // drawer events.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);

        // Fills the drawer list, the contact label and the user bars before bindEvent attaches the
        // click handlers.
        updateDrawerData();

        /* 이벤트 바인드 */
        bindEvent();
    }

    /**
     * Request code matched in onActivityResult to recognise the picker's reply.
     */
    public static final int PICK_NEW_IMAGE = 2;
    /**
     * Set when the picker is launched and read by notifyUserData, which then skips reloading the
     * stored picture once and clears the flag, so the preview shown by Glide is not overwritten.
     */
    private boolean hasChangePhoto;

    private void openPicturePicker() {
        // Asks for any image MIME type through ACTION_GET_CONTENT, so any app that can hand back
        // an image content URI can answer.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Set before the chooser opens, so the next notifyUserData call keeps the current image
        // view as it is.
        hasChangePhoto = true;

        // The chooser forces an app list even when a default handler exists; its reply arrives in
        // onActivityResult with PICK_NEW_IMAGE.
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_NEW_IMAGE);
    }

    /**
     * Shows the chosen image at once, then asks whether to upload it; the drawable captured
     * beforehand is what every refusal or failure path puts back.
     */
    private void setUserPictureIntoImageView(Uri uri, final String realPath) {
        ULog.i("얻은 이미지 경로 : "+ uri.toString());
        // Captured before Glide replaces the image, so the cancel button and the server's
        // rejection cases can restore it.
        final Drawable tempDrawable = mUserPictureIv.getDrawable();

        // Glide loads asynchronously from the content URI, so the preview may appear slightly
        // after the dialog does.
        Glide.with(getContext())
                .load(uri)
                .into(mUserPictureIv);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tag));
        builder.setMessage(getString(R.string.change_user_picture_send_tag));
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //서버에 요청
                requestChangePhoto(UniversityInformation.getInstance(getContext()).getUniversityUrl(), realPath, tempDrawable);
            }
        });
        // Declining puts the previous drawable back, so the view shows the old picture again
        // without contacting the server.
        builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //복구
                mUserPictureIv.setImageDrawable(tempDrawable);
            }
        });
        builder.show();
    }

    /**
     * Accepts the picker reply only when an intent came back; the content URI is then converted to
     * a file path, because the upload reads the file from disk.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PICK_NEW_IMAGE && data != null) {
            // If RealPathUtil cannot resolve a path, the empty result stops the flow and only a
            // log line is written; the image view is not changed.
            String realPath = RealPathUtil.getRealPath(getContext(), data.getData());
            if(!TextUtils.isEmpty(realPath)) {
                ULog.e("얻은 파일 경로 : " + realPath);
                setUserPictureIntoImageView(data.getData(), realPath);
            } else {
                ULog.e("REAL_PATH : "+realPath +" / 경로를 얻을 수 없었습니다.");
            }
        }
    }

    /**
     * Aligns the drawer toggle's icon with the drawer's open or closed state once the activity's
     * state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarDrawerToggle.syncState();
    }

    /**
     * Passes configuration changes, such as rotation, on to the toggle so its icon stays in step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true with no items inflated, so the options menu exists but is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap by opening or closing the drawer; every other
        // item goes to the default handling.
        if(mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes an open drawer before anything else; only with the drawer closed does the
        // default back behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);

            } else {
                return super.onKeyDown(keyCode, event);
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // The hardware menu key toggles the drawer: opens it when closed, closes it when open.
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }

        }
        // Reached after the drawer was closed by back or toggled by menu, and for any other key;
        // the value reports the event as not consumed.
        return false;
    }

    @Override
    protected void onPause() {
        // The clock and the telephony listener are stopped before super.onPause so no tick or
        // callback lands on a paused screen; onResume restarts both.
        setCancelTimer();
        unbindPhoneStateListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On a rooted device the clock, phone listener and GPS check are never started, and the
        // only way out of the dialog closes this screen.
        if(RootUtil.isDeviceRooted()) {
            ULog.i("루팅된 단말기 발견.");

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Not cancelable, so back or an outside tap cannot dismiss it and the screen stays
            // blocked until the user confirms.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.dialog_tag));
            builder.setMessage(getString(R.string.device_is_rooted_error));
            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // Skips the dialog when the activity is already finishing, since showing a window for
            // a finishing activity can fail.
            if(!isFinishing()) {
                builder.show();
            }
        } else {
            ULog.i("루팅된 단말기가 아니거나 루팅된 단말기일 경우라도 허용된 상태");

            /* 타이머 동작시킴 */
            setStartTimer();

            /* 폰 상태 리스너 바인딩 */
            ULog.i("폰 상태 리스너 바인딩");
            // A new listener is created and registered on every resume, matching the unbind in
            // onPause.
            bindPhoneStateListener();

            // Runs only on API 23 and up; the check writes a log line and changes nothing else.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkGPSStatus();
            }
        }
    }

    /******************************************************************
     * 공통 메서드
     *******************************************************************/
    /**
     * 드로우어 데이터 업데이트
     */
    protected void updateDrawerData() {
        // Sets the contact label, rebuilds the drawer entries and refreshes the top bar;
        // subclasses can call it again after user or university data changes.
        UniversityInformation univInfo = UniversityInformation.getInstance(getContext());
        // Treats both an empty value and the literal text "null" as no contact; the label set
        // afterwards is the same contact_number string whichever branch runs.
        if(!TextUtils.isEmpty(univInfo.getUniversityContacts()) && !univInfo.getUniversityContacts().equalsIgnoreCase("null")) {
            if(univInfo.getUniversityContacts().contains("-")) {
                //일반 폰번호
                mContactsTv.setText(getString(R.string.contact_number));

            } else {
                //숫자로된 인터넷 폰번호
                if(TextUtils.isDigitsOnly(univInfo.getUniversityContacts())) {
                    mContactsTv.setText(getString(R.string.contact_number));
                } else {
                    //형식에 관계없이 아래로 지정
                    mContactsTv.setText(getString(R.string.contact_number));
                }
            }
        } else {
            mContactsTv.setText(getString(R.string.contact_number));
        }
        // The handler does nothing, but registering it makes the block clickable, so taps on it
        // are consumed there.
        mContactsVersionBlockLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        });

        // makeDrawerItem also refreshes the drawer's user photo and department; notifyUserInfoBar
        // then fills the name, student number, university name and clock.
        makeDrawerItem();
        notifyUserInfoBar();
    }

    /**
     * JSONObject 유저 데이터로 유저 데이터 설정
     * @param o
     */
    protected void updateUserData(JSONObject o) {
        // optString returns an empty string for a missing key, so an absent field stores "" rather
        // than failing.
        ULog.e("메뉴의 사용자 값들이 초기화되었다.");
        UserInformation.getInstance(getContext()).setUserDeptCd(o.optString("dept_cd"));
        UserInformation.getInstance(getContext()).setUserDeptNm(o.optString("dept_nm"));
        // Stored exactly as received; notifyUserData later decodes it with Base64.DEFAULT, so it
        // must be plain base64 without a data-URI prefix.
        UserInformation.getInstance(getContext()).setUserBitmapBase64(o.optString("account_photo"));

        // If a photo pick has just set hasChangePhoto, this refresh keeps the displayed image and
        // clears the flag.
        notifyUserData();
    }

    /**
     * 프로그레스 보여주도록
     * (닫고 보여줌..)
     * @param title
     * @param message
     */
    protected void showProgressDialog(String title, String message) {
        // Dismisses any visible dialog first, so a second call replaces the title and message
        // instead of stacking dialogs.
        hideProgressDialog();
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * 프로그레스 닫아줌
     */
    protected void hideProgressDialog() {
        // Safe to call when nothing is shown; the check keeps dismiss from running on a hidden
        // dialog.
        if(mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Hides the home arrow and locks the drawer closed, so neither the toolbar nor a swipe can
     * open it; the menu key in onKeyDown still calls openDrawer directly.
     */
    protected void setDisableDrawer() {
        if(mDrawerLayout != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ULog.i("LISTEN_SERVICE_STATE 리스너 해제");
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /******************************************************************
     * 유저 사진 변경
     *******************************************************************/
    private void requestChangePhoto(String host, final String photoRealPath, final Drawable tempDrawable) {
        // The progress dialog stays up until one of the response or error paths hides it.
        showProgressDialog(getString(R.string.dialog_tag), getString(R.string.loading));

        // Posts the form built in getParams to the university host read from
        // UniversityInformation; the listener interprets the reply's result field.
        StringRequest req = new StringRequest(Request.Method.POST, host+"/sacApp2/changePhoto.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ULog.i("requestChangePhoto : "+response);
                    JSONObject o = new JSONObject(response);
                    // optInt yields 0 when "result" is missing or not a number, so such replies
                    // take the same path as an explicit 0.
                    int result = o.optInt("result");
                    String resultMsgCde = o.optString("result_msg_cd");
                    String msg;

                    // 0 and 2 are handled identically: speak and toast the server message, then
                    // restore the old picture; any other value only hides the progress dialog.
                    switch (result) {
                        case 0:
                            // result_msg_cd is mapped to a localized message by CommonUtil; when
                            // it is empty, the no_data string is spoken and shown instead.
                            if(!TextUtils.isEmpty(resultMsgCde)) {
                                msg = CommonUtil.getResultMsgResFromResultString(resultMsgCde, getContext());
                                say(msg);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            // Puts back the drawable captured before the preview, undoing the
                            // Glide preview because the server did not accept the photo.
                            mUserPictureIv.setImageDrawable(tempDrawable);
                            break;

                        // Accepted: the toast appears first, then the picture is saved locally,
                        // then the same message is spoken.
                        case 1:
                            msg = getString(R.string.change_user_picture_has_been_changed);
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                            // 변경된 사진을 로컬 유저 정보에도 base64로 저장
                            File photoFile = new File(photoRealPath);
                            // If the file has vanished since the upload, nothing is stored
                            // locally, but the image view still shows the preview.
                            if(photoFile.exists()) {
                                String extension[] = new String[] {"png", "jpg", "jpeg", "gif", "bmp"};
                                for(int i=0; i<extension.length; i++) {
                                    // A substring test on the lowercased name, checked in list
                                    // order; for example "IMG.JPEG" becomes "img.jpeg", misses
                                    // "png" and "jpg", and matches "jpeg".
                                    if(photoFile.getName().toLowerCase().lastIndexOf(extension[i]) != -1) {
                                        // 파일을 등록한다.
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // A sample size of 1 decodes at full resolution; the size
                                        // reduction is left to getResizedBitmap.
                                        options.inSampleSize = 1;
                                        Bitmap tempOrigin = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

                                        // Only width greater than height counts as landscape:
                                        // 800×600 gives true, while 600×800 and a square 600×600
                                        // give false.
                                        boolean isLandscape = true;
                                        if(tempOrigin.getWidth() <= tempOrigin.getHeight()) {
                                            isLandscape = false;
                                        }
                                        // The same resizing as in getParams, so the locally stored
                                        // picture matches what was uploaded.
                                        Bitmap tempReized = CommonUtil.getResizedBitmap(tempOrigin, 450, isLandscape);
                                        byte[] tempByte = CommonUtil.bitmapToByteArray(tempReized);
                                        // Stored without the data-URI prefix used in the upload;
                                        // Base64.DEFAULT wraps the output in lines, which the
                                        // DEFAULT decode in notifyUserData accepts.
                                        UserInformation.getInstance(getContext()).setUserBitmapBase64(Base64.encodeToString(tempByte, Base64.DEFAULT));

                                        // Fired only when an image was actually stored, so a
                                        // listener never sees an unchanged picture.
                                        if(mIOListener != null) {
                                            mIOListener.onPictureChanged();
                                        }
                                        // Stops at the first matching extension, so the image is
                                        // decoded and saved once.
                                        break;
                                    }
                                }
                            }

                            say(msg);
                            break;

                        case 2:
                            if(!TextUtils.isEmpty(resultMsgCde)) {
                                msg = CommonUtil.getResultMsgResFromResultString(resultMsgCde, getContext());
                                say(msg);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            mUserPictureIv.setImageDrawable(tempDrawable);
                            break;
                    }

                } catch(Exception e) {
                    // Any exception while parsing or handling the reply, including a non-JSON
                    // body, is reported with the same network-error dialog as a failed request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.failed)).setMessage(getString(R.string.network_error))
                            .setPositiveButton(getString(R.string.ok), null);
                    builder.show();
                } finally {
                    // Runs on every path through the parser, including the exception branch, so
                    // the progress dialog never stays open after a reply.
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Hidden before the error is spoken and shown, so the failure dialog is not
                // stacked under the progress dialog.
                hideProgressDialog();

                say(getString(R.string.network_error));
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.failed)).setMessage(getString(R.string.network_error))
                        .setPositiveButton(getString(R.string.ok), null);
                builder.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Builds the form body: token, locale, the base64 image and the file name.
                Map<String, String> params = new HashMap<String, String>();
                String converted64 = "";

                // Read when the request is prepared rather than when requestChangePhoto is called,
                // so it uses whatever token is stored at that moment.
                String token = UserInformation.getInstance(getContext()).getToken();

                params.put("token", token);
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                // Resolved again from the same path as in onResponse; the path comes from
                // RealPathUtil in onActivityResult.
                File photoFile = new File(photoRealPath);
                if(photoFile.exists()) {
                    // 파일 경로를 이용하여 mime type을 반환한다.
                    String[] extension = new String[] {"png", "jpg", "jpeg", "gif", "bmp"};
                    String mimeType = CommonUtil.getMimeType(getContext(), Uri.fromFile(photoFile));
                    StringBuilder sb = new StringBuilder();
                    // Forms a data-URI style prefix from the MIME type; the Java literal "\\;"
                    // puts a backslash before the semicolon, so for image/png the prefix reads
                    // data:image/png\;base64, .
                    sb.append("data:").append(mimeType).append("\\;").append("base64,");
                    String dataPrefix = sb.toString();

                    // 파일 유효성 체크
                    for(int i=0; i<extension.length; i++) {
                        // Same substring test as in onResponse; a name with no listed extension
                        // leaves converted64 empty.
                        if(photoFile.getName().toLowerCase().lastIndexOf(extension[i]) != -1) {

                            ULog.e("이미지 파일 발견, 필요하다면 리사이즈한다.");
                            // 파일을 등록한다.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            Bitmap tempOrigin = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

                            boolean isLandscape = true;
                            if(tempOrigin.getWidth() <= tempOrigin.getHeight()) {
                                isLandscape = false;
                            }
                            Bitmap tempReized = CommonUtil.getResizedBitmap(tempOrigin, 450, isLandscape);
                            byte[] tempByte = CommonUtil.bitmapToByteArray(tempReized);
                            // Prefix plus base64 of the resized bytes; the bytes are encoded again
                            // on the next line only for the log.
                            converted64 = dataPrefix + Base64.encodeToString(tempByte, Base64.DEFAULT);

                            ULog.e("이미지 base64 : "+Base64.encodeToString(tempByte, Base64.DEFAULT));
                            break;
                        }
                    }

                } else {
                    ULog.e("이미지 파일이 존재하지 않음");
                }

                // An empty image is only logged; the request is still sent with account_photo as
                // an empty string.
                if(TextUtils.isEmpty(converted64)) {
                    ULog.e("이미지 파일을 읽지 못했습니다.");
                }
                params.put("account_photo", converted64);
                // The file name is sent even when the file does not exist, since the File object
                // only wraps the path.
                params.put("account_photo_name", photoFile.getName());

                return params;
            }

            // Returns Volley's default headers unchanged; the token travels in the form body, not
            // a header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        // Applies the shared 10000 ms policy with one retry, so a slow server can keep the
        // progress dialog up for two attempts.
        req.setRetryPolicy(mPolicy);
        // Volley runs the request off the main thread and delivers the reply or error to the
        // listeners on the main thread.
        mRequestQueue.add(req);
    }

    /******************************************************************
     * 공통 감시 및 이벤트 바인드
     *******************************************************************/

    /**
     * GPS 위치 권한 체크
     */
    private void checkGPSStatus() {
        // Runs only where CommonUtil reports a device with a GPS issue; with both GPS and network
        // providers off it writes a log line, and nothing is shown to the user.
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (CommonUtil.checkDeviceHasGPSIssue()) {
            if ( !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )  {
                ULog.e("GPS가 꺼져있습니다.");
            }
        }
    }

    /**
     * button bind
     */
    private void bindEvent() {

        // Both bottom buttons use SINGLE_TOP and CLEAR_TOP, so an existing instance of the target
        // screen is brought forward and the screens above it in the back stack are closed instead
        // of stacking new copies.
        mBottomHomeBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AttendanceCheckActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // Must follow startActivity to replace the default animation for this switch: the
                // new screen fades in while this one holds.
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        mBottomSettingBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), UserSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        // Only onDrawerOpened does anything: it speaks the menu-open prompt, which say skips when
        // voice is turned off in Setting.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                say(getResources().getString(R.string.tts_open_menu_drawer));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Speaks the clock text currently shown, joined the same way getTimeInfo builds it, e.g.
        // "yyyy-MM-dd" text then a space then "(HH:mm:ss)".
        mUserInfoContainerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = mDayOfMonthTv.getText().toString() + " " + mTimeTv.getText().toString();
                say(message);
            }
        });

    }

    /**
     * 현재 날짜와 시간을 문자열로 리턴해줌
     * @return
     */
    protected String getTimeInfo() {
        // Reads the text views rather than the clock, so the value is as fresh as the last timer
        // tick or notifyUserInfoBar call.
        return mDayOfMonthTv.getText().toString() + " " + mTimeTv.getText().toString();
    }

    /**
     * 타이머 릴리즈
     */
    private void setCancelTimer() {
        // Timer.cancel discards any scheduled ticks; clearing the field lets setStartTimer create
        // a fresh timer, since a cancelled Timer cannot be scheduled again.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 타이머 시작
     */
    private void setStartTimer() {
        //timer
        setCancelTimer();

        // The no-argument Handler binds to the looper of the calling thread; setStartTimer runs
        // from onResume on the main thread, so handleMessage may update views.
        final Handler timerUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A single Date feeds both strings, so the day and the time always come from the
                // same moment.
                Date date = new Date();
                String strDay = new SimpleDateFormat("yyyy-MM-dd").format(date);
                String strTime = new SimpleDateFormat("(HH:mm:ss)").format(date);

                // The old date text is compared before it is overwritten; at the first tick after
                // midnight the view still holds the previous day, so onDayChanged fires once and
                // the next tick sees equal text.
                if(!mDayOfMonthTv.getText().toString().equalsIgnoreCase(strDay) && mListener != null) {
                    mListener.onDayChanged();
                }

                mDayOfMonthTv.setText(strDay);
                mTimeTv.setText(strTime);
            }
        };

        // A zero delay makes the first tick immediate, then one tick every 1000 ms at a fixed
        // rate.
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread and only sends an empty message; all view
                // work happens in the handler on the main thread.
                timerUIHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }




    /******************************************************************
     * 공통 멤버 메서드
     *******************************************************************/
    /**
     * 드로어 요소 세팅
     */
    private void makeDrawerItem() {
        // Rebuilding starts from an empty list, so repeated calls of updateDrawerData do not
        // duplicate entries.
        if(mDrawerItems != null) {
            mDrawerItems.clear();
        }

       // Set each time the drawer is rebuilt, so the header always shows the same bundled logo.
       mUnivLogoIv.setImageResource(R.drawable.logo_h);

        // List order fixes the position numbers used in moveToActivity: 0 attendance, 1 timetable,
        // 2 homepage, 3 notice, 4 password, 5 setting, 6 kakao, 7 RSSI, 8 logout.
        ItemDrawerMenuItem attendanceItem = new ItemDrawerMenuItem();
        // Every entry uses ITEM_ROW_TYPE, which is the only type moveToActivity reacts to.
        attendanceItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        attendanceItem.itemName = getString(R.string.menu_check_attendance);

        ItemDrawerMenuItem timeTableItem = new ItemDrawerMenuItem();
        timeTableItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        timeTableItem.itemName = getString(R.string.menu_viewing_and_time_table);

        ItemDrawerMenuItem homepageItem = new ItemDrawerMenuItem();
        homepageItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        homepageItem.itemName = getString(R.string.menu_homepage);

        ItemDrawerMenuItem noticeItem = new ItemDrawerMenuItem();
        noticeItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        noticeItem.itemName = getString(R.string.menu_notice);

        ItemDrawerMenuItem passwordItem = new ItemDrawerMenuItem();
        passwordItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        passwordItem.itemName = getString(R.string.menu_change_password);

        ItemDrawerMenuItem settingItem = new ItemDrawerMenuItem();
        settingItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        settingItem.itemName = getString(R.string.menu_setting);

        ItemDrawerMenuItem kakaoItem = new ItemDrawerMenuItem();
        kakaoItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        kakaoItem.itemName = getString(R.string.menu_kakao);

        //RSSI
        ItemDrawerMenuItem rssiItem = new ItemDrawerMenuItem();
        rssiItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        rssiItem.itemName = getString(R.string.menu_checkrssi);

        ItemDrawerMenuItem logoutItem = new ItemDrawerMenuItem();
        logoutItem.type = DrawerListAdapter.ITEM_ROW_TYPE;
        logoutItem.itemName = getString(R.string.menu_logout);

        /* 여기 순서를 고칠꺼면 moveToActivity() 여기도 고쳐야함 */
        mDrawerItems.add(attendanceItem);
        mDrawerItems.add(timeTableItem);
        mDrawerItems.add(homepageItem);
        mDrawerItems.add(noticeItem);
        mDrawerItems.add(passwordItem);
        mDrawerItems.add(settingItem);
        mDrawerItems.add(kakaoItem);
        mDrawerItems.add(rssiItem);
        mDrawerItems.add(logoutItem);

        // A new adapter is created on every rebuild and replaces the previous one in the list
        // view.
        mDrawerAdapter = new DrawerListAdapter(mDrawerItems, this);
        // Uses the application context for the layout manager; the adapter gets this activity.
        mDrawerRecyclerLv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mDrawerRecyclerLv.setItemAnimator(new DefaultItemAnimator());
        mDrawerRecyclerLv.setAdapter(mDrawerAdapter);

        // Registered on the new adapter; a tap closes the drawer, runs the built-in navigation,
        // and only then tells the subclass listener.
        mDrawerAdapter.setOnDrawerListEventListener(new DrawerListAdapter.OnDrawerListEventListener() {
            @Override
            public void onListItemSelected(int position, int type, DrawerMenuItem drawerMenuItem) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                moveToActivity(position, type);

                if (mListener != null) {
                    mListener.onDrawerItemSelect(position, type, drawerMenuItem);
                }
            }
        });

        // Also refreshes the drawer's department, name and photo, so each drawer rebuild shows
        // current user data.
        notifyUserData();
    }

    private void notifyUserData() {
        ULog.e("사용자 데이터 갱신!");
        // Reads department, name and photo from the UserInformation singleton and writes them into
        // the drawer header.
        UserInformation userInfo = UserInformation.getInstance(getContext());
        String deptCd = userInfo.getUserDeptCd();
        String deptNm = userInfo.getUserDeptNm();
        String userPhotoBase64 = userInfo.getUserBitmapBase64();

        // Shows the name followed by the code in parentheses, for example name "Math" and code
        // "M01" become "Math(M01)"; empty values leave "()".
        mUserSosokInfoTv.setText(deptNm+"("+deptCd+")");
        mUserNameInfoTv.setText(UserInformation.getInstance(getContext()).getStudentName());

        // 방금 사진을 바꾼 경우에는 이미 표시된 사진을 유지
        if(!hasChangePhoto) {
            // An empty stored string shows the bundled placeholder picture instead of decoding.
            if (!TextUtils.isEmpty(userPhotoBase64)) {
                try {
                    // Base64.decode throws on malformed input, which the catch below turns into a
                    // toast carrying the exception message.
                    byte[] byteUserPicture = Base64.decode(userPhotoBase64, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, and
                    // setImageBitmap(null) then leaves the view blank.
                    Bitmap userPicture = BitmapFactory.decodeByteArray(byteUserPicture, 0, byteUserPicture.length);
                    mUserPictureIv.setImageBitmap(userPicture);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                mUserPictureIv.setImageResource(R.drawable.emptyuser);
            }
        } else {
            // Clears the flag so only the single refresh right after a photo pick is skipped.
            hasChangePhoto = false;
        }
    }

    /**
     * 로딩 프로그레스 보이기 설정
     * @param visib
     */
    protected void setLoadingWrapperViewVisibility(int visib) {
        // Subclasses use it to show or hide the full-screen loading overlay, which swallows taps
        // while visible.
        mLoadingWrapperRL.setVisibility(visib);
    }

    /**
     * 학생 정보 바와 블루 타이틀 바 보이기 설정
     * @param visib
     */
    protected void setStudentInfoBarVisibility(int visib) {
        // Values other than the three View visibility constants are ignored, so an invalid
        // argument leaves both views unchanged.
        if(visib == View.VISIBLE || visib == View.INVISIBLE || visib == View.GONE) {
            mStudentInfoBarLL.setVisibility(visib);
            mBlueTitleBar.setVisibility(visib);
        }
    }

    /**
     * 바텀바 보이기 설정
     * @param visib
     */
    protected void setBottomBarVisibility(int visib) {
        // Same filtering as setStudentInfoBarVisibility, applied to the bottom bar only.
        if(visib == View.VISIBLE || visib == View.INVISIBLE || visib == View.GONE) {
            //바텀
            mBottomBarRowRL.setVisibility(visib);
        }
    }

    /**
     * 블루 타이틀바 텍스트 설정
     * @param text
     */
    protected void setBlueTitleBarText(String text) {
        // Null and empty text both clear the title.
        mBlueTitleBar.setText(!TextUtils.isEmpty(text) ? text : "");
    }

    /**
     * 다이얼로그 보이기
     * @param title
     * @param message
     * @param isCancelable
     * @param isKill
     */
    protected void showAlertDialog(String title, String message, boolean isCancelable, final boolean isKill) {
        //에러 다이얼로그 표시
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // isCancelable controls back-button and outside-tap dismissal; only the confirm button can
        // finish the activity when isKill is true.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With isKill true, confirming closes this activity; with false, the button only
                // dismisses the dialog.
                if(isKill) {
                    finish();
                }
            }
        });

        // Skipped when finishing, and any failure to attach the window is logged instead of
        // crashing.
        try {
            if(!isFinishing())
                builder.create().show();
        } catch(Exception e) {
            ULog.e("[오류] 다이얼로그를 표시할 수 없습니다 : " + e.getMessage());
        }
    }

    /**
     * type에 따른 화면이동
     * @param position
     * @param type
     */
    protected void moveToActivity(int position, int type) {
        // Acts only on ITEM_ROW_TYPE taps; password and logout show their own dialogs and return
        // early, and every other matching position prepares an intent for the shared launch at the
        // end.
        Intent intent = null;

        // Only ITEM_ROW_TYPE items lead anywhere; any other type does nothing.
        if (type == DrawerListAdapter.ITEM_ROW_TYPE) {

            // Positions follow the list order built in makeDrawerItem; a position outside 0 to 8
            // leaves intent null and nothing happens.
            if(position == 0) {
                //출석체크
                intent = new Intent(getContext(), AttendanceCheckActivity.class);

            } else if(position == 1) {
                //수강과목 및 시간표
                intent = new Intent(getContext(), TimeTableActivity.class);

            } else if(position == 2) {
                //홈페이지
                intent = new Intent(getContext(), SitinWebViewActivity.class);

            } else if(position == 3) {
                //공지
                intent = new Intent(getContext(), NoticeManageActivity.class);

            } else if(position == 4) {
                //비번 변경
                final ChangePasswordDialog dialog = new ChangePasswordDialog(getContext());
                // Ties the password dialog to this activity as its owner.
                dialog.setOwnerActivity(this);
                dialog.setOnChangePasswordEventListener(new ChangePasswordDialog.OnChangePasswordEventListener() {
                    @Override
                    public void onChangeSuccess() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // Not cancelable, so the user must confirm, which clears the stored user
                        // data and restarts at registration.
                        builder.setCancelable(false);
                        builder.setTitle(mContext.getString(R.string.dialog_tag));
                        builder.setMessage(mContext.getString(R.string.change_info_success_msg));
                        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //데이터 모두 삭제.. 로그인으로 보냄
                                UserInformation.getInstance(getContext()).clearData();
                                // NEW_TASK with CLEAR_TASK removes every screen of the task, so
                                // back cannot return to screens that showed the old account.
                                Intent intent = new Intent(getContext(), RegistStudActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                });
                // The dialog handles the rest itself, so the method returns before the shared
                // intent launch.
                dialog.show();
                return;

            } else if(position == 5) {
                //설정
                intent = new Intent(getContext(), UserSettingActivity.class);

            } else if(position == 6) {
                //카카오링크
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_tag));
                builder.setMessage(getString(R.string.kakao_kakaostory_link_msg));
                builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the page in whatever app handles ACTION_VIEW for that URI; if none
                        // is installed, startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pf.kakao.com/_exampleChannel"));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), null);
                builder.show();

            } else if(position == 7) {
                // Position 7 opens the beacon scan screen through the shared launch below.
                intent = new Intent(getContext(), BeaconScanActivity.class);

            } else if(position == 8) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_tag));
                builder.setMessage(getString(R.string.check_all_data_lost));
                builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears all locally stored user data before restarting at the intro
                        // screen.
                        CommonUtil.clearAllLocalUserData(getContext());

                        Intent intent = new Intent(getContext(), IntroActivity.class);
                        // Clears the task and also finishes this activity, so nothing from the
                        // logged-out session stays on the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.close), null);
                builder.show();
                // Returns before the shared launch, since nothing should open unless the user
                // confirms.
                return;
            }

            // Null for position 6, whose dialog opens the page itself, and for any unknown
            // position.
            if(intent != null) {
                // Brings an existing instance of the target forward and closes the screens above
                // it, the same flags as the bottom buttons.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }

        }
    }

    /**
     * 상단 유저 정보 갱신해줌
     */
    protected void notifyUserInfoBar() {

        //데이터 새팅
        UserInformation userInfo = UserInformation.getInstance(getContext());
        // Reads the student name and ID from UserInformation; empty values clear the text rather
        // than showing "null".
        String userName = userInfo.getStudentName();
        String userSnumber = userInfo.getUserID();
        String univName; //해당 언어 나라에 따라 알맞은 학교 명칭이 적히도록

        mUserNameTv.setText(!TextUtils.isEmpty(userName) ? userName : "");
        // Wraps a non-empty ID in brackets with spaces, e.g. "1234" becomes "[ 1234 ]".
        mUserSnumberTv.setText(!TextUtils.isEmpty(userSnumber) ? "[ "+userSnumber+" ]" : "");
        mWeekTv.setText("");

        UniversityInformation univInfo = UniversityInformation.getInstance(getContext());
        // Uses the language of the resources' configuration, so the name follows the app's locale
        // rather than a stored setting.
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        if(!TextUtils.isEmpty(language)) {
            // Any language code starting with "ko" shows the Korean university name; every other
            // language shows the English name.
            if(language.toLowerCase().startsWith("ko")) {
                univName = univInfo.getUniversityName();

            } else {
                univName = univInfo.getUniversityEName();
            }
        } else {
            univName = "";
        }

        /**
         * 대학 이름
         * 로그인한 경우 대학 이름표시
         * 비로그인한 경우 미인증
         */
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userSnumber) && !TextUtils.isEmpty(univName)) {
            // The university name appears only when name, ID and university name are all
            // non-empty; otherwise the non_certified string is shown.
            mBottomTextTv.setText(univName);
        } else {
            mBottomTextTv.setText(getString(R.string.non_certified));
        }

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar numbers days from 1 for Sunday to 7 for Saturday; CommonUtil turns that number
        // into the localized label.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        mDayOfWeekTv.setText(CommonUtil.getStringDay(dayOfWeek, getContext()));

        // Uses the same patterns as the timer handler, so the handler's date comparison sees
        // identical text until the day really changes.
        SimpleDateFormat formatTime = new SimpleDateFormat("(HH:mm:ss)");
        mTimeTv.setText(formatTime.format(new Date()));

        SimpleDateFormat formatDayOfMonth = new SimpleDateFormat("yyyy-MM-dd");
        mDayOfMonthTv.setText(formatDayOfMonth.format(new Date()));
    }

    /**
     * 컨텐츠 뷰 변경
     * @param fragment
     */
    protected void setContentFragment(Fragment fragment) {
        // A null fragment is ignored, leaving the current content in place.
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        // commit schedules the replacement asynchronously and throws IllegalStateException if
        // called after the activity has saved its state.
        transaction.commit();
    }

    /******************************************************************
     * 폰 상태 리스너
     *******************************************************************/
    private void bindPhoneStateListener() {
        //폰 상태 리스너
        mTelephonyManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // A new listener is created on every bind; unbindPhoneStateListener unregisters the
        // current one.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                ULog.i("onServiceStateChanged : "+serviceState.getState());

                // Keeps the latest state for getServiceState before passing it on to the subclass
                // listener.
                mServiceState = serviceState;

                if(mListener != null) {
                    mListener.onPhoneServiceStateChange(serviceState, mTelephonyManager);
                }

            }
        };
        ULog.i("LISTEN_SERVICE_STATE 리스너 등록");
        // Subscribes to service-state changes only; the system delivers the current state shortly
        // after registration.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    private void unbindPhoneStateListener() {
        if(mTelephonyManager != null) {
            // LISTEN_NONE removes every subscription of that listener; the null check covers
            // onPause running before any bind.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    protected int getServiceState() {
        // Returns the state of the blank ServiceState until the first telephony callback replaces
        // it.
        return mServiceState.getState();
    }

    /**
     * Same effect as setDisableDrawer: the home arrow is hidden and the drawer is locked closed.
     */
    protected void disableDrawer() {
        if(mDrawerLayout != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ULog.i("LISTEN_SERVICE_STATE 리스너 해제");
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Returns the activity stored in onCreate, so it is null before that assignment.
     */
    protected Context getContext() {
        return mContext;
    }

    protected void setToolBarVisibility(int visibility) {
        // Takes any View visibility constant and passes it straight to the toolbar.
        mToolBar.setVisibility(visibility);
    }

    /******************************************************************
     * TTS
     *******************************************************************/
    private TextToSpeech    mTts;
    /**
     * Creates the engine once; setup finishes asynchronously in onInit, and until then say may
     * speak into an engine that is not ready yet.
     */
    private void initTTS() {
        try {
            if(mTts == null) {
                mTts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if(status == TextToSpeech.SUCCESS) {
                            //지원언어 중 한국어
                            int result = mTts.setLanguage(Locale.KOREA);
                            if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                //언어 데이터가 없거나 지원하지 않는 언어일 경우
                                ULog.e("TTS를 지원하지 않습니다.");
                            } else {
                                //TTS 준비 완료
                                mTts.setSpeechRate(1.0f);
                                // Rate and pitch of 1.0 are the engine's normal values.
                                mTts.setPitch(1.0f);
                                ULog.i("TTS 초기화에 성공했습니다.");
                            }
                        } else {
                            ULog.e("TTS 초기화에 실패했습니다.");
                        }
                    }
                });
            }
        } catch(Exception e) {
            ULog.e("failed to init tts : "+e.getMessage());
        }
    }

    /**
     * Speaks only when an engine exists and the stored voice setting is neither empty nor "N"; for
     * example "Y" speaks, while "n" and "" stay silent.
     */
    public void say(String msg) {
        try {
            if(mTts == null) {
                return;
            } else {
                // The stored value is compared without case, so "N" and "n" both turn speech off.
                if(TextUtils.isEmpty(Setting.getInstance(mContext).getNeedVoiceYN()) || Setting.getInstance(mContext).getNeedVoiceYN().equalsIgnoreCase("N")) {
                    //tts off
                    ULog.i("TTS service is turn off");
                    return;
                } else {
                    //tts on
                    ULog.i("mTts is available");
                }
            }

            // Stopping first means the new text replaces whatever is being spoken, even though it
            // is queued with QUEUE_ADD.
            if(mTts.isSpeaking()) {
                ULog.e("tts 떠들고 있어서 멈춤");
                mTts.stop();
            }

            // API 21 and up use the speak overload that takes an utterance ID string; older
            // versions pass it through a parameter map.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ULog.i("Voice : "+msg);
                ttsGreater21(msg);
            } else {
                ULog.i("Voice : "+msg);
                ttsUnder20(msg);
            }
        } catch(Exception e) {
            ULog.e("failed to tts say : " + e.getMessage());
        }
    }
    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Every utterance on older versions shares the same fixed ID.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        mTts.speak(text, TextToSpeech.QUEUE_ADD, map);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        // The ID comes from this activity's hash code, so all messages from one screen share it.
        String utteranceId=this.hashCode() + "";
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    @Override
    protected void onDestroy() {
        // Requests are removed and the queue stopped before speech is shut down.
        super.onDestroy();
        // The screen's requests go with it, so no reply reaches a destroyed activity.
        hideProgressDialog();
        // The filter matches every request, so all pending requests are cancelled and none of
        // their listeners run.
        mRequestQueue.cancelAll(request -> true);
        // Stops the queue's dispatcher threads; no request can be added afterwards.
        mRequestQueue.stop();
        try {
            // shutdown releases the speech engine; mTts is not cleared, so it must not be used
            // after this.
            if(mTts != null) {
                mTts.stop();
                mTts.shutdown();
            }
        } catch(Exception e) {
            ULog.e("TTS 서비스 정지 실패 : "+ e.getMessage());
        }


    }

    /**
     * Closes the soft keyboard only when a view has focus; with no focused view it does nothing.
     */
    public void hideKeyboard(){
        View view = getCurrentFocus();
        if(view != null){
            InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /******************************************************************
     * 뷰 멤버 변수
     *******************************************************************/
    protected FrameLayout mMainFrameLayout;
    /**
     * Set up as the support action bar in onCreate; setToolBarVisibility changes its visibility.
     */
    private Toolbar                 mToolBar;
    private DrawerLayout            mDrawerLayout;
    private RecyclerView            mDrawerRecyclerLv;

    //타이틀
    private TextView                mBlueTitleBar;

    private RelativeLayout          mLoadingWrapperRL;      //로딩뷰 표시
    private LinearLayout            mStudentInfoBarLL;      //학생 정보 표시
    private LinearLayout            mUserInfoContainerLL;   //유저 정보 영역
    private ImageView               mUserPictureIv;         //유저 사진
    private TextView                mUserSosokInfoTv;       //유저 소속 정보
    private TextView                mUserNameInfoTv;        //유저 이름 정보

    private RelativeLayout          mBottomBarRowRL;        //모든 가시화여부
    private ImageView               mBottomHomeBtnIv;       //홈버튼UI
    private ImageView               mBottomSettingBtnIv;    //설정버튼UI
    private TextView                mBottomTextTv;          //대학교 이름 표시부분

    //상단 타이틀
    private ImageView               mUnivLogoIv;
    private TextView                mUserNameTv;            //상단타이틀 이름
    private TextView                mUserSnumberTv;         //학번
    private TextView                mDayOfWeekTv;           //요일
    private TextView                mTimeTv;                //시간
    /**
     * notifyUserInfoBar always sets this to empty text.
     */
    private TextView                mWeekTv;
    private TextView                mDayOfMonthTv;          //날짜

    //하단 버젼 타이틀
    private LinearLayout            mContactsVersionBlockLL;
    private TextView                mVersionTextTv;         //버젼정보
    private TextView                mContactsTv;            //학교 번호

    /*******************************************
     * 보안 프로바이더 업데이트 (최신 TLS 사용)
     *******************************************/
    private void tlsEnable() {
        // installIfNeeded runs synchronously on the calling thread, here the main thread during
        // onCreate, and may take a moment while the provider is updated.
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Google Play services is out of date, disabled, etc.
            // Prompt the user to install/update/enable Google Play services.
            GooglePlayServicesUtil.showErrorNotification(
                    e.getConnectionStatusCode(), this);
            // After the notification the method returns, leaving the platform's existing security
            // provider in use.
            return;
        } catch (GooglePlayServicesNotAvailableException e) {
            // Non-recoverable error; the provider could not be updated.
            return;
        }
    }
}
