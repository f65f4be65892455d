/*
 * Shares one map from handle to address across the whole process through static fields, and the
 * singleton instance holds no state of its own.
 */
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HandleToAddress {

	private static HandleToAddress singleton = new HandleToAddress();
	private static ConcurrentHashMap<String, String> handleToAddress = new ConcurrentHashMap<>();

	private HandleToAddress() {}

	public static HandleToAddress getSingleton() {
		return singleton;
	}

	protected static void addHandleToAddress(String handle, String address) {
		// A repeated handle replaces its earlier address, and ConcurrentHashMap rejects a null
		// handle or address with a NullPointerException.
		handleToAddress.put(handle, address);
	}

	protected static String getHandleToAddress(String handle) {
		return handleToAddress.get(handle);
	}
	
	protected static Set<Map.Entry<String, String>> entrySet() {   //returns key value pairs of map as a set
		return handleToAddress.entrySet();
	}
}
