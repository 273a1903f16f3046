/*
 * Runs a timed Bluetooth LE scan as a background task and returns the beacons it heard that carry
 * one fixed iBeacon UUID. onPreExecute checks for LE support, API level and an adapter, storing a
 * message in error and cancelling on failure, and otherwise creates the shared devices list.
 * doInBackground may switch the adapter on below API 33, scans for 3000 ms, stops, switches the
 * adapter back off if it turned it on, and returns a copy of the list. Both scan callbacks parse
 * each advertisement into a BleList and keep one entry per MAC address, locking on devices.
 */
package kr.ac.welvonix.attend.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.vo.OnStatusListener;

import beacon.BeaconParser;
import beacon.BeaconFrame;
import beacon.IBeaconFrame;
import beacon.TelemetryFrame;

import app.network.NetworkManager;

public class BleScanTask extends BaseTask<ArrayList<BleList>> {
	
	private Context context;
	private NetworkManager apiClient;
	
	/**
	 * Read once per instance; it picks between the BluetoothLeScanner path (API 21 and up) and the
	 * older startLeScan path throughout the class.
	 */
	private final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * When false, onPostExecute uploads a non-empty result through apiClient.
	 */
	boolean notifyResult = true;

	public BleScanTask(Context context, OnStatusListener listener) {
		super(listener);
		
		this.context = context;

		if (context != null) {
			// The cast requires the application object to be an SCampusApplication; with a null
			// context apiClient stays null.
			apiClient = ((SCampusApplication) context.getApplicationContext()).getNetworkManager();
		}
		
		// Runs in the constructor, so scanCallback and scanSettings exist before execution; below
		// API 21 both stay null and only leScanCallback is used.
		initScanFilters();
	}

	private ScanSettings.Builder scanSettings;
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Created in onPreExecute, filled by whichever scan callback runs, and read in doInBackground
	 * and onPostExecute.
	 */
	private List devices;
	
