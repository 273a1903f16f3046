package beacon;

/**
 * Beacon telemetry: an Eddystone-TLM frame (service data 0xFEAA, frame type 0x20, version 0) with the Tx Power Level
 * (AD type 0x0A) and Advertising Interval (AD type 0x1A) of the same record.
 */
public class TelemetryFrame extends BeaconFrame {

	private final int battery;
	private final double temperature;
	private final long advertisingCount;
	private final long secondsCount;
	int txPower;
	int signalPeriod;

	TelemetryFrame(int battery, double temperature, long advertisingCount, long secondsCount) {
		this.battery = battery;
		this.temperature = temperature;
		this.advertisingCount = advertisingCount;
		this.secondsCount = secondsCount;
	}

	/** dBm, 0 when the record has no Tx Power Level. */
	public int getTxPower() {
		return txPower;
	}

	/** Advertising interval in ms, 0 when the record has none. */
	public int getSignalPeriod() {
		return signalPeriod;
	}

	/** Battery voltage in mV. */
	public int getBattery() {
		return battery;
	}

	/** Temperature in °C. */
	public double getDataA() {
		return temperature;
	}

	/** Advertising PDUs sent since power-up. */
	public long getDataB() {
		return advertisingCount;
	}

	/** Time since power-up, in 0.1 s. */
	public long getDataC() {
		return secondsCount;
	}
}
