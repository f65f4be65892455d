
public class MapOperate implements ClientServiceThread.IOperator {

	//each line is "handle,address,location"; the location is the limb the sensor is worn on
	@Override
	public void operate(String input) {
		// A location containing a comma gives more than three fields, and a trailing empty field
		// is dropped; either way the line is rejected.
		String[] map = input.split(",");
		if (map.length != 3) {
			System.out.println("Error, expected handle,address,location but got: " + input);
			return;
		}
		HandleToAddress.addHandleToAddress(map[0], map[1]);
		HandleToLocation.addHandleToLocation(map[0], map[2]);
	}//end of operate

	@Override
	public void stopOperating() {

	}
}
