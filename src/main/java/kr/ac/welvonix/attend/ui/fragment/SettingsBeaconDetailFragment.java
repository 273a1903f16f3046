/*
 * Shows the details of one beacon that is passed in through the fragment arguments, and lets the
 * user send that beacon's scanned values back to the server. getView binds the text rows and
 * fetches the network manager, then init reads the beacon, fills the id label and requests device
 * info through detailListener. A success reply fills each row, and an empty value hides its row.
 * The update button sends the scanned values, plus the work hours from the last reply, through
 * updateListener, and a successful update calls refresh to fetch the device info again.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResDeviceInfo;
import kr.ac.welvonix.attend.protocol.vo.response.ResUpdateBleData;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import app.network.NetworkManager;
import app.attend.util.DateUtils;

public class SettingsBeaconDetailFragment extends BaseOptionsFragment implements
		View.OnClickListener {

	/**
	 * The same tag is passed to showLoading and hideLoading, so each hide matches the loading this
	 * fragment showed.
	 */
	private String tag = SettingsBeaconDetailFragment.class.getSimpleName();

	private BeaconDetailViews detailViews;

	private NetworkManager service;

	private BleList beacon;

	/**
	 * Stays null until a device-info reply with code "000000" arrives; onClick reads the work
	 * hours from it.
	 */
	private ResDeviceInfo deviceInfo;

	private HttpBaseConnectionTask.OnStatusListener detailListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onReceived(ResMsgHeader header, Object data) {
			handleDeviceInfo(header, (ResDeviceInfo) data);
		}

		// getActivity() returns null once the fragment is detached, so the cast and call can
		// throw; the catch keeps that inside this callback.
		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(tag);
			try {
				showToast(header.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only code "000000" counts as success. deviceInfo is stored before the activity check, so
		// a later update still has the work hours. Battery, TX, RSSI and cycle come from the
		// scanned beacon, not from this reply.
		public void handleDeviceInfo(ResMsgHeader header, ResDeviceInfo data) {
			if (TextUtils.equals(header.resCd, "000000")) {
				deviceInfo = data;

				if (getActivity() == null) {
					return;
				}

				SimpleDateFormat format = new SimpleDateFormat("yyyy / MM / dd");
				String sensorDate = DateUtils.formatDate(data.deviceDate,
						format);
				String sensorBattery = beacon.bleBattery;
				String sensorTX = beacon.bleTxPower;
				String sensorRSSI = beacon.bleRssi;
				String sensorCycle = beacon.bleSignalPeriod;

				// If the start time formats to 09:00 and the end time to 18:00, this gives
				// 09:00~18:00. With only a start time it gives 09:00~, with only an end time
				// 18:00, and with neither an empty string, which hides the row.
				StringBuffer running = new StringBuffer();
				String startTime = DateUtils.formatTimeHourMinute(data.bleWorkStartTime);
				if (!TextUtils.isEmpty(startTime)) {
					running.append(startTime);
					running.append("~");
				}
				String endTime = DateUtils.formatTimeHourMinute(data.bleWorkEndTime);
				if(!TextUtils.isEmpty(endTime)) {
					running.append(endTime);
				}

				setDetailText(detailViews.campusView, data.deviceCampus,
						R.string.format_beacon_campus);
				setDetailText(detailViews.locationView, data.devciePlace,
						R.string.format_beacon_location);
				setDetailText(detailViews.dateView, sensorDate,
						R.string.format_beacon_date);
				setDetailText(detailViews.ipView, data.deviceIp,
						R.string.format_beacon_ip);
				setDetailText(detailViews.batteryView, sensorBattery,
						R.string.format_beacon_battery);
				setDetailText(detailViews.txView, sensorTX,
						R.string.format_beacon_tx);
				setDetailText(detailViews.rssiView, sensorRSSI,
						R.string.format_beacon_rssi);
				setDetailText(detailViews.cycleView, sensorCycle,
						R.string.format_beacon_cycle);
				setDetailText(detailViews.runningView, running.toString(),
						R.string.format_beacon_running);

			} else {
				showToast(header.resMsg);
			}
			// Runs for both success and error codes, except on success when the activity is gone,
			// where the early return above skips it.
			hideLoading(tag);
		}

	};

	private HttpBaseConnectionTask.OnStatusListener updateListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onReceived(ResMsgHeader header, Object data) {
			handleUpdate(header, (ResUpdateBleData) data);
		}

		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(tag);
			try {
				showToast(header.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Success triggers refresh(), which requests the device info again so the rows show the
		// updated values.
		public void handleUpdate(ResMsgHeader header, ResUpdateBleData data) {
			if (TextUtils.equals(header.resCd, "000000")) {
				refresh();
			} else {
				showToast(header.resMsg);
			}
			hideLoading(tag);
		}

	};

	/**
	 * Holds the row views: idView is filled in init and the others in handleDeviceInfo.
	 */
	private class BeaconDetailViews {
		TextView idView;
		TextView campusView;
		TextView locationView;
		TextView dateView;
		TextView ipView;
		TextView batteryView;
		TextView txView;
		TextView rssiView;
		TextView cycleView;
		TextView runningView;
	}

	/**
	 * If the bundle or the beacon is missing, the rows stay empty and no request is made.
	 */
	private void init() {

		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}
		beacon = bundle.getParcelable("beacon");
		if (beacon == null) {
			return;
		}

		String uuid = beacon.bleUuid;
		String major = beacon.bleMajor;
		String minor = beacon.bleMinor;

		// With major "10" and minor "3" the label reads 10.3. The length check runs on the text
		// after setText, so a null or empty major leaves only the minor.
		detailViews.idView.setText(major);
		if (detailViews.idView.length() > 0) {
			detailViews.idView.append(".");
			detailViews.idView.append(minor);
		} else {
			detailViews.idView.setText(minor);
		}

		// A device-info request needs the uuid, major and minor all present.
		if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(major)
				|| TextUtils.isEmpty(minor)) {
			return;
		}

		showLoading(tag);

		// The request tied to detailListener is cancelled before a new one is issued with that
		// same listener.
		service.cancel(detailListener);
		service.getDeviceInfo("B", uuid, major, minor, detailListener);
	}

	/**
	 * Writes the beacon into the caller's bundle under "beacon", the key init reads back, and
	 * attaches that bundle as the arguments.
	 */
	public static SettingsBeaconDetailFragment newInstance(Bundle arguments,
			BleList beacon) {

		arguments.putParcelable("beacon", beacon);

		SettingsBeaconDetailFragment fragment = new SettingsBeaconDetailFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * If there is no activity, service stays null.
	 */
	private void initService() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		SCampusApplication application = (SCampusApplication) activity
				.getApplication();

		service = application.getNetworkManager();
	}

	private BeaconDetailViews findDetailViews(View container) {
		BeaconDetailViews detailViews = new BeaconDetailViews();
		detailViews.idView = container
				.findViewById(R.id.SETTINGS_BEACON_ID);
		detailViews.campusView = container
				.findViewById(R.id.SETTINGS_BEACON_CAMPUS);
		detailViews.locationView = container
				.findViewById(R.id.SETTINGS_BEACON_LOCATION);
		detailViews.dateView = container
				.findViewById(R.id.SETTINGS_BEACON_DATE);
		detailViews.ipView = container
				.findViewById(R.id.SETTINGS_BEACON_IP);
		detailViews.batteryView = container
				.findViewById(R.id.SETTINGS_BEACON_BATTERY);
		detailViews.txView = container
				.findViewById(R.id.SETTINGS_BEACON_TX);
		detailViews.rssiView = container
				.findViewById(R.id.SETTINGS_BEACON_RSSI);
		detailViews.cycleView = container
				.findViewById(R.id.SETTINGS_BEACON_CYCLE);
		detailViews.runningView = container
				.findViewById(R.id.SETTINGS_BEACON_RUNNING);
		return detailViews;
	}

	/**
	 * An empty or null value hides the row; a value shows it again. The format resource gets the
	 * value as its only argument.
	 */
	private void setDetailText(TextView view, String value,
			int format) {

		// getString needs an attached fragment, so a detached fragment returns before touching the
		// view.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		if (TextUtils.isEmpty(value)) {
			view.setText(null);
			view.setVisibility(View.GONE);
		} else {
			view.setText(String.format(getString(format), value));
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The views are found before init because init writes idView, and initService runs before init
	 * because init sends its request through service.
	 */
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_settings_ble_detail,
				container, false);

		detailViews = findDetailViews(view);

		view.findViewById(R.id.SETTINGS_BEACON_UPDATE).setOnClickListener(this);

		initService();
		init();

		return view;
	}

	/**
	 * Ignored when canExcute() is false. The pending device-info request is cancelled first. A new
	 * one-element list then copies the scanned values, with the work hours from the last reply.
	 */
	@Override
	public void onClick(View v) {
		if (!canExcute()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.SETTINGS_BEACON_UPDATE) {

			service.cancel(detailListener);

			ArrayList<BleList> bles = new ArrayList<BleList>();
			BleList ble = new BleList();
			ble.bleUuid = beacon.bleUuid;
			ble.bleMajor = beacon.bleMajor;
			ble.bleMinor = beacon.bleMinor;
			ble.bleMacAddress = beacon.bleMacAddress;
			ble.bleTxPower = beacon.bleTxPower;
			ble.bleRssi = beacon.bleRssi;
			ble.bleSignalPeriod = beacon.bleSignalPeriod;
			// Without a registry reply (e.g. an unregistered beacon) no work hours are sent.
			ble.bleWorkStartTime = deviceInfo != null ? deviceInfo.bleWorkStartTime : null;
			ble.bleWorkEndTime = deviceInfo != null ? deviceInfo.bleWorkEndTime : null;
			ble.bleBattery = beacon.bleBattery;

			bles.add(ble);

			showLoading(tag);

			service.cancel(updateListener);
			service.updateBleData(bles, updateListener);
		}
	}

	/**
	 * Both listeners are cancelled before the views are torn down, so late replies are not
	 * delivered to them.
	 */
	@Override
	public void onDestroyView() {

		service.cancel(detailListener);
		service.cancel(updateListener);

		super.onDestroyView();
	}

	/**
	 * Repeats the request step of init using the beacon already loaded; it does not read the
	 * arguments again or rebuild the id label.
	 */
	@Override
	public void refresh() {

		String uuid = beacon.bleUuid;
		String major = beacon.bleMajor;
		String minor = beacon.bleMinor;

		if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(major)
				|| TextUtils.isEmpty(minor)) {
			return;
		}

		showLoading(tag);

		service.cancel(detailListener);
		service.getDeviceInfo("B", uuid, major, minor, detailListener);
	}

	/**
	 * Shows both the back and the menu controls on the action bar.
	 */
	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}
}
