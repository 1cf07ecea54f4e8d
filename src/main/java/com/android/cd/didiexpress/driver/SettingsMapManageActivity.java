/*
 * Lists offline map cities for download and lets the user start, pause or switch a download from a
 * list row. getList builds the rows: the manager's already-downloaded cities come first, then
 * catalogue cities whose names appear in the app's local city table. It also fills a name-to-city
 * map. onDownload uses that map to update the matching row's state and progress. mCurrent and
 * mState are shared between the click handler and getView to decide which row shows the pause
 * toggle.
 */
package com.android.cd.didiexpress.driver;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.City;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsMapManageActivity extends FragmentActivity implements
		OfflineMapManager.OfflineMapDownloadListener {
	/**
	 * PAUSE is set right after a download is started, when pausing is the next action. Idle is set
	 * after the user pauses the current city.
	 */
	private enum State {
		PAUSE, Idle
	};

	private OfflineMapManager manager;
	private ListView mListView;
	private MapAdapter adapter;
	/**
	 * Keyed by city name and filled only in getList. It holds the same objects as the adapter
	 * list, so a city found here can be moved or compared by reference.
	 */
	private Map<String, OfflineMapCity> map = new HashMap<String, OfflineMapCity>();
	/**
	 * The city most recently started. It stays null if the resumed city has no entry in map.
	 */
	private OfflineMapCity mCurrent;
	private State mState = State.Idle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_map);
		mListView = (ListView) findViewById(R.id.map_list);
		Button cancleButton = (Button) findViewById(R.id.settings_cancel);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This activity is passed as the listener, so progress for every download arrives in
		// onDownload.
		manager = new OfflineMapManager(this, this);
		adapter = new MapAdapter(getList());
		mListView.setAdapter(adapter);
		// Resume the first unfinished download that can be restarted
		List<OfflineMapCity> citys = manager.getDownloadingCityList();
		for (City city : citys) {
			try {
				manager.downloadByCityName(city.getCity());
				// A downloading city that getList did not add has no map entry, so it is not moved
				// to the top.
				OfflineMapCity resumedCity = map.get(city.getCity());
				if (resumedCity != null) {
					adapter.citys.remove(resumedCity);
					adapter.citys.add(0, resumedCity);
				}
				// Only the first city whose download call does not throw is resumed; a failing
				// city just moves the loop on to the next one.
				mState = State.PAUSE;
				mCurrent = resumedCity;
				break;
			} catch (AMapException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OfflineMapCity city = (OfflineMapCity) parent
						.getItemAtPosition(position);
				// Finished cities ignore taps.
				if (city.getState() == OfflineMapStatus.SUCCESS) {
					return;
				}
				// Tapping the current city toggles it. When Idle it restarts and moves to the top;
				// otherwise it pauses and the row falls back to its pause look.
				if (mCurrent == city) {
					if (mState == State.Idle) {
						try {
							manager.pause();
							manager.downloadByCityName(city.getCity());
							adapter.citys.remove(city);
							adapter.citys.add(0, city);
							mState = State.PAUSE;
							mCurrent = city;
						} catch (AMapException e) {
							e.printStackTrace();
							Toast.makeText(SettingsMapManageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					} else {
						manager.pause();
						mState = State.Idle;
					}
				} else {
					try {
						// Any running download is paused before the tapped city starts, so only
						// the newest one is driven from here.
						manager.pause();
						manager.downloadByCityName(city.getCity());
						adapter.citys.remove(city);
						adapter.citys.add(0, city);
						mState = State.PAUSE;
						mCurrent = city;
					} catch (AMapException e) {
						e.printStackTrace();
						Toast.makeText(SettingsMapManageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				adapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the manager's work before the activity is torn down, so no callbacks reach a
		// destroyed adapter.
		manager.stop();
		super.onDestroy();
	}

	private ArrayList<OfflineMapCity> getList() {
		ArrayList<OfflineMapCity> citys = manager.getOfflineMapCityList();
		// Downloaded cities are listed first and recorded by name, so the catalogue loop below can
		// skip them.
		List<OfflineMapCity> cached = manager.getDownloadOfflineMapCityList();
		ArrayList<OfflineMapCity> adapterlist = new ArrayList<>();
		List<String> cachedNames = new ArrayList<String>();
		for (int i = 0; i < cached.size(); i++) {
			OfflineMapCity temp = cached.get(i);
			cachedNames.add(temp.getCity());
			map.put(temp.getCity(), temp);
		}
		ArrayList<com.android.cd.didiexpress.driver.objects.City> localCities = DataHelper
				.getCities();
		StringBuilder sb = new StringBuilder();
		// Each name is joined between commas, so the later contains check matches whole names only.
		for (int i = 0; i < localCities.size(); i++) {
			sb.append(",").append(localCities.get(i).getName());
		}
		localCities.clear();

		// With local cities A and B this gives ",A,B,". The check ",A," then matches, while a
		// catalogue name that only contains A does not.
		String enableCity = sb.append(",").toString();
		ArrayList<OfflineMapCity> newCitys = new ArrayList<OfflineMapCity>();
		for (int i = 0; i < citys.size(); i++) {
			OfflineMapCity city = citys.get(i);
			String cityName = city.getCity();
			// Cities already downloaded are skipped so no city appears twice.
			if (!cachedNames.contains(city.getCity())
					&& enableCity.contains("," + cityName + ",")) {
				newCitys.add(city);
				map.put(city.getCity(), city);
			}

		}
		adapterlist.addAll(cached);
		adapterlist.addAll(newCitys);
		return adapterlist;
	}

	@Override
	public void onDownload(int state, int size, String cityName) {
		// Progress for a city not shown in the list is dropped.
		OfflineMapCity city = map.get(cityName);
		if (city != null) {
			city.setState(state);
			city.setSize(size);
			// A size of 100 is taken as complete and forces SUCCESS, whatever state the callback
			// reported.
			if (size == 100) {
				city.setState(OfflineMapStatus.SUCCESS);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class MapAdapter extends BaseAdapter {
		ArrayList<OfflineMapCity> citys;

		public MapAdapter(ArrayList<OfflineMapCity> citys) {
			super();
			this.citys = citys;
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler looks items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is recycled. Its views are found once and kept
			// in the tag, so later binds skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.offline_map_item, null);
				CityItemCache cache = new CityItemCache();
				cache.city = (TextView) convertView
						.findViewById(R.id.offline_map_city);
				cache.size = (TextView) convertView
						.findViewById(R.id.offline_map_status);
				cache.download = (ImageView) convertView
						.findViewById(R.id.offline_map_image);
				convertView.setTag(cache);
			}
			CityItemCache cache = (CityItemCache) convertView.getTag();
			OfflineMapCity city = citys.get(position);
			cache.city.setText(city.getCity());
			// The default image is set on every bind because a recycled row may still show another
			// city's image.
			cache.download.setImageResource(R.drawable.htr);
			int state = city.getState();
			// States: 0 loading, 1 unzipping, 2 waiting, 3 paused, 4 done, 5 stopped
			if (state == OfflineMapStatus.SUCCESS) {
				cache.download.setImageResource(R.drawable.gvsree);
				cache.size.setText("已下载");
			} else if (state == OfflineMapStatus.LOADING) {
				// A loading row shows the pause toggle only for the current city; other loading rows
				// keep the image set above and show their percentage.
				if (city == mCurrent) {
					if (mState == State.PAUSE) {
						cache.download.setImageResource(R.drawable.jhgre);
						cache.size.setText(city.getSize() + "%");
					} else {
						cache.download.setImageResource(R.drawable.gvsree);
						cache.size.setText("暂停");
					}
				} else {
					cache.size.setText(city.getSize() + "%");
				}
			} else if (state == OfflineMapStatus.WAITING) {
				cache.size.setText("等待下载");
				cache.download.setImageResource(R.drawable.jhgre);
			} else if (state == OfflineMapStatus.PAUSE) {
				cache.download.setImageResource(R.drawable.gvsree);
				cache.size.setText("暂停");
			} else if (state == 5) {
				cache.size.setText("停止");
			} else if (state == OfflineMapStatus.UNZIP) {
				cache.size.setText("正在解压");
			} else {
				// Size is divided by 1024 twice, the second time as a float. For example, 5242880
				// gives 5120, then 5.0, shown as "5.00 MB".
				cache.size.setText(String.format("%.2f MB",
						city.getSize() / 1024 / 1024f));
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views, stored as the row's tag.
	 */
	private class CityItemCache {
		private TextView city;
		private TextView size;
		private ImageView download;
	}

}