	private ScanCallback scanCallback = null;
	private List scanFilters = new Vector<>();
	private ScanCallback createScanCallback() {
		return new ScanCallback() {
			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				SLog.v("BleTask", "-- onBatchScanResults : ");
			}

			@Override
			public void onScanFailed(int errorCode) {
				SLog.w("BleTask", "++ mScanCallBack errorCode : " + errorCode);
			}

			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				if (result == null) {
					return;
				}
				
				final BluetoothDevice device = result.getDevice();
				if (device == null) {
					return;
				}
				
				SLog.v("BleTask", ">>onScanResult : ");

				BleList model = new BleList();
				
				
				// Stored as a decimal string, e.g. an RSSI of -67 becomes "-67".
				model.bleRssi = (String.valueOf(result.getRssi()));
				model.bleMacAddress = (device.getAddress());

				// This path fills the same fields as leScanCallback, so a change to the filter or
				// the dedup logic must be made in both.
				// A result without a scan record goes to the parser as null, which refuses it.
				byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();

				try {
					List<BeaconFrame> frames = BeaconParser.getInstance().parse(scanRecord);
					for (BeaconFrame frame : frames) {
						// iBeacon frames supply UUID, major and minor, telemetry frames supply tx
						// power, period and battery; a later frame of the same kind overwrites the
						// earlier values.
						if (frame instanceof IBeaconFrame) {
							IBeaconFrame ibeacon = (IBeaconFrame) frame;
							UUID uuid = ibeacon.getUuid();
							if (uuid != null) {
								// Upper-cased so it can match the uppercase constant below by
								// exact string comparison.
								model.bleUuid = uuid.toString().toUpperCase(Locale.getDefault());
								model.bleMajor = ibeacon.getMajor() + "";
								model.bleMinor = ibeacon.getMinor() + "";
								
								SLog.d("BleTask", ">>iBeacon: " + ibeacon.getRssi() + ", " + ibeacon.getDistance());
							} else {
								// An iBeacon frame without a UUID discards the whole result, even
								// fields already read from other frames.
								return;
							}
						} else if (frame instanceof TelemetryFrame) {
							TelemetryFrame telemetryFrame = (TelemetryFrame) frame;
							
							model.bleTxPower = telemetryFrame.getTxPower() + "";
							model.bleSignalPeriod = telemetryFrame.getSignalPeriod() + "";
							model.bleBattery = telemetryFrame.getBattery() + "";
							
							SLog.d("BleTask", ">>iBeacon: " + telemetryFrame.getDataA() + ", " + telemetryFrame.getDataB() + ", " + telemetryFrame.getDataC());
						}
					}
				} catch (IllegalArgumentException e) {
					// Fields set by frames parsed before the exception are kept, and the checks
					// below still decide whether the result is stored.
					SLog.w("BleTask", "-- Argument Exception");
				} 
				
				SLog.d("BleTask", ">>onScanResult 3 : " + model.bleUuid + ", " + model.bleMajor + ", " + model.bleMinor);
				// Telemetry alone is not enough: a result needs all three iBeacon fields to be
				// considered.
				if (TextUtils.isEmpty(model.bleUuid) || TextUtils.isEmpty(model.bleMajor) || TextUtils.isEmpty(model.bleMinor)) {
					return;
				} else {
					if (TextUtils.equals(model.bleUuid, "2ACA4240-13EE-11E4-9416-0002A5D5C51B")) {
						// Remove-then-add keeps one entry per MAC address holding the newest
						// reading, moved to the end; the break stops iteration right after the
						// list is modified, so the for-each never resumes over a changed list.
						synchronized (devices) {
							for (BleList item : (List<BleList>) devices) {
								if (TextUtils.equals(model.bleMacAddress, item.bleMacAddress)) {
									devices.remove(item);
									break;
								}
							}
							
							devices.add(model);
						}
					} else {
						return;
					}
				}
			}
		};
	}

	private void initScanFilters() {
		// Bluetooth LE Devices 이면서 Android API 21 이상에서는 표준 정책을 따라야 함 
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			scanCallback = createScanCallback();
			scanSettings = new ScanSettings.Builder();
			// Low latency scans most often and uses the most battery.
			scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY); // 배터리 사용을 높임(짧은 스캔주기 소요)

			String filterUuid = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";
			if (!TextUtils.isEmpty(filterUuid)) {
				SLog.v("BleScanBaseTask", ">> filter uuid : " + filterUuid);

				ParcelUuid uuid = new ParcelUuid(ParcelUuid.fromString(filterUuid).getUuid());
				ScanFilter.Builder fb = new ScanFilter.Builder();
				// Matches any advertisement carrying manufacturer data under company ID 76,
				// whatever its payload.
				fb.setManufacturerData(76, null);
				ScanFilter f = fb.build();
				SLog.v("BleScanBaseTask", ">> filter uuid2 : " + f.getServiceUuid());
				scanFilters.add(f);
			}
		}
	}

	/**
	 * true starts and false stops a scan with the same callback object, so a stop matches the
	 * earlier start; nothing happens without an adapter, and an IllegalStateException is printed
	 * and swallowed.
	 */
	private void scanLeDevice(final boolean enable) {
		SLog.e("BleTask", "scanLeDevice()");
		
		try {
			if (bluetoothAdapter != null) {
				if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
					BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
					if (scanner != null) {
						if (enable) {
							SLog.v("BleTask", "-- startScan(New API)");
							scanner.startScan(null, scanSettings.build(), this.scanCallback); //ScanFilter를 필요로 하지 않는 경우 아래와 같이 설정한다.
						} else {
							scanner.stopScan(this.scanCallback);
						}
					} else {
						SLog.w("BleTask", "-- scanner is null");
					}
				} else {
					if (enable) {
						SLog.v("BleTask", "-- startLeScan(Old API)");
						bluetoothAdapter.startLeScan(this.leScanCallback);
					} else {
						bluetoothAdapter.stopLeScan(this.leScanCallback);
					}
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean cancelTask(boolean mayInterruptIfRunning) {
		SLog.e("BleTask", "cancelTask()");
		scanLeDevice(false);
		
		return super.cancelTask(mayInterruptIfRunning);
	}
	
	/**
	 * Used below API 21; unlike the newer path it passes the raw scanRecord array straight to the
	 * parser.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
	    @Override
	    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			if (device == null) {
				return;
			}
			
			BleList item = new BleList();
			
			item.bleRssi = String.valueOf(rssi);
			item.bleMacAddress = device.getAddress();

			try {
				List<BeaconFrame> frames = BeaconParser.getInstance().parse(scanRecord);
				for (BeaconFrame frame : frames) {
					if (frame instanceof IBeaconFrame) {
						IBeaconFrame ibeacon = (IBeaconFrame) frame;
						UUID uuid = ibeacon.getUuid();
						if (uuid != null) {
							item.bleUuid = uuid.toString().toUpperCase(Locale.getDefault());
							item.bleMajor = (ibeacon.getMajor() + "");
							item.bleMinor = (ibeacon.getMinor() + "");
						} else {
							return;
						}
					} else if (frame instanceof TelemetryFrame) {
						TelemetryFrame telemetryFrame = (TelemetryFrame) frame;
						
						item.bleTxPower = telemetryFrame.getTxPower() + "";
						item.bleSignalPeriod = telemetryFrame.getSignalPeriod() + "";
						item.bleBattery = telemetryFrame.getBattery() + "";
					}
				}
			} catch (IllegalArgumentException e) {
				// unparsable scan record: keep what was read so far
			}
			
			SLog.d("BleTask", "LeScanCallback device1: " + item.bleUuid + ", " + item.bleMajor + ", " + item.bleMinor);
			// Same acceptance rule as the newer path: all three iBeacon fields present and the
			// UUID equal to the fixed constant.
			if (!TextUtils.isEmpty(item.bleUuid) && !TextUtils.isEmpty(item.bleMajor) && !TextUtils.isEmpty(item.bleMinor)) {
				SLog.d("BleTask", "LeScanCallback device2: " + item.bleUuid);
				if (TextUtils.equals(item.bleUuid, "2ACA4240-13EE-11E4-9416-0002A5D5C51B")) {
					SLog.d("BleTask", "LeScanCallback device3: ");
					
					synchronized (devices) {
						for (BleList deviceItem : (List<BleList>) devices) {
							if (TextUtils.equals(item.bleMacAddress, deviceItem.bleMacAddress)) {
								devices.remove(deviceItem);
								break;
							}
						}
						
						devices.add(item);
					}
				}
			}
	    }
	};
	
	/**
	 * Must be set before the task finishes, since onPostExecute reads it there.
	 */
	public void setNotifyResult(boolean flag) {
		notifyResult = flag;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPreExecute() {
		SLog.e("BleTask", ">> onPreExecute() start");
		
		// Each failed check stores a localized message in error and cancels the task; returning
		// early leaves devices unset.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			error = new Exception(context.getString(R.string.unsupport_bluetooth_ble_guide));
			cancel(true);
			return;
		}

		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			error = new Exception(context.getString(R.string.unsupport_bluetooth_ble_guide));
			cancel(true);
			return;
		}
		
		// Checks if Bluetooth is supported on the device.
		bluetoothAdapter = ((android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (bluetoothAdapter == null) {
			error = new Exception(context.getString(R.string.unsupport_bluetooth_guide));
			cancel(true);
			return;
		}
		
		// A fresh list per execution, so results never carry over between runs.
		devices = new LinkedList();
	}
	
	@SuppressLint("MissingPermission")
	@Override
	protected ArrayList<BleList> doInBackground(final String... params) {
		SLog.e("BleTask", ">> doInBackground()");
		
		long SCAN_PERIOD = 3000;
		
		boolean isEnabled = bluetoothAdapter.isEnabled();
		SLog.e("BleTask", "++ doInBackground isEnabled() : " + isEnabled);
		// Below API 33 the task tries to turn Bluetooth on itself: up to six enable calls with a
		// 500 ms wait after each, about 3 s at most, ending early once the adapter reports
		// enabled.
		if (!isEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			SLog.e("BleTask", "++ doInBackground enable");
			// wait needs the monitor of this, hence the synchronized block.
			synchronized (this) {
				try {
					for (int i = 0; i < 6 && !bluetoothAdapter.isEnabled(); i++) {
						SLog.e(BleScanTask.class.getSimpleName(), "++ doInBackground enable index : " + i);
						
						bluetoothAdapter.enable();
						wait(500);
					}
				} catch (Exception e) {
					SLog.w(BleScanTask.class.getSimpleName(), "-- BLE ON Error");
				}
			}
		}
		
		scanLeDevice(true);
		
		// Deadline for the scan, e.g. started at t = 10 000 ms it ends at 13 000 ms.
		long targetTime = System.currentTimeMillis() + SCAN_PERIOD;
		
		// wait can return early, so it is repeated with the remaining time until the full period
		// has passed. The wait is at least 1 ms, since wait(0) would wait for a notify that never
		// comes.
		while (System.currentTimeMillis() < targetTime) {
			synchronized (this) {
				try {
					wait(Math.max(1, targetTime - System.currentTimeMillis()));
				} catch (Exception e) {
					// keep waiting until the scan period is over
				}
			}
		}
		
		scanLeDevice(false);

		// Turns Bluetooth off only when it was off at the start and is now on, leaving the adapter
		// as the task found it.
		if (!isEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.disable();
		}
		
		// The caller gets its own ArrayList, separate from devices.
		ArrayList<BleList> bleData =  new ArrayList<>(devices.size());
		bleData.addAll(devices);

		return bleData;
	}

	@Override
	protected void onPostExecute(final ArrayList<BleList> result) {
		SLog.e("BleTask", "onPostExecute()");
		super.onPostExecute(result);

		SLog.e("BleTask", "onPostExecute() ble result : " + result);
		SLog.e("BleTask", "onPostExecute() list : " + devices);
		
		// With notifyResult false and at least one beacon found, a copy is sent with updateBleData
		// and a null second argument; an empty list sends nothing.
		if (!notifyResult && devices.size() > 0) {
			ArrayList<BleList> bleData =  new ArrayList<>(devices.size());
			bleData.addAll(devices);
			apiClient.updateBleData(bleData, null);
		}
	}


}
