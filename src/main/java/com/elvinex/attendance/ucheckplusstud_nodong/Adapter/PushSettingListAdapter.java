/*
 * Shows each PushSettingSwitchItem as a switch labelled with its title, with the description
 * below, and reports user toggles with the item and the new state to one listener. isYn is only
 * read to set the switch and is never written back here, so a rebind shows the old state unless
 * the listener updates the item.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_PushSetting.PushSettingSwitchItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the push preferences: a switch with the title and the description.
 */
public class PushSettingListAdapter extends RecyclerView.Adapter<PushSettingListAdapter.RowViewHolder> {
    private final ArrayList<PushSettingSwitchItem> mItems;
    private final Context mContext;
    /**
     * Null until set; toggles then change only the switch itself.
     */
    private OnPushSettingEventListener mListener;

    public interface OnPushSettingEventListener {
        void onSwitchChanged(PushSettingSwitchItem item, boolean isChecked);
    }

    public PushSettingListAdapter(ArrayList<PushSettingSwitchItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    public void setOnPushSettingEventListener(OnPushSettingEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(mContext).inflate(R.layout.push_setting_row_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        final PushSettingSwitchItem item = mItems.get(position);
        // The listener is removed while the kept value is set, so binding sends nothing.
        holder.switchSw.setOnCheckedChangeListener(null);
        holder.switchSw.setText(item.titleMsg);
        // "Y" or "y" turns the switch on; null or any other text leaves it off.
        holder.switchSw.setChecked("Y".equalsIgnoreCase(item.isYn));
        holder.descriptionTv.setText(item.descriptionMsg);
        // Attached after setChecked, so only later changes reach the listener. The captured item
        // is the one bound now, which matters once this holder is recycled for another row.
        holder.switchSw.setOnCheckedChangeListener((button, isChecked) -> {
            if (mListener != null) mListener.onSwitchChanged(item, isChecked);
        });
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's switch is typed as CompoundButton and carries the title text itself.
         */
        final CompoundButton switchSw;
        final TextView descriptionTv;

        RowViewHolder(View itemView) {
            super(itemView);
            switchSw = (CompoundButton) itemView.findViewById(R.id.push_setting_sw);
            descriptionTv = (TextView) itemView.findViewById(R.id.push_setting_description_tv);
        }
    }
}
