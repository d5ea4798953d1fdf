package com.elvinex.attendance.ucheckplusstud_nodong.Etc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.elvinex.attendance.ucheckplusstud_nodong.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final Calendar calendar = Calendar.getInstance();

        //dialog에 넣어줄 Layout을 setContentView 대신 getInflater로 붙임
        final View dialogView = inflater.inflate(R.layout.date_picker_dialog, null);

        final NumberPicker monthPicker  = (NumberPicker) dialogView.findViewById(R.id.picker_month);
        final NumberPicker yearPicker  = (NumberPicker) dialogView.findViewById(R.id.picker_year);

        // MonthPicker는 최솟값을 1로 설정
        monthPicker.setMinValue(1);
        // MonthPicker의 최댓값을 12로 설정
        monthPicker.setMaxValue(12);
        // MonthPicker의 값을 시스템 월로 설정
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        final int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(year);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        builder.setView(dialogView)
                .setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 확인 버튼이 눌릴시 호출되는 Listener의 onDateSet 메소드 호출
                        // MonthPicker에 일을 가르키는 부분이 없으므로 입력인자 DatePicker는 null
                        mListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 취소 버튼이 눌릴시 호출되는 Listener 객체
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    // MonthYearPickerDialog 클래스에서 사용하는 멤버 변수

    // 상수
    private static final int MAX_YEAR = 2099;

    // DatePickerDialog에서 사용하는 리스너 객체
    // 입력받은 년, 월을 DatePicker에 설정해 주는 역할을 한다
    private DatePickerDialog.OnDateSetListener mListener;

    // DatePicker에 설정될 리스너 객체 설정 메소드
    public void setListener(DatePickerDialog.OnDateSetListener listener)
    {
        mListener = listener;
    }
}
