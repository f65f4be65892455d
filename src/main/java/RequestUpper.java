import java.io.DataOutputStream;
import java.io.IOException;

//sends only the upper angle set
public class RequestUpper extends RequestAngles {

	public RequestUpper(DataOutputStream out) {
		super(out);
	}

	@Override
	public void operate(String input) {
		try {
			// The line's content is ignored; every line received sends one upper angle set.
			sendUpper();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}//end of operate
}
