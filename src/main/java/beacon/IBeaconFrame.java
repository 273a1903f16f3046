package beacon;

import java.util.UUID;

/** iBeacon: manufacturer data of company 0x004C, type 0x02, length 0x15. */
public class IBeaconFrame extends BeaconFrame {

	private final UUID uuid;
	private final int major;
	private final int minor;
	private final int measuredPower;

	IBeaconFrame(UUID uuid, int major, int minor, int measuredPower) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.measuredPower = measuredPower;
	}

	public UUID getUuid() {
		return uuid;
	}

	/** 0..65535 */
	public int getMajor() {
		return major;
	}

	/** 0..65535 */
	public int getMinor() {
		return minor;
	}

	/** RSSI in dBm the beacon is calibrated to at 1 m (its measured power). */
	public int getRssi() {
		return measuredPower;
	}

	/** Distance in metres at which getRssi() is received: the frame holds only the calibration at 1 m. */
	public double getDistance() {
		return 1.0;
	}
}
