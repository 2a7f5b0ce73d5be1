/*
 * Shows a device list in which each row is an icon and a name, read from a DeviceAndRISS list
 * stored as given and returned by getDevices. When showSignal is true, the icon is a signal bar
 * chosen from the getDeviceRISS value. Otherwise it is one of five mode icons, matched against
 * BtnMainActivity.modelErrorStrings. The name shown is the address when the device has no name, an
 * alias joined with a resource label when the alias check matches, or else the plain name.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;

import com.selrilia.air.Model.DeviceAndRISS;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;

import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceListAdapter extends BaseAdapter {

	private final Context context;
	private final List<DeviceAndRISS> devices;
	/**
	 * true : show signal
	 * false: show mode icon
	 */
	private final Boolean showSignal;

	public DeviceListAdapter(Context context, List<DeviceAndRISS> devices, Boolean showSignal) {
		super();
		this.context = context;
		this.devices = devices;
		this.showSignal = showSignal;
	}

	/**
	 * Returns the very list the adapter reads, so edits to it change what later getView calls
	 * show.
	 */
	public List<DeviceAndRISS> getDevices() {
		return devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// An empty list yields a null view instead of indexing into it.
		if (devices.size() < 1) {
			return null;
		}

		ViewHolder holder = null;
		// Recycled rows carry their ViewHolder in the tag, so the view lookups run only when a row
		// is inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.imv_icon);
			holder.name = (TextView)convertView.findViewById(R.id.dev_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}




		// A name equal to one of the first five modelErrorStrings entries picks mod_1 to mod_5,
		// and any other name hides the icon; every branch sets visibility again because rows are
		// recycled.
		if (!showSignal) {
			if (TextUtils.equals(devices.get(position).getDeviceLs().getName(), BtnMainActivity.modelErrorStrings[0])) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.mod_1);
			} else if (TextUtils.equals(devices.get(position).getDeviceLs().getName(), BtnMainActivity.modelErrorStrings[1])) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.mod_2);
			} else if (TextUtils.equals(devices.get(position).getDeviceLs().getName(), BtnMainActivity.modelErrorStrings[2])) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.mod_3);
			} else if (TextUtils.equals(devices.get(position).getDeviceLs().getName(), BtnMainActivity.modelErrorStrings[3])) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.mod_4);
			} else if (TextUtils.equals(devices.get(position).getDeviceLs().getName(), BtnMainActivity.modelErrorStrings[4])) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.mod_5);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			// The value is parsed as an integer: above -80 shows signal3, -80 to -90 inclusive
			// shows signal2, below -90 shows signal1; e.g. -85 gives signal2, and a non-numeric
			// value makes valueOf throw.
			if (Integer.valueOf(devices.get(position).getDeviceRISS()) > -80) {
				holder.icon.setImageResource(R.drawable.signal3);
			} else if (Integer.valueOf(devices.get(position).getDeviceRISS()) <= -80
				&& Integer.valueOf(devices.get(position).getDeviceRISS()) >= -90) {
				holder.icon.setImageResource(R.drawable.signal2);
			} else {
				holder.icon.setImageResource(R.drawable.signal1);
			}
		}

		// TextUtils.isEmpty treats a null name like an empty one, so both fall back to the
		// address.
		if (TextUtils.isEmpty(devices.get(position).getDeviceLs().getName())) {
			holder.name.setText(devices.get(position).getDeviceLs().getAddress());
		} else if (devices.get(position).getDeviceLs().getName().contains(
				FeatureChecker.getString(context.getApplicationContext(), "alias", devices.get(position).getDeviceLs().getName(), "No_alias"))) {
			LogUtil.logWarn("别名"
				+ FeatureChecker.getString(context, "alias", devices.get(position).getDeviceLs().getName() + "m", "No_alias"));
			// The label is placed after the alias unless the label text contains 'for', in which
			// case it comes first.
			if (!context.getString(R.string.str_is_TeldeVio).contains("for")) {
				holder.name.setText(FeatureChecker.getString(context, "alias", devices.get(position).getDeviceLs().getName() + "m", "No_alias")
					+ " " + context.getString(R.string.str_is_TeldeVio));
			} else {
				holder.name.setText(context.getString(R.string.str_is_TeldeVio) + " "
					+ FeatureChecker.getString(context, "alias", devices.get(position).getDeviceLs().getName() + "m", "No_alias"));
			}
		} else {
			holder.name.setText(devices.get(position).getDeviceLs().getName());
		}

		return convertView;
	}

	/**
	 * Caches the row's icon and name views for reuse.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
