/*
 * Shows message strings as error rows, each with an icon, a front text and a back text. Each
 * message is compared with the entries of BtnMainActivity.modelErrorStrings. Entries 0 to 4 show a
 * mode icon with a model text and a save-failure text. Entries 5 to 8 show one of four sensor
 * errors, worded by RectProcessbarNew's no-signal flags. Entry 9 shows a fifth sensor error and
 * entry 10 the pump message. A message containing either readings marker is shown as it is, and
 * text shrinks to 15 when toast_model mentions Height Mode.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.util.LogUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.teldevio428.R;

import java.util.List;

/**
 * 错误列表适配器
 */
public class ErrorListAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> messages;

	public ErrorListAdapter(Context context, List<String> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ErrorViewHolder holder;
		// Recycled rows keep their ErrorViewHolder in the tag, so lookups run only on inflation.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.list_item_error, null);
			holder = new ErrorViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.imv_icon);
			holder.frontText = (TextView)convertView.findViewById(R.id.error_front);
			holder.backText = (TextView)convertView.findViewById(R.id.error_back);
			convertView.setTag(holder);
		} else {
			holder = (ErrorViewHolder)convertView.getTag();
		}

		// Decided from the resolved toast_model string rather than the OS version; when true,
		// every branch sets size 15 on the texts it shows.
		boolean versionBefore60 = context.getString(R.string.toast_model).contains("Height Mode");
		// Entries 0 to 4 differ only in the icon, mod_1 to mod_5; they make the icon and back text
		// visible again because a recycled row may have hidden them.
		if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[0])) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.backText.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.mod_1);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
				holder.backText.setTextSize(15);
			}
			holder.frontText.setText(R.string.toast_model);
			holder.backText.setText(R.string.toast_model_save_fail);
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[1])) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.backText.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.mod_2);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
				holder.backText.setTextSize(15);
			}
			holder.frontText.setText(R.string.toast_model);
			holder.backText.setText(R.string.toast_model_save_fail);
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[2])) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.backText.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.mod_3);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
				holder.backText.setTextSize(15);
			}
			holder.frontText.setText(R.string.toast_model);
			holder.backText.setText(R.string.toast_model_save_fail);
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[3])) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.backText.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.mod_4);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
				holder.backText.setTextSize(15);
			}
			holder.frontText.setText(R.string.toast_model);
			holder.backText.setText(R.string.toast_model_save_fail);
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[4])) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.backText.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.mod_5);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
				holder.backText.setTextSize(15);
			}
			holder.frontText.setText(R.string.toast_model);
			holder.backText.setText(R.string.toast_model_save_fail);
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[5])) {
			// Sensor rows hide the icon and back text and show a single line.
			holder.icon.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			// The first-sensor flag picks the disconnected wording for entry 5.
			if (RectProcessbarNew.noSignalFirst) {
				holder.frontText.setText(R.string.sensor_error_1_disconnected);
			} else {
				holder.frontText.setText(R.string.sensor_error_1);
			}
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[6])) {
			holder.icon.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			// Entry 6 reads the third flag and entry 7 the second, so the flag order differs from
			// the entry order.
			if (RectProcessbarNew.noSignalThird) {
				holder.frontText.setText(R.string.sensor_error_2_disconnected);
			} else {
				holder.frontText.setText(R.string.sensor_error_2);
			}
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[7])) {
			holder.icon.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			if (RectProcessbarNew.noSignalSecond) {
				holder.frontText.setText(R.string.sensor_error_3_disconnected);
			} else {
				holder.frontText.setText(R.string.sensor_error_3);
			}
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[8])) {
			holder.icon.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			if (RectProcessbarNew.noSignalFourth) {
				holder.frontText.setText(R.string.sensor_error_4_disconnected);
			} else {
				holder.frontText.setText(R.string.sensor_error_4);
			}
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[9])) {
			holder.icon.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			holder.frontText.setText(R.string.sensor_error_5);
		} else if (messages.get(position).equals(BtnMainActivity.modelErrorStrings[10])) {
			holder.icon.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			// A message matching none of the eleven entries leaves the row as last drawn, unless
			// the readings check below applies.
			holder.frontText.setText(R.string.pump_over_15_min);
		}

		// Runs after the entry checks, so it overrides them: any message containing either marker
		// word replaces the front text with the message itself.
		if (messages.get(position).contains("读数") || messages.get(position).contains("readings")) {
			holder.icon.setVisibility(View.GONE);
			LogUtil.logWarn("读数对话框", messages.get(position));
			holder.backText.setVisibility(View.GONE);
			if (versionBefore60) {
				holder.frontText.setTextSize(15);
			}
			holder.frontText.setText(messages.get(position));
		}

		return convertView;
	}

	/**
	 * Holds the icon and the two text views of one row.
	 */
	class ErrorViewHolder {
		ImageView icon;
		TextView frontText;
		TextView backText;
	}
}
