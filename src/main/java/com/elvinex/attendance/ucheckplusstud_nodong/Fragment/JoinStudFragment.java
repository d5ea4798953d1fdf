/*
 * Runs the student sign-up screen. It gathers a sosok, name, ID, password and an optional photo,
 * checks them, and posts them to the selected university's server. Picking a photo or a sosok
 * starts another screen, and the choice comes back through onActivityResult, which fills
 * mPicturePath and mCurrentSosokItem. The ID must pass a server duplicate check first, which
 * stores the accepted ID in mLastCheckedID and locks the ID field. sendJoinRequest checks every
 * field in a fixed order, asks for confirmation and then calls requestJoinMember, whose getParams
 * reads the shared fields when the form body is built.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.SearchSosokActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.RealPathUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok.SosokListItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up form fragment. Its view fields are null until onCreateView has run bindEvent, so the
 * public send and cancel methods work only after the view exists.
 */
public class JoinStudFragment extends BaseFragment
{
    // variables
    private EditText mNameInputEt;
    private EditText mIDInputEt;
    private EditText mPWInputEt;
    private EditText mPWConfirmInputEt;
    private EditText mSosokInputEt;
    private Button   mCheckIDIsDuplicatedBtn;
    private Button   mPictureSelectBtn;
    private Button   mSosokSelectBtn;
    private ImageView mPictureIv;
    /**
     * Filled only by the PICK_SOSOK result or a restored state bundle; its sosokCode is sent as
     * dept_cd. The text field shows only its name, so the field being non-empty does not prove
     * this is set.
     */
    private SosokListItem mCurrentSosokItem;        // 소속 데이터
    /**
     * Empty means no successful duplicate check. It is set only when the check returns 1, cleared
     * when any check response arrives or the ID fails the pattern, and sent as account_id in place
     * of the field text.
     */
    private String mLastCheckedID = ""; // 마지막 확인 아이디
    /**
     * Holds a filesystem path from RealPathUtil, not a content uri. It is null when no picture has
     * been chosen or after the preview is tapped.
     */
    private String mPicturePath; // 사용자 사진 경로
    // statics
    public static final int PICK_IMAGE = 1;
    public static final int PICK_SOSOK = 2;

