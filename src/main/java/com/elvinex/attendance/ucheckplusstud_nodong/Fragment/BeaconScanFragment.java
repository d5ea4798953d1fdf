/*
 * Runs a background scan for the university's test beacons and lists each one found with its
 * signal data. Opening the view starts a scan, and the button starts another once the last has
 * ended; each scan clears the list, disables the button and hands the beacon list to a new
 * BeaconScanTask. The task scans the beacons one after another on a worker thread, posts each
 * found beacon to the main thread as a row, and finally returns a result code from which the state
 * line is chosen. The task shares mItems and mAdapter with the fragment, and rows are added to
 * them only on the main thread.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.BeaconScanListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.SimpleDividerItemDecoration;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_BeaconScan.BeaconScanListItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_TestBeaconInfo.TestBeaconItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans for each test beacon that getInfo sent (its local name and MAC) and lists every one found
 * with its signal. Bluetooth off and nothing found are shown in the state line.
 */
public class BeaconScanFragment extends BaseFragment {
    /**
     * Rows of the current scan, and the same list the adapter reads; cleared at each scan's start
     * and filled only from onProgressUpdate.
     */
    private final ArrayList<BeaconScanListItem> mItems = new ArrayList<>();
    private BeaconScanListAdapter mAdapter;
    private TextView mStateTv;
    private Button mScanBtn;
    /**
     * The task of the running or last scan, kept so onDestroyView can cancel it.
     */
    private BeaconScanTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beacon_scan_fragment, null);
        mStateTv = (TextView) view.findViewById(R.id.beacon_scan_state_tv);
        mScanBtn = (Button) view.findViewById(R.id.beacon_scan_btn);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.beacon_scan_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mAdapter = new BeaconScanListAdapter(mItems, getContext());
        list.setAdapter(mAdapter);

        mScanBtn.setOnClickListener(v -> startScan());
        // A scan starts as soon as the view is made, without a tap.
        startScan();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting the waiting scan ends it at once.
        if (mTask != null) mTask.cancel(true);
    }

    /**
     * The button stays disabled from here until onPostExecute, so a second task cannot start from
     * a tap while one runs.
     */
    private void startScan() {
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        mScanBtn.setEnabled(false);
        mStateTv.setText(getString(R.string.attendance_checking));
        // The task gets the application context, which it uses to register and unregister the
        // discovery receiver.
        mTask = new BeaconScanTask(getContext().getApplicationContext(), UniversityInformation.getInstance(getContext()).getTestBeaconArr());
        mTask.execute();
    }

    /**
     * Progress values are rows of found beacons; the result is a scan code from BluetoothHelper.
     */
    private class BeaconScanTask extends AsyncTask<Void, BeaconScanListItem, Integer> {
        private final Context mContext;
        private final ArrayList<TestBeaconItem> mBeacons;
        private final BluetoothHelper.BluetoothScanCallback mCallBack;

        BeaconScanTask(Context context, ArrayList<TestBeaconItem> beacons) {
            mContext = context;
            mBeacons = beacons;
            BluetoothHelper helper = BluetoothHelper.getInstance();
            // The callback fixes the Bluetooth type for the whole task, and the switch below picks
            // the scan call and its matching cancel by that type.
            mCallBack = new BluetoothHelper.BluetoothScanCallback(helper.getBluetoothDeviceType(context), helper.getCurrentlyConnected(), context);
        }

        /** One scan per test beacon; the last scan's code, or 1 as soon as Bluetooth is off. */
        @Override
        protected Integer doInBackground(Void... values) {
            BluetoothHelper helper = BluetoothHelper.getInstance();
            // Classic discovery reports devices through ACTION_FOUND broadcasts, so its receiver
            // is registered before the first scan and unregistered after the loop.
            if (mCallBack.getType() == BluetoothHelper.BluetoothType.NORMAL) {
                mContext.registerReceiver(mCallBack.getBroadcastReceiver(), new IntentFilter(BluetoothDevice.ACTION_FOUND));
            }
            // Starts at SCAN_TIMEOUT, so an empty beacon list ends with no rows and the timeout
            // message.
            int code = BluetoothHelper.SCAN_TIMEOUT;
            for (TestBeaconItem beacon : mBeacons) {
                // Checked between beacons, so cancel(true) from onDestroyView stops the loop
                // before the next scan.
                if (isCancelled()) break;
                // Each scan looks for exactly one beacon, matched by its local name and its MAC.
                List<String> names = Collections.singletonList(beacon.local_address);
                List<String> macs = Collections.singletonList(beacon.mac_address);
                Pair<Integer, FoundBluetoothDevices> result;
                switch (mCallBack.getType()) {
                    case NORMAL:
                        result = helper.scanBluetoothDevice(names, macs);
                        // Discovery is cancelled after each scan, before the next beacon's scan
                        // begins.
                        helper.cancelDiscovery();
                        break;
                    case BLE:
                        result = helper.scanBluetoothDevice(names, macs, mCallBack.getLeScanCallback());
                        helper.cancelDiscovery(mCallBack.getLeScanCallback());
                        break;
                    default:
                        result = helper.scanBluetoothDevice(names, macs, mCallBack.getScanCallback());
                        helper.cancelDiscovery(mCallBack.getScanCallback());
                }
                // Only the last beacon's code survives the loop: with three beacons found, timed
                // out and timed out, the result is the timeout code while the list holds one row,
                // so onPostExecute checks the rows before the code.
                code = result.first;
                if (code == BluetoothHelper.SCAN_FOUND) {
                    FoundBluetoothDevices found = result.second;
                    BeaconScanListItem row = new BeaconScanListItem();
                    row.type = 0;
                    row.rssi = found.rssi;
                    row.localName = found.localName;
                    row.macAddress = found.bluetoothMac;
                    row.uuid = found.uuid;
                    row.major = found.major;
                    row.minor = found.minor;
                    row.txPower = found.txPowerLv;
                    // Handed to onProgressUpdate on the main thread, which appends it to the
                    // shared list.
                    publishProgress(row);
                } else if (code == BluetoothHelper.SCAN_BLUETOOTH_OFF) {
                    // Bluetooth off ends the loop, so the remaining beacons are not scanned and
                    // this code is returned.
                    break;
                }
            }
            if (mCallBack.getType() == BluetoothHelper.BluetoothType.NORMAL) {
                mContext.unregisterReceiver(mCallBack.getBroadcastReceiver());
            }
            return code;
        }

        @Override
        protected void onProgressUpdate(BeaconScanListItem... rows) {
            // Each publishProgress passes one row, so only rows[0] is read.
            mItems.add(rows[0]);
            mAdapter.notifyItemInserted(mItems.size() - 1);
        }

        @Override
        protected void onPostExecute(Integer code) {
            mScanBtn.setEnabled(true);
            // Bluetooth off wins over any rows found before it; otherwise an empty list shows the
            // failed or the timeout message, and a non-empty one shows rows found against beacons
            // asked, such as 2 of 3.
            if (code == BluetoothHelper.SCAN_BLUETOOTH_OFF) {
                mStateTv.setText(getString(R.string.error_failed_to_search_bluetooth_offline) + "\n" + getString(R.string.check_is_bluetooth_on));
            } else if (mItems.isEmpty()) {
                mStateTv.setText(getString(code == BluetoothHelper.SCAN_FAILED ? R.string.error_failed_to_search_bluetooth_failed : R.string.error_failed_to_search_valid_beacon_in_timeout));
            } else {
                mStateTv.setText(getString(R.string.beacon_scan_found_format, mItems.size(), mBeacons.size()));
            }
        }
    }
}
