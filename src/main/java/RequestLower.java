import java.io.DataOutputStream;
import java.io.IOException;

//sends only the lower angle set
public class RequestLower extends RequestAngles {

	public RequestLower(DataOutputStream out) {
		super(out);
	}

	@Override
	public void operate(String input) {
		try {
			// The line's content is ignored; every line received sends one lower angle set.
			sendLower();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}//end of operate
}
