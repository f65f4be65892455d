/*
 * Starts Server.main on a background thread on a free port, then acts as a client. It sends text
 * lines and reads back doubles. The commands tested are setaddress (followed by mapping lines
 * until stopmap) and request, requestup and requestlow (each "go" line sends one set). Angles are
 * flushed before each test because OrientationData is shared.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

//drives the started server over a local socket as a client would
class ServerTest {

	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 makes the system pick a free port. The socket is closed again so that Server can
		// bind to it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				Server.main(new String[] {String.valueOf(port)});
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// The accept loop never returns, so a daemon thread keeps it from holding the JVM open
		// after the tests finish.
		server.setDaemon(true);
		server.start();
	}

	@BeforeEach
	void flush() {
		OrientationData.flushAngles();
	}

	private static Socket connect() throws Exception {
		// The server thread may not be listening yet, so connecting is tried up to 51 times 100 ms
		// apart, and the last failure is rethrown.
		for (int tries = 0; ; tries++) {
			try {
				Socket socket = new Socket("localhost", port);
				// The five-second read timeout makes readDouble fail instead of hanging when fewer
				// values arrive than expected.
				socket.setSoTimeout(5000);
				return socket;
			} catch (IOException e) {
				if (tries == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	//sends the lines, then reads the given number of doubles back
	private static double[] exchange(int count, String... lines) throws Exception {
		try (Socket socket = connect()) {
			// Autoflush sends each println at once.
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			for (String line : lines) {
				out.println(line);
			}
			DataInputStream in = new DataInputStream(socket.getInputStream());
			double[] values = new double[count];
			for (int i = 0; i < count; i++) {
				// readDouble reads eight big-endian bytes, matching DataOutputStream.writeDouble
				// on the server side.
				values[i] = in.readDouble();
			}
			return values;
		}
	}

	private static String awaitAddress(String handle) throws InterruptedException {
		// The mapping is applied on the server's thread after exchange returns, so this polls for
		// up to about five seconds.
		for (int i = 0; i < 50 && HandleToAddress.getHandleToAddress(handle) == null; i++) {
			Thread.sleep(100);
		}
		return HandleToAddress.getHandleToAddress(handle);
	}

	@Test
	void setaddressMapsHandleToAddressAndLocation() throws Exception {
		// "not a mapping" does not split into three fields, so MapOperate prints an error and
		// skips it. A count of 0 reads nothing back.
		exchange(0, "setaddress", "s1,AA:01,leftUpper", "not a mapping");
		assertEquals("AA:01", awaitAddress("s1"));
		assertEquals("leftUpper", HandleToLocation.getHandleToLocation("s1"));
	}

	@Test
	void stopmapEndsTheMapping() throws Exception {
		// After stopmap the next line is not taken as a mapping, so s2 stays unmapped. A second
		// setaddress maps s3.
		exchange(0, "setaddress", "stopmap", "s2,AA:02,core", "setaddress", "s3,AA:03,core");
		assertEquals("AA:03", awaitAddress("s3"));
		assertNull(HandleToAddress.getHandleToAddress("s2"));
	}

	@Test
	void requestSendsUpperThenLower() throws Exception {
		OrientationData.setUpperAngles("0", new double[] {0, 10, 20, 30});
		OrientationData.setLowerAngles("1", new double[] {0, 40, 50, 60});
		// One "go" sends 20 upper values, then 20 lower values. Lower key 1 therefore starts at 20
		// + 4 = 24, with its first value set to the key plus one.
		double[] sent = exchange(40, "request", "go");
		assertArrayEquals(new double[] {1, 10, 20, 30}, Arrays.copyOfRange(sent, 0, 4));
		assertArrayEquals(new double[] {2, 40, 50, 60}, Arrays.copyOfRange(sent, 24, 28));
	}

	@Test
	void requestWithNothingQueuedSendsZeros() throws Exception {
		assertArrayEquals(new double[40], exchange(40, "request", "go"));
	}

	@Test
	void stopDropsAnglesAReaderAlreadyTook() throws Exception {
		OrientationData.setUpperAngles("1", new double[] {0, 40, 50, 60});
		OrientationData.getUpperAngles();
		// The test expects stopOperating to drop the upper set already read, so a new set for key
		// 0 shows nothing at key 1's index 4.
		new RequestAngles(null).stopOperating();
		OrientationData.setUpperAngles("0", new double[] {0, 10, 20, 30});
		assertEquals(0, OrientationData.getUpperAngles()[4]);
	}

	@Test
	void requestupSendsOnlyUpperOldestFirst() throws Exception {
		OrientationData.setUpperAngles("0", new double[] {0, 10, 20, 30});
		OrientationData.setUpperAngles("0", new double[] {0, 11, 20, 30});
		OrientationData.setLowerAngles("0", new double[] {0, 70, 80, 90});
		// Two "go" lines send two 20-value upper sets, oldest first, with no lower values. The
		// roll of key 0 lands at 1 and at 21.
		double[] sent = exchange(40, "requestup", "go", "go");
		assertEquals(10, sent[1]);
		assertEquals(11, sent[21]);
	}

	@Test
	void requestlowSendsOnlyLower() throws Exception {
		OrientationData.setUpperAngles("0", new double[] {0, 10, 20, 30});
		OrientationData.setLowerAngles("0", new double[] {0, 70, 80, 90});
		OrientationData.setLowerAngles("0", new double[] {0, 71, 80, 90});
		double[] sent = exchange(40, "requestlow", "go", "go");
		assertEquals(70, sent[1]);
		assertEquals(71, sent[21]);
	}
}
