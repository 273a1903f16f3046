/*
 * Thin wrapper that passes scan start and cancel on to the BleScanner it was given; it keeps no
 * state of its own.
 */
package network;

import app.network.BleScanner;
import kr.ac.welvonix.attend.vo.OnStatusListener;

/**
 * The beacon list for the settings screen: a scan whose listener receives the beacons found.
 */
public class BeaconRequester {

	private final BleScanner scanner;

	public BeaconRequester(BleScanner scanner) {
		this.scanner = scanner;
	}

	public void requestBeaconList(OnStatusListener listener) {
		scanner.startScan(listener);
	}

	public void cancel(OnStatusListener listener) {
		scanner.cancel(listener);
	}
}
