
public class StreamParse {

	//a raw line is "handle,limbkey,<sample>"; returns {"handle-limbkey", "<sample>"}
	public static String[] parseEnflxRawStream(String input) {
		// Limit 3 keeps the sample's own commas in the third field. A line with fewer than three
		// fields throws ArrayIndexOutOfBoundsException.
		String[] fields = input.split(",", 3);
		return new String[] {fields[0] + "-" + fields[1], fields[2]};
	}//end of parseEnflxRawStream
}
