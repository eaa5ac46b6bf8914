/*
 * Serves a fixed list of fragments to a ViewPager and gives each page the title at the same index
 * of a second list.
 */
package jxzg.com.jxzgteacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments, each titled on the PagerTabStrip by the title at the same index.
 */
public class MyFragmentPagerAdapter2 extends FragmentPagerAdapter {
	private final List<Fragment> fragList;
	private final List<String> titleList;

	public MyFragmentPagerAdapter2(FragmentManager fm, List<Fragment> fragList, List<String> titleList) {
		super(fm);
		this.fragList = fragList;
		this.titleList = titleList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragList.get(position);
	}

	@Override
	public int getCount() {
		return fragList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titleList needs at least as many entries as fragList, or the title of a page past its
		// end throws IndexOutOfBoundsException.
		return titleList.get(position);
	}
}
