import java.io.IOException;
import java.net.ServerSocket;

public class Server {

	//port is the first argument, 5000 when none is given
	public static void main(String[] args) throws IOException {
		// A non-numeric argument makes parseInt throw before anything listens.
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 5000;
		int clientID = 0;

		try (ServerSocket serverSocket = new ServerSocket(port)) {
			System.out.println("Server listening on port " + serverSocket.getLocalPort());
			while (true) {
				// Each client gets its own thread and the next id. The loop never exits, so the
				// socket closes only if accept throws.
				new ClientServiceThread(serverSocket.accept(), clientID++).start();
			}
		}
	}//end of main
}
