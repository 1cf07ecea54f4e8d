/*
 * Lists offline map packages for the cities the app supports and lets the user start, pause or
 * retry each download through the AMap offline map manager. onCreate loads the supported cities
 * from DataHelper and creates the manager with this activity as its download listener. It then
 * merges the manager's downloaded, downloading and downloadable lists into one adapter list. Row
 * taps drive the manager and set states on the shared city objects. onDownload progress callbacks
 * update those same objects through a name-keyed map and refresh the list.
 */
package com.android.cd.didiexpress.driver;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.City;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineMapManageActivity extends FragmentActivity implements
		OfflineMapDownloadListener {

	// State used for cities that are supported but not downloaded yet
	private static final int STATE_NOT_DOWNLOADED = 5;

	private MapAdapter adapter;
	private ListView mListView;
	private List<City> supportCities;

	/**
	 * Maps a city name to the same OfflineMapCity object held in the adapter list, so onDownload
	 * can update a row in place. While the three manager lists are merged, it also stops a city
	 * already added from being added again.
	 */
	private Map<String, OfflineMapCity> map = new HashMap<String, OfflineMapCity>();
	/**
	 * The city tapped most recently. When another city's download starts, this one is marked
	 * paused, because the manager is paused before each new download.
	 */
	private OfflineMapCity lastCity;
	private OfflineMapManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_map);
		Button cancel = (Button) findViewById(R.id.settings_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.map_list);
		supportCities = DataHelper.getCities();
		manager = new OfflineMapManager(this, this);

		// supportCities and manager must already be set here, since getSupportCities reads both.
		adapter = new MapAdapter(getSupportCities());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				OfflineMapCity city = (OfflineMapCity) arg0
						.getItemAtPosition(arg2);
				// Taps on finished or unzipping cities do nothing.
				if (city.getState() == OfflineMapStatus.SUCCESS
						|| city.getState() == OfflineMapStatus.UNZIP)
					return;
				// Retrying a failed city: it is dropped from the manager, then requested again
				// like a new one.
				if (city.getState() == OfflineMapStatus.ERROR) {
					manager.remove(city.getCity());
					// Pauses whatever is running, as for a new city below.
					manager.pause();
					try {
						manager.downloadByCityName(city.getCity());
					} catch (AMapException e) {
						e.printStackTrace();
						Toast.makeText(OfflineMapManageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}

					if (lastCity != null
							&& lastCity.getState() == OfflineMapStatus.LOADING)
						lastCity.setState(OfflineMapStatus.PAUSE);
				} else if (city.getState() == OfflineMapStatus.LOADING) {
					// Tapping a running download pauses it. The state is set by hand so the row
					// shows paused on the refresh below.
					manager.pause();
					city.setState(OfflineMapStatus.PAUSE);
				} else {
					// Any other state, such as paused, waiting or not downloaded, starts that
					// city's download. The previous city, if it was still loading, is shown as
					// paused because the manager pause below halts it.
					if (lastCity != null
							&& lastCity.getState() == OfflineMapStatus.LOADING)
						lastCity.setState(OfflineMapStatus.PAUSE);

					manager.pause();
					try {
						manager.downloadByCityName(city.getCity());
					} catch (AMapException e) {
						e.printStackTrace();
						Toast.makeText(OfflineMapManageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				// Remember this city for the next tap, then redraw every row from the updated
				// states.
				lastCity = city;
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
	
	protected void onDestroy() {
		Log.e("runrun", "on activity destory");
		// Stops the manager when the screen goes away, so its work does not outlive this listener.
		manager.stop();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	
	private void setActionbar() {
		CustomActionBar cab = new CustomActionBar(this);
		cab.setDisplayHomeAsUpEnabled(true);
		cab.setActionBarTitle(R.string.settings_offline_map);
		cab.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cab.show();
	}

	/**
	 * Adapter over the merged list. Its objects are the ones stored in map, so state changes made
	 * elsewhere appear after notifyDataSetChanged.
	 */
	private class MapAdapter extends BaseAdapter {

		ArrayList<OfflineMapCity> citys;

		public MapAdapter(ArrayList<OfflineMapCity> offlineMapCities) {
			citys = offlineMapCities;
		}

		@Override
		public int getCount() {

			return citys.size();
		}

		@Override
		public Object getItem(int index) {
			return citys.get(index);
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {

			// A row is inflated only when no recycled view is given, and its child views are
			// cached in a CityItemCache tag for reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.offline_map_item, null);
				CityItemCache holder = new CityItemCache();
				holder.city = (TextView) convertView
						.findViewById(R.id.offline_map_city);
				holder.size = (TextView) convertView
						.findViewById(R.id.offline_map_status);
				holder.download = (ImageView) convertView
						.findViewById(R.id.offline_map_image);
				convertView.setTag(holder);
			}
			CityItemCache itemCache = (CityItemCache) convertView.getTag();
			OfflineMapCity ocity = citys.get(index);
			itemCache.city.setText(ocity.getCity());
			// The icon is reset first because a recycled row may still carry the previous city's
			// icon.
			itemCache.download.setImageResource(R.drawable.htr);
			int state = ocity.getState();
			if (state == OfflineMapStatus.SUCCESS) {
				itemCache.download.setVisibility(View.INVISIBLE);
				itemCache.size.setTextColor(Color.BLACK);
				itemCache.size.setText("已下载");
			} else if (state == OfflineMapStatus.LOADING) {
				itemCache.download.setVisibility(View.VISIBLE);
				itemCache.download.setImageResource(R.drawable.jhgre);
				itemCache.size.setText(ocity.getcompleteCode() + "%");
				itemCache.size.setTextColor(Color.RED);
			} else if (state == OfflineMapStatus.WAITING) {
				itemCache.download.setVisibility(View.VISIBLE);
				itemCache.download.setImageResource(R.drawable.jhgre);
				itemCache.size.setTextColor(Color.RED);
				itemCache.size.setText(ocity.getcompleteCode() + "%");
			} else if (state == OfflineMapStatus.PAUSE) {
				itemCache.download.setVisibility(View.VISIBLE);
				itemCache.download.setImageResource(R.drawable.gvsree);
				itemCache.size.setTextColor(Color.RED);
				itemCache.size.setText(ocity.getcompleteCode() + "%");
			} else if (state == STATE_NOT_DOWNLOADED) {
				itemCache.download.setVisibility(View.VISIBLE);
				itemCache.download.setImageResource(R.drawable.htr);
				// The size in bytes is shown in megabytes with two decimals; for example,
				// 52,428,800 bytes gives 50.00 MB.
				itemCache.size.setText(String.format(
								"%.2f MB",
								(ocity.getSize() / 1024 / 1024.0f)));
				itemCache.size.setTextColor(Color.BLACK);
			} else if (state == OfflineMapStatus.UNZIP) {
				itemCache.download.setVisibility(View.INVISIBLE);
				itemCache.size.setText("正在解压");
				
			} else if (state == OfflineMapStatus.ERROR) {
				itemCache.size.setTextColor(Color.RED);
				itemCache.size.setText("下载出错");
				itemCache.download.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Builds the shown list in order: downloaded cities, then downloading ones, then the rest that
	 * can be downloaded. Only names matching a supported City are kept, and each inner loop stops
	 * at the first match. The downloading and downloadable passes skip names already in map, so a
	 * city that is both downloaded and downloadable keeps its downloaded state. Downloading
	 * entries are set to paused, and downloadable ones get STATE_NOT_DOWNLOADED.
	 */
	private ArrayList<OfflineMapCity> getSupportCities() {
		ArrayList<OfflineMapCity> canDownload = manager.getOfflineMapCityList();
		List<OfflineMapCity> downloaded = manager.getDownloadOfflineMapCityList();
		ArrayList<OfflineMapCity> downloading = manager.getDownloadingCityList();
		ArrayList<OfflineMapCity> showCities = new ArrayList<OfflineMapCity>();
		// 所有城市已经下载好的
		for (OfflineMapCity c : downloaded) {
			for (City city : supportCities) {
				if (city.getName().equals(c.getCity())) {
					showCities.add(c);
					Log.e("runrun", "downed" + c.getCity() + "state=" + c.getState());
					map.put(c.getCity(), c);
					break;
				}
			}
		}
		// 所有下载中的
		for (OfflineMapCity c : downloading) {
			for (City city : supportCities) {
				if (city.getName().equals(c.getCity())) {
					Log.e("runrun", "downloading" + c.getCity() + "state=" + c.getState());
					if (!map.containsKey(c.getCity())) {
						c.setState(OfflineMapStatus.PAUSE);
						showCities.add(c);
						map.put(c.getCity(), c);
					}
					break;
				}
			}
		}
		// 在支持列表里的
		for (OfflineMapCity c : canDownload) {
			for (City city : supportCities) {
				if (city.getName().equals(c.getCity())) {
					Log.e("runrun", "can download" + c.getCity() + "state=" + c.getState());
					if (!map.containsKey(c.getCity())) {
						c.setState(STATE_NOT_DOWNLOADED);
						showCities.add(c);
						map.put(c.getCity(), c);
					}
					break;
				}
			}
		}
		return showCities;
	}

	@Override
	public void onDownload(int status, int completeCode, String cityName) {

		// Progress for a city not in the shown list is ignored. Otherwise the shared object gets
		// the new status and percent, and the list redraws.
		OfflineMapCity city = map.get(cityName);
		if (city != null) {
			Log.e("runrun", cityName + " state=" + status);
			Log.e("runrun", "complete=" + city.getcompleteCode());
			city.setState(status);
			city.setCompleteCode(completeCode);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * View holder stored as each row's tag.
	 */
	private class CityItemCache {
		TextView city, size;
		ImageView download;
	}
}
