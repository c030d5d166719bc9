/*
 * Feeds a fixed list of prebuilt page views to a ViewPager, adding and removing the same view
 * objects instead of creating new ones. Each page view is also its own key object. Every position
 * is mapped onto the list with a modulo, and because getCount equals the list size this leaves
 * positions unchanged.
 */
package com.lantebex.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @Description: 主页水平滚动Adapter
 */
public class HomePageAdapter extends PagerAdapter {
	private List<View> pageList;
	
	public HomePageAdapter(List<View> pageList) {
		this.pageList = pageList;
	} 
	
	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageList.get(position % pageList.size()));
	}
	
	@Override
    public int getItemPosition(Object object) {   
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
        // re-creates all of them.
        return POSITION_NONE;
    }
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			
			// A view can have only one parent, so a page still attached elsewhere is detached
			// before addView. Without this, addView throws IllegalStateException. Any exception is
			// printed and the view is still returned.
			if(pageList.get(position % pageList.size()).getParent()==null){
				container.addView(pageList.get(position % pageList.size()));
			}else{
				((ViewGroup)pageList.get(position % pageList.size()).getParent()).removeView(pageList.get(position % pageList.size()));
				container.addView(pageList.get(position % pageList.size()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageList.get(position % pageList.size());
	}

}
