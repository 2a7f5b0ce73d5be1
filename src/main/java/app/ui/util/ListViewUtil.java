/*
 * Sets a ListView's layout height to fit its rows, up to a cap of four rows. A null list or a null
 * adapter leaves it unchanged.
 */
package app.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	/*
	 * ListView根据子项的个数适当改变其所占的布局
	 */
	public static void fitListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// 控制一屏只显示四项
		if (listAdapter.getCount() > 3) {
			// With four or more items, only the first row is measured and the result is multiplied
			// by four. For example, rows of 50 px give 200 plus three dividers.
			View listItem = listAdapter.getView(0, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, giving the row's natural size.
			listItem.measure(0, 0);
			totalHeight = 4 * listItem.getMeasuredHeight();
		} else {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Dividers are counted between the rows sized: at most three, none for an empty list.
		layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(Math.min(listAdapter.getCount(), 4) - 1, 0));
		listView.setLayoutParams(layoutParams);
	}
}
