package beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the AD structures ([length][type][length - 1 data bytes]) of a BLE scan record, advertising data and scan
 * response together, up to the first zero length. Returns the iBeacon and telemetry frames in record order, an empty
 * list for a record that has neither, and throws IllegalArgumentException for a missing or truncated record.
 */
public class BeaconParser {

	private static final int TYPE_TX_POWER = 0x0A;
	private static final int TYPE_SERVICE_DATA = 0x16;
	private static final int TYPE_ADV_INTERVAL = 0x1A;
	private static final int TYPE_MANUFACTURER = 0xFF;

	private static final BeaconParser instance = new BeaconParser();

	public static BeaconParser getInstance() {
		return instance;
	}

	private BeaconParser() {
	}

	public List<BeaconFrame> parse(byte[] record) {
		if (record == null) throw new IllegalArgumentException("no scan record");
		List<BeaconFrame> frames = new ArrayList<BeaconFrame>();
		Integer txPower = null, interval = null;
		int pos = 0;
		while (pos < record.length) {
			int len = record[pos] & 0xFF;
			if (len == 0) break;
			if (pos + 1 + len > record.length) throw new IllegalArgumentException("AD structure past the end at " + pos);
			int type = record[pos + 1] & 0xFF, data = pos + 2, dataLen = len - 1;
			if (type == TYPE_MANUFACTURER && dataLen >= 4 && u16le(record, data) == 0x004C
					&& record[data + 2] == 0x02 && record[data + 3] == 0x15) {
				if (dataLen < 25) throw new IllegalArgumentException("short iBeacon data at " + pos);
				UUID uuid = new UUID(s64be(record, data + 4), s64be(record, data + 12));
				frames.add(new IBeaconFrame(uuid, u16be(record, data + 20), u16be(record, data + 22), record[data + 24]));
			} else if (type == TYPE_SERVICE_DATA && dataLen >= 4 && u16le(record, data) == 0xFEAA
					&& record[data + 2] == 0x20 && record[data + 3] == 0x00) {
				if (dataLen < 16) throw new IllegalArgumentException("short telemetry data at " + pos);
				frames.add(new TelemetryFrame(u16be(record, data + 4), (short) u16be(record, data + 6) / 256.0,
						u32be(record, data + 8), u32be(record, data + 12)));
			} else if (type == TYPE_TX_POWER && dataLen >= 1) {
				txPower = (int) record[data];
			} else if (type == TYPE_ADV_INTERVAL && dataLen >= 2) {
				interval = u16le(record, data) * 5 / 8;
			}
			pos += 1 + len;
		}
		for (BeaconFrame frame : frames) {
			if (frame instanceof TelemetryFrame) {
				if (txPower != null) ((TelemetryFrame) frame).txPower = txPower;
				if (interval != null) ((TelemetryFrame) frame).signalPeriod = interval;
			}
		}
		return frames;
	}

	private static int u16le(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	private static int u16be(byte[] b, int i) {
		return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
	}

	private static long u32be(byte[] b, int i) {
		return (long) u16be(b, i) << 16 | u16be(b, i + 2);
	}

	private static long s64be(byte[] b, int i) {
		return u32be(b, i) << 32 | u32be(b, i + 4);
	}
}
