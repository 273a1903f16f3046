package beacon;

/** One beacon frame read from a BLE scan record by BeaconParser. */
public abstract class BeaconFrame {
}
