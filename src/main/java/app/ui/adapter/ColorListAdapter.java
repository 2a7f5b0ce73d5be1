/*
 * Supplies the cells of a color-picker grid. Positions 0 to 6 are image cells showing color
 * drawables. Position 7 is an inflated row whose white and more buttons report clicks to a
 * ColorSelectListener. Every square is scaled from the size given to the constructor, and
 * FeatureChecker.isSupported decides how many cells appear.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.util.FeatureChecker;

import com.selrilia.air.drawview.BorderText;
import com.selrilia.air.widget.GradientHolder;
import com.selrilia.teldevio428.R;

/**
 * 颜色选择列表适配器
 */
public class ColorListAdapter extends BaseAdapter {

	private ColorSelectListener listener;

	/**
	 * Lets a caller override only the clicks it needs, since both callbacks default to doing
	 * nothing.
	 */
	public abstract static class ColorSelectListenerAdapter implements ColorSelectListener {

		@Override
		public void onWhiteClicked() {
		}

		@Override
		public void onMoreClicked() {
		}

	}

	/**
	 * Seven drawables indexed by grid positions 0 to 6; position 7 has no entry here.
	 */
	private final Integer[] colors = { R.drawable.color_green, R.drawable.color_blue, R.drawable.color_red, R.drawable.color_yellow,
		R.drawable.color_cy, R.drawable.color_purpel, R.drawable.color_trans };
	private final Context context;
	private final int size;

	public void setListener(ColorSelectListener listener) {
		this.listener = listener;
	}

	public ColorListAdapter(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	@Override
	public int getCount() {
		// Gives 8 cells when supported, seven colors plus the button row, and 6 otherwise, which
		// leaves out the last color and the row.
		if (FeatureChecker.isSupported(context)) {
			return colors.length + 1;
		}
		return colors.length - 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The last cell (position 7) is the inflated list_color_item; every other cell is an image view.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 7 ? 1 : 0;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = null;
		View view = null;
		if (convertView == null) {
			img = new ImageView(context);
			TextView whiteEdit = new BorderText(context);
			// Each square is size*150/720 pixels per side; e.g. size 720 gives 150 and size 360
			// gives 75.
			whiteEdit.setLayoutParams(new AbsListView.LayoutParams(size * 150 / 720, size * 150 / 720));
			whiteEdit.setPadding(5, 5, 5, 5);
			GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.color_btngr);
			new GradientHolder(drawable);

			LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = inflater.inflate(R.layout.list_color_item, null);
			// The button row spans the full size in width and one square in height.
			view.setLayoutParams(new LinearLayout.LayoutParams(size, size * 150 / 720));
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(size * 150 / 720, size * 150 / 720);
			view.findViewById(R.id.imvWhite).setLayoutParams(params1);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(size * 150 / 720, size * 150 / 720);
			view.findViewById(R.id.imvMore).setLayoutParams(params2);
			view.findViewById(R.id.imvWhite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener可能尚未设置
					if (listener != null) {
						listener.onWhiteClicked();
					}
				}
			});
			view.findViewById(R.id.imvMore).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMoreClicked();
					}
				}
			});

			whiteEdit.setBackground(drawable);
			img.setLayoutParams(new AbsListView.LayoutParams(size * 150 / 720, size * 150 / 720));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setPadding(5, 5, 5, 5);
			// Position 7 is skipped because colors has no index 7.
			if (position != 7) {
				img.setImageResource(colors[position]);
			}
		} else {
			// Recycled views are taken by position: 0 to 6 as image cells and 7 as the button row,
			// matching getItemViewType.
			if (position < 6) {
				img = (ImageView)convertView;
			} else if (position == 6) {
				img = (ImageView)convertView;
				view = img;
			} else {
				view = convertView;
			}
			if (position != 7) {
				img.setImageResource(colors[position]);
			}
		}
		// Positions below 7 return the image cell and position 7 returns the inflated row.
		if (position < 6) {
			return img;
		} else if (position == 6) {
			return img;
		} else {
			return view;
		}
	}

	public void reset() {
	}

	/**
	 * Receives clicks from the two buttons in the position-7 row.
	 */
	public interface ColorSelectListener {

		public void onWhiteClicked();

		public void onMoreClicked();
	}
}
