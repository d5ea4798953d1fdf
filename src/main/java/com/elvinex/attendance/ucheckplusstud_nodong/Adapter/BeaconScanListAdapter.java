/*
 * Binds a list of BeaconScanListItem to RecyclerView rows made of two text views. The detail line
 * comes from one format string resource filled with six item fields in a fixed order. The caller's
 * list is kept by reference and never changed here, so its owner has to notify the adapter after
 * changing it.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_BeaconScan.BeaconScanListItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the beacons a scan found: the local name, then RSSI, MAC, uuid, major,
 * minor and tx power.
 */
public class BeaconScanListAdapter extends RecyclerView.Adapter<BeaconScanListAdapter.RowViewHolder> {
    private final ArrayList<BeaconScanListItem> mItems;
    private final Context mContext;

    public BeaconScanListAdapter(ArrayList<BeaconScanListItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(mContext).inflate(R.layout.beacon_scan_row_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        BeaconScanListItem item = mItems.get(position);
        holder.nameTv.setText(item.localName);
        // The argument order has to match the placeholders in beacon_scan_row_format: rssi, MAC,
        // uuid, major, minor, tx power.
        holder.detailTv.setText(mContext.getString(R.string.beacon_scan_row_format, item.rssi, item.macAddress, item.uuid, item.major, item.minor, item.txPower));
    }

    /**
     * Finds both text views once per inflated row, so a bind only sets text.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv, detailTv;

        RowViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.beacon_name_tv);
            detailTv = (TextView) itemView.findViewById(R.id.beacon_detail_tv);
        }
    }
}
