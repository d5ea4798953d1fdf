/*
 * Shows objection reasons in a spinner. For the closed spinner and for every drop-down row it
 * builds a fresh single-line, black, 16sp TextView from each item's objectionReasonString. Counts
 * and items come from the list held here, which is the same list handed to the ArrayAdapter base.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.VO_ObjectionCode.ObjectionReasonSpinnerItem;

import java.util.ArrayList;

public class ObjectionReasonSpinnerAdapter extends ArrayAdapter<ObjectionReasonSpinnerItem> {

    private Context mContext;
    private ArrayList<ObjectionReasonSpinnerItem> mValues;

    public ObjectionReasonSpinnerAdapter(Context context, int textViewResourceId, ArrayList<ObjectionReasonSpinnerItem> values) {
        super(context, textViewResourceId, values);
        this.mContext = context;
        this.mValues = values;
    }

    @Override
    public int getCount(){
        return mValues.size();
    }

    @Override
    public ObjectionReasonSpinnerItem getItem(int position){
        return mValues.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(mContext);
        ObjectionReasonSpinnerItem item = mValues.get(position);

        // Padding is given in dp and converted to pixels for the current screen: 6dp left, 10dp
        // top and bottom, nothing on the right. At density 2.0 that is 12px and 20px; the int cast
        // drops any fraction, so 1.33 × 6 = 7.98 becomes 7.
        label.setPadding(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()), // left
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()), // top
                0, // right
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics())); // bottom
        label.setTextColor(Color.BLACK);
        label.setSingleLine();
        // The size is in sp, so it follows the user's font scale setting.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setText(item.objectionReasonString);

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        // Built the same way as getView, so the closed spinner and the list rows look alike;
        // convertView is not reused, and each row gets a new TextView.
        TextView label = new TextView(mContext);
        ObjectionReasonSpinnerItem item = mValues.get(position);

        label.setPadding(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()), // left
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()), // top
                0, // right
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics())); // bottom
        label.setTextColor(Color.BLACK);
        label.setSingleLine();
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setText(item.objectionReasonString);

        return label;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }
}
