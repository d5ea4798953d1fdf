package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok.SosokListItem;

import java.util.ArrayList;

// SKELETON: to be implemented
public class RegistSosokListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnRegistUnivListEventListener {
        void onListItemSelected(int position, int type, SosokListItem item);
    }
    private final ArrayList<SosokListItem> mItems;
    private OnRegistUnivListEventListener mListener;
    public RegistSosokListAdapter(ArrayList<SosokListItem> items, Context context) { mItems = items; }
    public void setOnRegistUnivListEventListener(OnRegistUnivListEventListener listener) { mListener = listener; }
    public void setItems(ArrayList<SosokListItem> items, String keyword) { }
    @Override public int getItemCount() { return mItems.size(); }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) { }; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
}
