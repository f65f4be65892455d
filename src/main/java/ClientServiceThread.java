import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ClientServiceThread extends Thread {

	private final String[] _COMMANDS = {"calibrate", "realtime", "setaddress", "stop", "stopmap", // server commands
			"request", "requestup", "requestlow"};   //request commands
	/**
	 * Lines matching these names switch modes instead of going to the active operation; "stopmap"
	 * and "setaddress" are caught here too.
	 */
	private final Set<String> COMMANDS = new HashSet<>(Arrays.asList(_COMMANDS));
	private Socket clientSocket;
	private int clientID = -1;
	private Mode serverMode = Mode.EXPECTCOMMAND;
	private IOperator activeOperation;
	private BufferedReader in = null;
	private DataOutputStream out = null;

	//abstract for calibration, realtime, rep counter, etc operations
	//Requires that subclasses handle any needed parsing of strings from client
	public interface IOperator {
		public void operate(String input);
		public void stopOperating();
	}//end of IOperator

	private enum Mode {EXPECTCOMMAND, OPERATING};

	ClientServiceThread(Socket socket, int id) {
		this.clientSocket = socket;
		this.clientID = id;
	}//end of constructor


	@Override
	public void run() {
		System.out.println("Accepted Client : ID - " + clientID + " : Address - " +
				clientSocket.getInetAddress().getHostName());

		try {
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), StandardCharsets.UTF_8));
			out = new DataOutputStream(clientSocket.getOutputStream());
			String clientCommand = null;

			// A null from readLine means the client closed the stream, which ends this thread.
			while ((clientCommand = in.readLine()) != null) {
				System.out.println("Client Says :" + clientCommand);
				// While operating, any line that is not a command is handed to the active
				// operation as data.
				if (serverMode == Mode.OPERATING && !COMMANDS.contains(clientCommand)) {
					activeOperation.operate(clientCommand);
				} else {
					setOperation(clientCommand);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				clientSocket.close();   //also closes its streams
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}//end of run


	//set operation to execute
	//commands assumed to be received in correct order
	private void setOperation(String op) {
		try {
			// Starting a new operation does not stop the previous one; only "stop" and "stopmap"
			// call stopOperating.
			switch(op) {
			case("calibrate"):
				activeOperation = new Calibration();
				serverMode = Mode.OPERATING;
				break;
			case("realtime"):
				activeOperation = new RealTime();
				serverMode = Mode.OPERATING;
				break;
			case("setaddress"):   //redirect to the MapOperate operation
				activeOperation = new MapOperate();
				serverMode = Mode.OPERATING;
				break;
			case("request"):   //send all data
				activeOperation = new RequestAngles(out);
				serverMode = Mode.OPERATING;
				break;
			case("requestup"):  //send upper data
				activeOperation = new RequestUpper(out);
				serverMode = Mode.OPERATING;
				break;
			case("requestlow"):  //send lower data
				activeOperation = new RequestLower(out);
				serverMode = Mode.OPERATING;
				break;
			case("stop"):   //primary stop button
			case("stopmap"):
				// "stop" sent before any operation has been set throws a NullPointerException,
				// which the catch below logs.
				activeOperation.stopOperating();
				serverMode = Mode.EXPECTCOMMAND;
				break;
			default:
				throw new Exception("Error, unknown command");
			} //end of switch
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end of setOperation()

}//end of ClientServiceThread
