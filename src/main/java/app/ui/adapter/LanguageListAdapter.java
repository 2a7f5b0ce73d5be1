/*
 * Backs an expandable menu of two groups, where group 0 lists languages from a list of maps and
 * group 1 is a header with no children. Each child row shows the map's name value. It shows a
 * check icon when the flag value is '1' and a blank icon otherwise.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.teldevio428.R;

import java.util.List;
import java.util.Map;

/**
 * 菜单语言选择适配器
 */
public class LanguageListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, String>> items;

	public LanguageListAdapter(Context context, List<Map<String, String>> items) {
		super();
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only group 0 has children, one per map, and group 1 expands to nothing.
		if (groupPosition == 0) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Both groups use the same inflated layout, and because the holder stores nothing, recycled
	 * group views are returned unchanged.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_head_footer_add_5, null);
			holder = new GroupViewHolder();
			convertView.findViewById(R.id.adapter_head_footer_view_1);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_languague_list_4, null);
			holder = new ChildViewHolder();
			holder.flagIcon = (ImageView)convertView.findViewById(R.id.adapter_languague_list_imageview2);
			holder.nameText = (TextView)convertView.findViewById(R.id.adapter_languague_list_textview1);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		// A map without the flag key makes the equals call fail with a NullPointerException.
		Map<String, String> item = items.get(childPosition);
		holder.nameText.setText(item.get("name"));
		if (item.get("flag").equals("1")) {
			holder.flagIcon.setImageResource(R.drawable.ic_check);
		} else {
			holder.flagIcon.setImageResource(R.drawable.ap_blank_26);
		}
		return convertView;
	}

	/**
	 * Every child row can be selected, so clicks on language rows reach the list's child-click
	 * handling.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private final class GroupViewHolder {
	}

	private final class ChildViewHolder {

		TextView nameText;
		ImageView flagIcon;
	}
}
