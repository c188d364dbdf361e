/*
 * Shows a fixed list of four greeting messages in a list fragment. onCreateView inflates the
 * layout, and onActivityCreated then binds a SimpleAdapter over getData. getData builds the
 * messages in memory once and returns the same list on later calls. Each map holds one entry under
 * "smscontent", the key the adapter maps to the item's text view.
 */
package com.zalmevik.remindsms.sms;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalmevik.remindsms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionFragment extends ListFragment 
{
	private static final String TAG = "*CollectionFragment*";
	private static final boolean D = true;//local debug flag
	private SimpleAdapter adapter = null;
	private List <Map<String, Object>>list = null;
	private ArrayList<FestivalList> festivalListArray = new ArrayList<FestivalList>();
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(D) Log.d(TAG, "CollectionFragment onCreate");
	}
	
	@Override

    public View onCreateView
    (
		LayoutInflater inflater, 
		ViewGroup container, 
		Bundle savedInstanceState
	) 
	{
		if(D) Log.d(TAG, "CollectionFragment onCreateView");

		//attach the activity_collection.xml to the view
        View mView = inflater.inflate(R.layout.activity_collection, container, false);
		
		return mView;	
	}

	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		if(D) Log.d(TAG, list.get(position).get("festival")+" /position = "+position+" /id = "+id);		
	}
	
	 @Override
    public void onActivityCreated(Bundle savedInstanceState)
	 {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here rather than in onCreate because the list view only exists after onCreateView
		// has returned the inflated layout.
		ListviewSetAdapter();
	 }
	 
	private void ListviewSetAdapter()
	{
		festivalListArray.clear();
		
		
		// The "smscontent" key and R.id.collection_sms_content pair up by index, so both arrays
		// must keep the same length and order.
		adapter = new SimpleAdapter(this.getActivity(), getData(),R.layout.collection_sms_item,new String[]{"smscontent"},new int[]{R.id.collection_sms_content});
		// Fails early if the inflated layout has no list with the id android.R.id.list, which
		// ListFragment needs.
		getListView();
		setListAdapter(adapter);

	}

	private List<Map<String, Object>> getData()
	{
		// Rebuilds only when the list is missing or empty, so a second call returns the same four
		// entries instead of appending duplicates.
		if(list == null || list.size() == 0)
		{
			list = new ArrayList<Map<String,Object>>();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("smscontent", "江水并不知道,为什么流向海洋,我并不知道,为什么我的思念总是奔向你,祝你元旦愉快!");
			list.add(map); 
			
			map = new HashMap<String, Object>();
			map.put("smscontent", "我手握着哈利·波特的魔法棒,诚心地祈祷:我要把一切喜庆变成奶油,所有祝福揉成巧克力,永远快乐做成蛋糕……砸扁你!新春快乐!");
			list.add(map); 
			
			map = new HashMap<String, Object>();
			map.put("smscontent", "abcdefghijklmnpqrstvwxz,唯独缺少了you!如果没有你再多的欢乐也不是我要的幸福!想你想的快不行,穿衣也没有造型,跟谁也整不出感情,走到哪也不受欢迎,心脏没事也偷停,得肺炎也不典型!");
			list.add(map); 
			
			map = new HashMap<String, Object>();
			map.put("smscontent", "你在新年夜被通缉了,你的罪行是：1.对朋友太好,又够义气;2.青春的面孔,灿烂的笑容。本庭现判决如下:罚你终身做我的朋友,不得上诉!");
			list.add(map); 			
		}
				
		return list;	
	}

	
}
