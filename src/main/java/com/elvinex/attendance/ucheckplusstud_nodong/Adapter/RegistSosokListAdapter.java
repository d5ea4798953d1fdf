/*
 * Binds department search results to RecyclerView rows and keeps a single selection in each item's
 * isSelect field. setItems replaces the results and the keyword together. Every bind indents the
 * row by depth, colours the keyword through CommonUtil.setSpanColoredString and highlights the
 * selected row. A tap flips that row, clears all the others and reports the pick with its position
 * and type.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok.SosokListItem;

import java.util.ArrayList;

/**
 * Department list of the search screen: rows indented by depth with the keyword coloured. A tap
 * selects that row alone, a second tap clears it.
 */
public class RegistSosokListAdapter extends RecyclerView.Adapter<RegistSosokListAdapter.ItemViewHolder> {
    public interface OnRegistUnivListEventListener {
        void onListItemSelected(int position, int type, SosokListItem item);
    }

    // The caller's list: setItems changes its contents, never the reference.
    private final ArrayList<SosokListItem> mItems;
    private final Context mContext;
    /**
     * The last keyword given to setItems; it is null before the first call and is passed as it is
     * to the colouring helper.
     */
    private String mKeyword;
    private OnRegistUnivListEventListener mListener;

    public RegistSosokListAdapter(ArrayList<SosokListItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    public void setOnRegistUnivListEventListener(OnRegistUnivListEventListener listener) {
        mListener = listener;
    }

    /**
     * Copies into the held list, so the caller's list and the adapter stay the same object. items
     * must be a different list, because clear runs before addAll.
     */
    public void setItems(ArrayList<SosokListItem> items, String keyword) {
        mItems.clear();
        mItems.addAll(items);
        mKeyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.regist_sosok_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        SosokListItem item = mItems.get(position);
        // 14 dp in pixels. Example: at density 2.0, pad is 28, so depth 0 starts 28 px in and
        // depth 2 starts 84 px in.
        int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        holder.nameTv.setPadding(pad * (item.depth + 1), pad, pad, pad);
        CommonUtil.setSpanColoredString(holder.nameTv, item.sosokString, mKeyword, ContextCompat.getColor(mContext, R.color.clearred));
        // Any non-zero isSelect gets the fixed highlight colour; 0 leaves the background
        // transparent.
        holder.nameTv.setBackgroundColor(item.isSelect != 0 ? 0xFFBBDEFB : Color.TRANSPARENT);
        holder.nameTv.setOnClickListener(v -> {
            // Tapping the selected row gives select 0, so afterwards no row is selected, yet the
            // listener is still called with an item whose isSelect is 0.
            int select = item.isSelect == 0 ? 1 : 0;
            // Read at tap time from the holder, so the position follows the current layout;
            // RecyclerView returns NO_POSITION (-1) while a layout change is pending.
            int pos = holder.getAdapterPosition();
            for (SosokListItem other : mItems) other.isSelect = 0;
            item.isSelect = select;
            notifyDataSetChanged();
            if (mListener != null) mListener.onListItemSelected(pos, item.type, item);
        });
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The cell layout's root is the TextView itself, so the view is cast directly.
            nameTv = (TextView) itemView;
        }
    }
}
