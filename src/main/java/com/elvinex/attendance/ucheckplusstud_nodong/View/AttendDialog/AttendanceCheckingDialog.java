/*
 * Runs one attendance attempt inside a dialog, from checking that the lecture allows electronic
 * attendance to showing the server's verdict. The constructor validates the lecture item, and one
 * second later mDelayHandler calls doAttendancing, which picks scan targets, builds a scan
 * callback and runs BeaconDiscoveryTask off the UI thread. Its result reaches
 * mBeaconResultHandler, which posts the attendance request through Volley and sends the JSON reply
 * to completeAttendProcessing or setPopupData. Fingerprint and auth-code checks also reach
 * doAttendancing, through onAuthenticated. The scan callback is created once and released in
 * dismiss, and a separate path encrypts a failed-attendance record into a local SQLite log.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.BioAuthFactory;
import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.FingerprintUiHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.RootUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_AttendLog.AttendanceLog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog has three scenes in one layout: progress, fingerprint and result. Code moves between
 * them by toggling visibility, never by inflating again. It also acts as the FingerprintUiHelper
 * callback target, so fingerprint success, error and retry events arrive through onAuthenticated,
 * onError and onFailedRetry.
 */
public class AttendanceCheckingDialog extends BaseRequestableDialog implements FingerprintUiHelper.Callback {
    /**
     * Delay in milliseconds between building the dialog and acting on the time-window result. The
     * progress scene stays on screen for one second before the scan starts or the out-of-range
     * message replaces it.
     */
    private final long DIALOG_INIT_DELAY = 1000;

    private LinearLayout mProgressSceneLL;
    private LinearLayout mResultSceneLL;
    private LinearLayout mFingerprintSceneLL;
    private TextView mTitleTv;
    private TextView mLectureNameTv;
    private TextView mAttendTimeTv;
    private TextView mAttendStateTv;
    private TextView mAttendResultMsgTv;
    private TextView mAttendAutoAttendMsgTv;
    private ImageView mResultIconIv;
    private ImageView mFingerprintStateIv;
    private TextView mFingerprintStateTv;
    private Button mConfirmBtn;

    /**
     * Only the retry button of the fingerprint error alert (mDelayHandler case 5) uses this. It
     * triggers a new authentication there.
     */
    private BioAuthFactory mBioAuthFactory;
    /**
     * Built again on every call to openAuthCodeRequestDialog. Its listener callbacks read this
     * field, so they always act on the newest instance.
     */
    private LoginPasswordCheckingDialog mLoginPasswordCheckingDialog;

    private Context mContext;
    private AppCompatActivity mActivity;
    private OnAttendResultListener mListener;

    /**
     * Shared singleton from BluetoothHelper.getInstance(). The scan, bonded-device lookup and
     * discovery cancel all go through it.
     */
    private BluetoothHelper mBluetoothHelper;
    /**
     * Created lazily by initCallBack with the scan type known at that moment. It holds the
     * broadcast receiver or LE callbacks that BeaconDiscoveryTask uses. dismiss clears it, so a
     * later attempt builds a fresh one.
     */
    private BluetoothHelper.BluetoothScanCallback mBluetoothCallBack;
    /**
     * Set by procTerminalType from the lecture's ap_type and the device's Bluetooth capability.
     * initCallBack and dismiss read it, so procTerminalType must run before either of them depends
     * on it.
     */
    private BluetoothHelper.BluetoothType mBluetoothType;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintManager mFingerprintManager;
    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * The next three fields are filled together by initFingerprint. createKey and initCipher
     * expect mKeyStore and mKeyGenerator to be non-null, so initFingerprint has to run first.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher mDefaultCipher;
    /**
     * Two keystore aliases: DEFAULT_KEY_NAME is created with invalidation on new biometric
     * enrollment (API 24+), and this one without it.
     */
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
    static final String DEFAULT_KEY_NAME = "sitin";
    /**
     * Becomes true the first time initCipher deletes a broken key and retries. It is never reset,
     * so any later key failure in this dialog goes straight to the regenerate branch instead of
     * recursing again.
     */
    private boolean mRetryCipher;

    /**
     * Plain concatenation of user ID, Android ID, lecture_no and class_no, built once in the
     * constructor. requestAttending encrypts and hex-encodes it into the "memo" parameter.
     */
    private String mMemo;

    /**
     * Both target lists are synchronized because procTerminalType fills them on the UI thread
     * while BeaconDiscoveryTask reads them on a background thread. procTerminalType only appends,
     * so each further doAttendancing call adds the same entries again.
     */
    private List<String> mScanTargetLocalNameArray = Collections.synchronizedList(new ArrayList<String>());
    private List<String> mScanTargetMacAddressArray = Collections.synchronizedList(new ArrayList<String>());

    private String mTitle;
    /**
     * The requested attendance kind. It is sent as attend_request_type and selects the time window
     * in checkAttendTimeRangeIsOK; 3 is the leave request (the existing comment's 퇴실) and also
     * requires out_check_yn.
     */
    private int mAttendType;
    private AttendanceLectureItem mLectureItem;

    /**
     * All validation and the delayed start happen inside the constructor through init(). A
     * listener set with setOnAttendResultListener after construction misses an immediate rejection
     * shown by init, but still receives results from the delayed path, which runs at least one
     * second later.
     */
    public AttendanceCheckingDialog(Context context, String title, AttendanceLectureItem lectureItem, int attendType, AppCompatActivity activity) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.mActivity = activity;
        this.mTitle = title;
        this.mAttendType = attendType;
        this.mLectureItem = lectureItem;
        mBluetoothHelper = BluetoothHelper.getInstance();

        // Bluetooth is switched on here, at least one second before the scan starts, which gives
        // the adapter time to come up before BeaconDiscoveryTask runs.
        if(!mBluetoothHelper.bluetoothIsEnabled())
            mBluetoothHelper.enableBluetoothAdapter();

        mMemo = UserInformation.getInstance(getContext()).getUserID() + Setting.getInstance(getContext()).getAndroidID() + mLectureItem.lecture_no + mLectureItem.class_no;

