/*
 * Scans for nearby beacons, lists them sorted by the size of their RSSI, and opens a detail
 * fragment for the tapped row. A scan starts when the view is created, on pull-to-refresh and from
 * the section header. Each scan reports to statusListener, which hides the loading indicators and
 * refills bleItems in place. bleItems is the same list the adapter was built on, so bindAdapter
 * only has to attach the adapter once or notify it.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.attend.adapter.BaseListAdapter;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.SectionHeaderWithRefresh;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.welvonix.attend.vo.OnStatusListener;
import app.network.BleScanner;

public class SettingsBleListFragment extends BaseOptionsFragment {

	private Handler handler;
	private String tag = SettingsBleListFragment.class.getSimpleName();

	private SectionHeaderWithRefresh sectionHeader;
	private CustomPullToRefreshListView listView;
	private BleListAdapter adapter;

	/**
	 * Shared with the adapter; it is only cleared and refilled, never replaced after initState.
	 */
	private ArrayList bleItems;
	private BleScanner service;

	/**
	 * Shows the loading indicator, cancels the scan tied to statusListener, and starts a new one.
	 */
	private void init() {
		showLoading(tag);
		service.cancel(statusListener);
		service.scan(false, statusListener);
	}

	/**
	 * Returns before creating anything if there is no activity, leaving the list, adapter and
	 * service null.
	 */
	private void initState() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		bleItems = new ArrayList();
		adapter = new BleListAdapter(getActivity(), bleItems);

		if (handler == null) {
			handler = new Handler();
		}
		SCampusApplication application = (SCampusApplication) activity
				.getApplication();
		service = application.getBleScanner();
	}

	/**
	 * The adapter is attached on the first result, and later results only notify it.
	 */
	private void bindAdapter() {
		adapter.setSelectedKey("E");
		if (listView.getRefreshableView().getAdapter() != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Also ends the pull-to-refresh animation, so one call stops both indicators whichever trigger
	 * started the scan.
	 */
	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);

		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_settings_ble_list,
				container, false);

		sectionHeader = view
				.findViewById(R.id.SETTINGS_SECTION);
		listView = view
				.findViewById(R.id.SETTINGS_BLE_LIST);

		sectionHeader.setEventListener(sectionListener);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerViewCount = listView.getRefreshableView()
						.getHeaderViewsCount();
				// The position counts list header views: with one header, a tap at position 3 maps
				// to bleItems index 2.
				int itemIndex = position - headerViewCount;

				BleList beacon = (BleList) bleItems.get(itemIndex);

				// The detail fragment is added on top of this one with a back-stack entry, so Back
				// returns to this list.
				FragmentTransaction transaction = fm.beginTransaction();

				Bundle arguments = new Bundle();

				SettingsBeaconDetailFragment fragment = SettingsBeaconDetailFragment
						.newInstance(arguments, beacon);
				transaction.add(getBaseContainerId(), fragment,
						fragment.getClass().getSimpleName());
				transaction.addToBackStack(SettingsBleListFragment.class.getSimpleName());
				transaction.commit();
			}
		});

		// initState must run first, since init uses service and the scan results go into bleItems
		// and the adapter.
		initState();
		init();

		return view;
	}

	@Override
	public void onDestroyView() {

		// Stops any running scan so statusListener gets no results after the views are gone.
		service.cancel(statusListener);

		super.onDestroyView();
	}

	/**
	 * Builds list rows over the shared bleItems: createView inflates a new row and stores its
	 * holder in the view tag, and bindView fills that holder.
	 */
	public class BleListAdapter extends BaseListAdapter {

		private class BleRowHolder {
			TextView majorView;
			TextView uuidView;
			TextView rssiView;
		}

		private Context context;

		public BleListAdapter(Context context, ArrayList items) {
			super(items);
			this.context = context;
		}

		@Override
		protected View createView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.settings_ble_list_row, parent, false);

			BleRowHolder holder = new BleRowHolder();
			holder.majorView = view
					.findViewById(R.id.LIST_ROW_MAJOR);
			holder.uuidView = view.findViewById(R.id.LIST_ROW_UUID);
			holder.rssiView = view.findViewById(R.id.LIST_ROW_RSSI);

			view.setTag(R.id.holder, holder);

			return view;
		}

		/**
		 * The label follows the same major.minor rule as the detail screen. An RSSI of "-65" is
		 * shown as -65dbm.
		 */
		@Override
		protected void bindView(int position, View view) {

			BleRowHolder holder = (BleRowHolder) view.getTag(R.id.holder);
			BleList item = (BleList) getItem(position);

			String major = item.bleMajor;
			holder.majorView.setText(major);

			String minor = item.bleMinor;

			if (holder.majorView.length() > 0) {
				holder.majorView.append(".");
				holder.majorView.append(minor);
			} else {
				holder.majorView.setText(minor);
			}

			String uuid = item.bleUuid;
			holder.uuidView.setText(uuid);

			String rssi = item.bleRssi;
			holder.rssiView.setText(rssi);
			holder.rssiView.append("dbm");
		}
	}

	/**
	 * Shows no loading dialog, because the pull animation already shows progress and hideLoading
	 * ends it.
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {

			service.cancel(statusListener);
			service.scan(false, statusListener);

		}
	};

	/**
	 * Ignored when canExcute() is false; otherwise it shows the loading dialog before scanning.
	 */
	private SectionHeaderWithRefresh.RefreshListener sectionListener = new SectionHeaderWithRefresh.RefreshListener() {
		@Override
		public void onRefresh() {
			if (!canExcute()) {
				return;
			}
			showLoading(tag);

			service.cancel(statusListener);
			service.scan(false, statusListener);
		}
	};

	// Orders beacons by absolute RSSI value, largest first
	Comparator rssiComparator = new Comparator() {
		// Parsing fails on null or non-numeric text, and such a value counts as 0, so it sorts
		// after every nonzero reading.
		public int compareRssi(BleList ble1, BleList ble2) {

			int rssi1 = 0;
			int rssi2 = 0;

			// Each value is parsed on its own, so one that fails to parse is 0 whichever side it is
			// on.
			try {
				rssi1 = Integer.parseInt(ble1.bleRssi);
			} catch (Exception e) {
				// values that fail to parse are left at 0
			}
			try {
				rssi2 = Integer.parseInt(ble2.bleRssi);
			} catch (Exception e) {
				// values that fail to parse are left at 0
			}

			// For ble1 = -40 and ble2 = -80 this returns 80 - 40 = 40, which is positive, so -80
			// sorts before -40.
			return Math.abs(rssi2) - Math.abs(rssi1);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareRssi((BleList) o1, (BleList) o2);
		}
	};

	private OnStatusListener statusListener = new OnStatusListener() {
		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			// Shows the exception's own message rather than a fixed string.
			showToast(e.getMessage());
		}

		@Override
		public void onReceived(Object data) {
			handleItems((ArrayList) data);
		}

		// The source list is sorted in place and then copied into bleItems. Clearing first makes
		// each result replace the old rows instead of adding to them.
		public void handleItems(ArrayList source) {
			hideLoading(tag);

			bleItems.clear();
			Collections.sort(source, rssiComparator);
			bleItems.addAll(source);
			bindAdapter();
		}
	};

	@Override
	public void refresh() {
		// A refresh runs the same scan as view creation, loading indicator included.
		init();
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}
}
