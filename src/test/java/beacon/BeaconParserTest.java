/*
 * Builds raw advertisement records from hex and checks what BeaconParser returns: frame types and
 * field values for a valid record, IllegalArgumentException for null or truncated input, and an
 * empty list for foreign or beacon-free records.
 */
package beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.List;

import org.junit.Test;

/** The scan-record rules that BleScanTask relies on (iBeacon of the room, Eddystone-TLM telemetry). */
public class BeaconParserTest {

	private static final String FLAGS = "020106";
	private static final String IBEACON = "1AFF4C000215" + "2ACA424013EE11E494160002A5D5C51B" + "FFFE" + "0007" + "C5";
	/** Eddystone-TLM 3000 mV, 23.5 °C, ADV_CNT 256, SEC_CNT 100; Tx -12 dBm; interval 0x0140 (200 ms). */
	private static final String TELEMETRY = "1116AAFE20000BB817800000010000000064" + "020AF4" + "031A4001";

	private static List<BeaconFrame> parse(String hex) {
		// The 01 prefix keeps leading zero bytes and stops BigInteger from adding a sign byte, so
		// b is exactly one byte longer than the hex describes; that first byte is dropped below.
		byte[] b = new BigInteger("01" + hex, 16).toByteArray();
		byte[] record = new byte[b.length - 1];
		System.arraycopy(b, 1, record, 0, record.length);
		return BeaconParser.getInstance().parse(record);
	}

	@Test
	public void readsIBeaconAndTelemetryOfOneRecord() {
		// Frames come back in record order, the iBeacon first; the trailing zero bytes add no
		// frame.
		List<BeaconFrame> frames = parse(FLAGS + IBEACON + TELEMETRY + "000000");
		assertEquals(2, frames.size());
		IBeaconFrame beacon = (IBeaconFrame) frames.get(0);
		assertEquals("2ACA4240-13EE-11E4-9416-0002A5D5C51B", beacon.getUuid().toString().toUpperCase());
		assertEquals(65534, beacon.getMajor());
		assertEquals(7, beacon.getMinor());
		assertEquals(-59, beacon.getRssi());
		TelemetryFrame telemetry = (TelemetryFrame) frames.get(1);
		assertEquals(3000, telemetry.getBattery());
		assertEquals(-12, telemetry.getTxPower());
		assertEquals(200, telemetry.getSignalPeriod());
		assertEquals(23.5, telemetry.getDataA(), 0.001);
	}

	@Test
	public void refusesShortRecordsAndSkipsForeignOnes() {
		assertThrows(IllegalArgumentException.class, () -> BeaconParser.getInstance().parse(null));
		assertThrows(IllegalArgumentException.class, () -> parse(FLAGS + "1AFF4C00"));
		assertThrows(IllegalArgumentException.class, () -> parse(FLAGS + "0AFF4C0002152ACA424013"));
		// The same iBeacon with a different manufacturer id is skipped, not reported as an error.
		assertTrue(parse(FLAGS + IBEACON.replace("1AFF4C00", "1AFF5900")).isEmpty());
		assertTrue(parse(FLAGS).isEmpty());
	}
}