    // android methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
    	/*학생 회원가입 화면*/
        super.onCreate(savedInstanceState);
        // A recreated screen gets back the picked sosok along with its restored text.
        if (savedInstanceState != null) mCurrentSosokItem = savedInstanceState.getParcelable("SOSOK_DATA");
    }

    /**
     * Uses the same "SOSOK_DATA" key that onCreate reads back and that the sosok search result
     * extra uses.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SOSOK_DATA", mCurrentSosokItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.join_student_fragment, null);

        // Binds views and listeners before the view is returned, so every later handler can rely
        // on the fields being set.
        bindEvent(view);

        return view;
    }

    private void bindEvent(View target)
    {
    	/*버튼 리스너 생성*/
        mSosokInputEt          = target.findViewById(R.id.join_sosok_input_et);//학과 입력 필드
        mNameInputEt           = target.findViewById(R.id.join_name_input_et);//이름 입력 필드
        mIDInputEt             = target.findViewById(R.id.join_id_input_et);//학번 입력 필드
        mPWInputEt             = target.findViewById(R.id.join_pw_input_et);//비밀번호 입력 필드
        mPWConfirmInputEt      = target.findViewById(R.id.join_pw_confirm_input_et);//비밀번호 확인 입력 필드
        mCheckIDIsDuplicatedBtn = target.findViewById(R.id.join_check_duplicated_id_btn);//학번 중복체크 버튼
        mPictureSelectBtn      = target.findViewById(R.id.join_select_picture_btn);//이미지 등록 버튼
        mSosokSelectBtn        = target.findViewById(R.id.join_select_sosok_btn);//학과 등록 버튼
        mPictureIv             = target.findViewById(R.id.join_member_picture_iv);//사진등록 이미지

        // 사진을 터치하면 사진을 초기화 해줌
        mPictureIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the path as well as the image makes getParams send empty photo fields,
                // just as when no photo was ever picked.
                mPictureIv.setImageBitmap(null);
                mPicturePath = null;
            }
        });

        // 사진을 선택하는 버튼을 클릭하면 파일 열기창 열어줌
        mPictureSelectBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPicturePicker();
            }
        });

        // 아이디 중복 체크버튼 클릭시 아이디 중복체크 기능 호출해줌
        mCheckIDIsDuplicatedBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty ID is rejected before any network call, so the server is never asked
                // about a blank value.
                if (TextUtils.isEmpty(mIDInputEt.getText().toString()))
                {
                    showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_id_msg), false);
                    return;
                }

                if (!CommonUtil.checkRegEx(mIDInputEt.getText().toString(), "^[a-zA-Z0-9\u3131-\ud7a3_\\-\\.]{1,}$"))//학번에 오류가 있으면 학번 입력필드 초기화
                {
                    mIDInputEt.setText("");
                    mLastCheckedID = "";
                    showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_id_reg_ex_unable), false);
                    return;
                }

                // Each endpoint path is added to the base university URL from the
                // UniversityInformation singleton.
                String targetURL = UniversityInformation.getInstance(getContext()).getUniversityUrl();
                requestIdIsDuplicated(targetURL);
            }
        });

        // 소속선택 버튼을 클릭시 소속을 선택하는 액티비티 띄워줌(sosoksearch==학과검색 화면)
        mSosokSelectBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), SearchSosokActivity.class);
                // The chosen sosok returns through onActivityResult under PICK_SOSOK.
                startActivityForResult(intent, PICK_SOSOK);
            }
        });
    }

    /**
     * 가입신청 취소하는 메서드
     */
    public void cancelJoinRequest()
    {
        // Asks before discarding the form. Only the confirm button leaves the screen, and the
        // negative button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tag));
        builder.setMessage(getString(R.string.join_member_discard_join_submit));
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (!getActivity().isFinishing())
                {
                    getActivity().finish();

                    Intent intent = new Intent(getContext(), RegistStudActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing RegistStudActivity in the task
                    // and removes the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn), null);
        // The dialog is shown only while the fragment is attached to an activity.
        if (isAdded()) builder.show();
    }

    /**
     * 가입신청 서비스를 호출해주는 부분이다.
     * 에러체크해주고 문제 없으면 확인 후 requestJoinMember 호출함
     */
    public void sendJoinRequest()//가입신청 서비스
    {
        // Checks run in order: sosok, name, empty ID, ID pattern, duplicate check, empty password,
        // password pattern, empty confirmation, then match. The first failure shows one alert and
        // stops, so a user who leaves everything blank only sees the sosok warning.
        if (TextUtils.isEmpty(mSosokInputEt.getText().toString()))//학과가 없으면//mSosokInputEt==학과입력텍스트
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_sosok_msg), false);
            return;
        }

        if (TextUtils.isEmpty(mNameInputEt.getText().toString()))//이름이 없으면
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_name_msg), false);
            return;
        }

        if (TextUtils.isEmpty(mIDInputEt.getText().toString()))//학번이 없으면
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_id_msg), false);
            return;
        }

        // This is the same ID pattern as the duplicate-check button, checked again in case the
        // check was never run.
        if (!CommonUtil.checkRegEx(mIDInputEt.getText().toString(), "^[a-zA-Z0-9\u3131-\ud7a3_\\-\\.]{1,}$"))//에러가 발생 했으면 입력필드 빈칸으로 초기화
        {
            mIDInputEt.setText("");
            mLastCheckedID = "";
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_id_reg_ex_unable), false);
            return;
        }

        // After a successful check the ID field is disabled, so mLastCheckedID still equals the
        // field text here.
        if (TextUtils.isEmpty(mLastCheckedID))//학번 중복체크 검사
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_check_id_msg), false);
            return;
        }

        if (TextUtils.isEmpty(mPWInputEt.getText().toString()))
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_pw_msg), false);
            return;
        }
        // Needs 9 to 18 characters of any kind, with at least one letter, one digit and one listed
        // symbol. For example "abc12345!" passes, while "abcdefgh1" fails for lack of a symbol and
        // both password fields are emptied.
        if (!CommonUtil.checkRegEx(mPWInputEt.getText().toString(),
                "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[`~!@#\\$%\\^\\&\\*\\(\\)\\?\\-\\=\\\\\\|\\+\\_\\;\\:\\,\\.\\<\\>\\/\\?\\[\\]\\{\\}\\']).{9,18}$"))//암호 형식이 맞지 않으면 입력필드 초기화
        {
            mPWInputEt.setText("");
            mPWConfirmInputEt.setText("");
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_pw_reg_ex_unable), false);
            return;
        }

        if (TextUtils.isEmpty(mPWConfirmInputEt.getText().toString()))
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_pw_confirm_msg), false);
            return;
        }

        // The confirmation is compared exactly, before any space stripping done in getParams.
        if (!mPWConfirmInputEt.getText().toString().equals(mPWInputEt.getText().toString()))
        {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.join_member_warn_password_not_match_msg), false);
            return;
        }

        // The request is sent only after the user confirms in this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tag));
        builder.setMessage(getString(R.string.join_member_confirm_join_submit));
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String targetURL = UniversityInformation.getInstance(getContext()).getUniversityUrl();
                requestJoinMember(targetURL);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn), null);
        if (isAdded()) builder.show();
    }

    // file methods
    private void openPicturePicker()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked in either branch, so a null data intent is the only sign of a
        // cancelled pick.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE)//선택한 학생사진 등록
        {
            // data is null when the user backs out of the picker. isAdded guards the Glide call
            // and getActivity below.
            if (isAdded() && data != null)
            {
                Uri imageUri = data.getData();
                // The preview is loaded from the uri before the path is resolved. If resolution
                // fails, the preview and the path are cleared, as a tap on the preview does.
                setUserPictureIntoImageView(imageUri);

                // RealPathUtil turns the content uri into a filesystem path. An empty or null
                // result means the file cannot be read later by getParams.
                String realPath = RealPathUtil.getRealPath(getActivity(), data.getData());

                if (TextUtils.isEmpty(realPath))
                {
                    ULog.e("REAL_PATH : " + realPath + " / 경로를 얻을 수 없었습니다.");
                    // Clearing through Glide cancels the preview load started above, which may
                    // still be running, and blanks the view.
                    Glide.with(getContext()).clear(mPictureIv);
                    mPicturePath = null;
                    return;
                }

                ULog.e("얻은 파일 경로 : "+realPath);
                mPicturePath = realPath;//파일경로
            }
        }
        else if (requestCode == PICK_SOSOK)//학과 선택 결과
        {
            ULog.e("사용자가 소속을 골랐다.");
            if (data != null)
            {
                // The whole item is kept for its sosokCode, and only its sosokString is shown to
                // the user.
                mCurrentSosokItem = data.getParcelableExtra("SOSOK_DATA");
                mSosokInputEt.setText(mCurrentSosokItem.sosokString);
            }
        }
    }

    private void setUserPictureIntoImageView(Uri uri)//학생사진 등록 할 수 있게
    {
        ULog.e("얻은 이미지 경로 : "+uri.toString());
        // Glide loads the image off the main thread and sets it into the view when ready, so the
        // preview can show up after this method returns.
        Glide.with(getContext()).load(uri).into(mPictureIv);
    }

    // network methods
    /**
     * 가입 신청 request
     * @param targetUrl : 대학교 url
     */
    private void requestJoinMember(String targetUrl)
    {
        // The loading dialog is hidden in the response's finally block or in the error listener,
        // so each outcome closes it.
        showLoadingDialog(getString(R.string.dialog_tag), getString(R.string.loading));//회원 가입 버튼을 누르면 로딩창 띄워주기

        // Volley runs this POST on its own threads and calls the listeners back on the main
        // thread.
        StringRequest request = new StringRequest(Request.Method.POST, targetUrl + "/sacApp2/accountRegister.do", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    ULog.i("requestJoinMember : " + response);
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when "result" is missing or not a number, so such a reply
                    // goes to case 0. optString gives "" when "result_msg_cd" is missing.
                    int         result               = object.optInt("result");            //가입 신청 result == 0 : 오류, 1 : 성공, 2 : 실패
                    String msgCd                = object.optString("result_msg_cd");//result_msg_cd == 결과코드

                    switch (result)
                    {
                        case 0:
                        {
                            // Without a code, the generic no_data text is spoken and toasted.
                            if(!TextUtils.isEmpty(msgCd))//msdCd != null, "";
                            {
                                //결과코드에 대한 결과메시지를 찾아옴
                                String errorMsg = CommonUtil.getResultMsgResFromResultString(msgCd, getContext());
                                say(errorMsg);
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // On success a message is looked up from the code. If the lookup gives an
                        // empty text, the default "wait for approval" text is used.
                        case 1://가입신청 성공
                        {
                            String msg = getString(R.string.join_member_success_wait_for_accept_from_manager);
                            if (msgCd != null)
                            {
                                msg = CommonUtil.getResultMsgResFromResultString(msgCd, getContext());
                                ULog.e("msg : "+msg);
                                if(TextUtils.isEmpty(msg))//결과메시지가 없으면 기본 메시지 사용
                                {
                                    msg = getString(R.string.join_member_success_wait_for_accept_from_manager);
                                }
                            }
                            say(msg);

                            AlertDialog.Builder      builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.dialog_tag));
                            builder.setMessage(msg);
                            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 승인 받으러 가라
                                    Intent intent = new Intent(getContext(), RegistStudActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            // Because the dialog cannot be cancelled, back presses do not close
                            // it. Confirming is the only way out, and it leaves this screen.
                            builder.setCancelable(false);
                            if(!getActivity().isFinishing()) builder.show();

                            break;
                        }
                        // Case 2 is handled the same as case 0: a message is looked up from the
                        // code or the no_data text is used, then spoken and toasted.
                        case 2:
                        {
                            if(!TextUtils.isEmpty(msgCd))
                            {
                                String errorMsg = CommonUtil.getResultMsgResFromResultString(msgCd, getContext());
                                say(errorMsg);
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Any other result value changes nothing, apart from the finally block
                        // hiding the loading dialog.
                        default:
                            break;
                    }
                } catch (Exception e)
                {
                    // Catches a JSON parse failure or any exception thrown while handling the
                    // reply, and shows it as a network error.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.failed))
                            .setMessage(getString(R.string.network_error))
                            .setPositiveButton(getString(R.string.ok), null);
                    if(!getActivity().isFinishing()) builder.show();
                } finally
                {
                    hideLoadingDialog();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ULog.e("error : " + error.getMessage());
                // The loading dialog is hidden before the alert is built so the two do not
                // overlap.
                hideLoadingDialog();
                say(getString(R.string.network_error));
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.failed))
                        .setMessage(getString(R.string.network_error))
                        .setPositiveButton(getString(R.string.ok), null);
                if(!getActivity().isFinishing()) builder.show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this while building the request body and form-encodes the map. The
                // values are read from the fields at that moment, not when sendJoinRequest ran.
                Map<String, String> param = new HashMap<>();

                //학번 관련 정보부분
                // Every space is removed before trimming. The password pattern allows spaces, so
                // "ab c12345!" is sent as "abc12345!". The ID pattern already rejects spaces, so
                // the ID is unchanged.
                String id = mLastCheckedID.replace(" ", "");
                String pw = mPWInputEt.getText().toString().replace(" ", "");

                param.put("account_id", id.trim());//학번
                param.put("account_pwd", pw.trim());//암호
                // The name is sent as typed, with no trimming or space removal.
                param.put("account_nm", mNameInputEt.getText().toString());//이름
                // A photo path yields account_photo and account_photo_name. Without one, both are
                // sent as empty strings.
                if (!TextUtils.isEmpty(mPicturePath))
                {
                    String enc = "";
                    File pictureFile = new File(mPicturePath);
                    if (pictureFile.exists())
                    {
                        // A name matches when its lowercased form contains any listed extension
                        // anywhere. For example "IMG_01.JPG" becomes "img_01.jpg" and matches
                        // "jpg" on the second pass, and the loop then stops.
                        String[] imageExt = {"png", "jpg", "jpeg", "gif", "bmp"};
                        String dataPrefix =
                                String.format("data:%s\\;base64,", CommonUtil.getMimeType(getContext(), Uri.fromFile(pictureFile)));
                        for (int i = 0; i < imageExt.length; i++)
                        {
                            String lowerCaseName = pictureFile.getName().toLowerCase();
                            if (lowerCaseName.lastIndexOf(imageExt[i]) != -1)
                            {
                                ULog.e("이미지 파일 발견, 필요하다면 리사이즈한다.");
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A sample size of 1 decodes the full-resolution image, and only
                                // then is it shrunk.
                                options.inSampleSize = 1;
                                Bitmap imageBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
                                // Passes 450 and whether the image is wider than tall. For example
                                // 1200 by 800 gives true and 600 by 900 gives false.
                                imageBitmap = CommonUtil.getResizedBitmap(imageBitmap,
                                        450, imageBitmap.getWidth() > imageBitmap.getHeight());

                                // Base64.DEFAULT inserts line breaks into the encoded text.
                                enc = dataPrefix + Base64.encodeToString(CommonUtil.bitmapToByteArray(imageBitmap), Base64.DEFAULT);
                                break;
                            }
                        }
                    }
                    else
                    {
                        ULog.e("이미지 파일이 존재하지 않음");
                    }

                    // enc stays empty when the file is missing or no extension matched. In either
                    // case an empty photo is still sent, together with the file's name.
                    if (TextUtils.isEmpty(enc))
                    {
                        ULog.e("이미지 파일을 읽지 못했습니다.");
                    }

                    param.put("account_photo", enc);
                    param.put("account_photo_name", pictureFile.getName());
                }
                else//학생 사진을 설정하지 않았을 때
                {
                    ULog.e("사용자 이미지 uri가 없음");
                    param.put("account_photo", "");
                    param.put("account_photo_name", "");
                }

                // This needs mCurrentSosokItem to have been set by the PICK_SOSOK result, or
                // restored with the screen. sendJoinRequest checks only the sosok text field.
                param.put("dept_cd", mCurrentSosokItem.sosokCode);/*사용자 소속 부서 코드*/
                // The device language goes with the request, alongside the fixed user type "S".
                param.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                param.put("user_type", "S");
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // No headers are added beyond Volley's defaults.
                return super.getHeaders();
            }
        };

        // Uses the inherited retry policy and queue. The method returns at once, and the outcome
        // arrives only through the listeners above.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }


    // 회원 가입시 아이디 중복체크
    private void requestIdIsDuplicated(String targetUrl)
    {//학번 중복 체크
        showLoadingDialog(getString(R.string.dialog_tag), getString(R.string.loading));
        StringRequest request = new StringRequest(Request.Method.POST, targetUrl + "/sacApp2/checkAccountId.do", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // Cleared before parsing, so any reply other than 1, including one that fails
                    // to parse, leaves the ID unchecked. A network error does not reach this line
                    // and keeps the earlier value.
                    mLastCheckedID = "";                    // 결과가 왔으므로 초기화 해줌

                    ULog.i("requestIdIsDuplicated : " + response);
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("result");
                    String msgCd = object.optString("result_msg_cd");

                    switch (result)
                    {
                        case 0:
                        {
                            if(!TextUtils.isEmpty(msgCd))
                            {
                                String errorMsg = CommonUtil.getResultMsgResFromResultString(msgCd, getContext());
                                say(errorMsg);
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 1://사용 가능한 학번
                        {
                            // Stores the accepted ID and disables the field so it cannot change
                            // after the check. Nothing here enables it again.
                            mLastCheckedID = mIDInputEt.getText().toString();
                            mIDInputEt.setEnabled(false);
                            String msg = getString(R.string.join_member_id_is_available);
                            if (msgCd != null)
                            {
                                msg = CommonUtil.getResultMsgResFromResultString(msgCd, getContext());
                                ULog.e("msg : "+msg);
                                if(TextUtils.isEmpty(msg))
                                {
                                    msg = getString(R.string.join_member_id_is_available);
                                }
                            }
                            say(msg);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.dialog_tag));
                            builder.setMessage(msg);
                            builder.setPositiveButton(getString(R.string.confirm_btn), null);
                            // The user has to tap confirm to close this notice.
                            builder.setCancelable(false);
                            if(!getActivity().isFinishing()) builder.show();

                            break;
                        }
                        // Handled the same as case 0, so a taken ID and a server error look alike
                        // to the user apart from the looked-up message.
                        case 2:
                        {
                            if(!TextUtils.isEmpty(msgCd))
                            {
                                String errorMsg = CommonUtil.getResultMsgResFromResultString(msgCd, getContext());
                                say(errorMsg);
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.failed))
                            .setMessage(getString(R.string.network_error))
                            .setPositiveButton(getString(R.string.ok), null);
                    if(!getActivity().isFinishing()) builder.show();
                } finally
                {
                    hideLoadingDialog();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only the error message is logged. mLastCheckedID keeps its previous value on
                // this path.
                ULog.e(error.getMessage());
                hideLoadingDialog();
                say(getString(R.string.network_error));
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.failed))
                        .setMessage(getString(R.string.network_error))
                        .setPositiveButton(getString(R.string.ok), null);
                if(!getActivity().isFinishing()) builder.show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the field text as typed, without the space removal that the join request
                // applies.
                params.put("account_id", mIDInputEt.getText().toString());//학번
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return super.getHeaders();
            }
        };

        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
        /*requestqueue는 volley의 큐를 의미*/
    }
}
