/*
 * Backs a RecyclerView drawer menu in which each DrawerMenuItem's type field picks the row kind.
 * onCreateViewHolder inflates a text row for ITEM_ROW_TYPE and an empty view for any other type.
 * onBindViewHolder writes the item name and wires the row's tap to the registered listener. Only
 * rows whose item is an ItemDrawerMenuItem are filled or made clickable.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList.DrawerMenuItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList.ItemDrawerMenuItem;

import java.util.ArrayList;

public class DrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DrawerMenuItem> mItems;
    /**
     * Used only to build the empty view for unknown types; row layouts are inflated from the
     * parent's context.
     */
    private Context mContext;

    // item type
    public static final int ITEM_ROW_TYPE = 1;

    // Listener
    public interface OnDrawerListEventListener {
        void onListItemSelected(int position, int cellType, DrawerMenuItem item);
    }
    private OnDrawerListEventListener mListener;

    public DrawerListAdapter(ArrayList<DrawerMenuItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    public void setOnDrawerListEventListener(OnDrawerListEventListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // The width is forced to MATCH_PARENT because the row is inflated without a parent, which
        // drops the width and height declared on the layout's root.
        LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case ITEM_ROW_TYPE:
                view = inflater.inflate(R.layout.drawer_item_cell, null);
                view.setLayoutParams(lp);
                vh = new ItemViewHolder(view);
                break;
            default:
                // 셀 타입이 없을때는 아무 변화가 없는 빈 뷰 리턴.
                view = new View(mContext);
                vh = new ViewHolder(view);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (mItems != null) {
            viewType = mItems.get(position).type;
        } else {
            // With no list, the base class's default type 0 is used, which is not ITEM_ROW_TYPE
            // and so maps to the empty view.
            viewType = super.getItemViewType(position);
        }

        return viewType;
    }

    /**
     * 기본 ViewHolder
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ITEM_ROW_TYPE ViewHolder
     */
    private class ItemViewHolder extends ViewHolder {
        LinearLayout itemRowLL;
        TextView itemNameTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemRowLL = (LinearLayout) itemView.findViewById(R.id.item_row_ll);
            itemNameTv = (TextView) itemView.findViewById(R.id.item_name_tv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // With no list, nothing is bound and the holder stays as it was created.
        if (mItems == null) return;

        switch (mItems.get(position).type) {
            case ITEM_ROW_TYPE:
                if (viewHolder instanceof ItemViewHolder && mItems.get(position) instanceof ItemDrawerMenuItem) {
                    final ItemViewHolder holder = (ItemViewHolder)viewHolder;
                    final ItemDrawerMenuItem item = (ItemDrawerMenuItem) mItems.get(position);

                    holder.itemNameTv.setText(item.itemName);

                    holder.itemRowLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                // The listener is read at tap time, so one set after binding still
                                // receives the tap; the position is the one captured when this row
                                // was bound.
                                mListener.onListItemSelected(position, mItems.get(position).type, mItems.get(position));
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

    }
}
