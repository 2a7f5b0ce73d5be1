/*
 * Feeds a WearableListView from its own synchronized list of Bluetooth devices, showing each
 * device's name in a row. addAll appends and clear empties the list, and both refresh the view. A
 * tap on a row passes that row's position and device to the listener registered with
 * setOnItemClickListener.
 */
package com.teldevio.magicairwear.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevio.magicairwear.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceAdapter extends WearableListView.Adapter {
    /**
     * Holds references copied in by addAll; the synchronized wrapper guards each single call, not
     * a sequence of calls.
     */
    private List<BluetoothDevice> unusedDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
    private Activity mActivity;

    public DeviceAdapter(Activity activity) {
        mActivity = activity;
    }


    public class ViewHolder extends WearableListView.ViewHolder {
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, BluetoothDevice device);
    }

    /**
     * Can be called before or after rows are bound, because the row click handler reads this field
     * only when a tap happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without replacing, so calling it twice with the same list shows every device twice.
     */
    public void addAll(List<BluetoothDevice> devices) {
        unusedDevices.addAll(devices);
        this.notifyDataSetChanged();
    }

    public void clear() {
        unusedDevices.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mActivity).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, unusedDevices.get(position));
                }
            }
        });
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(unusedDevices.get(position).getName());//这里添加数据
        // Stores the bound position on the row view as its tag.
        holder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return unusedDevices.size();
    }
}
