import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Calibration implements ClientServiceThread.IOperator {

	private LinkedHashMap<String, BleDevice> devices = new LinkedHashMap<>();   //key is handle-limbkey
	private ISaveOffsets offsets = new PersistOffsets();

	@Override
	public void operate(String input) {
		String[] parsedInput = StreamParse.parseEnflxRawStream(input);
		BleDevice device = devices.get(parsedInput[0]);

		if (device == null) {   //first sample of this sensor
			// The last dash is used, so a handle may contain dashes but a limb key may not.
			int split = parsedInput[0].lastIndexOf('-');
			String handle = parsedInput[0].substring(0, split);
			String address = HandleToAddress.getHandleToAddress(handle);
			// The sample is dropped and no device is kept, so a later line for this handle checks
			// the mapping again.
			if (address == null) {
				System.out.println("Error, no address set for handle " + handle);
				return;
			}
			device = new BleDevice();
			device.setLimbKey(parsedInput[0].substring(split + 1));
			device.setUniqueID(address + "-" + device.getLimbKey());   //retrieveOffsets finds rows by address prefix
			device.setLimbName(HandleToLocation.getHandleToLocation(handle));
			devices.put(parsedInput[0], device);
		}
		device.addData(parsedInput[1]);
	}//end of operate

	@Override   //called on stop button
	public void stopOperating() {
		// Offsets are computed for every device first, then all are saved in one call.
		for (BleDevice device : devices.values()) {
			setOffsets(device);
		}
		offsets.saveOffsets(new ArrayList<>(devices.values()));
	}//end of stopOperating

	//hard-iron offsets: midpoint of each magnetometer axis (sample columns 6-8)
	//soft-iron: diagonal matrix scaling each axis's half-range to the mean half-range of the three
	private void setOffsets(BleDevice device) {
		// A device always holds at least one sample, because operate adds one right after creating
		// it. Each sample needs at least nine columns.
		double[][] samples = device.getDataAsDouble2DArray();
		double[] hard = new double[3], halfRange = new double[3];

		for (int axis = 0; axis < 3; axis++) {
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (double[] sample : samples) {
				min = Math.min(min, sample[6 + axis]);
				max = Math.max(max, sample[6 + axis]);
			}
			// Example: x from -30 to 50 gives hard 10 and half-range 40. With half-ranges 40, 20
			// and 30 the mean is 30, giving soft 0.75, 1.5 and 1.0.
			hard[axis] = (max + min) / 2;
			halfRange[axis] = (max - min) / 2;
		}
		double meanHalfRange = (halfRange[0] + halfRange[1] + halfRange[2]) / 3;

		device.setHardOffsets(hard[0] + "," + hard[1] + "," + hard[2]);
		// An axis that never changes has half-range 0, which gives Infinity here, or NaN when all
		// three axes are flat.
		device.setSoftOffsets(meanHalfRange / halfRange[0] + ",0,0,0," +
				meanHalfRange / halfRange[1] + ",0,0,0," +
				meanHalfRange / halfRange[2]);
	}//end of setOffsets

	public interface ISaveOffsets {
		public void saveOffsets(ArrayList<BleDevice> calibrDevices);
	}
}
