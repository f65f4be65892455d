import java.util.HashMap;

public class RealTime implements ClientServiceThread.IOperator {

	private HashMap<String, BleDevice> devices = new HashMap<>();
	/**
	 * Offsets are loaded once in the constructor; calibrations saved later are not picked up
	 * without a new RealTime.
	 */
	private IRetrieveOffsets offsets = new PersistOffsets();

	public RealTime() {
		devices = offsets.retrieveOffsets();   //retrieve all offsets stored for the known sensors
		if (devices.isEmpty()) {
			System.out.println("Error, no offsets found");
		}
	}//end of constructor

	//passes data to correct sensor using a HashMap
	//key should be the same as it was saved in offsets (handle-limbkey)
	private void addData(String key, String data) {

		if (devices.containsKey(key)) {
			devices.get(key).addData(data);
		} else {
			System.out.println("Error, device not found. Possibly not calibrated");   //will kick back errors and sensor will not send real time data
		}
	}//end of addData();



	@Override
	public void operate(String input) {   //calls a StreamParser to parse device data and send it to correct sensor accounting for identifier and data
		// parsedInput[0] is the "handle-limbkey" key and [1] is the sample, matching the keys from
		// retrieveOffsets.
		String[] parsedInput = StreamParse.parseEnflxRawStream(input);
		addData(parsedInput[0], parsedInput[1]);
	}//end of operate

	@Override
	public void stopOperating() {

	}

	public interface IRetrieveOffsets {
		public HashMap<String, BleDevice> retrieveOffsets();
	}
}
