/*
 * Shows a list of prebuilt Views as ViewPager pages. Each page's key object is the View itself,
 * added on instantiate and removed on destroy.
 */
package app.ui.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

// View 的 list ViewPager 配接卡
public class ViewListPagerAdapter extends PagerAdapter
{

	private final ArrayList<View> pagerViews;

	public ViewListPagerAdapter(ArrayList<View> pagerViews)
	{
		this.pagerViews = pagerViews;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero pages instead of failing.
		if (pagerViews != null)
			return pagerViews.size();
		return 0;
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView(pagerViews.get(position), 0);
		// Returning the View itself is what lets isViewFromObject match pages with ==.
		return pagerViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView(pagerViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

}
