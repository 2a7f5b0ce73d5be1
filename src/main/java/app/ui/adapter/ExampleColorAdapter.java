/*
 * Supplies six fixed color drawables as square image cells, each size*100/720 pixels per side with
 * 5-pixel padding and center cropping; e.g. size 720 gives 100-pixel squares.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrilia.teldevio428.R;

/**
 * example列表的Adapter
 */
public class ExampleColorAdapter extends BaseAdapter {

	private final Integer[] colors = { R.drawable.color_green_ex, R.drawable.color_blue_ex, R.drawable.color_red_ex,
		R.drawable.color_yellow_ex, R.drawable.color_cy_ex, R.drawable.color_purpel_ex };
	private final Context context;
	private final int size;

	public ExampleColorAdapter(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed, so cells are known only by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		// New cells get their layout once, and recycled ones keep it and only receive the image
		// for their position.
		if (convertView == null) {
			img = new ImageView(context);
			img.setLayoutParams(new AbsListView.LayoutParams(size * 100 / 720, size * 100 / 720));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setPadding(5, 5, 5, 5);
		} else {
			img = (ImageView)convertView;
		}
		img.setImageResource(colors[position]);
		return img;
	}
}
