import java.util.concurrent.ConcurrentLinkedQueue;

public class OrientationData {

	private static OrientationData singleton = new OrientationData();
	/**
	 * The queues hold copies of the shared arrays, so a later write does not change entries
	 * already queued.
	 */
	private static ConcurrentLinkedQueue<double[]> upperAngles = new ConcurrentLinkedQueue<double[]>();
	private static ConcurrentLinkedQueue<double[]> lowerAngles = new ConcurrentLinkedQueue<double[]>();
	private static double[] upper = new double[20], lower = new double[20];
	/* array format: 
	 * [unique identifier , x , y , z,
	 * unique identifier , x , y , z,
	 * unique identifier , x , y , z,
	 * unique identifier , x , y , z,
	 * unique identifier , x , y , z] */

	private OrientationData() {};

	public static OrientationData getSingleton() {
		return singleton;
	}

	public static void setUpperAngles(String limbkey, double[] angles) {

		// Key k writes its identifier k+1 at 4k and its angles after it; unknown keys change
		// nothing but still enqueue.
		switch(limbkey) {
		case("0"):
			upper[0] = 1.0d;
			// Angles index 0 is skipped; indices 1 to 3 go after the identifier slot.
			System.arraycopy(angles, 1, upper, 1, 3);
			break;
		case("1"):
			upper[4] = 2.0d;
			System.arraycopy(angles, 1, upper, 5, 3);
			break;
		case("2"):
			upper[8] = 3.0d;
			System.arraycopy(angles, 1, upper, 9, 3);
			break;
		case("3"):
			upper[12] = 4.0d;
			System.arraycopy(angles, 1, upper, 13, 3);
			break;
		case("4"):
			upper[16] = 5.0d;
			System.arraycopy(angles, 1, upper, 17, 3);
			break;
		}

		// Queue length stays near six, with the oldest entry dropped first.
		if (upperAngles.size() > 5) {
			upperAngles.poll();    //keep ConcurrentLinkedQueue at healthy level of validity
		}
		upperAngles.add(upper.clone());
	}//end of setUpperAngles()

	public static void setLowerAngles(String limbkey, double[] angles) {

		switch(limbkey) {
		case("0"):
			lower[0] = 1.0d;
			System.arraycopy(angles, 1, lower, 1, 3);
			break;
		case("1"):
			lower[4] = 2.0d;
			System.arraycopy(angles, 1, lower, 5, 3);
			break;
		case("2"):
			lower[8] = 3.0d;
			System.arraycopy(angles, 1, lower, 9, 3);
			break;
		case("3"):
			lower[12] = 4.0d;
			System.arraycopy(angles, 1, lower, 13, 3);
			break;
		case("4"):
			lower[16] = 5.0d;
			System.arraycopy(angles, 1, lower, 17, 3);
			break;
		}

		if (lowerAngles.size() > 5) {
			lowerAngles.poll();
		}
		lowerAngles.add(lower.clone());
	}//end of setLowerAngles

	//must flush old data before reinitializing a client to prevent old data from
	//being sent to new client
	public static void flushAngles() {
		if (!upperAngles.isEmpty()) {
			upperAngles.clear();
		}
		// The arrays are reset even when a reader has emptied the queues, so no angles of the
		// last session reach the next.
		upper = new double[20];
		if (!lowerAngles.isEmpty()) {
			lowerAngles.clear();
		}
		lower = new double[20];
	}//end of flushAngles

	/**
	 * Throws when empty rather than returning null, so callers must catch it.
	 */
	public static double[] getUpperAngles() throws Exception {
		if (!upperAngles.isEmpty()) {
			return upperAngles.poll();
		}
		throw new Exception("Error, no upper arm data found");
	}//end of getUpperAngles

	public static double[] getLowerAngles() throws Exception {
		if (!lowerAngles.isEmpty()) {
			return lowerAngles.poll();
		}
		throw new Exception("Error, no lower arm data found");
	}//end of getLowerAngles

}
