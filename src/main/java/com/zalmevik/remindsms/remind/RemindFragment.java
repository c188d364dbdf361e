package com.zalmevik.remindsms.remind;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.RemindSms;

/**
 * The Remind tab: four action-bar tabs (all, holiday, birthday, memorial day), each showing its
 * list in tab_view_mainfr. The chosen tab is kept in RemindSms.mRemindIndex.
 */
public class RemindFragment extends Fragment {
	private static String TAG = "RemindSms";
	private static final int[] TAB_TITLES = { R.string.tab_all, R.string.tab_holiday,
			R.string.tab_birthday, R.string.tab_memorialday };
	private int mIndex;

	public RemindFragment() {
		this(0);
	}

	public RemindFragment(int index) {
		mIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_remind, container, false);
	}

	/**
	 * The other tabs of the main screen leave the action bar in another navigation mode, so the
	 * tabs are built anew on every visit.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			actionBar.addTab(actionBar.newTab().setText(TAB_TITLES[i])
					.setTabListener(new RemindTabListener(i)), i == mIndex);
		}
	}

	private class RemindTabListener implements ActionBar.TabListener {
		private int index;

		RemindTabListener(int index) {
			this.index = index;
		}

		/**
		 * replace also removes the list a former visit left in tab_view_mainfr.
		 */
		@Override
		public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			Log.v(TAG, "[RemindFragment]tab selected:" + index);
			RemindSms.mRemindIndex = index;
			Fragment list;
			switch (index) {
			case 1:
				list = new HolidayRemindFragment();
				break;
			case 2:
				list = new BirthdayRemindFragment();
				break;
			case 3:
				list = new AnniversaryRemindFragment();
				break;
			default:
				list = new AllRemindFragment();
				break;
			}
			getFragmentManager().beginTransaction().replace(R.id.tab_view_mainfr, list).commit();
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}
	}
}
