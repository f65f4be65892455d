import java.io.DataOutputStream;
import java.io.IOException;

public class RequestAngles implements ClientServiceThread.IOperator {

	private DataOutputStream out = null;
	/**
	 * Must match the 20-element arrays in OrientationData; writing past a shorter array throws.
	 */
	private int anglesLength = 20;

	public RequestAngles(DataOutputStream out) {
		this.out = out;
	}
	
	@Override
	public void operate(String input) {
		try {
			// Upper angles are always written before lower, so the client reads 20 upper doubles
			// and then 20 lower.
			sendUpper();
			sendLower();   //sends angles for each limb -> reliant on proper ordering in angle array
		} catch (IOException e) {
			e.printStackTrace();
		}
	}//end of operate

	
	/**
	 * Flushing keeps stale angles from reaching the next client.
	 */
	@Override   //called on stop button
	public void stopOperating() {
		OrientationData.flushAngles();
	}//end of stop operating
	
	
	//sends the oldest queued upper angles to the client
	protected void sendUpper() throws IOException {
		
		double[] angles = new double[anglesLength];
		try {
			// With nothing queued, the exception is logged and 20 zeros are sent, so the client
			// still gets the bytes it expects; a failed write throws to the caller.
			angles = OrientationData.getUpperAngles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < anglesLength; i++) {
			out.writeDouble(angles[i]);
		}
	}//end of sendUpper
	
	
	//sends the oldest queued lower angles to the client
	protected void sendLower() throws IOException {
		
		double[] angles = new double[anglesLength];
		try {
			angles = OrientationData.getLowerAngles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < anglesLength; i++) {
			out.writeDouble(angles[i]);
		}
		
	}//end of sendLower
	
}//end of RequestAngles