        init();
    }

    public void setOnAttendResultListener(OnAttendResultListener listener) {
        ULog.e("출결 리스너 바인드");

        this.mListener = listener;
    }

    /**
     * Binds the views, wires the close button to dismiss, then decides between an immediate error
     * popup and the delayed attendance flow.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.attendance_checking_and_result_dialog, null);
        mTitleTv = (TextView) view.findViewById(R.id.attendance_dialog_title_tv);
        mLectureNameTv = (TextView) view.findViewById(R.id.attendance_check_dialog_result_lecture_nm_tv);
        mAttendTimeTv = (TextView) view.findViewById(R.id.attendance_check_dialog_result_time_tv);
        mAttendStateTv = (TextView) view.findViewById(R.id.attendance_check_dialog_result_state_tv);
        mAttendResultMsgTv = (TextView) view.findViewById(R.id.attendance_check_dialog_result_message_tv);
        mAttendAutoAttendMsgTv = (TextView) view.findViewById(R.id.attendance_check_dialog_auto_attend_message_tv);
        mProgressSceneLL = (LinearLayout) view.findViewById(R.id.attendance_check_dialog_process_ll);
        mResultSceneLL = (LinearLayout) view.findViewById(R.id.attendance_check_dialog_result_ll);
        mResultIconIv = (ImageView) view.findViewById(R.id.attendance_check_dialog_result_iv);
        mConfirmBtn = (Button) view.findViewById(R.id.attendance_check_dialog_close_btn);
        mFingerprintSceneLL = (LinearLayout) view.findViewById(R.id.fingerprint_check_dialog_process_ll);
        mFingerprintStateIv = (ImageView) view.findViewById(R.id.fingerprint_icon_attend_iv);
        mFingerprintStateTv = (TextView) view.findViewById(R.id.fingerprint_text_attend_tv);

        mTitleTv.setText(TextUtils.isEmpty(mTitle) ? "" : mTitle);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);

        ULog.e("[출결 가능 여부 검증]-------");
        ULog.e("attend_use_yn : " + mLectureItem.attend_use_yn);
        ULog.e("local_name size : " + mLectureItem.local_name.size());
        ULog.e("mac addr size : " + mLectureItem.b_maddr.size());
        ULog.e("ap_type : " + mLectureItem.ap_type);
        ULog.e("---------------------------");
        // Attendance goes ahead only when attend_use_yn is "Y", at least one of the local_name or
        // b_maddr lists has entries, and ap_type is present and not the literal text "null".
        // Otherwise the else branch shows the missing-information popup and nothing is scheduled.
        if (!TextUtils.isEmpty(mLectureItem.attend_use_yn) && !mLectureItem.attend_use_yn.equalsIgnoreCase("null") && mLectureItem.attend_use_yn.equalsIgnoreCase("Y")
                && (mLectureItem.local_name != null || mLectureItem.b_maddr != null) && !(mLectureItem.local_name.size() == 0 && mLectureItem.b_maddr.size() == 0)
                && !TextUtils.isEmpty(mLectureItem.ap_type) && !mLectureItem.ap_type.equalsIgnoreCase("null")) {
            // A leave request (type 3) is refused unless out_check_yn is "Y". The early return
            // means no time check and no delayed message are queued.
            if( mAttendType == 3 ) {
                //퇴실을 요청하였다. 퇴실가능 여부를 체크, 가능여부 Y 여부 필요
                if( TextUtils.isEmpty(mLectureItem.out_check_yn ) || !mLectureItem.out_check_yn.equalsIgnoreCase("Y") ) {
                    setPopupData(
                            R.drawable.x_red,
                            mLectureItem.curriculum_nm,
                            getContext().getString(R.string.cannot_leave_attendance_state_tag) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                            getContext().getString(R.string.cannot_leave_attendance_state_message),
                            null
                    );

                    return;
                }
            }

            // The time window is checked now, but the Boolean result travels in msg.obj and is
            // acted on by mDelayHandler case 0 after DIALOG_INIT_DELAY.
            boolean isOK = checkAttendTimeRangeIsOK();

            mDelayHandler.sendMessageDelayed(Message.obtain(mDelayHandler, 0, isOK), DIALOG_INIT_DELAY);

        } else {
            //해당 수업은 전자출석을 시도할 수 없습니다.(정보 부족)
            setPopupData(
                    R.drawable.x_red,
                    mLectureItem.curriculum_nm,
                    getContext().getString(R.string.error_unable_to_try_electric_attendance) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                    getContext().getString(R.string.error_unable_electric_attendance),
                    null
            );
        }
    }

    @Override
    public void onAuthenticated() {
        doAttendancing();
    }

    @Override
    public void onError() {
        openAuthCodeRequestDialog();
        ULog.e("지문 인식 실패.");
    }

    @Override
    public void onFailedRetry() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateFormat.format(new Date());

        ULog.e("실패 카운트를 올린다. 기존 카운트 : " + UserInformation.getInstance(getContext()).getFingerprintFailedCount(currentDate));

        UserInformation.getInstance(getContext()).addFingerprintFailedCount(currentDate);

        int failedCount = Integer.parseInt(UserInformation.getInstance(getContext()).getFingerprintFailedCount(currentDate));

        ULog.e("실패 카운트를 올린다. 현재 카운트 : " + failedCount);

        if(failedCount >= Integer.MAX_VALUE) {
            openAuthCodeRequestDialog();
        }
    }

    /**
     * Handler built with the no-argument constructor, so it runs on the Looper of the thread that
     * created the dialog. Message codes: 0 carries the time-window Boolean, 5 an error text for a
     * retry/close alert, 6 opens the auth-code dialog, and 7 shows the too-many-tries result.
     */
    final Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //시간 계산
                    if ((boolean) msg.obj) {
                        //출석처리
                        doAttendancing();

                    } else {
                        //출석정보 처리결과 보여주기
                        setPopupData(
                                R.drawable.x_red,
                                mLectureItem.curriculum_nm,
                                getContext().getString(R.string.error_not_in_lecture_time_range_tag) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                getContext().getString(R.string.error_not_in_lecture_time_range_message),
                                null
                        );
                    }
                    break;

                case 5:
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
                    errorDialog.setTitle(getContext().getString(R.string.fingerprint_auth_error));

                    String errMsg = (String) msg.obj;

                    // A null or empty message falls back to the "unknown reason" string, so the
                    // alert always has a reason after the fixed prefix.
                    errorDialog.setMessage(getContext().getString(R.string.fingerprint_failed_reason) + " " + ((errMsg == null || TextUtils.isEmpty(errMsg)) ? getContext().getString(R.string.fingerprint_failed_reason_unknown) : errMsg));
                    errorDialog.setCancelable(false);

                    errorDialog.setPositiveButton(getContext().getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBioAuthFactory.authenticate();
                        }
                    });

                    errorDialog.setNegativeButton(getContext().getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });

                    errorDialog.show();
                    break;

                case 6:
                    openAuthCodeRequestDialog();
                    break;

                case 7:
                    // The fingerprint scene is hidden first. setPopupData only hides the progress
                    // scene, so without this line the fingerprint scene would stay visible beside
                    // the result.
                    mFingerprintSceneLL.setVisibility(View.GONE);
                    mProgressSceneLL.setVisibility(View.VISIBLE);

                    setPopupData(
                            R.drawable.x_red,
                            mLectureItem.curriculum_nm,
                            "Failed",
                            getContext().getString(R.string.fingerprint_many_try),
                            null
                    );
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void initFingerprint() {
        ULog.e("fingerprint 초기화 개시");
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            mDefaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        KeyguardManager keyguardManager = mContext.getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = mContext.getSystemService(FingerprintManager.class);

        //핸드폰에 화면잠금기능이 설정되어있지 않다면... 안내 및 설정창 띄우기
        if (!keyguardManager.isKeyguardSecure()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(mContext.getString(R.string.dialog_tag));
            builder.setMessage(mContext.getString(R.string.fingerprint_not_locked));
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) mContext).startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    AttendanceCheckingDialog.this.dismiss();
                }
            });

            builder.show();

            return;
        }

        try {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle(mContext.getString(R.string.dialog_tag));
                builder.setMessage(mContext.getString(R.string.fingerprint_not_registration));
                builder.setCancelable(false);
                builder.setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        AttendanceCheckingDialog.this.dismiss();
                    }
                });

                builder.show();

                return;
            }
        } catch (SecurityException securityException) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(mContext.getString(R.string.dialog_tag));
            builder.setMessage(mContext.getString(R.string.fingerprint_permission_rejected));
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AttendanceCheckingDialog.this.dismiss();
                }
            });

            builder.show();
        }

        // Each createKey call generates a new key under its alias. Calling initFingerprint again
        // therefore replaces the keys made on the previous call.
        createKey(DEFAULT_KEY_NAME, true);
        createKey(KEY_NAME_NOT_INVALIDATED, false);

        ULog.e("fingerprint 초기화 완료");
    }

    @SuppressLint("NewApi")
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    @SuppressLint("NewApi")
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            mKeyStore.load(null);

            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // If generation fails here, key stays null. cipher.init then throws
            // InvalidKeyException, which lands in the retry catch below.
            if (key == null) {
                try {
                    // Set the alias of the entry in Android KeyStore where the key will appear
                    // and the constrains (purposes) in the constructor of the Builder
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
                    // available on API level 24 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setInvalidatedByBiometricEnrollment(false);
                    }
                    mKeyGenerator.init(builder.build());

                    key = mKeyGenerator.generateKey();
                } catch (Exception e) {
                    ULog.e("failed to make secret key : " + e.getMessage());
                }
            }

            cipher.init(Cipher.ENCRYPT_MODE, key);

            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (KeyStoreException | InvalidKeyException | UnrecoverableKeyException e) {
            try {
                // First failure: delete the alias and recurse once. mRetryCipher stops a second
                // recursion, and a failing deleteEntry throws KeyStoreException into the inner
                // catch.
                if (!mRetryCipher) {
                    mRetryCipher = true;
                    mKeyStore.deleteEntry(keyName);

                    return initCipher(cipher, keyName);
                }

                // Second failure: build a fresh key without looking up the alias, then initialise
                // the cipher with it.
                SecretKey key = null;
                try {
                    // Set the alias of the entry in Android KeyStore where the key will appear
                    // and the constrains (purposes) in the constructor of the Builder
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
                    // available on API level 24 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setInvalidatedByBiometricEnrollment(false);
                    }
                    mKeyGenerator.init(builder.build());

                    key = mKeyGenerator.generateKey();
                } catch (Exception ex) {
                    // This logs the outer exception e rather than ex, so the message names the
                    // original key failure.
                    ULog.e("failed to make secret key : " + e.getMessage());
                }

                cipher.init(Cipher.ENCRYPT_MODE, key);

                return true;
            } catch (KeyStoreException | InvalidKeyException exc) {
                // If even the regenerated key cannot be used, the error text is shown as a toast
                // and the method still returns true.
                Toast.makeText(getContext(), exc.getMessage(), Toast.LENGTH_LONG).show();

                return true;
            }
        }
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    /**
     * Uses a login-password/auth-code dialog as a fallback check when the university's auth-code
     * flag is "Y"; with any other value it calls onAuthenticated directly, so the attendance scan
     * starts at once. The dialog's listener starts attendance on onAuthSuccess and forwards
     * onFinishApp to this dialog's listener after dismissing.
     */
    private void openAuthCodeRequestDialog() {
        String authcodeUseYN = UniversityInformation.getInstance(getContext()).getAuthcodeUseYN();

        if (!TextUtils.isEmpty(authcodeUseYN) && authcodeUseYN.equalsIgnoreCase("Y")) {
            mLoginPasswordCheckingDialog = new LoginPasswordCheckingDialog(getContext());

            // A stored lock password means no code needs to be requested first, so the input
            // dialog opens right away. Otherwise it opens from onReqCodeSuccess.
            if (!TextUtils.isEmpty(UserInformation.getInstance(getContext()).getLockPassword())) {
                Toast.makeText(getContext(), getContext().getString(R.string.fingerprint_input_authcode_ment), Toast.LENGTH_LONG).show();

                mLoginPasswordCheckingDialog.showInputDialog();
            }

            mLoginPasswordCheckingDialog.setOnAuthCodeEventListener(new LoginPasswordCheckingDialog.OnAuthCodeEventListener() {
                @Override
                public void onReqCodeSuccess() {
                    Toast.makeText(getContext(), getContext().getString(R.string.fingerprint_input_authcode_ment), Toast.LENGTH_LONG).show();

                    mLoginPasswordCheckingDialog.showInputDialog();
                }

                @Override
                public void onAuthSuccess() {
                    if (mLoginPasswordCheckingDialog.isShowing()) mLoginPasswordCheckingDialog.dismiss();

                    onAuthenticated();
                }

                @Override
                public void onFinishApp() {
                    AttendanceCheckingDialog.this.dismiss();

                    if (mListener != null) {
                        mListener.onFinishApp();
                    }
                }
            });

            // Any exception from showing the fallback dialog is only logged. The attendance dialog
            // then stays in whatever scene it was showing.
            try {
                mLoginPasswordCheckingDialog.show();
            } catch (Exception e) {
                ULog.e("다이얼로그 오픈 실패");
            }
        } else {
            onAuthenticated();
        }
    }

    /**
     * Chooses between the system fingerprint sensor and the auth-code fallback. Below API 23 and
     * on devices without a manager or sensor it goes to openAuthCodeRequestDialog. A missing
     * USE_FINGERPRINT permission only shows a toast.
     */
    private void doFingerprintCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ULog.e("마시멜로 버전 이하, 지문 인증 sdk 없음");

            openAuthCodeRequestDialog();

        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

                ULog.e("지문 접근 권한 없음");
                Toast.makeText(getContext(), getContext().getText(R.string.fingerprint_permission_rejected), Toast.LENGTH_SHORT).show();

            } else {
                try {
                    mFingerprintManager = mContext.getSystemService(FingerprintManager.class);
                    ULog.e("매니저 정상 초기화");

                } catch (Exception e) {
                    ULog.e("지문 기능에 접근할 수가 없다. : " + e.getMessage());
                    Toast.makeText(getContext(), "No Fingerprint Hardware", Toast.LENGTH_SHORT).show();

                    openAuthCodeRequestDialog();
                }

                if (mFingerprintManager != null && mFingerprintManager.isHardwareDetected()) {
                    if (!mFingerprintManager.hasEnrolledFingerprints()) {
                        ULog.e("지문이 한 건도 없다.");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

                        dialog.setCancelable(false);
                        dialog.setTitle(mContext.getString(R.string.dialog_tag));
                        dialog.setMessage(mContext.getString(R.string.fingerprint_not_registration));
                        dialog.setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        });

                    } else {
                        ULog.e("지문이 사용 가능하다.");

                        // Shows the fingerprint scene before the keystore work. The order of the
                        // next steps matters: initFingerprint creates mKeyStore, mKeyGenerator and
                        // mDefaultCipher, which initCipher and the CryptoObject need.
                        mFingerprintSceneLL.setVisibility(View.VISIBLE);
                        mProgressSceneLL.setVisibility(View.GONE);

                        initFingerprint();

                        initCipher(mDefaultCipher, DEFAULT_KEY_NAME);

                        setCryptoObject(new FingerprintManager.CryptoObject(mDefaultCipher));

                        // The helper gets this dialog as its Callback, so sensor events arrive at
                        // onAuthenticated, onError and onFailedRetry.
                        mFingerprintUiHelper = new FingerprintUiHelper(mFingerprintManager, mFingerprintStateIv,
                                mFingerprintStateTv, this, getContext());

                        ULog.e("지문 센서 사용 가능, 리스닝 개시");

                        // mDefaultCipher is null only if initFingerprint was never reached. The
                        // else branch then falls back to the auth-code path.
                        if (mDefaultCipher != null) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    mFingerprintUiHelper.startListening(mCryptoObject);
                            } catch(Exception e) {
                                ULog.e("fingerprint exception : " + e.getMessage());
                            }
                        } else {
                            openAuthCodeRequestDialog();
                        }
                    }

                } else {
                    ULog.e("OS 버전은 만족하다 지문 하드웨어가 장착되어 있지 않다.");

                    openAuthCodeRequestDialog();
                }
            }
        }
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mFingerprintUiHelper != null)
                    mFingerprintUiHelper.stopListening();
            }
        } catch (Exception e) {
            ULog.e("fingerprint exception : " + e.getMessage());
        }

        super.setOnDismissListener(listener);
    }

    /**
     * Starts the beacon phase. procTerminalType must run first because it sets mBluetoothType and
     * the scan target lists. initCallBack builds the callback from that type, and procSearchBeacon
     * needs the callback. Any exception, such as an unknown ap_type, becomes a code-4 message to
     * mBeaconResultHandler after 500 ms.
     */
    private void doAttendancing() {

        try {
            mFingerprintSceneLL.setVisibility(View.GONE);
            mProgressSceneLL.setVisibility(View.VISIBLE);

            procTerminalType();

            initCallBack();

            procSearchBeacon();

        } catch (Exception e) {
            ULog.e("[오류] 출석 실패 : " + e.getMessage());

            mBeaconResultHandler.sendMessageDelayed(Message.obtain(mBeaconResultHandler, 4, e.getMessage()), 500);
        }
    }

    /**
     * Receives scan outcomes from BeaconDiscoveryTask.onPostExecute (what = BluetoothHelper scan
     * code, obj = found device) and code 4 from doAttendancing's exception path. Only SCAN_FOUND
     * with a FoundBluetoothDevices object leads to a server request. Every other handled code ends
     * in a result popup or a dismiss.
     */
    final Handler mBeaconResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BluetoothHelper.SCAN_FOUND:
                    ULog.i("비컨 인식 성공, 서버 등록 시도");

                    // instanceof is false for null, so this test alone also rejects a missing
                    // object. When no device object arrives, nothing but a log entry happens and
                    // the progress scene stays up.
                    if (msg.obj != null && msg.obj instanceof FoundBluetoothDevices) {
                        requestAttending(msg.what, (FoundBluetoothDevices) msg.obj);
                    } else {
                        ULog.e("[오류] 가져온 비컨 정보값이 없습니다.");
                    }
                    break;

                case BluetoothHelper.SCAN_BLUETOOTH_OFF:
                    //블루투스 OFF 상태
                    setPopupData(
                            R.drawable.x_red,
                            mLectureItem.curriculum_nm,
                            getContext().getString(R.string.error_failed_to_search_bluetooth_offline) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                            getContext().getString(R.string.check_is_bluetooth_on),
                            null
                    );
                    break;

                case BluetoothHelper.SCAN_FAILED:
                    //블루투스 오작동 or 그외 사유
                    setPopupData(
                            R.drawable.x_red,
                            mLectureItem.curriculum_nm,
                            getContext().getString(R.string.error_failed_to_search_bluetooth_failed) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                            getContext().getString(R.string.check_is_bluetooth_ok),
                            null
                    );
                    break;

                case BluetoothHelper.SCAN_TIMEOUT:
                    //Timeout (탐색 실패. 유효하지 않은 비컨 신호. 잠시후 다시 시도해주세요.)
                    ArrayList<BluetoothDevice> bondedBTList = mBluetoothHelper.getBondedBluetoothInfo();
                    StringBuilder devicesList = new StringBuilder();

                    if (bondedBTList.size() > 2) {
                        //페어링된 디바이스가 2개를 넘으면 그 수를 함께 안내한다.
                        devicesList.append("\n\n" + getContext().getString(R.string.check_bluetooth_devices_count) + bondedBTList.size());

                        setPopupData(
                                R.drawable.x_red,
                                mLectureItem.curriculum_nm,
                                getContext().getString(R.string.error_failed_to_search_valid_beacon_in_timeout) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                getContext().getString(R.string.check_bluetooth_devices_list) + devicesList.toString(),
                                null
                        );
                    } else {
                        setPopupData(
                                R.drawable.x_red,
                                mLectureItem.curriculum_nm,
                                getContext().getString(R.string.error_failed_to_search_valid_beacon_in_timeout) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                getContext().getString(R.string.check_is_valid_room),
                                null
                        );
                    }

                    break;

                case 4:
                    // Code 4 carries the exception message from doAttendancing. An empty or
                    // missing message closes the dialog without any popup.
                    String errMsg = (msg.obj != null && msg.obj instanceof String) ? (String) msg.obj : null;

                    if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
                        //출석요청을 실패함
                        setPopupData(
                                R.drawable.x_red,
                                mLectureItem.curriculum_nm,
                                "\n" + getContext().getString(R.string.error_failed_to_attendance),
                                errMsg,
                                null
                        );
                    } else {
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Renders a successful server reply: attendType 1, 4 or 5 gets the green check, 2 the red
     * check, and any other value the red X. It then fills the time, state and message views and
     * notifies the listener. attendType is the server's result code, not the request type held in
     * mAttendType.
     */
    private void completeAttendProcessing(int attendType, String resultValue, String attendTime, JSONArray attendResultList) {
        mProgressSceneLL.setVisibility(View.GONE);
        mResultSceneLL.setVisibility(View.VISIBLE);

        //출결 결과 코드에 따라 아이콘 처리
        switch (attendType) {
            case 1:
            case 4:
            case 5:
                mResultIconIv.setImageResource(R.drawable.check_green);
                break;

            case 2:
                mResultIconIv.setImageResource(R.drawable.check_red);
                break;

            default:
                mResultIconIv.setImageResource(R.drawable.x_red);
                break;
        }

        mLectureNameTv.setText(mLectureItem.curriculum_nm);

        // Accepts a digits-only time of at least 14 characters in yyyyMMddHHmmss order and
        // rewrites its first 14 digits as "yyyy-MM-dd HH:mm:ss". Digits beyond 14 are dropped, and
        // anything shorter or non-numeric shows "-".
        if(!TextUtils.isEmpty(attendTime) && TextUtils.isDigitsOnly(attendTime) && attendTime.length() >= 14) {
            attendTime = attendTime.substring(0,4) + "-" + attendTime.substring(4,6) + "-" + attendTime.substring(6,8) + " "
                    + attendTime.substring(8,10) + ":" + attendTime.substring(10,12) + ":" + attendTime.substring(12,14);
            mAttendTimeTv.setText(attendTime);
        } else {
            mAttendTimeTv.setText("-");
        }

        String attendTypeStr = CommonUtil.getStringFromAttendCode(getContext(), attendType);
        String resultMsg = CommonUtil.getResultMsgResFromResultString(resultValue, getContext());

        mAttendStateTv.setText(attendTypeStr);
        mAttendResultMsgTv.setText("\n" + resultMsg);

        //일괄출결 리스트가 있다면 처리
        if (attendResultList != null && attendResultList.length() > 1) {
            StringBuilder resultListMsg = new StringBuilder(getContext().getString(R.string.lecture_auto_attend_detail_tag) + "\n\n");

            for (int i = 0; i < attendResultList.length(); i++) {
                int classNo = attendResultList.optJSONObject(i).optInt("class_no");
                int attendRes = attendResultList.optJSONObject(i).optInt("attend_type");
                // Codes 0 to 4 are mapped below. Any other code keeps this "failed" default.
                String attendResStr = getContext().getString(R.string.failed);

                switch (attendRes) {
                    case 0:
                        attendResStr = getContext().getString(R.string.failed);
                        break;

                    case 1:
                    case 4:
                        attendResStr = getContext().getString(R.string.lecture_attend_tag);
                        break;

                    case 2:
                        attendResStr = getContext().getString(R.string.lecture_late_tag);
                        break;

                    case 3:
                        attendResStr = getContext().getString(R.string.lecture_absent_tag);
                        break;
                }

                resultListMsg.append(classNo + " " + getContext().getString(R.string.lecture_gyosi_tag) + " : " + attendResStr);

                if (i < attendResultList.length() - 1) {
                    resultListMsg.append("\n");
                }
            }

            CommonUtil.setSpanColoredString(
                    mAttendAutoAttendMsgTv,
                    resultListMsg.toString(),
                    getContext().getString(R.string.lecture_absent_tag),
                    Color.RED
            );

            mAttendAutoAttendMsgTv.setVisibility(View.VISIBLE);
        } else {
            mAttendAutoAttendMsgTv.setText("");
            mAttendAutoAttendMsgTv.setVisibility(View.GONE);
        }

        // onAttendResult gets the server code and a concatenated text. onAttendProcFinish gets
        // both the requested type (mAttendType) and the server result, plus the lecture
        // identifiers and week.
        if (mListener != null) {
            mListener.onAttendResult(attendType, (mLectureItem.curriculum_nm + attendTypeStr + resultMsg));
            mListener.onAttendProcFinish(mLectureItem.lecture_no, mAttendType, attendType, mLectureItem.class_no, mLectureItem.cur_week);
        }
    }

    /**
     * Returns whether now falls inside the allowed window on today's date, built from the "HH:mm"
     * start_time/end_time fields. The method is permissive by default: if any of start_time,
     * end_time, attend_smin or attend_emin is empty, or if parsing throws, it returns true. Only a
     * leave request with missing out_smin/out_emin, or a time outside the window, gives false.
     */
    private boolean checkAttendTimeRangeIsOK() {
        boolean isOK = true;

        if (!TextUtils.isEmpty(mLectureItem.start_time) && !TextUtils.isEmpty(mLectureItem.end_time) && !TextUtils.isEmpty(mLectureItem.attend_smin) && !TextUtils.isEmpty(mLectureItem.attend_emin)) {
            try {
                Date beforeTime = null;
                Date afterTime = null;

                // Leave (3): window is end_time minus out_smin to end_time plus out_emin. Type 2:
                // start_time minus attend_smin to end_time plus attend_emin. All other types:
                // start_time minus attend_smin to end_time plus out_emin, with 0 when out_emin is
                // empty.
                if( mAttendType == 3 ) {
                    if( TextUtils.isEmpty(mLectureItem.out_smin ) || TextUtils.isEmpty(mLectureItem.out_emin ) ) {
                        ULog.e("[오류] 퇴실 허용범위시간계산을 위한 값이 없습니다.");
                        return false;
                    }

                    long outBeforeMin = Integer.parseInt(mLectureItem.out_smin) * 60 * 1000;
                    long outAfterMin = Integer.parseInt(mLectureItem.out_emin ) * 60 * 1000;

                    Calendar startCal = Calendar.getInstance();

                    startCal.setTime(new Date());
                    // Only hour, minute and second are overwritten; the milliseconds keep the
                    // current clock value, so each bound can shift by less than one second.
                    startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mLectureItem.end_time.split(":")[0]));
                    startCal.set(Calendar.MINUTE, Integer.parseInt(mLectureItem.end_time.split(":")[1]));
                    startCal.set(Calendar.SECOND, 0);

                    beforeTime = new Date(startCal.getTimeInMillis() - outBeforeMin);
                    afterTime = new Date(startCal.getTimeInMillis() + outAfterMin);
                } else if( mAttendType == 2 ) {
                    long beforeMin = Integer.parseInt(mLectureItem.attend_smin) * 60 * 1000;
                    long afterMin = Integer.parseInt(mLectureItem.attend_emin ) * 60 * 1000;

                    Calendar startCal = Calendar.getInstance();

                    startCal.setTime(new Date());
                    startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mLectureItem.start_time.split(":")[0]));
                    startCal.set(Calendar.MINUTE, Integer.parseInt(mLectureItem.start_time.split(":")[1]));
                    startCal.set(Calendar.SECOND, 0);

                    Calendar endCal = Calendar.getInstance();

                    endCal.setTime(new Date());
                    endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mLectureItem.end_time.split(":")[0]));
                    endCal.set(Calendar.MINUTE, Integer.parseInt(mLectureItem.end_time.split(":")[1]));
                    endCal.set(Calendar.SECOND, 0);

                    beforeTime = new Date(startCal.getTimeInMillis() - beforeMin);
                    afterTime = new Date(endCal.getTimeInMillis() + afterMin);
                } else {
                    long beforeMin = Integer.parseInt(mLectureItem.attend_smin) * 60 * 1000;

                    Calendar startCal = Calendar.getInstance();

                    startCal.setTime(new Date());
                    startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mLectureItem.start_time.split(":")[0]));
                    startCal.set(Calendar.MINUTE, Integer.parseInt(mLectureItem.start_time.split(":")[1]));
                    startCal.set(Calendar.SECOND, 0);

                    Calendar endCal = Calendar.getInstance();

                    endCal.setTime(new Date());
                    endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mLectureItem.end_time.split(":")[0]));
                    endCal.set(Calendar.MINUTE, Integer.parseInt(mLectureItem.end_time.split(":")[1]));
                    endCal.set(Calendar.SECOND, 0);

                    // Example for a type 1 request: start 09:00, end 10:15, attend_smin "10",
                    // out_emin "5" gives 08:50 to 10:20. A check at 10:25 is after afterTime and
                    // returns false.
                    beforeTime = new Date(startCal.getTimeInMillis() - beforeMin);

                    long afterMin = (TextUtils.isEmpty(mLectureItem.out_emin ) ? 0 : Integer.parseInt(mLectureItem.out_emin )) * 60 * 1000;
                    afterTime = new Date(endCal.getTimeInMillis() + afterMin);
                }

                Date currentTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                // Both ends are inclusive, because only strictly before the start or strictly
                // after the end counts as outside.
                if (currentTime.before(beforeTime) || currentTime.after(afterTime)) {
                    ULog.i("현재 시간이 강좌의 출석허용 범위 밖에 있음, " + sdf.format(beforeTime) + " ~ " + sdf.format(afterTime) + " 안에 있어야함");
                    isOK = false;
                } else {
                    ULog.i("현재 시간이 강좌의 출석허용 범위 안에 있음, " + sdf.format(beforeTime) + " ~ " + sdf.format(afterTime));
                }
            } catch (Exception e) {
                ULog.e("[오류] 날짜 데이터 비교 실패 : " + e.getMessage());
            }
        } else {
            ULog.e("[오류] 출결 허용범위시간계산을 위한 값이 없습니다." + !TextUtils.isEmpty(mLectureItem.start_time) + " / " + !TextUtils.isEmpty(mLectureItem.end_time) + " / " + !TextUtils.isEmpty(mLectureItem.attend_smin) + " / " + !TextUtils.isEmpty(mLectureItem.attend_emin));
        }

        return isOK;
    }

    /**
     * POSTs the attendance claim for a found beacon to the university base URL plus the
     * attendCheck path and interprets the JSON reply. result 1 goes to completeAttendProcessing,
     * results 0 and 2 show error popups, and an empty body or any other result leaves the progress
     * scene as it is. Network errors and JSON exceptions go to showErrorResponse.
     */
    private synchronized void requestAttending(final int scanResult, final FoundBluetoothDevices foundBluetoothDevices) {
        final String url = UniversityInformation.getInstance(getContext()).getUniversityUrl() + "/sacApp2/attendCheck.do";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ULog.i("responseAttending : " + response.toString());

                    // An empty body returns without any popup, so the dialog keeps showing
                    // progress.
                    if (TextUtils.isEmpty(response)) return;

                    JSONObject jsonObj = new JSONObject(response);
                    int result = jsonObj.optInt("result");

                    switch (result) {
                        case 0:
                            String errCode = jsonObj.optString("value");

                            if (TextUtils.isEmpty(errCode)) return;

                            // These two error codes end the session: the dialog closes, stored
                            // user data is cleared, and the registration screen starts in a new
                            // cleared task while the hosting activity finishes. mContext must be
                            // an Activity for the finish cast to work.
                            if ("error.api.tokeninvalid".equalsIgnoreCase(errCode)
                                    || "error.api.incorrect_phone".equalsIgnoreCase(errCode)) {
                                dismiss();

                                Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(errCode, getContext()), Toast.LENGTH_SHORT).show();
                                UserInformation.getInstance(getContext()).clearData();

                                Intent intent = new Intent(getContext(), RegistStudActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                mContext.startActivity(intent);
                                ((Activity) mContext).finish();
                            } else {
                                setPopupData(
                                        R.drawable.x_red,
                                        mLectureItem.curriculum_nm,
                                        getContext().getString(R.string.error_failed_to_attendance) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                        CommonUtil.getResultMsgResFromResultString(errCode, getContext()),
                                        null
                                );
                            }

                            break;

                        case 1:
                            String valueMsg = jsonObj.optString("value");
                            int attendType = jsonObj.optInt("attend_type");
                            String attendTime = jsonObj.optString("attend_time");
                            JSONArray resultListArr = jsonObj.optJSONArray("attend_result_list");

                            completeAttendProcessing(attendType, valueMsg, attendTime, resultListArr);
                            break;

                        case 2:
                            String msg = jsonObj.optString("value");

                            setPopupData(
                                    R.drawable.x_red,
                                    mLectureItem.curriculum_nm,
                                    getContext().getString(R.string.error_failed_to_attendance) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                    CommonUtil.getResultMsgResFromResultString(msg, getContext()),
                                    null
                            );
                            break;
                    }
                } catch (Exception e) {
                    showErrorResponse(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMsgStr = "network not available";

                ULog.e("출석 네트워크 에러 : " + error.getMessage());

                showErrorResponse(errMsgStr + "\n\n" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String encodedMemo = "";

                // Only a SCAN_FOUND result sends the encrypted memo: mMemo is AES-encrypted with a
                // key and init string taken from IntroInformation bytes, and then upper-case hex
                // encoded. Any exception swaps in a fixed string, and other scan results send
                // "LocationCheckFail".
                if (scanResult == BluetoothHelper.SCAN_FOUND) {
                    try {
                        Key key = AESHelper.makeKey(new String(IntroInformation.getInstance().getIntroImage2(), Charset.forName("UTF-8")));
                        ByteArrayOutputStream encodeOutputStream = new ByteArrayOutputStream();
                        AESHelper.encrypt(key, new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8")), mMemo.getBytes(Charset.forName("UTF-8")), encodeOutputStream);

                        encodedMemo = BaseEncoding.base16().encode(encodeOutputStream.toByteArray());

                        encodeOutputStream.close();

                    } catch (Exception e) {
                        encodedMemo = "1234567890abcdefghij";
                    }
                } else {
                    encodedMemo = "LocationCheckFail";
                }

                Map<String, String> params = new HashMap<>();
                params.put("lno", String.valueOf(mLectureItem.lecture_no));
                params.put("token", UserInformation.getInstance(getContext()).getToken());
                params.put("cno", String.valueOf(mLectureItem.class_no));
                params.put("student_no", String.valueOf(mLectureItem.student_no));
                params.put("memo", encodedMemo);
                params.put("room_cd", mLectureItem.room_cd);
                params.put("lecture_week", String.valueOf(mLectureItem.cur_week));
                params.put("attend_request_type", String.valueOf(mAttendType));
                params.put("lecture_type", String.valueOf(mLectureItem.lecture_type));
                params.put("is_rooted", RootUtil.isDeviceRooted() ? "Y" : "N");
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                // err_date and auth_code are always sent empty from this path.
                params.put("err_date", "");
                params.put("auth_code", "");

                try {
                    params.put("network_info", CommonUtil.getNetworkInfo(getContext()));
                } catch (Exception e) {
                    ULog.e("failed to found user network info");
                }

                // Beacon fields are added only when ap_type is set. An exception here, for example
                // a null foundBluetoothDevices, is logged and the request goes out with the fields
                // added up to that point.
                try {
                    if (!TextUtils.isEmpty(mLectureItem.ap_type)) {
                        params.put("ap_type", mLectureItem.ap_type == null ? "" : mLectureItem.ap_type);
                        params.put("local_name", (foundBluetoothDevices.localName == null ? "" : foundBluetoothDevices.localName));
                        params.put("rssi", ((foundBluetoothDevices.rssi == null ? "" : foundBluetoothDevices.rssi)));
                        params.put("tx_power", String.valueOf(foundBluetoothDevices.txPowerLv));

                        if( !TextUtils.isEmpty(mLectureItem.ap_type) && mLectureItem.ap_type.equalsIgnoreCase("B") ) {
                            // Only ap_type "B" reports the beacon battery; every other type sends
                            // "-1", as does a B beacon with no battery value.
                            params.put("bc_battery_life", (foundBluetoothDevices.batteryLife == null ? "-1" : foundBluetoothDevices.batteryLife));
                        } else {
                            params.put("bc_battery_life", "-1");
                        }

                        // The "30" keys are used only when the device lacks the BLE system feature
                        // and ap_type is not B; in every other case the same values go under the
                        // "40" keys.
                        if( !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !mLectureItem.ap_type.equalsIgnoreCase("B") ) {
                            params.put("bc_maddr30", (foundBluetoothDevices.bluetoothMac == null ? "" :foundBluetoothDevices.bluetoothMac));
                            params.put("bc_uuid30", (foundBluetoothDevices.uuid == null ? "" : foundBluetoothDevices.uuid));
                            params.put("bc_major30", String.valueOf(foundBluetoothDevices.major));
                            params.put("bc_minor30", String.valueOf(foundBluetoothDevices.minor));
                        } else {
                            params.put("bc_maddr40", (foundBluetoothDevices.bluetoothMac == null ? "" : foundBluetoothDevices.bluetoothMac));
                            params.put("bc_uuid40", (foundBluetoothDevices.uuid == null ? "" : foundBluetoothDevices.uuid));
                            params.put("bc_major40", String.valueOf(foundBluetoothDevices.major));
                            params.put("bc_minor40", String.valueOf(foundBluetoothDevices.minor));
                        }

                        // Three-way flag: "U" when there are no target MACs or the found MAC or
                        // local name is empty; "Y" when the found MAC is a target or the local
                        // name starts with "P_"; otherwise "N". Example: targets [A], found MAC B
                        // with name "P_1" gives "Y".
                        params.put("is_correct_mac", (mScanTargetMacAddressArray != null && mScanTargetMacAddressArray.size() > 0) && !TextUtils.isEmpty(foundBluetoothDevices.bluetoothMac) && !TextUtils.isEmpty(foundBluetoothDevices.localName) ? (mScanTargetMacAddressArray.contains(foundBluetoothDevices.bluetoothMac) || (foundBluetoothDevices.localName.startsWith("P_")) ? "Y" : "N") : "U");
                    }
                } catch (Exception e) {
                    ULog.e("[오류] 파라메터 오류 : " + e.getMessage());
                }

                return params;
            }
        };

        // 정의한 Request를 서버에 전달한다.
        request.setRetryPolicy(getRequestPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Shared failure popup for network, parsing and date errors. The raw text is appended after
     * the network-error label as "ErrorCode : <text>".
     */
    private void showErrorResponse(String errorMessage) {
        setPopupData(R.drawable.x_red, mLectureItem.curriculum_nm, getContext().getString(R.string.error_failed_to_attendance) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"), getContext().getString(R.string.network_error) + "\nErrorCode : " + errorMessage, null);
    }

    /**
     * True when an active network exists and is connected or connecting. A missing active network
     * counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * GETs checkUrl and expects JSON with result 1 and a server time string in "value". On success
     * it passes that time to makeReverseAttendData; a non-1 result or empty time shows "not in
     * time". An empty URL returns without any request or popup.
     */
    private void checkNetworkAreAlive(final String checkUrl, final FoundBluetoothDevices foundBluetoothDevices) {
        ULog.e("checkNetworkAreAlive 확인 개시");

        if (TextUtils.isEmpty(checkUrl)) return;

        StringRequest request = new StringRequest(Request.Method.GET, checkUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // An empty response body does nothing at all, leaving the current scene
                    // visible.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject obj = new JSONObject(response);

                        if (obj.optInt("result") != 1) {
                            showErrorResponse("not in time");
                        } else {
                            String currentServerDate = obj.optString("value");

                            ULog.e("체크 서버 정상 응답 : " + checkUrl);

                            if (!TextUtils.isEmpty(currentServerDate)) {
                                ULog.e("수신된 서버 시간 : " + currentServerDate);

                                makeReverseAttendData(foundBluetoothDevices, currentServerDate);
                            } else {
                                showErrorResponse("not in time");
                            }
                        }
                    }
                } catch (Exception e) {
                    showErrorResponse(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LCK", "체크서버 오류 응답 onErrorResponse " + error.getMessage());

                showErrorResponse(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                try {
                    Map<String, String> params = new HashMap<>();
                    String univCode = UniversityInformation.getInstance(getContext()).getUniversityCode();

                    params.put("university_code", (TextUtils.isEmpty(univCode) ? "unknown" : univCode));

                    return params;
                } catch (Exception e) {
                    return new HashMap<>();
                }
            }
        };

        // 정의한 Request를 서버에 전달한다.
        request.setRetryPolicy(getRequestPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Parses the server time (yyyyMMddHHmmss), asks the student to confirm saving a local record
     * for this lecture and time, and on confirm calls writeLog. The result popup then shows the
     * server time instead of the device clock. Cancel dismisses the whole dialog, and a parse
     * failure shows the error popup.
     */
    private void makeReverseAttendData(final FoundBluetoothDevices foundBluetoothDevices, final String serverDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setCancelable(false);
        builder.setTitle(getContext().getString(R.string.dialog_tag));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            Date date = sdf.parse(serverDate);

            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");

            String message = String.format(getContext().getString(R.string.attendance_log_save_dialog_default_message), (mLectureItem.curriculum_nm + "\n" + sdf.format(date)));

            builder.setMessage(message);

            builder.setPositiveButton(getContext().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (writeLog(foundBluetoothDevices, serverDate)) {
                        ULog.i("출석체크 실패시 로그 기록 성공");

                        setPopupData(
                                R.drawable.check_gray,
                                mLectureItem.curriculum_nm,
                                getContext().getString(R.string.attendance_log_saved) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                getContext().getString(R.string.attendance_log_save_complete),
                                serverDate
                        );
                    } else {
                        ULog.e("[오류] 출석체크 실패시 로그 기록 실패");

                        setPopupData(
                                R.drawable.x_red,
                                mLectureItem.curriculum_nm,
                                getContext().getString(R.string.attendance_log_saved_failed) + "\n" + (TextUtils.isEmpty(mTitle) ? "" : "(" + mTitle + ")"),
                                getContext().getString(R.string.attendance_log_save_failed),
                                serverDate
                        );
                    }
                }
            });

            builder.setNegativeButton(getContext().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });

            builder.show();
        } catch (Exception e) {
            ULog.e("failed to parse date : " + e.getMessage());

            showErrorResponse(e.getMessage());
        }
    }

    /**
     * Common result renderer for every failure and for the log-save outcome. It swaps the progress
     * scene for the result scene and fills the fields. nowTime in yyyyMMddHHmmss is shown
     * reformatted, an unparseable one shows "unknown", and an empty one shows the device's current
     * time.
     */
    private void setPopupData(int drawableId, String lectureNm, String state, String resultMsg, String nowTime) {
        mProgressSceneLL.setVisibility(View.GONE);
        mResultSceneLL.setVisibility(View.VISIBLE);

        mResultIconIv.setImageResource(drawableId);
        mLectureNameTv.setText(lectureNm);
        mAttendStateTv.setText(state);
        mAttendResultMsgTv.setText("\n" + resultMsg);

        if (!TextUtils.isEmpty(nowTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = sdf.parse(nowTime);

                sdf.applyPattern("yyyy-MM-dd HH:mm:ss");

                mAttendTimeTv.setText(sdf.format(date));
            } catch (Exception e) {
                mAttendTimeTv.setText("unknown");
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            mAttendTimeTv.setText(sdf.format(new Date()));
        }

        // Listeners can tell these popup results from server results because attendResult is
        // always -1 here.
        if (mListener != null) {
            mListener.onAttendResult(-1, (lectureNm + state + resultMsg));
        }
    }


    private void initCallBack() {
        //콜백은 이미 한번 만들었으면 다시 생성하지 않는다.
        if (mBluetoothCallBack == null) {
            mBluetoothCallBack = new BluetoothHelper.BluetoothScanCallback(mBluetoothType, mBluetoothHelper.getCurrentlyConnected(), getContext());
        }
    }

    private void procSearchBeacon() {
        // The three integer arguments are ignored by doInBackground. The task reads the callback
        // passed here and the shared target lists.
        new BeaconDiscoveryTask(mBluetoothCallBack).execute(0, 0, 0);
    }

    //기기 타입을 감안하여 단말기 종류를 설정해준다.
    private void procTerminalType() throws Exception {
        // Maps the lecture's ap_type to a scan type and target lists. "D" uses the device's own
        // Bluetooth type with names and MACs; "P" forces classic scanning and requires MACs;
        // "B"/"S" need an LE-capable device and use names and MACs. An empty or unknown type
        // throws, and doAttendancing turns the exception message into the failure popup.
        String terminalType = mLectureItem.ap_type;

        BluetoothHelper.BluetoothType bluetoothType = BluetoothHelper.getInstance().getBluetoothDeviceType(getContext());

        if (TextUtils.isEmpty(terminalType)) throw new Exception(getContext().getString(R.string.error_no_terminal_type));

        //D = 기기 블루투스 타입 그대로, 로컬명/MAC 주소 지정
        if ("D".equalsIgnoreCase(terminalType)) {
            mBluetoothType = bluetoothType;

            if (mLectureItem.local_name != null && mLectureItem.local_name.size() > 0) {
                mScanTargetLocalNameArray.addAll(mLectureItem.local_name);
            }

            if (mLectureItem.b_maddr != null && mLectureItem.b_maddr.size() > 0) {
                mScanTargetMacAddressArray.addAll(mLectureItem.b_maddr);
            }

            //P = MAC 주소 지정
        } else if ("P".equalsIgnoreCase(terminalType)) {
            mBluetoothType = BluetoothHelper.BluetoothType.NORMAL;

            if (mLectureItem.b_maddr != null && mLectureItem.b_maddr.size() > 0) {
                mScanTargetMacAddressArray.addAll(mLectureItem.b_maddr);
            } else
                throw new Exception(getContext().getString(R.string.error_unknown_terminal_type));

            //B, S = LE(Low Energy - 저전력) 블루투스 로컬명 지정
        } else if ("B".equalsIgnoreCase(terminalType) || "S".equalsIgnoreCase(terminalType)) {
            // Rejecting classic-only devices here prevents an LE-only terminal from being scanned
            // with a classic discovery that cannot see it.
            if (bluetoothType == BluetoothHelper.BluetoothType.NORMAL) {
                throw new Exception(getContext().getString(R.string.attendance_check_not_support_with_old_devices));
            }

            mBluetoothType = bluetoothType;

            if (mLectureItem.local_name != null && mLectureItem.local_name.size() > 0) {
                mScanTargetLocalNameArray.addAll(mLectureItem.local_name);
            }

            if (mLectureItem.b_maddr != null && mLectureItem.b_maddr.size() > 0) {
                mScanTargetMacAddressArray.addAll(mLectureItem.b_maddr);
            }
        } else {
            throw new Exception(getContext().getString(R.string.error_unknown_terminal_type));
        }
    }

    /**
     * Results go to the host screen. attendResult is -1 for local popups and the server code for
     * completed requests. onFinishApp is raised only when the auth-code dialog asks the app to
     * finish.
     */
    public interface OnAttendResultListener {
        void onAttendResult(int attendResult, String resultMsg);

        void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek);

        void onFinishApp();
    }

    /**
     * Runs the blocking scan on a background thread and returns a Pair whose first value is a
     * BluetoothHelper scan code and whose second value is the matched device. The result reaches
     * mBeaconResultHandler on the UI thread through onPostExecute.
     */
    public class BeaconDiscoveryTask extends AsyncTask<Integer, Integer, Pair<Integer, FoundBluetoothDevices>> {
        private BluetoothHelper.BluetoothScanCallback mCallBack;

        public BeaconDiscoveryTask(BluetoothHelper.BluetoothScanCallback callBack) {
            mCallBack = callBack;
        }

        @Override
        protected Pair<Integer, FoundBluetoothDevices> doInBackground(Integer... values) {
            Pair<Integer, FoundBluetoothDevices> result = null;

            //블루투스 콜백을 각 단말에 맞게 분기하여 설정하고, 비컨스캔 프로세스를 시작한다.
            switch (mCallBack.getType()) {
                //Classic 블루투스 처리
                case NORMAL:
                    ULog.i("클래식 블루투스 타입");

                    ULog.i("클래식 블루투스 스캔 브로드캐스트 등록");

                    IntentFilter broadCastFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

                    broadCastFilter.addAction(BluetoothDevice.ACTION_UUID);
                    broadCastFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    broadCastFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                    // The classic receiver is registered here on the background thread and
                    // unregistered only in dismiss, which does this only for the NORMAL type.
                    getContext().registerReceiver(mBluetoothCallBack.getBroadcastReceiver(), broadCastFilter);

                    result = mBluetoothHelper.scanBluetoothDevice(mScanTargetLocalNameArray, mScanTargetMacAddressArray);

                    //탐색 종료
                    mBluetoothHelper.cancelDiscovery();
                    break;

                //LE 블루투스 처리
                case BLE:
                    ULog.i("BLE 블루투스 타입");

                    result = mBluetoothHelper.scanBluetoothDevice(mScanTargetLocalNameArray, mScanTargetMacAddressArray, mCallBack.getLeScanCallback());

                    mBluetoothHelper.cancelDiscovery(mCallBack.getLeScanCallback());
                    break;

                case NEW_BLE:
                    ULog.i("NEW_BLE 블루투스 타입");

                    result = mBluetoothHelper.scanBluetoothDevice(mScanTargetLocalNameArray, mScanTargetMacAddressArray, mCallBack.getScanCallback());

                    mBluetoothHelper.cancelDiscovery(mCallBack.getScanCallback());
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Pair<Integer, FoundBluetoothDevices> foundBluetoothDevicesPair) {
            super.onPostExecute(foundBluetoothDevicesPair);

            // A null result only logs. No message is sent, so the progress scene stays until the
            // user closes the dialog.
            if (foundBluetoothDevicesPair != null) {
                mBeaconResultHandler.sendMessage(Message.obtain(mBeaconResultHandler, foundBluetoothDevicesPair.first, foundBluetoothDevicesPair.second));
            } else {
                ULog.e("[오류] 수신한 foundBluetoothDevices 데이터가 없습니다.");
            }
        }
    }

    /**
     * Builds an AttendanceLog from the lecture, the student number, the server time and the beacon
     * data, then Java-serializes it, encrypts it with a hashed key from IntroInformation,
     * Base64-encodes it and inserts it into log.sqlite, with the schema version read from a string
     * resource. It returns true only after the insert completes without SQLiteException.
     */
    private boolean writeLog(FoundBluetoothDevices foundBluetoothDevices, String serverDate) {
        ULog.i("실패 출석 로그 기록 개시.");

        boolean result = false;

        UserInformation userInfo = UserInformation.getInstance(getContext());
        AttendanceLog attendanceLog = new AttendanceLog();

        attendanceLog.lecture_no = mLectureItem.lecture_no;
        attendanceLog.class_no = mLectureItem.class_no;
        attendanceLog.attend_request_type = mAttendType;
        attendanceLog.lecture_type = mLectureItem.lecture_type;
        attendanceLog.lecture_week = mLectureItem.cur_week;
        attendanceLog.student_no = userInfo.getsNumber();

        ULog.i("실패출석 기록 student_no : " + attendanceLog.student_no);

        attendanceLog.date = serverDate;

        attendanceLog.curriculum_nm = mLectureItem.curriculum_nm;
        attendanceLog.room_cd = mLectureItem.room_cd;
        attendanceLog.room_nm = mLectureItem.room_nm;

        try {
            // Beacon fields follow the same B-battery and 30/40 rules and the same "U"/"Y"/"N" MAC
            // flag as the request parameters. An exception here leaves those fields unset, but the
            // log is still written.
            if (!TextUtils.isEmpty(mLectureItem.ap_type)) {
                attendanceLog.ap_type = mLectureItem.ap_type;
                attendanceLog.local_name = (foundBluetoothDevices.localName == null ? "" : foundBluetoothDevices.localName);
                attendanceLog.rssi = ((foundBluetoothDevices.rssi == null ? "" : foundBluetoothDevices.rssi));
                attendanceLog.tx_power = String.valueOf(foundBluetoothDevices.txPowerLv);

                if( !TextUtils.isEmpty(mLectureItem.ap_type) && mLectureItem.ap_type.equalsIgnoreCase("B") ) {
                    attendanceLog.bc_battery_life = (foundBluetoothDevices.batteryLife == null ? "-1" : foundBluetoothDevices.batteryLife);
                } else {
                    attendanceLog.bc_battery_life = "-1";
                }

                if( !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !mLectureItem.ap_type.equalsIgnoreCase("B") ) {
                    attendanceLog.bc_maddr30 = (foundBluetoothDevices.bluetoothMac == null ? "" : foundBluetoothDevices.bluetoothMac);
                    attendanceLog.bc_uuid30 = (foundBluetoothDevices.uuid == null ? "" : foundBluetoothDevices.uuid);
                    attendanceLog.bc_major30 = String.valueOf(foundBluetoothDevices.major);
                    attendanceLog.bc_minor30 = String.valueOf(foundBluetoothDevices.minor);
                } else {
                    attendanceLog.bc_maddr40 = (foundBluetoothDevices.bluetoothMac == null ? "" :foundBluetoothDevices.bluetoothMac);
                    attendanceLog.bc_uuid40 = (foundBluetoothDevices.uuid == null ? "" : foundBluetoothDevices.uuid);
                    attendanceLog.bc_major40 = String.valueOf(foundBluetoothDevices.major);
                    attendanceLog.bc_minor40 = String.valueOf(foundBluetoothDevices.minor);
                }

                attendanceLog.isCorrectMAC = (mScanTargetMacAddressArray != null && mScanTargetMacAddressArray.size() > 0) && !TextUtils.isEmpty(foundBluetoothDevices.bluetoothMac) && !TextUtils.isEmpty(foundBluetoothDevices.localName) ? (mScanTargetMacAddressArray.contains(foundBluetoothDevices.bluetoothMac) || (foundBluetoothDevices.localName.startsWith("P_")) ? "Y" : "N") : "U";
                attendanceLog.is_rooted = RootUtil.isDeviceRooted() ? "Y" : "N";
            }
        } catch (Exception e) {
            ULog.e("[오류] 파라메터 오류 : " + e.getMessage());
        }

        //암호화하고 DB 에 넣는다.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutput objectOutput = null;

        // An IOException during serialization is ignored, and whatever bytes were written still go
        // on to encryption.
        try {
            objectOutput = new ObjectOutputStream(byteArrayOutputStream);
            objectOutput.writeObject(attendanceLog);
            objectOutput.close();
        } catch (IOException e) {
        }

        Key encodeKey = AESHelper.makeHashKey(new String(IntroInformation.getInstance().getIntroImage(), Charset.forName("UTF-8")));
        String encodeInitKeyStr = new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8"));
        byte[] inputDataBytes = byteArrayOutputStream.toByteArray();
        ByteArrayOutputStream encodedOutputStream = new ByteArrayOutputStream();

        // If encryption reports failure or the Base64 text is empty, nothing is inserted and the
        // method returns false.
        if( AESHelper.encrypt(encodeKey, encodeInitKeyStr, inputDataBytes, encodedOutputStream) ) {
            //암호화가 되었으면 Base64 해서 디비에 넣는다.
            String base64AttendanceLog = BaseEncoding.base64().encode(encodedOutputStream.toByteArray());

            if (!TextUtils.isEmpty(base64AttendanceLog)) {
                try {
                    AttendFailedLogSQLiteHelper helper = new AttendFailedLogSQLiteHelper(getContext(), "log.sqlite", null, Integer.parseInt(getContext().getString(R.string.log_db_version)));
                    SQLiteDatabase db = helper.getWritableDatabase();
                    helper.insertLog(db, base64AttendanceLog);

                    db.close();
                    helper.close();

                    result = true;

                    ULog.i("출석 실패 로그 기록 성공");
                } catch (SQLiteException e) {
                    ULog.e("[오류] 출석 실패 로그 기록 실패");
                } finally {
                    try {
                        byteArrayOutputStream.close();
                        encodedOutputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void dismiss() {
        if (mBluetoothCallBack != null) {
            if (mBluetoothType == BluetoothHelper.BluetoothType.NORMAL) {
                try {
                    //리시버 다시 해제
                    getContext().unregisterReceiver(mBluetoothCallBack.getBroadcastReceiver());

                    ULog.i("클래식 블루투스 스캔 브로드캐스트 등록해제");
                } catch (Exception e) {
                    ULog.e("[오류] 클래식 브로드캐스트 리시버가 이미 등록해제되었다.");
                }
            }

            mBluetoothCallBack = null;
        }

        super.dismiss();
    }
}
