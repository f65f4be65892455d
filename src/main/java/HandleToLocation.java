/*
 * Shares one map from handle to location across the whole process through static fields, and the
 * singleton instance holds no state of its own.
 */
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HandleToLocation {

	private static HandleToLocation singleton = new HandleToLocation();
	private static ConcurrentHashMap<String, String> handleToLocation = new ConcurrentHashMap<>();

	private HandleToLocation() {}

	public static HandleToLocation getSingleton() {
		return singleton;
	}

	protected static void addHandleToLocation(String handle, String location) {
		handleToLocation.put(handle, location);
	}

	protected static String getHandleToLocation(String handle) {
		return handleToLocation.get(handle);
	}
	
	/**
	 * Returns a live view of the map rather than a copy, and iterating it while other threads add
	 * entries does not throw.
	 */
	protected static Set<Map.Entry<String, String>> entrySet() {   //returns key value pairs of map as a set
		return handleToLocation.entrySet();
	}
}
