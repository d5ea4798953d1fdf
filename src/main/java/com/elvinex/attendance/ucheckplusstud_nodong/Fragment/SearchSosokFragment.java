/*
 * Lets the user pick a sosok entry from a server-supplied list and hands it back to the host
 * activity as its result. onCreateView builds the views and adapter, then calls setSosokList,
 * which posts the request. The response handler parses the entries into parent-then-children order
 * with depths and fills both the displayed list and the full copy used for filtering. Typing
 * filters rows by name, tapping a row copies its name into the field, and the register button asks
 * for confirmation before finishing the activity with the chosen entry. mProcessLock and the
 * loading dialog stop a second request from starting while one is in flight.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.RegistSosokListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok.SosokListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSosokFragment extends BaseFragment {

    private EditText mUnivInputEt;
    private ImageView mUnivSearchBtnIv;

    private RecyclerView mUnivListLv;
    private RegistSosokListAdapter mUnivListAdapter;
    private Button mRegistUnivBtn;

    /**
     * Full parsed set, kept only as the source that searchCustomerInResult filters from; it is
     * refilled after each successful fetch.
     */
    private ArrayList<SosokListItem> mRegistUnivAllItems;
    /**
     * The list the adapter was built with and the one the register button scans; it is cleared and
     * refilled in place so the adapter keeps the same reference.
     */
    private ArrayList<SosokListItem> mRegistSosokItems;

    private ProgressDialog mLoadingDialog;

    /**
     * Set by setSosokList before a request and cleared only in dismissLoadingDialog, which the
     * success, parse-failure and error paths of the request all reach.
     */
    private boolean mProcessLock;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regist_univ_fragment, null);
        // Must run before the lines below, which use the views that bindEvent looks up.
        bindEvent(view);

        mRegistUnivAllItems = new ArrayList<>();
        mRegistSosokItems = new ArrayList<>();

        mUnivListAdapter = new RegistSosokListAdapter(mRegistSosokItems, getContext());

        mUnivListLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mUnivListLv.setItemAnimator(new DefaultItemAnimator());
        mUnivListLv.setAdapter(mUnivListAdapter);

        // Only type 0 rows react. An unselected row clears the field, and a selected row copies
        // its name in and moves the cursor to the end. Because setText fires the TextWatcher, both
        // cases also refilter: clearing restores every entry, and copying a name narrows the list
        // to entries containing that name.
        mUnivListAdapter.setOnRegistUnivListEventListener((position, type, listItem) -> {
            // 대학 항목 선택하면 입력필드에 입력함
            if (type == 0) {
                if(listItem.isSelect == 0){
                    mUnivInputEt.setText("");
                }else{
                    mUnivInputEt.setText(listItem.sosokString);
                    mUnivInputEt.setSelection(mUnivInputEt.getText().length());
                }
            }
        });

        mUnivInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every text change, including changes made by code through setText.
                searchCustomerInResult(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs last so the lists, adapter and watcher already exist when setText("") and the
        // response arrive.
        setSosokList();
        return view;
    }

    /**
     * 검색어가 포함된 소속만 목록에 표시
     *
     * @param keyword 검색어
     */
    private void searchCustomerInResult(String keyword) {
        // Guards against the watcher firing before the adapter has been created.
        if (null == mUnivListAdapter) {
            return;
        }

        ArrayList<SosokListItem> univ_results = new ArrayList<>();
        // An empty keyword puts the full set back and passes null as the keyword.
        if (TextUtils.isEmpty(keyword)) {
            mUnivListAdapter.setItems(mRegistUnivAllItems, null);
        } else {
            for (int i = 0; i < mRegistUnivAllItems.size(); i++) {
                if (mRegistUnivAllItems.get(i) instanceof SosokListItem) {
                    SosokListItem sosok = mRegistUnivAllItems.get(i);
                    // Case-insensitive substring match: keyword "ENG" matches "Engineering"
                    // because both sides are lowercased to "eng" and "engineering". Entries with
                    // empty names never match.
                    if (!TextUtils.isEmpty(sosok.sosokString) && sosok.sosokString.toLowerCase().contains(keyword.toLowerCase())) {
                        univ_results.add(sosok);
                    }
                }
            }

            mUnivListAdapter.setItems(univ_results, keyword);
        }
    }

    private void bindEvent(View view){
        // 대학교 검색 / 등록이 일어나는 뷰들
        mUnivInputEt = view.findViewById(R.id.regist_univ_input_et);
        mUnivSearchBtnIv = view.findViewById(R.id.regist_univ_btn_iv);
        mUnivListLv = view.findViewById(R.id.regist_univ_recycler_list);
        mRegistUnivBtn = view.findViewById(R.id.regist_univ_btn);

        // 대학교 검색결과 표시 이벤트
        mUnivSearchBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a message, so the list is not refiltered.
                if (TextUtils.isEmpty(mUnivInputEt.getText())) {
                    say(getString(R.string.no_system_code));
                    Toast.makeText(getContext(), getString(R.string.no_system_code), Toast.LENGTH_SHORT).show();
                } else {
                    searchCustomerInResult(mUnivInputEt.getText().toString());
                }
            }
        });

        // 대학교 이름 등록 이벤트
        mRegistUnivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop keeps the first type 0 item whose isSelect is nonzero. An unselected
                // type 0 item resets userUniv to null, so the loop ends with null when nothing is
                // selected. Items of other types are ignored.
                SosokListItem userUniv = null;
                for(int i=0;i<mRegistSosokItems.size();i++){
                    if(mRegistSosokItems.get(i).type == 0){
                        userUniv = mRegistSosokItems.get(i);
                        if(userUniv.isSelect != 0){
                            break;
                        }else{
                            userUniv = null;
                        }
                    }
                }

                if (null != userUniv) {
                    say(String.format(getString(R.string.confirm_regist_univ_tag), userUniv.sosokString));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.dialog_tag));
                    builder.setMessage(String.format(getString(R.string.confirm_regist_univ_tag), userUniv.sosokString));
                    // Copied into an effectively final variable so the anonymous listener below
                    // can use it.
                    SosokListItem finalUserUniv = userUniv;
                    builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            say(getString(R.string.confirm_btn));
                            registUserUniv(finalUserUniv);
                        }
                    });
                    // Declining through the button or by cancelling the dialog calls setSosokList,
                    // which clears every selection and fetches the list again.
                    builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            say(getString(R.string.cancel_btn));
                            setSosokList();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            say(getString(R.string.cancel_btn));
                            setSosokList();
                        }
                    });
                    // The dialog is shown only while the host activity is not finishing.
                    if (!getActivity().isFinishing()) {
                        builder.show();
                    }
                } else {
                    say(getString(R.string.no_univ_selected));
                    Toast.makeText(getContext(), getString(R.string.no_univ_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 단말에 대학교 이름 등록 처리
     *
     * @param univ 등록할 대학
     */
    private void registUserUniv(SosokListItem univ) {
        Intent intent = new Intent();
        // The chosen entry goes back to the caller under the key "SOSOK_DATA" with RESULT_OK, and
        // the host activity closes.
        intent.putExtra("SOSOK_DATA", univ);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * 대학교 이름 등록과정을 위한 대학리스트 획득
     *
     * @param url 요청할 URL
     */
    private void requestSosokList(String url) {
        ULog.e("소속 목록 요청 : " + url + "/sacApp2/selectDept.do");
        // The base URL comes from setSosokList and this fixed path is appended to it.
        StringRequest request = new StringRequest(Request.Method.POST, url + "/sacApp2/selectDept.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Both lists are emptied before parsing, so the previous entries are gone
                    // whatever the response holds.
                    mRegistUnivAllItems.clear();
                    mRegistSosokItems.clear();

                    JSONObject result = new JSONObject(response);
                    int code = result.optInt("result");
                    String resultMsgCd = result.optString("result_msg_cd");

                    // Code 1 means entries under "value", and code 0 means failure with an
                    // optional message code. Any other code leaves the lists empty without
                    // notifying the adapter.
                    switch (code) {
                        case 1:
                            JSONArray univ_list = result.optJSONArray("value");

                            if (univ_list != null) {
                                for (int i = 0; i < univ_list.length(); i++) {
                                    SosokListItem sosok = new SosokListItem();
                                    // Every server entry becomes a type 0 row, which is the only
                                    // type the row listener and the register button act on.
                                    sosok.type = 0;
                                    sosok.sosokString = univ_list.getJSONObject(i).optString("dept_nm");
                                    sosok.sosokCode = univ_list.getJSONObject(i).optString("dept_cd");
                                    sosok.sosokParentCd = univ_list.getJSONObject(i).optString("parent_dept_cd");
                                    mRegistSosokItems.add(sosok);
                                }

                                // The sorted result replaces the contents of the adapter's list in
                                // place, and the full copy is taken afterwards so filtering starts
                                // from the same order.
                                ArrayList<SosokListItem>tmpUnivItem = getSortedSosokWithDepth(mRegistSosokItems);
                                mRegistSosokItems.clear();
                                mRegistSosokItems.addAll(tmpUnivItem);

                                mRegistUnivAllItems.addAll(mRegistSosokItems);

                                mUnivListAdapter.notifyDataSetChanged();
                            } else {
                                say(getString(R.string.no_data));
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 0:
                            if (!TextUtils.isEmpty(resultMsgCd)) {
                                // A non-empty message code is turned into user text by CommonUtil;
                                // without one a generic network error is shown.
                                String msg = CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext());
                                say(msg);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                say(getString(R.string.network_error));
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    ULog.e("failed to request sosok list : " + e.getMessage());
                    // On malformed JSON the displayed list is emptied and the adapter is refreshed
                    // so no stale rows remain.
                    mRegistSosokItems.clear();
                    mUnivListAdapter.notifyDataSetChanged();
                    say(getString(R.string.network_error));
                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } finally {
                    // In finally so the dialog closes and the lock is released even when parsing
                    // throws.
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                say(getString(R.string.network_error));
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                // Releases the lock on transport errors as well; otherwise setSosokList could
                // never send another request.
                dismissLoadingDialog();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as POST form fields: a fixed "N" flag and the device language from
                // CommonUtil.
                params.put("is_dev_yn", "N");
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // mPolicy and mRequestQueue are inherited from BaseFragment.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    /**
     * depth, 이름순으로 정렬 시킴
     */
    private ArrayList<SosokListItem> getSortedSosokWithDepth(ArrayList<SosokListItem> items){
        // Builds a pre-order list in which each child follows its parent, with depth 0 for roots.
        // Entries whose parent code never matches a placed entry are left out of the result.
        ArrayList<SosokListItem>sortedItems = new ArrayList<>();

        if(items != null && items.size() > 0 ){
            // Sorts mRegistSosokItems in descending name order. That list is the one passed in as
            // items, and the descending order decides sibling order below.
            sortUnivListItemWithWord();
            //최상위
            for(int i=0;i<items.size();i++){
                // A root has an empty parent code or the text "null". After each removal, i is set
                // to -1 so the scan restarts at index 0 after i++ and never skips the element
                // shifted into the removed slot. When the last item goes, i is not reset and the
                // loop ends because the size is 0. The roots are then sorted by
                // sortRootItemWithWord.
                if(TextUtils.isEmpty(items.get(i).sosokParentCd)
                        || "null".equalsIgnoreCase(items.get(i).sosokParentCd)){
                    items.get(i).depth = 0;
                    sortedItems.add(items.get(i));
                    items.remove(i);
                    if(items.size() > 0){
                        i=-1;
                    }
                }
            }
            //최상위 이름 순 정렬
            sortRootItemWithWord(sortedItems);

            // 하위 소속을 상위 소속 바로 뒤에 삽입
            for(int i=0;i<items.size();i++){
                // For each remaining item, the loop looks for its parent among the placed entries.
                // An item whose parent is not placed yet is picked up on a later restart, after
                // the parent goes in. An item whose parent never appears is never placed.
                for(int k=0;k<sortedItems.size();k++){
                    if(sortedItems.get(k).sosokCode.equals(items.get(i).sosokParentCd)){
                        items.get(i).depth = sortedItems.get(k).depth + 1;
                        // Placing the child at k+1 puts it ahead of siblings placed earlier. Items
                        // arrive in descending order, so siblings end ascending: with children "B"
                        // and "A" of P, B goes in first giving P,B, then A gives P,A,B.
                        k++;
                        if(k<sortedItems.size()){
                            sortedItems.add(k, items.get(i));
                        }else{
                            sortedItems.add(items.get(i));
                        }

                        // Same restart as in the root pass, because a newly placed item can be the
                        // parent of entries already passed over.
                        items.remove(i);
                        if(items.size() > 0){
                            i=-1;
                        }
                        break;
                    }
                }
            }
        }

        return sortedItems;
    }

    private void dismissLoadingDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this twice is harmless.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Lets the next setSosokList call send a request.
        mProcessLock = false;
    }

    public void setSosokList(){
        // Every displayed row is deselected before the lock check, so this happens even while a
        // request is still running.
        for(SosokListItem univ : mRegistSosokItems){
            if(univ instanceof SosokListItem){
                univ.isSelect = 0;
            }
        }

        // 대학리스트를 받아오기 전에 queue에 request를 보내지 않음
        if (!mProcessLock) {
            mProcessLock = true;

            // Fires the TextWatcher with an empty keyword, which puts the full set back in the
            // adapter.
            mUnivInputEt.setText("");

            mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.searching), getString(R.string.waiting));
            // Not cancelable by the user; only dismissLoadingDialog closes it.
            mLoadingDialog.setCancelable(false);
            requestSosokList(UniversityInformation.getInstance(getContext()).getUniversityUrl());
        }
    }

    private void sortUnivListItemWithWord(){
        if(mRegistSosokItems == null || mRegistSosokItems.size() == 0){
            return;
        }

        // Descending by name because of next.compareTo(prev): "B" comes before "A".
        Collections.sort(mRegistSosokItems, new Comparator<SosokListItem>() {
                    @Override
                    public int compare(SosokListItem o1, SosokListItem o2) {
                        if(o1 instanceof SosokListItem && o2 instanceof SosokListItem){
                            String prev = o1.sosokString;
                            String next = o2.sosokString;

                            return next.compareTo(prev);
                        }else{
                            return 0;
                        }
                    }
                }
        );
    }

    /**
     * Called only with the root list, where every parent code is empty or "null". Roots sharing
     * the same one of those values come out ascending, so roots "B" and "A", both with empty
     * parent codes, become A then B.
     */
    private void sortRootItemWithWord(ArrayList<SosokListItem> items){
        if(items == null || items.size() == 0){
            return;
        }

        Collections.sort(items, new Comparator<SosokListItem>() {
                    @Override
                    public int compare(SosokListItem o1, SosokListItem o2) {
                        if(o1 instanceof SosokListItem && o2 instanceof SosokListItem){
                            String prev = o1.sosokString;
                            String next = o2.sosokString;

                            // Names are compared only when both parent codes are equal.
                            // Otherwise the pair counts as equal.
                            if(TextUtils.equals(o1.sosokParentCd, o2.sosokParentCd)){
                                return prev.compareTo(next);
                            }
                            else{
                                return 0;
                            }
                        }else{
                            return 0;
                        }
                    }
                }
        );
    }
}
